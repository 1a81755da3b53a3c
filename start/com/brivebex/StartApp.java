package com.brivebex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.google.android.gms.gcm.GcmHost;

import com.brivebex.util.EditTextWithDeleteButton;
import com.synevik.library.core.ChatFacade;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: with the server replacement running (stubs/server), opens the launcher activity of
 * the manifest the way a user does and follows the app (splash, the intro on a first launch, then
 * the main screen), printing each screen's visible text and saving a PNG of it under
 * target/screens/. Then it does what the user gives in -Dsteps (a list split by "|", or @file with
 * one step a line), showing the screen after each step:
 * tap TEXT-OR-ID (or the name of the app string it shows), type LABEL-OR-ID=VALUE (a field by its hint, text or id), drawer ITEM (its title
 * or id), sms PHONE (the code the backend sent to that number arrives by SMS), pick FILE (the image the user
 * picks in the system's gallery or camera), agent NAME: TEXT (the support agent writes in the chat), drop (the
 * chat's connection drops), offline and online (the phone's network), restart (the app is closed and opened
 * again), back, wait. The ids of the controls on screen are printed with it. The user allows the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceGeocoder.class, DeviceMediaStore.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private CharSequence toast;
    private final Set<Notification> notified = new HashSet<>();

    /** Before the app starts, so that the app's start reaches the servers (the chat's init). */
    @BeforeClass
    public static void servers() {
        backend.Backend.start();
    }

    @Test
    public void start() throws Exception {
        File[] earlier = new File(System.getProperty("screens", "target/screens")).listFiles();
        for (File screen : earlier == null ? new File[0] : earlier) {
            screen.delete();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The phone is in Yerevan: its last position, where the app's map starts.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(40.1792);
            here.setLongitude(44.4991);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(provider, here);
        }
        launch();
        for (String step : steps()) {
            System.out.println("> " + step);
            run(step.trim());
            if (!settle(1500) && !screens.isEmpty()) {
                show();
            }
            if (screens.isEmpty()) {
                System.out.println("  (the app is closed)");
                return;
            }
        }
    }

    /** Opens the launcher activity and follows the app to its main screen. */
    private void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        show();
        while (settle(3000)) {
            if (top() instanceof com.brivebex.animmation.FlowAnimation && !top().isFinishing()) {
                // The intro: the user reads it and presses "skip".
                Screens.click(top().getWindow().getDecorView(), "skip");
            }
        }
    }

    private static List<String> steps() throws Exception {
        String steps = System.getProperty("steps", "");
        if (steps.startsWith("@")) {
            return Files.readAllLines(Paths.get(steps.substring(1)));
        }
        return steps.isEmpty() ? new ArrayList<String>() : Arrays.asList(steps.split("\\|"));
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        // The new screen's window has the focus (its fields' suggestion lists open).
        screens.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
    }

    /** Lets the app work for a while (its calls to the servers included); shows the screen if it changed. */
    private boolean settle(int millis) throws Exception {
        for (int waited = 0; waited < millis; waited += 50) {
            if (!screens.isEmpty()) {
                frame(top().getWindow().getDecorView());
            }
            Screens.wait(50);
            Thread.sleep(50);
        }
        // Play services' part: the pushes the backend keeps for this device reach the app's service.
        GcmHost.deliver(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
        boolean changed = false;
        while ((intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("  (asks the system: " + intent.getAction() + " " + intent.getDataString()
                        + (intent.hasExtra(Intent.EXTRA_TEXT) ? " \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"" : "") + ")");
            } else {
                open(intent);
                changed = true;
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                screens.remove(i).pause().stop().destroy();
                if (i == screens.size() && i > 0) {
                    screens.get(i - 1).restart().resume();
                }
                changed = true;
            }
        }
        if (changed && !screens.isEmpty()) {
            show();
        }
        return changed;
    }

    private void show() {
        Screens.show(top(), dialog() != null ? dialog().getWindow().getDecorView() : null);
        StringBuilder names = new StringBuilder("  -- controls:");
        controls(window(), names);
        System.out.println(names);
        if (!drawer().isEmpty()) {
            StringBuilder items = new StringBuilder("  -- drawer:");
            for (MenuItem item : drawer()) {
                items.append(" ").append(item.getTitle()).append(" (")
                        .append(top().getResources().getResourceEntryName(item.getItemId())).append(")");
            }
            System.out.println(items);
        }
        View focus = top().getCurrentFocus();
        if (focus instanceof AutoCompleteTextView && ((AutoCompleteTextView) focus).isPopupShowing()) {
            StringBuilder suggestions = new StringBuilder("  -- suggestions:");
            for (int i = 0; i < ((AutoCompleteTextView) focus).getAdapter().getCount(); i++) {
                suggestions.append(" [").append(((AutoCompleteTextView) focus).getAdapter().getItem(i)).append("]");
            }
            System.out.println(suggestions);
        }
        for (Notification notification : notifications().getAllNotifications()) {
            if (!notified.add(notification)) {
                continue;
            }
            System.out.println("  -- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  -- dialog --");
            for (String text : Screens.texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text.replace('\n', ' '));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
            toast = ShadowToast.getTextOfLatestToast();
            System.out.println("  -- toast: " + toast);
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /** The drawer's items that are shown, if the screen has the drawer. */
    private List<MenuItem> drawer() {
        List<MenuItem> items = new ArrayList<>();
        View drawer = top().findViewById(R.id.nav_view);
        if (drawer instanceof NavigationView) {
            for (int i = 0; i < ((NavigationView) drawer).getMenu().size(); i++) {
                if (((NavigationView) drawer).getMenu().getItem(i).isVisible()) {
                    items.add(((NavigationView) drawer).getMenu().getItem(i));
                }
            }
        }
        return items;
    }

    /** The dialog open on the screen on top, the latest if several, if any. */
    private Dialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** The window a tap reaches: an open dialog, else the screen. */
    private View window() {
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void run(String step) throws Exception {
        String[] words = step.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                View byId = byId(arg);
                if (byId != null && byId.isClickable() && !byId.hasOnClickListeners()) {
                    // A view that reads the touch itself (the map): the finger lands at its centre.
                    long now = SystemClock.uptimeMillis();
                    byId.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, byId.getWidth() / 2, byId.getHeight() / 2, 0));
                    byId.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, byId.getWidth() / 2, byId.getHeight() / 2, 0));
                } else if (byId != null) {
                    Screens.tap(byId);
                } else if (menu(arg) != 0) {
                    shadowOf(top()).clickMenuItem(menu(arg));
                } else if (!suggestion(text(arg))) {
                    Screens.click(window(), text(arg), true);
                }
                break;
            case "type":
                String label = arg.substring(0, arg.indexOf('='));
                EditText field = byId(label) instanceof EditText ? (EditText) byId(label) : field(window(), label);
                if (field == null) {
                    throw new AssertionError("No field \"" + arg + "\" on screen: " + Screens.texts(window()));
                }
                field.requestFocus();
                shadowOf(top()).setCurrentFocus(field);
                // A key typed clears the field's error; the app's checks may set it again.
                field.setError(null);
                field.setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "drawer":
                for (MenuItem item : drawer()) {
                    if (arg.equalsIgnoreCase(item.getTitle().toString())
                            || arg.equals(top().getResources().getResourceEntryName(item.getItemId()))) {
                        ((NavigationView) top().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item.getItemId(), 0);
                        return;
                    }
                }
                throw new AssertionError("No \"" + arg + "\" in the drawer");
            case "sms":
                // The code the backend sent to that phone number, as its SMS arrives.
                RuntimeEnvironment.getApplication().sendBroadcast(Screens.sms("BriveBex: " + backend.Backend.start().code(arg)));
                break;
            case "pick":
                // The system's gallery or camera answers the app's last request with the user's image.
                byte[] image = Files.readAllBytes(Paths.get(arg));
                Uri picked = Uri.parse("content://media/external/images/media/" + screens.size());
                shadowOf(top().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
                Intent asked = shadowOf(top()).getNextStartedActivityForResult().intent;
                shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked)
                        .putExtra("data", BitmapFactory.decodeByteArray(image, 0, image.length)));
                break;
            case "agent":
                // The support agent writes from the agent's console, in the chat of this device.
                synevik.Synevik.start().say(ChatFacade.getSession().getChat().getChatId(),
                        arg.substring(0, arg.indexOf(':')), arg.substring(arg.indexOf(':') + 1).trim());
                break;
            case "drop":
                synevik.Synevik.start().drop();
                break;
            case "offline":
            case "online":
                // The phone loses (or finds again) its network, and the system tells the apps.
                ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
                // Back online on LTE: a slower network type would shrink Picasso's pool below what offline asks for.
                shadowOf(connectivity).setActiveNetworkInfo(words[0].equals("online") ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED) : null);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, words[0].equals("offline")));
                break;
            case "restart":
                // The app is closed, its process ends, and the user opens it again.
                screens.get(screens.size() - 1).pause().stop();
                while (!screens.isEmpty()) {
                    screens.remove(screens.size() - 1).destroy();
                }
                RuntimeEnvironment.getApplication().onCreate();
                launch();
                break;
            case "date":
                // The user picks the day D.M.YYYY in the open calendar (then taps done_button).
                String[] day = arg.split("\\.");
                fragment(((FragmentActivity) top()).getSupportFragmentManager(), CalendarDatePickerDialogFragment.class)
                        .onDayOfMonthSelected(Integer.parseInt(day[2]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[0]));
                break;
            case "time":
                // The user moves the open clock's hands to H:M (then taps done_button).
                String[] time = arg.split(":");
                find(window(), RadialPickerLayout.class).setTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                break;
            case "scroll":
                // The user scrolls the list (or, with no id, the part of the screen that scrolls) down to its end.
                View scrolled = arg.isEmpty() ? scrolls(window()) : byId(arg);
                if (scrolled == null) {
                    System.out.println("  (nothing to scroll)");
                } else if (scrolled instanceof AbsListView) {
                    ((AbsListView) scrolled).setSelection(((AbsListView) scrolled).getCount() - 1);
                    // The finger lifts: the list tells its listener that the scroll has stopped.
                    ReflectionHelpers.callInstanceMethod(AbsListView.class, scrolled, "reportScrollStateChange",
                            ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
                    ReflectionHelpers.callInstanceMethod(AbsListView.class, scrolled, "reportScrollStateChange",
                            ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
                } else {
                    for (int page = 0; page < 100 && scrolled.canScrollVertically(1); page++) {
                        scrolled.scrollBy(0, scrolled.getHeight());
                    }
                }
                break;
            case "notification":
                // The user taps the app's notification with that title in the status bar.
                for (Notification notification : notifications().getAllNotifications()) {
                    if (arg.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                        notification.contentIntent.send();
                    }
                }
                break;
            case "rate":
                // The user sets the stars of a rating bar.
                ((RatingBar) byId(arg.substring(0, arg.indexOf('=')))).setRating(Float.parseFloat(arg.substring(arg.indexOf('=') + 1)));
                break;
            case "refresh":
                // The user pulls the list down: the layout shows its spinner and tells its listener.
                if (!(byId(arg) instanceof SwipeRefreshLayout) || covered(byId(arg))) {
                    System.out.println("  (nothing to refresh)");
                    break;
                }
                SwipeRefreshLayout pulled = (SwipeRefreshLayout) byId(arg);
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                pulled.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(pulled)).onRefresh();
                break;
            case "back":
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    /** The text of the app's string of that name (e.g. online_connect), else the words as given. */
    private String text(String words) {
        int id = words.matches("[A-Za-z_]\\w*") ? top().getResources().getIdentifier(words, "string", top().getPackageName()) : 0;
        return id == 0 ? words : top().getString(id);
    }

    /** The view of the window with the given id name (e.g. btn_login, or img#2 for the second), if any. */
    private View byId(String name) {
        String[] parts = name.split("#");
        if (!parts[0].matches("[A-Za-z_]\\w*")) {
            return null;
        }
        int id = top().getResources().getIdentifier(parts[0], "id", top().getPackageName());
        if (id == 0) {
            // A dialog's own buttons (button1, button2) are the system's.
            id = top().getResources().getIdentifier(parts[0], "id", "android");
        }
        List<View> views = new ArrayList<>();
        if (id != 0) {
            views(window(), id, views);
        }
        View view = views.size() < (parts.length > 1 ? Integer.parseInt(parts[1]) : 1) ? null
                : views.get(parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0);
        return view instanceof EditTextWithDeleteButton ? ((EditTextWithDeleteButton) view).getEditText() : view;
    }

    private static void views(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The id of the screen's menu item with that id name (e.g. item_share, in the overflow), else 0. */
    private int menu(String name) {
        int id = name.matches("[A-Za-z_]\\w*") ? top().getResources().getIdentifier(name, "id", top().getPackageName()) : 0;
        Toolbar bar = find(top().getWindow().getDecorView(), Toolbar.class);
        return id != 0 && bar != null && bar.getMenu().findItem(id) != null ? id : 0;
    }

    /** Taps the row with that text in the suggestion list of the focused field, if it shows one. */
    private boolean suggestion(String text) throws Exception {
        View focus = top().getCurrentFocus();
        if (!(focus instanceof AutoCompleteTextView) || !((AutoCompleteTextView) focus).isPopupShowing()) {
            return false;
        }
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView rows = ((ListPopupWindow) popup.get(focus)).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equalsIgnoreCase(rows.getAdapter().getItem(i).toString())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return true;
            }
        }
        return false;
    }

    /** The open fragment of that type, in the screen or inside one of its fragments. */
    private static <T> T fragment(FragmentManager fragments, Class<T> type) {
        for (Fragment fragment : fragments.getFragments() == null ? new ArrayList<Fragment>() : fragments.getFragments()) {
            T found = fragment == null ? null : type.isInstance(fragment) ? type.cast(fragment) : fragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View scrolls(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrolls(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view.isShown() && view.canScrollVertically(1) ? view : null;
    }

    /** A frame of the host, which nothing draws here: each view moves on with its slide (the drawer, the pages). */
    private static void frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frame(((ViewGroup) view).getChildAt(i));
        }
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The id names of the fields and buttons a user can reach on screen. */
    private static void controls(View view, StringBuilder names) {
        if (!view.isShown()) {
            return;
        }
        if ((view instanceof EditText || view instanceof EditTextWithDeleteButton || view instanceof SwipeRefreshLayout && !covered(view) || view.isClickable()) && view.getId() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            try {
                names.append(" ").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                // A view with a generated id: reached by its text.
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** Whether a later, opaque sibling of the view or of a parent lies over its centre, where a pull would land. */
    private static boolean covered(View view) {
        android.graphics.Rect rect = new android.graphics.Rect();
        android.graphics.Rect over = new android.graphics.Rect();
        view.getGlobalVisibleRect(rect);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling.isShown() && sibling.getBackground() != null && sibling.getGlobalVisibleRect(over)
                        && over.contains(rect.centerX(), rect.centerY())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static EditText field(View view, String label) {
        if (view instanceof EditText && view.isShown()) {
            EditText field = (EditText) view;
            if (label.equalsIgnoreCase(String.valueOf(field.getHint())) || label.equalsIgnoreCase(field.getText().toString())) {
                return field;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
