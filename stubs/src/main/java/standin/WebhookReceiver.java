// Stand-in for a Discord webhook: an HTTP server on 127.0.0.1 at the port given on the command
// line. It prints each body it receives and answers 204, as Discord does.
package standin;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class WebhookReceiver {

    private WebhookReceiver() {
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                System.out.println("[webhook] " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        System.out.println("Webhook receiver on http://127.0.0.1:" + port + "/");
    }
}
