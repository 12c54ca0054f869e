/*
 * Reuses GetTagArticlesOperate's request for purchased items and changes only the address, built
 * from top and limited.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.UrlBuilder;

/**
 * 个人中心已购tab数据接口
 */
public class GetMyBuyedVideosCourseOperate extends GetTagArticlesOperate {

    public GetMyBuyedVideosCourseOperate(Context c, TagInfoList.TagInfo tagInfo,
            String top, String limited, TagArticleList articleList) {
        // isCatIndex and url are inherited fields that the parent class reads.
        isCatIndex = true;
        url = UrlBuilder.paidArticlesUrl(c, top, limited);
    }

    @Override
    protected String getUrl(){
        return url;
    }
}
