package com.synorel.junzhuan;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synorel.junzhuan.utils.SPUtils;

import forum.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts a fresh forum stand-in for each test, points the app at it through the proxy setting and
 * waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ForumServer forum;

    @Before
    public void startForum() throws Exception {
        forum = new ForumServer("127.0.0.1", 0, Paths.get("stubs/forum/seed.txt"));
        forum.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(forum.getPort()));
        }
        BaseApplication.cookiemap = null;
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static void login(String username, String password) {
        SPUtils.saveToSP("username", username);
        SPUtils.saveToSP("password", password);
        BaseApplication.autoLogin();
    }

    protected static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) throws Exception {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /** The first fragment of this class under the activity, child fragments included. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The loaded topic or post list under a view, waiting for the load. */
    protected static ListView list(final View root) throws Exception {
        waitUntil(() -> root.findViewById(R.id.pLv) != null);
        return ((PullToRefreshListView) root.findViewById(R.id.pLv)).getRefreshableView();
    }

    /** Scrolls a list to its end and pulls it up there with a finger, which asks for the next page. */
    protected static void pullUp(ListView list) {
        View pull = (View) list.getParent().getParent();
        list.setSelection(list.getCount() - 2);
        ShadowLooper.idleMainLooper();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 5;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y - 40, y - 42, y - 600, y - 600};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], x, ys[i], 0));
        }
    }

    /** Taps row i of the list's data (the pull-to-refresh header row comes first). */
    protected static void tapRow(ListView list, int i) {
        list.performItemClick(null, i + 1, i + 1);
    }

    /** The visible texts of row i of the list's data. */
    protected static List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
    }

    /** The drawable resource that the topic's favourite action shows. */
    protected static int favIcon(Activity topic) {
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) topic.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return shadowOf(bar.getMenu().findItem(R.id.action_fav).getIcon()).getCreatedFromResId();
    }

    /** Taps an action of the action bar. */
    protected static void clickMenu(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    protected static int titleColor(ListView list, int i) {
        View row = list.getAdapter().getView(i + 1, null, list);
        return ((TextView) row.findViewById(R.id.tv_topic_title)).getCurrentTextColor();
    }
}
