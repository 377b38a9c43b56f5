/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ServiceService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentJournal;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentStatus;
import ru.seltevo.bgbilling.plugins.documents.common.bean.DocumentType;
import ru.seltevo.bgbilling.plugins.documents.common.service.DocumentsService;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServType;
import ru.seltevo.bgbilling.modules.inet.common.bean.TrafficTypeLink;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccountType;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceAccountService;
import ru.seltevo.common.model.Id;

/** Makes the directory of a bean class; each kind is read through the service that lists it. */
public class ClientDirectoryFactory {

    private interface Loader {
        List<? extends Id> load(WSLinkedClient client, int moduleId) throws Exception;
    }

    private static final Map<Class<?>, Loader> LOADERS = Map.ofEntries(
            entry(PaymentType.class, (client, moduleId) -> client.getPort(PaymentService.class, moduleId).paymentTypeList()),
            entry(ChargeType.class, (client, moduleId) -> client.getPort(ChargeService.class, moduleId).chargeTypeList()),
            entry(ContractParameterGroup.class, (client, moduleId) -> client.getPort(ContractParameterService.class, moduleId).contractParameterGroupList()),
            entry(UserInfo.class, (client, moduleId) -> client.getPort(UserService.class, moduleId).userInfoList()),
            entry(ContractParameterGroupAttr.class, (client, moduleId) -> client.getPort(ContractParameterService.class, moduleId).contractParameterGroupList()
                    .stream().flatMap(g -> g.getAttributeList().stream()).collect(Collectors.toList())),
            entry(Service.class, (client, moduleId) -> client.getPort(ServiceService.class, moduleId).serviceList(moduleId)),
            entry(Status.class, (client, moduleId) -> client.getPort(ContractStatusService.class, moduleId).statusList()),
            entry(TariffPlan.class, (client, moduleId) -> client.getPort(TariffService.class, moduleId).tariffPlanList()),
            entry(TariffGroup.class, (client, moduleId) -> client.getPort(TariffService.class, moduleId).tariffGroupList()),
            entry(DocumentType.class, (client, moduleId) -> client.getPort(DocumentsService.class, moduleId).documentTypeList()),
            entry(DocumentJournal.class, (client, moduleId) -> client.getPort(DocumentsService.class, moduleId).documentJournalList()),
            entry(DocumentStatus.class, (client, moduleId) -> client.getPort(DocumentsService.class, moduleId).documentStatusList()),
            entry(InetServType.class, (client, moduleId) -> client.getPort(InetServService.class, moduleId).inetServTypeList()),
            entry(TrafficTypeLink.class, (client, moduleId) -> client.getPort(InetServService.class, moduleId).trafficTypeLinkList()),
            entry(VoiceAccountType.class, (client, moduleId) -> client.getPort(VoiceAccountService.class, moduleId).voiceAccountTypeList()));

    private static Map.Entry<Class<?>, Loader> entry(Class<?> clazz, Loader loader) {
        return Map.entry(clazz, loader);
    }

    @SuppressWarnings("unchecked")
    public static <K extends Id> Directory<K> newDirectory(WSLinkedClient client, Class<K> clazz, int moduleId, boolean cached) throws BGException {
        Loader loader = LOADERS.get(clazz);
        if (loader == null) {
            throw new BGException("No directory of " + clazz.getName());
        }
        return new Directory<>(() -> (List<K>) loader.load(client, moduleId));
    }
}
