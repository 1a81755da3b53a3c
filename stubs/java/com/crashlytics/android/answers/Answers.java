/*
 * Stand-in for com.crashlytics.android.answers.Answers (Fabric). Events go to Fabric's servers,
 * which are not reachable here, and the artifact is served only by Fabric's own repository.
 * Telemetry: the stand-in logs the events. Written from the app's callers.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event);
    }
}
