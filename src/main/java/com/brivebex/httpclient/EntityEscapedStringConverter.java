/*
 * Converts Retrofit response bodies into a String, not a Gson-parsed object, so the declared
 * callback type should be String. fromBody reads the stream in mCharset and rejoins its lines. It
 * then unescapes HTML 4 entities, so "&amp;" becomes "&". Request bodies still go through
 * GsonConverter's toBody.
 */
package com.brivebex.httpclient;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * This is brivebex default converter, returning the response body as a string
 * passed through an entity escaping step.
 */
public class EntityEscapedStringConverter extends GsonConverter{

	private Gson mGson;
	private String mCharset = "UTF-8";
	
	public EntityEscapedStringConverter(Gson gson) {
		super(gson);
		mGson = gson;
	}
	
	public EntityEscapedStringConverter(Gson gson, String charset) {
		super(gson, charset);
		mGson = gson;
		mCharset = charset;
	}
	
	private void closeStream(TypedInput body) {
		try {
			body.in().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		String returnStr = null;
		
		try {
			returnStr = fromStream(body.in());
		} catch (IOException e) {
			// Read failures surface to Retrofit as ConversionException, which it reports as a
			// failure to the callback.
			throw new ConversionException(e);
		}
		
		return returnStr;
	}
	
	public String fromStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, mCharset));
        StringBuilder sb = new StringBuilder();
        String line = null;
        
        String lineSep = System.getProperty("line.separator");

        // readLine strips each terminator, so every line, including the last, ends with the
        // platform separator: "a\r\nb" becomes "a\nb\n" on Android.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append(lineSep);
        }
        
        return StringEscapeUtils.unescapeHtml4(sb.toString());
    }
	
}
