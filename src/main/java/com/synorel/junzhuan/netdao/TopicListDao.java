/*
 * Fetches forum pages with Jsoup and maps their li or div entries to TopicInfo objects. The
 * favourites, own-topics and pending-topics methods need BaseApplication.cookiemap to hold at
 * least one cookie and return null without it, so callers can tell "not logged in" from an empty
 * list. getTopicListFromServer works with or without cookies. Every method prints exceptions and
 * returns whatever was collected before the failure. getMyTopicList also calls
 * getMyTopicCheckingList and marks its own topics whose titles appear on the pending page.
 */
package com.synorel.junzhuan.netdao;

import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopicListDao {

    public List<TopicInfo> getMyFavTopicList(String url) {
        List<TopicInfo> list = new ArrayList<TopicInfo>();
        try {
            Map<String, String> cookiemap = BaseApplication.cookiemap;
            if (cookiemap != null && cookiemap.size() >= 1) {
                Document doc = Jsoup.connect(url).cookies(cookiemap).get();
                System.out.println(doc.html());

                Elements liEles = doc.select("li");
                // The loop starts at 1, so the page's first li is never turned into a topic.
                for (int i = 1; i < liEles.size(); i++) {
                    Element liEle = liEles.get(i);
                    Element aEle = liEle.select("a").get(0);
                    String title = aEle.text();
                    String contentUrl = aEle.attr("href");
                    TopicInfo info = new TopicInfo(title, contentUrl);
                    list.add(info);
                }
            } else {//登录失败
                // Null here marks "not logged in"; a request or parse failure returns an empty or
                // partial list instead.
                list = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<TopicInfo> getMyFavTopicListNew(String url) {
        List<TopicInfo> list = new ArrayList<TopicInfo>();
        try {
            Map<String, String> cookiemap = BaseApplication.cookiemap;
            if (cookiemap != null && cookiemap.size() >= 1) {
                Document doc = Jsoup.connect(url).cookies(cookiemap).get();

                Elements divEles = doc.select("div[class='bm_c']");
                for (int i = 0; i < divEles.size(); i++) {
                    Element divEle = divEles.get(i);

                    Elements aEles = divEle.select("a");

                    // The favourite's link is rewritten from mobile=1 to mobile=2 before it is
                    // stored.
                    String contentUrl = aEles.get(0).attr("href").replace("&mobile=1","&mobile=2");
                    String title = aEles.get(0).text();
                    // The second link in each block is kept as the link for removing the
                    // favourite. A block with fewer than two links throws, which ends the loop
                    // with the items collected so far.
                    String removeFavUrl = aEles.get(1).attr("href");

                    TopicInfo info = new TopicInfo(title, contentUrl);
                    info.removeFavUrl = removeFavUrl;

                    list.add(info);
                }
            } else {//登录失败
                list = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<TopicInfo> getMyTopicList(String url) {
        List<TopicInfo> list = new ArrayList<TopicInfo>();
        try {
            Map<String, String> cookiemap = BaseApplication.cookiemap;
            if (cookiemap == null || cookiemap.size() < 1) {
                // This early return also skips the pending-topic marking below.
                return null;
            }
            Document doc = Jsoup.connect(url).cookies(cookiemap).get();

            //下一页按钮的链接
            String moreUrl = null;
            Elements aEles = doc.select("a");
            // Only the last two links are checked: for 10 links, i takes 9 and then 8. The first
            // one reading "next page" is kept.
            for (int i = aEles.size() - 1; i > aEles.size() - 3; i--) {
                String text = aEles.get(i).text();
                if ("下一页".equals(text)) {
                    moreUrl = aEles.get(i).attr("href");
                    break;
                }
            }

            Elements liEles = doc.select("li");
            for (int i = 0; i < liEles.size(); i++) {
                Element liEle = liEles.get(i);
                Element aEle = liEle.select("a").get(0);
                String title = aEle.text();
                String contentUrl = aEle.attr("href");
                String type = aEle.attr("class");

                Elements replyCountEles = liEle.select("span");
                Element reployCountEle = replyCountEles.get(0);
                String replyCount = reployCountEle.text();



                // Every item on this page shares moreUrl, so callers can read the next page from
                // any item, such as the last one.
                TopicInfo info = new TopicInfo(title, replyCount, type, contentUrl);
                info.nextPageUrl = moreUrl;
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the parse above threw, so items already collected still get marked.
        String checkingUrl = Constants.getCheckingUrl();
        List<TopicInfo> list2 = getMyTopicCheckingList(checkingUrl);
        for (int i = 0; i < list.size(); i++) {
            TopicInfo info1 = list.get(i);
            for (int j = 0; j < list2.size(); j++) {
                TopicInfo info2 = list2.get(j);
                // Titles are matched exactly, and the first match sets type to "checking",
                // replacing the class read from the link.
                if (info1.title.equals(info2.title)) {
                    info1.type = "checking";
                    break;
                }
            }
        }
        return list;
    }

    public List<TopicInfo> getMyTopicCheckingList(String url) {
        List<TopicInfo> list = new ArrayList<TopicInfo>();
        try {
            Map<String, String> cookiemap = BaseApplication.cookiemap;
            if (cookiemap != null && cookiemap.size() >= 1) {
                Document doc = Jsoup.connect(url).cookies(cookiemap).get();

                Elements liEles = doc.select("li");
                for (int i = 0; i < liEles.size(); i++) {
                    Element liEle = liEles.get(i);
                    Element aEle = liEle.select("a").get(0);
                    String title = aEle.text();
                    String contentUrl = aEle.attr("href");
                    String type = aEle.attr("class");

                    Elements replyCountEles = liEle.select("span");
                    Element reployCountEle = replyCountEles.get(0);
                    String replyCount = reployCountEle.text();


                    TopicInfo info = new TopicInfo(title, replyCount, type, contentUrl);
                    list.add(info);
                }
            } else {//登录失败
                list = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    // 传递子板块url，获得TopicInfo列表
    public List<TopicInfo> getTopicListFromServer(String url) {
        List<TopicInfo> list = new ArrayList<TopicInfo>();
        try {
            Document doc;
            // Logged-in cookies are sent when present, and the same page is requested anonymously
            // otherwise, both with an 8000 ms timeout.
            if (BaseApplication.cookiemap != null) {
                doc = Jsoup.connect(url).cookies(BaseApplication.cookiemap).timeout(8000).get();
            } else {
                doc = Jsoup.connect(url).timeout(8000).get();
            }

            //下一页按钮的链接
            String nextPageUrl = null;
            //拿到所有的li
            Elements liEles = doc.select("li");
            //按照文字查找下一页按钮的链接
            Elements aEles = doc.select("a");
            // Searching from the end and breaking at the first hit keeps the last "next page"
            // link; index 0 is never checked.
            for (int i = aEles.size() - 1; i > 0; i--) {
                String text = aEles.get(i).text();
                if ("下一页".equals(text)) {
                    nextPageUrl = aEles.get(i).attr("href");
                    break;
                }
            }

            //从元素中提取出TopicInfo，并添加到list中
            for (int i = 0; i < liEles.size(); i++) {
                Element liEle = liEles.get(i);//主题列表中的一项，在li中
                Elements spanEles = liEle.select("span");//查找span

                //从span中找出创建者
                Element authorEle = spanEles.get(0);
                String author = authorEle.text();
                //从span中找出回复数
                Element replyCountEle = spanEles.get(1);
                String replyCount = replyCountEle.text();

                String title = liEle.text();
                String contentUrl = liEle.select("a").get(0).attr("href");
                // The li text contains title, author and reply count, so cutting at the last
                // occurrence of the author leaves the title. For example, "Job tips alice 12" with
                // author "alice" gives "Job tips " (not trimmed).
                title = title.substring(0, title.lastIndexOf(author));//从li的文字内容中分离出标题
                boolean shouldTop = false;
                if (liEle.select("img").size() > 0) {
                    String imgSrc = liEle.select("img").get(0).attr("src");
                    // A topic counts as pinned only when its first image's src contains
                    // "icon_top".
                    if (imgSrc.contains("icon_top")) {
                        shouldTop = true;
                    }
                }

                //颜色
                Element aEle = liEle.select("a").get(0);
                String style = aEle.attr("style");
                String tilleColor = null;
                if (style != null && style.contains("color: #")) {
                    // Takes the six characters after the first '#'. For example, "color: #FF0000"
                    // gives "FF0000"; the short form "color: #F00" is doubled out to "FF0000".
                    int indexOfColon = style.indexOf("#") + 1;
                    // Splitting on any non-hex character and taking element 0 leaves the leading
                    // hex run, e.g. "FF0000;" gives "FF0000"; the -1 limit keeps an empty element
                    // so index 0 exists even when no hex digit follows.
                    String hex = style.substring(indexOfColon).split("[^0-9a-fA-F]", -1)[0];
                    // "(.)" to "$1$1" doubles each character, e.g. "F00" becomes "FF0000"; for any
                    // other length, the six characters after '#' are taken as they stand.
                    tilleColor = hex.length() == 3 ? hex.replaceAll("(.)", "$1$1") : style.substring(indexOfColon, indexOfColon + 6);
                }


                // Each item gets the same nextPageUrl, which ZizhuFragment reads from the last
                // item to load more.
                TopicInfo topicInfo = new TopicInfo(title, author, replyCount, nextPageUrl, shouldTop, tilleColor, contentUrl);
                list.add(topicInfo);//在List<TopicInfo>里添加一项

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
