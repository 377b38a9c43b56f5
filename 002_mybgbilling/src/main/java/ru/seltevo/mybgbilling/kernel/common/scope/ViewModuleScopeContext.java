/*
 * Serves beans annotated @ViewModuleScoped so that each Faces view holds a separate instance per
 * module id. Unlike the session variant, it resolves the view-scoped "viewModuleScopeMap" bean
 * through EL on every call instead of caching it. Only the NavigationBean, whose module id selects
 * the instance, is cached per session id. SessionModuleScopeExtension registers one instance of
 * this context.
 */
package ru.seltevo.mybgbilling.kernel.common.scope;

import jakarta.enterprise.context.spi.Context;
import jakarta.enterprise.context.spi.Contextual;
import jakarta.enterprise.context.spi.CreationalContext;
import jakarta.faces.context.FacesContext;

import java.lang.annotation.Annotation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.ref.ConcurrentReferenceHashMap;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

public class ViewModuleScopeContext implements Context {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Always reports active; both get methods still rely on a current FacesContext.
   */
  public boolean isActive() {
    return true;
  }

  /**
   * Per-session-id NavigationBean cache shared by all views of a session.
   */
  private ConcurrentReferenceHashMap<String, NavigationBean> navigationMap = new ConcurrentReferenceHashMap<>(ConcurrentReferenceHashMap.ReferenceType.STRONG,
                                                                                                              ConcurrentReferenceHashMap.ReferenceType.WEAK);

  public <T> T get(final Contextual<T> contextual) {
    FacesContext context = FacesContext.getCurrentInstance();
    if (context == null) {
      logger.info("FacesContext is null! Are you try use CDI in async thread?");
    }
    String sessionId = context.getExternalContext().getSessionId(true);
    // Looked up on each call rather than cached, so each view reads its own map.
    ViewModuleScopeMap map = (ViewModuleScopeMap) context.getELContext().getELResolver().getValue(context.getELContext(), null, "viewModuleScopeMap");
    NavigationBean navigationBean = navigationMap.get(sessionId);
    if (navigationBean == null) {
      navigationBean = (NavigationBean) context.getELContext().getELResolver().getValue(context.getELContext(), null, "navigationBean");
      navigationMap.put(sessionId, navigationBean);
    }
    // Returns null when the current module has no instance of this bean in this view.
    return map.get(contextual, navigationBean.getModuleId());
  }

  public <T> T get(final Contextual<T> contextual, final CreationalContext<T> creationalContext) {
    FacesContext context = FacesContext.getCurrentInstance();
    String sessionId = context.getExternalContext().getSessionId(true);
    ViewModuleScopeMap map = (ViewModuleScopeMap) context.getELContext().getELResolver().getValue(context.getELContext(), null, "viewModuleScopeMap");
    NavigationBean navigationBean = navigationMap.get(sessionId);
    if (navigationBean == null) {
      navigationBean = (NavigationBean) context.getELContext().getELResolver().getValue(context.getELContext(), null, "navigationBean");
      navigationMap.put(sessionId, navigationBean);
    }
    T result = map.get(contextual, navigationBean.getModuleId());
    if (result != null) {
      return result;
    }
    // Creates the instance on first use for this module in this view; a new view starts with none.
    return map.create(contextual, creationalContext, navigationBean.getModuleId());
  }

  public Class<? extends Annotation> getScope() {
    return ViewModuleScoped.class;
  }

}
