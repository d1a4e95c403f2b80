/*
 * Converts between JSONObject and UTF-8 bytes; each method logs a failure and returns null instead
 * of throwing.
 */
package com.nhn.nni.library;

import com.nhn.nni.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonTranslator {
    
    /**
     * Returns null for a null object.
     */
    public static byte[] toBytes(JSONObject jsonbody) {
        byte[] bytes = null;
        
        try {
            if(jsonbody != null) {
                bytes =  new String(jsonbody.toString()).getBytes("UTF-8");
            }
        }catch(UnsupportedEncodingException e) {
        	Logger.e(e);
            
        }
        return bytes;
    }
    
    public static JSONObject toJson(String s) {
        JSONObject jsonbody = null; 
    	try {
            jsonbody = new JSONObject(s);
            
        }catch(Exception e) {
        	Logger.e(e);
            
        }
        return jsonbody;
        
    }
    
    
    /**
     * Decodes the bytes as UTF-8 and delegates to toJson(String), so invalid JSON also yields
     * null.
     */
    public static JSONObject toJson(byte[] bytes) {
        JSONObject jsonbody = null; 
        
        try {
            jsonbody = toJson(new String(bytes, "UTF-8"));
            
        }catch(UnsupportedEncodingException e) {
        	Logger.e(e);
            
        }
        
        return jsonbody;
    }
}
