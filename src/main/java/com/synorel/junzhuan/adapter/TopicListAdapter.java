/*
 * Fills a ListView with topic rows that show title, author and reply count from TopicInfo items. A
 * title may start with a coloured tag for pinned, grey or checking topics. Its text colour depends
 * first on whether the topic's contentUrl appears in the readedTopics string read through SPUtils,
 * then on the topic's own titleColor. Rows are reused through a ViewHolder in the view's tag, so
 * each bind sets every text, colour and visibility again.
 */
package com.synorel.junzhuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synorel.junzhuan.R;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.utils.SPUtils;
import com.synorel.junzhuan.utils.UiUtils;

import java.util.List;

/**
 * 所有话题列表listview适配器
 */
public class TopicListAdapter extends BaseAdapter {

    Context context;
    List<TopicInfo> dataList;

    public TopicListAdapter(Context context, List dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_topic_list, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_topic_title);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_topic_author);
            holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tv_topic_replycount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicInfo info = dataList.get(position);
        String title = info.title;
        // shouldTop is checked first, so a pinned topic never gets the grey or checking tag. The
        // spaces pad the coloured block. Each span covers the whole tag: 4 chars for this tag and
        // 5 for each of the other two.
        if (info.shouldTop) {
            title = " 置顶 " + title;
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            int start = 0;
            int end = start + " 置顶 ".length();
            // Opaque green background. The other tags use red and blue at alpha 0xaa, so they are
            // partly transparent.
            ssb.setSpan(new BackgroundColorSpan(0xff008000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 15 is passed through UiUtils.dip2px, and the result is used as an absolute pixel
            // size for the tag only.
            ssb.setSpan(new AbsoluteSizeSpan(UiUtils.dip2px(15)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvTitle.setText(ssb);
        } else if ("grey".equals(info.type)) {
            title = " 已删除 " + title;
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            int start = 0;
            int end = start + " 已删除 ".length();
            ssb.setSpan(new BackgroundColorSpan(0xaaff0000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(UiUtils.dip2px(15)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvTitle.setText(ssb);

        } else if ("checking".equals(info.type)) {
            title = " 审核中 " + title;
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            int start = 0;
            int end = start + " 审核中 ".length();
            ssb.setSpan(new BackgroundColorSpan(0xaa0000ff), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(UiUtils.dip2px(15)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvTitle.setText(ssb);

        } else {
            // Setting plain text here also clears the spans left by a tagged topic this row showed
            // before.
            holder.tvTitle.setText(title);
        }
        String titleColor = info.titleColor;
        String readedTopics = SPUtils.getFromSP("readedTopics");
        String contentUrl = info.contentUrl;
        // contains is a substring test on the whole stored string, so a topic counts as read when
        // its contentUrl appears anywhere in it. Read topics get black at alpha 0x66, and their
        // titleColor is ignored.
        if (readedTopics.contains(contentUrl)) {
            holder.tvTitle.setTextColor(0x66000000);
        } else if (titleColor != null) {
            // titleColor is expected as six hex digits. "FF0000" becomes "#FFFF0000", which
            // Long.decode reads as 4294901760, beyond the int range; the cast turns it into
            // -65536, opaque red. A malformed value throws NumberFormatException.
            long color = Long.decode("#FF" + titleColor);
            holder.tvTitle.setTextColor((int) color);
        } else {
            holder.tvTitle.setTextColor(Color.BLACK);
        }


        String author = info.author;
        // A null or empty author hides the view with GONE, so the row closes up. The else branch
        // must restore VISIBLE, because a reused row may arrive hidden.
        if (TextUtils.isEmpty(author)) {
            holder.tvAuthor.setVisibility(View.GONE);
        } else {
            holder.tvAuthor.setVisibility(View.VISIBLE);
            holder.tvAuthor.setText(author);

        }

        // Same rule as for the author: a missing reply count collapses the view, and a present one
        // makes it visible again on reused rows.
        if (TextUtils.isEmpty(info.replyCount)) {
            holder.tvReplyCount.setVisibility(View.GONE);
        } else {
            holder.tvReplyCount.setVisibility(View.VISIBLE);
            holder.tvReplyCount.setText("" + info.replyCount);
        }


        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvReplyCount;
    }

}
