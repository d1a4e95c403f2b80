/*
 * Holds the SDK's configuration in one shared instance and checks it against what the app passes
 * in. loadProperties reads LGCore.properties and loadLGCoreJson reads sdk_versions/LGCore.json
 * from the app assets into two fields. checkPreCondition, getProperty and setProperty then read
 * those fields, so the loaders must run first; checkPreCondition returns false while either field
 * is null. The other methods are standalone helpers: stream-to-text conversion, URL encoding,
 * query-string building, turning a JSON body into a map, and reading key=value lines from a file
 * on external storage.
 */
package com.linecorp.lgcore.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.google.gson.JsonElement;
import com.linecorp.game.commons.android.shaded.google.gson.JsonObject;
import com.linecorp.game.commons.android.shaded.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nullable;

public class LGCoreUtil {
	private static final String TAG = "LGCoreUtil";
	
	/**
	 * Created eagerly, and the constructor is private, so getInstance always returns this one
	 * object and every caller shares the two fields below.
	 */
	private static LGCoreUtil sInstance = new LGCoreUtil();
	
	private LGCoreUtil() {
	}
	public static LGCoreUtil getInstance() {
		return sInstance ;
	}
	
	/**
	 * Filled by loadProperties and set back to null when loading fails; while null, getProperty
	 * returns defaults and setProperty does nothing.
	 */
	@Nullable
	private Properties properties = null;
	/**
	 * Parsed from LGCore.json by loadLGCoreJson; null when the asset is missing, unreadable or not
	 * a JSON object.
	 */
	@Nullable
	private JsonObject versionJsonObj = null;
	
	/**
	 * Runs its checks in a fixed order and returns false at the first failure: app id, sdk_name
	 * equal to "LGCore", sdk_version, then permissions. Network state is only logged, so an
	 * offline device still gets true. appId and sdkVersionStr must be non-null because equals is
	 * called on them.
	 */
	public boolean checkPreCondition(String appId, String sdkVersionStr) {
		
		// properties must already be loaded. If it is null, this returns false, like the null
		// versionJsonObj case below.
		if(properties == null) {
			Log.e(TAG, "Cannot load the LGCore.properties file from the assets folder.");
			return false;
		}
		if(appId.equals(properties.get("appId"))){// Check for AppId
			
			Log.d(TAG, "AppId is correct. AppId:"+appId);
		}else{
			Log.d(TAG, 
					"INPUT ( AppId:"+appId+", sdkVersion: v"+sdkVersionStr+"), "
					+"LGCore.properties ( AppId:"+properties.get("appId")+")");
			return false;
		}
		
		if(versionJsonObj == null) {// Check sdk_versions/LGCore.json file exist
			Log.e(TAG, "Cannot load the LGCore.json file from the assets folder(assets/sdk_versions/LGCore.json).");
			return false;
		}else if ("LGCore".equals(versionJsonObj.get("sdk_name").getAsString())){
			Log.d(TAG, "SDKName is correct. LGCore.json> sdk_name:"+versionJsonObj.get("sdk_name").getAsString());
			
		}else {// Check sdk_name is correct
			Log.d(TAG, "SDKName is not correct. LGCore.json> sdk_name:"+versionJsonObj.get("sdk_name").getAsString());
			return false;
		}
		
		// The comparison is exact text, so "1.0" and "1.0.0" count as different versions.
		if (sdkVersionStr.equals(versionJsonObj.get("sdk_version").getAsString())){// Check for sdkVersion
			Log.d(TAG, "SdkVersion is correct. AppVersion:"+sdkVersionStr+", LGCore.json> sdk_name:"+versionJsonObj.get("sdk_name").getAsString());
		}else{
			Log.d(TAG, 
					"INPUT ( AppId:"+appId+", sdkVersion: v"+sdkVersionStr+"), "
					+"LGCore.properties ( AppId:"+properties.get("appId")+"), "
					+"AppVersion :[v"+LGResourceUtil.getAppVersion()+"], "
					+"SDKName["+versionJsonObj.get("sdk_name").getAsString()+"], "
					+"SDKVersion [v"+versionJsonObj.get("sdk_version").getAsString()+"].");
			return false;
		}
		
		// Check for permission
		List<String> permissionsList = new ArrayList<String>();
		permissionsList.add(android.Manifest.permission.INTERNET);
		permissionsList.add(android.Manifest.permission.GET_TASKS);
		permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);
		permissionsList.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
		permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if(LGResourceUtil.checkPermissions(permissionsList)) {
			Log.d(TAG, "Permissions are correct.");
		}else {
			Log.d(TAG, "Permissions setting does not correct.");
			return false;
		}
		
