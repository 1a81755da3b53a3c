package com.brivebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user sees, under Robolectric: the visible text of a screen, a PNG of it under target/screens/,
 * and the screen the app opens next. Used by the start (StartApp) and by the tests.
 */
public final class Screens {

    private static int count;

    private Screens() {
    }

    /** Lets the app's timers and posted work run for the given time. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the app started last (null if none), created, started and resumed. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            // Another app's part (a permission prompt, a browser): the host answers nothing.
            System.out.println("  (asks the system: " + intent.getAction() + ")");
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the views that are on screen, in layout order (an empty field or label shows its hint in brackets). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
            if (text instanceof EditText && text.getError() != null) {
                // The field's error, which shows in a popup beside it.
                texts.add("(!) " + text.getError());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Clicks the view on screen that shows the given text, as a user's tap. */
    public static void click(View root, String text) {
        click(root, text, false);
    }

    /** The same, among the views that are inside the screen's bounds too, if inBounds; "TEXT#N" is the N-th of them. */
    public static void click(View root, String text, boolean inBounds) {
        int[] nth = {1};
        if (text.matches(".*#\\d+")) {
            nth[0] = Integer.parseInt(text.substring(text.lastIndexOf('#') + 1));
            text = text.substring(0, text.lastIndexOf('#'));
        }
        View view = find(root, text, inBounds, nth);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts(root));
        }
        tap(view);
    }

    /** Taps the view as a user: a label inside a row or a tab reaches what takes the tap. */
    public static void tap(View view) {
        // A label inside a row or a tab: the tap lands on the nearest part that takes clicks, or on
        // the list's row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text, boolean inBounds, int[] nth) {
        if (!view.isShown() || inBounds && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if ((view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) && --nth[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A sideways strip on screen (the main tabs): the user swipes it to what it holds.
            inBounds = inBounds && !(view instanceof android.widget.HorizontalScrollView);
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, inBounds, nth);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An incoming SMS with the given text, as the phone network delivers it (SMS_RECEIVED). */
    public static Intent sms(String text) throws IOException {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(new byte[] {0, 0x04, 4, (byte) 0x81, 0x21, 0x43, 0, 0x08, 0x42, 0x10, 0x51, 0x01, 0, 0, 0});
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(body.length);
        pdu.write(body);
        return new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** Prints the screen's visible text and saves a PNG of it; returns the texts. */
    public static List<String> show(Activity activity) {
        return show(activity, null);
    }

    /** The same, with the open dialog (if not null) drawn over the screen in the PNG. */
    public static List<String> show(Activity activity, View dialog) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        System.out.println("== " + name + " ==");
        for (String text : texts) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        save(root, dialog, name);
        return texts;
    }

    private static void save(View root, View dialog, String name) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A checkbox or button is drawn in its state, not midway in the change to it.
        root.jumpDrawablesToCurrentState();
        Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attached != null) {
            // The host draws no frames, so a view animation that has begun (a menu button fading in)
            // is drawn once to start it, then as it is once it ends.
            ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis() + 10_000);
            bitmap.eraseColor(0);
        }
        root.draw(canvas);
        if (dialog != null) {
            // The screen dims under the dialog, which sits in its middle, or at the bottom if its window asks so.
            canvas.drawColor(0x99000000);
            boolean bottom = dialog.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) dialog.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / (bottom ? 1f : 2f));
            dialog.jumpDrawablesToCurrentState();
            dialog.draw(canvas);
        }
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
