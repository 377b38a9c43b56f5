/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.http.HttpServletRequest;

public class FileDownload {

    /** A Content-Disposition value with the name both plain and UTF-8 encoded (RFC 6266). */
    public static String getContentDisposition(HttpServletRequest request, String fileName, boolean inline) {
        String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        String ascii = fileName.replaceAll("[^\\x20-\\x7e]|\"", "_");
        return (inline ? "inline" : "attachment") + "; filename=\"" + ascii + "\"; filename*=UTF-8''" + encoded;
    }
}
