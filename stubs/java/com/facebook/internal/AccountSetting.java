/*
 * Part of the Facebook SDK stand-in (signing in needs the Facebook app or Facebook's servers,
 * which this host cannot reach). Not a class of the real SDK: it reads the one Facebook account
 * that can sign in here. The account is a properties file with the keys id, first_name,
 * last_name, email, gender, birthday and verified; a key left out is a field Facebook does not
 * give (an account without email is possible). The file is the one named by the system property
 * "stubs.facebook.account" when that is set, else the class path resource
 * "/facebook-account.properties". It is read on every use, so a test may switch accounts.
 */
package com.facebook.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public final class AccountSetting {

    private AccountSetting() {
    }

    /**
     * The account as Graph API JSON ("true"/"false" become booleans), or null when none is set.
     */
    public static JSONObject read() {
        String file = System.getProperty("stubs.facebook.account");
        Properties properties = new Properties();
        try {
            InputStream in = file != null ? new FileInputStream(file)
                    : AccountSetting.class.getResourceAsStream("/facebook-account.properties");
            if (in == null) {
                return null;
            }
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (IOException e) {
            return null;
        }
        if (properties.getProperty("id") == null) {
            return null;
        }
        JSONObject account = new JSONObject();
        try {
            for (String key : properties.stringPropertyNames()) {
                String value = properties.getProperty(key).trim();
                if (value.equals("true") || value.equals("false")) {
                    account.put(key, Boolean.parseBoolean(value));
                } else {
                    account.put(key, value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return account;
    }
}
