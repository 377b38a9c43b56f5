/*
 * Session-scoped page bean that lists, creates, copies and deletes license orders for the product
 * currently chosen in LicenseBean, and emails a bill request. The page binds the filter and form
 * fields, and populate() rebuilds the order list from OrderService using the current product id
 * and filters. Create, copy and delete call populate() again afterwards so the list shows the
 * change. Copy, delete and bill-data actions all read the ticked ids from selectedOrderMap and
 * reject any id not in the loaded list. requestBill builds its table from orderBillDataList, so
 * orderBillDataList() must run before it.
 */
package ru.seltevo.mybgbilling.modules.license;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.modules.license.common.bean.Component;
import ru.seltevo.bgbilling.modules.license.common.bean.Order;
import ru.seltevo.bgbilling.modules.license.common.bean.OrderBillData;
import ru.seltevo.bgbilling.modules.license.common.bean.OrderType;
import ru.seltevo.bgbilling.modules.license.common.service.OrderService;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.MailMsg;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;

@Named
@SessionModuleScoped
@BGInjection
public class LicenseOrderBean
		extends AbstractBean
{
	@Inject
	private Configuration configuration;

	@Inject
	private LicenseBean licenseBean;

	@BGInject
	private OrderService orderService;

	/**
	 * Status filter is limited to -1..2 by validation, starts at 0 and is passed unchanged to
	 * getOrdersList.
	 */
	@Min(-1) @Max(2)
	private int orderStatusFilter;

	/**
	 * Type filter is limited to -1..1 and starts at -1; like the status and component filters, it
	 * only takes effect on the next populate().
	 */
	@Min(-1) @Max(1)
	private int orderTypeFilter;

	private int orderComponentIdFilter;

	/**
	 * Holds the pending or finished result of the last populate(); getOrderList reads it through
	 * get().
	 */
	private Async<List<Order>> orderList;

	/**
	 * Create-form fields; createOrder checks and adjusts them before building the Order.
	 */
	private Component createOrderComponent;
	private int createOrderType;
	private int createOrderCount;
	private int createOrderTerm;

	/**
	 * Keys are order ids and values are checkbox states; only entries equal to Boolean.TRUE count
	 * as selected, so false or null values are ignored.
	 */
	private Map<Integer, Boolean> selectedOrderMap;

	/**
	 * Number of days for copied orders; copyOrders rejects zero or negative values.
	 */
	private int copyOrdersTerm;

	/**
	 * Filled only by orderBillDataList() and read by getBillsInfo when the bill email is composed.
	 */
	private Async<List<OrderBillData>> orderBillDataList;
	private String requestBillComment;
	private String requestBillEmail;

	/**
	 * Defaults: status 0, type and component filters -1, create type -1 (which createOrder rejects
	 * until the form sets 0 or 1), and a 30-day term.
	 */
	public LicenseOrderBean()
	{
		this.orderStatusFilter = 0;
		this.orderTypeFilter = -1;
		this.orderComponentIdFilter = -1;

		this.createOrderType = -1;
		this.createOrderTerm = 30;

		this.selectedOrderMap = new HashMap<>();
	}

	public int getOrderStatusFilter()
	{
		return orderStatusFilter;
	}

	public void setOrderStatusFilter( int orderStatusFilter )
	{
		this.orderStatusFilter = orderStatusFilter;
	}

	public int getOrderTypeFilter()
	{
		return orderTypeFilter;
	}

	public void setOrderTypeFilter( int orderTypeFilter )
	{
		this.orderTypeFilter = orderTypeFilter;
	}

	public int getOrderComponentIdFilter()
	{
		return orderComponentIdFilter;
	}

	public void setOrderComponentIdFilter( int orderComponentIdFilter )
	{
		this.orderComponentIdFilter = orderComponentIdFilter;
	}

	public List<OrderBillData> getOrderBillDataList()
	{
		// Returns null until orderBillDataList() has stored an Async, otherwise that Async's
		// result.
		return Optional.ofNullable(orderBillDataList).map( async -> async.get() ).orElse( null );
	}

	public void setOrderBillDataList(Async<List<OrderBillData>> orderBillDataList)
	{
		this.orderBillDataList = orderBillDataList;
	}

	public String getRequestBillComment()
	{
		return requestBillComment;
	}

	public void setRequestBillComment(String requestBillComment)
	{
		this.requestBillComment = requestBillComment;
	}

	public String getRequestBillEmail()
	{
		return requestBillEmail;
	}

	public void setRequestBillEmail(String requestBillEmail)
	{
		this.requestBillEmail = requestBillEmail;
	}

	@Override
	protected void init()
		throws BGException
	{
		super.init();

		// Loads the list right after base initialisation, so the first render already has orders
		// to show.
		populate();
	}

	public void populate()
	{
		// The product id is copied into a local so the lambda uses the id at populate time; a
		// non-positive id gives an empty list with no service call.
		int copyId = licenseBean.getProductId();

		if( copyId > 0 ) {
			orderList = Async.of( () -> Utils.maskNull( orderService.getOrdersList( copyId, orderTypeFilter, orderStatusFilter, orderComponentIdFilter ) ) );
		} else {
			orderList = Async.of( () -> Collections.emptyList() );
		}
	}

	public List<Order> getOrderList()
	{
		return orderList != null ? orderList.get() : null;
	}

	public Component getCreateOrderComponent()
	{
		return createOrderComponent;
	}

	public void setCreateOrderComponent( Component createOrderComponent )
	{
		this.createOrderComponent = createOrderComponent;
	}

	public int getCreateOrderType()
	{
		return createOrderType;
	}

	public void setCreateOrderType( int createOrderType )
	{
		this.createOrderType = createOrderType;
	}

	public int getCreateOrderCount()
	{
		return createOrderCount;
	}

	public void setCreateOrderCount( int createOrderCount )
	{
		this.createOrderCount = createOrderCount;
	}

	public int getCreateOrderTerm()
	{
		return createOrderTerm;
	}

	public void setCreateOrderTerm( int createOrderTerm )
	{
		this.createOrderTerm = createOrderTerm;
	}

	public Map<Integer, Boolean> getSelectedOrderMap()
	{
		return selectedOrderMap;
	}

	public void setSelectedOrderMap( Map<Integer, Boolean> selectedOrderMap )
	{
		this.selectedOrderMap = selectedOrderMap;
	}

	public void createOrder()
		throws BGException
	{
		// The component must be non-null and present in LicenseBean's component list, otherwise an
		// exception is thrown instead of showing a form message.
		if( createOrderComponent != null && licenseBean.getComponentList().contains( createOrderComponent ) ) {
			if( createOrderType != 0 && createOrderType != 1 ) {
				throw new BGIllegalArgumentException( "createOrderType" );
			}

			// Unlimited components (getUnlimited() == 1) and negative counts are both sent with
			// count 0.
			if( createOrderComponent.getUnlimited() == 1 ) {
				createOrderCount = 0;
			} else if( createOrderCount < 0 ) {
				createOrderCount = 0;
			}

			// Type 0 needs a positive term; for example, type 0 with term 0 adds an error on
			// createOrderForm:term and creates nothing, while type 1 skips this check.
			if( createOrderType == 0 && createOrderTerm <= 0 ) {
				addErrorMessage( "createOrderForm:term", "Укажите правильную длительность тестовой лицензии" );

				return;
			}

			// The new order gets status 0, user id -1 and the current product as copy id, and its
			// type is looked up from the numeric code.
			final Order order = new Order();
			order.setCopyId( licenseBean.getProductId() );
			order.setCount( createOrderCount );
			order.setType( OrderType.getOrderTypeByCode( createOrderType ) );
			order.setComponentId( createOrderComponent.getId() );
			order.setStatus( 0 );
			order.setUserId( -1 );
			order.setTerm( createOrderTerm );

			orderService.orderCreate( getContractId(), order, true );

			// Refreshes the list before switching to the orders sub-page, so the new order is
			// visible there.
			populate();

			navigationBean.setSubPage( "orders" );
		} else {
			throw new BGIllegalArgumentException( "createOrderComponent" );
		}
	}

	public int getCopyOrdersTerm()
	{
		return copyOrdersTerm;
	}

	public void setCopyOrdersTerm( int copyOrdersTerm )
	{
		this.copyOrdersTerm = copyOrdersTerm;
	}

	public void copyOrders()
		throws BGException
	{
		// The term is checked before the selection, so with an empty selection and a zero term
		// only the term message appears.
		if( copyOrdersTerm <= 0 ) {
			addErrorMessage( null, "Укажите количество дней." );

			return;
		}

		final Set<Integer> selectedOrderIds = selectedOrderMap.entrySet().stream()
				.filter( e -> Boolean.TRUE.equals( e.getValue() ) )
				.map( e -> e.getKey() )
				.collect( Collectors.toSet() );

		if( selectedOrderIds.size() == 0 ) {
			addErrorMessage( null, "Выберите хотя бы один заказ." );

			return;
		}

		// Each id from the loaded list is removed from a copy of the selection, and any id left
		// over was not shown. For example, selected {5, 9} against listed {5, 7} leaves {9}, which
		// gives the error.
		final Set<Integer> testSelectedOrderIds = new HashSet<>( selectedOrderIds );

		// The check runs against the list from the last populate(), not a fresh query.
		for( Order order : getOrderList() ) {
			testSelectedOrderIds.remove( order.getId() );
		}

		if( testSelectedOrderIds.size() > 0 ) {
			addErrorMessage( null, "Выбраны не верные заказы." );

			return;
		}

		orderService.ordersCopy( getContractId(), licenseBean.getProductId(), selectedOrderIds, copyOrdersTerm );

		// The selection map is not cleared here, so the copied orders stay ticked after the
		// refresh.
		populate();
	}

	public void deleteOrders()
			throws BGException
	{
		final Set<Integer> selectedOrderIds = selectedOrderMap.entrySet().stream()
				.filter( e -> Boolean.TRUE.equals( e.getValue() ) )
				.map( e -> e.getKey() )
				.collect( Collectors.toSet() );

		if( selectedOrderIds.size() == 0 ) {
			addErrorMessage( null, "Выберите хотя бы один заказ." );

			return;
		}

		final Set<Integer> testSelectedOrderIds = new HashSet<>( selectedOrderIds );

		for( Order order : getOrderList() ) {
			testSelectedOrderIds.remove( order.getId() );
		}

		if( testSelectedOrderIds.size() > 0 ) {
			addErrorMessage( null, "Выбраны не верные заказы." );

			return;
		}

		orderService.ordersDelete( getContractId(), licenseBean.getProductId(), selectedOrderIds );

		// Cleared because the deleted ids no longer appear in the list and would fail the next
		// membership check.
		selectedOrderMap.clear();

		populate();
	}

	public void orderBillDataList()
		throws BGException
	{
		final Set<Integer> selectedOrderIds = selectedOrderMap.entrySet().stream()
				.filter( e -> Boolean.TRUE.equals( e.getValue() ) )
				.map( e -> e.getKey() )
				.collect( Collectors.toSet() );

		if( selectedOrderIds.size() == 0 ) {
			addErrorMessage( null, "Выберите хотя бы один заказ." );

			return;
		}

		final Set<Integer> testSelectedOrderIds = new HashSet<>( selectedOrderIds );

		for( Order order : getOrderList() ) {
			testSelectedOrderIds.remove( order.getId() );
		}

		if( testSelectedOrderIds.size() > 0 ) {
			addErrorMessage( null, "Выбраны не верные заказы." );

			return;
		}

		// Product id is captured before the lambda so the query uses the product current at this
		// call.
		final int productId = licenseBean.getProductId();

		orderBillDataList = Async.of( () -> orderService.ordersBillDataList( getContractId(), productId, selectedOrderIds ) );
		// Calling get() at once loads the bill data before the page switches to the
		// orderBillDataList sub-page.
		orderBillDataList.get();

		navigationBean.setSubPage( "orderBillDataList" );
	}

	public void requestBill()
		throws BGException
	{
		// The sender address must be non-blank and pass Utils.checkEmail, or no mail is built.
		String senderEmail = this.requestBillEmail;

		if( Utils.isBlankString( senderEmail ) || !Utils.checkEmail( senderEmail ) ) {
			addErrorMessage( null, "Укажите правильный адрес электроннной почты." );

			return;
		}

		StringBuilder emailMessage = new StringBuilder();
		// The body is the contract title, the bill table, an optional comment block, and the
		// sender address last.
		emailMessage.append( "Договор " + customerBean.getContract().getTitle() + "\n" );
		emailMessage.append( getBillsInfo() );

		final String comment = Utils.maskBlank( requestBillComment, "" );
		// The recipient comes from the license.bills.mailTo setting, and a missing setting falls
		// back to "". A blank recipient shows a send error and returns without mailing.
		String receiverEmail = String.valueOf( configuration.get("license.bills.mailTo", "") );

		if( Utils.isBlankString( receiverEmail ) ) {
			addErrorMessage( null, "Ошибка отправки." );

			return;
		}

		if( Utils.notBlankString( comment ) ) {
			emailMessage.append( "==========\nКомментарий:\n" );
			emailMessage.append( comment );
		}

		emailMessage.append( "\nE-mail отправителя:" + senderEmail );

		ParameterMap setup = configuration.getParameterMap();
		// MailMsg is built from the full configuration parameter map.
		MailMsg message = new MailMsg( setup );

		if( Utils.notBlankString( receiverEmail ) ) {
			message.sendMessage( receiverEmail, "BGBilling", emailMessage.toString() );
		}

		navigationBean.setSubPage( "orders" );
	}

	/**
	 * Builds a plain-text table with one row per bill item. Column groups are separated by "||",
	 * and count and cost inside a group by "|".
	 */
	private String getBillsInfo()
	{
		String[] columnTitles = new String[] { "Наименование", "Количество в наличии", "На сумму", "Количество заказано", "На сумму", "Общее количество", "На сумму", "К оплате" };

		StringBuilder bills = new StringBuilder();
		bills.append( columnTitles[0] + " || " + columnTitles[1] + " | " + columnTitles[2] + " || " + columnTitles[3] + " | " + columnTitles[4] + " || " + columnTitles[5] + " | " + columnTitles[6] + " || " + columnTitles[7] + "\n" );

		BigDecimal total = BigDecimal.ZERO;

		for( OrderBillData data : getOrderBillDataList() ) {
			bills.append( data.getComponentTitle() + " || " );
			bills.append( data.getConfirmedCount() + " | " );
			bills.append( Utils.formatCost( data.getConfirmedCost() ) + " || " );
			bills.append( data.getCountDelta() + " | " );
			bills.append( Utils.formatCost( data.getCostDelta() ) + " || " );

			bills.append( data.getTotalCount() + " | " );
			bills.append( Utils.formatCost( data.getTotalCost() ) + " || " );

			// The last column repeats the cost delta, which is also the amount added to the total.
			// For example, deltas of 100 and 50 give "Итого к оплате" 150 after formatting.
			bills.append( Utils.formatCost( data.getCostDelta() ) + "\n" );

			total = total.add( data.getCostDelta() );
		}

		bills.append( "Итого к оплате: " + Utils.formatCost( total ) + "\n" );

		return bills.toString();
	}
}
