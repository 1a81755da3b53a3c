/*
 * Fetches the server's current time with a GET that sends no headers, and returns it in a Bundle
 * under CALENDAR.
 */
package com.synevik.library.api;

import android.os.Bundle;

import com.synevik.library.core.ApiUrls;
import com.synevik.library.core.Logger;
import com.synevik.library.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;

public class TimeRequest extends GetRequest<Bundle> {

    protected Bundle parseTime(String timeBody) {
        Bundle result = new Bundle();
        try {
            Calendar cal = DateUtils.parse(timeBody);
            result.putSerializable("CALENDAR", cal);
        } catch (ParseException ex) {
            Logger.error(ex);
        }
        return result;
    }

    @Override
    protected Bundle parseResponse(String body) {
        return parseTime(body);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.timeUrl();
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

}
