/*
 * Stand-in for the app's content server (data-service.example), which cannot be had here: a small
 * working replacement that serves HTTPS from a data folder.
 */
package dataservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The data folder holds a folder per code, named as the code, with one data set: its name.xml,
 * name.dat and, for each ImageTarget of the XML, a video named after the target (target.mp4).
 * <ul>
 * <li>POST /api/dataSetInfoList {pinCode, devNo, langCd}: for a code it holds, xmlFilePath and
 * datFilePath ({name, url}) and imgFilePath ([{id, video}], one per ImageTarget); for any other
 * code resCd and resMsg.</li>
 * <li>GET /files/&lt;code&gt;/&lt;file&gt;: the files those URLs name.</li>
 * </ul>
 * Its key is the key store that javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword name.
 */
public class ContentServer {

    private final File dataFolder;

    private ContentServer(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Starts serving the data folder on this machine's loopback address at the port. */
    public static HttpsServer start(File dataFolder, int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        final ContentServer content = new ContentServer(dataFolder);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/dataSetInfoList", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                content.dataSetInfoList(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                content.file(exchange);
            }
        });
        server.start();
        return server;
    }

    /** Usage: ContentServer &lt;data folder&gt; [port, 443 by default] */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Content server stand-in serving " + args[0]);
    }

    private void dataSetInfoList(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String pinCode = new JSONObject(body.toString("UTF-8")).getString("pinCode");

            File folder = codeFolder(pinCode);
            File[] xmls = folder == null ? null : folder.listFiles((dir, name) -> name.endsWith(".xml"));
            if (xmls == null || xmls.length == 0) {
                answer.put("resCd", "E0001");
                answer.put("resMsg", "No content for code " + pinCode);
            } else {
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + pinCode + "/";
                String xmlName = xmls[0].getName();
                String datName = xmlName.substring(0, xmlName.length() - 4) + ".dat";
                answer.put("xmlFilePath", new JSONObject().put("name", xmlName).put("url", base + xmlName));
                answer.put("datFilePath", new JSONObject().put("name", datName).put("url", base + datName));
                JSONArray targets = new JSONArray();
                NodeList imageTargets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmls[0])
                        .getElementsByTagName("ImageTarget");
                for (int i = 0; i < imageTargets.getLength(); i++) {
                    String id = ((Element) imageTargets.item(i)).getAttribute("name");
                    targets.put(new JSONObject().put("id", id).put("video", base + id + ".mp4"));
                }
                answer.put("imgFilePath", targets);
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
    }

    /** The folder of a code, or null for a code that is no plain folder name. */
    private File codeFolder(String code) {
        if (code.isEmpty() || code.contains("/") || code.contains("\\") || code.startsWith("."))
            return null;
        return new File(dataFolder, code);
    }

    private void file(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/files/".length()).split("/");
        File folder = parts.length == 2 ? codeFolder(parts[0]) : null;
        File file = folder == null || parts[1].startsWith(".") ? null : new File(folder, parts[1]);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
