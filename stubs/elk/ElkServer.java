// Stand-in for the ELK log server: takes the POSTed documents on a port of this machine and keeps them.
package elk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElkServer {
    private final HttpServer mServer;
    private final List<String> mDocuments = new CopyOnWriteArrayList<>();

    public ElkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            // Keeps every request body whatever its path or method, without the JSON check
            // Elasticsearch makes before indexing.
            mDocuments.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public List<String> getDocuments() {
        return mDocuments;
    }

    public void stop() {
        mServer.stop(0);
    }
}
