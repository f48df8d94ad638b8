/*
 * Serializable card payment request carrying customer and web user ids, the ARTransactions to pay,
 * the paid amount and a remark. Every accessor is a getter, so an instance built with the
 * constructor returns 0 and null.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.List;

public class DTOCardPaymentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ARTransaction> arTransactions;
	private long customerID;
	private double paidAmount;
	/**
	 * Held as a byte rather than a boolean, so any value from -128 to 127 can appear.
	 */
	private byte processOpenCredits;
	private String remark;
	private Object webPortalAppContextPath;
	private long webUserID;
	private String webUserName;

	public DTOCardPaymentRequest() {
	}

	public List<ARTransaction> getArTransactions() {
		return arTransactions;
	}

	public long getCustomerID() {
		return customerID;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public byte getProcessOpenCredits() {
		return processOpenCredits;
	}

	public String getRemark() {
		return remark;
	}

	public Object getWebPortalAppContextPath() {
		return webPortalAppContextPath;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public String getWebUserName() {
		return webUserName;
	}
}
