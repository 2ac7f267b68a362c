package com.synorel.junzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.synorel.junzhuan.activity.MyProfileActivity;
import com.synorel.junzhuan.fragment.second.AnzhiFragment;
import com.synorel.junzhuan.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class TopicTest extends AppTestBase {

    /** Taps row i of the 安置交流 board, as a person does, and opens the topic. */
    private static TopicContentActivity openTopic(int i) throws Exception {
        HomeActivity home = startHome();
        tapRow(list(fragment(home, AnzhiFragment.class).getView()), i);
        return follow(home, TopicContentActivity.class);
    }

    private static View post(ListView posts, int i) {
        return posts.getAdapter().getView(i + posts.getHeaderViewsCount(), null, posts);
    }

    @Test
    public void tappingATopicMarksItReadShowsItsPostsAndLoadsMore() throws Exception {
        HomeActivity home = startHome();
        ListView anzhi = list(fragment(home, AnzhiFragment.class).getView());
        tapRow(anzhi, 0);
        assertEquals(0x66000000, titleColor(anzhi, 0));
        TopicContentActivity topic = follow(home, TopicContentActivity.class);
        assertEquals("安置交流", topic.getSupportActionBar().getTitle());

        ListView posts = list(topic.getWindow().getDecorView());
        assertEquals(Arrays.asList("2016年军转安置政策汇总", "共6条回复"), texts(posts.getAdapter().getView(1, null, posts)));
        final View first = post(posts, 0);
        assertEquals(Arrays.asList("junsao", "楼主", "1#", "2016-3-1 09:12"), texts(first).subList(0, 4));
        final ImageView head = (ImageView) first.findViewById(R.id.iv_head);
        waitUntil(() -> head.getDrawable() != null);
        // Scrolled onto laobing's post, the row drops junsao's avatar until laobing's has loaded.
        ImageLoader.getInstance().clearMemoryCache();
        posts.getAdapter().getView(1 + posts.getHeaderViewsCount(), first, posts);
        assertNull(head.getDrawable());
        waitUntil(() -> head.getDrawable() != null);

        Spanned quote = (Spanned) ((TextView) post(posts, 2).findViewById(R.id.tv_topic_detail_item_content)).getText();
        assertFalse(quote.toString().contains("xq7z"));
        ForegroundColorSpan grey = quote.getSpans(0, quote.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xff999999, grey.getForegroundColor());
        assertEquals("laobing 发表于 2016-3-1 10:00", quote.subSequence(quote.getSpanStart(grey), quote.getSpanStart(grey) + 26).toString());

        pullUp(posts);
        waitForToast("加载成功");
        assertEquals(Arrays.asList("zhuanye", "7#"), texts(post(posts, 6)).subList(0, 2));
        pullUp(posts);
        waitForToast("没有更多了");
    }

    @Test
    public void savedLoginSignsInOnOpenAndAReplyOfTenCharactersIsAppended() throws Exception {
        SPUtils.saveToSP("username", "laobing");
        SPUtils.saveToSP("password", "bing1234");
        TopicContentActivity topic = openTopic(0);
        ListView posts = list(topic.getWindow().getDecorView());
        assertTrue(BaseApplication.cookiemap.size() >= 5);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.ll_replyview).getVisibility());

        EditText content = (EditText) topic.findViewById(R.id.et_reply_content);
        content.setText("  九个字的回复内容啊  ");
        topic.findViewById(R.id.ib_reply_send).performClick();
        waitForToast("内容长度必须大于10个字符哦");

        content.setText("这条回复已经超过了十个字符");
        // A frame measures the list, the reply comes back (the forum answers once it lets go of
        // its lock), then the frame lays the list out: the list must not have changed in between.
        synchronized (forum) {
            topic.findViewById(R.id.ib_reply_send).performClick();
            posts.forceLayout();
            posts.measure(MeasureSpec.makeMeasureSpec(posts.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(posts.getHeight(), MeasureSpec.EXACTLY));
        }
        Thread.sleep(500);
        posts.layout(posts.getLeft(), posts.getTop(), posts.getRight(), posts.getBottom());
        waitForToast("回帖成功！");
        assertEquals(6, posts.getAdapter().getCount() - 3);
        assertEquals(Arrays.asList("laobing", "我", "8#"), texts(post(posts, 5)).subList(0, 3));
        assertTrue(texts(post(posts, 5)).get(4).startsWith("这条回复已经超过了十个字符"));
    }

    @Test
    public void notLoggedInThereIsNoReplyBarAndNoFavourite() throws Exception {
        TopicContentActivity topic = openTopic(1);
        list(topic.getWindow().getDecorView());
        assertEquals(View.GONE, topic.findViewById(R.id.ll_replyview).getVisibility());
        clickMenu(topic, R.id.action_fav);
        waitForToast("还没登录哦");
    }

    @Test
    public void favouriteIsAddedThenRemovedAndTheIconFollows() throws Exception {
        login("laobing", "bing1234");
        final TopicContentActivity topic = openTopic(0);
        list(topic.getWindow().getDecorView());
        waitUntil(() -> favIcon(topic) == R.mipmap.ic_favorite_border_white_18dp);

        clickMenu(topic, R.id.action_fav);
        waitForToast("收藏成功");
        assertEquals(R.mipmap.ic_favorite_white_18dp, favIcon(topic));

        clickMenu(topic, R.id.action_fav);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("取消成功！");
        assertEquals(R.mipmap.ic_favorite_border_white_18dp, favIcon(topic));
    }

    @Test
    public void shareHandsTheTopicToTheShareChooser() throws Exception {
        TopicContentActivity topic = openTopic(0);
        list(topic.getWindow().getDecorView());
        clickMenu(topic, R.id.action_share);
        Intent chooser = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("2016年军转安置政策汇总", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("我在军转网手机客户端看到一篇帖子: 各地安置政策都整理在这里"));
        assertTrue(text, text.endsWith("http://w.junzhuan.com/forum.php?mod=viewthread&tid=101&extra=page%3D1&mobile=2"));
    }

    @Test
    public void tappingAPostsAuthorOpensTheirProfile() throws Exception {
        TopicContentActivity topic = openTopic(0);
        ListView posts = list(topic.getWindow().getDecorView());
        post(posts, 0).findViewById(R.id.tv_topic_detail_item_author).performClick();
        final MyProfileActivity profile = follow(topic, MyProfileActivity.class);
        assertEquals("junsao的资料", profile.getSupportActionBar().getTitle());
        waitUntil(() -> profile.findViewById(R.id.tv_me_username) != null);
        assertEquals("junsao", ((TextView) profile.findViewById(R.id.tv_me_username)).getText().toString());
        String detail = ((TextView) profile.findViewById(R.id.tv_me_detail)).getText().toString();
        assertTrue(detail, detail.contains("基本资料") && detail.contains("主题数"));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_logout).getVisibility());
        waitUntil(() -> ((ImageView) profile.findViewById(R.id.iv_me_headimg)).getDrawable() != null);
    }
}
