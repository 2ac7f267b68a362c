package com.synorel.junzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.synorel.junzhuan.fragment.second.AnzhiFragment;
import com.synorel.junzhuan.fragment.second.FutuiFragment;
import com.synorel.junzhuan.fragment.second.JunKaoFragment;
import com.synorel.junzhuan.fragment.second.ZizhuFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HomeTest extends AppTestBase {

    @Test
    public void startShowsTabsThatFollowThePager() throws Exception {
        HomeActivity home = startHome();
        assertEquals("军转网", home.getSupportActionBar().getTitle());
        assertTrue(screen(home).containsAll(Arrays.asList("版块", "各地", "生活", "我的")));
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_pages);
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_nav_group);

        home.findViewById(R.id.rb_third).performClick();
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(1);
        assertEquals(R.id.rb_second, tabs.getCheckedRadioButtonId());

        clickMenu(home, R.id.action_plus);
        assertEquals("各地", ShadowToast.getTextOfLatestToast());
        clickMenu(home, R.id.action_search);
        assertEquals("搜索", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstPageShowsTheFourBoards() throws Exception {
        HomeActivity home = startHome();
        ListView anzhi = list(fragment(home, AnzhiFragment.class).getView());
        assertEquals(Arrays.asList(" 置顶 2016年军转安置政策汇总", "junsao", "6"), row(anzhi, 0));
        assertEquals(0xffee1b2e, titleColor(anzhi, 0));
        assertEquals(Arrays.asList("安置单位报到注意事项", "laobing", "0"), row(anzhi, 1));
        assertEquals(0xff000000, titleColor(anzhi, 1));
        assertEquals("自主择业创业经验", row(list(fragment(home, ZizhuFragment.class).getView()), 0).get(0));

        ViewPager boards = (ViewPager) home.findViewById(R.id.vp_boards);
        boards.setCurrentItem(3);
        assertEquals("junsao说复员", row(list(fragment(home, FutuiFragment.class).getView()), 0).get(0));
        assertEquals(" 置顶 军考报名须知", row(list(fragment(home, JunKaoFragment.class).getView()), 0).get(0));
    }

    @Test
    public void pullingUpABoardAppendsItsNextPage() throws Exception {
        HomeActivity home = startHome();
        ListView anzhi = list(fragment(home, AnzhiFragment.class).getView());
        assertEquals(5, anzhi.getAdapter().getCount() - 2);
        pullUp(anzhi);
        waitForToast("加载成功");
        assertEquals("计划分配与自主择业怎么选", row(anzhi, 5).get(0));
        assertEquals(0xff3366ff, titleColor(anzhi, 5));
        pullUp(anzhi);
        waitForToast("没有更多了");
        assertEquals(7, anzhi.getAdapter().getCount() - 2);
    }

    @Test
    public void pullingUpTheJunKaoBoardAppendsItsNextPage() throws Exception {
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.vp_boards)).setCurrentItem(3);
        ListView junkao = list(fragment(home, JunKaoFragment.class).getView());
        pullUp(junkao);
        waitForToast("加载成功");
        assertEquals("军考数学复习方法", row(junkao, 5).get(0));
    }
}
