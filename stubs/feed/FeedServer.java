/*
 * One background thread accepts and answers connections one at a time until the socket is closed.
 * Each connection carries a single request and is closed after the reply. The socket is bound
 * before start returns, so a caller passing port 0 can read the chosen port from it at once.
 */
package feed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the FAQ feed's server (res_URL) and for the site that handleXML's network probe asks.
 * The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=the port), so the
 * code's URLs stay as they are. For any host it answers a GET from the folder it was started on: the
 * file that the path names (200 with its bytes), 200 for a path that names a folder (or no path, as
 * the probe asks), 404 otherwise. Closing the returned socket stops it.
 *
 * Run: java stubs/feed/FeedServer.java stubs/site 8080
 */
public class FeedServer {

    public static ServerSocket start(File folder, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // A proxy's request line names the whole URL: GET http://host/path HTTP/1.1
                    File file = new File(folder, URI.create(in.readLine().split(" ")[1]).getPath());
                    while (!in.readLine().isEmpty()) {
                        // the request's headers are not needed
                    }
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    OutputStream out = socket.getOutputStream();
                    out.write(((file.exists() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                } catch (Exception e) {
                    // a broken request is dropped; a closed server ends the loop
                }
            }
        }).start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " as a proxy on 127.0.0.1:" + server.getLocalPort());
    }
}
