package cn.com.obrafen.pay.newlogic;

import android.content.Context;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.obrafen.model.vip.VipGroup;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The membership levels of the upgrade page: loads them for the signed-in user and reads the
 * groups of the reply ({good:[{goodsList:[{levelId, title, content, icon:{url, background}}]}]}).
 */
public class PayLogic {
    private static PayLogic instance;

    private PayLogic() {
    }

    public static synchronized PayLogic getInstance(Context context) {
        if (instance == null) {
            instance = new PayLogic();
        }
        return instance;
    }

    /**
     * Loads the levels the signed-in user can move to; a failure hands over "" (or the server's
     * refusal {desc}). Fails at once when nobody is signed in.
     */
    public static void fetchVipGoods(ResponseCallback listener) {
        PayManager.getInstance(SlateApplication.appContext).requestUrl(UrlBuilder.getVipUpgradeGoodsUrl(), listener);
    }

    /** Adds the groups of a "good" array to groups. */
    public void parseVipGoods(JSONArray goods, List<VipGroup> groups) {
        if (goods == null) {
            return;
        }
        Gson gson = new Gson();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject group = goods.optJSONObject(i);
            if (group != null) {
                groups.add(gson.fromJson(group.toString(), VipGroup.class));
            }
        }
    }
}
