/*
 * Holds the head of a web order: its number, customer, creating and current web users, entry and
 * delivery dates, processing business unit, status, origin and an overrule string. WebOrderLine
 * rows point back to an instance of this class through their webOrder field. All values pass
 * through plain accessors with no checks.
 */
package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.BusinessUnit;

public class WebOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The creating user and the current user are separate fields, each set on its own, so they can
	 * differ.
	 */
	private WEBUser creationWebUser;
	private Customer customer;
	/**
	 * Both dates are stored as the passed references, not copies, so later changes to the caller's
	 * Date object show up in the order.
	 */
	private Date deliveryDate;
	private Date orderEntryDate;
	/**
	 * Origin and status are bare ints. They are zero until set, and any value is accepted.
	 */
	private int origin;
	private String overruleDelStd;
	private BusinessUnit processingBusinessUnit;
	private int status;
	private long webOrderNumber;
	private WEBUser webUser;

	public WebOrder() {
	}

	public WebOrder(long id) {
		super(id);
	}

	public void setCreationWebUser(WEBUser creationWebUser) {
		this.creationWebUser = creationWebUser;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setOrderEntryDate(Date orderEntryDate) {
		this.orderEntryDate = orderEntryDate;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setOverruleDelStd(String overruleDelStd) {
		this.overruleDelStd = overruleDelStd;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWebOrderNumber(long webOrderNumber) {
		this.webOrderNumber = webOrderNumber;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public long getWebOrderNumber() {
		return webOrderNumber;
	}

	public WEBUser getCreationWebUser() {
		return creationWebUser;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public Date getOrderEntryDate() {
		return orderEntryDate;
	}

	public int getOrigin() {
		return origin;
	}

	public String getOverruleDelStd() {
		return overruleDelStd;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public int getStatus() {
		return status;
	}

	public WEBUser getWebUser() {
		return webUser;
	}
}
