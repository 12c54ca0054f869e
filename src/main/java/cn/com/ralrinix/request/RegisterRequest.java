/*
 * Builds a registration payload as JSON, encrypts it with DesCipher and sends the result as the
 * single "data" form parameter. Before building, it calls setEncrypted(true) on the base class.
 * The username, password, zone and app id are always put, while code, phone and nickname are added
 * only when non-empty. Any exception while building is printed and leaves params unset.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.util.DesCipher;
import cn.com.ralrinix.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册request
 */
public class RegisterRequest extends BaseUserRequest {
    protected RegisterRequest(String zone, String userName, String password,
                              String code, String phone, String nick) {
        // Called before the try block, so the flag is set whatever happens while building the
        // payload.
        setEncrypted(true);
        ArrayList<NameValuePair> temList = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
            json.put("password", password);
            json.put("phonezone", zone);
            json.put("appid", AppConfig.getAppId()+"");
            // Null and empty strings are treated alike: the key is left out instead of being sent
            // empty.
            if(code != null && code.length() > 0){
                json.put("code", code);
            }
            if(phone != null && phone.length() > 0){
                json.put("phone", phone);
            }
            if(nick != null && nick.length() > 0){
                // The nickname is URL-encoded as UTF-8 before it goes into the JSON, so the server
                // receives percent-encoded text; e.g. a space becomes "+".
                json.put("nickname", URLEncoder.encode(nick, "UTF-8"));
            }

            // The whole object, including appid as text, is turned into a string before
            // encryption, so the plaintext is this JSON text.
            String params = json.toString();
            String encryptedData = DesCipher.encrypt(
                    "YOUR_DES_KEY", params);
            // The output of DesCipher.encrypt becomes the "data" value as it is.
            temList.add(new BasicNameValuePair("data", encryptedData));
            setParams(temList);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getRegisterUrl();
    }
}
