/*
 * Collects a subject, a message and, for some boards, a topic category, then posts them as a form
 * to the postUrl given in the starting intent. onCreate reads the board, formhash, posttime and
 * postUrl extras, fills paramap, and builds the category spinner from prepareTypeList. The send
 * menu item runs handleNewTopic, which checks the input on the UI thread and then posts with Jsoup
 * on a ThreadManager thread, sending BaseApplication.cookiemap as cookies. The text of the reply
 * page picks which toast is shown, and a wait dialog covers the request until a result or an error
 * comes back.
 */
package com.synorel.junzhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.dialog.WaitDialog;
import com.synorel.junzhuan.utils.ThreadManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NewTopicActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText mEtSubject;
    private EditText mEtMessage;
    private Spinner spType;
    /**
     * Category labels in spinner order; in each board that has categories, the first entry is a
     * placeholder.
     */
    private List<String> typeList;
    /**
     * Maps each label in typeList to the typeid value sent with the post; the placeholder maps to
     * "0".
     */
    private Map<String, String> typeMap;
    /**
     * Form fields shared between onCreate and the send thread; postUrl is stored here as well but
     * is not sent as a field.
     */
    Map<String, String> paramap;

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_topic);
        // The plain title set here is replaced further down once the board name has been read.
        initActionBar();
        mEtSubject = (EditText) findViewById(R.id.et_subject);
        mEtMessage = (EditText) findViewById(R.id.et_message);
        spType = (Spinner) findViewById(R.id.sp_type);
        Intent intent = getIntent();
        String board = intent.getStringExtra("board");

        typeList = new ArrayList<>();
        typeMap = new HashMap<>();
        // The list is filled before the adapter is built, so the spinner shows the board's
        // categories as soon as it appears.
        prepareTypeList(board);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
        // Boards without categories hide the spinner, and handleNewTopic then sends no typeid.
        if (typeList.size() == 0) {
            spType.setVisibility(View.GONE);
        }
        //包含发帖参数的map
        paramap = new HashMap<>();
        String formhash = intent.getStringExtra("formhash");
        String posttime = intent.getStringExtra("posttime");
        String postUrl = intent.getStringExtra("postUrl");
        getSupportActionBar().setTitle("发帖—" + board);
        paramap.put("formhash", formhash);
        paramap.put("posttime", posttime);
        paramap.put("postUrl", postUrl);
        Log.d("NewTopicActivity","发帖参数："+formhash+":"+posttime+":"+postUrl);
    }

    /**
     * Adds each label to typeList and its id to typeMap together, so every label the spinner can
     * show has a typeMap entry. "退伍复员" and any board not listed add nothing, which hides the
     * spinner.
     */
    private void prepareTypeList(String board) {
        switch (board) {
            case "退伍复员":
                break;
            case "自主择业":
                // The placeholder is added first, so it starts selected and must be changed before
                // the post can be sent.
                typeList.add("选择主题分类");
                typeMap.put("选择主题分类", "0");
                typeList.add("版主发布");
                typeMap.put("版主发布", "360");
                typeList.add("择业分享");
                typeMap.put("择业分享", "358");
                typeList.add("自主生活");
                typeMap.put("自主生活", "359");
                break;
            case "安置交流":
                typeList.add("选择主题分类");
                typeMap.put("选择主题分类", "0");
                typeList.add("各地动态");
                typeMap.put("各地动态", "1");
                typeList.add("小道消息");
                typeMap.put("小道消息", "2");
                typeList.add("本人分析");
                typeMap.put("本人分析", "3");
                typeList.add("安置经验");
                typeMap.put("安置经验", "4");
                typeList.add("个人疑问");
                typeMap.put("个人疑问", "5");
                typeList.add("政策动向");
                typeMap.put("政策动向", "6");
                typeList.add("其他内容");
                typeMap.put("其他内容", "7");
                typeList.add("安置教训");
                typeMap.put("安置教训", "8");
                break;
            default:
                break;
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("发帖");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_newtopic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true; any other item is passed to the superclass.
        boolean flag = true;
        switch (item.getItemId()) {

            case R.id.action_send:
                handleNewTopic();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void handleNewTopic() {

        String message = mEtMessage.getText().toString();
        String subject = mEtSubject.getText().toString();
        // Checks run in the order category, message, subject, and only the first failure is shown.
        // The category is checked only while the spinner is visible.
        if (spType.getVisibility() == View.VISIBLE) {
            // For example, choosing "择业分享" looks up "358", which parses to 358 and is stored as
            // typeid "358". The placeholder parses to 0 and stops the send.
            int type = Integer.parseInt(typeMap.get(spType.getSelectedItem().toString()));
            if (type == 0) {
                Toast.makeText(NewTopicActivity.this, "您还没选择主题哦", Toast.LENGTH_SHORT).show();
                return;
            }
            // typeid stays in paramap between attempts, and a later send overwrites it with the
            // new choice.
            paramap.put("typeid", ""+type);
        }

        if (TextUtils.isEmpty(message)) {
            Toast.makeText(NewTopicActivity.this, "内容不能为空哦", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(subject)) {
            Toast.makeText(NewTopicActivity.this, "标题不能为空哦", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is dismissed on all three outcomes, each time on the UI thread.
            final WaitDialog dialog=new WaitDialog(NewTopicActivity.this);
            dialog.setMessage("正在发送中。。。");
            dialog.show();
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    String postUrl = paramap.get("postUrl");
                    // Subject and message are written into the shared paramap, so each new attempt
                    // replaces the previous values.
                    paramap.put("subject", subject);
                    paramap.put("message", message);
                    try {
                        // post a copy without the url so a retry still finds it
                        Map<String, String> postData = new HashMap<>(paramap);
                        postData.remove("postUrl");
                        // 8 * 1000 gives an 8000 ms timeout; a timeout or a network error goes to
                        // the catch block below.
                        Document document = Jsoup.connect(postUrl).timeout(8 * 1000)
                                .cookies(BaseApplication.cookiemap).data(postData).post();
                        String htmls = document.html();
                        Log.d("NewTopicActivity", "发帖子啦");
                        System.out.println("发帖结果：" + htmls);
                        // The reply page is matched by its text. Only "新主题需要审核" leads to the
                        // "posted, awaiting review" message. Any other page, such as a refusal for
                        // posting too soon, leads to the unknown-failure message.
                        if (htmls.contains("新主题需要审核")) {
                            // Toasts and the dialog are touched only on the UI thread, so the
                            // worker hands each result over through runOnUiThread.
                            NewTopicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NewTopicActivity.this, "发帖成功，请耐心等待管理员审核。", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            NewTopicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NewTopicActivity.this, "发帖失败，原因未知。", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception thrown during the request or while reading the page shows
                        // its message after "发帖失败".
                        NewTopicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NewTopicActivity.this, "发帖失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {

    }


}
