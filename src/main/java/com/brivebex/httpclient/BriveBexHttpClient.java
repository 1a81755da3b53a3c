package com.brivebex.httpclient;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivebex.AppController;

import org.apache.http.client.HttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.ApacheClient;

/**
 * This is http client for brivebex. It uses retrofit as REST client, gson for json parsing and apache client.
 * 
 * It first builds the common Gson object for project. Then initialises the restAdapter with it and creates
 * the service for the interface passed in while constructing the client.
 * 
 * To get the {@link BriveBexApi} service, call {@link #getApiService(String, Context)} passing in the base url as argument.
 * 
 * Default converter is {@link EntityEscapedStringConverter}.
 *
 * @param <T> the service interface type
 */
public class BriveBexHttpClient<T> {

	/**
	 * This is default date format used by the gson builder.
	 */
	public static String DEFAULT_DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
	private T mApiService;
	private static GsonBuilder builder;
	private static Gson baseGson;
	private static RestAdapter restAdapter;
	
	public BriveBexHttpClient(Class<T> klass, String baseApiUrl) {
		
		// Build a GsonBuilder instance using default date format.
		builder = new GsonBuilder().setDateFormat(DEFAULT_DATE_FORMAT).disableHtmlEscaping().serializeNulls();
		baseGson = builder.create();
				
		// Build a restAdapter based on default gson.
		restAdapter = new RestAdapter.Builder().setEndpoint(baseApiUrl)
				.setClient(new ApacheClient(getApacheHttpClient())) //default apache client
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setConverter(new EntityEscapedStringConverter(baseGson)) //custom converter
				.setRequestInterceptor(new RequestInterceptor() {
					@Override
					public void intercept(RequestFacade request) {
						request.addHeader("platform", "Android");
						
					}
				}).build();
		
		mApiService = restAdapter.create(klass);
	}
	
	public static BriveBexApi getApiService(String endPointUrl, Context context){
		return getThreadSafeHttpClient(endPointUrl, context).mApiService;
	}
	
	public static GsonBuilder getDefaultBuilder() {
		return builder;
	}
	
	public static BriveBexHttpClient<BriveBexApi> getThreadSafeHttpClient(String baseApiUrl, Context cntx) {
		return new BriveBexHttpClient<BriveBexApi>(BriveBexApi.class, baseApiUrl);
	}

	public HttpClient getApacheHttpClient() {
		return BaseHttpClient.getInstance(AppController.getInstance());
	}
}
