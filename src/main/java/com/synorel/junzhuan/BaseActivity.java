package com.synorel.junzhuan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.synorel.junzhuan.view.LoadingView;

/**
 * A screen whose content is loaded from the forum: it shows a LoadingView, loads off the UI thread
 * and then shows the success view or the failed view.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LoadingView loadingView = new LoadingView(this) {
            @Override
            protected LoadingState loadData() {
                return loadDataFromServer();
            }

            @Override
            protected View createSuccessView() {
                return BaseActivity.this.createSuccessView();
            }
        };
        setContentView(loadingView);
        // initView reads the intent extras that the load needs, so it runs before the load starts.
        initView();
        loadingView.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void initView();

    /**
     * Runs off the UI thread.
     */
    public abstract LoadingView.LoadingState loadDataFromServer();

    public abstract View createSuccessView();
}
