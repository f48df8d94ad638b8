/*
 * Records one web portal event as a persistent bean: the customer and web user, the plant and menu
 * dialog, the session number, the event type, the date and a free-text details string.
 */
package obvatia.bl.applicationaccess;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;

public class WebPortalEvent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private String details;
	/**
	 * Always held as java.sql.Date, whatever Date subtype the setter receives.
	 */
	private java.sql.Date eventDate;
	private Plant plant;
	/**
	 * A long with no initializer, so an event whose session was never set reports 0.
	 */
	private long sessionNumber;
	private WebEventType webEventType;
	private WebMenuDialog webMenuDialog;
	private WEBUser webUser;

	public WebPortalEvent() {
	}

	public WebPortalEvent(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public java.sql.Date getEventDate() {
		return eventDate;
	}

	/**
	 * Wraps the argument's millisecond time in a new java.sql.Date, so later changes to the
	 * caller's Date do not reach this field and the time of day is kept inside it; null clears the
	 * field instead of failing on getTime.
	 */
	public void setEventDate(java.util.Date eventDate) {
		this.eventDate = eventDate == null ? null : new java.sql.Date(eventDate.getTime());
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public WebEventType getWebEventType() {
		return webEventType;
	}

	public void setWebEventType(WebEventType webEventType) {
		this.webEventType = webEventType;
	}

	public WebMenuDialog getWebMenuDialog() {
		return webMenuDialog;
	}

	public void setWebMenuDialog(WebMenuDialog webMenuDialog) {
		this.webMenuDialog = webMenuDialog;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
