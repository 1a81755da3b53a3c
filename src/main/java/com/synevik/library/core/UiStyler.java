/*
 * Resolves colors and resource ids for the chat screens from a fixed list of theme attributes.
 * Given a non-zero style, the constructor reads that style's values for all listed attributes into
 * a TypedArray. Each lookup maps the attribute id to its position in the list and uses the style's
 * resource when one is set. Otherwise it falls back to the theme of the activity passed in. An
 * attribute outside the list throws IllegalArgumentException.
 */
package com.synevik.library.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.synevik.library.R;
import com.synevik.library.ui.SyneVikBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class UiStyler {
    /**
     * Null when the style id is 0, which sends every lookup to the theme fallback.
     */
    private TypedArray typedArray;

    /**
     * Order matters: a position in this array is the index into typedArray, and buildIndexMap
     * records that position for each attribute id.
     */
    private static final int[] STYLEABLE_ATTRS = new int[]{
            R.attr.synevik_status_bar_color,
            R.attr.synevik_action_bar_color,
            R.attr.synevik_incoming_message_bg_color,
            R.attr.synevik_incoming_message_text_color,
            R.attr.synevik_incoming_message_time_text_color,
            R.attr.synevik_outgoing_message_bg_color,
            R.attr.synevik_outgoing_message_text_color,
            R.attr.synevik_outgoing_message_time_text_color,
            R.attr.synevik_chat_screen_bg_color,
            R.attr.synevik_send_message_area_bg_color,
            R.attr.synevik_send_message_edittext_text_color,
            R.attr.synevik_send_message_edittext_hint_color,
            R.attr.synevik_send_message_button_bg_color,
            R.attr.synevik_send_message_button_ripple_color,
            R.attr.synevik_retry_button_selector,
            R.attr.synevik_edit_username_screen_bg_color,
            R.attr.synevik_edit_username_edittext_text_color,
            R.attr.synevik_edit_username_edittext_hint_color,
            R.attr.synevik_edit_username_edittext_line_color,
            R.attr.synevik_edit_username_apply_area_bg_color,
            R.attr.synevik_apply_button_bg_color,
            R.attr.synevik_apply_button_pressed_bg_color,
            R.attr.synevik_apply_button_focused_bg_color,
            R.attr.synevik_apply_button_text_color,
            R.attr.synevik_apply_button_selector,
    };

    /**
     * Built for each instance from the static list. If an id appeared twice, its last position
     * would win, because map.put overwrites.
     */
    private final Map<Integer, Integer> attributeIndexMap = buildIndexMap(STYLEABLE_ATTRS);

    private Map<Integer, Integer> buildIndexMap(int[] array) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        for (int i = 0; i < array.length; i++) {
            map.put(array[i], i);
        }

        return map;
    }

    public UiStyler(Context context, int defaultStyle) {

        // obtainStyledAttributes with a style resource reads the values defined in that style,
        // rather than the theme's current attribute values.
        typedArray = (defaultStyle != 0) ? context.getTheme().obtainStyledAttributes(defaultStyle, STYLEABLE_ATTRS) : null;

    }

    /**
     * Return resolved color for specified attr id.
     *
     * @param context context.
     * @param attrId  one of the styleable attribute ids.
     * @return resolved color.
     */

    public int resolveColor(SyneVikBaseActivity context, int attrId) {
        Integer index = attributeIndexMap.get(attrId);

        if (index != null) {

            // Only a value given as a resource reference counts. A literal color in the style, or
            // a missing entry, yields 0 here, and the theme value is used instead.
            int resourceId = (typedArray != null) ? typedArray.getResourceId(index, 0) : 0;
            int resolvedColor;

            if (resourceId != 0) {
                resolvedColor = context.getResources().getColor(resourceId);
            } else {
                TypedValue resolvedColorValue = new TypedValue();
                // With resolveRefs true, references are followed to the final value, so data holds
                // the color itself. For example, an attribute pointing at a color resource yields
                // that color's ARGB int.
                context.getTheme().resolveAttribute(attrId, resolvedColorValue, true);
                resolvedColor = resolvedColorValue.data;
            }

            return resolvedColor;
        } else {
            throw new IllegalArgumentException("Attribute " + attrId + " is not defined in the list of styleable attributes (look at SynevikUiStyler class)");
        }
    }

    public int resolveResourceId(SyneVikBaseActivity context, int attrId) {
        Integer index = attributeIndexMap.get(attrId);

        if (index != null) {

            int resourceId = (typedArray != null) ? typedArray.getResourceId(index, 0) : 0;

            if (resourceId == 0) {
                TypedValue resolvedIdValue = new TypedValue();
                // With resolveRefs false, resolution stops at the first reference, so data is the
                // resource id the attribute points to rather than the value behind it.
                context.getTheme().resolveAttribute(attrId, resolvedIdValue, false);
                resourceId = resolvedIdValue.data;
            }

            return resourceId;
        } else {
            throw new IllegalArgumentException("Attribute " + attrId + " is not defined in the list of styleable attributes (look at SynevikUiStyler class)");
        }
    }

}
