package ru.seltevo.mybgbilling.modules.payment;

import jakarta.inject.Named;
import jakarta.xml.ws.Holder;

import java.io.Serializable;
import java.math.BigDecimal;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.modules.robokassa.common.service.RobokassaService;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

/**
 * Класс, обеспечивающий работу оплаты в модуле Robokassa
 */
@Named
@SessionModuleScoped
@BGInjection
public class RobokassaPaymentBean
    extends AbstractPaymentBean
    implements PaymentServiceProviderBean, Serializable
{
    /**
     * Injected by the BG injection mechanism; this bean only forwards calls to this service.
     */
    @BGInject
    private RobokassaService robokassaService;

    /**
     * Начало платежа. Данные о начале проведения платежа передаются в модуль оплаты.
     * Результатом выполнения метода является адрес, куда надо будет перенаправить браузер клиента и разобранный ответ
     * <p>
     * @param contractId id договора, с которого будет проведена оплата.
     * @param sum сумма платежа
     * @param url ссылка, по которой следует перенаправить браузер клиента
     * @param transactionType тип транзакции
     * @param transactionAttributeList дополнительные параметры
     */
    @Override
    public void beginTransaction(int contractId, BigDecimal sum, Holder<String> url,
            Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList) throws BGException
    {
        // The holders are output parameters filled by the service, including the redirect url.
        robokassaService.beginTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }

    /**
     * Обработка возврата от внешней системы. Пользователь браузера вернулся в систему MyBGBilling. Проверяются параметры возврата и
     * данные передаются в модуль оплаты.
     * <p>
     * @param contractId id договора, с которого будет проведена оплата.
     * @param sum сумма платежа
     * @param url ссылка, по которой следует перенаправить браузер клиента
     * @param transactionType тип транзакции
     * @param transactionAttributeList дополнительные параметры
     */
    @Override
    public void endTransaction(int contractId, BigDecimal sum, Holder<String> url,
            Holder<String> transactionType, Holder<MapHolder<String, String>> transactionAttributeList)
        throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        // The return parameters are checked inside the service, and its exceptions pass straight
        // to the caller.
        robokassaService.endTransaction(contractId, sum, url, transactionType, transactionAttributeList);
    }
}
