// Stand-in for the web services that the module calls at fixed hosts: the Droi service, the three
// emoji search APIs and the images that their answers name. One local server answers them all from
// its own small data; the JVM's proxy settings lead the code's own URLs to it, and https goes
// through CONNECT with a certificate for those hosts that this JVM is made to trust.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class WebStandIn extends Dispatcher {
    /** The most results that a search answers in one page, whatever page size is asked for. */
    public static final int PAGE_SIZE = 4;

    /** Image file and title; a search matches the titles that contain its keyword. */
    static final String[][] CATALOGUE = {
            {"e1.gif", "哈哈 大笑"}, {"e2.png", "哈哈 捂脸"}, {"e3.gif", "哈哈 猫"},
            {"e4.png", "哈哈 狗"}, {"e5.gif", "哈哈 熊猫"}, {"e6.png", "哈哈 再见"},
            {"e7.gif", "哈哈 点赞"}, {"e8.png", "哈哈 无语"}, {"e9.gif", "猫 睡觉"},
    };
    /** Version and message of the About objects. */
    public static final String[][] ABOUT = {
            {"1.0", "表情搜索 1.0：在QQ聊天中搜索表情。"},
            {"2.0", "表情搜索 2.0：三个表情源，收藏表情，长按预览。"},
    };
    static final Set<String> FORBIDDEN_IMEIS = Set.of("000000000000000");

    /** The imeis that the device post has received. */
    public final Set<String> imeis = ConcurrentHashMap.newKeySet();
    /** Host and target of each request answered, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private final MockWebServer httpsProxy = new MockWebServer();
    private final MockWebServer httpProxy = new MockWebServer();

    /** Starts the server and points this JVM's http and https traffic at it. */
    public static WebStandIn start() throws IOException {
        WebStandIn web = new WebStandIn();
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate leaf = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.droibaas.com")
                .addSubjectAlternativeName("www.doutula.com")
                .signedBy(root).build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCerts.sslSocketFactory());

        web.httpsProxy.useHttps(serverCerts.sslSocketFactory(), true);
        web.httpsProxy.setDispatcher(web);
        web.httpProxy.setDispatcher(web);
        web.httpsProxy.start();
        web.httpProxy.start();
        System.setProperty("https.proxyHost", web.httpsProxy.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(web.httpsProxy.getPort()));
        System.setProperty("http.proxyHost", web.httpProxy.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(web.httpProxy.getPort()));
        return web;
    }

    /** Stops answering; the proxy settings stay, so the code's requests then fail. */
    public void stop() throws IOException {
        httpsProxy.shutdown();
        httpProxy.shutdown();
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String host = request.getHeader("Host").replaceFirst(":\\d+$", "");
        // An http proxy gets the absolute URL in the request line, a tunnel gets only the path.
        String target = request.getRequestLine().split(" ")[1];
        if (!target.startsWith("/")) {
            target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
        }
        requests.add(host + target);
        String path = target.split("\\?")[0];
        Map<String, String> query = new HashMap<>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
        }
        try {
            if (path.startsWith("/img/")) {
                return image(path.substring(5));
            }
            switch (host + path) {
                case "api.droibaas.com/rest/objects/v2/About":
                    return json(about(JsonParser.parseString(query.get("where")).getAsJsonObject().get("ver").getAsString()));
                case "api.droibaas.com/api/v2/query":
                    return json(device(JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject()));
                case "www.doutula.com/api/search":
                    return json(doutula(host, query.get("keyword"), Integer.parseInt(query.get("page"))));
                case "op.xuanbiaoqing.com/api/search/pic/":
                    return json(xuanbiaoqing(host, query.get("keyword"), Integer.parseInt(query.get("page"))));
                case "api.jiefu.tv/app2/api/dt/shareItem/search.html":
                    return json(jiefu(host, query.get("keyWord"), Integer.parseInt(query.get("pageNum")),
                            Integer.parseInt(query.get("pageSize"))));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (RuntimeException | IOException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private MockResponse json(Object answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(answer));
    }

    private MockResponse image(String name) throws IOException {
        InputStream in = WebStandIn.class.getResourceAsStream("/catalogue/" + name);
        if (in == null) {
            return new MockResponse().setResponseCode(404);
        }
        try (InputStream is = in) {
            return new MockResponse().setHeader("Content-Type", name.endsWith(".gif") ? "image/gif" : "image/png")
                    .setBody(new Buffer().readFrom(is));
        }
    }

    private Map<String, Object> about(String ver) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String[] about : ABOUT) {
            if (about[0].equals(ver)) {
                result.add(Map.of("ver", about[0], "msg", about[1]));
            }
        }
        return Map.of("Code", 0, "Count", result.size(), "Result", result);
    }

    private Map<String, Object> device(JsonObject body) {
        String imei = body.get("imei").getAsString();
        boolean hasImei = !imeis.add(imei);
        return Map.of("Code", 0, "Result", Map.of("isForbid", FORBIDDEN_IMEIS.contains(imei), "hasImei", hasImei, "Msg", "ok"));
    }

    /** The catalogue entries matching the keyword, as pages of the given size. */
    private List<String[]> matches(String keyword) {
        List<String[]> found = new ArrayList<>();
        for (String[] entry : CATALOGUE) {
            if (!keyword.isEmpty() && entry[1].contains(keyword)) {
                found.add(entry);
            }
        }
        return found;
    }

    private static List<String[]> page(List<String[]> found, int index, int size) {
        int from = Math.min(found.size(), index * size);
        return found.subList(from, Math.min(found.size(), from + size));
    }

    private static String imageUrl(String host, String[] entry) {
        return (host.equals("www.doutula.com") ? "https://" : "http://") + host + "/img/" + entry[0];
    }

    private Map<String, Object> doutula(String host, String keyword, int page) {
        List<String[]> found = matches(keyword);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] entry : page(found, page - 1, PAGE_SIZE)) {
            list.add(Map.of("image_url", imageUrl(host, entry), "out_id", list.size() + 1, "desc", entry[1]));
        }
        return Map.of("status", 1, "data", Map.of("more", page * PAGE_SIZE < found.size() ? 1 : 0, "list", list));
    }

    private Map<String, Object> xuanbiaoqing(String host, String keyword, int page) {
        List<String[]> found = matches(keyword);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] entry : page(found, page - 1, PAGE_SIZE)) {
            list.add(Map.of("id", entry[0], "title", entry[1], "pic", imageUrl(host, entry)));
        }
        int totalPage = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return Map.of("status", true, "msg", "", "data", Map.of("currentPage", page, "totalPage", totalPage, "list", list));
    }

    private Map<String, Object> jiefu(String host, String keyword, int pageNum, int pageSize) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] entry : page(matches(keyword), pageNum, Math.min(pageSize, PAGE_SIZE))) {
            data.add(Map.of("id", data.size() + 1, "name", entry[1], "picPath", imageUrl(host, entry), "gifPath", imageUrl(host, entry)));
        }
        return Map.of("result", true, "code", "0", "data", data);
    }
}
