package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

/**
 * Payment Transaction of the billing domain, as its callers use it.
 */
public class PaymentTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Object amount;
	private long batchNumber;
	private BusinessUnit businessUnit;
	private Currency currency;
	private CustomerLink customerLink;
	private Object importTimestamp;
	private Object lockBoxNumber;
	private Object messageNumber;
	private Object origin;
	private java.sql.Date paymentDate;
	private Object processingTimestamp;
	private long processingUserID;
	private String reference;
	private Status status;

	public PaymentTransaction(long id) {
		super(id);
	}

	public Object getAmount() {
		return amount;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public Object getImportTimestamp() {
		return importTimestamp;
	}

	public Object getLockBoxNumber() {
		return lockBoxNumber;
	}

	public Object getMessageNumber() {
		return messageNumber;
	}

	public Object getOrigin() {
		return origin;
	}

	public java.sql.Date getPaymentDate() {
		return paymentDate;
	}

	public Object getProcessingTimestamp() {
		return processingTimestamp;
	}

	public long getProcessingUserID() {
		return processingUserID;
	}

	public String getReference() {
		return reference;
	}

	public Status getStatus() {
		return status;
	}
}
