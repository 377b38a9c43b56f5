/*
 * Stores, for one Faces view, the instances that ViewModuleScopeContext hands out, grouped by
 * module id and then by Contextual. It mirrors SessionModuleScopeMap: get reads, and create builds
 * through the Contextual and records the result. deactivate destroys the instances of one module,
 * and the @PreDestroy method destroys the rest when the view-scoped bean is discarded.
 */
package ru.seltevo.mybgbilling.kernel.common.scope;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.spi.Contextual;
import jakarta.enterprise.context.spi.CreationalContext;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ViewScoped
@Named
public class ViewModuleScopeMap implements Serializable {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Pairs each instance with its CreationalContext, since both are passed to Contextual.destroy.
   */
  private static class InstanceInfo <T> {
    public CreationalContext<T> ctx;
    public T instance;
  }

  /**
   * The outer key is the module id; the inner map is made on the first create for that module.
   */
  private Map<Integer, Map<Contextual, InstanceInfo>> moduleMap = new HashMap<>();

  /**
   * Throws RuntimeException when the module has no entry. After it succeeds, containsKey is false
   * and get returns null for that module.
   */
  void deactivate(Integer moduleId) {
    Map<Contextual, InstanceInfo> map = moduleMap.get(moduleId);
    if(map == null) {
      throw new RuntimeException("WsScope with id =" + moduleId + " doesn't exist");
    }
    Set<Contextual> keySet = map.keySet();
    for(Contextual contextual : keySet) {
      InstanceInfo instanceInfo = map.get(contextual);
      contextual.destroy(instanceInfo.instance, instanceInfo.ctx);
    }
    moduleMap.remove(moduleId);
  }

  /**
   * Any Throwable from a destroy call is logged, and it stops the rest of the loop and the clear.
   */
  @PreDestroy
  void destroy() {
    logger.info("destroy");
    try {
      for(Map<Contextual, InstanceInfo> map : moduleMap.values()) {
        Set<Contextual> keySet = map.keySet();
        for(Contextual contextual : keySet) {
          InstanceInfo instanceInfo = map.get(contextual);
          contextual.destroy(instanceInfo.instance, instanceInfo.ctx);
        }
      }
      moduleMap.clear();
    } catch(Throwable t) {
      logger.error(t.getMessage(), t);
    }
  }

  <T> T create(Contextual<T> contextual, CreationalContext<T> creationalContext, Integer moduleId) {
    T instance = contextual.create(creationalContext);
    InstanceInfo<T> info = new InstanceInfo<>();
    info.ctx = creationalContext;
    info.instance = instance;
    Map<Contextual, InstanceInfo> map = moduleMap.get(moduleId);
    if(map == null) {
      map = new HashMap<>();
      moduleMap.put(moduleId, map);
    }
    map.put(contextual, info);
    return instance;
  }

  <T> T get(Contextual<T> contextual, Integer moduleId) {
    Map<Contextual, InstanceInfo> map = moduleMap.get(moduleId);
    if(map == null) {
      return null;
    }
    InstanceInfo<T> info = map.get(contextual);
    if(info == null) {
      return null;
    }
    return info.instance;
  }

  public boolean containsKey(Integer moduleId) {
    return moduleMap.containsKey(moduleId);
  }
}
