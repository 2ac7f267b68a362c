package com.synorel.junzhuan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synorel.junzhuan.view.LoadingView;

/**
 * A page whose content is loaded from the forum. The LoadingView is kept while the fragment lives,
 * so a recreated view shows what was loaded before.
 */
public abstract class BaseFragment extends Fragment {
    private LoadingView mLoadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext()) {
                @Override
                protected LoadingState loadData() {
                    return loadDataFromServer();
                }

                @Override
                protected View createSuccessView() {
                    return BaseFragment.this.createSuccessView();
                }
            };
        } else if (mLoadingView.getParent() != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
        }
        return mLoadingView;
    }

    public void showViewFromServer() {
        mLoadingView.show();
    }

    /**
     * Runs off the UI thread.
     */
    public abstract LoadingView.LoadingState loadDataFromServer();

    public abstract View createSuccessView();
}
