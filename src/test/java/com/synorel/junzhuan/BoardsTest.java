/*
 * Checks the province and life-board grids on the home screen, and the share callback activities,
 * against the local forum server. Cells are tapped through their view holders and open either a
 * sub-board dialog or a topic list whose rows come from the seed data.
 */
package com.synorel.junzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.synorel.junzhuan.fragment.LiveFragment;
import com.synorel.junzhuan.fragment.ProvinceFragment;
import com.synorel.junzhuan.share.WBEntryActivity;
import com.synorel.junzhuan.share.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

public class BoardsTest extends AppTestBase {

    /**
     * Switches to a bottom tab and returns the page's root view, which is the RecyclerView grid.
     */
    private static RecyclerView grid(HomeActivity home, int tab, Class<? extends android.support.v4.app.Fragment> page) {
        home.findViewById(tab).performClick();
        // Running the main looper lets the tab's fragment attach, so fragment() can find it.
        ShadowLooper.idleMainLooper();
        return (RecyclerView) fragment(home, page).getView();
    }

    private static void tapCell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so only
        // cells on screen can be tapped.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void provincesOpenTheirBoardsAndBeijingAsksForASubBoard() throws Exception {
        HomeActivity home = startHome();
        RecyclerView provinces = grid(home, R.id.rb_second, ProvinceFragment.class);
        // There are 32 province cells; cell 2 shows a one-character short name and then the full
        // board name.
        assertEquals(32, provinces.getAdapter().getItemCount());
        assertEquals(Arrays.asList("陕", "陕西军转"), texts(provinces.findViewHolderForAdapterPosition(2).itemView));

        // Cell 0 has sub-boards, so it opens a dialog of five choices instead of a topic list.
        tapCell(provinces, 0);
        ListView subBoards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_boards);
        assertEquals(5, subBoards.getAdapter().getCount());
        subBoards.performItemClick(null, 0, 0);
        TopicListActivity beijing = follow(home, TopicListActivity.class);
        assertEquals("北京安置交流", beijing.getSupportActionBar().getTitle());
        assertEquals("北京安置名单公布", row(list(beijing.getWindow().getDecorView()), 0).get(0));

        tapCell(provinces, 2);
        TopicListActivity shaanxi = follow(home, TopicListActivity.class);
        assertEquals("陕西军转", shaanxi.getSupportActionBar().getTitle());
        ListView topics = list(shaanxi.getWindow().getDecorView());
        // Pulling up loads the next page, after which row 5 holds a known topic.
        pullUp(topics);
        waitForToast("加载成功");
        assertEquals("西安安置情况", row(topics, 5).get(0));
    }

    @Test
    public void lifeBoardsOpenTheirTopicsAndAnEmptyBoardShowsTheFailedState() throws Exception {
        HomeActivity home = startHome();
        RecyclerView boards = grid(home, R.id.rb_third, LiveFragment.class);
        // There are 14 life boards, and each cell shows only its name and an icon.
        assertEquals(14, boards.getAdapter().getItemCount());
        assertEquals(Arrays.asList("创业理财"), texts(boards.findViewHolderForAdapterPosition(0).itemView));
        assertNotNull(((ImageView) boards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_icon)).getDrawable());

        tapCell(boards, 0);
        TopicListActivity startup = follow(home, TopicListActivity.class);
        assertEquals("退役军人创业贷款", row(list(startup.getWindow().getDecorView()), 0).get(0));

        // Board 1 has no topics, and an empty board shows the failed message rather than an empty
        // list.
        tapCell(boards, 1);
        final TopicListActivity empty = follow(home, TopicListActivity.class);
        assertEquals("求职招聘", empty.getSupportActionBar().getTitle());
        waitUntil(() -> screen(empty).contains("加载失败"));
    }

    @Test
    public void shareCallbackActivitiesAreDeclaredAndOpen() throws Exception {
        // getActivityInfo throws for an activity that is not declared in the manifest. Each
        // callback must also stay open after it starts.
        for (Class<? extends Activity> type : Arrays.asList(WBEntryActivity.class, WXEntryActivity.class)) {
            RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), type), 0);
            assertFalse(Robolectric.buildActivity(type).setup().get().isFinishing());
        }
    }
}
