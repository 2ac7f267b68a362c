/*
 * Shows a list of LiveFragment.LiveBean items in a RecyclerView, each row showing the bean's name
 * and icon. Rows are inflated from item_live, and each MyHolder binds one bean and forwards a tap
 * on its row, with the row's position, to the listener set through setOnItemClickListener.
 */
package com.synorel.junzhuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synorel.junzhuan.R;
import com.synorel.junzhuan.fragment.LiveFragment;

import java.util.List;

/**
 * 最新动态界面RecylerView适配器
 */
public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.MyHolder> {

    Context context;
    /**
     * Holds the caller's list itself, not a copy, so later changes show once the adapter is
     * notified. It must be non-null, because getItemCount calls size on it.
     */
    List<LiveFragment.LiveBean> mDataList;

    public LiveAdapter(Context context, List dataList) {
        this.context = context;
        this.mDataList = dataList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_live, null);
        MyHolder myHolder = new MyHolder(itemView);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.setDataAndRefreshUI(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * The holder reads mListener when a tap happens, not when it is built. A listener set after
     * rows are bound still receives clicks, and with no listener taps are ignored.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTvName;
        private ImageView mIvIcon;

        public MyHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setDataAndRefreshUI(LiveFragment.LiveBean dataBean) {
            mTvName.setText(dataBean.name);
            // iconId is passed as a drawable resource id, so it must name an existing resource.
            mIvIcon.setImageResource(dataBean.iconId);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
