/*
 * Keeps one session's place in the content area: a page path, a module id and a subpage name.
 * Paths are stored under WEB-INF/content/ and served by getPage with a leading slash; every
 * setPage variant also sets module and subpage and clears the view-scoped map when the path
 * changes. Views choose values by the current subpage via subPageSwitch and isSubPage.
 */
package ru.seltevo.mybgbilling.kernel.navigation;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.Conversation;
import jakarta.enterprise.context.SessionScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;
import ru.seltevo.mybgbilling.kernel.common.Configuration;

/**
 * Managed bean для хранения точного местонахождения пользователя в окне контента.
 */
@Named
@SessionScoped
public class NavigationBean implements Serializable
{
	@Inject
	private Instance<Conversation> conversation;
	@Inject
	private Configuration configuration;

	private static final Logger logger = LogManager.getLogger();

	private int moduleId = 0;
	private String page = "WEB-INF/content/kernel/news";
	private String subPage = "";

	/**
	 * Replaces the field default with the start page; if the path differs the view map is cleared,
	 * which needs a current FacesContext with a view root.
	 */
	@PostConstruct
	private void init() {
		setPage(null);
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
		logger.info("moduleId=" + moduleId);
	}

	public String getPage() {
		return "/" + page;
	}

	public void setPage(String page) {
		String old = this.page;
		// Null falls back to the configured start page, then to kernel/news when that is blank, so
		// getPage returns /WEB-INF/content/kernel/news.
		if(page == null) {
			page = configuration.getStartPage();
			if(Utils.isBlankString(page))
				page = "kernel/news";
		}
		logger.info("page=" + page + " => WEB-INF/content/" + page);
		setModuleId(0);
		this.page = "WEB-INF/content/" + page;
		setSubPage("");
		// Reopening the same page keeps view-scoped beans, as does changing only the subpage.
		if(old != null && !old.equals(this.page))
			FacesContext.getCurrentInstance().getViewRoot().getViewMap().clear();
	}

	/**
	 * Unlike setPage(String), page is used as given with no start-page substitution.
	 */
	public void setPage(String page, int moduleId, String subPage) {
		String old = this.page;
		logger.info("page=" + page + " => WEB-INF/content/" + page);
		setModuleId(moduleId);
		this.page = "WEB-INF/content/" + page;
		setSubPage(subPage);
		if(old != null && !old.equals(this.page))
			FacesContext.getCurrentInstance().getViewRoot().getViewMap().clear();
	}

	public void setPage(String page, int moduleId) {
		String old = this.page;
		logger.info("page=" + page + " => WEB-INF/content/" + page);
		setModuleId(moduleId);
		this.page = "WEB-INF/content/" + page;
		setSubPage("");
		if(old != null && !old.equals(this.page))
			FacesContext.getCurrentInstance().getViewRoot().getViewMap().clear();
	}

	public String getSubPage() {
		return subPage;
	}

	public void setSubPage(String subPage) {
		// Null becomes an empty string, so subPage is never null and the equals calls below cannot
		// fail on it.
		if(subPage == null) {
			this.subPage = "";
		} else {
			this.subPage = subPage;
		}
	}

	/**
	 * args are key/value pairs plus an optional trailing default: with (a, 1, b, 2, 3) and subPage
	 * b the result is 2, with subPage c it is 3, and without the default it would be null.
	 */
	private Object subPageSwitch0(Object... args) {
		for(int i = 0; i+1 < args.length; i+=2) {
			if(args[i].equals(subPage))
				return args[i+1];
		}
		if(args.length % 2 == 1)
			return args[args.length - 1];
		return null;

	}

	public Object subPageSwitch(Object... args) {
		return subPageSwitch0(args);
	}

	public Object subPageSwitch(String subpage1, Object value1, String subpage2, Object value2, Object value3) {
		return subPageSwitch0(subpage1, value1, subpage2, value2, value3);
	}

	public Object subPageSwitch(String subpage1, Object value1, Object value2) {
		return subPageSwitch0(subpage1, value1, value2);
	}

	public boolean isSubPage(String name1) {
		return subPage.equals(name1);
	}

	public boolean isSubPage(String name1, String name2) {
		return subPage.equals(name1) || subPage.equals(name2);
	}

	public boolean isSubPage(String name1, String name2, String name3) {
		return subPage.equals(name1) || subPage.equals(name2) || subPage.equals(name3);
	}

	public boolean isSubPage(String name1, String name2, String name3, String name4) {
		return subPage.equals(name1) || subPage.equals(name2) || subPage.equals(name3) || subPage.equals(name4);
	}

	public String passwordReset() {
		return "WEB-INF/content/kernel/passwordReset.xhtml";
	}
}
