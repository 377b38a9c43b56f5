/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.container.ws.common;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.soap.SOAPBinding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Builds JAX-WS ports for the billing server's services. A service interface {@code a.b.FooService} with module
 * id 3 is called at {@code <url>/FooService?mid=3}; every port runs the handlers of {@link #newHandlerResolver}.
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
        String address = url + "/" + iface.getSimpleName() + "?mid=" + mid;
        String namespace = namespace(iface);
        QName portName = new QName(namespace, iface.getSimpleName() + "Port");
        Service service = staticCache ? services.computeIfAbsent(address, a -> newService(iface, a, portName)) : newService(iface, address, portName);
        return service.getPort(portName, iface);
    }

    private Service newService(Class<?> iface, String address, QName portName) {
        Service service = Service.create(new QName(portName.getNamespaceURI(), iface.getSimpleName()));
        service.setHandlerResolver(newHandlerResolver(service));
        service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, address);
        return service;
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
