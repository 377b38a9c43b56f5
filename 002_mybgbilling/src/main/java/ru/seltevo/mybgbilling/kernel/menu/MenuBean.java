/*
 * Builds a per-session sidebar menu tree for the customer's contract and answers lookups against
 * it. reloadMenu takes a raw tree from the configured menu factory and passes it through process,
 * which drops hidden items, compiles badge EL expressions, filters items by the contract's module
 * ids, expands module-named items into one copy per matching module instance, and adds activation
 * items for modules the contract lacks. The badge methods evaluate those compiled expressions
 * during requests. The page and module lookups walk the finished tree depth-first.
 */
package ru.seltevo.mybgbilling.kernel.menu;

import jakarta.annotation.PostConstruct;
import jakarta.el.ELContext;
import jakarta.el.ExpressionFactory;
import jakarta.el.ValueExpression;
import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.faces.component.UIComponent;
import jakarta.faces.component.visit.VisitCallback;
import jakarta.faces.component.visit.VisitContext;
import jakarta.faces.component.visit.VisitResult;
import jakarta.faces.context.FacesContext;
import jakarta.faces.event.PhaseId;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.contract.AdditionalActionBean;
import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;
import ru.seltevo.mybgbilling.kernel.ws.CustomerBean;

@Named
@SessionScoped
public class MenuBean implements Serializable {
	
	private static final long serialVersionUID = 6542737132993388781L;
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Replaced only after a full successful build, so a failed reload keeps the previous tree, and
	 * the field stays null if the first build fails.
	 */
	private MenuItem menu;
	@Inject private Configuration configuration;
	@Inject private CustomerBean customerBean;
	@Inject private LocaleBean localeBean;
	@Inject private Instance<AdditionalActionBean> additionalActionBean;
	
	private UIComponent menuComponent;
	
	public UIComponent getMenuComponent() {
		return menuComponent;
	}

	public void setMenuComponent(UIComponent menuComponent) {
		this.menuComponent = menuComponent;
	}
	
	@PostConstruct
	void init(){
		reloadMenu();
	}

