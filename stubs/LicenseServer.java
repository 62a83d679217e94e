// Stand-in for the vendor's license server, which can't be had here. It always refuses: every request gets 403 and a
// line naming the license id it refuses, and it issues no license. Run alone as `java stubs/LicenseServer.java 8089`.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String id = null;
      for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
        if (parameter.startsWith("id=")) {
          id = parameter.substring(3);
        }
      }

      byte[] body = ("No license for id " + id + ": this stand-in license server refuses every request\n")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(403, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }
}
