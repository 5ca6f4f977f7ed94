package com.drarimex.wlp.ideal.idealconnector;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves src/main/webapp (web.xml, struts-config, pages) from an embedded Jetty on loopback, once,
 * with the acquirer stand-in started; each instance is one browser session.
 */
public class TestWebApp {

    private static Server server;
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    public static synchronized void start() throws Exception {
        TestAcquirer.start();
        if (server == null) {
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            // No port is set, so the connector takes a free one when the server starts.
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            // Puts annotation scanning ahead of the jetty-web.xml step in the server's
            // configuration list.
            Configuration.ClassList.setServerDefault(server).addBefore(
                    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
            // With parent loader priority, the webapp loads classes from the test class path
            // first. It therefore sees the same static IdealMpiProperties that TestAcquirer.set
            // changes.
            webapp.setParentLoaderPriority(true);
            // Limits the container jars scanned for tag libraries and other META-INF resources to
            // the Struts and apache-jsp jars.
            webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                    ".*/struts-[^/]*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
            server.setHandler(webapp);
            server.start();
        }
    }

    public String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    public String post(String path, String form) throws Exception {
        return send(HttpRequest.newBuilder(uri(path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    private static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
    }

    private String send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
