/*
 * Part of the backend replacement (see Backend): the HTTPS server and its routes. Each area of the
 * API is one small class that adds its routes here (Accounts now; trips, requests, messages,
 * reviews, cars and the inbox go beside it).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port 443 of the address the backend's names resolve to (127.0.0.1 through
 * stubs/hosts), and on its port 80 for plain HTTP, and hands each request to the first route
 * whose verb and path match. Requests are handled one at a time against the one Store.
 */
public final class Server implements HttpHandler {

    /** The keystore tools/certs.sh makes; the system property "backend.keystore" names it. */
    static final String KEYSTORE = System.getProperty("backend.keystore", "target/backend.p12");
    static final char[] PASSWORD = "changeit".toCharArray();

    private static Server running;

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpsServer https;

    /**
     * The server of this JVM, started on first use.
     */
    public static synchronized Server running() throws Exception {
        if (running == null) {
            running = new Server();
        }
        return running;
    }

    private Server() throws Exception {
        // The areas of the API, each adding its routes.
        new Accounts(this);
        new Messages(this);
        Trips trips = new Trips(this);
        new Requests(this, trips);
        new Cars(this);
        new MyPage(this, trips);
        new Google(this);
        new Pushes(this);
        route("GET", "/uploads/{path}", new Handler() {
            public void handle(Call call) throws IOException {
                upload(call);
            }
        });

        InetAddress address = InetAddress.getByName("rides.example");
        https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this);
        https.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "backend");
                thread.setDaemon(true);
                return thread;
            }
        }));
        https.start();
        System.out.println("backend: listening on https://" + address.getHostAddress() + ":443");
        // Static Maps images are fetched over plain HTTP (Util.getGoogleMapUrl): the same routes on port 80.
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", this);
        http.setExecutor(https.getExecutor());
        http.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        // The JDK's own TLS, whatever provider a test installs first.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt before the JDK's providers. The JDK's TLS asks the first
        // provider for the parameters of every elliptic curve once, when it starts, and Conscrypt
        // cannot give the binary ones, which would break it for the rest of the JVM. So it is
        // started here with the providers before SUN set aside for that moment.
        synchronized (Security.class) {
            List<Provider> before = new ArrayList<>();
            for (Provider provider : Security.getProviders()) {
                if (provider.getName().equals("SUN")) {
                    break;
                }
                before.add(provider);
            }
            for (Provider provider : before) {
                Security.removeProvider(provider.getName());
            }
            try {
                context.createSSLEngine();
            } finally {
                for (int i = 0; i < before.size(); i++) {
                    Security.insertProviderAt(before.get(i), i + 1);
                }
            }
        }
        return context;
    }

    /**
     * Adds a route. "{name}" in the path matches one path segment (the last one also matches
     * across "/" when it is the whole rest, as in /uploads/{path}); fields named in rawFields are
     * the ones the app sends unencoded (encodeValue = false in BriveBexApi). A path without
     * "{name}" goes before the paths with one, so /trips/user_trips.json is not taken for
     * /trips/{id}.json.
     */
    void route(String method, String path, Handler handler, String... rawFields) {
        Route route = new Route(method, path, handler, rawFields);
        int at = routes.size();
        while (route.names.isEmpty() && at > 0 && !routes.get(at - 1).names.isEmpty()) {
            at--;
        }
        routes.add(at, route);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Call call = new Call(exchange, store, route.names, matcher, route.rawFields);
                    synchronized (store) {
                        route.handler.handle(call);
                    }
                    return;
                }
            }
            new Call(exchange, store, new ArrayList<String>(), null, new HashSet<String>())
                    .error(404, "Not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            new Call(exchange, store, new ArrayList<String>(), null, new HashSet<String>())
                    .error(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** GET of a stored file (a profile picture) at its path. */
    private void upload(Call call) throws IOException {
        Store.Upload upload = store.uploads.get(call.path());
        if (upload == null) {
            call.error(404, "Not found");
            return;
        }
        call.send(200, upload.contentType, upload.bytes);
    }

    // Getters for Backend (tests): they read what was "sent" to a user.

    public String code(String phone) {
        synchronized (store) {
            return store.code(phone);
        }
    }

    public String mail(String email) {
        synchronized (store) {
            return store.mails.get(email.toLowerCase());
        }
    }

    public List<String> devices(String email) {
        synchronized (store) {
            User user = store.userByEmail(email);
            return user == null ? new ArrayList<String>() : new ArrayList<>(user.devices.keySet());
        }
    }

    /** The ride requests on a trip, oldest first, each as "state seats email". */
    public List<String> requests(String tripId) {
        synchronized (store) {
            List<String> requests = new ArrayList<>();
            for (TripRequest request : store.requests.values()) {
                if (String.valueOf(request.trip.id).equals(tripId)) {
                    requests.add(request.state + " " + request.spaceCount + " " + request.user.email);
                }
            }
            return requests;
        }
    }

    /** The text of the user's last forum post, or null. */
    public String forum(String email) {
        synchronized (store) {
            String text = null;
            for (Trips.Forum forum : store.forums) {
                if (email.equalsIgnoreCase(forum.user.email)) {
                    text = forum.body;
                }
            }
            return text;
        }
    }

    /** What a route runs. */
    interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;
        final Set<String> rawFields;

        Route(String method, String path, Handler handler, String[] rawFields) {
            this.method = method;
            this.handler = handler;
            this.rawFields = new HashSet<>(Arrays.asList(rawFields));
            StringBuilder regex = new StringBuilder();
            Matcher name = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            int last = 0;
            while (name.find()) {
                regex.append(Pattern.quote(path.substring(last, name.start())));
                names.add(name.group(1));
                regex.append(name.end() == path.length() ? "(.+)" : "([^/]+?)");
                last = name.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }
    }
}
