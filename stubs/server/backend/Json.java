/*
 * Part of the backend replacement (see Backend): the JSON it writes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Nulls are written, since the app reads required keys even when their value is null. The text is
 * pure ASCII: the app decodes bodies with the platform charset and passes them through
 * StringEscapeUtils.unescapeHtml4 before parsing, so every character outside ASCII, and "&", "<",
 * ">", "=" and "'" (Gson's HTML escaping), go as \\u escapes, and user text comes back unchanged.
 */
final class Json {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() {
    }

    static String write(Object value) {
        String json = GSON.toJson(value);
        StringBuilder ascii = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                ascii.append(c);
            } else {
                ascii.append(String.format("\\u%04x", (int) c));
            }
        }
        return ascii.toString();
    }
}
