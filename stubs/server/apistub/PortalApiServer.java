/*
 * Stand-in for the portal's API server (it can't be had here), listening on this machine only:
 * http on port 8080 for the "sxjk" host, https on port 443 for the "sxjkcode" host, the names
 * pointed at 127.0.0.1 by stubs/server/hosts. The https certificate is made at start for that
 * name and written to the trust store that the JVM's javax.net.ssl.trustStore names.
 *   POST api/front/jksx/checkVersion?mobileVersion=  (http host) compared with latest-version.properties
 *   GET  api/front/jksx/checkQrcode?str=  (https host) the sign parameter of the scanned text, else qt
 * A request without cookies gets a session cookie; lastCookie holds the cookies of the last request.
 */
package apistub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class PortalApiServer {
    private static final List<String> SIGNS = Arrays.asList("gj", "xa", "ak", "wn", "xy", "ya", "tc");
    public static volatile String lastCookie;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("code.health-portal.example").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("code", certificate.certificate());
        try (OutputStream out = new FileOutputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            trust.store(out, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        for (HttpServer server : Arrays.asList(http, https)) {
            server.createContext("/", PortalApiServer::handle);
            server.start();
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (lastCookie == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Max-Age=86400; Path=/");
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = null;
        boolean codeHost = exchange instanceof HttpsExchange;
        if (!codeHost && path.equals("/api/front/jksx/checkVersion") && exchange.getRequestMethod().equals("POST")) {
            answer = checkVersion(query.get("mobileVersion"));
        } else if (codeHost && path.equals("/api/front/jksx/checkQrcode") && exchange.getRequestMethod().equals("GET")) {
            answer = checkQrcode(query.get("str"));
        }
        byte[] body = answer == null ? "{\"code\":\"404\",\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8)
                : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> checkVersion(String mobileVersion) throws java.io.IOException {
        Properties latest = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/latest-version.properties"), StandardCharsets.UTF_8)) {
            latest.load(in);
        }
        Map<String, Object> answer = new HashMap<>();
        if (mobileVersion == null || compare(mobileVersion, latest.getProperty("version")) >= 0) {
            answer.put("code", "201");
            answer.put("message", "已是最新版本");
            return answer;
        }
        Map<String, Object> apkVersion = new HashMap<>();
        apkVersion.put("filePath", latest.getProperty("filePath"));
        apkVersion.put("description", latest.getProperty("description"));
        apkVersion.put("isMustBeUpData", compare(mobileVersion, latest.getProperty("minVersion")) < 0 ? 1 : 0);
        Map<String, Object> info = new HashMap<>();
        info.put("body", apkVersion);
        answer.put("code", "200");
        answer.put("message", "新版本 " + latest.getProperty("version"));
        answer.put("body", info);
        return answer;
    }

    /** Compares dotted versions number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i].trim()) : 0) - (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static Map<String, Object> checkQrcode(String str) {
        String sign = "qt";
        if (str != null && str.contains("?")) {
            for (String pair : str.substring(str.indexOf('?') + 1).split("&")) {
                if (pair.startsWith("sign=") && SIGNS.contains(pair.substring(5))) {
                    sign = pair.substring(5);
                }
            }
        }
        Map<String, Object> body = new HashMap<>();
        body.put("data", sign);
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", "200");
        answer.put("message", "ok");
        answer.put("body", body);
        return answer;
    }
}
