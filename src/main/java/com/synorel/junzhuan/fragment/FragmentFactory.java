/*
 * Maps a bottom-tab position to a new page fragment: 0 is topics, 1 is provinces, 2 is life and 3
 * is me. Any other position gives null, so callers must stay within 0 to 3.
 */
package com.synorel.junzhuan.fragment;

import android.support.v4.app.Fragment;

/**
 * The home screen's pages, one for each bottom tab.
 */
public class FragmentFactory {

    public static Fragment creatFragment(int position) {
        switch (position) {
            case 0:
                return new TopicFragment();
            case 1:
                return new ProvinceFragment();
            case 2:
                return new LiveFragment();
            case 3:
                return new AboutMeFragment();
            default:
                return null;
        }
    }
}
