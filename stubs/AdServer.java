// Stand-in for the ad service's server, which is not rebuilt here. It serves the pushes' pictures from
// a folder (GET) and takes the SDK's stats events (POST), printing each body on one line and answering 200.
// Run: java stubs/AdServer.java PORT FOLDER
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] out = new byte[0];
            int status = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                System.out.println(new String(body, StandardCharsets.UTF_8).replace('\n', ' '));
            } else {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
                if (Files.isRegularFile(file)) {
                    out = Files.readAllBytes(file);
                } else {
                    status = 404;
                }
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.out.println("ad server on port " + args[0] + ", serving " + folder);
    }
}
