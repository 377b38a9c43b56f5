/*
 * Keeps the session state behind the contract's helpdesk pages: categories, the current and
 * history topic lists with their paging, the unread-topic counter and notification settings. init
 * starts an async load of the category map, derives the top-level list and subcategory map from
 * it, and reads notification params. populate picks topics or history from the navigation subpage,
 * and every topicList request receives the filter fields id, title, message, dateFrom and dateTo.
 * Lists, pages and counts are held as Lazy or Async wrappers that the getters unwrap.
 */
package ru.seltevo.mybgbilling.plugins.helpdesk;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;
import jakarta.validation.constraints.Min;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskParamService;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class HelpdeskBean extends AbstractBean implements Serializable
{
    private static final long serialVersionUID = 7407972534197614292L;

    private static final Logger logger = LogManager.getLogger();
    
    @BGInject
    private HelpdeskService helpdeskService;

    @BGInject
    private HelpdeskParamService helpdeskParamService;
        
    /**
     * The one service call for categories; categoryList and subCategoryMap derive from it instead
     * of calling the service themselves.
     */
    private Async<MapHolder<IdTitle, List<IdTitle>>> categoryMap;
    private Async<List<IdTitle>> categoryList;
    private Async<Map<Integer, List<IdTitle>>> subCategoryMap;

	private Lazy<List<Topic>> topicList;
    private Lazy<Page> topicListPage = defaultPage();
    /**
     * Holds either a Lazy count over the full unfiltered list or an Async count from a separate
     * request, depending on which branch populateTopics took; null before its first call.
     */
    private Supplier<Integer> unreadTopicCount;

    private Async<Result<Topic>> topicHistoryList;
    private Lazy<Page> topicHistoryListPage = defaultPage();

    /**
     * The Page is created inside each new Lazy, so topic and history paging never start on a
     * shared Page instance.
     */
    private static Lazy<Page> defaultPage() {
		return Lazy.of(() -> new Page(1, 15));
	}

    // Параметры

	@Min(0)
    private int id;
    private String title;
    private String message;
    private Date dateFrom;
    private Date dateTo;

    /**
     * Notification settings mirrored from the helpdesk params under comm.mode and the comm.*.value
     * keys.
     */
    private int paramNotificationMode;
    private String paramNotificationParamEmail;
    private String paramNotificationParamPhone;
    private String paramNotificationParamSms;
    private String paramNotificationParamTelegram;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public Page getTopicListPage() {
        return topicListPage.get();
    }

    public void setTopicListPage(Page topicListPage) {
        // A null page from the view falls back to the default first page of 15 records.
        this.topicListPage = Lazy.of(() -> topicListPage != null ? topicListPage : new Page(1, 15));
    }

    public Page getTopicHistoryListPage() {
        return topicHistoryListPage.get();
    }
    
    public void setTopicHistoryListPage(Page topicHistoryListPage) {
        this.topicHistoryListPage = Lazy.of(() -> topicHistoryListPage != null ? topicHistoryListPage : new Page(1, 15));
    }
    
    public int getParamNotificationMode() {
        return paramNotificationMode;
    }

    public void setParamNotificationMode(int paramNotificationMode) {
        this.paramNotificationMode = paramNotificationMode;
    }

    public String getParamNotificationParamEmail() {
        return paramNotificationParamEmail;
    }

    public void setParamNotificationParamEmail(String paramNotificationParamEmail) {
        this.paramNotificationParamEmail = paramNotificationParamEmail;
    }

    public String getParamNotificationParamPhone() {
        return paramNotificationParamPhone;
    }

    public void setParamNotificationParamPhone(String paramNotificationParamPhone) {
        this.paramNotificationParamPhone = paramNotificationParamPhone;
    }

    public String getParamNotificationParamSms() {
        return paramNotificationParamSms;
    }

    public void setParamNotificationParamSms(String paramNotificationParamSms) {
        this.paramNotificationParamSms = paramNotificationParamSms;
    }

    public String getParamNotificationParamTelegram() {
        return paramNotificationParamTelegram;
    }

    public void setParamNotificationParamTelegram(String paramNotificationParamTelegram) {
        this.paramNotificationParamTelegram = paramNotificationParamTelegram;
    }

    public List<IdTitle> getCategoryList()
    {
        return categoryList.get();
    }

    public List<IdTitle> getSubCategoryList(int categoryId)
    {
        // An id that is not a key in the derived map gives null, as Map.get does.
        return subCategoryMap.get().get(categoryId);
    }

    public List<Topic> getTopicList()
    {
    	logger.info("getTopicList");
        // Null, not an empty list, until populateTopics has run; getTopicHistoryList behaves the
        // same way before populateHistory.
        return Optional.ofNullable(topicList).map(Lazy::get).orElse(null);
    }

    public List<Topic> getTopicHistoryList()
    {
        return Optional.ofNullable(topicHistoryList).map(Async::get).map(Result::getList).orElse(null);
    }

    @Override
    protected void init() throws BGException
    {
        super.init();

        categoryMap = Async.of(() -> helpdeskService.categoryMapForContract(getContractId()));
        categoryList = Async.of(() -> new ArrayList<>(categoryMap.get().getMap().keySet()));
        // Re-keys the same map by category id so subcategories can be found from an int;
        // Collectors.toMap throws IllegalStateException if two categories share an id.
        subCategoryMap = Async.of(() -> categoryMap.get().getMap()
                .entrySet().stream().collect(Collectors.toMap(e -> e.getKey().getId(), Map.Entry::getValue)));

        // Params are read synchronously, so a service failure here propagates out of init.
        populateParams();
    }

    public void populate() throws BGException
    {
        switch(navigationBean.getSubPage())
        {
        case "history":
            populateHistory();
            break;
        default:
            populateTopics();
        }
    }

    public void populateTopics() throws BGException
    {
        Page topicListPage = this.topicListPage.get();

        // Only dates, title and message count as filtering; id is sent in both branches but does
        // not choose between them.
        if(dateFrom == null && dateTo == null && Utils.isBlankString(title) && Utils.isBlankString(message)) {
            // download all records in range 0 0 to get recordCount
            var result = Async.of(() -> helpdeskService.topicList(
                getContractId(), id, false, dateFrom, dateTo, title, message, new Page(0, 0)));

            // Stored in both the field and a local so the slice below reads this Lazy. When the
            // full result arrives it writes the record count into the Page taken above and clamps
            // a page index past the last page back to the last one.
            Lazy<Page> topicListPageLazy = this.topicListPage = Lazy.of(() -> {
                var count = result.get().getPage().getRecordCount();
                topicListPage.setRecordCount(count);
                if(topicListPage.getPageIndex() > topicListPage.getPageCount()) {
                    topicListPage.setPageIndex(topicListPage.getPageCount());
                }

                return topicListPage;
            });
            // Slices the page locally: with first record number 30, page size 15 and 32 records
            // the end is min(45, 32) = 32, so topics 30 and 31 are shown.
            topicList = Lazy.of(() -> result.get().getList()
                .subList(topicListPageLazy.get().getPageFirstRecordNumber(), Math.min(
                    topicListPageLazy.get().getPageFirstRecordNumber() + topicListPageLazy.get().getPageSize(),
                    topicListPageLazy.get().getRecordCount())));
            // Counts unread topics over the whole unfiltered list, not just the visible page,
            // without another request.
            unreadTopicCount = Lazy.of(() -> (int)result.get().getList()
                .stream().filter(a -> a.getMessageNewManagerCount() > 0).count());
        } else {  
            // there is filtering, download only the current page
            
            var result = Async.of(() -> helpdeskService.topicList(
                getContractId(), id, false, dateFrom, dateTo, title, message, topicListPage));

            // The server returns only the requested page, and the page it reports replaces the
            // local one, falling back to the default page when the result has none.
            this.topicList = Lazy.of(() -> result.get().getList());
            this.topicListPage = Lazy.of(() -> Optional.ofNullable(result).map(Async::get).map(Result::getPage).orElseGet(() -> new Page(1, 15)));
            // The unread count ignores the filters, so it makes its own unfiltered Page(0, 0)
            // request; handle turns a failure into 0.
            this.unreadTopicCount = Async.of(() -> (int)Utils.maskNull(
                this.helpdeskService.topicList(getContractId(), id, false, null, null, null, null, new Page(0, 0)).getList())
                .stream().filter(a -> a.getMessageNewManagerCount() > 0).count())
                .handle((a, e) -> e == null ? a : 0);
                
        }
    }

    public void populateHistory() throws BGException
    {
        var topicHistoryListPage = this.topicHistoryListPage.get();

        // History is always paged by the server; the true flag is the only difference from the
        // topic request.
        var result = topicHistoryList = Async.of(() -> helpdeskService.topicList(
            getContractId(), id, true, dateFrom, dateTo, title, message, topicHistoryListPage));

        this.topicHistoryListPage = Lazy.of(() -> Optional.ofNullable(result)
            .map(Async::get).map(Result::getPage).orElseGet(() -> new Page(1, 15)));
    }

    /**
     * Copies the mode, parsed with Utils.parseInt, and the phone, email, SMS and Telegram values
     * from the contract's params into the form fields.
     */
    public void populateParams() throws BGException
    {
        var  paramsHolder  = this.helpdeskParamService.getParams(getContractId());
        var params = paramsHolder.getMap();

        paramNotificationMode = Utils.parseInt(params.get("comm.mode"));
        paramNotificationParamPhone = Utils.maskNull(params.get("comm.phone.value"));
        paramNotificationParamEmail = Utils.maskNull(params.get("comm.email.value"));
        paramNotificationParamSms = Utils.maskNull(params.get("comm.sms.value"));
        paramNotificationParamTelegram = Utils.maskNull(params.get("comm.telegram.value"));
    }

    /**
     * Fetches the current params again and overwrites only these five keys, so other entries go
     * back to setParams unchanged.
     */
    public void saveParams() throws BGException {
        var paramsHolder = this.helpdeskParamService.getParams(getContractId());
        var params = paramsHolder.getMap();

        params.put("comm.mode", String.valueOf(paramNotificationMode));
        params.put("comm.phone.value", Utils.maskNull(paramNotificationParamPhone));
        params.put("comm.email.value", Utils.maskNull(paramNotificationParamEmail));
        params.put("comm.sms.value", Utils.maskNull(paramNotificationParamSms));
        params.put("comm.telegram.value", Utils.maskNull(paramNotificationParamTelegram));

        helpdeskParamService.setParams(getContractId(), paramsHolder);
    }

    /**
     * Returns 0 both before populateTopics has set a counter and when reading it throws; the
     * exception is logged instead of reaching the page.
     */
    public int getUnreadTopicCount() {
        if(unreadTopicCount == null)
            return 0;

        try {
            return unreadTopicCount.get();
        } catch(Exception ex) {
            logger.error(ex.getMessage(), ex);
            return 0;
        }
    }
}
