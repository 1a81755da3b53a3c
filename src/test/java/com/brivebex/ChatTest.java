package com.brivebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivebex.util.Util;
import com.synevik.library.core.ChatFacade;
import com.synevik.library.model.Message;
import com.synevik.library.model.MessagesResponse;
import com.synevik.library.model.PubSub;
import com.synevik.library.serializer.MessagesResponseSerializer;
import com.synevik.library.ui.SyneVikChatActivity;
import com.synevik.library.ui.SynevikEditUsernameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import synevik.Synevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The support chat (com.synevik.library) against the chat server replacement: started with the
 * app, opened from the help screen, sending, the display name, live agent messages and reconnects,
 * the signed-in user made known to it; and the help screen's other items.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static Synevik synevik;

    /** Before the app of the first test starts, so its chat init finds the server. */
    @BeforeClass
    public static void servers() {
        Backend.start();
        synevik = Synevik.start();
    }

    private static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Screens.wait(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's chat on the server, once the init the app started has set it up. */
    private static int chat() {
        until("the chat init", ChatFacade::isReady);
        return ChatFacade.getSession().getChat().getChatId();
    }

    private static boolean shows(Activity screen, String text) {
        return Screens.texts(screen.getWindow().getDecorView()).contains(text);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the row of the help menu that shows this string. */
    private static void tapRow(HelpActivity help, int label) {
        String text = string(label);
        ListView list = (ListView) help.findViewById(R.id.menu);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static HelpActivity help() {
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    /** Help, "Online chat": the chat screen, once it follows the chat live. */
    private static ActivityController<SyneVikChatActivity> openChat(int chat) {
        tapRow(help(), R.string.online_connect);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SyneVikChatActivity> screen = Robolectric.buildActivity(SyneVikChatActivity.class, intent).setup();
        until("the chat to follow", () -> synevik.online(chat));
        return screen;
    }

    /** Taps the chat's "Change name" action and answers the name editor it opens. */
    private static SynevikEditUsernameActivity nameEditor(SyneVikChatActivity screen) {
        View action = screen.findViewById(R.id.menu_edit_username);
        assertTrue(action != null && action.isShown());
        action.performClick();
        return (SynevikEditUsernameActivity) Screens.next();
    }

    private static void apply(SynevikEditUsernameActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.username_field)).setText(name);
        editor.findViewById(R.id.apply_btn).performClick();
    }

    @Test
    public void onlineChatShowsTheRecentMessagesUnderTheAgentsName() {
        int chat = chat();
        synevik.say(chat, "Maria", "Hello! How can we help?");
        SyneVikChatActivity screen = openChat(chat).get();
        assertTrue(shows(screen, "Hello! How can we help?"));
        assertEquals("Maria", screen.getSupportActionBar().getTitle());

        // Offline, the help screen says so and opens nothing.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        tapRow(help(), R.string.online_connect);
        assertEquals(string(R.string.you_have_internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sendingAsksForANameFirstAndRefusesBlankText() {
        int chat = chat();
        ActivityController<SyneVikChatActivity> controller = openChat(chat);
        SyneVikChatActivity screen = controller.get();
        EditText input = (EditText) screen.findViewById(R.id.edt_msg);
        input.setText("   ");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(string(R.string.synevik_empty_message), ShadowToast.getTextOfLatestToast());

        input.setText("My bag stayed in the car");
        screen.findViewById(R.id.btn_send).performClick();
        controller.pause().stop();
        SynevikEditUsernameActivity editor = (SynevikEditUsernameActivity) Screens.next();
        apply(editor, "Anna");
        until("the name saved", editor::isFinishing);
        controller.restart().resume();
        until("the message sent", () -> shows(screen, "My bag stayed in the car") && input.length() == 0);
        assertEquals(Arrays.asList("customer: My bag stayed in the car"), synevik.messages(chat));
        assertEquals("Anna", synevik.customer(chat).get("name"));

        // With a name known, the next message goes at once.
        input.setText("It is a red one");
        screen.findViewById(R.id.btn_send).performClick();
        until("the second message", () -> shows(screen, "It is a red one") && input.length() == 0);
        assertEquals(2, synevik.messages(chat).size());
    }

    @Test
    public void displayNameIsEditedFromTheChatAndMayNotBeEmpty() {
        int chat = chat();
        SyneVikChatActivity screen = openChat(chat).get();
        SynevikEditUsernameActivity editor = nameEditor(screen);
        apply(editor, "  ");
        assertEquals(string(R.string.synevik_empty_user_name), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(synevik.customer(chat).isEmpty());

        apply(editor, "Anna Lee");
        until("the name saved", editor::isFinishing);
        assertEquals("Anna Lee", synevik.customer(chat).get("name"));
        editor = nameEditor(screen);
        assertEquals("Anna Lee", ((TextView) editor.findViewById(R.id.username_field)).getText().toString());
    }

    @Test
    public void agentMessagesArriveLiveAndMissedOnesLoadAfterAReconnect() throws Exception {
        int chat = chat();
        ActivityController<SyneVikChatActivity> chatScreen = openChat(chat);
        SyneVikChatActivity screen = chatScreen.get();
        synevik.say(chat, "Maria", "Hi, I am Maria");
        until("the live message", () -> shows(screen, "Hi, I am Maria"));
        assertEquals("Maria", screen.getSupportActionBar().getTitle());

        synevik.drop();
        synevik.say(chat, "Maria", "Your bag is found");
        until("the reconnect", () -> synevik.online(chat));
        until("the missed message", () -> shows(screen, "Your bag is found"));

        // Left while its connection is down, the chat connects no more.
        synevik.drop();
        Thread.sleep(300);
        chatScreen.pause();
        Thread.sleep(3000);
        assertFalse(synevik.online(chat));
    }

    @Test
    public void anUnsentMessageIsItselfAndParcelsAndAPageKeepsItsMeta() throws Exception {
        Message unsent = new Message();
        unsent.setTimestamp(new Date());
        assertTrue(unsent.equals(unsent));
        Parcel parcel = Parcel.obtain();
        unsent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(Message.CREATOR.createFromParcel(parcel).getMessageId());

        MessagesResponse page = new MessagesResponse();
        PubSub meta = new PubSub();
        meta.setEvent("chat-7");
        page.setPublicMeta(meta);
        MessagesResponseSerializer serializer = new MessagesResponseSerializer();
        assertEquals("chat-7", serializer.parse(serializer.toJsonString(page)).getPublicMeta().getEvent());
    }

    @Test
    public void aChatServerOutOfReachShowsRetryUntilItAnswers() {
        Context app = RuntimeEnvironment.getApplication();
        chat();
        // An organisation whose server cannot be reached.
        ChatFacade.initialize(app, "unreachable", app.getResources().getInteger(R.integer.synevik_app_id),
                app.getString(R.string.synevik_app_secret), app.getString(R.string.synevik_sender_id));
        tapRow(help(), R.string.online_connect);
        SyneVikChatActivity screen = (SyneVikChatActivity) Screens.next();
        until("the retry", () -> shows(screen, string(R.string.synevik_retry_text)));
        assertFalse(screen.findViewById(R.id.content_container).isShown());

        ChatFacade.initialize(app, app.getString(R.string.synevik_organisation), app.getResources().getInteger(R.integer.synevik_app_id),
                app.getString(R.string.synevik_app_secret), app.getString(R.string.synevik_sender_id));
        screen.findViewById(R.id.retry_btn).performClick();
        until("the chat", () -> screen.findViewById(R.id.content_container).isShown() && ChatFacade.isReady());
        assertFalse(shows(screen, string(R.string.synevik_retry_text)));
    }

    /** Registers an account on the backend directly, as an earlier install would have. */
    private static void register(String email, String firstName) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://rides.example/users.json").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("user[first_name]=" + firstName + "&user[last_name]=Lee&user[password]=secret1&user[email]=" + email).getBytes("UTF-8"));
        }
        assertEquals(201, connection.getResponseCode());
    }

    private static Activity drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Screens.next();
    }

    private static void submit(Activity screen, int button, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(button).performClick();
        until("the account screen to close", screen::isFinishing);
    }

    @Test
    public void theSignedInUserIsMadeKnownToTheChat() throws Exception {
        int chat = chat();
        String lena = "lena" + System.nanoTime() + "@example.com";
        register(lena, "Lena");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        submit(drawer(main, R.id.sign_in), R.id.btn_login, new int[] {R.id.input_email, R.id.input_password}, lena, "secret1");
        until("Lena known", () -> "Lena".equals(synevik.customer(chat).get("name")));
        Map<String, String> customer = synevik.customer(chat);
        assertEquals(lena, customer.get("email"));
        assertEquals(Util.currentUser.getUserId(), customer.get("user_id"));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        String anna = "anna" + System.nanoTime() + "@example.com";
        submit(drawer(main, R.id.sign_up), R.id.btn_signup, new int[] {R.id.first_name, R.id.last_name, R.id.input_email, R.id.input_password},
                "Anna", "Lee", anna, "secret1");
        until("Anna known", () -> anna.equals(synevik.customer(chat).get("email")));
        assertEquals("Anna", synevik.customer(chat).get("name"));
    }

    @Test
    public void helpItemsAndAboutUsOpenTheirPages() {
        HelpActivity help = help();
        tapRow(help, R.string.help);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://rides.example/terms/how_work", page.getDataString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.aboutUs, 0);
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://service.example/terms/about_us", page.getDataString());
    }
}
