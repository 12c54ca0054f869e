/*
 * Package-private operation that requests a verification code for a phone number. The constructor
 * fixes a flat JSON body, getUrl points at the verify-code URL, and a non-null response is mapped
 * by Gson onto GetVerifyCodeForVirtualEntryReal and kept in the entry that getEntry returns.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.model.GetVerifyCodeForVirtualEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 
 * 购卡时获取验证码
 *
 */
class GetVerifyCodeForVirtualOperate extends BaseOperate {
	private String paramJson;
	
	public GetVerifyCodeForVirtualOperate(String uid, String usertoken,int appid, String prefix, String phone) {
		// prefix becomes "phonezone" and every value is quoted: appid 3, prefix 1 and phone 555
		// give {"appid":"3",...,"phonezone":"1","phone":"555",...}.
		paramJson = "{\"appid\":\"" + appid + "\",\"uid\":\"" + uid + "\",\"phonezone\":\"" + prefix + "\",\"phone\":\"" + phone + "\",\"usertoken\":\"" + usertoken + "\"}";
	}
	
	@Override
	protected String getUrl() {
		// Fully qualified so that it uses cn.com.obrafen.api.UrlMaker and not the one in this
		// package.
		return cn.com.obrafen.request.UrlBuilder.getVerifyCodeUrl();
	}
	
	private GetVerifyCodeForVirtualEntry entry = new GetVerifyCodeForVirtualEntry();
	@Override
	protected void handler(JSONObject json) {
		if (json != null) {
			entry.setData(new Gson().fromJson(json.toString(), GetVerifyCodeForVirtualEntry.GetVerifyCodeForVirtualEntryReal.class));
		}
	}
	
	@Override
	protected String getParmJson() {
		return paramJson;
	}
	
	public GetVerifyCodeForVirtualEntry getEntry() {
		return entry;
	}
   

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {
    }
}
