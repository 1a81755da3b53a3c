/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePrediction
 * (play-services-places), which needs Google's servers and Google Play services on a device.
 * Written from the app's callers.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * One suggestion for typed text: the place's id and its full description.
 */
public interface AutocompletePrediction {

    String getPlaceId();

    /**
     * The description with the style applied to the part that matched the typed text; a null
     * style gives plain text.
     */
    CharSequence getFullText(CharacterStyle matchStyle);
}
