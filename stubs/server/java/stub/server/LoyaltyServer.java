// The project's stand-in for the loyalty server (https://loyalty-api.example), written for tests
// and the start command. It is not the real server: it only answers the app's requests, from
// in-memory state seeded by stubs/server/seed.json.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * HTTPS server on 127.0.0.1:443 (system property stub.server.port overrides the port) reading its
 * files from stubs/server (system property stub.server.dir overrides it).
 *
 * <p>Robolectric loads test classes, this one included, again in its sandbox class loader, where
 * the statics are a second, empty copy. The copy that started the server therefore registers a
 * JMX bean, and reset()/requests()/start() called from any other copy go through that bean.
 */
public final class LoyaltyServer {
    static final Path DIR = Paths.get(System.getProperty("stub.server.dir", "stubs/server"));
    private static final int PORT = Integer.getInteger("stub.server.port", 443);
    private static final String API = "/psmclsapi/";
    private static final String TOKEN_PATH = "/psmclsauth/oauth/token";
    private static final Pattern BEARER = Pattern.compile("(?i)\\s*bearer\\s+(\\S+)\\s*");
    private static final Pattern IMG = Pattern.compile("/img/([A-Za-z0-9_.-]+)\\.png");

    private static final Object LOCK = new Object();
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** Issued tokens, token to member email. They survive reset(). */
    private static final Map<String, String> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();
    private static State state;
    private static HttpsServer server;
    private static SSLEngine warmEngine;

    /** JMX view of the running server, shared by every class loader copy of this class. */
    public interface Control {
        void reset();

        List<String> getRequests();
    }

