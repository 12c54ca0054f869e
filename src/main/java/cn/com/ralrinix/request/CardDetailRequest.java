package cn.com.ralrinix.request;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.util.AppConfig;
import cn.com.ralrinix.util.FileUtils;

public class CardDetailRequest extends TimelineBaseRequest {

    private String cardId = "";

    public CardDetailRequest(String cardId) {
        super("0", false,null);
        this.cardId = cardId;
    }

    @Override
    protected void handleData(String rawData) {
        FileUtils.writeFile(getRawBody(), rawData);
    }

    @Override
    protected String getRawBody() {
        return AppConfig.getCardCachePath(cardId);
    }

    @Override
    protected Card loadCard() {
        return null;
    }

    @Override
    protected String getUrl() {
        String url = ApiConfig.getCardUrl(cardId);
        UserInfo user = UserUtils.getUserInfo(getUid());
        if (user != null)
            url += "/customer_uid/" + user.getUid();

        return url;
    }

}
