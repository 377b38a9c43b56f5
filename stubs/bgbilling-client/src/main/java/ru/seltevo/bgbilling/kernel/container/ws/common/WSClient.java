/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.container.ws.common;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.HandlerResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Builds JAX-WS ports for the billing server's services from their WSDL at {@code <url>/FooService?wsdl}. A call of
 * {@code a.b.FooService} for module id 3 goes to {@code <url>/FooService?mid=3}; every port runs the handlers of
 * {@link #newHandlerResolver}.
 */
public abstract class WSClient {

    private final boolean staticCache;
    private final Map<String, Service> services = new ConcurrentHashMap<>();

    protected WSClient(boolean staticCache) {
        this.staticCache = staticCache;
    }

    /** The handlers every port of the service runs, e.g. the one that adds the credentials. */
    public abstract HandlerResolver newHandlerResolver(Service service);

    protected <T> T getPort(String url, Class<T> iface, String module, int mid) {
        String service = url + "/" + iface.getSimpleName();
        QName serviceName = new QName(namespace(iface), iface.getSimpleName());
        Service webService = staticCache ? services.computeIfAbsent(service, s -> newService(s, serviceName)) : newService(service, serviceName);
        T port = webService.getPort(new QName(serviceName.getNamespaceURI(), iface.getSimpleName() + "Port"), iface);
        ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, service + "?mid=" + mid);
        return port;
    }

    private Service newService(String service, QName serviceName) {
        try {
            Service webService = Service.create(new URL(service + "?wsdl"), serviceName);
            webService.setHandlerResolver(newHandlerResolver(webService));
            return webService;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The default JAX-WS namespace of a package: a.b.c gives http://c.b.a/. */
    private static String namespace(Class<?> iface) {
        String[] parts = iface.getPackageName().split("\\.");
        StringBuilder result = new StringBuilder("http://");
        for (int i = parts.length - 1; i >= 0; i--) {
            result.append(parts[i]).append(i > 0 ? "." : "/");
        }
        return result.toString();
    }
}
