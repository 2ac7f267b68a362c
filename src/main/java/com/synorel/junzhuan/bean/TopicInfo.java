package com.synorel.junzhuan.bean;

import java.io.Serializable;

/**帖子概要实体
 * 
 */
public class TopicInfo implements Serializable{
	/**
	 * 帖子标题字体颜色。
	 */
	public String titleColor ;
	/**
	 * 帖子是否已经被收藏了。
	 */
	public boolean isFav = false;
	/**
	 * 取消收藏的url
	 */
	public String removeFavUrl;
	/**
	 * Set only by the search-result constructor. It is null for list and favorites entries.
	 */
	public String type;
	/**
	 * 帖子概要页面上的信息
	 * @param title
	 * @param author
	 * @param replyCount
	 * @param nextPageUrl
	 * @param shouldTop
	 * @param titleColor
	 */
	public TopicInfo(String title, String author, String replyCount,
					 String nextPageUrl, boolean shouldTop, String titleColor,
					 String contentUrl) {
		// Constructor for the topic list page. isFav starts false, while type and removeFavUrl
		// stay null.
		super();
		this.title = title;
		this.author = author;
		this.replyCount = replyCount;
		this.nextPageUrl = nextPageUrl;
		this.shouldTop = shouldTop;
		this.titleColor = titleColor;
		this.contentUrl = contentUrl;
	}

	/**
	 * 搜索结果页面上信息
	 * @param title
	 * @param replyCount
	 * @param type
	 */
	public TopicInfo(String title, String replyCount, String type, String contentUrl) {
		super();
		this.title = title;
		this.replyCount = replyCount;
		this.type = type;
		this.contentUrl = contentUrl;
	}

	/**
	 * 收藏页上信息
	 * @param title
	 * @param contentUrl
	 */
	public TopicInfo(String title, String contentUrl) {
		// Constructor for the favorites page. It leaves author, replyCount and nextPageUrl null,
		// and shouldTop false.
		super();
		this.title = title;
		this.contentUrl = contentUrl;
	}

	/**
	 * 帖子标题
	 */
	public String title;
	/**
	 * 帖子作者
	 */
	public String author;
	/**
	 * 帖子回复数量
	 */
	public String replyCount;
	/**
	 * 下一页链接
	 */
	public String nextPageUrl;
	/**
	 * 是否为置顶帖
	 */
	public boolean shouldTop;
	/**
	 * 帖子链接
	 */
	public String contentUrl;

}
