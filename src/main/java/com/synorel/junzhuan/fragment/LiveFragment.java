/*
 * Shows a two-column grid of fixed sub-boards, each with a name and an icon, and opens
 * TopicListActivity for the one tapped. prepareData fills mDataList before the adapter is built.
 * The click handler reads the same list by position, so the grid and the lookup share one order.
 * The board URL comes from Constants.urlMap, keyed by the board name.
 */
package com.synorel.junzhuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synorel.junzhuan.R;
import com.synorel.junzhuan.TopicListActivity;
import com.synorel.junzhuan.adapter.LiveAdapter;
import com.synorel.junzhuan.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {
	private List<LiveBean> mDataList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.fragment_third, null);
		prepareData();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		// GridLayoutManager extends LinearLayoutManager, so it fits this variable; a span count of
		// 2 lays the items out in two columns.
		LinearLayoutManager llm = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(llm);

		LiveAdapter adapter = new LiveAdapter(getContext(), mDataList);
		adapter.setOnItemClickListener(new LiveAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				LiveBean bean = mDataList.get(position);
				// The name serves as both the urlMap key and the screen title, so it must match a
				// key there; a name missing from the map passes a null boardUrl.
				String boardUrl = Constants.urlMap.get(bean.name);
				String title = bean.name;

				Intent intent = new Intent(getContext(), TopicListActivity.class);
				intent.putExtra("boardUrl", boardUrl);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(adapter);
		return view;
	}

	private void prepareData() {
		// A fresh list on each call, so recreating the view rebuilds the 14 entries instead of
		// appending duplicates.
		mDataList = new ArrayList<LiveBean>();
		mDataList.add(new LiveBean("创业理财", R.mipmap.p1));
		mDataList.add(new LiveBean("求职招聘", R.mipmap.p2));
		mDataList.add(new LiveBean("老兵之家", R.mipmap.p3));
		mDataList.add(new LiveBean("聚焦军事", R.mipmap.p4));
		mDataList.add(new LiveBean("军转文学", R.mipmap.p5));
		mDataList.add(new LiveBean("军嫂家园", R.mipmap.p6));
		mDataList.add(new LiveBean("雅致生活", R.mipmap.p7));
		mDataList.add(new LiveBean("国际军棋", R.mipmap.p8));
		mDataList.add(new LiveBean("体育健康", R.mipmap.p9));
		mDataList.add(new LiveBean("心情驿站", R.mipmap.p10));
		mDataList.add(new LiveBean("谈车论驾", R.mipmap.p11));
		mDataList.add(new LiveBean("户外旅游", R.mipmap.p12));
		mDataList.add(new LiveBean("图说天下", R.mipmap.p13));
		mDataList.add(new LiveBean("军转培训", R.mipmap.p14));

	}

	/**
	 * Holder for one grid cell, a display name and a drawable resource id, handed to LiveAdapter
	 * through mDataList.
	 */
	public static class LiveBean {
		public String name;
		public int iconId;

		public LiveBean(String name, int id) {
			this.name = name;
			this.iconId = id;
		}
	}
}
