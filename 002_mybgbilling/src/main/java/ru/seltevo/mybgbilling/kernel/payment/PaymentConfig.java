/*
 * Holds the payment settings as a serializable bean: a list of providers, a list of payment items,
 * and three flags. Both lists start empty and mutable, so items can be added to them directly,
 * while the setters replace them whole. A PaymentItem refers to its provider only by a providerId
 * equal to the provider's id, and nothing here checks that such a provider exists. showCard starts
 * true and the other two flags start false.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import groovy.util.ConfigObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The payment settings of WEB-INF/mybgbilling-payment.groovy: the script fills the bound "paymentConfig" and makes
 * its providers and payment items with the "provider { }" and "payment { }" blocks.
 */
public class PaymentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The getters return these live lists, not copies, so changes through them change the
     * configuration.
     */
    private List<PaymentProvider> providers = new ArrayList<>();
    private List<PaymentItem> payments = new ArrayList<>();
    private boolean replaceProviders;
    /**
     * The only flag that is on by default; it stays true unless set to false.
     */
    private boolean showCard = true;
    private boolean needReceiptContacts;

    /**
     * No-argument constructor for bean-style creation; it keeps the default values above.
     */
    public PaymentConfig() {
    }

    public List<PaymentProvider> getProviders() {
        return providers;
    }

    public void setProviders(List<PaymentProvider> providers) {
        this.providers = providers;
    }

    public List<PaymentItem> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentItem> payments) {
        this.payments = payments;
    }

    public boolean isReplaceProviders() {
        return replaceProviders;
    }

    public void setReplaceProviders(boolean replaceProviders) {
        this.replaceProviders = replaceProviders;
    }

    public boolean isShowCard() {
        return showCard;
    }

    public void setShowCard(boolean showCard) {
        this.showCard = showCard;
    }

    public boolean isNeedReceiptContacts() {
        return needReceiptContacts;
    }

    public void setNeedReceiptContacts(boolean needReceiptContacts) {
        this.needReceiptContacts = needReceiptContacts;
    }

    /** A payment system: its billing module (name and id), the title and image shown, and its own settings. */
    public static class PaymentProvider implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The key that PaymentItem.providerId is matched against.
         */
        private String id;
        private String module;
        /**
         * Zero until it is set.
         */
        private int moduleId;
        private String title;
        private String image;
        /**
         * Nested settings for this provider, kept as a Groovy ConfigObject rather than typed
         * fields.
         */
        private ConfigObject config;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public int getModuleId() {
            return moduleId;
        }

        public void setModuleId(int moduleId) {
            this.moduleId = moduleId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public ConfigObject getConfig() {
            return config;
        }

        public void setConfig(ConfigObject config) {
            this.config = config;
        }
    }

    /** A payment offered by itself (e.g. a service to pay for) through the provider of providerId. */
    public static class PaymentItem implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Matched against PaymentProvider.id; an id with no provider goes unnoticed here.
         */
        private String providerId;
        private String title;
        private String image;
        /**
         * The item's own settings, separate from those of its provider.
         */
        private ConfigObject config;

        public String getProviderId() {
            return providerId;
        }

        public void setProviderId(String providerId) {
            this.providerId = providerId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public ConfigObject getConfig() {
            return config;
        }

        public void setConfig(ConfigObject config) {
            this.config = config;
        }
    }
}