    private LoyaltyServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in loyalty server on https://loyalty-api.example:" + PORT
                + " (127.0.0.1), seed " + DIR.resolve("seed.json").toAbsolutePath());
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    public static synchronized void start() {
        if (server != null || remote() != null) {
            return;
        }
        try {
            synchronized (LOCK) {
                if (state == null) {
                    state = State.load(DIR.resolve("seed.json"));
                }
            }
            // Once Conscrypt is a JVM-wide provider, JSSE's X25519/X448 key shares come from it
            // and every JDK handshake fails ("Could not generate XDH keypair"); NIST curves work.
            // Read once when JSSE initialises, which is why this runs before anything else TLS.
            if (System.getProperty("jdk.tls.namedGroups") == null) {
                System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1,secp521r1");
            }
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(DIR.resolve("tls/server.p12"))) {
                ks.load(in, pw);
            }
            // The JDK's own TLS provider, initialised before Robolectric installs Conscrypt.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            warmEngine = ctx.createSSLEngine();
            warmEngine.setUseClientMode(false);

            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.createContext("/", LoyaltyServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "loyalty-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new Control() {
                public void reset() {
                    resetLocal();
                }

                public List<String> getRequests() {
                    return requestsLocal();
                }
            }, Control.class), name());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in loyalty server could not start on 127.0.0.1:"
                    + PORT + " (port in use, or not root?)", e);
        }
    }

    /** Re-seeds the state from seed.json and clears the request log. Issued tokens stay valid. */
    public static void reset() {
        Control c = remote();
        if (c != null && server == null) {
            c.reset();
        } else {
            resetLocal();
        }
    }

    /** "METHOD uri" of every request received since the last reset, oldest first. */
    public static List<String> requests() {
        Control c = remote();
        return c != null && server == null ? new ArrayList<>(c.getRequests()) : requestsLocal();
    }

    private static void resetLocal() {
        synchronized (LOCK) {
            state = State.load(DIR.resolve("seed.json"));
            REQUESTS.clear();
        }
    }

    private static List<String> requestsLocal() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static ObjectName name() throws Exception {
        return new ObjectName("stub.server:type=LoyaltyServer");
    }

    /** The bean registered by the copy of this class that runs the server, if any. */
    private static Control remote() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName n = name();
            if (!mbs.isRegistered(n)) {
                return null;
            }
            return new Control() {
                public void reset() {
                    try {
                        mbs.invoke(n, "reset", null, null);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }

                @SuppressWarnings("unchecked")
                public List<String> getRequests() {
                    try {
                        return (List<String>) mbs.getAttribute(n, "Requests");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String uri = ex.getRequestURI().toString();
        REQUESTS.add(method + " " + uri);
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = form(q < 0 ? "" : uri.substring(q + 1));
            Matcher img = IMG.matcher(path);
            if (method.equals("GET") && img.matches()) {
                send(ex, 200, "image/png", png(img.group(1)));
                return;
            }
            JsonElement out;
            synchronized (LOCK) {
                out = route(ex, method, path, params, body);
            }
            send(ex, 200, "application/json;charset=UTF-8", json(out));
        } catch (ApiError e) {
            JsonObject err = new JsonObject();
            err.addProperty("code", e.status);
            err.addProperty("url", path);
            err.addProperty("exceptionMessage", e.getMessage());
            err.addProperty("internalMessage", e.getMessage());
            send(ex, e.status, "application/json;charset=UTF-8", json(err));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("code", 500);
            err.addProperty("url", path);
            err.addProperty("exceptionMessage", "Internal server error");
            err.addProperty("internalMessage", String.valueOf(e));
            send(ex, 500, "application/json;charset=UTF-8", json(err));
        } finally {
            ex.close();
        }
    }

    private static JsonElement route(HttpExchange ex, String method, String path,
                                     Map<String, String> p, byte[] body) {
        State s = state;
        if (path.equals(TOKEN_PATH) && method.equals("POST")) {
            Map<String, String> f = new HashMap<>(p);
            f.putAll(form(new String(body, StandardCharsets.UTF_8)));
            return token(s, f);
        }
        if (!path.startsWith(API)) {
            throw new ApiError(404, "Not found");
        }
        String op = method + " " + path.substring(API.length() - 1);
        switch (op) {
            case "POST /members/create":
                return s.createMember(parse(body));
            case "POST /members/activate":
                return s.activate(p.get("email"));
            case "POST /members/forgot":
                return s.forgot(p.get("email"));
            default:
                break;
        }
        String me = authorise(s, ex);
        switch (op) {
            case "GET /members/byemail":
                return s.out(s.requireMember(p.get("email")));
            case "POST /members/updatetoken":
                return s.updatePushToken(p);
            case "POST /members/card":
                return s.addCard(p.get("email"), p.get("cardtype"));
            case "GET /members/conversion/bymerchant":
                return s.conversion();
            case "GET /mastermembercard":
                return s.out(s.cardTypes);
            case "GET /advert":
                return State.page(s.out(s.adverts), p);
            case "GET /promo":
                return State.page(s.out(s.deals), p);
            case "GET /news/bymember":
                return s.news(p.get("email"), p);
            case "GET /voucher/getbyemail":
                return s.vouchers(p.get("email"), p);
            case "GET /voucher/summary":
                return s.voucherSummary(p.get("email"));
            case "POST /voucher/transfer":
                return s.transferVoucher(me, p.get("email"), p.get("code"));
            case "GET /transaction/listbymember":
                return s.transactions(me, p);
            case "GET /transaction/lastauthreq":
                return s.lastAuthRequest(me, p.get("cardno"));
            default:
                break;
        }
        if (op.startsWith("PUT /transaction/authreq/")) {
            return s.decide(me, op.substring("PUT /transaction/authreq/".length()), p.get("status"));
        }
        throw new ApiError(404, "No handler for " + method + " " + path);
    }

    private static JsonElement token(State s, Map<String, String> f) {
        String email;
        if ("password".equals(f.get("grant_type"))) {
            JsonObject m = s.member(f.get("username"));
            if (m == null || !m.get("_password").getAsString().equals(f.get("password"))) {
                throw new ApiError(400, "Bad credentials");
            }
            if (!"ACTIVE".equals(m.get("_state").getAsString())) {
                throw new ApiError(400, "Member is not active");
            }
            email = m.get("email").getAsString();
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            email = f.get("refresh_token") == null ? null : REFRESH.get(f.get("refresh_token"));
            if (email == null) {
                throw new ApiError(400, "Invalid refresh token");
            }
        } else {
            throw new ApiError(400, "Unsupported grant type");
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        ACCESS.put(access, email);
        REFRESH.put(refresh, email);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        t.addProperty("token_type", "bearer");
        t.addProperty("expires_in", 43199);
        return t;
    }

    /** The email of the member whose access token the request carries, else 401. */
    private static String authorise(State s, HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = h == null ? null : BEARER.matcher(h);
        String email = m != null && m.matches() ? ACCESS.get(m.group(1)) : null;
        if (email == null || s.member(email) == null) {
            throw new ApiError(401, "Full authentication is required to access this resource");
        }
        return email;
    }

    private static JsonObject parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "Malformed JSON body");
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] json(JsonElement e) {
        return State.GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A solid-colour PNG whose colour depends on the name. */
    private static byte[] png(String name) {
        return PNGS.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, y < 120 ? rgb : 0xffffff);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", bos);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bos.toByteArray();
        });
    }

    /** An error answered as an ErrorInfo body with this HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
