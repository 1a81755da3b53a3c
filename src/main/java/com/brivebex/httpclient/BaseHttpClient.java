package com.brivebex.httpclient;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * This provides a base http client to be used for making http connection. It is an extension of
 * default apache http Client provide management of cookies (transport cookies with request) and set the right
 * http params for connection.
 */
public class BaseHttpClient extends DefaultHttpClient{

	private static BaseHttpClient clientInstance;
	private static BaseHttpClient threadSafeClient;
	
	private BaseHttpClient() {}
	
	private static PersistentCookieStore getApplicationCookieStore(Context context){
				
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		//delete expired cookies
        cookieStore.clearExpired(new Date());					
		return cookieStore;
	}
	
	public static BaseHttpClient getInstance(Context context){
		clientInstance = new BaseHttpClient();
		setClientParams(context);
		return clientInstance;
	}
	
	public static BaseHttpClient getThreadSafeClient(Context context) {
		threadSafeClient = new BaseHttpClient();
		setThreadSafeClientParams(context);
		return threadSafeClient;
	}
	
	private static void setClientParams(Context context){
		// install a fresh default java cookie manager
		CookieHandler.setDefault(new CookieManager());

		CookieSpecFactory csf = new CookieSpecFactory() {
	        public CookieSpec newInstance(HttpParams params) {
	            return new BrowserCompatSpec() {
	                @Override
		            public void validate(Cookie cookie, CookieOrigin origin) {
		            	//bypass validation
		            	Log.d("COOKIE", "force validate cookie path info: " + cookie.getPath() + ", origin: " + origin.getPath());
		            }
		        };
	        }
	    };
	    
		//set custom cookie spec factory for bypassing cookie validation
	    clientInstance.getCookieSpecs().register("custom_validate", csf); 
		clientInstance.getParams().setParameter(ClientPNames.COOKIE_POLICY, "custom_validate"); 
		clientInstance.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// set cookie store for current client
		clientInstance.setCookieStore(getApplicationCookieStore(context));
	}
	
	private static void setThreadSafeClientParams(Context context){
		// install a fresh default java cookie manager
		CookieHandler.setDefault(new CookieManager());

		CookieSpecFactory csf = new CookieSpecFactory() {
	        public CookieSpec newInstance(HttpParams params) {
	            return new BrowserCompatSpec() {
	                @Override
		            public void validate(Cookie cookie, CookieOrigin origin) {
		            	//bypass validation
		            	Log.d("COOKIE", "force validate cookie path info: " + cookie.getPath() + ", origin: " + origin.getPath());
		            }
		        };
	        }
	    };
	    
		//set custom cookie spec factory for bypassing cookie validation
	    threadSafeClient.getCookieSpecs().register("custom_validate", csf); 
	    threadSafeClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "custom_validate"); 
	    threadSafeClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// set cookie store for current client
	    threadSafeClient.setCookieStore(getApplicationCookieStore(context));
	}

}
