// Stand-in for the platform's open-count server, which is not part of this library. It counts push
// opens per send id: POST /push/open with send_id=<id> answers the count so far and prints
// "open <id> <count>". Run: java stubs/OpenCountServer.java PORT (0 takes a free port; it prints
// "listening on <port>").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenCountServer {

    private static final Map<String, Integer> opens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/push/open", OpenCountServer::countOpen);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static void countOpen(HttpExchange exchange) throws IOException {
        String sendId = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                if (field.startsWith("send_id=")) sendId = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
            }
        }
        if (sendId == null || sendId.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        int count = opens.merge(sendId, 1, Integer::sum);
        System.out.println("open " + sendId + " " + count);
        byte[] response = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }
}
