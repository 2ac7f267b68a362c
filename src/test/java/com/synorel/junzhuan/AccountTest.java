/*
 * Drives the account screens end to end against the local forum server from AppTestBase: logging
 * in, the Me tab with no login, favourites, own topics, the profile with logout, and posting a
 * topic. The tests click real views and start the activities that were asked for from their
 * intents. Requests run on background threads, so the tests wait for toasts or loaded views.
 * Expected titles and counts come from the forum's seed data.
 */
package com.synorel.junzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorel.junzhuan.activity.LoginActivity;
import com.synorel.junzhuan.activity.MyFavTopicActivity;
import com.synorel.junzhuan.activity.MyProfileActivity;
import com.synorel.junzhuan.activity.MyTopicActivity;
import com.synorel.junzhuan.activity.NewTopicActivity;
import com.synorel.junzhuan.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * Opens the home screen and switches to the Me tab, whose views the tests read and click.
     */
    private static HomeActivity homeOnMeTab() {
        HomeActivity home = startHome();
        home.findViewById(R.id.rb_me).performClick();
        return home;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts on the newest toast right after the click, so it only fits checks the app makes
     * before any request.
     */
    private static void tap(View root, int id, String toast) {
        root.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheUserOnTheMeTab() throws Exception {
        final HomeActivity home = homeOnMeTab();
        home.findViewById(R.id.tv_unlogin).performClick();
        // The Me tab opens the login for a result, so that result is handed back to home by hand
        // later on.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        View form = login.getWindow().getDecorView();
        tap(form, R.id.btn_login, "用户名不能为空哦！");
        ((EditText) login.findViewById(R.id.et_id)).setText("laobing");
        tap(form, R.id.btn_login, "密码不能为空哦！");
        ((EditText) login.findViewById(R.id.et_passsword)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("登陆失败，用户名或密码有误。");
        // A name that the failure page itself holds still fails, and the wait dialog goes away.
        ((EditText) login.findViewById(R.id.et_id)).setText("head");
        // The toast count is taken before the click because the same failure text is already the
        // newest toast, and a text check would pass at once.
        final int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("登陆失败，用户名或密码有误。", ShadowToast.getTextOfLatestToast());
        // After a failed login the wait dialog must be closed, not left blocking the form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) login.findViewById(R.id.et_id)).setText("laobing");
        ((EditText) login.findViewById(R.id.et_passsword)).setText("bing1234");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        // A successful login saves the account's uid and fills the cookie map with at least five
        // cookies.
        assertEquals("1001", SPUtils.getFromSP("uid"));
        assertTrue(BaseApplication.cookiemap.size() >= 5);

        // Handing back the login result makes home hide the not-logged-in label and show the name;
        // the head image arrives later, so it is waited for.
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_unlogin).getVisibility());
        assertEquals("laobing", text(home.getWindow().getDecorView(), R.id.tv_me_username));
        waitUntil(() -> ((ImageView) home.findViewById(R.id.iv_me_headimg)).getDrawable() != null);
    }

    @Test
    public void meTabWithoutALogin() {
        // With no login, favourites, own topics and profile each refuse with a toast. Messages and
        // settings show fixed toasts, and none of these reaches the forum.
        HomeActivity home = homeOnMeTab();
        View me = home.getWindow().getDecorView();
        tap(me, R.id.ll_my_fav, "请先登陆");
        tap(me, R.id.ll_my_topics, "请先登陆");
        tap(me, R.id.ll_my_profile, "请先登录");
        tap(me, R.id.ll_my_messages, "敬请期待");
        tap(me, R.id.ll_setting, "没什么好设置哒");
        me.findViewById(R.id.ll_feedback).performClick();
        // Feedback starts an intent that wraps the mail intent in EXTRA_INTENT, typed
        // message/rfc822 and carrying a subject.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void myFavouritesOpenWithTheFavouriteIcon() throws Exception {
        // login saves the credentials and runs autoLogin before home starts, so the Me tab already
        // shows the user.
        login("laobing", "bing1234");
        HomeActivity home = homeOnMeTab();
        assertEquals("laobing", text(home.getWindow().getDecorView(), R.id.tv_me_username));
        home.findViewById(R.id.ll_my_fav).performClick();
        MyFavTopicActivity favs = follow(home, MyFavTopicActivity.class);
        ListView list = list(favs.getWindow().getDecorView());
        assertEquals("计划分配与自主择业怎么选", row(list, 0).get(0));
        // Pulling up past the last favourite must report that there is no further page.
        pullUp(list);
        waitForToast("没有更多了");

        tapRow(list, 0);
        final TopicContentActivity topic = follow(favs, TopicContentActivity.class);
        list(topic.getWindow().getDecorView());
        // An opened favourite shows the filled favourite icon once the topic's state has loaded.
        waitUntil(() -> favIcon(topic) == R.mipmap.ic_favorite_white_18dp);
    }

    @Test
    public void myTopicsTagPendingAndDeletedOnesAndLoadMore() throws Exception {
        login("laobing", "bing1234");
        HomeActivity home = homeOnMeTab();
        home.findViewById(R.id.ll_my_topics).performClick();
        MyTopicActivity mine = follow(home, MyTopicActivity.class);
        ListView list = list(mine.getWindow().getDecorView());
        // Pending and deleted topics get a status tag, with a leading space, before the title; row
        // 3 is an ordinary topic.
        assertEquals(" 审核中 等待审核的帖子", row(list, 0).get(0));
        assertEquals(" 已删除 一个被删除的帖子", row(list, 1).get(0));
        assertEquals("延安安置情况", row(list, 3).get(0));
        tapRow(list, 1);
        assertEquals("该帖已被删除，无法查看。", ShadowToast.getTextOfLatestToast());

        pullUp(list);
        waitForToast("加载成功");
        // One more page leaves ten topics, because the adapter counts two rows besides the topics.
        assertEquals(10, list.getAdapter().getCount() - 2);

        tapRow(list, 0);
        final TopicContentActivity pending = follow(mine, TopicContentActivity.class);
        // A pending topic opens, but its content load fails, so the failed message shows.
        waitUntil(() -> screen(pending).contains("加载失败"));
    }

    @Test
    public void myProfileShowsTheUserAndLogsOut() throws Exception {
        login("laobing", "bing1234");
        HomeActivity home = homeOnMeTab();
        home.findViewById(R.id.ll_my_profile).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The profile is also opened for a result, built from the intent that home asked for.
        final MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, request.intent).setup().get();
        assertEquals("我的资料", profile.getSupportActionBar().getTitle());
        // The logout button exists only after the profile has loaded, so its presence marks the
        // load as done.
        waitUntil(() -> profile.findViewById(R.id.btn_logout) != null);
        assertEquals("laobing", text(profile.getWindow().getDecorView(), R.id.tv_me_username));

        profile.findViewById(R.id.btn_logout).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertNull(BaseApplication.cookiemap);
        assertEquals("", SPUtils.getFromSP("uid"));
        // Handing back the result makes home show the not-logged-in label again and hide the user
        // header.
        shadowOf(home).receiveResult(request.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unlogin).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_user_head).getVisibility());
    }

    @Test
    public void newTopicGoesThroughTheBoardChooserChecksItsFieldsAndWaitsForReview() throws Exception {
        login("laobing", "bing1234");
        final HomeActivity home = startHome();
        // The plus action opens a board chooser dialog, and item 0 leads to the new-topic form for
        // that board.
        clickMenu(home, R.id.action_plus);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_boards)).performItemClick(null, 0, 0);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        NewTopicActivity form = follow(home, NewTopicActivity.class);
        assertEquals("发帖—安置交流", form.getSupportActionBar().getTitle());

        // Fields are checked in a fixed order, each with its own toast: type, then message, then
        // subject. Selecting position 1 counts as a chosen type.
        clickMenu(form, R.id.action_send);
        assertEquals("您还没选择主题哦", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.sp_type)).setSelection(1);
        clickMenu(form, R.id.action_send);
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_message)).setText("各地动态：今年的安置工作已经开始。");
        clickMenu(form, R.id.action_send);
        assertEquals("标题不能为空哦", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_subject)).setText("今年安置工作开始了");
        clickMenu(form, R.id.action_send);
        waitForToast("发帖成功，请耐心等待管理员审核。");
        // The forum refuses a second topic straight after, and that is not shown as posted.
        clickMenu(form, R.id.action_send);
        waitForToast("发帖失败，原因未知。");

        home.findViewById(R.id.rb_me).performClick();
        home.findViewById(R.id.ll_my_topics).performClick();
        MyTopicActivity mine = follow(home, MyTopicActivity.class);
        assertEquals(" 审核中 今年安置工作开始了", row(list(mine.getWindow().getDecorView()), 0).get(0));
    }

    @Test
    public void newTopicNeedsALogin() {
        HomeActivity home = startHome();
        clickMenu(home, R.id.action_plus);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_boards)).performItemClick(null, 2, 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
