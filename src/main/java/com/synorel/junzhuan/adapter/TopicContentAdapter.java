/*
 * Fills a ListView with the posts of one topic, one row per TopicContentInfo: author, HTML body,
 * floor, publish time, avatar and a flag. Rows are reused through a ViewHolder kept in the view's
 * tag, and every bind rewrites all fields. The flag depends on louzhu from the constructor and on
 * the username read through SPUtils. Tapping the avatar, author or time opens MyProfileActivity
 * for the uid parsed from the post's authorUrl.
 */
package com.synorel.junzhuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.activity.MyProfileActivity;
import com.synorel.junzhuan.bean.TopicContentInfo;
import com.synorel.junzhuan.utils.SPUtils;
import com.synorel.junzhuan.utils.URLImageParser;

import java.util.List;

/**
 * 具体话题内容详情界面adapter
 */
public class TopicContentAdapter extends BaseAdapter {

    Context context;
    List<TopicContentInfo> dataList;
    /**
     * Compared with each post's author to decide whether the flag shows 楼主.
     */
    String louzhu;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public TopicContentAdapter(Context context, List dataList, String louzhu) {
        this.context = context;
        this.dataList = dataList;
        this.louzhu = louzhu;
        // Avatars are cached in memory and on disk, so recycled rows do not fetch again. A
        // recycled row drops the avatar it showed before its own one loads.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .build();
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views. A reused row takes the
        // holder saved in its tag, so the holder and the tag must always be set together.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_topic_detial_new, null);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_topic_detail_item_author);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_topic_detail_item_content);
            holder.tvFloorth = (TextView) convertView.findViewById(R.id.tv_topic_detail_item_floorth);
            holder.tvPubTime = (TextView) convertView.findViewById(R.id.tv_topic_detail_item_pubtime);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tvFlag = (TextView) convertView.findViewById(R.id.tv_topic_detail_item_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicContentInfo info = dataList.get(position);
        holder.tvAuthor.setText(info.author);

        // Image sources in the HTML are resolved by URLImageParser, which is given the content
        // TextView. The null tag handler leaves unknown tags unhandled.
        Spanned sp = Html.fromHtml(info.content, new URLImageParser(holder.tvContent), null);

        // The auto-link mask is set before setText, because the mask is applied when text is set.
        // That is when web addresses in the body become links.
        holder.tvContent.setAutoLinkMask(Linkify.WEB_URLS);
        holder.tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // LinkMovementMethod is the method left in place. It makes taps on link spans in the body
        // open them.
        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvContent.setText(sp);

        holder.tvFloorth.setText(info.floorth);
        holder.tvPubTime.setText(info.pubDate);
        // Read on every bind, so a change of stored username shows the next time rows are drawn.
        String username = SPUtils.getFromSP("username");
        // louzhu is checked first, so an author equal to both louzhu and the stored username is
        // flagged 楼主. info.author must be non-null. INVISIBLE keeps the flag's space in the layout
        // for unflagged rows.
        if (info.author.equals(louzhu)) {
            holder.tvFlag.setVisibility(View.VISIBLE);
            holder.tvFlag.setText("楼主");
        } else if (info.author.equals(username)) {
            holder.tvFlag.setVisibility(View.VISIBLE);
            holder.tvFlag.setText("我");
        } else {
            holder.tvFlag.setVisibility(View.INVISIBLE);
        }

        // Loading is asynchronous. The ImageView is bound to this post's avatar, so a load that
        // was started for the row's earlier post does not land on it.
        imageLoader.displayImage(info.authorImgUrl, holder.ivHead, options);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an authorUrl of a?uid=42&mobile=1, "uid=" sits at 2, so start is 6.
                // "&mobile=" sits at 8, so the uid is 42. If "&mobile=" is absent, end is -1 and
                // no screen opens.
                int start = info.authorUrl.indexOf("uid=") + 4;
                int end = info.authorUrl.indexOf("&mobile=");
                if (end > start) {
                    String uid = info.authorUrl.substring(start, end);
                    //传递uid和用户名
                    Intent intent = new Intent(context, MyProfileActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("author", info.author);
                    context.startActivity(intent);
                }
            }
        };
        // One listener serves the avatar, author and time. It is replaced on each bind, so a
        // reused row opens the profile for the post it now shows.
        holder.ivHead.setClickable(true);
        holder.ivHead.setOnClickListener(listener);
        holder.tvAuthor.setClickable(true);
        holder.tvPubTime.setClickable(true);
        holder.tvAuthor.setOnClickListener(listener);
        holder.tvPubTime.setOnClickListener(listener);

        return convertView;
    }

    class ViewHolder {
        public TextView tvAuthor;
        public TextView tvContent;
        public TextView tvFloorth;
        public TextView tvPubTime;
        public TextView tvFlag;
        public ImageView ivHead;
    }

}
