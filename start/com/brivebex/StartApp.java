package com.brivebex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: with the server replacement running (stubs/server), opens the launcher activity of the manifest the way a user does and follows the app
 * (splash, the intro on a first launch, then the main screen), printing each screen's visible text
 * and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        backend.Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        while (screen != null) {
            Screens.show(screen);
            Screens.wait(3000);
            Activity next = Screens.next();
            if (next == null && screen instanceof com.brivebex.animmation.FlowAnimation) {
                // The intro: the user reads it and presses "skip".
                ((com.brivebex.animmation.FlowAnimation) screen).onSkipPressed();
                next = Screens.next();
            }
            screen = next;
        }
    }
}
