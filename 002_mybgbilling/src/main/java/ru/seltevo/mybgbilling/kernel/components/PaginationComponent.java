/*
 * Backing class for a JSF component registered as "paginationComponent". Because it extends
 * UINamingContainer, its children get their own client-id prefix. It has no logic of its own: it
 * only keeps four references to other components (a paged table, a child container and two
 * page-index inputs), which other code sets and reads through the accessors.
 */
package ru.seltevo.mybgbilling.kernel.components;

import jakarta.faces.component.FacesComponent;
import jakarta.faces.component.UIComponent;
import jakarta.faces.component.UINamingContainer;

@FacesComponent("paginationComponent")
public class PaginationComponent extends UINamingContainer {

	/**
	 * None of these references is set in the constructor, so each one stays null until its setter
	 * is called.
	 */
	private UIComponent pagedTable;
	private UIComponent childContainer;
	private UIComponent pageIndexInputPre;
	private UIComponent pageIndexInput;
	
	public PaginationComponent() {
	}

	public UIComponent getPagedTable() {
		return this.pagedTable;
	}

	public void setPagedTable(UIComponent pagedTable) {
		this.pagedTable = pagedTable;
	}
	
	public UIComponent getChildContainer() {
		return this.childContainer;
	}
	
	public void setChildContainer(UIComponent childContainer) {
		this.childContainer = childContainer;
	}

	public UIComponent getPageIndexInputPre() {
		return pageIndexInputPre;
	}

	public void setPageIndexInputPre(UIComponent pageIndexInputPre) {
		this.pageIndexInputPre = pageIndexInputPre;
	}

	public UIComponent getPageIndexInput() {
		return pageIndexInput;
	}

	public void setPageIndexInput(UIComponent pageIndexInput) {
		this.pageIndexInput = pageIndexInput;
	}

}
