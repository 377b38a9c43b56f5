/*
 * Interceptor bound through @BGInjection. It fills a new bean's directory fields before the bean's
 * own post-construct code runs, and at destruction it only logs.
 */
package ru.seltevo.mybgbilling.kernel.directory;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Priority;
import jakarta.enterprise.context.Dependent;
import jakarta.inject.Inject;
import jakarta.interceptor.Interceptor;
import jakarta.interceptor.InvocationContext;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

/**
 * With APPLICATION priority the interceptor is enabled for the whole application without a
 * beans.xml entry.
 */
@Interceptor
@Priority(Interceptor.Priority.APPLICATION)
@BGInjection
@Dependent
public class DirectoryInjectInterceptor implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private MySessionBean wsClientBean;

    @Inject
    private NavigationBean navigationBean;

    @Inject
    private DirectoryInjectManager directoryInjectManager;

    @PostConstruct
    void initialize(InvocationContext ctx) throws Exception {
        logger.debug("initialize " + ctx.getTarget());
        // Fields are filled before ctx.proceed(), so the target's own post-construct callbacks
        // already see them.
        directoryInjectManager.process(wsClientBean, navigationBean, ctx, ctx.getTarget());
        ctx.proceed();
    }

    @PreDestroy
    void cleanup(InvocationContext ctx) throws Exception {
        logger.debug("cleanup");
        ctx.proceed();
    }
}
