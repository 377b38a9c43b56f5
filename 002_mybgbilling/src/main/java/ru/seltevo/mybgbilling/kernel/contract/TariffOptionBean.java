/*
 * Backs a session-scoped page for a contract's tariff options. It loads the options now connected,
 * their history and the options the contract may buy, and it lets the user activate, deactivate or
 * reactivate them. populate builds every list holder from one timestamp, and activate, deactivate
 * and reactivate each call it again when they finish, so later reads use rebuilt holders. When a
 * BonusBean can be resolved and the bonus plugin is on, populate also pulls the bonus-only option
 * ids, the bonus balance and the bonus modes, which isCanPayBonuses reads.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.plugins.bonus.BonusBean;

@Named
@SessionScoped
@BGInjection
public class TariffOptionBean extends AbstractBean {

    @BGInject(module = false)
    private TariffOptionService tariffOptionService;

    @Inject
    private BalanceBean balanceBean;

    @jakarta.inject.Inject
    private Configuration configuration;

    /**
     * Использование Instance, поскольку наличие bonusBean не обязательно
     */
    @Inject
    private Instance<BonusBean> bonusBeanInstance;

    /**
     * Подключенные ТО клиента
     */
    private Async<List<ContractTariffOption>> contractTariffOptionList;

    /**
     * История ТО клиента
     */
    private Lazy<List<ContractTariffOption>> historyContractTariffOptionList;

    /**
     * Список ТО доступных договору
     */
    private Lazy<List<TariffOption>> tariffOptionList;
    /**
     * The enabled subset of tariffOptionList, and the unfiltered source that
     * availableTariffOptionListFilter reads.
     */
    private Async<List<TariffOption>> availableTariffOptionList;
    /**
     * Список ТО, в зависимости от фильтра
     */
    private Lazy<List<TariffOption>> availableTariffOptionListFilter;

    /**
     * Переменная для логики управления взаимодействием между выпадаюшим списком ТО и его навзанием,
     * которое используется для фильтрации
     */
    private String availableTariffFilter;

    /**
     * Флаг наличия в системе плагина бонусов
     */
    private Boolean isBonusPluginEnabled = null;

    /**
     * Остаток бонусов на выбранном договоре
     */
    private BigDecimal bonusBalance = null;

    /**
     * Перечень режимов подключения ТО с id и названиями
     */
    private Map<Integer, String> modeBonusMap;

    /**
     * Множество содержащее только id тарифных опций, доступные для оплаты лишь бонусами
     */
    private Set<Integer> optionIdOnlyBonuses = new HashSet<>();

    @Override
    protected void init() throws BGException {
        super.init();
        populate();
    }

    public void populate() throws BGException {
        // All queries below share one instant, so current options, history and available options
        // refer to the same moment even when a holder is read later.
        Date now = new Date();
        contractTariffOptionList = Async.of(() -> tariffOptionService.contractTariffOptionListWeb(getContractId(), now, null));
        historyContractTariffOptionList = Lazy.of(() -> {
            List<ContractTariffOption> history = tariffOptionService.contractTariffOptionHistory(getContractId(), now, true);
            // The service's list is reversed in place; a null result is returned as is.
            if (history != null)
                Collections.reverse(history);
            return history;
        });

        tariffOptionList = Lazy.of(() -> Utils.maskNull(
                tariffOptionService.tariffOptionListAvailable(getContractId(), now, null, false, true)));

        // Keeps only options whose isEnable() is true, so this holder reads tariffOptionList when
        // it is built.
        availableTariffOptionList = Async.of(() -> {
            final List<TariffOption> availableTariffOptionList = new ArrayList<>();

            // выбираем только активные
            for (TariffOption o : tariffOptionList.get()) {
                if (o.isEnable()) {
                    availableTariffOptionList.add(o);
                }
            }

            return availableTariffOptionList;
        });

        // Bonus data is loaded only when this check passes. Otherwise optionIdOnlyBonuses keeps
        // its earlier value, an empty set at first, and bonusBalance and modeBonusMap keep theirs,
        // null unless set before.
        if (isBonusPluginEnabled()) {
            optionIdOnlyBonuses = bonusBeanInstance.get().getOptionIdPayOnlyBonuses();
            if (bonusBeanInstance.get().isBonusPluginEnebledOfContract()) {
                bonusBalance = bonusBeanInstance.get().getBonusBalance();
                // Building the mode map forces availableTariffOptionList to be read here.
                modeBonusMap = bonusBeanInstance.get().getModeBonusMap(availableTariffOptionList.get());
            }
        }

        // Every refresh resets the filter to all options. This call also creates
        // availableTariffOptionListFilter, which getAvailableTariffOptionList reads and which is
        // null until the first call.
        setAvailableTariffFilter(null); // сбрасываем фильтр по-умолчанию (на все ТО)
    }

    public List<TariffOption> getTariffOptionList() throws BGException {
        return tariffOptionList.get();
    }

    public List<TariffOption> getAvailableTariffOptionList() throws BGException {
        return availableTariffOptionListFilter.get();
    }

    public List<ContractTariffOption> getContractTariffOptionList() throws BGException {
        return contractTariffOptionList.get();
    }

    public List<ContractTariffOption> getHistoryContractTariffOptionList() throws BGException {
        return historyContractTariffOptionList.get();
    }

    /**
     * Pays in money through the tariff service, or with bonuses through BonusBean.activateTO. In
     * every case the balance is refreshed and then populate runs. The nested finally makes
     * populate run even if the balance refresh throws, and any exception still reaches the caller.
     */
    public void activate(int tariffOptionId, int tariffOptionActivateModeId, boolean payWithBonuses) throws BGException {
        // Проверка - если опцию можно купить только бонусами, а пользователь выбрал ее оплатить не бонусами, то ошибка
        boolean payOnlyBonus = isBonusPluginEnabled() && bonusBeanInstance.get().getOptionIdPayOnlyBonuses().contains(tariffOptionId);
        // The check reads the bonus-only ids fetched now, not the cached optionIdOnlyBonuses, and
        // it throws before anything is charged. Example: if option 7 is in that set and
        // payWithBonuses is false, the call is refused.
        if (payOnlyBonus && !payWithBonuses)
            throw new BGMessageException("Активация данной тарифной опции возможна только бонусами!");

        try {
            if (!payWithBonuses) { // купить за реальную валюту
                final ContractTariffOptionData contractTariffOptionData = new ContractTariffOptionData();
                contractTariffOptionData.setContractId(getContractId());
                contractTariffOptionData.setOptionId(tariffOptionId);
                contractTariffOptionData.setModeId(tariffOptionActivateModeId);
                contractTariffOptionData.setPeriod(null);
                contractTariffOptionData.setWeb(true);

                tariffOptionService.contractTariffOptionActivate(contractTariffOptionData);
                addInfoMessage(null, "Тарифная опция успешно активирована");
            }
            else { // купить за бонусы
                bonusBeanInstance.get().activateTO(getContractId(), tariffOptionId, tariffOptionActivateModeId);
                addInfoMessage(null, "Тарифная опция с использованием бонусов успешно активирована");
            }
        }
        finally {
            try {
                balanceBean.populateCurrentContractBalance();
            } finally {
                populate();
            }
        }
    }

    /**
     * Takes the contract-option id, not the option id. populate runs in finally, so the lists are
     * rebuilt even when the service throws.
     */
    public void deactivate(int contractTariffOptionId) throws BGException {

        try {
            tariffOptionService.contractTariffOptionDeactivate(getContractId(), contractTariffOptionId);
            addInfoMessage(null, "Тарифная опция успешно деактивирована");
        }
        finally {
            populate();
        }
    }

    public void reactivate(int contractTariffOptionId) throws BGException {

        try {
            tariffOptionService.contractTariffOptionReactivate(getContractId(), contractTariffOptionId);
            addInfoMessage(null, "Тарифная опция успешно реактивирована");
        }
        finally {
            populate();
        }
    }

    /**
     * Computed once and then cached for the bean's lifetime. isUnsatisfied() is tested first, so
     * the configuration flag is read only when a BonusBean can be resolved.
     */
    private boolean isBonusPluginEnabled() {
        if (isBonusPluginEnabled == null)
            isBonusPluginEnabled = !this.bonusBeanInstance.isUnsatisfied() && configuration.isPluginEnabled("bonus");
        return isBonusPluginEnabled;
    }

    /**
     * Может ли клиент оплатить тарифную опцию бонусами
     * @return true - если может
     * @throws BGException
     */
    public boolean isCanPayBonuses() throws BGException {
        // True only when the plugin is on, bonuses are enabled for the contract, there is at least
        // one bonus mode and the balance is positive. Example: a balance of 0 gives compareTo 0,
        // so the result is false.
        return isBonusPluginEnabled() && bonusBeanInstance.get().isBonusPluginEnebledOfContract()
                && modeBonusMap != null && modeBonusMap.size() > 0 && bonusBalance != null && bonusBalance.compareTo(BigDecimal.ZERO) == 1;
    }

    public Map<Integer, String> getModeBonusMap() {
        return modeBonusMap;
    }

    public Set<Integer> getOptionIdOnlyBonuses() {
        return optionIdOnlyBonuses;
    }

    public String getAvailableTariffFilter() {
        return availableTariffFilter;
    }

    public void setAvailableTariffFilter(String availableTariffFilter) {
        this.availableTariffFilter = availableTariffFilter;
        // A null or empty value, or "-1", selects all available options.
        if (Utils.isEmptyString(availableTariffFilter) || availableTariffFilter.equals("-1")) {
            availableTariffOptionListFilter = Lazy.of(() -> availableTariffOptionList.get());
        } else {
            // Pattern.quote makes the text literal and matches() needs the whole title, so this is
            // an exact title match. Example: the filter "Night" keeps "Night" but drops "Night
            // 100".
            final Pattern p = Pattern.compile(Pattern.quote(availableTariffFilter));
            availableTariffOptionListFilter = Lazy.of(
                    () -> availableTariffOptionList.get().stream()
                            .filter(i -> p.matcher(i.getTitle()).matches())
                            .collect(Collectors.toList()));
        }
    }
}
