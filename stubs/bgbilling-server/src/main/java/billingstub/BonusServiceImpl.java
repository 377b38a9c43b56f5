/* Billing server stand-in: the bonus plugin, bonuses of contracts and paying tariff options with them. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusBalance;
import ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusCharge;
import ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusPayment;
import ru.seltevo.bgbilling.plugins.bonus.common.service.BonusService;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

/**
 * The contracts of "bonusContracts" take part. "bonusPayments" (contractId, date, sum, comment, activeFrom, activeTo) may be
 * spent from activeFrom to activeTo; "bonusCharges" (contractId, date, sum, typeId) are spent. "bonusPercents"
 * (chargeTypeId, percent) is the part of a charge bonuses may pay; the bonus plugin's config lists the tariff
 * options bonuses pay in full (tariffOptionsPaymentOnlyWithBonuses).
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.bonus.common.service.BonusService", serviceName = "BonusService", targetNamespace = "http://service.common.bonus.plugins.bgbilling.seltevo.ru/", portName = "BonusServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class BonusServiceImpl extends Endpoint implements BonusService {

    private List<Map<String, Object>> payments(int contractId) {
        return state().find("bonusPayments", r -> State.integer(r, "contractId") == contractId);
    }

    private static boolean active(Map<String, Object> r, LocalDate day) {
        return !State.localDate(r, "activeFrom").isAfter(day) && (r.get("activeTo") == null || !State.localDate(r, "activeTo").isBefore(day));
    }

    @Override
    public boolean pluginInclude(int contractId) throws BGException {
        return state().first("bonusContracts", r -> State.integer(r, "contractId") == contractId) != null;
    }

    /** Active bonuses less those spent. */
    @Override
    public BigDecimal balance(int contractId, Date date) throws BGException {
        LocalDate day = State.toLocalDate(date);
        BigDecimal credited = payments(contractId).stream().filter(r -> active(r, day)).map(r -> State.decimal(r, "sum")).reduce(BigDecimal.ZERO, BigDecimal::add);
        return credited.subtract(Money.sum("bonusCharges", contractId, null, day));
    }

    @Override
    public BigDecimal balanceNotActive(int contractId, Date date) throws BGException {
        LocalDate day = State.toLocalDate(date);
        return payments(contractId).stream().filter(r -> State.localDate(r, "activeFrom").isAfter(day)).map(r -> State.decimal(r, "sum")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public List<BonusBalance> balanceList(int contractId, Date date) throws BGException {
        LocalDate day = State.toLocalDate(date);
        return payments(contractId).stream().filter(r -> active(r, day)).map(r -> {
            BonusBalance balance = new BonusBalance();
            balance.setSum(State.decimal(r, "sum"));
            balance.setDateFrom(State.date(r, "activeFrom"));
            balance.setDateTo(State.date(r, "activeTo"));
            return balance;
        }).collect(Collectors.toList());
    }

    @Override
    public List<BonusPayment> paymentList(int contractId, Date dateFrom, Date dateTo) throws BGException {
        return Money.of("bonusPayments", contractId, dateFrom, dateTo).stream().map(r -> {
            BonusPayment payment = new BonusPayment();
            payment.setDate(State.date(r, "date"));
            payment.setSum(State.decimal(r, "sum"));
            payment.setComment(State.string(r, "comment"));
            return payment;
        }).collect(Collectors.toList());
    }

    @Override
    public List<BonusCharge> chargeList(int contractId, Date dateFrom, Date dateTo) throws BGException {
        return Money.of("bonusCharges", contractId, dateFrom, dateTo).stream().map(r -> {
            BonusCharge charge = new BonusCharge();
            charge.setDate(State.date(r, "date"));
            charge.setSum(State.decimal(r, "sum"));
            charge.setTypeId(State.integer(r, "typeId"));
            return charge;
        }).collect(Collectors.toList());
    }

    @Override
    public int percentOfBonus(int chargeTypeId) throws BGException {
        Map<String, Object> record = state().first("bonusPercents", r -> State.integer(r, "chargeTypeId") == chargeTypeId);
        return record != null ? State.integer(record, "percent") : 0;
    }

    /** The part of the sum bonuses may pay (all of it when onlyBonus), at most the balance. */
    @Override
    public BigDecimal bonusSummaMax(int contractId, int chargeTypeId, BigDecimal summa, boolean onlyBonus) throws BGException {
        BigDecimal part = onlyBonus ? summa : summa.multiply(BigDecimal.valueOf(percentOfBonus(chargeTypeId))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return part.min(balance(contractId, new Date())).max(BigDecimal.ZERO);
    }

    /** Bonuses pay their part of the mode's sum, money the rest; an option paid only with bonuses needs them all. */
    @Override
    public void activateTO(int contractId, int tariffOptionId, int modeId) throws BGException {
        Map<String, Object> mode = TariffOptionServiceImpl.activatable(contractId, tariffOptionId, modeId);
        BigDecimal sum = State.decimal(mode, "chargeSumma");
        int typeId = State.integer(mode, "chargeTypeId");
        Map<String, Object> plugin = state().first("plugins", r -> "ru.seltevo.bgbilling.plugins.bonus".equals(r.get("name")));
        boolean onlyBonus = plugin != null && plugin.get("config") != null
                && Utils.toIntegerSet(new Preferences(State.string(plugin, "config"), "\r\n").get("tariffOptionsPaymentOnlyWithBonuses")).contains(tariffOptionId);
        BigDecimal bonuses = bonusSummaMax(contractId, typeId, sum, onlyBonus);
        if (bonuses.signum() <= 0 || onlyBonus && bonuses.compareTo(sum) < 0) {
            throw new BGMessageException("Недостаточно бонусов", "bonus.notEnough");
        }
        String title = "Тарифная опция «" + State.string(state().byId("tariffOptions", tariffOptionId), "title") + "»";
        Money.add("bonusCharges", contractId, LocalDate.now(), bonuses, typeId, title);
        if (sum.compareTo(bonuses) > 0) {
            Money.add("charges", contractId, LocalDate.now(), sum.subtract(bonuses), typeId, title);
        }
        TariffOptionServiceImpl.add(contractId, tariffOptionId, modeId);
    }
}
