/*
 * Session-scoped access to billing services held in a Directory<Service>: the full list, one
 * service by id, or the services of one module. The per-module lookup groups the full list by
 * module id on its first call and reuses that grouping for the rest of the session. The list and
 * id lookups query the directory on each call.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

/**
 * Бин для работы с услугами.
 */
@Named
@SessionScoped
@BGInjection
public class ServiceBean extends AbstractBean implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    @BGInject(type = Service.class, module = false)
    private Directory<Service> serviceDir;

    /**
     * Services grouped by module id; built on the first per-module request and not rebuilt
     * afterwards.
     */
    private Map<Integer, List<Service>> serviceMap;

    /**
     * Overridden with an empty body and does not call super.init.
     */
    @Override
    protected void init() throws BGException {
    }

    /**
     * Получить список всех услуг.
     */
    public List<Service> getServiceList() throws BGException {
        return serviceDir.list();
    }

    /**
     * Получить услугу по идентификатору.
     */
    public Service getService(int id) throws BGException {
        return serviceDir.get(id);
    }

    /**
     * Получить список услуг механизма.
     */
    public List<Service> getServiceList(int moduleId) throws BGException {
        if (serviceMap == null) {
            // All services are grouped in one pass, so later module ids are answered from the same
            // grouping without a directory call.
            serviceMap = getServiceList().stream().collect(Collectors.groupingBy(Service::getModuleId));
        }
        // A module with no services has no key in the grouping, so the result is null rather than
        // an empty list.
        return serviceMap.get(moduleId);
    }

}
