package com.synorel.junzhuan.bean;

/**帖子内容页实体
 * 
 */
public class TopicContentInfo {
	/**
	 * 帖子标题
	 */
	public String title;
	/**
	 * 作者名
	 */
	public String author;
	/**
	 * 发帖时间
	 */
	public String pubDate;
	/**
	 * 楼层
	 */
	public String floorth;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 头像
	 */
	public String authorImgUrl;
	
	/**
	 * 收藏链接
	 */
	public String addToFavUrl; 
	
	/**
	 * 只看楼主链接
	 */
	public String onlySeeLz;  
	/**
	 * 作者主页链接
	 */
	public String authorUrl;
	/**
	 * 更多链接
	 */
	public String moreUrl;
	/**
	 * 帖子id
	 */
	public String topicId;
	/**
	 * 回复链接
	 */
	public String replyUrl;
	/**
	 * formhash，回复用
	 */
	public String formhash;
	
	/**
	 * 
	 * @param author
	 * @param pubDate
	 * @param floorth
	 * @param content
	 * @param authorImgUrl
	 * @param authorUrl
	 * @param moreUrl
	 */
	public TopicContentInfo(String author, String pubDate, String floorth,
			String content, String authorImgUrl,
			String authorUrl,String moreUrl) {
		// Sets only the fields read for each floor. title, topicId, replyUrl, formhash,
		// addToFavUrl and onlySeeLz stay null until assigned later.
		super();
		this.author = author;
		this.pubDate = pubDate;
		this.floorth = floorth;
		this.content = content;
		this.authorImgUrl = authorImgUrl;
		this.authorUrl = authorUrl;
		this.moreUrl = moreUrl;
	}



	@Override
	public String toString() {
		// Leaves out topicId, replyUrl and formhash.
		return "TopicContentInfo [title=" + title + ", author=" + author
				+ ", pubDate=" + pubDate + ", floorth=" + floorth + ", content="
				+ content + ", authorImgUrl=" + authorImgUrl + ", addToFavUrl="
				+ addToFavUrl + ", onlySeeLz=" + onlySeeLz + ", authorUrl=" + authorUrl + ", moreUrl=" + moreUrl +"]";
	}
	
}
