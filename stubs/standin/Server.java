/*
 * Stand-in for the two servers the game calls over HTTP, which no registry serves (plain Java,
 * not MIDlet-side): the WAP activation server /bizcontrol/OrderSingleGame, a licence check that
 * always refuses (status 115, "not ordered"), and the purchase confirmation /checkInapp.php,
 * billing, which answers "unpaid" unless a test's own call has set paid.
 * Run: java -cp target/classes standin.Server 8765 (the game finds it through STA-Host in sta.jad).
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class Server implements HttpHandler {
    public static volatile boolean paid;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Server());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public void handle(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        String path = x.getRequestURI().getPath();
        byte[] body = (path.equals("/checkInapp.php") ? (paid ? "paid" : "unpaid")
                : path.equals("/bizcontrol/OrderSingleGame") ? "hRet=1\r\nstatus=115\r\n" : "").getBytes();
        x.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
