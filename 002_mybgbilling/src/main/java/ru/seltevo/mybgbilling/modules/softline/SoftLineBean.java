/*
 * Session-scoped JSF bean for the SoftLine catalogue and the contract's subscriptions. On init it
 * loads product categories, products and the contract's active subscriptions into session state.
 * doShowConfirmPanel picks the product that activate then subscribes to. activate and suspend both
 * change subscriptions through the billing service and rebuild the displayed list afterwards. The
 * remaining methods format prices and periods as text and build picture URLs that are served
 * through the softlineexecutor servlet.
 */
package ru.seltevo.mybgbilling.modules.softline;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.softline.common.SoftLineUtils;
import ru.seltevo.bgbilling.modules.softline.common.bean.Product;
import ru.seltevo.bgbilling.modules.softline.common.bean.ProductCategory;
import ru.seltevo.bgbilling.modules.softline.common.bean.SoftLineSubscription;
import ru.seltevo.bgbilling.modules.softline.common.bean.SubscriptionStatus;
import ru.seltevo.bgbilling.modules.softline.common.bean.SubscriptionSuspendReason;
import ru.seltevo.bgbilling.modules.softline.common.service.ProductService;
import ru.seltevo.bgbilling.modules.softline.common.service.SoftLineSubscriptionService;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class SoftLineBean extends AbstractBean implements Serializable
{
    @BGInject
    private SoftLineSubscriptionService subscriptionService;
    @BGInject
    private ProductService productService;

    private List<ProductCategory> productCategories;
    private List<Product> softLineProducts;
    /**
     * This is the display list; loadActiveSubscriptions rebuilds it after init, activate and
     * suspend.
     */
    private UserSubscription[] contractSubscriptions;
    private Product selectedProduct;
    /**
     * It is independent of selectedProduct; among the shown methods only
     * getURLSelectedProductPicture reads it.
     */
    private int selectedProductId;
    private String userEmail;
    private boolean showConfirmPanel = false;

    @Override
    protected void init() throws BGException
    {
        super.init();

        // Categories and products are held for the whole session, and the subscription lookups
        // below match against this product list.
        productCategories = productService.getProductCategories(null).getList();
        softLineProducts = productService.getProducts(null).getList();
        loadActiveSubscriptions();
    }

    private void loadActiveSubscriptions() throws BGException
    {
        List<SoftLineSubscription> activeSubscriptions = subscriptionService.searchSubscriptions(null, null, customerBean.getContractId(), -1, SubscriptionStatus.ACTIVE, -1).getList();

        List<UserSubscription> userSubscriptions = new ArrayList<>();
        for (SoftLineSubscription sub : activeSubscriptions) {
            // A subscription with ACTIVE status whose end date has passed is left out of the
            // display.
            if (sub.getEndDate() != null && sub.getEndDate().before(new Date())) { //подписка активирована, но уже завершилась
                continue;
            }
            // Each subscription is matched to its product by id, and the first match wins. A
            // subscription whose product is not in softLineProducts is dropped from the list.
            for (Product product : softLineProducts) {
                if (sub.getProductId() == product.getId()) {
                    userSubscriptions.add(new UserSubscription(sub.getId(), product.getTitle(), product.getPrice().toString(), sub.getStartDate(), sub.getEndDate()));
                    break;
                }
            }
        }

        // The array is sized to the filtered list, so toArray fills it in place with no spare
        // slots.
        contractSubscriptions = new UserSubscription[userSubscriptions.size()];
        userSubscriptions.toArray(contractSubscriptions);
    }

    /**
     * Checks run in this order: the product first, then the email. Either failure throws before
     * anything is sent to the billing service.
     */
    public void activate() throws BGException {
        if (selectedProduct == null) {
            throw new BGException("Произошла ошибка. Подписка не активирована.");
        }

        if (Utils.isBlankString(userEmail)) {
            throw new BGException("Укажите email для отправки данных!");
        }

        SoftLineSubscription subscription = new SoftLineSubscription();
        subscription.setContractId(getContractId());
        subscription.setProductId(selectedProduct.getId());
        subscription.setStartDate(new Date());
        subscription.setLastModifyDate(new Date());
        subscription.setEmail(userEmail);

        // The product is looked up by id in the session's product list, and SoftLineUtils derives
        // the end date from it.
        SoftLineUtils.setEndDate(subscription, getProductOfSubscription(subscription));

        subscriptionService.activateSubscription(subscription);

        // The email goes out only after activateSubscription returns; if activation throws, no
        // email is sent and the panel stays open.
        subscriptionService.sendDownloadDataOnUserEmail(subscription, userEmail);

        loadActiveSubscriptions();
        doHideConfirmPanel();
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage("Подписка успешно оформлена"));
    }

    public void suspend(int subscriptionId) throws BGException
    {
        // Only an ACTIVE subscription with this id on this contract is found, so a foreign or
        // already suspended id yields an empty list.
        List<SoftLineSubscription> subscriptions = subscriptionService.searchSubscriptions(null, null, getContractId(), subscriptionId, SubscriptionStatus.ACTIVE, -1).getList();

        if (subscriptions != null && subscriptions.size() > 0) {
            SoftLineSubscription subscription = subscriptions.get(0);
            // A subscription without an end date gets one computed from its product before it is
            // suspended.
            if (subscription.getEndDate() == null) {
                SoftLineUtils.setEndDate(subscription, getProductOfSubscription(subscription));
            }
            subscription.setStatus(SubscriptionStatus.SUSPEND.getCode());
            subscription.setSuspendReason(SubscriptionSuspendReason.user_refuse);

            subscriptionService.updateSubscription(subscription);
        }

        // The list is rebuilt before the failure check, so the display is refreshed even when
        // nothing was found to suspend.
        loadActiveSubscriptions();

        if (subscriptions == null || subscriptions.isEmpty()) {
            throw new BGException("Произошла ошибка. Подписка не приостановлена.");
        }
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage("Подписка успешно приостановлена"));
    }

    /**
     * Linear search by id; it returns null when the product is not in softLineProducts.
     */
    private Product getProductOfSubscription(SoftLineSubscription subscription) {
        for (Product product : softLineProducts) {
            if (product.getId() == subscription.getProductId()) return product;
        }

        return null;
    }

    /**
     * This queries the service on every call; the result is not cached.
     */
    public List<Product> productsOfCategory(int productCategoryId) throws BGException {
        return productService.getProductsOfCategory(productCategoryId);
    }

    /**
     * For example, DAY with 3 days at price 100 gives "3 дня - 100р", and MONTH gives "1 месяц -
     * 100р". A period type outside the three cases gives an empty string.
     */
    public String getPriceOfProductPeriod(Product product) {
        String result = "";
        BigDecimal price = product.getPrice();

        switch (product.getPeriodType()) {
            case DAY:
                int daysCount = product.getAmountOfDays();
                result += daysCount + " " + days(daysCount) + " - " + price + "р";
                break;
            case MONTH:
                result += "1 месяц - " + price + "р";
                break;
            case YEAR:
                result += "1 год - " + price + "р";
                break;
        }

        return result;
    }

    public String getPriceTypeDescription(Product product) {
        switch (product.getPeriodType()) {
            case DAY:
                return product.getAmountOfDays() + " " + days(product.getAmountOfDays());
            case MONTH:
                return "1 месяц";
            case YEAR:
                return "1 год";
        }

        return "";
    }

    /**
     * The word for a number of days: 1, 21 день; 2, 3, 4, 22 дня; 5 to 20, 25 дней.
     */
    private static String days(int count) {
        // For example, 21 gives день and 11 does not. For 112, 112 % 10 is 2 but 112 % 100 / 10 is
        // 1, so it gives дней.
        if (count % 10 == 1 && count % 100 != 11) {
            return "день";
        }
        return count % 10 >= 2 && count % 10 <= 4 && count % 100 / 10 != 1 ? "дня" : "дней";
    }

    /**
     * For example, MONTH at price 250 gives "Стоимость: 250/месяц". Other period types get no
     * suffix.
     */
    public String getPriceOfProduct(Product product) {
        String postFix = "";

        switch (product.getPeriodType()) {
            case DAY:
                postFix = "/день";
                break;
            case MONTH:
                postFix = "/месяц";
                break;
            case YEAR:
                postFix = "/год";
                break;
        }

        return "Стоимость: " + product.getPrice() + postFix;
    }

    public int getSelectedProductId() {
        return selectedProductId;
    }

    public void setSelectedProductId(int selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    /**
     * These paths are handled by ModuleExecutor, which passes the query on to billing. typeProduct
     * is 0 for product pictures and 1 for category pictures.
     */
    public String getURLSelectedProductPicture() {
        return "/softlineexecutor/?moduleId=" + getModuleId() + "&productId=" + selectedProductId + "&typeProduct=0";
    }

    public String getURLProductPicture(int productId) {
        return "/softlineexecutor/?moduleId=" + getModuleId() + "&productId=" + productId + "&typeProduct=0";
    }

    public String getURLProductCategoryPicture(int productCategoryId) {
        // The category id travels in the productId parameter, and typeProduct=1 marks it as a
        // category.
        return "/softlineexecutor/?moduleId=" + getModuleId() + "&productId=" + productCategoryId + "&typeProduct=1";
    }

    public UserSubscription[] getContractSubscriptions() {
        return contractSubscriptions;
    }

    public void setContractSubscriptions(UserSubscription[] contractSubscriptions) {
        this.contractSubscriptions = contractSubscriptions;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public List<Product> getSoftLineProducts() {
        return softLineProducts;
    }

    public void setSoftLineProducts(List<Product> softLineProducts) {
        this.softLineProducts = softLineProducts;
    }

    public List<ProductCategory> getProductCategories() {
        return productCategories;
    }

    public void setProductCategories(List<ProductCategory> productCategories) {
        this.productCategories = productCategories;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * The context of the current request.
     */
    public static ExternalContext getExternalContext() {
        return FacesContext.getCurrentInstance().getExternalContext();
    }

    public void doShowConfirmPanel(int productId) {
        // An id missing from softLineProducts makes get() throw NoSuchElementException, and the
        // panel is then not shown.
        selectedProduct = softLineProducts.stream().filter(p -> p.getId() == productId).findFirst().get();
        showConfirmPanel = true;
    }

    public void doHideConfirmPanel() {
        showConfirmPanel = false;
    }

    public boolean isShowConfirmPanel() {
        return showConfirmPanel;
    }
}
