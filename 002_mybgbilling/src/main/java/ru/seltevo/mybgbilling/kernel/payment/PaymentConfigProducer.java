/*
 * Builds the application's single payment configuration. It runs the web application's
 * mybgbilling-payment.groovy script into a PaymentConfig, then merges it with the billing modules
 * that ModuleService reports. Providers configured without a module id get one by module name and,
 * unless replaceProviders is set, modules known as payment systems gain default providers.
 * Providers are then sorted, their config maps flattened and clashing ids made unique, and each
 * payment item takes missing image, title and config from its provider. Errors are logged rather
 * than thrown, so the producer always returns a config, however incomplete.
 */
package ru.seltevo.mybgbilling.kernel.payment;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;
import static java.util.stream.Collectors.toMap;

import groovy.json.JsonOutput;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.groovy.GroovyBeanBuilder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentItem;
import ru.seltevo.mybgbilling.kernel.payment.PaymentConfig.PaymentProvider;

@BGInjection
public class PaymentConfigProducer
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Source of the billing module list that supplies the module ids, names and titles used to
     * complete providers.
     */
    @BGInject(module = false)
    private ModuleService moduleService;

    /**
     * Module names that loadSystemProviders treats as payment systems; only modules with one of
     * these names get a provider added or completed automatically.
     */
    private static final Set<String> PAYMENT_MODULES = new HashSet<>(Arrays.asList(
        "card",
        "agr",
        "assist",
        "alfabank",
        "bvcom",
        "mobimoney",
        "moneta",
        "mtsbank",
        "paymaster",
        "paylinks",
        "payture",
        "qiwi",
        "rbkmoney",
        "rfiec",
        "psb",
        "tinkoff",
        "pscb",
        "robokassa",
        "sberbank",
        "webmoney",
        "yamoney",
        "yoomoney",
        "payonline",
        "uniteller",
        "vepay"
    ));

    /**
     * Application scoped, so this runs once, on first use of the qualified PaymentConfig, and
     * every injection point shares the result.
     */
    @Produces
    @ApplicationScoped
    @PaymentConfigProduce
    public PaymentConfig newInstance()
    {
        PaymentConfig result = null;
        try
        {
            result = new PaymentConfig();
            // The script sees the config under the name paymentConfig and fills it in place;
            // payment and provider blocks are built as PaymentItem and PaymentProvider.
            GroovyBeanBuilder bb = new GroovyBeanBuilder();
            bb.setClassLoader(getClass().getClassLoader());
            bb.setInitialVariable("paymentConfig", result);
            bb.setMappedClass("payment", PaymentItem.class);
            bb.setMappedClass("provider", PaymentProvider.class);
            
            // Requires a current JSF request; outside one getCurrentInstance gives no context, and
            // the exception is caught and logged below.
            ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
            bb.load(externalContext.getResourceAsStream("/WEB-INF/mybgbilling-payment.groovy"), "mybgbilling-payment.groovy");
        }
        catch (Exception e)
        {
            logger.error("Error while parsing mybgbilling-payment.groovy");
            logger.error(e.getMessage(), e);
        }

        // Falls back to an empty config only if no instance was created; if the script failed
        // partway, whatever it had already set is kept.
        if (result == null)
        {
            result = new PaymentConfig();
        }
        
        try
        {
            if (result.getProviders() == null)
            {
                result.setProviders(new ArrayList<>());
            }
            // Fetched once and shared by the module id lookup above and by loadSystemProviders.
            List<BGModule> moduleList = moduleService.moduleList();
            // поиск moduleId, если оно не указано (before the index below, so that a provider
            // configured by module name is found there)
            result.getProviders().stream()
                .filter(a -> a.getModuleId() <= 0)
                .forEach(a -> a.setModuleId(moduleList.stream().filter(b -> b.getName().equals(a.getModule())).findAny().map(c -> c.getId()).orElse(0)));
            // Keys providers by module id, and a later provider with the same id replaces an
            // earlier one; all providers still without a module (id 0) share key 0.
            Map<Integer, PaymentProvider> providerMap = result.getProviders().stream().collect(toMap(PaymentProvider::getModuleId, Function.identity(), (a, b) -> b));
            // With replaceProviders set, only the providers from the script are used and no
            // modules are added from the billing side.
            if (!result.isReplaceProviders())
            {
                loadSystemProviders(result, providerMap, moduleList);
            }
            // Orders by title, with the id (null masked) as the alternative passed to maskBlank
            // for providers without a title.
            result.getProviders().sort((a, b) -> Utils.maskBlank(a.getTitle(), Utils.maskNull(a.getId())).compareTo(Utils.maskBlank(b.getTitle(), Utils.maskNull(b.getId()))));
            // распаковка данных из конфигурации
            try
            {
                // Merges each config's flatten() result back into the same map; a failure here is
                // logged and does not stop the later steps.
                result.getProviders().stream()
                    .filter(a -> a.getConfig() != null)
                    .forEach(a -> a.getConfig().putAll(a.getConfig().flatten()));
            }
            catch (Exception ex)
            {
                logger.error(ex.getMessage(), ex);
            }
            try
            {
                result.getPayments().stream()
                    .filter(a -> a.getConfig() != null)
                    .forEach(a -> a.getConfig().putAll(a.getConfig().flatten()));
            }
            catch (Exception ex)
            {
                logger.error(ex.getMessage(), ex);
            }

            // удаление провайдера карт
            if (!result.isShowCard())
            {
                // Done before the duplicate-id pass, so a removed card provider never forces
                // another provider to be renamed.
                result.getProviders().removeIf(a -> "card".equals(a.getModule()));
            }
            // проверка дублирования идентификаторов
            result.getProviders().stream().collect(toMap(PaymentProvider::getId, Function.identity(), (a, b) -> {
                // The merge runs only when two providers share an id. For example, two providers
                // with id sberbank and module ids 5 and 7 become sberbank5 and sberbank7; the
                // first is left alone if its id already ends with its module id.
                if (!a.getId().endsWith(String.valueOf(a.getModuleId())))
                {
                    a.setId(a.getId() + a.getModuleId());
                }
                b.setId(b.getId() + b.getModuleId());
                return a;
            }));
            // Built after renaming, so payments must use the final ids; if ids still clash, the
            // first provider wins.
            Map<String, PaymentProvider> providerIdMap = result.getProviders().stream().collect(toMap(PaymentProvider::getId, Function.identity(), (a, b) -> a));
            // Payment items whose providerId matches no provider are left unchanged.
            result.getPayments().stream().forEach(a ->
            {
                PaymentProvider p = providerIdMap.get(a.getProviderId());
                if (p == null)
                    return;
                if (Utils.isBlankString(a.getImage()))
                    a.setImage(p.getImage());
                if (Utils.isBlankString(a.getTitle()))
                    a.setTitle(p.getTitle());
                if (a.getConfig() == null)
                    a.setConfig(p.getConfig());
            });
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        // Logs the whole resulting configuration as pretty-printed JSON at info level, once per
        // build.
        logger.info("Payment configuration:\n" + JsonOutput.prettyPrint(JsonOutput.toJson(result)));
        return result;
    }

    /**
     * Поиск настроенных пользователем и установка значений по умолчанию для системных провайдеров
     */
    private void loadSystemProviders( final PaymentConfig result, final Map<Integer, PaymentProvider> providerMap, final List<BGModule> moduleList )
    {
        // поиск и добавление провайдера карт
        for (BGModule module : moduleList)
        {
            // Adds a provider for the card module only if the script did not already configure one
            // for that module id. Because this runs first, the second loop finds it in providerMap
            // and only fills blanks.
            if ("card".equals(module.getName()) && !providerMap.containsKey(module.getId()))
            {
                PaymentProvider provider = new PaymentProvider();
                provider.setId(module.getName());
                provider.setModule(module.getName());
                provider.setModuleId(module.getId());
                provider.setTitle(module.getTitle());
                result.getProviders().add(provider);
                providerMap.put(module.getId(), provider);
            }
        }

        // добавление новых и установка значений по умолчанию для существующих провайдеров
        for (BGModule module : moduleList)
        {
            // Modules outside PAYMENT_MODULES never get an automatic provider, even if they are
            // payment-related.
            if (!PAYMENT_MODULES.contains(module.getName()))
                continue;
            
            // New providers take id and module from the module name and their title from the
            // module title; they are also put into providerMap so later modules see them.
            PaymentProvider exist = providerMap.get(module.getId());
            if (exist == null)
            {
                PaymentProvider provider = new PaymentProvider();
                provider.setId(module.getName());
                provider.setModule(module.getName());
                provider.setModuleId(module.getId());
                provider.setTitle(module.getTitle());
                result.getProviders().add(provider);
                providerMap.put(module.getId(), provider);
                continue;
            }
            // Existing providers keep the values that are set; only blank id, module and title are
            // taken from the module.
            if (Utils.isBlankString(exist.getId()))
            {
                exist.setId(module.getName());
            }
            if (Utils.isBlankString(exist.getModule()))
            {
                exist.setModule(module.getName());
            }
            if (Utils.isBlankString(exist.getTitle()))
            {
                exist.setTitle(module.getTitle());
            }
        }
    }
    
    /**
     * Qualifier that selects the PaymentConfig produced by newInstance at injection points.
     */
    @Qualifier
    @Retention( RUNTIME )
    @Target( { METHOD, FIELD, PARAMETER, TYPE } )
    public @interface PaymentConfigProduce {}
}
