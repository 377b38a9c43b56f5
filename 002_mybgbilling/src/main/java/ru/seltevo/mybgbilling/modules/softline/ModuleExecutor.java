/*
 * Servlet that answers GET and POST alike with bytes fetched from the billing server. It reads the
 * billing URL from the system property my.bgbilling.url, falling back to bgbilling.url in the
 * Groovy config file. In that URL the executer path is swapped for softlineexecutor plus the
 * incoming query string. The fetched body is sent back unchanged.
 */
package ru.seltevo.mybgbilling.modules.softline;

import groovy.util.ConfigObject;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.groovy.GroovyBeanBuilder;

//проксирует запрос картинки в биллинг, передавая строку запроса как есть
@WebServlet(name = "SoftLineExecutor", urlPatterns = {"/softlineexecutor/*"})
public class ModuleExecutor extends HttpServlet
{
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doGet(req, resp);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The content type is set to PNG whatever the upstream server returns.
        resp.setContentType("image/png");
        HttpURLConnection connection = getURLConnection(req);
        byte[] response = getResponseByteArray(connection);
        resp.getOutputStream().write(response);
    }

    private HttpURLConnection getURLConnection(HttpServletRequest request) throws IOException {
        try {
            GroovyBeanBuilder bb = new GroovyBeanBuilder();
            // The config file is loaded and flattened again on every request; nothing is cached
            // between calls.
            ConfigObject configObject = bb.load(getServletContext().getResourceAsStream("/WEB-INF/mybgbilling-conf.groovy"), "mybgbilling-conf.groovy");
            Map<Object, Object> configMap = configObject.flatten();
            String billingUrl = System.getProperty("my.bgbilling.url", (String) configMap.get("bgbilling.url"));

            // For example, a base URL ending in /executer with the query
            // moduleId=1&productId=5&typeProduct=0 becomes
            // /softlineexecutor/?moduleId=1&productId=5&typeProduct=0. String.replace changes
            // every occurrence of executer in the URL.
            URL url = new URL(billingUrl.replace("executer", "softlineexecutor/?" + request.getQueryString()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            return connection;
        } catch (BGException e) {
            // A config load failure is wrapped so that doGet can stay within its IOException
            // signature.
            throw new IOException(e);
        }
    }

    private byte[] getResponseByteArray(HttpURLConnection connection) throws IOException {
        if (connection == null) {
            return new byte[0];
        }

        // For HttpURLConnection an HTTP error status makes getInputStream throw IOException, which
        // propagates out of doGet.
        InputStream inputStream = connection.getInputStream();
        if (inputStream != null) {
            return inputStream.readAllBytes();
        }

        return new byte[0];
    }
}
