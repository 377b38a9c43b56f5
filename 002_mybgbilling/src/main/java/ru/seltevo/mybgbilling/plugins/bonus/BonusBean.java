/*
 * Loads one contract's bonus data from the bonus service for display in a session: whether the
 * bonus plugin is included for the contract, the active and not-yet-active balance, the balance
 * entries, payments, charges, and the tariff options that must be paid only with bonuses.
 * populate(), which init() runs, builds a value holder for each of these, and every getter just
 * calls get() on its holder. getModeBonusMap combines the pay-only option set with the service's
 * bonus rules to label each tariff option mode with the bonus sum it may take. activateTO
 * activates an option through the service and then rebuilds the balance holders so the shown
 * balance follows the charge.
 */
package ru.seltevo.mybgbilling.plugins.bonus;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.plugins.bonus.common.service.BonusService;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class BonusBean
    extends AbstractBean
{
    @BGInject
    private BonusService bonusService;

    @BGInject
    private PlugincfgService plugincfgService;

    @Inject
    private Configuration configuration;

    @BGInject( type = ChargeType.class, module = false)
    private Directory<ChargeType> chargeDir;

    /**
     * True when the service reports the bonus plugin as included for the current contract.
     */
    private Async<Boolean> isBonusPluginEnebledOfContract;

    private Async<BigDecimal> balance;
    private Async<BigDecimal> balanceNotActive;
    private Async<List<ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusBalance>> bonusBalanceList;
    private Lazy<List<ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusPayment>> bonusPaymentList;
    private Lazy<List<BonusCharge>> bonusChargeList;

    /**
     * Ids from the plugin setting tariffOptionsPaymentOnlyWithBonuses; the set is empty when the
     * plugin is not configured or has no config text.
     */
    private Async<Set<Integer>> optionIdPayOnlyBonuses;

    @Override
    protected void init()
        throws BGException
    {
        super.init();
        populate();
    }

    /**
     * Replaces every holder at once. getContractId() is called inside each lambda, so the contract
     * id is read when a holder computes its value, not when populate() runs.
     */
    public void populate()
        throws BGException
    {
        isBonusPluginEnebledOfContract = Async.of( () -> bonusService.pluginInclude( getContractId() ) );

        // A single timestamp is shared so that the balance, the not-active balance and the balance
        // list all describe the same moment.
        final Date now = new Date();

        balance = Async.of( () -> bonusService.balance( getContractId(), now ) );
        balanceNotActive = Async.of( () -> Utils.maskNull( bonusService.balanceNotActive( getContractId(), now ) ) );
        bonusBalanceList = Async.of( () -> Utils.maskNull( bonusService.balanceList( getContractId(), now ) ) );
        // Null bounds are passed for both period arguments of paymentList and chargeList.
        bonusPaymentList = Lazy.of( () -> Utils.maskNull( bonusService.paymentList( getContractId(), null, null ) ) );
        bonusChargeList = Lazy.of( () -> {
            final List<BonusCharge> result = new ArrayList<>();

            final List<ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusCharge> list =
                    Utils.maskNull( bonusService.chargeList( getContractId(), null, null ) );
            // Each service charge is turned into a local BonusCharge by looking up its type id in
            // the charge type directory. An id missing from the directory gets a fixed placeholder
            // title, so no entry is left without a title.
            for( ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusCharge charge : list ) {
                final ChargeType contractChargeType = chargeDir.get( charge.getTypeId() );
                final String typeTitle = contractChargeType != null ? contractChargeType.getTitle() : "Неизвестный тип!";
                result.add( new BonusCharge( typeTitle, charge.getSum(), charge.getDate() ) );
            }
            return result;
        });

        // The plugin item is looked up by its plugin name outside the lambda. Only its id is used
        // inside, where the full item with its config text is fetched again from the plugin config
        // service.
        final PluginItem bonusPlugin = configuration.getPluginMap().get().get( "ru.seltevo.bgbilling.plugins.bonus" );
        optionIdPayOnlyBonuses = Async.of( () -> {
            if( bonusPlugin != null ) {
                final PluginItem loadedBonusPlugin = plugincfgService.getPlugin( bonusPlugin.getId() );
                if( loadedBonusPlugin.getConfig() != null ) {
                    // The config text is read as preferences with one entry per CRLF-separated
                    // line, and the listed ids are turned into an integer set.
                    final Preferences bonusSetup = new Preferences( loadedBonusPlugin.getConfig(), "\r\n" );

                    return Utils.toIntegerSet( bonusSetup.get( "tariffOptionsPaymentOnlyWithBonuses" ) );
                }
            }
            return new HashSet<>(); // нет списка ТО, которые надо всегда платить бонусами. Считаем, что всё платить не нужно .
        });
    }

    public boolean isBonusPluginEnebledOfContract()
        throws BGException
    {
        return isBonusPluginEnebledOfContract.get();
    }

    /**
     * Only the balance and the balance list are rebuilt, each with a fresh Date. The not-active
     * balance, payments and charges keep the values from the last populate().
     */
    public void populateBonusBalance()
    {
        balance = Async.of( () -> bonusService.balance( getContractId(), new Date() ) );
        bonusBalanceList = Async.of( () -> Utils.maskNull( bonusService.balanceList( getContractId(), new Date() ) ) );
    }

    public BigDecimal getBonusBalance()
        throws BGException
    {
        return balance.get();
    }

    public BigDecimal getBonusBalanceNotActive()
        throws BGException
    {
        return balanceNotActive.get();
    }

    public List<ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusBalance> getBonusBalanceList()
        throws BGException
    {
        return bonusBalanceList.get();
    }

    public List<ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusPayment> getBonusPaymentList()
        throws BGException
    {
        return bonusPaymentList.get();
    }

    public List<BonusCharge> getBonusChargeList()
        throws BGException
    {
        return bonusChargeList.get();
    }

    public Set<Integer> getOptionIdPayOnlyBonuses()
        throws BGException
    {
        return optionIdPayOnlyBonuses.get();
    }

    /**
     * Only modes that have a positive charge sum and a charge type with a positive bonus percent
     * are considered. For an option in the pay-only set the whole charge may be paid with bonuses;
     * otherwise the service's bonusSummaMax decides. For example, a mode with id 7 and a charge of
     * 300 on a pay-only option maps 7 to the formatted 300, the currency symbol and the word for
     * bonuses. The map is keyed by mode id and holds only positive sums.
     */
    public Map<Integer, String> getModeBonusMap( List<ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption> availableTariffOptionList )
        throws BGException
    {
        final Map<Integer, String> modeBonusMap = new HashMap<>();
        for( ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption o : availableTariffOptionList ) {
            for( TariffOptionActivateMode m : o.getActivateModeList() ) {
                // BigDecimal.compareTo returns 1 only when the charge sum is strictly greater than
                // zero.
                if( m.getChargeSumma().compareTo( BigDecimal.ZERO ) == 1 && bonusService.percentOfBonus( m.getChargeTypeId() ) > 0 ) {
                    final boolean payOnlyBonus = getOptionIdPayOnlyBonuses().contains( o.getId() );
                    final BigDecimal maxBonusRealSumMayBePay = payOnlyBonus ?
                            m.getChargeSumma() : bonusService.bonusSummaMax( getContractId(), m.getChargeTypeId(), m.getChargeSumma(), false );
                    if( maxBonusRealSumMayBePay.compareTo( BigDecimal.ZERO ) == 1 ) {
                        modeBonusMap.put( m.getId(), Utils.formatCost( maxBonusRealSumMayBePay ) + " " +
                                configuration.getCurrency().getSymbol() + " бонусами" );
                    }
                }
            }
        }

        return modeBonusMap;
    }

    /**
     * Balances are refreshed only after the service call returns; if activation throws, the old
     * holders stay.
     */
    public void activateTO( int contractId, int tariffOptionId, int modeId )
        throws BGException
    {
        bonusService.activateTO( contractId, tariffOptionId, modeId );
        populateBonusBalance();
    }
}
