/*
 * Builds the per-session view of a contract's Megogo state: its credentials, its current and past
 * subscriptions, and the catalogue entries it can still take, each with a button label. init and
 * every action call populate, which rebuilds all of these fields from megogoService and the
 * service directory, so the getters only return what the last populate left. subscribe,
 * unsubscribe and abortUnsubscribe make their service call inside try and repopulate in finally,
 * so the view is refreshed even when the call throws.
 */
package ru.seltevo.mybgbilling.modules.megogo;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoContractCredentials;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoContractSubscription;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoSubscription;
import ru.seltevo.bgbilling.modules.megogo.common.bean.MegogoTryAndBuy;
import ru.seltevo.bgbilling.modules.megogo.common.service.MegogoService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.Period;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class MegogoBean extends AbstractBean {
    @BGInject
    private MegogoService megogoService;

    @BGInject(type = Service.class)
    private Directory<Service> serviceDir;

    /**
     * Subscriptions valid from now on, fetched with an open-ended Period starting today;
     * contractSubscriptionsAll has no period filter and so also holds ended ones.
     */
    private List<MegogoContractSubscription> contractSubscriptions;
    private List<MegogoContractSubscription> contractSubscriptionsAll;
    private List<MegogoSubscription> subscriptions;
    /**
     * Keyed by catalogue sid; only sids that also end up in subscriptions get a label.
     */
    private Map<Integer, String> connectButtonMap;

    private Async<MegogoContractCredentials> credential;

    @Override
    protected void init() throws BGException {
        super.init();
        populate();
    }

    public void populate() throws BGException {
        // Получение данных на стороне сервиса Megogo
        // Логин, связанный с текущим контрактом, и его статус
        credential = Async.of(() -> megogoService.getContractCredentials(getContractId()));
        // связанные с контрактом подписки и их статус
        contractSubscriptions = Utils.maskNull(megogoService.getContractSubscriptionListByType(getContractId(), -1, new Period(new Date(), null)));
        contractSubscriptionsAll = Utils.maskNull(megogoService.contractSubscriptionList(getContractId(), -1, null));

        // The two lists come from separate service calls, so each needs its titles set.
        for(var subscription: contractSubscriptionsAll){
            initTitle(subscription);
        }

        //считаем ID подключенных подписок
        Set<Integer> serviceIdConnectList = new HashSet<>();

        boolean haveMainSub = false;
        boolean haveMainInDisconnect = false;
        // True only when the contract has never had any subscription, ended ones included; it
        // gates type-1 try-and-buy labels below.
        boolean firstConnection = contractSubscriptionsAll.size() == 0;
        for (var subscription: contractSubscriptions) {
            initTitle(subscription);

            serviceIdConnectList.add(subscription.getServiceId());

            MegogoSubscription sub = megogoService.getSubscriptionByServiceId(subscription.getServiceId());

            // Type 1 marks a main subscription. Example: a current subscription to service 5 of
            // type 1 with status 0 sets only haveMainSub, so type-1 offers get the label
            // "Перейти"; with status 1 haveMainInDisconnect is set too and every type-1 offer is
            // dropped from the list.
            if(sub.getType() == 1 ){
                haveMainSub = true;
                if(subscription.getStatus() == 1) haveMainInDisconnect = true;
            }
        }

        connectButtonMap = new HashMap<>();
        Map<Integer, MegogoTryAndBuy> tryAndBuyMap = megogoService.getTryAndBuyMap(true).getMap();

        //Подписки, которых еще нет среди подключенных
        subscriptions = new ArrayList<>();
        subscriptionLoop:
        for (var subscription: megogoService.subscriptionList(true, -1)) {
            // Offers skip services the contract already has now and, when haveMainInDisconnect is
            // set, all type-1 entries.
            if((!serviceIdConnectList.contains(subscription.getSid()))
                && !( haveMainInDisconnect && subscription.getType() == 1)){
                Service service = serviceDir.get(subscription.getSid());
                subscription.setTitle(service != null? service.getTitle() : "Неизвестная услуга");
                subscriptions.add(subscription);

                //формируем текст на кнопке возможного действия
                String buttonConText = (subscription.getType() == 1
                        && haveMainSub)?"Перейти":"Подключить";

                connectButtonMap.put(subscription.getSid(), buttonConText);

                //если тариф отображаемый try and pay или paid to try назначен к показу первый раз или отдельно по решению Megogo,
                //выставляем переданный в обработку тип try and pay'я
                MegogoTryAndBuy tAb = tryAndBuyMap.get(subscription.getSid());
                // The try-and-buy title replaces the default label when its type is not 1, or when
                // it is 1 and this is a first connection. Example: type 1 with one past
                // subscription keeps "Подключить"; type 3 always gets the try-and-buy title.
                if(tAb != null && (tAb.getType() != 1 || firstConnection)){
                    //но если пробный или платный пробный уже был ранее подключен, то даже не пытаемся выдать кнопку
                    //одноразового пробного тарифа или возможность платного пробного подключения
                    if(tAb.getType() == 2){
                        for(var cS: contractSubscriptionsAll){
                            if(cS.getServiceId() == tAb.getSid()) continue subscriptionLoop;
                        }
                    }
                    connectButtonMap.put(subscription.getSid(), tAb.getTitle());
                }
            }
        }
    }

    public MegogoContractCredentials getCredential() {
        return credential.get();
    }

    public List<MegogoContractSubscription> getContractSubscriptions(){
        return contractSubscriptions;
    }

    public List<MegogoContractSubscription> getContractSubscriptionsAll() {
        return contractSubscriptionsAll;
    }

    public List<MegogoSubscription> getSubscriptions(){
        return subscriptions;
    }

    public Map<Integer, String> getConnectButtonMap() throws BGException {
        return connectButtonMap;
    }

    public String urlToMegogo() throws IOException, BGException {
        return megogoService.getRedirectUrl(getContractId());
    }

    public void subscribe(int serviceId) throws BGException {
        try {
            // A non-positive id skips the service call but still repopulates.
            if ( serviceId > 0){
                List<MegogoContractSubscription> contractlistAll = Utils.maskNull(megogoService.contractSubscriptionList(getContractId(), -1, null));
                // Read before subscribing, since afterwards the list would no longer be empty;
                // only a first connection gets the info message.
                boolean firstConnection = contractlistAll.size() == 0;
                megogoService.subscribe(getContractId(), serviceId);

                if(firstConnection) {
                    addInfoMessage(null, "Ваша подписка успешно активирована, закончите регистрацию по ссылке и кнопке \"Перейти на Megogo для просмотра\"");
                }
            }
        } finally {
            populate();
        }
    }

    public void unsubscribe(int contractSubscribeId) throws BGException {
        try {
            if ( contractSubscribeId > 0){
                megogoService.unsubscribe(contractSubscribeId);
            }
        } finally {
            populate();
        }
    }

    public void abortUnsubscribe(int contractSubscribeId) throws BGException {
        try {
            if ( contractSubscribeId > 0 ){
                megogoService.abortUnsubscribe(contractSubscribeId);
            }
        } finally {
            populate();
        }
    }

    /**
     * Uses the fixed title "Неизвестная услуга" when the directory has no entry for the service
     * id; a null subscription is left alone.
     */
    private void initTitle(MegogoContractSubscription subscription) throws BGException {
        if(subscription != null){
            Service service = serviceDir.get(subscription.getServiceId());
            subscription.setTitle(service == null ? "Неизвестная услуга" : service.getTitle());
        }
    }
}
