/*
 * Session-scoped bean for a contract's balance, payments, charges and account entries in a chosen
 * month, plus a separately held current-month balance. setMonth only stores the month; populate
 * then loads the month's balance and three lists for that month's days and refreshes LimitBean.
 * The getters return the values of those suppliers. The current-month balance is an Expirable with
 * a 120-second lifetime; populateCurrentContractBalance rebuilds it after operations that change
 * the balance.
 */
package ru.seltevo.mybgbilling.kernel.contract;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.event.ActionEvent;
import jakarta.faces.event.AjaxBehaviorEvent;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.model.Period;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

@Named
@SessionScoped
@BGInjection
public class BalanceBean extends AbstractBean implements Serializable {

	private static final Logger logger = LogManager.getLogger();

	@Inject
	private CustomerBean customerBean;
	
	@Inject
	private LimitBean limitBean;
	
	@BGInject(module = false)
	private BalanceService balanceService;

	@BGInject(module = false)
	private PaymentService paymentService;
	
	@BGInject(module = false)
	private ChargeService chargeService;

	/**
	 * Any instant inside the selected month; only its year and month are used.
	 */
	private Date month;
	/**
	 * Assigned only by populate (when the selected month is the current one) or by
	 * populateCurrentContractBalance. init selects the current month, so the first populate
	 * normally sets it.
	 */
	private Supplier<ContractBalance> currentContractBalance;
	private Async<ContractBalance> contractBalance;
	private Async<List<Payment>> paymentList;
	private Async<List<Charge>> chargeList;
	private Async<List<ContractAccount>> contractAccountList;

	@BGInject(type = PaymentType.class, module = false)
	private Directory<PaymentType> paymentTypeDirectory;

	@BGInject(type = ChargeType.class, module = false)
	private Directory<ChargeType> chargeTypeDirectory;

	public BalanceBean() {
	}

	@Override
	protected void init() throws BGException {
		super.init();
		month = new Date();
		populate();
	}

	public Date getMonth() {
		return month;
	}

	/**
	 * A null value falls back to the present moment. Nothing is reloaded here, so populate has to
	 * run afterwards.
	 */
	public void setMonth(Date month) {
		logger.info("setMonth");
		if (month == null) {
			month = new Date();
		}
		this.month = month;
	}

	public void ajaxListener(AjaxBehaviorEvent event) {
		logger.info("ajaxListener");
	}
	
	public void actionListener(ActionEvent event) {
		logger.info("ajaxListener");
	}

	public void populate() throws BGException {
		logger.info("populate");
		// The Calendar is fixed now, so a later setMonth does not change a load that is still
		// pending. Calendar.MONTH counts from 0, so March gives 2 and the +1 below makes it 3.
		Calendar c = new GregorianCalendar();
		c.setTime(month);

		YearMonth nowYearMonth = YearMonth.now();
		// Inside the lambda, year and month are locals; the local month shadows the field.
		contractBalance = Async.of(() -> {
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;

			ContractBalance result = balanceService.contractBalanceGet(getContractId(), year, month);
			// For every month except the current one, the reserve is zeroed before the record is
			// used.
			if (year != nowYearMonth.getYear() || month != nowYearMonth.getMonthValue()) {
				//для резерва не прошедшего месяца
				result.setReserve(BigDecimal.ZERO);
			}

			// The service can answer with a record for another month. In that case a record for
			// the requested month is built: its incoming saldo is that record's balance without
			// reserves, it has no movements, and it carries that record's reserve (already zero
			// unless this is the current month).
			if (result.getYear() == year && result.getMonth() == month) {
				return result;
			}
			ContractBalance newResult = new ContractBalance();

			newResult.setYear(year);
			newResult.setMonth(month);
			newResult.setIncomingSaldo(result.toBalanceWithoutReserves());
			newResult.setPayments(BigDecimal.ZERO);
			newResult.setCharges(BigDecimal.ZERO);
			newResult.setAccounts(BigDecimal.ZERO);
			newResult.setReserve(result.getReserve());
			return newResult;
		});

		// The period runs from the start of the first day to the start of the last day. For a
		// 30-day month that is day 1 00:00 to day 30 00:00, in the server's default time zone.
		LocalDate dateFrom = month.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().with(TemporalAdjusters.firstDayOfMonth());
		LocalDate dateTo = dateFrom.with(TemporalAdjusters.lastDayOfMonth());
		Period period = new Period(Date.from(dateFrom.atStartOfDay(ZoneId.systemDefault()).toInstant()),
									Date.from(dateTo.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		paymentList = Async.of(() -> paymentService.paymentList(getContractId(), period, 1, null));
		chargeList = Async.of(() -> chargeService.chargeList(getContractId(), -1, period, 1, null));
		contractAccountList = Async.of(() -> balanceService.contractAccountList(getContractId(), period, 1, null));

		LocalDate localDate = month.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		YearMonth yearMonth = YearMonth.from(localDate);
		YearMonth currentYearMonth = YearMonth.now();
		// For other months the current-month supplier is left untouched, so it keeps showing the
		// live balance. This call passes the just-started contractBalance together with the
		// current-month fetcher and a 120-second lifetime.
		if (currentYearMonth.equals(yearMonth)) {
			currentContractBalance = Expirable.of(contractBalance, currentContractBalance(), 120, TimeUnit.SECONDS);
		} 
		
		// Runs synchronously, after all four loads have been started.
		limitBean.populate();
	}
	
	/**
	 * Differs from the monthly lambda in populate. The year and month are taken from the clock on
	 * each call, so a refetch after the month rolls over asks for the new month. In the fallback
	 * branch, incoming saldo uses toBalance (reserves included) and the reserve is zero.
	 */
	private ThrowingSupplier<ContractBalance> currentContractBalance() {
		return () -> {
			YearMonth currentYearMonth = YearMonth.now();
			int year = currentYearMonth.getYear();
			int month = currentYearMonth.getMonthValue();

			ContractBalance result = balanceService.contractBalanceGet(getContractId(), year, month);

			if (result.getYear() == year && result.getMonth() == month) {
				return result;
			}
			ContractBalance newResult = new ContractBalance();

			newResult.setYear(year);
			newResult.setMonth(month);
			newResult.setIncomingSaldo(result.toBalance());
			newResult.setPayments(BigDecimal.ZERO);
			newResult.setCharges(BigDecimal.ZERO);
			newResult.setAccounts(BigDecimal.ZERO);
			newResult.setReserve(BigDecimal.ZERO);
			return newResult;
		};
	}
	
	public void populateCurrentContractBalance() {
		// Replaces the cached value with a fresh load, keeping the same 120-second lifetime.
		currentContractBalance = Expirable.asyncOf(currentContractBalance(), 120, TimeUnit.SECONDS);
	}
	
	public ContractBalance getCurrentContractBalance() throws BGException {
		return currentContractBalance.get();
	}
	
	public ContractBalance getContractBalance() throws BGException {
		return contractBalance.get();
	}

	public List<Payment> getPaymentList() throws BGException {
		return paymentList.get();
	}

	public List<Charge> getChargeList() throws BGException {
		return chargeList.get();
	}

	public List<ContractAccount> getContractAccountList() throws BGException {
		return contractAccountList.get();
	}

	public ChargeType getChargeType(int id) throws BGException {
		return chargeTypeDirectory.get(id);
	}

	public PaymentType getPaymentType(int id) throws BGException {
		return paymentTypeDirectory.get(id);
	}
	
}
