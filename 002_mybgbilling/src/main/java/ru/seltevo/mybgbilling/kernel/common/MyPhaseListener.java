/*
 * After the invoke-application phase, adds the message areas, the balance dropdown and, for a
 * signed-in user, the menu badge ids to the components the current request re-renders, so each
 * action refreshes them. A request that re-renders only a single id ending in "badge" is left
 * unchanged, so badge polling does not trigger this full refresh.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.faces.context.FacesContext;
import jakarta.faces.event.PhaseEvent;
import jakarta.faces.event.PhaseId;
import jakarta.faces.event.PhaseListener;

import java.util.Collection;

import ru.seltevo.mybgbilling.kernel.menu.MenuBean;

public class MyPhaseListener implements PhaseListener {

	private static final long serialVersionUID = 4260659917165594007L;

	public PhaseId getPhaseId() {
        return PhaseId.INVOKE_APPLICATION;
    }

    public void beforePhase(PhaseEvent event) {
    }

    public void afterPhase(PhaseEvent event) {
        FacesContext context = FacesContext.getCurrentInstance();

        // Подгружать бейджи и сообщения только в том случае, если это не гет запрос бейджей
        Collection<String> renderIds = FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds();
        boolean badge = false;
        // Only a render list of exactly one id counts as a badge request: with two ids, even if
        // one ends in badge, the extra ids are still added.
        if(renderIds.size() == 1) {
            for (String renderId : renderIds) {
                if(renderId.endsWith("badge")) {
                    badge = true;
                    break;
                }
            }
        }

        if (!badge){
            renderIds.add("messages");
            renderIds.add("messages-content");
            renderIds.add("navbar-top-links-form:balance-dropdown");
            // MenuBean is resolved by name only for an authenticated user, and only then are its
            // badge ids added.
            if (FacesContext.getCurrentInstance().getExternalContext().getUserPrincipal() != null) {
                MenuBean menuBean = (MenuBean) context.getELContext().getELResolver().
                        getValue(context.getELContext(), null, "menuBean");
                renderIds.addAll(menuBean.getBadgesIds());
            }
        }
    }

}
