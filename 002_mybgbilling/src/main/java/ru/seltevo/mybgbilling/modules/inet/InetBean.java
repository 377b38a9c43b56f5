/*
 * Backs the Inet pages for the current customer's contract. It builds a flat display list of the
 * contract's Inet services from a two-level service tree and tracks which service is selected. It
 * also works out which traffic types apply to the selected service and fetches its alive sessions.
 * Lists are loaded lazily and cached in this session- and module-scoped bean. populate reloads the
 * service list, and selecting a service clears the cached traffic types. moduleId is taken from
 * navigation once, in init.
 */
package ru.seltevo.mybgbilling.modules.inet;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServType;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetSessionLog;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficType;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficTypeLink;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficTypeLinkRule;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.bgbilling.modules.inet.common.service.InetSessionService;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

@Named
@SessionModuleScoped
@BGInjection
public class InetBean implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private LocaleBean localeBean;
    @Inject
    private CustomerBean customerBean;
    @Inject
    private NavigationBean navigationBean;

    @BGInject
    private InetServService inetServService;
    @BGInject
    private InetSessionService inetSessionService;
    @BGInject(type=InetServType.class)
    private Directory<InetServType> inetServTypeDirectory;
    @BGInject(type=TrafficTypeLink.class)
    private Directory<TrafficTypeLink> trafficTypeLinkDirectory;

    int moduleId;

    private List<TrafficType> trafficTypeList;
    private Map<Integer, TrafficType> trafficTypeMap;

    /**
     * Flattened service list: top-level services, each followed by its children. It stays null
     * until first requested.
     */
    private List<InetServ> inetServList;
    /**
     * Id of the selected service, or 0 when the requested id is not in the list.
     */
    private int inetServId;
    private InetServ inetServ;
    /**
     * Traffic types of the selected service, cached until setInetServId is called again.
     */
    private List<TrafficType> inetServTrafficTypeList;

    @PostConstruct
    void init() {
        moduleId = navigationBean.getModuleId();
        logger.info("init");
    }

    @PreDestroy
    void destroy() {
        logger.info("destroy");
    }

    public int getInetServId() {
        return inetServId;
    }

    /**
     * The selection and traffic-type cache are cleared first, and the list is loaded if needed.
     * The null check below reads the field, because the loop variable that shadows it is out of
     * scope there. An unknown id therefore resets inetServId to 0.
     */
    public void setInetServId(int inetServId) throws BGException {
        this.inetServId = inetServId;
        inetServTrafficTypeList = null;
        inetServ = null;

        for (InetServ inetServ : getInetServList()) {
            if (inetServ.getId() == inetServId) {
                this.inetServ = inetServ;
                break;
            }
        }

        if (inetServ == null) {
            this.inetServId = 0;
        }
    }

    public InetServ getInetServ() {
        return inetServ;
    }

    public List<InetServ> getInetServList() throws BGException {
        if (inetServList == null) {
            // Only the root's children and their children are added; deeper levels of the tree are
            // not included.
            InetServ root = inetServService.inetServTree(customerBean.getContractId());

            inetServList = new ArrayList<>();

            if (root != null && root.getChildren() != null) {
                MessageFormat fmt = new MessageFormat("{0} [{1,date}-{2,date}]", localeBean
                        .getLocale());

                // Open-ended services (no dateTo) come before dated ones, and each group keeps its
                // own order. For example, children A (dated), B (open), C (open) become B, C, A;
                // each parent's children are ordered the same way right after it.
                List<InetServ> list = new ArrayList<>(inetServList.size());
                root.getChildren().stream().filter(a -> a.getDateTo() == null).forEach(list::add);
                root.getChildren().stream().filter(a -> a.getDateTo() != null).forEach(list::add);

                for (InetServ serv : list) {
                    inetServList.add(serv);

                    if(serv.getChildren() != null)
                    {
                        // Child titles get an arrow prefix, for example "Child" becomes "↳ Child".
                        // The titles of the fetched objects are changed in place.
                        serv.getChildren().stream().forEach(a -> a.setTitle("\u21B3 " + a.getTitle()));
                        serv.getChildren().stream().filter(a -> a.getDateTo() == null).forEach(inetServList::add);
                        serv.getChildren().stream().filter(a -> a.getDateTo() != null).forEach(inetServList::add);
                    }
                }

                // Every service with an end date gets its date range appended: its title, followed
                // by both dates in bracketed form.
                inetServList.stream().filter(a -> a.getDateTo() != null).forEach(a -> a.setTitle(fmt.format(new Object[]{a.getTitle(), a.getDateFrom(), a.getDateTo()})));
            }
        }
        return inetServList;
    }

    /**
     * Reloads the service list from the server; the selected id, selected service and cached
     * traffic types are kept.
     */
    public void populate() throws BGException {
        inetServList = null;
        getInetServList();
    }

    public List<TrafficType> getTrafficTypeList() throws BGException {
        if (trafficTypeList == null) {
            trafficTypeList = inetServService.trafficTypeList();
        }
        return trafficTypeList;
    }

    private Map<Integer, TrafficType> getTrafficTypeMap() throws BGException {
        if (trafficTypeMap == null) {
            trafficTypeMap = Id.newMap(getTrafficTypeList());
        }
        return trafficTypeMap;
    }

    /**
     * Without a selection, the first service is used only if the list is already loaded. Otherwise
     * an empty list is returned and not cached. Traffic type ids come from the rules of the
     * service type's traffic type link, and the result keeps the order of getTrafficTypeList. For
     * example, all types [1,2,3] and rule ids {3,1} give [1,3].
     */
    public List<TrafficType> getInetServTrafficTypeList() throws BGException {
        if (inetServTrafficTypeList != null) {
            return inetServTrafficTypeList;
        }

        InetServ inetServ = getInetServ();
        if (inetServ == null) {
            if (inetServList == null || inetServList.size() == 0) {
                return Collections.emptyList();
            }
            inetServ = inetServList.get(0);
        }

        InetServType inetServType = getInetServType(inetServ.getTypeId());

        Set<Integer> trafficTypeIds = new HashSet<>();
        TrafficTypeLink trafficTypeLink = trafficTypeLinkDirectory.get(inetServType.getTrafficTypeLinkId());
        if (trafficTypeLink != null) {
            for (TrafficTypeLinkRule rule : trafficTypeLink.getTrafficTypeLinkRuleList()) {
                trafficTypeIds.add(rule.trafficTypeId);
            }
        }

        List<TrafficType> inetServTrafficTypeList = new ArrayList<>();
        for (TrafficType type : getTrafficTypeList()) {
            if (!trafficTypeIds.contains(type.getId())) {
                continue;
            }
            inetServTrafficTypeList.add(type);
        }

        this.inetServTrafficTypeList = inetServTrafficTypeList;

        return inetServTrafficTypeList;
    }

    /**
     * Sessions are filtered by the selected service id, which is 0 when nothing is selected, and
     * by every known traffic type rather than only the service's. Pages hold 25 entries at the
     * caller's page number.
     */
    public Result<InetSessionLog> getInetSessionAliveList(int page) throws BGException {

        Set<Integer> trafficTypeIds = new HashSet<>();

        List<TrafficType> trafficTypes = getTrafficTypeList();
        for (TrafficType type : trafficTypes) {
            trafficTypeIds.add(type.getId());
        }

        return inetSessionService.inetSessionAliveContractList(customerBean.getContractId(),
                Collections.singleton(inetServId), null, null, trafficTypeIds, null,
                new Page(page, 25));
    }

    public InetServType getInetServType(int id) throws BGException {
        return inetServTypeDirectory.get(id + 0);
    }
}
