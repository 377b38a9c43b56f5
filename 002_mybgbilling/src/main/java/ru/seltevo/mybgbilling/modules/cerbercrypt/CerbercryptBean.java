/*
 * Holds, per session and module, the contract's cerbercrypt cards, the chosen card and its
 * subscriptions, and opens, closes or deletes subscriptions. init() sets up loaders for the card
 * list and for a packet map keyed by id. setAccountId() picks a card and sets up the offering
 * loader, which also fills the allowed start and end dates. populate() then builds the current and
 * future subscriptions, the history and the day cost for that card, so it must run after a card is
 * chosen and before those getters are read. activate() and deactivate() call the subscription
 * service and then run populate() again.
 */
package ru.seltevo.mybgbilling.modules.cerbercrypt;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.CardPacket;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.Packet;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.bean.UserCard;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.CardPacketService;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.PacketService;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.SubscriptionService;
import ru.seltevo.bgbilling.modules.cerbercrypt.common.service.UserCardService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class CerbercryptBean extends AbstractBean implements Serializable {
    private static final Logger logger = LogManager.getLogger();

    @Inject
    private CerbercryptActivateBean cerbercryptActivateBean;

    @BGInject
    private PacketService packetService;

    @BGInject
    private UserCardService userCardService;

    @BGInject
    private SubscriptionService subscriptionService;

    int moduleId;

    private Async<List<UserCard>> accountList;
    private int accountId;
    private UserCard account;
    private Supplier<BigDecimal> daySubscriptionCost;
    
    @BGInject
    private CardPacketService cardPacketService;
    
    /**
     * Current and future subscriptions of the card that was chosen when populate last ran; null
     * until populate runs.
     */
    private Async<List<CardPacket>> productList;
    /**
     * All subscriptions of the card minus those in productList, so an entry appears in only one of
     * the two lists.
     */
    private Lazy<List<CardPacket>> historyProductList;

    /**
     * Packets by id; Collectors.toMap throws IllegalStateException if two packets share an id.
     */
    private Async<Map<Integer, Packet>> packetMap;

    private Supplier<List<Packet>> packetOfferingList;
    private Async<List<LocalDate>> activateDateFromList;
    private Async<List<LocalDate>> activateDateToList;

	@Override
    protected void init() throws BGException {
        super.init();
        moduleId = navigationBean.getModuleId();
        
        accountList = Async.of(() -> Optional.ofNullable(
                userCardService.getUserCardList(getContractId(), false)).orElse(Collections.emptyList()));

        packetMap = Async.of(() -> Utils.maskNull(packetService.packetList(false)).stream()
                .collect(Collectors.toMap(Id::getId, Function.identity())));
    }

    /**
     * Список карт.
     */
    public List<UserCard> getAccountList() throws BGException {
        // If init has not yet set the loader, an empty list is returned instead of null.
        return Optional.ofNullable(accountList).map(Async::get).orElse(Collections.emptyList());
    }

    /**
     * Возвращает ID выбранной карты.
     */
    public int getAccountId() {
        return accountId;
    }

    /**
     * Устанавливает ID выбранной карты.
     */
    public void setAccountId(final int accountId) throws BGException {
        // A different card resets the activation step to 0, so a pending apply() does nothing.
        if(this.accountId != accountId) {
            cerbercryptActivateBean.setStep(0);
        }
        this.accountId = accountId;

        account = null;
        // The id is matched against the loaded cards; an id that is not in the list, or 0, leaves
        // account null and goes to the else branch.
        for (UserCard tvAccount : getAccountList()) {
            if (tvAccount.getId() == accountId) {
                account = tvAccount;
                break;
            }
        }

        if (account != null) {
            // The date lists start unsettled and are filled by the offering loader below.
            // Kept in locals, so a loader of a card chosen before settles only its own lists.
            Async<List<LocalDate>> activateDateFromList = this.activateDateFromList = Async.uncompleted();
            Async<List<LocalDate>> activateDateToList = this.activateDateToList = Async.uncompleted();
            packetOfferingList = Async.of(() -> {
                try {
                    Holder<List<Packet>> packetList = new Holder<>();
                    Holder<MapHolder<String, Object>> params = new Holder<>();
                    // Packets and params come back through JAX-WS Holder out-parameters; a null
                    // params value is treated as an empty map.
                    packetService.packetOfferingList(getContractId(), accountId, false, packetList, params);
                    Map<String, Object> paramsMap = params.value != null ? params.value.getMap() :
                            Collections.emptyMap();
                    List<Date> dateListOpen = (List<Date>)paramsMap.get("date_list_open");
                    List<Date> dateListClose = (List<Date>)paramsMap.get("date_list_close");
                    // Dates become LocalDate in the JVM default time zone; a missing key leaves
                    // that list for the finally block to settle.
                    if(dateListOpen != null) {
                        activateDateFromList.complete(
                                dateListOpen.stream()
                                        .map(date -> date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate())
                                        .collect(Collectors.toList()));
                    }
                    if(dateListClose != null) {
                        activateDateToList.complete(
                                dateListClose.stream()
                                        .map(date -> date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate())
                                        .collect(Collectors.toList()));
                    }
                    return packetList.value;
                } finally {
                    // Runs on every path, so neither date list is left unsettled, even when the
                    // service throws or a key is missing.
                    activateDateFromList.complete(null);
                    activateDateToList.complete(null);
                }
            });
        } else {
            // An unknown id is stored as 0, so populate() takes its empty branch; for example,
            // choosing 5 when the cards are 3 and 7 gives accountId 0 and empty offering and date
            // lists.
            this.accountId = 0;
            activateDateFromList = Async.completed(Collections.emptyList());
            activateDateToList = Async.completed(Collections.emptyList());
            packetOfferingList = () -> Collections.emptyList();
        }
    }

    /**
     * Текущая карта.
     */
    public UserCard getAccount() {
        return account;
    }

    /**
     * Стоимость подписки за день.
     */
    public BigDecimal getDaySubscriptionCost() {
        // Set only by populate(), so populate must run before this getter is read.
        return daySubscriptionCost.get();
    }
    
    /**
     * Список услуг.
     */
    public List<CardPacket> getProductList() {
        return (productList != null) ? productList.get() : null;
    }
    
    /**
     * Удаляем из истории услуги активные услуги для избежания дублирования
     */
    public List<CardPacket> getHistoryProductList() {
        return (historyProductList != null) ? historyProductList.get() : null;
    }

    /**
     * Вернет услугу по id
     */
    public Packet getPacket(int id) {
        return packetMap.get().get(id);
    }

    public List<LocalDate> getDateListOpen() {
        return activateDateFromList.get();
    }

    public List<LocalDate> getDateListClose() {
        return activateDateToList.get();
    }

    public List<Packet> getPacketOfferingList() {
        return packetOfferingList.get();
    }

    /**
     * Заполнить список выборками.
     */
    public void populate() throws BGException {
    	// One calendar serves both queries, so current and future subscriptions are cut at the
    	// same moment.
    	Calendar calendar = new GregorianCalendar();
        // Copied to a local, so the loaders keep the card chosen at this call even if the
        // selection changes later.
        int accountId = this.accountId;
    	if (accountId > 0) {
            productList = Async.of(() -> {
                List<CardPacket> result = cardPacketService.cardPacketTable(-1, accountId, calendar.getTime(),
                        false, getContractId());
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.addAll(Utils.maskNull(cardPacketService.cardPacketFutureList(
                        getContractId(), accountId, calendar.getTime())));
                return result;
            });
            historyProductList = Lazy.of(() -> {
                List<CardPacket> result = Utils.maskNull(cardPacketService.cardPacketTable(-1,
                        accountId, null, false, getContractId()));
                // The history follows the current set; for example, all ids {1, 2, 3} with active
                // {2} give a history of {1, 3}.
                List<CardPacket> active = productList.get();
                Set<Integer> ids = Id.newIdSet(active);
                return result.stream().filter(cardPacket -> !ids.contains(cardPacket.getId())).collect(Collectors.toList());
            });
            daySubscriptionCost = Async.of(() -> subscriptionService.subscriptionCost(getContractId(), accountId, new Date()));
    	} else {
    	    // With no card chosen, the lists are empty and the cost is zero instead of null.
    	    productList = Async.of(Collections::emptyList);
    	    historyProductList = Lazy.of(Collections::emptyList);
    	    daySubscriptionCost = () -> BigDecimal.ZERO;
    	}
    }

    public void activate(int packetId, LocalDate dateFrom) throws BGException {
    	// dateFrom must not be null; it becomes midnight of that day in the default zone. A
    	// non-blank message from the service is shown as info, and then the lists are reloaded.
    	String message = subscriptionService.subscriptionOpen(getContractId(), accountId, packetId,
                Date.from(dateFrom.atStartOfDay(ZoneId.systemDefault()).toInstant()), null);
    	if (Utils.notBlankString(message)) {
            addInfoMessage(null, message);
        }
        populate();
    }
    
    public void deactivate(int cardPacketId, LocalDate date) throws BGException {
    	// Searches the current and future subscriptions, so populate must have run first; an id
    	// that is not found changes nothing on the server, but the lists are still reloaded.
    	for (CardPacket cardPacket : getProductList()) {
			if(cardPacket.getId() == cardPacketId) {
                //удаление подключения если оно именно в будущем
				if (cardPacket.getDateFrom().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().isAfter(LocalDate.now())) {
                    subscriptionService.subscriptionDelete(getContractId(), cardPacket.getUsercardId(), cardPacket.getId());
                } else {
                    //закрытие подключения
                    if (date == null) {
						// Returning here skips populate, so the lists stay as they were until a
						// date is supplied.
						addErrorMessage(null, "cerbercrypt.subscription.close.needDate");
						return;
					}
                    // Closing is keyed by the packet id with the date's midnight in the default
                    // zone, while the deletion above uses the subscription's own id.
                    subscriptionService.subscriptionClose(getContractId(), cardPacket.getUsercardId(), cardPacket.getPacketId(),
                            Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()), null);
                }
			}
    	}
        populate();
	}
}
