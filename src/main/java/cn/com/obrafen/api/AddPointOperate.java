/*
 * Builds a points request for one user and one rule, sends it to the point URL and keeps the
 * parsed reply in an AddPointOutEntry. The constructor assembles the request body once, the base
 * operation reads it through getParmJson and getUrl, and handler fills the entry, so
 * getAddPointOutEntry only holds reply data after a reply has been handled.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.AddPointOutEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;

import com.google.gson.Gson;

import org.json.JSONObject;

public class AddPointOperate extends BaseOperate {
    public static final String EVENT_ARTILCE_READ = "EVENT_ARTILCE_READ";
    public static final String EVENT_ARTILCE_SHARE = "EVENT_ARTILCE_SHARE";
    public static final String EVENT_CONSUME_FINANCIA = "EVENT_CONSUME_FINANCIA";
    public static final String EVENT_CONSUME_GOODS = "EVENT_CONSUME_GOODS";
    public static final String EVENT_USER_BINDPHONE = "EVENT_USER_BINDPHONE";
    public static final String EVENT_USER_LOGIN = "EVENT_USER_LOGIN";

    /**
     * Created up front so the getter never returns null, even before any reply arrives.
     */
    private AddPointOutEntry addPointOutEntry = new AddPointOutEntry();
    private String paramJson;

    /**
     * The body nests a single pointdata item under PointApiRequest; appid, uid and pointnum are
     * written unquoted, so uid "42" with pointnum 5 gives "uid":42 and "pointnum":5, while
     * usertoken, ruleId and resource are written as quoted strings.
     */
    public AddPointOperate(Context mContext, String uid, String usertoken, String rule,
                           int pointnum, String resource) {

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"PointApiRequest\":");
        sb.append("{");
        sb.append("\"appid\":" + AppConfig.getAppId());
        sb.append(",\"uid\":" + uid);
        sb.append(",\"usertoken\":" + "\"" + usertoken + "\"");
        sb.append(",\"pointdata\":");
        sb.append("[");
        sb.append("{");
        sb.append("\"ruleId\":" + "\"" + rule + "\"");
        sb.append(",\"pointnum\":" + pointnum);
        sb.append(",\"resource\":" + "\"" + resource + "\"");
        sb.append("}");
        sb.append("]");
        sb.append("}");
        sb.append("}");
        paramJson = sb.toString();

    }

    //返回要本次下载存的文件名（和配置文件保存的path相对应）
    @Override
    protected String getDefaultFileName() {
        return null;
    }

    //保存（数据存储）
    @Override
    protected void saveData(String responseString) {

    }

    @Override
    protected String getUrl() {
        return UrlBuilder.pointUrl();
    }

    //处理json
    @Override
    protected void handler(JSONObject json) {
        addPointOutEntry.setData(new Gson().fromJson(json.toString(), AddPointOutEntry.AddPointOutEntry2.class));
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    public AddPointOutEntry getAddPointOutEntry() {
        return addPointOutEntry;
    }
}
