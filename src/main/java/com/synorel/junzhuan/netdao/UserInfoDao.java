/*
 * Fetches the profile page for a uid, sending login cookies when there are any, and builds a
 * UserInfo from it. The stored detail is the profile block's HTML, with line breaks added and two
 * headings coloured blue. It returns null when the request or any parsing step throws.
 */
package com.synorel.junzhuan.netdao;

import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.bean.UserInfo;
import com.synorel.junzhuan.utils.Constants;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 访问网络获得用户字段
 */
public class UserInfoDao {

    public UserInfo getUserInfo(String uid) {
        String url = Constants.getUserProfileUrl(uid);
        try {
            Document doc;
            if (BaseApplication.cookiemap != null) {//cookiemap为判断用户是否登录的标志
                doc = Jsoup.connect(url).cookies(BaseApplication.cookiemap).timeout(8000).get();
            } else {
                doc = Jsoup.connect(url).timeout(8000).get();
            }

            //用户信息主体
            Elements bm_c_profile_ele = doc.select("div[class=\"bm_c profile_bm_c\"]");
            String detail_html = bm_c_profile_ele.get(0).html();
            //标蓝基本资料和活跃概况
            detail_html = detail_html.replaceAll("</tr>", "</tr><br>");
            detail_html = detail_html.replace("基本资料", "<font color='blue'>基本资料</font>");
            detail_html = detail_html.replace("活跃概况", "<font color='blue'>活跃概况</font>");

            //用户昵称，UID,头像
            String usernameuid = doc.select("div[class=\"bm_c\"]").text();
            // The text has the form "name (UID: 42)": the name is everything before the first "(",
            // and the uid is between "UID:" and ")", giving "42".
            String username = usernameuid.substring(0, usernameuid.indexOf("(")).trim();
            String uid2 = usernameuid.substring(usernameuid.indexOf("UID:")+4, usernameuid.indexOf(")")).trim();//用户头像的地址和自已的uid有关

            UserInfo userInfo = new UserInfo();
            userInfo.detail = detail_html;
            userInfo.username =username;
            // The uid passed in is stored, while the avatar URL is built from the uid read off the
            // page.
            userInfo.uid = uid;
            userInfo.headImgUrl = Constants.getHeadImgUrl(uid2);

            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
