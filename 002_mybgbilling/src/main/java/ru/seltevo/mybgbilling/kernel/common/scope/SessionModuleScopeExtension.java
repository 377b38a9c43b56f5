/*
 * CDI extension that, after bean discovery, creates one SessionModuleScopeContext and one
 * ViewModuleScopeContext, registers both with the container and keeps them for its getters.
 */
package ru.seltevo.mybgbilling.kernel.common.scope;

import jakarta.enterprise.event.Observes;
import jakarta.enterprise.inject.spi.AfterBeanDiscovery;
import jakarta.enterprise.inject.spi.Extension;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionModuleScopeExtension implements Extension {
  private static final Logger logger = LogManager.getLogger();

  private SessionModuleScopeContext context;
  private ViewModuleScopeContext viewContext;

  /**
   * Both getters return null until afterBeanDiscovery has run.
   */
  public SessionModuleScopeContext getContext() {
    return context;
  }

  public ViewModuleScopeContext getViewContext() {
    return viewContext;
  }
  /**
   * Called by the container once, when bean discovery finishes.
   */
  void afterBeanDiscovery(@Observes final AfterBeanDiscovery abd) {
    logger.info("afterBeanDiscovery");
    context = new SessionModuleScopeContext();
    abd.addContext(context);
    viewContext = new ViewModuleScopeContext();
    abd.addContext(viewContext);
  }

}
