/*
 * Request-scoped observer of URL events that opens the helpdesk list or a single topic from the
 * request parameters module, page and topicId. It acts only when the event is not stopped, the
 * topic bean can be resolved and the helpdesk plugin is enabled.
 */
package ru.seltevo.mybgbilling.plugins.helpdesk;

import jakarta.enterprise.context.RequestScoped;
import jakarta.enterprise.event.Observes;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.UrlHandler;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.menu.MenuBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

@Named
@RequestScoped
@BGInjection
public class HelpdeskUrlHandler {

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private Configuration configuration;

    @Inject
    private NavigationBean navigationBean;

    @Inject
    protected CustomerBean customerBean;

    @Inject
    protected MenuBean menuBean;

    @Inject
    private Instance<HelpdeskTopicBean> helpdeskTopicBean;

    /**
     * Checks run in order, and any exception is logged and not rethrown.
     */
    public void handle(@Observes UrlHandler.UrlEvent e) throws BGException {
        try {
            if (e.isStop()) {
                return;
            }

            if (helpdeskTopicBean.isUnsatisfied()) {
                return;
            }

            if (!configuration.isPluginEnabled("helpdesk")) {
                return;
            }

            String module = e.getRequest().getParameter("module");
            String page = e.getRequest().getParameter("page");

            // A request matches if either the module or the page parameter names the helpdesk.
            if (!"ru.seltevo.bgbilling.plugins.helpdesk".equals(module) && !"plugins/helpdesk/helpdesk".equals(page)) {
                return;
            }

            // The event is stopped once the request is recognised, even if the menu lacks the page
            // below, so no later handler takes it.
            e.setStop(true);

            if (!menuBean.checkContainsPage("plugins/helpdesk/helpdesk")) {
                return;
            }

            int topicId = Utils.parseInt(e.getRequest().getParameter("topicId"));

            // A non-positive topicId shows the topic list page only.
            if (topicId <= 0) {
                navigationBean.setPage("plugins/helpdesk/helpdesk");
                return;
            }

            Topic topic = helpdeskTopicBean.get().getTopic(topicId);

            // Missing topics and topics of another contract both fall back to the list page.
            if (topic == null || topic.getContractId() != customerBean.getContractId()) {
                navigationBean.setPage("plugins/helpdesk/helpdesk");
                return;
            }

            navigationBean.setPage("plugins/helpdesk/helpdesk");
            // topic() checks the contract again and switches to the topic sub-page.
            helpdeskTopicBean.get().topic(topic);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

}
