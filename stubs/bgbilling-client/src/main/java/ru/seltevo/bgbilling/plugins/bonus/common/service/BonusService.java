/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.bonus.common.service;

import jakarta.jws.WebService;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusBalance;
import ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusCharge;
import ru.seltevo.bgbilling.plugins.bonus.common.bean.BonusPayment;

/** Bonuses of contracts: balance, credits, spendings, and paying tariff options with them. */
@WebService
public interface BonusService {

    boolean pluginInclude(int contractId) throws BGException;

    BigDecimal balance(int contractId, Date date) throws BGException;

    BigDecimal balanceNotActive(int contractId, Date date) throws BGException;

    List<BonusBalance> balanceList(int contractId, Date date) throws BGException;

    List<BonusPayment> paymentList(int contractId, Date dateFrom, Date dateTo) throws BGException;

    List<BonusCharge> chargeList(int contractId, Date dateFrom, Date dateTo) throws BGException;

    /** The percent of a charge of this type that bonuses may pay. */
    int percentOfBonus(int chargeTypeId) throws BGException;

    BigDecimal bonusSummaMax(int contractId, int chargeTypeId, BigDecimal summa, boolean onlyBonus) throws BGException;

    void activateTO(int contractId, int tariffOptionId, int modeId) throws BGException;
}
