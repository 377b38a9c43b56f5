/*
 * Serves beans annotated @SessionModuleScoped so that each HTTP session holds a separate instance
 * of a bean for every module id. Each call keys on the session id from the current FacesContext.
 * It reaches the session's SessionModuleScopeMap and the NavigationBean through EL and caches both
 * per session id. The navigation bean's module id then picks which instances the map returns or
 * creates. SessionModuleScopeExtension registers one instance of this context.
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

public class SessionModuleScopeContext implements Context {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Always reports active, so the container calls get even outside a Faces request; both get
   * methods still read the current FacesContext.
   */
  public boolean isActive() {
    return true;
  }

  /**
   * Per-session-id cache of SessionModuleScopeMap; only the creating get fills it.
   */
  private ConcurrentReferenceHashMap<String, SessionModuleScopeMap> map = new ConcurrentReferenceHashMap<String, SessionModuleScopeMap>(ConcurrentReferenceHashMap.ReferenceType.STRONG,
                                                                                                                                        ConcurrentReferenceHashMap.ReferenceType.WEAK);

  /**
   * Per-session-id cache of the NavigationBean, filled lazily by both get methods.
   */
  private ConcurrentReferenceHashMap<String, NavigationBean> navigationMap = new ConcurrentReferenceHashMap<String, NavigationBean>(ConcurrentReferenceHashMap.ReferenceType.STRONG,
                                                                                                                                    ConcurrentReferenceHashMap.ReferenceType.WEAK);

  /**
   * Lookup only: returns null while this session has no cached map, meaning nothing was yet
   * created through this context for it.
   */
  public <T> T get(final Contextual<T> contextual) {
    FacesContext context = FacesContext.getCurrentInstance();
    if (context == null) {
      logger.info("FacesContext is null! Are you try use CDI in async thread?");
    }
    String sessionId = context.getExternalContext().getSessionId(true);
    SessionModuleScopeMap map = this.map.get(sessionId);
    if (map == null) {
      return null;
    }
    NavigationBean navigationBean = navigationMap.get(sessionId);
    if (navigationBean == null) {
      navigationBean = (NavigationBean) context.getELContext().getELResolver().getValue(context.getELContext(), null, "navigationBean");
      navigationMap.put(sessionId, navigationBean);
    }
    return map.get(contextual, navigationBean.getModuleId());
  }

  public <T> T get(final Contextual<T> contextual, final CreationalContext<T> creationalContext) {
    FacesContext context = FacesContext.getCurrentInstance();
    String sessionId = context.getExternalContext().getSessionId(true);
    SessionModuleScopeMap map = this.map.get(sessionId);
    if (map == null) {
      // Resolving this EL name yields the @SessionScoped SessionModuleScopeMap of the current
      // session, which is then cached under the session id.
      map = (SessionModuleScopeMap) context.getELContext().getELResolver().getValue(context.getELContext(), null, "sessionModuleScopeMap");
      this.map.put(sessionId, map);
    }
    NavigationBean navigationBean = navigationMap.get(sessionId);
    if (navigationBean == null) {
      navigationBean = (NavigationBean) context.getELContext().getELResolver().getValue(context.getELContext(), null, "navigationBean");
      navigationMap.put(sessionId, navigationBean);
    }
    T result = map.get(contextual, navigationBean.getModuleId());
    if (result != null) {
      return result;
    }
    // Example: the same bean used under module 3 and then module 5 gets two separate instances in
    // one session.
    return map.create(contextual, creationalContext, navigationBean.getModuleId());
  }

  public Class<? extends Annotation> getScope() {
    return SessionModuleScoped.class;
  }

}
