/*
 * Holds the VoIP filter state shared by the sibling beans of one session module. That state is the
 * contract's login list, the selected login ids, one selected login, the call type and a date
 * range kept within a single month. The account and session beans read these values before each
 * report request and call getPage to turn a report document into paging data. init sets the
 * current month, starts the background fetch of logins and then selects all fetched logins by
 * default.
 */
package ru.seltevo.mybgbilling.modules.voiceip;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Account;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.common.utils.XmlUtils;

/**
 * VoIP 
 */
@Named
@SessionModuleScoped
@BGInjection
public class VoiceIpBean extends AbstractBean implements Serializable {
   
	private static final long serialVersionUID = 1540623437095557110L;

	private static final Logger logger = LogManager.getLogger();

	@Inject
	private transient MyApplicationBean.HttpRequest httpRequest;
	
	/**
	 * This is an Async supplier, so get() waits for the GetLogins request to finish.
	 */
	private Supplier<List<Account>> accountList ;
	private int accountId;
	private IdTitle account;

	private Supplier<Set<Integer>> accountIds;

	private LocalDate dateFrom;
	private LocalDate dateTo;

	private int callType;
	
	public VoiceIpBean() {
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public Set<Integer> getAccountIds() {
		return accountIds != null ? accountIds.get() : null;
	}

	/**
	 * The given set is trimmed in place to known login ids, which waits for the login list. The
	 * constant supplier replaces the default set up by init.
	 */
	public void setAccountIds(Set<Integer> loginIds) {
		if (loginIds != null)
			loginIds.retainAll(getAccountList().stream().map((l) -> l.getId()).collect(Collectors.toSet()));
		this.accountIds = () -> loginIds;
	}

	@Override
	protected void init() throws BGException {
		super.init();
		dateFrom = LocalDate.now().withDayOfMonth(1);
		dateTo = YearMonth.from(dateFrom).atEndOfMonth();
		// populate must run first so that accountList is assigned before the default-selection
		// task reads it.
		populate();
		// The default selection is every fetched login id.
		accountIds = Async.of(() -> accountList.get().stream().map((l) -> l.getId()).collect(Collectors.toSet()));
	}

	public void populate() throws BGException {
		// Request or parsing errors are logged and not thrown. The caller then gets the logins
		// collected so far, which may be an empty list.
		accountList = Async.of(() -> {
			List<Account> result = new ArrayList<>();
			try {
				Document doc = httpRequest.requestXml("voiceip", getModuleId(), "GetLogins", getContractId());
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
				for(Element e : XmlUtils.selectElements(doc, "//logins/item")) {
					int id = Utils.parseInt(e.getAttribute("id"));
					// Only items whose parsed id is greater than zero become accounts.
					if (id > 0) {
						Account a = new Account();
						a.setId(id);
						a.setTitle(e.getAttribute("title"));
						// date1 and date2 use the dd.MM.yyyy format. A missing or malformed date
						// leaves that field unset, and the login is still kept.
						try {
							a.setDateFrom(formatter.parse(e.getAttribute("date1"), LocalDate::from));
						} catch (Exception e1) {
						}
						try {
							a.setDateTo(formatter.parse(e.getAttribute("date2"), LocalDate::from));
						} catch (Exception e1) {
						}
						result.add(a);
					}
				}
			} catch (Throwable ex) {
				logger.error(ex.getMessage(), ex);
			}
			return result;
		});
	}

	public LocalDate getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(LocalDate dateFrom) {
		this.dateFrom = dateFrom;
		// A null value resets dateFrom to the 1st of the current month.
		if (this.dateFrom == null)
			this.dateFrom = LocalDate.now().withDayOfMonth(1);
	}

	public LocalDate getDateTo() {
		return dateTo;
	}

	public void setDateTo(LocalDate dateTo) {
		this.dateTo = dateTo;
		// dateTo must fall in the same month as dateFrom, and the check reads dateFrom, so
		// dateFrom must be set first. For example, a dateTo in the following month becomes the
		// last day of dateFrom's month, and null does the same.
		if (this.dateTo == null || !YearMonth.from(dateFrom).equals(YearMonth.from(this.dateTo)))
			this.dateTo = YearMonth.from(dateFrom).atEndOfMonth();
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int loginId) throws BGException {
		this.accountId = loginId;
		account = null;
		// Linear search of the login list, which waits for the fetch. An unknown id leaves account
		// null and sets accountId back to 0.
		for (IdTitle login : getAccountList()) {
			if (login.getId() == loginId) {
				account = login;
				break;
			}
		}
		if (account == null)
			accountId = 0;
	}

	public IdTitle getAccount() {
		return account;
	}

	public List<Account> getAccountList() {
		return accountList.get();
	}

	/**
	 * The result is Lazy, so the document is only read when the page is read. Each attribute that
	 * is missing or unparsable keeps its value from the given page.
	 */
	Supplier<Page> getPage(Supplier<Document> documentSupplier, Page page) {
		return Lazy.of(() -> {
			Document doc = documentSupplier.get();
			if (doc == null) {
				// A null document gives the default of page 1 with 15 rows, not the given page.
				return new Page(1, 15);
			}
			Page result = new Page(1, 15);
			result.setPageIndex(Utils.parseInt(XmlUtils.select(doc, "/data/table/@pageIndex"), page.getPageIndex()));
			result.setPageSize(Utils.parseInt(XmlUtils.select(doc, "/data/table/@pageSize"), page.getPageSize()));
			result.setPageCount(Utils.parseInt(XmlUtils.select(doc, "/data/table/@pageCount"), page.getPageCount()));
			result.setRecordCount(Utils.parseInt(XmlUtils.select(doc, "/data/table/@recordCount"), page.getRecordCount()));
			// The index is capped at the page count. An index of 5 with 3 pages becomes 3, and a
			// page count of 0 makes the index 0.
			result.setPageIndex(Math.min(result.getPageIndex(), result.getPageCount()));
			return result;
		});
	}
 }
