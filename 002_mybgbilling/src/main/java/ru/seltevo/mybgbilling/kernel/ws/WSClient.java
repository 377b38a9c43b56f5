/*
 * SOAP client built on the base WSClient class, with one endpoint URL and one set of credentials.
 * The public getPort variants all route to the overridden four-argument getPort. That method gets
 * the port from the superclass, attaches the Apache CXF GZIPInInterceptor where the port class
 * declares getInInterceptors, and sets gzip flags in the request context. newHandlerResolver gives
 * every port a chain holding one ServiceAuthenticationSOAPHandler. That handler adds a user and
 * pswd auth header to outbound messages and logs inbound messages and faults at debug level.
 */
package ru.seltevo.mybgbilling.kernel.ws;

import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPFactory;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.Handler;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.PortInfo;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.common.ref.ConcurrentReferenceHashMap;

public final class WSClient extends ru.seltevo.bgbilling.kernel.container.ws.common.WSClient implements WSLinkedClient {

    /**
     * Логгер класса.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Базовый адрес WebService.
     */
    private final String url;

    /**
     * Логин для авторизации WebService.
     */
    private final String username;
    /**
     * Пароль для авторизации WebService.
     */
    private final String password;

    /**
     * Флаг логирования.
     */
    private final boolean logging;

    /**
     * staticCache goes only to the superclass. logging controls the outbound summary and the
     * inbound dump, but not the fault dump.
     */
    public WSClient(final String url,  final String username, final String password, final boolean staticCache, final boolean logging) {
        super(staticCache);
        this.url = url;
        this.username = username;
        this.password = password;
        this.logging = logging;
    }

    /**
     * Passes null as the module name; the overload below uses the same path with another address.
     */
    public <T> T getPort(final Class<T> iface, final int mid) {
        return getPort(url, iface, null, mid);
    }

    public <T> T getPort(final String url, final Class<T> iface, final int mid) {
        return getPort(url, iface, null, mid);
    }

    public HandlerResolver newHandlerResolver(final Service webService) {
        return new HandlerResolver() {
            @SuppressWarnings("rawtypes")
            public List<Handler> getHandlerChain(PortInfo portInfo) {
                List<Handler> result = new ArrayList<Handler>();
                result.add(new ServiceAuthenticationSOAPHandler(webService));

                return result;
            }
        };
    }

    class ServiceAuthenticationSOAPHandler implements SOAPHandler<SOAPMessageContext> {

        private final Service service;

        ServiceAuthenticationSOAPHandler(final Service service) {
            this.service = service;
        }

        /**
         * Returning null declares no header QNames for this handler.
         */
        public Set<QName> getHeaders() {
            return null;
        }

        public void close(MessageContext context) {}

        @Override
        public boolean handleFault(final SOAPMessageContext context) {
            // Dumps only messages without attachments, whatever the logging flag is. Returning
            // true lets fault processing continue along the chain.
            if (context.getMessage().countAttachments() == 0) {
                try {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream(500);
                    context.getMessage().writeTo(out);

                    logger.debug(new String(out.toByteArray(), "UTF-8"));
                } catch (SOAPException e) {
                    logger.error(e.getMessage(), e);
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }

            return true;
        }

        @Override
        public boolean handleMessage(final SOAPMessageContext context) {
            try {
                // This key is the standard JAX-WS outbound-direction property, written out as a
                // literal; the cast unboxes it to boolean.
                final boolean outbound = (Boolean) context.get("jakarta.xml.ws.handler.message.outbound");

                if (outbound) {
                    final QName operation = (QName) context.get("jakarta.xml.ws.wsdl.operation");

                    if (logging) {
                        logger.debug(service.getWSDLDocumentLocation()
                                + " -> " + context.get("jakarta.xml.ws.wsdl.service") + (operation != null ? ":" + operation.getLocalPart() : ""));
                    }

                    SOAPEnvelope se = context.getMessage().getSOAPPart().getEnvelope();
                    SOAPHeader sh = se.getHeader();

                    // A header is created when the envelope has none, so the auth element always
                    // has a parent.
                    if (sh == null) {
                        sh = se.addHeader();
                    }

                    SOAPFactory soapFactory = SOAPFactory.newInstance();

                    // The element named auth has an empty prefix and sits in the service
                    // namespace; the credentials travel as plain attributes.
                    final SOAPElement auth = soapFactory.createElement("auth", "", "http://ws.base.kernel.bgbilling.seltevo.ru/");

                    auth.setAttribute("user", username);
                    auth.setAttribute("pswd", password);

                    sh.addChildElement(auth);
                } else {
                    if (logging && context.getMessage().countAttachments() == 0) {
                        final ByteArrayOutputStream out = new ByteArrayOutputStream(500);
                        context.getMessage().writeTo(out);

                        logger.debug(new String(out.toByteArray(), "UTF-8"));
                    }
                }
            } catch (SOAPException e) {
                logger.error(e.getMessage(), e);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }

            // Always true, so the chain continues. After a SOAPException or IOException the
            // message still proceeds, and an outbound one may then lack the auth header.
            return true;
        }

    }

    /**
     * Caches one gzip action per port class. Weak keys let classes be unloaded; soft values may be
     * dropped under memory pressure and rebuilt on the next lookup.
     */
    private ConcurrentReferenceHashMap<Class<?>, Consumer<Object>> gzipSupport = new
            ConcurrentReferenceHashMap<>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.SOFT);

    @Override
    @SuppressWarnings("unchecked")
    protected <T> T getPort(final String url, final Class<T> iface, final String module, final int mid) {
        T port = super.getPort(url, iface, module, mid);
        @SuppressWarnings("rawtypes")
        Map<String, Object> requestContext = ((BindingProvider) port).getRequestContext();

        // добавляем GZIPInInterceptor, если порт поддерживает getInInterceptors
        try {
            // Reflection runs once per port class. getDeclaredMethod sees only methods declared on
            // that class itself, and when it finds none the no-op consumer is cached.
            Consumer<Object> gzipSupport = this.gzipSupport.computeIfAbsent(port.getClass(), portClass -> {
                try {
                    final Method m = portClass.getDeclaredMethod("getInInterceptors");
                    // The interceptor class is loaded through the class loader of the class
                    // declaring getInInterceptors, so it comes from the same library as the port.
                    final Class<?> clazz = m.getDeclaringClass().getClassLoader().loadClass("org.apache.cxf.transport.common.gzip.GZIPInInterceptor");

                    return target -> {
                        try {
                            // Each port instance gets its own new interceptor added to its inbound
                            // list.
                            final Object interceptor = clazz.newInstance();
                            ((List<Object>) m.invoke(target)).add(interceptor);
                        } catch (Throwable e) {
                            logger.error(e.getMessage(), e);
                        }
                    };
                } catch (NoSuchMethodException e) {
                    // у порта нет getInInterceptors, gzip недоступен
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }

                return target -> {};
            });

            // Any failure here is logged and the port is still returned, possibly without the
            // interceptor.
            gzipSupport.accept(port);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }

        // Both flags are set on every port, whether or not an interceptor was attached.
        requestContext.put("org.apache.cxf.transport.common.gzip.GZIPOutInterceptor.useGzip", "YES");
        requestContext.put("org.apache.cxf.transport.common.gzip.GZIPInInterceptor.useGzip", "YES");

        return port;
    }

}
