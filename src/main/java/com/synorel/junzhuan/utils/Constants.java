/*
 * Holds the forum's fixed page addresses and builds per-user or per-thread addresses from them.
 * Board addresses are public static strings that differ only in their fid value. The static block
 * at the end files most of them in urlMap under their display labels, so a board can be looked up
 * by name. The user-specific builders read the uid stored under the key "uid" through SPUtils, the
 * same key NetUtils.autoLogin writes after a successful login.
 */
package com.synorel.junzhuan.utils;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * Maps a board's display label to its address and is filled by the static block when the class
	 * is first loaded; being a HashMap, it does not keep insertion order.
	 */
	public static Map<String, String> urlMap = new HashMap<String, String>();

	/**
	 * Only loginUrl is built from this; every other address below writes the host out in full, so
	 * changing baseUrl alone does not move them.
	 */
	public static String baseUrl = "http://w.junzhuan.com/";
	/**
	 * Concatenated once during class initialization, so reassigning baseUrl afterwards leaves this
	 * value unchanged.
	 */
	public static String loginUrl = baseUrl
			+ "member.php?mod=logging&action=login&loginsubmit=yes&mobile=yes";
	/**
	 * Each board address is the same forumdisplay query with its own fid, e.g. fid=4 here; this
	 * one and the next three are never put into urlMap, so they are reachable only through their
	 * fields.
	 */
	public static String anzhiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=4&mobile=2";
	public static String zizhuUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=5&mobile=2";
	public static String futuiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=6&mobile=2";
	public static String junkaoUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=7&mobile=2";
	public static String chaungyeUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=192&mobile=2";
	public static String qiuzhiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=655&mobile=2";
	public static String laobingUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=699&mobile=2";
	public static String jujiaoUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=294&mobile=2";
	public static String wenxueUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=311&mobile=2";
	public static String junsaoUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=296&mobile=2";
	public static String yazhiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=674&mobile=2";
	public static String junqiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=853&mobile=2";
	public static String tiyunUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=189&mobile=2";
	public static String xinqingUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=10&mobile=2";
	public static String tancheUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=297&mobile=2";
	public static String huwaiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=338&mobile=2";
	public static String tushuoUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=11&mobile=2";
	public static String peixunUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=854&mobile=2";

	// 复员转业交流的二级版面
	public static String beiingUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=25&mobile=2";
	/**
	 * The static block files each of these second-level boards under a single-character label.
	 */
	public static String shanghaiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=577&mobile=2";
	public static String shan3xiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=45&mobile=2";
	public static String jiangshuUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=29&mobile=2";
	public static String zhejiangUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=27&mobile=2";
	public static String shandongUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=31&mobile=2";
	public static String gaungxiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=188&mobile=2";
	public static String liaolingUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=30&mobile=2";
	public static String hubeiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=35&mobile=2";
	public static String shanxiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=36&mobile=2";
	public static String guangdong = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=37&mobile=2";
	public static String henanUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=42&mobile=2";
	public static String chongqingUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=44&mobile=2";
	public static String guizhouUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=52&mobile=2";
	public static String hebeiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=53&mobile=2";
	public static String hainanUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=83&mobile=2";
	public static String hunanUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=56&mobile=2";
	public static String ganshuUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=58&mobile=2";
	public static String heilongjiangUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=60&mobile=2";
	public static String jilingUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=61&mobile=2";
	public static String fujianUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=62&mobile=2";
	public static String sicuanUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=63&mobile=2";
	public static String anhuiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=65&mobile=2";
	public static String jiangxiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=146&mobile=2";
	public static String yunnanUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=186&mobile=2";
	public static String tianjinUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=185&mobile=2";
	public static String xinjiangUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=187&mobile=2";
	public static String neimengUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=183&mobile=2";
	public static String xizangUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=182&mobile=2";
	public static String ningxiaUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=184&mobile=2";
	public static String qinghaiUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=144&mobile=2";
	public static String yuanxiaoUrl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=220&mobile=2";

	// 三二级地区版面
	public static String bjanzh = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=665&mobile=2";
	/**
	 * These sub-boards, and the group starting at bdjd, are filed in urlMap under their full
	 * names.
	 */
	public static String bjtongcheng = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=663&mobile=2";
	public static String bjfuxi = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=701&mobile=2";
	public static String bjzizhu = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=666&mobile=2";
	public static String bjxiuxian = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=664&mobile=2";

	public static String bdjd = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=568&mobile=2";
	public static String zyjl = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=569&mobile=2";
	public static String zygx = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=576&mobile=2";
	public static String tcxh = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=574&mobile=2";
	public static String jjsh = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=571&mobile=2";
	public static String ssdr = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=570&mobile=2";
	public static String ysws = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=572&mobile=2";
	public static String xsgb = "http://w.junzhuan.com/forum.php?mod=forumdisplay&fid=575&mobile=2";

	/**
	 * Uses the bare host rather than the w. subdomain and asks for the big size; uid is inserted
	 * as given, e.g. uid 42 gives ...avatar.php?uid=42&size=big.
	 */
	public static String getHeadImgUrl(String uid) {
		String url = "http://junzhuan.com/uc_server/avatar.php?uid=" + uid
				+ "&size=big";
		return url;
	}

	/**
	 * Lists the threads of the uid stored in SPUtils, so it reflects whichever user last saved a
	 * uid there.
	 */
	public static String getMyTopicUrl() {
		String uid = SPUtils.getFromSP("uid");
		String url = "http://w.junzhuan.com/home.php?mod=space&uid=" + uid
				+ "&do=thread&view=me&mobile=2";
		return url;
	}

	/**
	 * Unlike the topic lists, this requests mobile=1 and takes the uid from the caller instead of
	 * from SPUtils.
	 */
	public static String getUserProfileUrl(String uid) {
		String url = "http://w.junzhuan.com/home.php?mod=space&uid=" + uid
				+ "&do=profile&mobile=1";
		return url;
	}

	/**
	 * Pulls the thread id out of a thread address and wraps it in a favorite request that asks for
	 * an ajax reply (inajax=1).
	 */
	public static String getPostFavUrl(String article_url) {
		// Plus 4 skips the four characters of "tid=" itself; if that marker is absent, indexOf
		// gives -1 and start becomes 3.
		int start = article_url.indexOf("tid=") + 4;
		// The id ends where "&extra=" begins; addresses without it fall back to "&mobile" as the
		// end marker.
		int end = article_url.indexOf("&extra=");
		if (end == -1) {
			end = article_url.indexOf("&mobile");
		}
		// Example: ...viewthread&tid=123&extra=page%3D1&mobile=2 gives start just after tid= and
		// end at &extra=, so tid is 123. If neither end marker occurs, end stays -1 and substring
		// throws StringIndexOutOfBoundsException, as it also does when end lies before start.
		String tid = article_url.substring(start, end);
		String url = "http://w.junzhuan.com//home.php?mod=spacecp&ac=favorite&type=thread&id="
				+ tid + "&mobile=2&handlekey=favbtn&inajax=1";
		return url;
	}

	/**
	 * Same stored uid as getMyTopicUrl, but lists the user's favorite threads with mobile=1.
	 */
	public static String getFavTopicUrl() {
		String uid = SPUtils.getFromSP("uid");
		String url = "http://w.junzhuan.com/home.php?mod=space&uid=" + uid
				+ "&do=favorite&view=me&type=thread&mobile=1";
		return url;
	}


	// me-checking
	public static String getCheckingUrl() {
		// Like getMyTopicUrl, with an extra filter parameter added to the thread list query.
		String uid = SPUtils.getFromSP("uid");
		String url = "http://w.junzhuan.com/home.php?mod=space&uid=" + uid
				+ "&do=thread&view=me&mobile=2&filter=aduit";
		return url;
	}

	/**
	 * 返回用户点击版面后，产生的一个url，这里版面用其fid代替。
	 * 
	 * @param fid
	 *            用户选择的版面的fid
	 * @return
	 */
	public static String getNewTopicUrl(int fid) {
		// fid is inserted straight into the query, e.g. 25 gives ...newthread&fid=25&mobile=2;
		// nothing checks that the fid belongs to a known board.
		return "http://w.junzhuan.com/forum.php?mod=post&action=newthread&fid=" + fid
				+ "&mobile=2";
	}

	static {

		// Static initialization runs in textual order, so every field above is already set when
		// these puts run; the map keeps the strings as they were then, and later reassignment of a
		// field does not reach it.
		urlMap.put("创业理财", chaungyeUrl);
		urlMap.put("求职招聘", qiuzhiUrl);

		urlMap.put("老兵之家", laobingUrl);

		urlMap.put("聚焦军事", jujiaoUrl);

		urlMap.put("军转文学", wenxueUrl);
		urlMap.put("军嫂家园", junsaoUrl);

		urlMap.put("雅致生活", yazhiUrl);
		urlMap.put("国际军棋", junqiUrl);
		urlMap.put("体育健康", tiyunUrl);
		urlMap.put("心情驿站", xinqingUrl);
		urlMap.put("谈车论驾", tancheUrl);
		urlMap.put("户外旅游", huwaiUrl);
		urlMap.put("图说天下", tushuoUrl);
		urlMap.put("军转培训", peixunUrl);

		// Second-level boards use one-character labels, so a lookup must pass exactly that
		// character to find them.
		urlMap.put("京", beiingUrl);
		urlMap.put("沪", shanghaiUrl);
		urlMap.put("陕", shan3xiUrl);
		urlMap.put("苏", jiangshuUrl);
		urlMap.put("浙", zhejiangUrl);
		urlMap.put("鲁", shandongUrl);
		urlMap.put("桂", gaungxiUrl);
		urlMap.put("辽", liaolingUrl);
		urlMap.put("鄂", hubeiUrl);
		urlMap.put("晋", shanxiUrl);

		urlMap.put("粤", guangdong);
		urlMap.put("豫", henanUrl);
		urlMap.put("渝", chongqingUrl);

		urlMap.put("贵", guizhouUrl);
		urlMap.put("冀", hebeiUrl);
		urlMap.put("琼", hainanUrl);
		urlMap.put("湘", hunanUrl);
		urlMap.put("甘", ganshuUrl);
		urlMap.put("黑", heilongjiangUrl);
		urlMap.put("吉", jilingUrl);

		urlMap.put("闽", fujianUrl);
		urlMap.put("川", sicuanUrl);
		urlMap.put("皖", anhuiUrl);
		urlMap.put("赣", jiangxiUrl);
		urlMap.put("云", yunnanUrl);

		urlMap.put("津", tianjinUrl);
		urlMap.put("新", xinjiangUrl);
		urlMap.put("蒙", neimengUrl);
		urlMap.put("藏", xizangUrl);
		urlMap.put("宁", ningxiaUrl);
		urlMap.put("青", qinghaiUrl);

		urlMap.put("院", yuanxiaoUrl);

		urlMap.put("北京安置交流", bjanzh);
		urlMap.put("同城公益车友", bjtongcheng);
		urlMap.put("复习考试交流", bjfuxi);
		urlMap.put("北京自主择业", bjzizhu);

		urlMap.put("京城休闲生活", bjxiuxian);
		urlMap.put("京城休闲生活", bjxiuxian);

		urlMap.put("报到接待", bdjd);
		urlMap.put("转业交流", zyjl);
		urlMap.put("资源共享", zygx);
		urlMap.put("同城邂逅", tcxh);
		urlMap.put("聚焦上海", jjsh);
		urlMap.put("时尚达人", ssdr);
		urlMap.put("游山玩水", ysws);
		urlMap.put("休闲灌吧", xsgb);

	}
}
