package obvatia.dto.ors;

import obvatia.bl.PersistentObject;

/**
 * DTODeposit ORPacks of the ors domain, as its callers use it.
 */
public class DTODepositORPacks extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Object availableQty;
	private long buID;
	private Object depositInQty;
	private String finishingMethodCode;
	private String finishingMethodDesc;
	private long finishingMethodID;
	private Object orderedQty;
	private String prodBuCode;
	private String prodBuDesc;
	private long prodBuID;
	private String productCode;
	private String productDesc;
	private long productID;
	private String sizeDefinitionCode;
	private String sizeDefinitionDesc;
	private long sizeDefinitionID;
	private Object transferQty;

	public DTODepositORPacks() {
	}

	public Object getAvailableQty() {
		return availableQty;
	}

	public long getBuID() {
		return buID;
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public Object getDepositInQty() {
		return depositInQty;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public Object getOrderedQty() {
		return orderedQty;
	}

	public String getProdBuCode() {
		return prodBuCode;
	}

	public String getProdBuDesc() {
		return prodBuDesc;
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

	public long getProductID() {
		return productID;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public String getSizeDefinitionDesc() {
		return sizeDefinitionDesc;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public Object getTransferQty() {
		return transferQty;
	}
}
