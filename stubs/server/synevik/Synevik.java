/*
 * Stand-in for the chat SDK's server (com.synevik.library): https://<organisation>.synevik.com,
 * its REST API and its socket.io, which cannot be had here. A small working replacement: HTTPS on
 * port 443 of the chat's own loopback address (stubs/hosts), with the certificate tools/certs.sh
 * makes, in-memory devices, chats and messages that the calls create. It accepts the application
 * the app is configured with (src/main/res/values/synevik_settings.xml). The support agent's
 * console does not exist here: the calls below stand in for it.
 */
package synevik;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * The handle tests and the start command use (Backend.start starts it too). Like Backend, the
 * running server lives in the JVM's own class loader, one per JVM, and is reached by reflection
 * with JDK types only.
 */
public final class Synevik {

    private static Synevik synevik;

    private final Object server;

    private Synevik(Object server) {
        this.server = server;
    }

    /**
     * Starts the server once per JVM and returns a handle on it; later calls return the same one.
     */
    public static synchronized Synevik start() {
        if (synevik == null) {
            Class<?> serverClass;
            try {
                serverClass = Class.forName(ChatServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                serverClass = ChatServer.class;
            }
            try {
                synevik = new Synevik(serverClass.getMethod("running").invoke(null));
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("The chat server could not start", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The chat server could not start", e);
            }
        }
        return synevik;
    }

    /**
     * An agent writes in a chat, as from the agent's console: the message is kept and goes to the
     * sockets that follow the chat, and as a push to the chat's device. Returns its id.
     */
    public int say(int chat, String agent, String text) {
        return (Integer) call("say", new Class<?>[] {int.class, String.class, String.class}, chat, agent, text);
    }

    /**
     * The messages of a chat as the agent sees them, oldest first: "from: text", e.g.
     * "customer: Hello".
     */
    @SuppressWarnings("unchecked")
    public List<String> messages(int chat) {
        return (List<String>) call("messages", new Class<?>[] {int.class}, chat);
    }

    /**
     * Who the chat's device says its user is: user_id, name and email as last sent (absent ones
     * left out); empty if the user was never identified.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> customer(int chat) {
        return (Map<String, String>) call("customer", new Class<?>[] {int.class}, chat);
    }

    /**
     * Whether a socket follows the chat now, i.e. the agent's console shows its user online.
     */
    public boolean online(int chat) {
        return (Boolean) call("online", new Class<?>[] {int.class}, chat);
    }

    /**
     * Breaks every open connection, as a network drop would; the clients connect again.
     */
    public void drop() {
        call("drop", new Class<?>[0]);
    }

    private Object call(String name, Class<?>[] types, Object... arguments) {
        try {
            Method method = server.getClass().getMethod(name, types);
            return method.invoke(server, arguments);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