	public void reloadMenu(){
		try{
			MenuItem menu = configuration.getMenuFactory().apply(customerBean.getContract());
			// Shared across the whole recursion, so a missing module gets at most one activation
			// item per reload, however many menu items name it.
			Set<Integer> activationModuleIds = new HashSet<>();
			menu.setChildren(process(menu.getChildren(), activationModuleIds, customerBean.getContractModuleIds(), configuration.getModuleList()));
			this.menu = menu;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns a new list of kept items but also mutates them in place, setting compiled badge
	 * expressions and processed children. A hidden item is skipped before anything else, so its
	 * subtree is never visited.
	 */
	private List<MenuItem> process(List<MenuItem> menuItemList, Set<Integer> activationModuleIds, Set<Integer> contractModuleIds, List<BGModule> moduleList){
		List<MenuItem> result = new ArrayList<>();
		for(MenuItem menuItem : menuItemList){
			if(!menuItem.isShow())
				continue;

			if(Utils.notBlankString(menuItem.getBadge()))
				menuItem.badgeExpression = parseExpression(menuItem.getBadge(), Integer.class);
			else
				menuItem.setBadge(null);
			if(Utils.notBlankString(menuItem.getBadgeUpdate()))
				menuItem.badgeUpdateExpression = parseExpression(menuItem.getBadgeUpdate(), Object.class);
			else
				menuItem.setBadgeUpdate(null);

			// An item pinned to a positive module id is dropped when the contract lacks it:
			// moduleId 5 with contract modules {3} is skipped.
			if(menuItem.getModuleId() > 0 && !contractModuleIds.contains(menuItem.getModuleId()))
				continue;
			// An item naming a non-kernel module without a fixed id is a template. For module "x"
			// with installed instances 7 and 9 and contract modules {7}, a clone for 7 is added
			// and 9 goes to the activation check.
			if(menuItem.getModule() != null
				&& !"kernel".equals(menuItem.getModule())
				&& menuItem.getModuleId() <= 0)
			{
				// one menu item per installed module instance with this name
				for(BGModule module : moduleList) {
					if(!menuItem.getModule().equals(module.getName()))
						continue;
					if(!contractModuleIds.contains(module.getId())) {
						checkModuleActivation(activationModuleIds, menuItem, module, result);
						continue;
					}

					// The clone carries moduleId 7 through its whole subtree, and its children are
					// fresh copies, so processing them below leaves the template's own children
					// untouched.
					MenuItem moduleMenuItem = menuItem.clone(module.getId());
					// The title lookup tries the key menu.<name>.<id>, passing the result for
					// menu.<name> (itself given the module title) as the second argument.
					if(Utils.isBlankString(moduleMenuItem.getTitle()))
						moduleMenuItem.setTitle(localeBean.msg("menu." + module.getName() + "." + module.getId(), localeBean.msg("menu." + module.getName(), module.getTitle())));

					List<MenuItem> children = moduleMenuItem.getChildren();
					if(children != null && children.size() > 0)
						moduleMenuItem.setChildren(process(children, activationModuleIds, contractModuleIds, moduleList));
					result.add(moduleMenuItem);
				}
			}else{
				List<MenuItem> children = menuItem.getChildren();
				if(children != null && children.size() > 0)
					menuItem.setChildren(process(children, activationModuleIds, contractModuleIds, moduleList));
				result.add(menuItem);
			}
		}
		return result;
	}

	// adds an activation page item for a module the contract lacks, if an activation action is available
	private void checkModuleActivation(Set<Integer> activationModuleIds, MenuItem menuItem, BGModule module, List<MenuItem> result) {
		try {
			// Set.add returns false for an id already seen, so each module is checked once per
			// reload, even if this check fails later.
			if(!activationModuleIds.add(module.getId()))
				return;

			List<Integer> actions = configuration.getActivateModuleActions().get(module.getId());
			if(actions == null || actions.isEmpty())
				return;
			// The additional-action bean is resolved only here. An activation item appears only
			// when some configured activation action id is among the contract's additional
			// actions.
			if(additionalActionBean.get().getAllAdditionalContractActionList().stream().noneMatch(a -> actions.contains(a.getId())))
				return;

			MenuItem activationMenuItem = menuItem.clone(module.getId());
			if(Utils.isBlankString(activationMenuItem.getTitle()))
				activationMenuItem.setTitle(localeBean.msg("menu." + module.getName() + "." + module.getId(), localeBean.msg("menu." + module.getName(), module.getTitle())));
			activationMenuItem.setModuleId(module.getId());
			// The page is replaced and the children emptied, so the activation item is a leaf
			// leading to the activation page whatever the template held.
			activationMenuItem.setPage("kernel/activateModule");
			activationMenuItem.setChildren(Collections.emptyList());
			result.add(activationMenuItem);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Needs a current FacesContext; any failure is logged and null is returned instead of an
	 * expression.
	 */
	private ValueExpression parseExpression(final String expression, final Class<?> resultClass) {
		try{
			FacesContext context = FacesContext.getCurrentInstance();
			ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
			ELContext elContext = context.getELContext();
			return expressionFactory.createValueExpression(elContext, expression, resultClass);
		}catch (Exception ex){
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}
	
	public MenuItem getMenu() {
		return menu;
	}
	
	/**
	 * Returns 0 for a null item, a blank badge, a full (non-partial) request, a null value or any
	 * exception. Only Ajax partial requests evaluate the expression, so the first render shows 0
	 * and later updates fill in the count.
	 */
	public int getMenuBadgeValue(final MenuItem item){
		Integer result = null;
		try{
			if(item == null || Utils.isBlankString(item.getBadge())) {
				return 0;
			}
			if(!FacesContext.getCurrentInstance().getPartialViewContext().isPartialRequest()){
				return 0;
			}
			FacesContext context = FacesContext.getCurrentInstance();
			ELContext elContext = context.getELContext();
			result = (Integer) item.badgeExpression.getValue(elContext);
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
		}
		return result != null ? result : 0;
	}
	
	/**
	 * Evaluates the update expression only for its side effects and discards the result. It needs
	 * both badge and badgeUpdate, and nothing runs during the apply-request-values phase.
	 */
	public void menuBadgeValueUpdate(MenuItem item){
		if(item == null || Utils.isBlankString(item.getBadgeUpdate()) || Utils.isBlankString(item.getBadge())) {
			return;
		}

		if(FacesContext.getCurrentInstance().getCurrentPhaseId() == PhaseId.APPLY_REQUEST_VALUES)
			return;

		FacesContext context = FacesContext.getCurrentInstance();
		ELContext elContext = context.getELContext();
		item.badgeUpdateExpression.getValue(elContext);
	}

	/**
	 * Volatile so a set cached by one request is seen by others in the same session.
	 */
	private volatile Set<String> badgesIds;

	/**
	 * Collects the client ids of every component whose id is "badge" in the current view. Until a
	 * view containing sidebarMenuForm has been scanned, the tree is walked again on each call.
	 */
	public Set<String> getBadgesIds() {
		if(badgesIds != null)
			return badgesIds;

		final Set<String> result = new HashSet<>();
		// A one-element array lets the anonymous callback set the flag, since captured locals must
		// be effectively final.
		final boolean[] found = {false};

		FacesContext context = FacesContext.getCurrentInstance();

		UIComponent root = context.getViewRoot();

		VisitContext visitContext = VisitContext.createVisitContext(context);
		root.visitTree(visitContext, new VisitCallback() {

			public VisitResult visit(VisitContext context, UIComponent component) {
				if (component.getId().equals("badge"))
					result.add(component.getClientId());
				else if(!found[0] && component.getId().equals("sidebarMenuForm"))
					found[0] = true;

				// ACCEPT makes the visit continue into each component's children, so nested badges
				// are found.
				return VisitResult.ACCEPT;
			}
		});

		// cache only once the sidebar menu form is present in the view
		if(found[0])
			badgesIds = result;

		return result;
	}

	public boolean checkContainsPage(String page) {
		return checkContainsPage(menu, page);
	}
	public MenuItem getMenuItemForPage(String page) {
		return getMenuItemForPage(menu, page);
	}

	public boolean checkContainsPage(MenuItem menu, String page){
		return getMenuItemForPage(menu, page) != null;
	}

	/**
	 * Depth-first search that returns the first match in child order. The root passed in is never
	 * compared itself, and hidden items are skipped along with their subtrees.
	 */
	public MenuItem getMenuItemForPage(MenuItem menu, String page){

		if(menu.getChildren() == null)
			return null;

		for(MenuItem i : menu.getChildren()){
			if(!i.isShow())
				continue;

			if(page.equals(i.getPage()))
				return i;

			MenuItem i2 = getMenuItemForPage(i, page);
			if(i2 != null)
				return i2;
		}

		return null;
	}

	public MenuItem getMenuItemForModule(int moduleId) {
		return getMenuItemForModule(menu, moduleId);
	}

	public MenuItem getMenuItemForModule(MenuItem menu, int moduleId){
		if(menu.getChildren() == null)
			return null;

		for(MenuItem i : menu.getChildren()){
			if(!i.isShow())
				continue;

			// The non-empty page check lets a pageless grouping item with the same module id fall
			// through to its children, where a page-bearing item can match.
			if(i.getModuleId() == moduleId && Utils.notEmptyString(i.getPage()))
				return i;

			MenuItem i2 = getMenuItemForModule(i, moduleId);
			if(i2 != null)
				return i2;
		}

		return null;
	}
}
