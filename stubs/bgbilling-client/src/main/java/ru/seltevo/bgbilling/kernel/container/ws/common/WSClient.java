/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.container.ws.common;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.soap.SOAPBinding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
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
        QName portName = new QName(serviceName.getNamespaceURI(), iface.getSimpleName() + "Port");
        String address = service + "?mid=" + mid;
        // one Service a module id, whose port holds the module's address itself, on whatever thread it is used
        Service webService = staticCache ? services.computeIfAbsent(address, a -> newService(service, serviceName, portName, a))
                : newService(service, serviceName, portName, address);
        T port = webService.getPort(portName, iface);
        // an empty list travels as no elements at all: it arrives empty, not null
        return iface.cast(Proxy.newProxyInstance(port.getClass().getClassLoader(), port.getClass().getInterfaces(), (proxy, method, args) -> {
            try {
                Object result = method.invoke(port, args);
                return result == null && method.getReturnType() == List.class ? new ArrayList<>() : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    private Service newService(String service, QName serviceName, QName portName, String address) {
        try {
            Service webService = Service.create(new URL(service + "?wsdl"), serviceName);
            webService.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, address);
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
