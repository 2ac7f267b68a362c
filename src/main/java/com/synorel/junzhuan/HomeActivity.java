/*
 * Shows a four-page ViewPager of fragments from FragmentFactory and keeps it in step with a bottom
 * RadioGroup whose four buttons stand for pages 0 to 3. Two listeners tie them together: a button
 * check moves the pager, and a page swipe checks the matching button. The options menu's plus
 * action acts on the current page: page 0 opens ChoseBoardDialog and the other pages show a toast.
 * A posting path uses the login cookies in BaseApplication to fetch the new-thread form on a
 * worker thread, reads its hidden fields with Jsoup and opens NewTopicActivity with them on the UI
 * thread.
 */
package com.synorel.junzhuan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.synorel.junzhuan.activity.NewTopicActivity;
import com.synorel.junzhuan.dialog.ChoseBoardDialog;
import com.synorel.junzhuan.dialog.WaitDialog;
import com.synorel.junzhuan.fragment.FragmentFactory;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HomeActivity extends AppCompatActivity {

    /**
     * Set once in initViews; both listeners and the plus action read it, so the pager must exist
     * before any menu handling uses it.
     */
    private ViewPager mVpPages;
    private RadioGroup mRadioGroup;
    private MyPageAdapter mPageAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call in onPause so each visible session of this
        // screen is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        MobclickAgent.setDebugMode(true);
        initViews();
    }

    private void initViews() {
        mVpPages = (ViewPager) findViewById(R.id.vp_pages);
        mPageAdapter = new MyPageAdapter(getSupportFragmentManager());
        mVpPages.setAdapter(mPageAdapter);

        RadioButton rbFirst = (RadioButton) findViewById(R.id.rb_first);
        RadioButton rbSecond = (RadioButton) findViewById(R.id.rb_second);
        RadioButton rbThird = (RadioButton) findViewById(R.id.rb_third);
        RadioButton rbMe = (RadioButton) findViewById(R.id.rb_me);

        // setCompoundDrawables draws with the drawable's current bounds, so each icon is first
        // sized to a 23dp square; without setBounds the icon would have no size.
        Drawable drawable1 = getResources().getDrawable(R.drawable.tab_nav_1);
        drawable1.setBounds(0, 0, UiUtils.dip2px(23), UiUtils.dip2px(23));
        rbFirst.setCompoundDrawables(null, drawable1, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.tab_nav_2);
        drawable2.setBounds(0, 0, UiUtils.dip2px(23), UiUtils.dip2px(23));
        rbSecond.setCompoundDrawables(null, drawable2, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.tab_nav_3);
        drawable3.setBounds(0, 0, UiUtils.dip2px(23), UiUtils.dip2px(23));
        rbThird.setCompoundDrawables(null, drawable3, null, null);

        Drawable drawable4 = getResources().getDrawable(R.drawable.tab_nav_4);
        drawable4.setBounds(0, 0, UiUtils.dip2px(23), UiUtils.dip2px(23));
        rbMe.setCompoundDrawables(null, drawable4, null, null);


        mRadioGroup = (RadioGroup) findViewById(R.id.rg_nav_group);
        // The first button is checked before the listener is registered, so this initial check
        // does not move the pager, which already starts on page 0.
        mRadioGroup.check(R.id.rb_first);

        // Button id to page index; this mapping must match the one in onPageSelected and the count
        // of 4 in MyPageAdapter.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_first:
                        mVpPages.setCurrentItem(0);
                        break;
                    case R.id.rb_second:
                        mVpPages.setCurrentItem(1);
                        break;
                    case R.id.rb_third:
                        mVpPages.setCurrentItem(2);
                        break;
                    case R.id.rb_me:
                        mVpPages.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });


        // The reverse direction, page index to button. The two listeners do not loop:
        // RadioGroup.check returns early for an id that is already checked, and setCurrentItem
        // does not reselect the page it is already on.
        mVpPages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.rb_first);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.rb_second);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.rb_third);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.rb_me);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        Log.d("HomeActivity_line_135", "菜单创建");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Returning true marks the item as handled here; unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_search:
                Toast.makeText(this, "搜索", Toast.LENGTH_SHORT).show();
                result = true;
                break;
            case R.id.action_plus:
                // Guards against a menu click arriving before initViews has created the pager.
                if (mVpPages != null) {

                    int currentItem = mVpPages.getCurrentItem();
                    // Position comes from the pager, so the action follows what the user sees. For
                    // example, after a swipe to the second page, currentItem is 1 and only the
                    // toast is shown.
                    switch (currentItem) {
                        case 0:
                            ChoseBoardDialog dialog = new ChoseBoardDialog(this);
                            dialog.show();
                            break;
                        case 1:
                            Toast.makeText(this, "各地", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(this, "生活", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(this, "我的", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }

                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    //处理发帖
    private void handlePostNewTopic() {
        // A null cookie map is treated as not logged in, so no request is made.
        if (BaseApplication.cookiemap == null) {
            Toast.makeText(HomeActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            // The wait dialog is shown before the background work, and each outcome below
            // dismisses it on the UI thread.
            final WaitDialog dialog = new WaitDialog(this);
            dialog.setMessage("正在处理。");
            dialog.show();
            // Network I/O runs on a ThreadManager thread because Android rejects network calls on
            // the main thread.
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    String topicurl = "http://w.junzhuan.com/forum.php?mod=post&action=newthread&fid=6&mobile=2";
                    try {
                        // The stored cookies are sent so the server answers with the posting form
                        // of the logged-in session.
                        Connection connection = Jsoup.connect(topicurl).cookies(BaseApplication.cookiemap);
                        Connection.Response response = connection.execute();
                        String body = response.body();
                        final Document topicDoc = Jsoup.parse(body);

                        // get(0) throws when the page has no such input, for example when the
                        // server returns a login page instead of the form, and that falls to the
                        // catch block's failure toast.
                        Elements formhashEle = topicDoc.select("input[name='formhash']");
                        final String formhash = formhashEle.get(0).attr("value");

                        Elements posttimeEle = topicDoc.select("input[name='posttime']");
                        final String posttime = posttimeEle.get(0).attr("value");

                        Elements posturlEle = topicDoc.select("form[id='postform']");
                        // The form's action is relative, so it is prefixed with the site root.
                        // Because that prefix is never empty, postUrl is never empty, and in
                        // practice the check below decides on formhash and posttime.
                        final String postUrl = "http://w.junzhuan.com/" + posturlEle.get(0).attr("action");


                        if (!TextUtils.isEmpty(formhash) && !TextUtils.isEmpty(posttime) && !TextUtils.isEmpty(postUrl)) {
                            // The dialog and the new activity must be touched on the UI thread,
                            // hence runOnUiThread.
                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // Passes the three scraped values under the keys formhash,
                                    // posttime and postUrl.
                                    Intent intent = new Intent(HomeActivity.this, NewTopicActivity.class);
                                    intent.putExtra("formhash", formhash);
                                    intent.putExtra("posttime", posttime);
                                    intent.putExtra("postUrl", postUrl);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HomeActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HomeActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Supplies the four pages. FragmentPagerAdapter keeps created fragments in the FragmentManager
     * and calls getItem only for a position it does not yet hold.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 are passed straight to the factory, so the factory decides which
            // fragment each tab shows.
            return FragmentFactory.creatFragment(position);
        }

        @Override
        public int getCount() {
            // Fixed at 4 to match the four radio buttons and both position switches.
            return 4;
        }
    }

}
