/*
 * Serializable holder of the deliver-to side of an AR transaction: chain code and name, common
 * customer name and number, and master account name and number. Each value is read and written
 * through its own getter and setter, with no checks or links between them.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class ARTransactionExtendedInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String delToChainCode;
	private String delToChainName;
	private String delToCommonCustomerName;
	/**
	 * Number fields are primitive longs, so an unset customer or account number reads as 0, never
	 * null.
	 */
	private long delToCommonCustomerNumber;
	private String delToMasterAccountName;
	private long delToMasterAccountNumber;

	/**
	 * Neither argument is stored, so every field starts null or 0 until its setter is called.
	 */
	public ARTransactionExtendedInfo(int number, boolean flag) {
	}

	public String getDelToChainCode() {
		return delToChainCode;
	}

	public void setDelToChainCode(String delToChainCode) {
		this.delToChainCode = delToChainCode;
	}

	public String getDelToChainName() {
		return delToChainName;
	}

	public void setDelToChainName(String delToChainName) {
		this.delToChainName = delToChainName;
	}

	public String getDelToCommonCustomerName() {
		return delToCommonCustomerName;
	}

	public void setDelToCommonCustomerName(String delToCommonCustomerName) {
		this.delToCommonCustomerName = delToCommonCustomerName;
	}

	public long getDelToCommonCustomerNumber() {
		return delToCommonCustomerNumber;
	}

	public void setDelToCommonCustomerNumber(long delToCommonCustomerNumber) {
		this.delToCommonCustomerNumber = delToCommonCustomerNumber;
	}

	public String getDelToMasterAccountName() {
		return delToMasterAccountName;
	}

	public void setDelToMasterAccountName(String delToMasterAccountName) {
		this.delToMasterAccountName = delToMasterAccountName;
	}

	public long getDelToMasterAccountNumber() {
		return delToMasterAccountNumber;
	}

	public void setDelToMasterAccountNumber(long delToMasterAccountNumber) {
		this.delToMasterAccountNumber = delToMasterAccountNumber;
	}
}
