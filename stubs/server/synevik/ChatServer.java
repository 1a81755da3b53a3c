/*
 * Part of the chat server replacement (see Synevik): one Netty server that serves the REST API
 * (Api) and socket.io (netty-socketio, which speaks Engine.IO v3 as the app's client does) on the
 * one base URL https://<organisation>.synevik.com.
 */
package synevik;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.transport.NamespaceClient;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Listens on port 443 of the address the chat's host name resolves to (127.0.0.2 through
 * stubs/hosts). Requests under /socket.io/ go to socket.io; every other one is answered by Api.
 * A socket that emits "subscribe" with a chat's signed notify data (from the messages call) joins
 * that chat's event and receives its new messages there.
 */
public final class ChatServer {

    /** The keystore tools/certs.sh makes (the backend's); the system property "backend.keystore" names it. */
    static final String KEYSTORE = System.getProperty("backend.keystore", "target/backend.p12");
    static final char[] PASSWORD = "changeit".toCharArray();
    /** The app's chat settings; the system property "synevik.settings" names another file. */
    static final String SETTINGS = System.getProperty("synevik.settings", "src/main/res/values/synevik_settings.xml");

    private static ChatServer running;

    private final Api api;
    private final SocketIOServer socketIo;
    /** Every open connection, for drop(). */
    private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    /**
     * The server of this JVM, started on first use.
     */
    public static synchronized ChatServer running() throws Exception {
        if (running == null) {
            running = new ChatServer();
        }
        return running;
    }

    private ChatServer() throws Exception {
        Map<String, String> settings = settings();
        String host = settings.get("synevik_organisation") + ".synevik.com";
        InetAddress address = InetAddress.getByName(host);

        Configuration configuration = new Configuration();
        configuration.setHostname(address.getHostAddress());
        configuration.setPort(443);
        // As the JDK's server does: a run right after another may bind while its closed
        // connections still wait out their time.
        configuration.getSocketConfig().setReuseAddress(true);
        // Long-polling only: when a WebSocket probe comes, netty-socketio answers the pending poll
        // once, where Engine.IO's own server repeats that until the upgrade; a client that polls
        // again in between then waits on that poll and never completes its upgrade.
        configuration.setTransports(Transport.POLLING);
        socketIo = new SocketIOServer(configuration);
        api = new Api(Integer.parseInt(settings.get("synevik_app_id")), settings.get("synevik_app_secret"),
                new Api.Publisher() {
                    public void publish(String event, Map<String, Object> payload) {
                        socketIo.getRoomOperations(event).sendEvent(event, payload);
                    }
                });

        final SSLContext tls = sslContext();
        socketIo.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel channel) throws Exception {
                channels.add(channel);
                super.initChannel(channel);
            }

            @Override
            protected void addSslHandler(ChannelPipeline pipeline) {
                SSLEngine engine = tls.createSSLEngine();
                engine.setUseClientMode(false);
                pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
            }

            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "rest", new Rest());
            }
        });
        socketIo.addEventListener("subscribe", Map.class, new DataListener<Map>() {
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                Object event = data.get("event_id");
                Object validUntil = data.get("valid_until");
                Object signature = data.get("signature");
                if (event instanceof String && validUntil instanceof Number && signature instanceof String
                        && api.mayFollow((String) event, ((Number) validUntil).longValue(), (String) signature)) {
                    client.joinRoom((String) event);
                } else {
                    System.out.println("synevik: refused subscribe " + data);
                }
            }
        });
        socketIo.start();
        System.out.println("synevik: listening on https://" + host + " (" + address.getHostAddress() + ":443)");
    }

    /** The string and integer values of the settings file, by name. */
    private static Map<String, String> settings() throws Exception {
        Map<String, String> settings = new HashMap<>();
        NodeList values = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(SETTINGS))
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < values.getLength(); i++) {
            if (values.item(i) instanceof Element) {
                Element value = (Element) values.item(i);
                settings.put(value.getAttribute("name"), value.getTextContent().trim());
            }
        }
        return settings;
    }

    /** The JDK's own TLS with the backend's certificate, started as backend.Server does (Conscrypt set aside). */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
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

    // For Synevik (tests): the agent's console.

    public int say(int chat, String agent, String text) {
        return api.say(chat, agent, text);
    }

    public List<String> messages(int chat) {
        return api.messages(chat);
    }

    public Map<String, String> customer(int chat) {
        return api.customer(chat);
    }

    public boolean online(int chat) {
        String event = api.event(chat);
        return event != null && !socketIo.getRoomOperations(event).getClients().isEmpty();
    }

    /** The sessions end here without a word to the clients, and every connection breaks. */
    public void drop() {
        for (SocketIOClient client : socketIo.getAllClients()) {
            ((NamespaceClient) client).getBaseClient().onChannelDisconnect();
        }
        channels.close().awaitUninterruptibly();
    }

    /** Answers the requests outside socket.io's path with the REST API and passes on the others. */
    private final class Rest extends ChannelInboundHandlerAdapter {

        @Override
        public void channelRead(ChannelHandlerContext context, Object message) {
            if (!(message instanceof FullHttpRequest)) {
                context.fireChannelRead(message);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) message;
            QueryStringDecoder uri = new QueryStringDecoder(request.uri());
            if (uri.path().startsWith(socketIo.getConfiguration().getContext())) {
                context.fireChannelRead(message);
                return;
            }
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            Api.Answer answer;
            try {
                answer = api.answer(request.method().name(), uri.path(), uri.parameters(),
                        request.headers().get(HttpHeaderNames.AUTHORIZATION), request.content().toString(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = Api.error(500, String.valueOf(e));
            } finally {
                request.release();
            }
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(answer.status), Unpooled.copiedBuffer(answer.body, StandardCharsets.UTF_8));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, answer.type);
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            if (keepAlive) {
                response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                context.writeAndFlush(response);
            } else {
                context.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }
}
