/*
 * Gets content keys from a remote key service with OAuth client credentials, using form-encoded
 * POST requests and JSON replies. The constructor stores the id and secret and starts a TokenTask
 * with them. Every key request first gets the access token through fetchAccessToken, which reuses
 * the stored token whenever it is non-empty. getKey keeps the keys it receives in an in-memory
 * cache keyed by encrypted id and content id, while getKeys returns the raw list without caching
 * it.
 */
package com.syrevan.epub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SkyKeyManager{
    private final String USER_AGENT = "Mozilla/5.0";

    public String clientId;
    public String clientSecret;
    /**
     * A non-empty value here is reused for every request; null or empty makes the next key request
     * ask the service for a new token.
     */
    public String accessToken = "";

    /**
     * Maps "encryptedId+contentId" to the encrypted key string; entries stay for the life of this
     * object.
     */
    Map keyCache = new HashMap();
    /**
     * Used for both the connection and socket timeouts, in milliseconds.
     */
    public int timeout = 30000;
 
    public SkyKeyManager(String clientId,String clientSecret){
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        
        TokenTask tokenTask = new TokenTask(this,this);
        String[] params = new String[2];
        params[0] = this.clientId;
        params[1] = this.clientSecret;
        tokenTask.execute(params);
    }	
    /**
     * Stores whatever requestAccessToken returns, so a failed request leaves null here and the
     * next call tries again.
     */
    private String fetchAccessToken(){
    	accessToken = requestAccessToken(this.clientId,this.clientSecret);
    	return accessToken;
    }
    private String postRequest(String url,FormParams urlParameters) throws IOException{
    	HttpClient client = new DefaultHttpClient();
    	client.getParams().setParameter("http.protocol.expect-countinue", false);
    	client.getParams().setParameter("http.connection.timeout", timeout);
    	client.getParams().setParameter("http.socket.timeout", timeout);
    	
    	HttpPost post = new HttpPost(url);
    	post.setHeader("User-Agent", USER_AGENT);
    	
    	List<NameValuePair> parameters = urlParameters.getParams();

    	post.setEntity(new UrlEncodedFormEntity(parameters));

    	HttpResponse response = client.execute(post);
    	System.out.println("\nSending 'POST' request to URL : " + url);
    	System.out.println("Post parameters : " + post.getEntity());
    	System.out.println("Response Code : " +response.getStatusLine().getStatusCode());

    	// Lines are joined with no separators, which is fine for the single JSON document parsed
    	// by the callers.
    	BufferedReader rd = new BufferedReader(
    		new InputStreamReader(response.getEntity().getContent()));

    	StringBuffer result = new StringBuffer();
    	String line = "";
    	while ((line = rd.readLine()) != null) {
    		result.append(line);
    	}
    	return result.toString();
    }    
    /**
     * Any network or JSON failure is printed and turned into a null return rather than thrown.
     */
    private String requestAccessToken(String clientId,String clientSecret){
    	try{
    		if(accessToken!=null&&!accessToken.isEmpty()){
    			return this.accessToken;
    		}
    		
        	FormParams params = new FormParams();        	
        	//Get the access token  
        	params.add("grant_type", "client_credentials");
        	params.add("client_id", clientId);
        	params.add("client_secret", clientSecret);
        	
        	String result = postRequest("https://drm-keys.example/oauth/access_token.php",params);
        	JSONObject jsonObj = new JSONObject(result); 
        	String accessToken = jsonObj.getString("access_token"); 
        	return accessToken;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    /**
     * Returns the encrypted key for one pair of ids, or null on failure or if the reply has no
     * entry for that pair.
     */
    public String getKey(String contentId,String encryptedId){
    	try{
    		String accessToken = fetchAccessToken();    
        	FormParams params = new FormParams();        	
        	// Removes every "urn:uuid:" occurrence, so "urn:uuid:abc" and "abc" map to the same
        	// cache entry.
        	contentId = contentId.replaceAll("urn:uuid:", "");
        	encryptedId = encryptedId.replaceAll("urn:uuid:", "");
        	// Built the same way as the keys stored below, so "abc" and "def" give "abc+def" in
        	// both places.
        	String hashKey = encryptedId+"+"+contentId;
        	// The token is fetched before this check, but the stored token makes that a field read
        	// once a token exists.
        	if(keyCache.get(hashKey)!=null){
        		String encryptedKey = (String)keyCache.get(hashKey);
        		return encryptedKey;
        	}
        	// Get the key
        	params.add("access_token", accessToken);
        	params.add("encryptedid", encryptedId);
        	params.add("contentid", contentId);
        	String result = postRequest("https://drm-keys.example/api/keys/getmk.php",params);

        	JSONArray jsonArray = new JSONArray(result);  
        	// Every entry in the reply is cached, not just the requested one, so later calls for
        	// other contents of the same encrypted id can be served from the cache.
        	for (int i = 0; i < jsonArray.length(); i++) {
        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
        	    String strEncryptedId =  jsonObject.getString("encryptedid");
        	    String strContentId =  jsonObject.getString("contentid");

        	    // An entry with an empty content id is stored under the requested content id, so
        	    // it still matches the hashKey built above.
        	    if(strContentId==null||strContentId.isEmpty()) strContentId = contentId;
        	    String strEncryptedKey =  jsonObject.getString("encryptedkey");
        	    String hKey = strEncryptedId+"+"+strContentId;
        	    keyCache.put(hKey, strEncryptedKey);
        	}
        	String encryptedKey = (String)keyCache.get(hashKey);
        	return encryptedKey;
    	}catch(Exception e){
    		e.printStackTrace();    		
    	}  
    	return null;
    }    
	/**
	 * Returns a list of KeyEntry records for every content under the encrypted id, an empty list
	 * if the reply array is empty, or null on any failure; the key cache is neither read nor
	 * filled.
	 */
	public ArrayList getKeys(String encryptedId){
		ArrayList records = new ArrayList();
    	try{
    		String accessToken = fetchAccessToken();    
        	FormParams params = new FormParams();        	
        	encryptedId = encryptedId.replaceAll("urn:uuid:", "");
        	params.add("access_token", accessToken);
        	params.add("encryptedid", encryptedId);
        	String result = postRequest("https://drm-keys.example/api/keys/getmk.php",params);
        	JSONArray jsonArray = new JSONArray(result);
	       	for (int i = 0; i < jsonArray.length(); i++) {
	    	    JSONObject jsonObject = jsonArray.getJSONObject(i);
	    	    String strEncryptedId =  jsonObject.getString("encryptedid");
	    	    String strContentId =  jsonObject.getString("contentid");
	    	    String strEncryptedKey =  jsonObject.getString("encryptedkey");

	    	    KeyEntry keyEntry = new KeyEntry();
	    	    keyEntry.encryptedId = strEncryptedId;
	    	    keyEntry.contentId = strContentId;
	    	    keyEntry.encryptedKey = strEncryptedKey;
	    	    records.add(keyEntry);
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}
    	return records;	
	}
   
}
