package ru.seltevo.mybgbilling.modules.license;

import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.modules.license.common.bean.Component;
import ru.seltevo.bgbilling.modules.license.common.bean.ConfirmedOrder;
import ru.seltevo.bgbilling.modules.license.common.bean.Copy;
import ru.seltevo.bgbilling.modules.license.common.bean.License;
import ru.seltevo.bgbilling.modules.license.common.service.LicenseService;
import ru.seltevo.bgbilling.modules.license.common.service.OrderService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.Configuration;
import ru.seltevo.mybgbilling.kernel.common.MailMsg;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

@Named
@SessionModuleScoped
@BGInjection
public class LicenseBean extends AbstractBean
	implements Converter
{
	private static final long serialVersionUID = -1680286207783924596L;

	private static final Logger logger = LogManager.getLogger();

	@Inject
	private Configuration configuration;

	@BGInject(module = false)
	private ContractService contractService;

	@BGInject
	private LicenseService licenseService;

	@BGInject
	private OrderService orderService;

	private Supplier<List<Copy>> productList;

	private int productId;
	private Copy product;

	public Object getAsObject(
			final FacesContext context,
			final UIComponent component,
			final String value )
	{
		// Options are matched by id within the current product's components; an unknown id gives
		// null.
		int id = Utils.parseInt( value );
		return getComponentList().stream()
				.filter( a -> a.getId() == id )
				.findFirst()
				.orElse( null );
	}

	public String getAsString(
			FacesContext context,
			UIComponent component,
			Object value )
	{
		// Null is rendered as "0", the same id used for "no product" elsewhere in this bean.
		if (value == null)
			return "0";
		return String.valueOf( ((Component)value).getId() );
	}

	// фильтр для списка подтверждённых заказов
	@Min( 0 )
	@Max( 2 )
	private int componentFilter = 0;

	private Map<Integer, Supplier<List<Component>>> componentListMap = new HashMap<Integer, Supplier<List<Component>>>();

	private Async<List<ConfirmedOrder>> confirmedOrderList;

	private Map<String, Boolean> selectedComponentMap = new HashMap<String, Boolean>();

	private Async<License> license;

	@Override
	protected void init()
		throws BGException
	{
		super.init();

		// Seeds the entry that getComponentList reads while productId is still 0.
		componentListMap.put( 0, Lazy.of( () -> Collections.emptyList() ) );

		populateProductList();
	}

	public int getProductId()
	{
		return productId;
	}

	public void setProductId( int productId )
	{
		this.productId = productId;
		product = null;
		for (Copy product : getProductList())
		{
			if (product.getId() == productId)
			{
				this.product = product;
				break;
			}
		}
		// An id that matches no product of the contract falls back to 0, so getComponentList
		// always finds a cached entry.
		if (product == null)
			this.productId = 0;

		// Component lists are cached per product id and reused when the product is selected again;
		// key 0 is seeded in init with an empty list.
		componentListMap.computeIfAbsent( this.productId, k -> Async.of( () -> orderService.getComponentItems( k, false, true ) ) );

		// Selections belong to the previous product's components and would be misread under the
		// new one.
		selectedComponentMap.clear();
	}

	public List<Component> getComponentList()
	{
		return componentListMap.get( productId ).get();
	}

	public int getComponentFilter()
	{
		return componentFilter;
	}

	public void setComponentFilter( int componentFilter )
	{
		this.componentFilter = componentFilter;
	}

	public Map<String, Boolean> getSelectedComponentMap()
	{
		return selectedComponentMap;
	}

	public void setSelectedComponentMap( Map<String, Boolean> selectedOrderMap )
	{
		this.selectedComponentMap = selectedOrderMap;
	}

	public List<Copy> getProductList()
	{
		return productList.get();
	}

	public List<ConfirmedOrder> getConfirmedOrderList()
	{
		return confirmedOrderList != null ? confirmedOrderList.get() : null;
	}

	public License getLicense()
	{
		return license.get();
	}

	public void populateProductList()
	{
		productList = Async.of( () -> Utils.maskNull( licenseService.copyList( getContractId() ) ) );
	}

	public void populateConfirmedOrderList()
	{
		// The product id is copied before the async call, so a later setProductId does not change
		// the request already queued.
		int copyId = productId;
		if (copyId > 0)
			confirmedOrderList = Async.of( () -> Utils.maskNull( licenseService.confirmedOrderList( getContractId(), copyId, componentFilter ) ) );
		else
			confirmedOrderList = Async.of( () -> Collections.emptyList() );

		// Selections refer to rows of the old order list and are cleared along with it.
		selectedComponentMap.clear();
	}

	public void populate()
		throws BGException
	{
		// The order list and the license are both reloaded for the current product.
		populateConfirmedOrderList();
		populateLicense();
	}

	public void createLicense()
		throws BGException
	{
		// Each checked map key is parsed as a set of order ids, so one row may stand for several
		// orders; collecting into a set of sets drops rows that name the same ids in any order.
		Set<Set<Integer>> selectedOrderIds = selectedComponentMap.entrySet().stream()
			.filter( e -> Boolean.TRUE.equals( e.getValue() ) )
			.map( e -> e.getKey() )
			.map( a -> Utils.toIntegerSet( a ) )
			.collect( Collectors.toSet() );

		if (selectedOrderIds.size() == 0)
		{
			addErrorMessage( null, "Выберите хотя бы один компонент." );
			return;
		}

		// Every selected id set must match a confirmed order of this product under filter 2;
		// whatever is left after removing the known ones was not offered, and the license is
		// refused.
		Set<Set<Integer>> testSelectedOrderIds = new HashSet<Set<Integer>>( selectedOrderIds );
		// Filter 2 is requested here regardless of componentFilter, so the check does not depend
		// on what the user is currently viewing.
		for (ConfirmedOrder confirmedOrder : Utils.maskNull( licenseService.confirmedOrderList( getContractId(), productId, 2 ) ))
			testSelectedOrderIds.remove( Utils.toIntegerSet( confirmedOrder.getIds() ) );

		if (testSelectedOrderIds.size() > 0)
		{
			addErrorMessage( null, "Выбраны не верные компоненты." );
			return;
		}

		licenseService.licenseCreate( getContractId(), productId, selectedOrderIds.stream().map( a -> Utils.toString( a ) ).collect( Collectors.toSet() ), true );
		// The license is reloaded after creation so the license sub-page shows the new one.
		populateLicense();

		navigationBean.setSubPage( "license" );
	}

	public void populateLicense()
		throws BGException
	{
		license = Async.of( () -> {
			List<License> licenseList = Utils.maskNull( licenseService.licenseList( getContractId(), productId ) );
			// With no license for the product this yields null; mailLicense and downloadLicense
			// expect one to be present.
			if (licenseList.size() == 0)
				return null;

			// Only the first license in the list is shown, with its components loaded.
			License license = licenseList.get( 0 );
			license.setCopyItems( licenseService.licenseComponentList( getContractId(), license.getId() ) );
			return license;
		} );
	}

	public void mailLicense()
		throws BGException
	{
		// A missing or non-positive parameter id turns mailing off.
		Integer parameterId = (Integer)configuration.get( "license.mail.parameterId", 0 );
		if (parameterId == null || parameterId <= 0)
		{
			addErrorMessage( null, "Отправка лицензии по email отключена" );
			return;
		}

		MapHolder<Integer, EntityAttr> contractParameterMap = contractService.contractParameterMap( getContractId(), customerBean.getContract().getParamGroupId() );
		EntityAttr param = contractParameterMap.getMap().get( parameterId );
		if (param == null)
		{
			addErrorMessage( null, "Не удалось отправить текст лицензии. В параметрах договора не задан электронный адрес для отправки" );
			return;
		}

		String recipientList = null;
		// The address may be stored as a text or an email contract parameter; any other type
		// leaves recipientList null and is reported as missing.
		if (param instanceof EntityAttrText)
		{
			recipientList = ((EntityAttrText)param).getValue();
		}
		else if (param instanceof EntityAttrEmail)
		{
			recipientList = ((EntityAttrEmail)param).getData();
		}
		if (Utils.isBlankString( recipientList ))
		{
			addErrorMessage( null, "Не удалось отправить текст лицензии. В параметрах договора не задан электронный адрес для отправки" );
			return;
		}

		StringBuilder mails = new StringBuilder();
		// One address per line; blank lines are skipped and the rest are joined with ";" for
		// MailMsg, for example "a@x\n\nb@y" becomes "a@x;b@y;".
		for (String recipient : recipientList.split( "\n" ))
			if (Utils.notBlankString( recipient ))
				mails.append( recipient ).append( ";" );

		try
		{
			// The license must have been loaded by populateLicense before mailing.
			String licenseText = license.get().getData();
			String content = "Для версии 4.6 и старше: файл необходимо положить в BGBillingServer/data/."
					+ "\n" + "Для версии 4.5 и младше: необходимо заменить все ключи lic.* и licence.* расположенные после lic.key в файле BGBillingServer/data/data.properties на содержимое полученного файла lic.properties.";

			// создаём сообщение (multipart)
			Multipart multipart = new MimeMultipart();
			{
				// тело
				BodyPart part = new MimeBodyPart();
				part.setText( content );
				multipart.addBodyPart( part );

				// вложение
				part = new MimeBodyPart();
				// The attachment keeps the file name that the instructions in the body refer to.
				part.setFileName( "lic.properties" );
				part.setDisposition( "attachment" );
				part.setText( licenseText );
				multipart.addBodyPart( part );
			}

			// отправляем сообщение
			new MailMsg( configuration.getParameterMap() ).sendMessage( mails.toString(),
									"Текст лицензии",
									multipart );

			addInfoMessage( null, "Текст лицензии отправлен на адрес(а): " + mails );
		}
		catch (Exception e)
		{
			logger.error( e.getMessage(), e );
			addErrorMessage( null, "Ошибка при отправке сообщения: " + e.getMessage() );
		}
	}

	public void downloadLicense()
		throws BGException
	{
		String licenseText = license.get().getData();
		try
		{
			// The license text is sent as a UTF-8 plain-text file named lic.properties.
			super.writeToOutput( new ByteArrayInputStream( licenseText.getBytes( "UTF-8" ) ),
					"lic.properties",
					"text/plain", false );
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported, so this is not expected to happen.
			throw new BGException( e );
		}
	}
}
