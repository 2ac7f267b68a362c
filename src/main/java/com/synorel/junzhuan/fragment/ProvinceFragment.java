/*
 * Shows a two-column grid of 32 region boards and routes a tap on a grid item to that board.
 * prepareData fills mDataList with short keys in display order and mDataMap with each key's full
 * name, and the adapter receives both. The click handler treats positions 0 and 1 differently from
 * the rest: it opens a ChoseSubBoardDialog with a fixed list of sub-board names. Any other
 * position looks up its key in Constants.urlMap and opens TopicListActivity with that board URL
 * and a title built from the full name.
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
import com.synorel.junzhuan.adapter.ProvinceAdapter;
import com.synorel.junzhuan.dialog.ChoseSubBoardDialog;
import com.synorel.junzhuan.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceFragment extends Fragment {
    /**
     * Built anew in each onCreateView call from the two collections that prepareData has just
     * filled.
     */
    private ProvinceAdapter mSecondAdapter;
    /**
     * The order of this list defines the grid positions. The click handler indexes it by adapter
     * position, so the entries at positions 0 and 1 must stay the two that get dialogs.
     */
    private List<String> mDataList;
    /**
     * Maps each short key in mDataList to its display name. Both the adapter and the activity
     * title read from it.
     */
    private Map<String, String> mDataMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container passed in is not used.
        View view = View.inflate(getContext(), R.layout.fragment_second, null);
        RecyclerView rvView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Has to run before the adapter is built, because the adapter is handed mDataList and
        // mDataMap. Each call replaces both collections with new ones.
        prepareData();
        // GridLayoutManager extends LinearLayoutManager, so it fits this variable type. The 2 sets
        // the number of columns.
        LinearLayoutManager llm = new GridLayoutManager(getContext(),2);
        rvView.setLayoutManager(llm);
        mSecondAdapter = new ProvinceAdapter(getContext(),mDataList,mDataMap);
        mSecondAdapter.setOnItemClickListener(new ProvinceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<String> list = new ArrayList<String>();
                // Positions 0 and 1 match the first two keys added in prepareData, "京" and "沪",
                // and open a sub-board dialog instead of going straight to a topic list.
                switch (position){
                    case 0:
                        list.add("北京安置交流");
                        list.add("同城公益车友");
                        list.add("复习考试交流");
                        list.add("北京自主择业");
                        list.add("京城休闲生活");
                        ChoseSubBoardDialog dialog = new ChoseSubBoardDialog(getActivity(),list);
                        dialog.show();
                        break;
                    case 1:
                        list.add("报到接待");
                        list.add("转业交流");
                        list.add("资源共享");
                        list.add("同城邂逅");
                        list.add("聚焦上海");
                        list.add("时尚达人");
                        list.add("游山玩水");
                        list.add("休闲灌吧");
                        ChoseSubBoardDialog dialog1 = new ChoseSubBoardDialog(getActivity(),list);
                        dialog1.show();
                        break;
                    default:
                        // Example: position 2 gives the key "陕", so the title becomes
                        // mDataMap.get("陕") + "军转", which is "陕西军转", and boardUrl is whatever
                        // Constants.urlMap holds under "陕".
                        String province = mDataList.get(position);
                        String boardUrl = Constants.urlMap.get(province);
                        Intent intent = new Intent(getContext(),TopicListActivity.class);
                        intent.putExtra("boardUrl",boardUrl);
                        intent.putExtra("title",mDataMap.get(province)+"军转");
                        startActivity(intent);
                        break;
                }
            }
        });
        rvView.setAdapter(mSecondAdapter);
        return view;
    }

    /**
     * Adds each key to the list and puts it in the map in the same step, so every list entry has a
     * display name. All 32 keys are distinct, so no map entry is overwritten.
     */
    private void prepareData() {
        mDataMap = new HashMap<String, String>();
        mDataList = new ArrayList<String>();
        mDataList.add("京");
        mDataMap.put("京", "北京");
        mDataList.add("沪");
        mDataMap.put("沪", "上海");
        mDataList.add("陕");
        mDataMap.put("陕", "陕西");
        mDataList.add("苏");
        mDataMap.put("苏", "江苏");
        mDataList.add("浙");
        mDataMap.put("浙", "浙江");
        mDataList.add("鲁");
        mDataMap.put("鲁", "山东");
        mDataList.add("桂");
        mDataMap.put("桂", "广西");
        mDataList.add("辽");
        mDataMap.put("辽", "辽宁");
        mDataList.add("鄂");
        mDataMap.put("鄂", "湖北");
        mDataList.add("晋");
        mDataMap.put("晋", "山西");
        mDataList.add("粤");
        mDataMap.put("粤", "广东");
        mDataList.add("豫");
        mDataMap.put("豫", "河南");
        mDataList.add("渝");
        mDataMap.put("渝", "重庆");
        mDataList.add("贵");
        mDataMap.put("贵", "贵州");
        mDataList.add("冀");
        mDataMap.put("冀", "河北");
        mDataList.add("琼");
        mDataMap.put("琼", "海南");
        mDataList.add("湘");
        mDataMap.put("湘", "湖南");
        mDataList.add("甘");
        mDataMap.put("甘", "甘肃");
        mDataList.add("黑");
        mDataMap.put("黑", "黑龙江");
        mDataList.add("吉");
        mDataMap.put("吉", "吉林");
        mDataList.add("闽");
        mDataMap.put("闽", "福建");
        mDataList.add("川");
        mDataMap.put("川", "四川");
        mDataList.add("皖");
        mDataMap.put("皖", "安徽");
        mDataList.add("赣");
        mDataMap.put("赣", "江西");
        mDataList.add("云");
        mDataMap.put("云", "云南");
        mDataList.add("津");
        mDataMap.put("津", "天津");
        mDataList.add("新");
        mDataMap.put("新", "新疆");
        mDataList.add("蒙");
        mDataMap.put("蒙", "内蒙");
        mDataList.add("藏");
        mDataMap.put("藏", "西藏");
        mDataList.add("宁");
        mDataMap.put("宁", "宁夏");
        mDataList.add("青");
        mDataMap.put("青", "青海");
        // The last entry is a schools board rather than a region, but it takes the same default
        // click path, giving the title "院校军转".
        mDataList.add("院");
        mDataMap.put("院", "院校");
    }
}
