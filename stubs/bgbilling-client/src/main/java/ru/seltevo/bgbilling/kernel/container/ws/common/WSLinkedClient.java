/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.container.ws.common;

/** Hands out web-service ports by interface and module id. */
public interface WSLinkedClient {

    <T> T getPort(Class<T> iface, int moduleId);
}
