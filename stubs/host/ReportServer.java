/*
 * Stand-in for the report server, which is outside the app: HTTPS on 127.0.0.1:PORT with a
 * self-signed certificate (SAN IP:127.0.0.1, DNS:localhost) that is the app's asset
 * certificates/digicert.crt; its private key is stubs/host/report-server.key (PKCS#8 PEM).
 * It takes POSTs of device facts (/devicefacts) and test results (/testresult), checks that the
 * Authorization header is the API key the host gave it (as APIKeyService sends it: Base64 of the
 * key's bytes) and that the body is the JSON expected, keeps what it accepted, and answers
 * {"responseCode":0} (or the answer a test sets); 401 {"responseCode":1} for a wrong key, 400
 * {"responseCode":2} for a bad body.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportServer {

    /** The port that the upload_url_* strings name. */
    public static final int PORT = 18443;
    public static final String DEVICE_FACTS_PATH = "/devicefacts";
    public static final String TEST_RESULT_PATH = "/testresult";

    private static final String KEY_FILE = "stubs/host/report-server.key";
    private static final String CERT_FILE = "src/main/assets/certificates/digicert.crt";

    private final HttpsServer mServer;
    private final String mAuthorization;
    private final List<JsonObject> mDeviceFacts = new ArrayList<>();
    private final List<JsonObject> mTestResults = new ArrayList<>();
    private int mPosts;
    private String mAnswer;

    private ReportServer(HttpsServer server, String apiKey) {
        mServer = server;
        mAuthorization = Base64.getEncoder().encodeToString(apiKey.getBytes(StandardCharsets.ISO_8859_1));
        server.createContext(DEVICE_FACTS_PATH, exchange -> handle(exchange, true));
        server.createContext(TEST_RESULT_PATH, exchange -> handle(exchange, false));
        server.start();
    }

    /**
     * Starts the server on PORT with the app's certificate (paths relative to the project root).
     *
     * @param apiKey the key the credential-manager stand-in hands out
     */
    public static ReportServer start(String apiKey) throws IOException {
        try {
            String pem = new String(Files.readAllBytes(Paths.get(KEY_FILE)), StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
            Certificate certificate;
            try (InputStream in = new FileInputStream(CERT_FILE)) {
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            char[] password = "report".toCharArray();
            KeyStore identity = KeyStore.getInstance("PKCS12");
            identity.load(null, null);
            identity.setKeyEntry("server", key, password, new Certificate[] {certificate});
            return start(apiKey, identity, password);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server on PORT with another identity (key and certificate) than the app's. */
    public static ReportServer start(String apiKey, KeyStore identity, char[] password) throws IOException {
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(identity, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return new ReportServer(server, apiKey);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Device-facts documents accepted so far. */
    public synchronized List<JsonObject> getDeviceFacts() {
        return new ArrayList<>(mDeviceFacts);
    }

    /** Test-result documents accepted so far. */
    public synchronized List<JsonObject> getTestResults() {
        return new ArrayList<>(mTestResults);
    }

    /** Answers the posts it accepts with this body instead of {"responseCode":0} (null: that again). */
    public synchronized void setAnswer(String body) {
        mAnswer = body;
    }

    /** Number of POSTs received, accepted or not. */
    public synchronized int getPostCount() {
        return mPosts;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange, boolean deviceFacts) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, 3);
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JsonObject json = parse(new String(body, StandardCharsets.UTF_8));
        synchronized (this) {
            mPosts++;
            if (!mAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, 1);
                return;
            }
            if (json == null || !(deviceFacts ? isDeviceFacts(json) : isTestResult(json))) {
                reply(exchange, 400, 2);
                return;
            }
            (deviceFacts ? mDeviceFacts : mTestResults).add(json);
            if (mAnswer != null) {
                reply(exchange, 200, mAnswer);
                return;
            }
        }
        reply(exchange, 200, 0);
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {"imei": id, "list": [{"id", "value", "status"?}...], "detailedDeviceFacts"?: [...]} */
    private static boolean isDeviceFacts(JsonObject json) {
        if (!isText(json, "imei") || !json.has("list") || !json.get("list").isJsonArray()) {
            return false;
        }
        for (JsonElement fact : json.getAsJsonArray("list")) {
            if (!fact.isJsonObject() || !isText(fact.getAsJsonObject(), "id")
                    || !fact.getAsJsonObject().has("value")
                    || !fact.getAsJsonObject().get("value").isJsonPrimitive()) {
                return false;
            }
        }
        return true;
    }

    /** {"deviceId", "testName", "testResult", "testDate": ms} */
    private static boolean isTestResult(JsonObject json) {
        return isText(json, "deviceId") && isText(json, "testName") && isText(json, "testResult")
                && json.has("testDate") && json.get("testDate").isJsonPrimitive()
                && json.getAsJsonPrimitive("testDate").isNumber();
    }

    private static boolean isText(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                && !value.getAsString().isEmpty();
    }

    private static void reply(HttpExchange exchange, int status, int responseCode) throws IOException {
        reply(exchange, status, "{\"responseCode\":" + responseCode + "}");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // No keep-alive: a test may stop this server and start another on the same port.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
