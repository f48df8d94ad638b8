/*
 * Carries one content line of an OR pack deposit (business unit IDs, charge number, expiration
 * date, primary ID, product code and description, and stay code) as a serializable bean filled
 * through its setters.
 */
package obvatia.dto.ors;

import java.io.Serializable;

public class DTODepositORPackContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private long buID;
	/**
	 * Typed as Object, so a reader of getChargeNumber must check or cast the stored value, and it
	 * is null on a new instance.
	 */
	private Object chargeNumber;
	/**
	 * Kept as java.sql.Date and stored by setExpirationDate as the given reference, without a
	 * copy.
	 */
	private java.sql.Date expirationDate;
	private long id;
	private String primaryID;
	private long prodBuID;
	private String productCode;
	private String productDesc;
	private String stayCode;

	public DTODepositORPackContents() {
	}

	public long getBuID() {
		return buID;
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public Object getChargeNumber() {
		return chargeNumber;
	}

	public long getID() {
		return id;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getProdBuID() {
		return prodBuID;
	}

	public void setProdBuID(long prodBuID) {
		this.prodBuID = prodBuID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getStayCode() {
		return stayCode;
	}

	public void setStayCode(String stayCode) {
		this.stayCode = stayCode;
	}

	public void setChargeNumber(Object chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/** @return the date the pack's sterilization expires */
	public java.sql.Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.sql.Date expirationDate) {
		this.expirationDate = expirationDate;
	}
}
