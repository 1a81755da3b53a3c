/*
 * Stand-in for the object-passing Navigator the app calls (published library not identified; no
 * registry serves it). Written from the app's callers: from(context).put(object).start(Screen.class)
 * starts the screen with the object in its Intent, and the screen reads it back with
 * from(this).get(Type.class).get(consume).
 */
package navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;

/**
 * Passes one NavigatorObject to the next activity. The object travels as a Serializable extra
 * keyed by its class name, so the target finds it by that class.
 */
public class Navigator {

    private static final String EXTRA_PREFIX = "navigator:";

    private final Context context;
    private Object object;
    private Class<?> wanted;

    private Navigator(Context context) {
        this.context = context;
    }

    public static Navigator from(Context context) {
        return new Navigator(context);
    }

    /**
     * The object to pass; null passes nothing.
     */
    public Navigator put(Object object) {
        this.object = object;
        return this;
    }

    public void start(Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (object != null) {
            // A copy, as a device's Intent gives the started screen: its changes stay its own.
            intent.putExtra(EXTRA_PREFIX + object.getClass().getName(), SerializationUtils.clone((Serializable) object));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Picks the class of the object to read back in the started activity (the from context).
     */
    public Navigator get(Class<?> objectClass) {
        wanted = objectClass;
        return this;
    }

    /**
     * The object of the picked class passed to this activity, or null when none was. With consume
     * it is taken out of the Intent, so a later read finds nothing.
     */
    public Object get(boolean consume) {
        Intent intent = ((Activity) context).getIntent();
        String key = EXTRA_PREFIX + wanted.getName();
        Object passed = intent.getSerializableExtra(key);
        if (consume) {
            intent.removeExtra(key);
        }
        return passed;
    }
}
