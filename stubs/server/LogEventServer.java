// Stand-in for the game's log server (not rebuilt): it answers each GET of LoginService.asmx/LogEvent
// with 200 and hands on the path and query it received. The app reaches it through the JVM's
// http.proxyHost / http.proxyPort settings.
// Run: java -cp target/classes server.LogEventServer [port]   (default 18080)
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.Consumer;

public class LogEventServer {
    public static HttpServer start(int port, Consumer<String> received) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/LoginService.asmx/LogEvent", exchange -> {
            URI uri = exchange.getRequestURI();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.accept(exchange.getRequestMethod() + " " + uri.getRawPath() + "?" + uri.getRawQuery());
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, System.out::println);
    }
}
