/*
 * Gives each session access to billing web-service ports and directories. Ports are shared across
 * sessions through a static pool per interface and module id. A session takes one port per key on
 * first use, keeps it for the rest of the session and hands it back in destroy. Directories are
 * built over a client that routes port requests back through this bean, and they can be cached per
 * session. At creation the bean also records whether a captcha is needed for the client address.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.client.ClientDirectoryFactory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;
import ru.seltevo.mybgbilling.kernel.ws.Pool;
import ru.seltevo.mybgbilling.kernel.ws.WSClient;

@Named
@SessionScoped
public class MySessionBean implements Serializable {

    private static final long serialVersionUID = -1734745787438582284L;

    private WSClient wsClient;

    @Inject
    private MyApplicationBean application;

    /**
     * Must run inside a Faces request, since it reads the current HttpServletRequest. The username
     * passed is null, so only the address counter is checked.
     */
    @PostConstruct
    void init() {
        this.wsClient = application.getWsClient();

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
        this.needCaptcha = this.application.needCaptcha(this.application.getRemoteAddr(request), null);
    }

    /**
     * Cache key made of a class and a module id; it keys both ports and directories.
     */
    static final class Key {
        final Class<?> clazz;
        final int moduleId;
        public Key(Class<?> clazz, int moduleId) {
            this.clazz = clazz;
            this.moduleId = moduleId;
        }
        @Override
        public int hashCode() {
            return 31 * (31 + clazz.hashCode()) + moduleId;
        }
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            Key other = (Key) obj;
            return clazz.equals(other.clazz) && moduleId == other.moduleId;
        }
    }

    // Хранит сервис на одну сессию
    private Map<Key, Object> serviceMap = null;

    // Хранит Directory на одну сессию
    private Map<Key, Object> directoryMap = null;

    /**
     * The first call for a key takes a port from the shared pool for that key, creating the pool
     * if needed with a factory that asks the WSClient for a new port and a second argument of 10.
     * Later calls in the same session return that same port object.
     */
    public <T> T getPort(final Class<T> iface, final int moduleId) {
        if (this.serviceMap == null) {
            this.serviceMap = new ConcurrentHashMap<>();
        }
        Key key = new Key(iface, moduleId);
        WSClient wsClient = this.wsClient;
        return (T)this.serviceMap.computeIfAbsent(key,
                key1 -> PORT_POOL_MAP.computeIfAbsent(key1,
                        key2 -> new Pool<Object>(() -> wsClient.getPort(iface, moduleId), 10)).take());
    }

    /**
     * Recycles every port this session took back into its key's pool, creating the pool first if
     * it is absent, then empties the session map so a repeated call recycles nothing.
     */
    @PreDestroy
    void destroy() {
        if (this.serviceMap == null) {
            return;
        }
        for (Map.Entry<Key, Object> e : this.serviceMap.entrySet()) {
            WSClient wsClient = this.wsClient;
            PORT_POOL_MAP.computeIfAbsent(e.getKey(),
                            key -> new Pool<Object>(() -> wsClient.getPort(key.clazz, key.moduleId), 10))
                    .recycle(e.getValue());
        }
        this.serviceMap.clear();
    }

    /**
     * Ports go back to their pools only in destroy.
     */
    public void returnPort(final Class<?> iface, final int moduleId, final Object port) {
        // Nothing do
    }

    /**
     * Handed to ClientDirectoryFactory so that directories fetch their ports through getPort, and
     * so through the session cache.
     */
    private final WSLinkedClient cachedWsClient = new WSLinkedClient() {
        @Override
        public <T> T getPort(Class<T> iface, int moduleId) {
            return MySessionBean.this.getPort(iface, moduleId);
        }
    };

    private static final ConcurrentHashMap<Key, Pool<Object>> PORT_POOL_MAP = new ConcurrentHashMap<>();

    /**
     * Builds a new directory on each call, bypassing the session cache.
     */
    public <K extends Id> Directory<K> getDirectory(Class<K> clazz, int moduleId) throws BGException {
        return ClientDirectoryFactory.newDirectory(this.cachedWsClient, clazz, moduleId, true);
    }

    /**
     * With cached set, the first directory for a class and module id is kept for the rest of the
     * session; without it, this behaves the same as the two-argument form.
     */
    public <K extends Id> Directory<K> getDirectory(final Class<K> clazz, final int moduleId, final boolean cached) throws BGException {
        if (cached) {
            if (this.directoryMap == null) {
                this.directoryMap = new HashMap<>(8);
            }
            Key key = new Key(clazz, moduleId);
            Directory<K> result = (Directory<K>) this.directoryMap.get(key);
            if (result == null) {
                result = ClientDirectoryFactory.newDirectory(this.cachedWsClient, clazz, moduleId, true);
                this.directoryMap.put(key, result);
            }
            return result;
        }
        return ClientDirectoryFactory.newDirectory(this.cachedWsClient, clazz, moduleId, true);
    }

    private boolean needCaptcha;

    public boolean isNeedCaptcha() {
        return this.needCaptcha;
    }

    public void setNeedCaptcha(boolean needCaptcha) {
        this.needCaptcha = needCaptcha;
    }

    /**
     * Looks the bean up through EL by its default CDI name, for code that cannot use injection.
     */
    public static MySessionBean get(FacesContext context) {
        return context.getApplication().evaluateExpressionGet(context, "#{mySessionBean}", MySessionBean.class);
    }
}
