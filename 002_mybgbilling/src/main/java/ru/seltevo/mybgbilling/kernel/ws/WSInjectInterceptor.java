/*
 * Fills web-service client fields of the intercepted bean after it is built and hands them back
 * before it is destroyed, and turns some failures of its business calls into page error messages.
 * Both lifecycle callbacks pass the session bean, the navigation bean, the context and the target
 * to WSInjectManager and then proceed. aroundInvoke runs the call and catches two kinds of
 * failure: access errors, and a refused connection found anywhere in the cause chain. For these it
 * logs, adds a faces message and returns an empty result instead of throwing. Other failures are
 * rethrown.
 */
package ru.seltevo.mybgbilling.kernel.ws;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Priority;
import jakarta.enterprise.context.Dependent;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.interceptor.AroundInvoke;
import jakarta.interceptor.Interceptor;
import jakarta.interceptor.InvocationContext;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Collection;
import java.util.MissingResourceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

/**
 * Позволяет ставить аннотацию {@link ru.seltevo.mybgbilling.kernel.common.inject.BGInject} на поля типа интерфейсов web-service клиента.
 *
 */
@Interceptor
@BGInjection
@Dependent
@Priority(Interceptor.Priority.APPLICATION)
public class WSInjectInterceptor implements Serializable {

    private static final long serialVersionUID = 2097214231907883260L;

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private MySessionBean wsClientBean;

    @Inject
    private NavigationBean navigationBean;

    @Inject
    private WSInjectManager wsInjectManager;

    @AroundInvoke
    public Object aroundInvoke(InvocationContext ctx) throws Exception {
        try {
            return ctx.proceed();
        } catch (BGRuntimeException ex) {
            // A runtime wrapper whose direct cause is an access error shows that cause's text and
            // makes the call return null. Any other runtime error propagates unchanged.
            if (ex.getCause() instanceof BGIllegalAccessException) {
                logger.error(ex.getMessage());
                Utils.addErrorMessage(FacesContext.getCurrentInstance(), null, ex.getCause().getMessage());
                return null;
            }
            throw ex;
        } catch (BGIllegalAccessException ex) {
            // With no faces context (the call is outside a JSF request) the message cannot be
            // shown, so the error is logged with its stack trace and rethrown.
            if (FacesContext.getCurrentInstance() != null) {
                logger.error(ex.getMessage());
                Utils.addErrorMessage(FacesContext.getCurrentInstance(), null, ru.seltevo.common.Utils.maskBlank(ex.getMessage(), "Ошибка доступа"));
            } else {
                logger.error(ex.getMessage(), ex);
                throw ex;
            }
            return null;
        } catch (Exception ex) {
            Throwable cause = ex;
            // Walks to the deepest cause, and the self-reference check stops at a throwable that
            // names itself as its cause. Example: a wrapper around a WebServiceException around a
            // ConnectException ends at the ConnectException.
            while (cause.getCause() != null && cause.getCause() != cause) {
                cause = cause.getCause();
            }
            if (cause instanceof ConnectException) {
                logger.error(ex.getMessage());
                FacesContext context = FacesContext.getCurrentInstance();
                // The fixed "Connection error" summary marks the message, so several refused calls
                // in one request add only one message; outside a page request there is none.
                if (context != null && !context.getMessageList().stream().filter(msg -> "Connection error".equals(msg.getSummary())).findAny().isPresent()) {
                    String message = "В соединении отказано";
                    try {
                        // The Russian text doubles as the key into the "msg" resource bundle. If
                        // the key is absent, the text itself is kept as the detail.
                        message = context.getApplication().getResourceBundle(context, "msg").getString(message);
                    } catch (MissingResourceException e) {
                    }
                    FacesMessage faceMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Connection error", message);
                    context.addMessage(null, faceMessage);
                }
                // After a refused connection the return value depends on the declared return type.
                // Page-typed methods get new Page(0, 0); Collection-typed and all other methods
                // get null.
                if (Collection.class.isAssignableFrom(ctx.getMethod().getReturnType())) {
                    return null;
                }
                if (Page.class.isAssignableFrom(ctx.getMethod().getReturnType())) {
                    return new Page(0, 0);
                }
                return null;
            } else {
                // Other exceptions are logged only at debug level before being rethrown.
                logger.debug(ex.getMessage(), ex);
                throw ex;
            }
        }
    }

    @PostConstruct
    void initialize(final InvocationContext ctx) throws Exception {
        logger.debug("initialize " + ctx.getTarget());
        // Fields are filled before ctx.proceed(), so the target's own @PostConstruct code already
        // sees the injected ports.
        wsInjectManager.process(wsClientBean, navigationBean, ctx, ctx.getTarget());
        ctx.proceed();
    }

    @PreDestroy
    void cleanup(final InvocationContext ctx) throws Exception {
        logger.debug("cleanup");
        // Ports are handed back before the target's own @PreDestroy code runs.
        wsInjectManager.cleanup(wsClientBean, navigationBean, ctx, ctx.getTarget());
        ctx.proceed();
    }
}