		// Check network
		Log.d(TAG, "NetworkOpName:"+LGNetworkUtil.getNetworkOperatorName()+", SimOp:"+LGNetworkUtil.getSimOperator());
		
		// Only logging happens in this block; neither branch changes the return value.
		if(LGNetworkUtil.isNetworkConnected()) {
			Log.d(TAG, "Network is connected. "+LGNetworkUtil.getLocal4IpAddress());
			if(LGNetworkUtil.isWifiConnected()) {
				Log.d(TAG, "wifi is connected. ip:"+LGNetworkUtil.getLocal4IpAddress());
			}else {
				Log.d(TAG, "wifi is not connected.");
			}
		} else {
			Log.e(TAG, "Network is not connected!! But, LGCore will support the off-line play soon.");
		}
		
		return true ;
	}
	
	/**
	 * Reads line by line and appends "\n" after each line, so line endings are normalised and
	 * non-empty input always ends in a newline; for example "a\r\nb" becomes "a\nb\n". Bytes are
	 * decoded with the platform default charset. A read error keeps the text read so far, and the
	 * stream is closed on every path.
	 */
	public String convertStreamToString(InputStream is) {
		StringBuffer sbStr = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String str = null;
			while ((str = br.readLine()) != null) {
				sbStr.append(str + "\n");
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
		Log.d(TAG, "is finished.");
		return LGEnsure.notNull(sbStr.toString(), "");
	}
	
	/**
	 * Returns defaultValue both when properties is not loaded and when the key is absent.
	 */
	public String getProperty (String key, String defaultValue) {
		String result = defaultValue ;
		
		if(properties != null) {
			result = properties.getProperty(key, defaultValue);
			Log.d(TAG, "Properties get. key:"+key+", result:"+result);
		}
		
		return result ;
	}
	
	/**
	 * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; if encoding fails, src is returned
	 * unchanged.
	 */
	public String getUrlEncodedString(String src) {
		String value = src;
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
		}
		return value;
	}
	
	// Reads the SDK version info from assets/sdk_versions/LGCore.json.
	public void loadLGCoreJson(AssetManager mgr) {
		
		try {
			InputStream is = mgr.open("sdk_versions/LGCore.json");
			String strLGCoreJson = convertStreamToString(is);
			Log.d(TAG, "strLGCoreJson : "+strLGCoreJson);
			
			JsonParser parser = new JsonParser();
			// The cast throws ClassCastException when the top level is, for example, an array; the
			// catch below handles it.
			versionJsonObj = (JsonObject)parser.parse(strLGCoreJson);
		}  catch(Exception e) {
			e.printStackTrace(System.err);
			versionJsonObj = null ;
		}
	}
	
	/**
	 * Returns the key/value pairs from linegame/LGConfig.properties under the external storage
	 * root. The result is never null: it is an empty map when storage is not mounted or the file
	 * cannot be opened.
	 */
	public Map<String, String> loadPreCondition() {
		Map<String, String> preConditionMap = null;
		
		String strSDState = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(strSDState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(strSDState)) {
			//application will use external storage path
			File extDir = Environment.getExternalStorageDirectory();
			// The path is the external storage root followed by "linegame" and then
			// "LGConfig.properties".
			String strFilePath = extDir.getAbsolutePath() + File.separator + "linegame" + File.separator+"LGConfig.properties" ;
			FileReader fReader = null;
			try {
				fReader = new FileReader(strFilePath);
				StringBuffer sbStr = new StringBuffer();
				
				// Created only after the file has opened, so a missing file leaves the map null,
				// and it is replaced by an empty map below.
				preConditionMap = new HashMap<String, String>();
				
				BufferedReader br = new BufferedReader(fReader);
				String str = null;
				while ((str = br.readLine()) != null) {
					sbStr.append(str);
					// Lines starting with "#" are skipped. Keys and values are not trimmed, so "k
					// = v" stores "k " mapped to " v".
					if(str.startsWith("#")) {
						continue;
					}
					if(str.length() > 0) {
						// Splits at the first "=". For "k=a=b" this stores k -> "a=b" and for
						// "k=" k -> "", and a line without "=" throws, which ends parsing and
						// keeps only the entries read so far.
						String []arrParseStr = str.split("=", 2) ;
						preConditionMap.put(arrParseStr[0], arrParseStr[1]);
					}
				}
				br.close();
				fReader.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				// Closes the reader on every path, including when parsing stopped early with an
				// exception; any error while closing is ignored.
				if (fReader != null) {
					try {
						fReader.close();
					} catch (IOException e) {
					}
				}
			}
			
		}
		
		// SD ext not working environment, and cannot find the precondition properties will retun empty map.  
		if(preConditionMap == null) {
			preConditionMap = new HashMap<String, String>();
		}
		
		return preConditionMap ;
	}
	
	// LGCore.properties 에 정의되어 있는 정보들을 읽어 들인다.
	public void loadProperties(AssetManager aManager) {
		InputStream aLGCoreIs = null;
		try {
			aLGCoreIs = aManager.open("LGCore.properties");
			
			// Assigned before load, so a load that fails partway would leave partial contents; the
			// catch resets it to null instead.
			properties = new Properties();
			
			properties.load(aLGCoreIs);
		} catch(Exception e) {
			e.printStackTrace(System.err);
			properties = null ;
		} finally {
			if (aLGCoreIs != null) {
				try {
					aLGCoreIs.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
	}
	
	/**
	 * Builds "k1=v1&k2=v2" in the map's iteration order. Values are URL-encoded but keys are
	 * appended raw, so {"q":"a b"} gives "q=a+b". A null value gives "k=", and a null map gives
	 * "".
	 */
	public String makeParamString(Map<String, String> mapParam){
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		
		if (mapParam == null) {
			return "";
		}
		
		for (Map.Entry<String, String> entry : mapParam.entrySet())
		{
			if(first) {
				first = false;
			} else {
				sb.append('&');
			}
		    sb.append(entry.getKey());
		    sb.append('=');
		    if(entry.getValue() == null) {
		    	sb.append(getUrlEncodedString(""));
		    } else {
		    	sb.append(getUrlEncodedString(entry.getValue()));
		    }
		}
		return sb.toString();
	}
	
	/**
	 * The body must be a JSON object, or the cast throws. Each value goes through getAsString, so
	 * a number 5 is stored as "5"; values it cannot convert, such as nested objects, make it
	 * throw.
	 */
	public HashMap<String, String> parseBodyStr(String bodyStr) {
		JsonParser parser = new JsonParser();
		JsonObject keyValJsonObj = (JsonObject) parser.parse(bodyStr);
		
		Set<Map.Entry<String, JsonElement>> paramSet = keyValJsonObj.entrySet();
		Iterator<Map.Entry<String, JsonElement>> iterParams = paramSet.iterator();
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		while(iterParams.hasNext()) {
			Map.Entry<String, JsonElement> paramEntry = iterParams.next();
			
			paramMap.put(paramEntry.getKey(), paramEntry.getValue().getAsString());
		}
		
		return paramMap ;
	}
	
	/**
	 * Changes only the in-memory Properties; nothing is written back to the asset. It does nothing
	 * before loadProperties succeeds.
	 */
	public void setProperty(String key, String value) {
		
		if(properties != null) {
			properties.setProperty(key, value);
			Log.d(TAG, "Properties set. key:"+key+", value:"+value);
		}
	}
}
