/*
 * Turns one Contact into the list of values for a row of the contact manager grid, in a fixed
 * column order; adding or moving a value shifts every later column. Nested objects are reached
 * through null-checked chains: the customer through the customer link, the route through the
 * stop's route control, and the driver and manager through the route. A missing link anywhere
 * gives a null cell instead of an exception. Category, cause and resolution descriptions use the
 * constructor's language. The system user's name is looked up through the ProxyAppServer only when
 * one was given.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ITableRowHelper;

/**
 * The row of a contact in the contact manager grid, in the column order of ContactTableModel:
 * ID, follow-up mail, dates, call, status, customer, contact person (the ContactPerson), users, category, department,
 * business unit, system user and time, route data, active flag, cause, resolution and full names.
 */
public class ContactTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization this field is null and the system user column comes out
	 * null instead of failing.
	 */
	private final transient ProxyAppServer proxyAppServer;
	/**
	 * Not transient, so the language travels with the helper when it is serialized.
	 */
	private final Language language;

	public ContactTableRowHelper(ProxyAppServer proxyAppServer, Language language) {
		this.proxyAppServer = proxyAppServer;
		this.language = language;
	}

	public ArrayList mapObjectToRow(Object object) {
		// Anything other than a Contact throws ClassCastException.
		Contact c = (Contact) object;
		// The customer, route, driver and manager are resolved once here and shared by the many
		// columns below. Each is null as soon as any link on its path is missing.
		Customer customer = c.getCustomerLink() != null ? c.getCustomerLink().getCustomer() : null;
		Route route = c.getStop() != null && c.getStop().getRouteControl() != null ? c.getStop().getRouteControl().getRoute() : null;
		Employee driver = route != null ? route.getDriver() : null;
		Employee manager = route != null ? route.getRouteManager() : null;
		// The capacity of 38 matches the 38 values added below.
		ArrayList row = new ArrayList(38);
		row.add(Long.valueOf(c.getID()));
		// the follow-up user's e-mail, as PDContact reads it
		row.add(c.getFollowUpByUser() != null && c.getFollowUpByUser().getEmployee() != null
				? c.getFollowUpByUser().getEmployee().getEmail() : null);
		row.add(c.getNewDate());
		row.add(Long.valueOf(c.getCallNumber()));
		row.add(Integer.valueOf(c.getStatus()));
		// The customer number is stored as a String, so 100 becomes "100".
		row.add(c.getCustomerLink() != null ? String.valueOf(c.getCustomerLink().getCustomerNumber()) : null);
		row.add(customer != null ? customer.getName() : null);
		// the ContactPerson itself: ContactTable's renderer shows its name, its e-mail button reads its address
		row.add(c.getContactPerson());
		row.add(c.getCreatedByUserName());
		row.add(c.getContactCategory() != null ? c.getContactCategory().getCode() : null);
		row.add(description(c.getContactCategory()));
		// Converted to java.sql.Date from the same milliseconds, so the column holds a date type.
		row.add(c.getFollowUpdate() != null ? new java.sql.Date(c.getFollowUpdate().getTime()) : null);
		row.add(c.getInprogressDate());
		row.add(c.getCloseDate());
		row.add(c.getFollowUpByUserName());
		row.add(c.getDepartmentLink() != null ? String.valueOf(c.getDepartmentLink().getDepartmentNumber()) : null);
		row.add(c.getDepartmentLink() != null ? c.getDepartmentLink().getDescription() : null);
		row.add(c.getBusinessUnit() != null ? c.getBusinessUnit().getCode() : null);
		// Null when no ProxyAppServer is present, as after deserialization.
		row.add(proxyAppServer != null ? proxyAppServer.getSysUserName(c.getSystemUserID()) : null);
		row.add(c.getTimestamp());
		row.add(Boolean.valueOf(c.isShowOnRouteList()));
		row.add(Integer.valueOf(c.getPriority()));
		row.add(route != null ? Integer.valueOf(route.getRouteNumber()) : null);
		row.add(route != null ? route.getDescription() : null);
		row.add(route != null && route.getDrivingDay() != null ? Integer.valueOf(route.getDrivingDay().getDayNumber()) : null);
		row.add(route != null && route.getDistrictPlant() != null ? route.getDistrictPlant().getCode() : null);
		row.add(route != null && route.getDistrictPlant() != null ? route.getDistrictPlant().getDescription() : null);
		// Employee numbers are cast to int so that the column holds Integer values.
		row.add(driver != null ? Integer.valueOf((int) driver.getEmployeeNumber()) : null);
		row.add(driver != null ? driver.getName() : null);
		row.add(manager != null ? Integer.valueOf((int) manager.getEmployeeNumber()) : null);
		row.add(manager != null ? manager.getName() : null);
		// Null, not false, when the contact has no customer.
		row.add(customer != null ? Boolean.valueOf(customer.isActive()) : null);
		row.add(c.getContactCause() != null ? c.getContactCause().getCode() : null);
		row.add(description(c.getContactCause()));
		row.add(c.getContactResolution() != null ? c.getContactResolution().getCode() : null);
		row.add(description(c.getContactResolution()));
		row.add(c.getCreatedByUser() != null ? c.getCreatedByUser().getFullName() : null);
		row.add(c.getFollowUpByUser() != null ? c.getFollowUpByUser().getFullName() : null);
		return row;
	}

	/**
	 * Gives null for a null object, or when getDescription finds nothing for the language.
	 */
	private String description(PersistentObjectDesc pod) {
		DescriptionObject d = pod != null ? pod.getDescription(language) : null;
		return d != null ? d.getDescription() : null;
	}
}
