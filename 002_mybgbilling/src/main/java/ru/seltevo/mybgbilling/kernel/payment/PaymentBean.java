/*
 * Session-scoped JSF bean that drives a contract's online payment, from choosing a provider to
 * showing the result on the balance page. `init` builds a chain of lazily read collections:
 * providers allowed by the contract's modules, a map of them by id, and the payment items whose
 * provider survived that filter. `beginTransaction` checks the amount and contact details and
 * builds the return URLs. It then hands off to a module-specific `AbstractPaymentBean`, resolved
 * by EL name, and keeps the url, mode and params it fills in. The `step` field orders the calls:
 * `payment` sets 0, `beginTransaction` sets 1, `endTransaction` acts only at 1 and moves to 2, and
 * `checkResult` reports and returns to 0.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import static ru.seltevo.common.Utils.isBlankString;
import static ru.seltevo.common.Utils.maskNull;
import static ru.seltevo.common.Utils.notBlankString;

import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.faces.FacesException;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.KeyValue;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.contract.BalanceBean;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentItem;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentProvider;
import ru.seltevo.mybgbilling.modules.payment.AbstractPaymentBean;
import ru.seltevo.mybgbilling.modules.payment.PaymentServiceProviderBean;

@Named
@SessionScoped
@BGInjection
public class PaymentBean extends AbstractBean implements Serializable {
    private static final Logger logger = LogManager.getLogger();

    @Inject
    private MyApplicationBean applicationBean;

    @Inject
    private Configuration configuration;

    @Inject
    @PaymentConfigProducer.PaymentConfigProduce
    private PaymentConfig paymentConfig;

    @Inject
    private BalanceBean balanceBean;

    /**
     * Resolved through `get()` each time a provider or item is selected, so the autopayment bean
     * is repopulated for the new choice.
     */
    @Inject
    private Instance<AutopaymentBean> autopaymentBean;

    @BGInject(module = false)
    private ContractService contractService;

    /**
     * Each supplier reads the one before it through `get()`: the item list needs the map, and the
     * map needs the filtered provider list.
     */
    private Async<List<PaymentProvider>> paymentProviderList;
    private Async<Map<String, PaymentProvider>> paymentProviderMap;
    private Async<List<PaymentItem>> paymentItemList;

    /**
     * Stored choice; `getPaymentProviderId` ignores it whenever exactly one provider is available.
     */
    private String paymentProviderId;

    private PaymentItem paymentItem;

    /**
     * Start as suppliers of null; `init` replaces them with lookups of the stored contract config,
     * and the setters replace them with constant suppliers of user input.
     */
    private Supplier<String> phone = () -> null;
    private Supplier<String> email = () -> null;

    private BigDecimal amount;

    /**
     * Filled from the holders the provider bean sets in `beginTransaction`; a mode of "redirect"
     * sends the browser straight to `url`.
     */
    private String mode;
    private String url;
    private Map<String, String> params;

    /**
     * Only consulted when the provider bean offers more than one payment type.
     */
    private String paymentType;

    /**
     * Taken from the "result" request parameter in `endTransaction` and reported again by
     * `checkResult`.
     */
    private String result;

    @Override
    protected void init() throws BGException {
        super.init();

        // Read outside the lambdas so the item supplier captures this config list rather than the
        // field of the same name.
        List<PaymentItem> paymentItemList = paymentConfig.getPayments();

        Set<Integer> contractModuleIds = customerBean.getContractModuleIds();

        // Module id 0 means the provider is open to every contract; for example, with contract
        // modules {3, 5} a provider of module 5 is kept and one of module 7 is dropped.
        paymentProviderList = Async.of(() -> paymentConfig.getProviders().stream()
                .filter(provider -> provider.getModuleId() == 0 || contractModuleIds.contains(provider.getModuleId()))
                .collect(Collectors.toList()));
        // `Collectors.toMap` throws `IllegalStateException` if two kept providers share an id.
        paymentProviderMap = Async.of(() -> paymentProviderList.get().stream()
                .collect(Collectors.toMap(PaymentProvider::getId, Function.identity())));

        this.paymentItemList = Async.of(() -> maskNull(paymentItemList).stream()
                .filter(item -> paymentProviderMap.get().containsKey(item.getProviderId()))
                .collect(Collectors.toList()));

        // Both values live in the contract's module-0 config under `payment.phone` /
        // `payment.email`, the same keys `beginTransaction` writes back.
        phone = Async.of(() -> contractService.contractModuleConfigGet(getContractId(), 0, "payment.phone"));
        email = Async.of(() -> contractService.contractModuleConfigGet(getContractId(), 0, "payment.email"));
    }

    /**
     * Resets the selection and step, then opens the payment page; with a single provider it goes
     * through the setter so that provider is selected and autopayment data is populated.
     */
    public void payment() {
        paymentItem = null;
        paymentProviderId = null;
        step = 0;

        navigationBean.setPage("kernel/payment", 0);
        if (getPaymentProviderList().size() == 1)
            setPaymentProviderId(getPaymentProviderId());
    }

    public List<PaymentProvider> getPaymentProviderList() {
        return paymentProviderList.get();
    }

    public PaymentProvider getPaymentProvider(String id) {
        return paymentProviderMap.get().get(id);
    }

    public PaymentProvider getPaymentProvider() {
        return getPaymentProvider(getPaymentProviderId());
    }

    public List<PaymentItem> getPaymentItemList() {
        return paymentItemList.get();
    }

    /**
     * A lone provider always wins, so pages work without the user ever choosing one.
     */
    public String getPaymentProviderId() {
        if (getPaymentProviderList().size() == 1)
            return getPaymentProviderList().get(0).getId();
        return paymentProviderId;
    }

    /**
     * An id that is not among the filtered providers is logged and ignored, keeping the previous
     * selection; a valid id clears the chosen item and repopulates autopayment.
     */
    public void setPaymentProviderId(String paymentProviderId) {
        logger.info("setPaymentProviderId: " + paymentProviderId);
        PaymentProvider paymentProvider = getPaymentProvider(paymentProviderId);
        if (paymentProvider == null) {
            logger.info("Payment provider not found with id: " + paymentProviderId);
            return;
        }
        this.paymentProviderId = paymentProviderId;
        this.paymentItem = null;

        autopaymentBean.get().populate();
    }

    public PaymentItem getPaymentItem() {
        return paymentItem;
    }

    /**
     * The item's own provider id decides the selected provider; items whose provider was filtered
     * out by module are ignored.
     */
    public void setPaymentItem(PaymentItem paymentItem) throws IOException {
        PaymentProvider paymentProvider = getPaymentProvider(paymentItem.getProviderId());
        if (paymentProvider == null) {
            logger.info("Payment provider not found with id: " + paymentItem.getProviderId());
            return;
        }
        this.paymentProviderId = paymentProvider.getId();

        this.paymentItem = paymentItem;

        autopaymentBean.get().populate();
    }

    public String getPhone() {
        return phone.get();
    }

    public void setPhone(String phone) {
        // The constant supplier makes later reads return exactly what the user entered, blank or
        // null included, instead of the stored config.
        this.phone = () -> phone;
    }

    public String getEmail() {
        return email.get();
    }

    public void setEmail(String email) {
        this.email = () -> email;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Used with `matches()`, so the whole phone must be digits: "79001234567" passes, "+7 900"
     * fails.
     */
    private final static Pattern pattern = Pattern.compile("\\d+");

    /**
     * `paymentServiceProvider` caches the resolved bean for `currentPaymentServiceProviderId`;
     * `transactionServiceProvider` pins the bean that began the transaction so `endTransaction`
     * talks to the same one.
     */
    private String currentPaymentServiceProviderId;
    private AbstractPaymentBean paymentServiceProvider;
    private AbstractPaymentBean transactionServiceProvider;

    /**
     * Ordinary payment of the entered amount without an autopayment mode.
     */
    public String beginTransaction() throws BGException, IOException {
        return beginTransaction(amount, null);
    }

    /**
     * Returns null in every case so JSF stays on the current view; each validation failure adds a
     * message and returns before `step` or any stored state changes. A non-null `autopaymentMode`
     * switches to the provider's autopayment call and can make an email mandatory.
     */
    String beginTransaction(BigDecimal amount, ContractAutopaymentMode autopaymentMode) throws BGException, IOException {
        // Zero counts as invalid: `0.00`.compareTo(ZERO) is 0, so it is rejected, as is null or
        // any negative amount.
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            addErrorMessage(null, "Введите корректное значение в поле Сумма.");
            return null;
        }

        PaymentProvider paymentProvider = getPaymentProvider(getPaymentProviderId());

        // The navigation module is set to the provider's module while its bean is resolved, then
        // set to this bean's own module id.
        navigationBean.setModuleId(paymentProvider.getModuleId());

        FacesContext context = FacesContext.getCurrentInstance();
        AbstractPaymentBean paymentServiceProvider = getPaymentProviderBean();

        navigationBean.setModuleId(getModuleId());
        // Read once so validation, the saved values and the params all use the same strings.
        String phone = getPhone();
        String email = getEmail();

        // Config writes are only collected here; their `get()` is called after every check below
        // has passed.
        List<Supplier<?>> asyncActions = new ArrayList<>();
        // Three cases: phone required (email optional unless needed for autopayment), receipt
        // contacts only (phone or email, each checked if given), or neither (only the autopayment
        // email check).
        if (paymentServiceProvider.isNeedPhone()) {
            if (isBlankString(phone)) {
                addErrorMessage(null, "Укажите номер телефона.");
                return null;
            }
            Matcher matcher = pattern.matcher(phone);
            if (!matcher.matches()) {
                addErrorMessage(null, "Укажите корректный номер телефона.");
                return null;
            }

            asyncActions.add(Async.of(() -> contractService.contractModuleConfigSet(getContractId(), 0, "payment.phone", phone)));

            if (autopaymentMode != null && paymentServiceProvider.isNeedAutopaymentEmail() && isBlankString(email)) {
                addErrorMessage(null, "Укажите email.");
                return null;
            }
            // When a phone is required the email is otherwise optional, and it is only checked and
            // saved if the provider needs receipt contacts.
            if (paymentServiceProvider.isNeedReceiptContacts() && notBlankString(email)) {
                if (!email.contains("@")) {
                    addErrorMessage(null, "Укажите корректный email.");
                    return null;
                }
                asyncActions.add(Async.of(() -> contractService.contractModuleConfigSet(getContractId(), 0, "payment.email", email)));
            }
        } else {
            // For receipts at least one contact is required; each one present must pass its own
            // check and is then queued for saving.
            if (paymentServiceProvider.isNeedReceiptContacts()) {
                if (autopaymentMode != null && paymentServiceProvider.isNeedAutopaymentEmail() && isBlankString(email)) {
                    addErrorMessage(null, "Укажите email.");
                    return null;
                }
                if (isBlankString(phone) && isBlankString(email)) {
                    addErrorMessage(null, "Укажите номер телефона или email.");
                    return null;
                }
                if (notBlankString(phone)) {
                    Matcher matcher = pattern.matcher(phone);
                    if (!matcher.matches()) {
                        addErrorMessage(null, "Укажите корректный номер телефона.");
                        return null;
                    }
                    asyncActions.add(Async.of(() -> contractService.contractModuleConfigSet(getContractId(), 0, "payment.phone", phone)));
                }
                if (notBlankString(email)) {
                    if (!email.contains("@")) {
                        addErrorMessage(null, "Укажите корректный email.");
                        return null;
                    }
                    asyncActions.add(Async.of(() -> contractService.contractModuleConfigSet(getContractId(), 0, "payment.email", email)));
                }
            } else {
                // With no contact requirements, an email is demanded only for an autopayment whose
                // provider needs one.
                if (autopaymentMode != null && paymentServiceProvider.isNeedAutopaymentEmail() && isBlankString(email)) {
                    addErrorMessage(null, "Укажите email.");
                    return null;
                }
            }
        }

        ExternalContext ec = context.getExternalContext();

        String resultUrl = null;
        String successUrl = null;
        String failureUrl = null;
        try {
            URI baseURI = configuration.getBaseURI();

            if (baseURI != null) {
                URI resultUri = new URI(baseURI.getScheme(), null, baseURI.getHost(), baseURI.getPort(), baseURI.getPath() + "/payment.xhtml", null, null);
                URI successUri = new URI(baseURI.getScheme(), null, baseURI.getHost(), baseURI.getPort(), baseURI.getPath() + "/payment.xhtml", "result=success", null);
                URI failureUri = new URI(baseURI.getScheme(), null, baseURI.getHost(), baseURI.getPort(), baseURI.getPath() + "/payment.xhtml", "result=failure", null);

                resultUrl = resultUri.toASCIIString();
                successUrl = successUri.toASCIIString();
                failureUrl = failureUri.toASCIIString();
            } else {
                URI resultUri = new URI(ec.getRequestScheme(), null, ec.getRequestServerName(), ec.getRequestServerPort(), ec.getRequestContextPath() + "/payment.xhtml", null, null);
                URI successUri =  new URI(ec.getRequestScheme(), null, ec.getRequestServerName(), ec.getRequestServerPort(), ec.getRequestContextPath() + "/payment.xhtml", "result=success", null);
                URI failureUri =  new URI(ec.getRequestScheme(), null, ec.getRequestServerName(), ec.getRequestServerPort(), ec.getRequestContextPath() + "/payment.xhtml", "result=failure", null);

                resultUrl = resultUri.toASCIIString();
                successUrl = successUri.toASCIIString();
                failureUrl = failureUri.toASCIIString();
            }
        } catch (URISyntaxException e) {
            // A malformed base or request part surfaces as an unchecked `FacesException`.
            throw new FacesException(e);
        }

        // Out-parameters: the provider bean sets url and mode and may add to or replace the params
        // map.
        Holder<String> url = new Holder<>();
        Holder<String> mode = new Holder<>();
        Holder<MapHolder<String, String>> params = new Holder<>();
        params.value = new MapHolder<>(new HashMap<>());
        params.value.getMap().put("resultUrl", resultUrl);
        params.value.getMap().put("successUrl", successUrl);
        params.value.getMap().put("failureUrl", failureUrl);

        HttpServletRequest request = (HttpServletRequest) ec.getRequest();
        params.value.getMap().put("ipAddress", applicationBean.getRemoteAddr(request));

        if (notBlankString(phone))
            params.value.getMap().put("phone", phone);
        if (notBlankString(email))
            params.value.getMap().put("email", email);
        // Receipts go to the email when one is given, otherwise to the phone.
        if (paymentServiceProvider.isNeedReceiptContacts()) {
            if (notBlankString(email))
                params.value.getMap().put("receiptTo", email);
            else if (notBlankString(phone)) {
                params.value.getMap().put("receiptTo", phone);
            }
        }

        // No types means no paymentType param; one type is used without asking; with several, the
        // user's `paymentType` must equal one of the keys.
        List<KeyValue<String, String>> paymentTypes = paymentServiceProvider.getPaymentTypes();
        if (paymentTypes != null && !paymentTypes.isEmpty()) {
            if (paymentTypes.size() == 1) {
                params.value.getMap().put("paymentType", paymentTypes.get(0).getKey());
            } else {
                if (paymentTypes.stream().filter(k -> k.getKey().equals(paymentType)).count() == 0) {
                    addErrorMessage(null, "Укажите корректный тип платежа.");
                    return null;
                }
                params.value.getMap().put("paymentType", paymentType);
            }
        }

        // Set before the provider is called so `endTransaction` can reach the bean that began this
        // transaction.
        this.transactionServiceProvider = paymentServiceProvider;

        // Runs the queued phone/email saves now that validation is complete.
        for (Supplier<?> action : asyncActions)
            action.get();

        if (autopaymentMode != null) {
            paymentServiceProvider.beginAutopaymentTransaction(getContractId(), amount,
                    url, mode, params, autopaymentMode);
        } else {
            paymentServiceProvider.beginTransaction(getContractId(), amount, url, mode, params);
        }

        this.url = url.value;
        this.mode = mode.value;
        // The provider may leave a null map holder, in which case no params are kept.
        this.params = params.value != null ? params.value.getMap() : null;

        logger.info("Mode: " + this.mode);
        logger.info("URL: " + this.url);
        logger.info("Params: " + this.params);

        // Marks a transaction in progress; only this state lets `endTransaction` call the provider
        // and read the result.
        step = 1;

        if ("redirect".equals(getMode())) {
            ec.redirect(getUrl());
        }

        return null;
    }

    public String getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void endTransaction() throws IOException, BGException {
        endTransaction(true);
    }

    /**
     * At step 1 it finishes the transaction with the stored amount, url, mode and params. A blank
     * result resets to step 0 and drops the amount. Success drops the amount, while failure keeps
     * it for a retry. The step stays 2 for `checkResult`, and the balance page is shown for the
     * current month. The redirect to index.xhtml happens whenever `redirect` is true, whatever the
     * step.
     */
    public void endTransaction(boolean redirect) throws IOException, BGException {
        if (step == 1) {
            if (transactionServiceProvider != null) {
                Holder<MapHolder<String, String>> params = new Holder<>();
                // The stored params map is wrapped in a new holder; url and mode are passed in
                // fresh holders of the stored values.
                params.value = new MapHolder<>(this.params);

                transactionServiceProvider.endTransaction(getContractId(), amount,
                        new Holder<>(url), new Holder<>(mode), params);
            }

            step = 2;

            FacesContext context = FacesContext.getCurrentInstance();
            ExternalContext ec = context.getExternalContext();

            result = ec.getRequestParameterMap().get("result");

            if (isBlankString(result)) {
                step = 0;
                amount = null;
            } else if ("success".equals(result)) {
                amount = null;
                addInfoMessage(null, "Платеж успешно проведен.");
            } else if ("failure".equals(result)) {
                addErrorMessage(null, "Платеж не был проведен.");
            }
            navigationBean.setPage("kernel/balance", 0);
            balanceBean.setMonth(new Date());
            balanceBean.populate();
        }
        if (redirect) {
            FacesContext fc = FacesContext.getCurrentInstance();
            ExternalContext ec = fc.getExternalContext();
            ec.redirect("index.xhtml");
        }
    }

    public String getResult() {
        return result;
    }

    /**
     * Acts only during the render-response phase, so the message is added for the page actually
     * being rendered; at step 2 it reports the result and returns to step 0.
     */
    public void checkResult() {
        if (!FacesContext.getCurrentInstance().getRenderResponse())
            return;

        if (step == 2) {
            if ("success".equals(result)) {
                amount = null;
                addInfoMessage(null, "Платеж успешно проведен.");
            } else if ("failure".equals(result)) {
                addErrorMessage(null, "Платеж не был проведен.");
            }
            step = 0;
        }
    }

    /**
     * True when a provider is selected or any provider or payment item is available to this
     * contract.
     */
    public boolean hasPaymentModes() {
        return getPaymentProviderId() != null || (getPaymentProviderList() != null && getPaymentProviderList().size() > 0)
                || (getPaymentItemList() != null && getPaymentItemList().size() > 0);
    }

    /**
     * Looks up the EL bean named after the provider's module plus "PaymentBean", so a module "abc"
     * resolves "abcPaymentBean". The navigation module id is switched for the lookup and restored
     * in `finally`, even if resolution throws; a missing bean is logged and returned as null.
     */
    private AbstractPaymentBean getPaymentServiceProvider0() {
        PaymentProvider paymentProvider = getPaymentProvider(getPaymentProviderId());
        int moduleId = navigationBean.getModuleId();
        try {
            navigationBean.setModuleId(paymentProvider.getModuleId());

            FacesContext context = FacesContext.getCurrentInstance();
            AbstractPaymentBean paymentServiceProvider = (AbstractPaymentBean) context.getELContext().getELResolver()
                    .getValue(context.getELContext(), null, paymentProvider.getModule() + "PaymentBean");
            if (paymentServiceProvider == null) {
                logger.error("Can't find paymentServiceProvider with name: " + paymentProvider.getModule() + "PaymentBean");
            }
            return paymentServiceProvider;
        } finally {
            navigationBean.setModuleId(moduleId);
        }
    }

    /**
     * Reuses the cached bean only while the provider id is unchanged and non-null; a null lookup
     * result is cached but resolved again on the next call.
     */
    public AbstractPaymentBean getPaymentProviderBean() {
        String id = getPaymentProviderId();
        if (paymentServiceProvider != null && id != null && id.equals(currentPaymentServiceProviderId))
            return paymentServiceProvider;

        paymentServiceProvider = getPaymentServiceProvider0();
        currentPaymentServiceProviderId = id;

        return paymentServiceProvider;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * With no resolvable provider bean, the page gets an empty list of types.
     */
    public List<KeyValue<String, String>> getPaymentTypes() {
        PaymentServiceProviderBean paymentServiceProvider = getPaymentProviderBean();
        return paymentServiceProvider != null ? paymentServiceProvider.getPaymentTypes() : Collections.emptyList();
    }
}
