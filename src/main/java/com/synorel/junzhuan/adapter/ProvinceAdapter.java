/*
 * Shows provinces in a RecyclerView. Each row shows a short name from the list and a full name
 * looked up in the map by that short name, with a suffix appended. Binding passes only the
 * position to MyHolder, which reads both collections and paints the short-name badge a random
 * colour. Row taps go to the listener set through setOnItemClickListener, together with the row's
 * position.
 */
package com.synorel.junzhuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synorel.junzhuan.R;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 省份列表界面adapter
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.MyHolder> {

    List<String> mDataList;
    /**
     * Maps each short name in mDataList to the full name shown beside it.
     */
    Map<String, String> mDataMap;
    Context context;

    public ProvinceAdapter(Context context, List dataList, Map nameMap) {
        this.mDataMap = nameMap;
        this.mDataList = dataList;
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = View.inflate(context, R.layout.item_province, null);
        MyHolder myHolder = new MyHolder(itemView);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        myHolder.setDataAndRefreshUI(i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (mDataList != null) {
            return mDataList.size();
        } else {
            return 0;
        }

    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mtvSimpleName;
        private TextView mtvfullName;

        public MyHolder(View itemView) {
            super(itemView);
            mtvfullName = (TextView) itemView.findViewById(R.id.tv_prov_fullname);
            mtvSimpleName = (TextView) itemView.findViewById(R.id.tv_prov_simplename);
            itemView.setOnClickListener(this);
        }

        public void setDataAndRefreshUI(int position) {
            String simpleName = mDataList.get(position);
            // A short name with no entry in the map gives the text null followed by the suffix,
            // because string concatenation turns a null into that word.
            String fullName = mDataMap.get(simpleName) + "军转";
            // The cast requires the short-name view's background to be a GradientDrawable. Its
            // fill colour is replaced on every bind.
            GradientDrawable gd = (GradientDrawable) mtvSimpleName.getBackground();
            Random r = new Random();
            // Each channel is drawn from 0 to 239, so the badge is never pure white; for example,
            // (12, 200, 239). A new colour is picked each time the row is bound, so a row can
            // change colour after scrolling away and back.
            int color = Color.rgb(r.nextInt(240), r.nextInt(240), r.nextInt(240));
            gd.setColor(color);
            mtvfullName.setText(fullName);
            mtvSimpleName.setText(simpleName);

        }

        @Override
        public void onClick(View v) {
            // getPosition is read at tap time, so it gives the position the row holds now.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    OnItemClickListener mListener = null;

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

}
