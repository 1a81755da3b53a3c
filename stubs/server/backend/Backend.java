/*
 * Stand-in for the app's backend: the one Rails-style API the code calls under seven host names
 * (rides.example, service.example, api.example, ridepool.example, rideapp.example, carpool.example,
 * carpool-api.example), which cannot be had here. A small working replacement: HTTPS on loopback
 * port 443, where stubs/hosts maps those names, with the self-signed certificate tools/certs.sh
 * makes (the test JVM trusts it, see pom.xml), in-memory data that the calls create and change.
 * No SMS gateway or mail server exists here: what it would send is printed and kept, and the
 * getters below read it (they stand in for the phone and the mailbox of the user).
 */
package backend;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The handle tests and the start command use. Robolectric loads this class again in each of its
 * sandboxes, so the running server lives in the JVM's own class loader (one per JVM) and a
 * Backend reaches it by reflection, passing only JDK types across.
 */
public final class Backend {

    private static Backend backend;

    private final Object server;

    private Backend(Object server) {
        this.server = server;
    }

    /**
     * Starts the server once per JVM and returns a handle on it; later calls return the same one.
     */
    public static synchronized Backend start() {
        if (backend == null) {
            Class<?> serverClass;
            try {
                serverClass = Class.forName(Server.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                serverClass = Server.class;
            }
            try {
                backend = new Backend(serverClass.getMethod("running").invoke(null));
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("The backend could not start", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The backend could not start", e);
            }
            // The chat SDK's server runs beside it (stubs/server/synevik).
            synevik.Synevik.start();
        }
        return backend;
    }

    /**
     * The last verification code sent by SMS to this phone number: the full number as the app
     * sends it, e.g. "+37491234567", or its last digits, e.g. "91234567". Null if none was sent.
     */
    public String code(String phone) {
        return (String) call("code", phone);
    }

    /**
     * The text of the last mail sent to this address, or null.
     */
    public String mail(String email) {
        return (String) call("mail", email);
    }

    /**
     * The push device tokens registered for the user with this email (POST /notification.json,
     * removed again by signing out).
     */
    @SuppressWarnings("unchecked")
    public List<String> devices(String email) {
        return (List<String>) call("devices", email);
    }

    /**
     * The ride requests on the trip with this id (booked through POST
     * /trips/{id}/trip_custommers.json), oldest first, each as "state seats email", e.g.
     * "new 2 anna@example.com".
     */
    @SuppressWarnings("unchecked")
    public List<String> requests(String tripId) {
        return (List<String>) call("requests", tripId);
    }

    /**
     * The text of the last forum post of the user with this email, or null.
     */
    public String forum(String email) {
        return (String) call("forum", email);
    }

    private Object call(String name, String argument) {
        try {
            Method method = server.getClass().getMethod(name, String.class);
            return method.invoke(server, argument);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
