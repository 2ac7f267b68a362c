package com.synorel.junzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.http.ResponseStream;
import com.synorel.junzhuan.bean.TopicContentInfo;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.netdao.TopicContentDao;
import com.synorel.junzhuan.netdao.TopicListDao;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.NetUtils;
import com.synorel.junzhuan.utils.SPUtils;

import org.junit.Test;

import java.net.URL;
import java.util.List;

/**
 * The parsing and URL rules that the screens rest on, against the forum stand-in's pages.
 */
public class RulesTest extends AppTestBase {
    private static final String TOPIC_101 = Constants.baseUrl + "forum.php?mod=viewthread&tid=101&extra=page%3D1&mobile=2";

    @Test
    public void boardPagesGiveTitlesCutAtTheAuthorPinsColoursAndTheNextPage() {
        TopicListDao dao = new TopicListDao();
        List<TopicInfo> anzhi = dao.getTopicListFromServer(Constants.anzhiUrl);
        TopicInfo pinned = anzhi.get(0);
        assertEquals("2016年军转安置政策汇总", pinned.title);
        assertTrue(pinned.shouldTop);
        assertEquals("EE1B2E", pinned.titleColor);
        assertEquals("forum.php?mod=viewthread&tid=101&extra=page%3D1&mobile=2", pinned.contentUrl);
        assertEquals("forum.php?mod=forumdisplay&fid=4&mobile=2&page=2", pinned.nextPageUrl);
        assertFalse(anzhi.get(1).shouldTop);
        assertNull(anzhi.get(1).titleColor);

        TopicInfo ownName = dao.getTopicListFromServer(Constants.futuiUrl).get(0);
        assertEquals("junsao说复员", ownName.title);
        assertEquals("junsao", ownName.author);
        assertNull(dao.getTopicListFromServer(Constants.baseUrl + pinned.nextPageUrl).get(0).nextPageUrl);
    }

    @Test
    public void postsLoseJammerTextTurnQuotesGreyAndCarryTheReplyForm() {
        TopicContentDao dao = new TopicContentDao();
        TopicContentInfo anonymous = dao.getTopicListFromServer(TOPIC_101).get(0);
        assertNull(anonymous.formhash);
        assertEquals("forum.php?mod=viewthread&tid=101&extra=page%3D1&mobile=2&page=2", anonymous.moreUrl);
        assertEquals("home.php?mod=space&uid=1002&mobile=2", anonymous.authorUrl);

        login("laobing", "bing1234");
        List<TopicContentInfo> posts = dao.getTopicListFromServer(TOPIC_101);
        String quote = posts.get(2).content;
        assertFalse(quote, quote.contains("xq7z"));
        assertFalse(quote, quote.contains("<a"));
        assertTrue(quote, quote.replaceAll("\\s", "").startsWith("<blockquote><fontcolor=\"#999999\"><font"));
        TopicContentInfo first = posts.get(0);
        assertEquals("101", first.topicId);
        assertTrue(first.replyUrl.startsWith("forum.php?mod=post&action=reply&tid=101&extra="));
        assertTrue(first.formhash.matches("[0-9a-f]+"));
    }

    @Test
    public void postFavUrlTakesTheTopicIdWithOrWithoutExtra() {
        String tail = "&mobile=2&handlekey=favbtn&inajax=1";
        assertEquals("http://w.junzhuan.com//home.php?mod=spacecp&ac=favorite&type=thread&id=101" + tail,
                Constants.getPostFavUrl("forum.php?mod=viewthread&tid=101&extra=page%3D1&mobile=2"));
        assertEquals("http://w.junzhuan.com//home.php?mod=spacecp&ac=favorite&type=thread&id=103" + tail,
                Constants.getPostFavUrl("forum.php?mod=viewthread&tid=103&mobile=2"));
    }

    @Test
    public void autoLoginWithAWrongPasswordSavesNothing() {
        NetUtils.autoLogin("laobing", "wrong");
        assertEquals("", SPUtils.getFromSP("uid"));
        NetUtils.autoLogin("laobing", "bing1234");
        assertEquals("1001", SPUtils.getFromSP("uid"));
    }

    @Test
    public void streamToStrReadsAWholeResponse() throws Exception {
        String html = NetUtils.StreamToStr(new ResponseStream(new URL(Constants.anzhiUrl).openStream()));
        assertTrue(html, html.contains("2016年军转安置政策汇总") && html.endsWith("</html>"));
    }
}
