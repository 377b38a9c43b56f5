/*
 * Session-scoped holder of one WSClient per HTTP session, created in the post-construct hook with
 * a fixed endpoint and fixed credentials. getPort and getDirectory both delegate to that client,
 * so neither works before init has run.
 */
package ru.seltevo.mybgbilling.kernel.ws;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.client.ClientDirectoryFactory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

@SessionScoped
public class Billing implements Serializable {
    private static final Logger logger = LogManager.getLogger();

    private WSClient wsClient;

    @PostConstruct
    void init(){
        // The arguments map by position to url, username, password, staticCache=true and
        // logging=true in the WSClient constructor.
        wsClient = new WSClient("http://127.0.0.1:8081/bgbilling/executer", "admin", "<password>", true, true);
        logger.info("Billing.init");
    }

    public <T> T getPort(Class<T> iface, int mid) {
        return wsClient.getPort(iface, mid);
    }

    public <K extends Id> Directory<K> getDirectory(Class<K> clazz, int moduleId) throws BGException{
        return ClientDirectoryFactory.newDirectory(wsClient, clazz, moduleId, true);
    }

}
