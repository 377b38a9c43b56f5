/*
 * Posts a request as a UTF-8 URL-encoded form and hands back the answer either as a parsed DOM
 * Document or as a streamed DataSource. setUser must come before any post, since post adds the
 * stored user and password to every form. postData keeps the parsed answer in a field that
 * getDocument reads, so each later postData on the same instance replaces the earlier result. Any
 * status other than 200 becomes a BGException before the body is read.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.activation.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * A plain request to the billing server's executer: the request's module, module id, action, contract and
 * attributes, with the user and password, posted as a form. The answer is an XML document, or a file.
 */
public class TransferData {

    private final URL url;
    private String user;
    private String password;
    /**
     * Null until the first postData that parses its answer.
     */
    private Document document;

    public TransferData(URL url) {
        this.url = url;
    }

    public void setUser(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Sends the request and parses the answer, which getDocument then returns. */
    public void postData(Request request) throws IOException, BGException {
        HttpURLConnection connection = post(request);
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejecting any DOCTYPE keeps DTDs and entity expansion out of parsing; an answer that
            // has one fails and becomes a BGException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new BGException(e.getMessage(), e);
        }
    }

    public Document getDocument() {
        return document;
    }

    /** Sends the request and hands on the answer as a file. */
    public HTTPDataSource getDataSource(Request request) throws IOException, BGException {
        // The connection stays open: the caller reads the body through the returned source's
        // getInputStream and must close that stream.
        return new HTTPDataSource(post(request));
    }

    private HttpURLConnection post(Request request) throws IOException, BGException {
        // Copies the attributes in their order so that user and pswd can be added without touching
        // the request. If the attributes already hold either name, the stored credential replaces
        // the value but keeps its place.
        Map<String, String> form = new LinkedHashMap<>(request.getAttributes());
        form.put("user", user);
        form.put("pswd", password);
        StringJoiner body = new StringJoiner("&");
        // Example: attributes {action=GetBalance, cid=5} with user "a b" give
        // "action=GetBalance&cid=5&user=a+b&pswd=…". A null value, such as a password that was
        // never set, is sent as an empty field.
        form.forEach((name, value) -> body.add(URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(value != null ? value : "", StandardCharsets.UTF_8)));

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode completes the exchange; the error message carries both the code and the
        // reason phrase.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new BGException("Billing server answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        return connection;
    }

    /**
     * A file answer: its name from the Content-Disposition header, its type and its body.
     */
    public static class HTTPDataSource implements DataSource {

        private final HttpURLConnection connection;

        HTTPDataSource(HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public String getName() {
            // Example: a header of attachment; filename="bill.pdf" gives the index of filename=,
            // the text from 9 characters later (the length of "filename="), and bill.pdf once the
            // quotes are removed. Any text after the name stays in it. Without the header or
            // without filename= the name is null.
            String disposition = connection.getHeaderField("Content-Disposition");
            int index = disposition != null ? disposition.indexOf("filename=") : -1;
            return index >= 0 ? disposition.substring(index + 9).replace("\"", "").trim() : null;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        public String getContentType() {
            return connection.getContentType();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // The answer can only be read; writing always fails.
            throw new IOException("The answer of the billing server is read-only");
        }
    }
}
