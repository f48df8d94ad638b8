package obvatia.bl.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SicCode;
import obvatia.bl.plant.BusinessUnit;

/**
 * Erp_I_Customer of the erp domain, as its callers use it.
 */
public class Erp_I_Customer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Object billToCustomerNumber;
	private BusinessUnit businessUnit;
	private String customerName;
	private Object customerNumber;
	private Object customerNumber_old;
	private boolean debtorExists;
	private Object defaultInvBu;
	private Integer financeChargeDays;
	private Integer financeChargePutOn;
	private boolean fullPaymentOnDelivery;
	private String invoiceLayoutCode;
	private String mailAddress;
	private String mailAddress2;
	private String mailCity;
	private String mailZipCode;
	private String marketSegmentCode;
	private boolean masterAccountExists;
	private Object masterAccountNumber;
	private String nationalAccountCode;
	private SicCode sicCode;
	private Object statementLayoutcode;
	private int transfer_status;

	public Erp_I_Customer() {
	}

	public Object getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public String getCustomerName() {
		return customerName;
	}

	public Object getCustomerNumber() {
		return customerNumber;
	}

	public Object getCustomerNumber_old() {
		return customerNumber_old;
	}

	public boolean isDebtorExists() {
		return debtorExists;
	}

	public Object getDefaultInvBu() {
		return defaultInvBu;
	}

	public Integer getFinanceChargeDays() {
		return financeChargeDays;
	}

	public Integer getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public boolean isFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public String getInvoiceLayoutCode() {
		return invoiceLayoutCode;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public String getMailAddress2() {
		return mailAddress2;
	}

	public String getMailCity() {
		return mailCity;
	}

	public String getMailZipCode() {
		return mailZipCode;
	}

	public String getMarketSegmentCode() {
		return marketSegmentCode;
	}

	public boolean isMasterAccountExists() {
		return masterAccountExists;
	}

	public Object getMasterAccountNumber() {
		return masterAccountNumber;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public SicCode getSicCode() {
		return sicCode;
	}

	public Object getStatementLayoutcode() {
		return statementLayoutcode;
	}

	public int getTransfer_status() {
		return transfer_status;
	}
}
