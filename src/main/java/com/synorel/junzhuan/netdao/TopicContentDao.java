/*
 * Fetches a thread page with Jsoup and turns each post block into a TopicContentInfo. When
 * BaseApplication.cookiemap is null it tries BaseApplication.autoLogin first, then sends the login
 * cookies if it now has them and requests anonymously if not. parseFromHtml runs the same parser
 * on HTML already in hand. parseFromDoc appends into the caller's list, and any exception stops it
 * there, leaving the posts parsed so far.
 */
package com.synorel.junzhuan.netdao;

import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.bean.TopicContentInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class TopicContentDao {

    public List<TopicContentInfo> getTopicListFromServer(String url) {
        final List<TopicContentInfo> list = new ArrayList<TopicContentInfo>();
        try {
            Document doc;
            // A null cookiemap means not logged in; autoLogin is tried once, and the map is
            // checked again because the login can fail.
            if (BaseApplication.cookiemap == null) {//尝试自动登陆
                BaseApplication.autoLogin();
                if (BaseApplication.cookiemap != null) {
                    doc = Jsoup.connect(url).cookies(BaseApplication.cookiemap).timeout(8000).get();//登陆成功后，可以使用cookiemap了
                } else {
                    doc = Jsoup.connect(url).timeout(8000).get();//登陆失败后，使用无cookiemap的登陆模式
                }
            } else {
                doc = Jsoup.connect(url).cookies(BaseApplication.cookiemap).timeout(8000).get();
            }
            // If the request throws, parsing is skipped and the empty list is returned.
            parseFromDoc(doc, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<TopicContentInfo> parseFromHtml(String html) {
        List<TopicContentInfo> list = new ArrayList<TopicContentInfo>();
        Document doc = Jsoup.parse(html);
        parseFromDoc(doc, list);
        return list;
    }

    /**
     * Each post is a div whose class attribute is exactly "plc cl"; any missing element inside a
     * post throws and ends the whole parse through the outer catch.
     */
    public void parseFromDoc(Document doc, List list) {
        try {
            Elements divEles = doc.select("div[class='plc cl']");

            String nextPageUrl = null;

            //按照文字查找下一页按钮的链接
            Elements aEles = doc.select("a");
            // The scan runs from the last link down to index 1 without breaking, so when several
            // links read "next page" the lowest-index one wins; index 0 is never checked.
            for (int i = aEles.size() - 1; i > 0; i--) {
                String text = aEles.get(i).text();
                if ("下一页".equals(text)) {
                    nextPageUrl = aEles.get(i).attr("href");
                }
            }

            for (int i = 0; i < divEles.size(); i++) {

                Element divEle = divEles.get(i);

                //头像
                Elements spans = divEle.select("span");
                // The first span's first img is taken as the avatar.
                Element span = spans.get(0);
                String imgUrl = span.select("img").get(0).attr("src");
                //楼层&创建者
                String author = null;//创建者
                String floorth=null;
                String authorUrl = null;//创建者的id，通过此id可以获取创建者详情
                Elements liEles = divEle.select("li[class='grey']");
                // Floor, author and author link are set only when exactly one li.grey exists;
                // otherwise they stay null.
                if (liEles.size()==1) {
                    Element liEle = liEles.get(0);
                    floorth = liEle.select("em").get(0).text();//楼层
                    author = liEle.select("a").get(0).text();//创建者
                    authorUrl = liEle.select("a").get(0).attr("href");//创建者id
                }
                //发布日期
                liEles = divEle.select("li[class='grey rela']");//日期里面会有空格，导致类型不同了，要单独用一个类型查找li

                Element liEle = liEles.get(0);

                String pubDate = liEle.text();//发布日期

                Element divContentEle = divEle.select("div[class='message']").get(0);
                // The hidden jammer fonts and display:none spans are removed before html() is
                // read, so they never reach the stored content.
                divContentEle.select("font[class='jammer']").remove();
                divContentEle.select("span[style='display:none']").remove();


                Elements bqEles = divContentEle.select("blockquote");
                if (bqEles.size() == 1) {
                    Element bqEle = bqEles.get(0);
                    Elements aEles2 = bqEle.select("a");
                    if (aEles2.size() == 1) {
                        Element aEle = aEles2.get(0);
                        // The quote's single link is replaced by its first child element, which
                        // keeps the link's inner content and drops the anchor.
                        Element fontEleInBqEle = aEle.child(0);
                        aEle.replaceWith(fontEleInBqEle);

                        // A copy is iterated because appending a node to rootFont moves it out of
                        // bqEle, which would change a live child list during the loop.
                        List<Node> nodes = bqEle.childNodesCopy();

                        Tag tag = Tag.valueOf("font");
                        Attributes attrs = new Attributes();
                        attrs.put("color", "#999999");
                        Element rootFont = new Element(tag, "", attrs);
                        int size = nodes.size();
                        for (int j = 0; j < size; j++) {
                            rootFont.appendChild(nodes.get(j));
                        }
                        // Emptying the quote and appending the new font wraps all of the quote's
                        // content in grey (#999999).
                        bqEle.empty();
                        bqEle.appendChild(rootFont);
                    }
                }

                String content = divContentEle.html();
                pubDate = pubDate.replace("收藏", "").trim();

                TopicContentInfo info = new TopicContentInfo(author, pubDate, floorth, content, imgUrl,authorUrl, nextPageUrl);

                // The form is looked up in the whole document, so when there is exactly one form
                // every post gets the same reply URL, formhash and topic id.
                Elements formEles = doc.select("form");
                //发表回复所需字段
                if (formEles.size() == 1) {
                    Element formEle = formEles.get(0);
                    String action = formEle.attr("action");
                    Elements inputEles = formEle.select("input");
                    String formhash = inputEles.get(0).attr("value");

                    info.replyUrl = action;
                    info.formhash = formhash;
                    // For an action like "post.php?tid=123&extra=x", start falls just after "tid="
                    // and end at "&extra=", giving "123". If "&extra=" is absent, end is -1, the
                    // check fails and topicId is left unset.
                    int start = action.indexOf("tid=")+4;
                    int end = action.indexOf("&extra=");
                    if (end > start) {
                        info.topicId=action.substring(start,end);
                    }
                }
                list.add(info);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
