/*
 * JAXB-mapped node of the menu tree: the annotated getters map fields to attributes of a menu
 * element, and nested menu elements become children, so a configuration tree can be read into it.
 * MenuBean in this package fills the two expression fields and uses clone to stamp one copy of an
 * item per module instance.
 */
package ru.seltevo.mybgbilling.kernel.menu;

import jakarta.el.ValueExpression;
import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name="menu")
public class MenuItem implements Cloneable {

	private String page;
	private String subPage;
	/**
	 * Zero by default; MenuBean treats only a positive value as a fixed module binding.
	 */
	private int moduleId;
	private String module;
	private String title;
	private String icon;
	/**
	 * Defaults to true, so an element without a show attribute stays visible.
	 */
	private boolean show = true;
	
	private String badge;
	/**
	 * Package-private and without accessors, so JAXB does not map it; MenuBean compiles it from
	 * badge.
	 */
	transient ValueExpression badgeExpression;
	private String badgeUpdate;
	transient ValueExpression badgeUpdateExpression;

	private List<MenuItem> children;

	@XmlAttribute
	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@XmlAttribute
	public String getSubPage() {
		return subPage;
	}

	public void setSubPage(String subPage) {
		this.subPage = subPage;
	}

	@XmlAttribute
	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	@XmlAttribute
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	@XmlAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlAttribute
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@XmlAttribute
	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	@XmlAttribute
	public String getBadgeUpdate() {
		return badgeUpdate;
	}

	public void setBadgeUpdate(String badgeUpdate) {
		this.badgeUpdate = badgeUpdate;
	}

	@XmlAttribute
	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * Each nested menu element becomes a child MenuItem, giving the recursive tree.
	 */
	@XmlElements(value= @XmlElement(type = MenuItem.class, name = "menu"))
	public List<MenuItem> getChildren() {
		return children;
	}

	public void setChildren(List<MenuItem> children) {
		this.children = children;
	}
	
	/**
	 * Builds a root with five children whose module ids run from 0 to 4 and prints its XML form to
	 * standard output.
	 */
	public static void main(String[] args) {
		MenuItem item = new MenuItem();
		item.setPage("asdasd");
		item.setModuleId(0);
		item.setChildren(new ArrayList<>());
		for(int i = 0; i < 5; i++){
			MenuItem child = new MenuItem();
			child.setPage("asdasd");
			child.setModuleId(i);
			item.getChildren().add(child);
		}
		new ByteArrayOutputStream();
		JAXB.marshal(item, System.out);
	}

	/**
	 * super.clone copies every field shallowly, including badge strings and compiled expressions,
	 * but the children list is rebuilt from recursive clones. Cloning a root with children A and B
	 * using 7 yields new copies of all three, each with moduleId 7, sharing no list with the
	 * original.
	 */
	public MenuItem clone(final int moduleId) {
		try {
			MenuItem result = (MenuItem) super.clone();
			result.setModuleId(moduleId);
			if(this.children != null) {
				List<MenuItem> children = new ArrayList<>(this.children.size());
				for(MenuItem item : this.children)
					children.add(item.clone(moduleId));
				result.setChildren(children);
			}
			return result;
		} catch (CloneNotSupportedException e) {
			// Object.clone does not throw here because the class implements Cloneable, so this is
			// only an unchecked wrapper.
			throw new RuntimeException(e);
		}
	}
}
