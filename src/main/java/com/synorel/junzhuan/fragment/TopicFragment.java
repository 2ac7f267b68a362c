/*
 * Builds the first home page by inflating fragment_first and filling its ViewPager with four
 * board-list fragments under tab titles. The pager adapter is given the child fragment manager, so
 * the board pages are nested in this fragment rather than held by the activity.
 */
package com.synorel.junzhuan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synorel.junzhuan.R;
import com.synorel.junzhuan.fragment.second.AnzhiFragment;
import com.synorel.junzhuan.fragment.second.FutuiFragment;
import com.synorel.junzhuan.fragment.second.JunKaoFragment;
import com.synorel.junzhuan.fragment.second.ZizhuFragment;

/**
 * The first page: the topic lists of the four main boards, one a page under a tab strip.
 */
public class TopicFragment extends Fragment {
    /**
     * Index i here is both the tab title and the page that getItem returns for position i, so this
     * order must match that switch.
     */
    private static final String[] TITLES = {"安置交流", "自主择业", "退伍复员", "军考"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_first, null);
        ViewPager vpBoards = (ViewPager) view.findViewById(R.id.vp_boards);
        vpBoards.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new AnzhiFragment();
                    case 1:
                        return new ZizhuFragment();
                    case 2:
                        return new FutuiFragment();
                    // Position 3, or any position past it, gives the exam board; getCount keeps
                    // positions within 0 to 3.
                    default:
                        return new JunKaoFragment();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        return view;
    }
}
