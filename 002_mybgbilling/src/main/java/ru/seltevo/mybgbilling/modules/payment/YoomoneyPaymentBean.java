/*
 * Session-scoped payment bean for the Yoomoney provider. Transaction start and end go straight to
 * YoomoneyService, while getPaymentTypes builds the list of payment methods shown to the user.
 * That list comes from a "paymentTypes" config string, read from the current payment item or, if
 * that is blank, from the payment provider. The string is then parsed and cached per item or
 * provider id.
 */
package ru.seltevo.mybgbilling.modules.payment;

import groovy.util.ConfigObject;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.modules.yoomoney.common.service.YoomoneyService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.KeyValue;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.payment.PaymentBean;

@Named
@SessionModuleScoped
@BGInjection
public class YoomoneyPaymentBean extends AbstractPaymentBean implements PaymentServiceProviderBean, Serializable {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Supplies the current payment item and provider; getPaymentTypes reads their config and keys
     * its cache by them.
     */
    @Inject
    private PaymentBean paymentBean;

    @BGInject
    private YoomoneyService yoomoneyService;

    /**
     * Cache keyed by payment item, or by payment provider id without one, so each parsed list is
     * built once per session module scope; later config changes are not seen until the bean is
     * recreated.
     */
    private Map<Object, List<KeyValue<String, String>>> paymentTypesMap = new HashMap<>();

    @Override
    public void beginTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException {
        yoomoneyService.beginTransaction(contractId, amount, url, mode, params);
    }

    @Override
    public void endTransaction(int contractId, BigDecimal amount, Holder<String> url, Holder<String> mode, Holder<MapHolder<String, String>> params) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException {
        yoomoneyService.endTransaction(contractId, amount, url, mode, params);
    }

    @Override
    public List<KeyValue<String, String>> getPaymentTypes() {
        // The cache key is the payment item object when one is set, otherwise the provider id, so
        // switching between items in one session reuses each item's parsed list.
        return paymentTypesMap.computeIfAbsent(paymentBean.getPaymentItem() != null ? paymentBean.getPaymentItem() : paymentBean.getPaymentProviderId(), k -> {
            String paymentTypes = "";
            ConfigObject config = paymentBean.getPaymentItem() != null ? paymentBean.getPaymentItem().getConfig() : null;
            if (config != null) {
                paymentTypes = (String) config.get("paymentTypes");
            }
            // The item config wins; the provider config is read only when the item has no config
            // or its value is blank.
            if (Utils.isBlankString(paymentTypes) && paymentBean.getPaymentProvider() != null) {
                config = paymentBean.getPaymentProvider().getConfig();
                if (config != null) {
                    paymentTypes = (String) config.get("paymentTypes");
                }
            }
            List<KeyValue<String, String>> result = null;
            if (Utils.notBlankString(paymentTypes)) {
                try {
                    // Entries are split on ';' and each key from its label on ':', ignoring spaces
                    // around either separator, so "PC : Wallet; AC:Card" gives (PC, Wallet) and
                    // (AC, Card). An entry without ':' makes a[1] throw; the catch logs it and the
                    // list falls back to the default.
                    result = Arrays.asList(paymentTypes.split("\\s*;\\s*")).stream()
                            .map(a -> a.split("\\s*:\\s*"))
                            .map(a -> new KeyValue<>(a[0], a[1]))
                            .collect(Collectors.toList());
                } catch (Exception ex) {
                    logger.error("Error parse paymentTypes: " + ex.getMessage());
                }
            }
            // A blank config, a parse failure or an empty result all give the single default
            // entry, and that default is cached like any parsed list.
            if (result == null || result.isEmpty()) {
                result = Arrays.asList(new KeyValue<>("PC", "Оплата со счета Яндекс.Денег"));
            }
            return result;
        });
    }

}
