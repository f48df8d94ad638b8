package obvatia.dto.ors;

import obvatia.bl.PersistentObject;

/**
 * Describes one OR pack line available for deposit. Product, size definition, finishing method and
 * processing business unit each appear as a long ID with a code and a description, alongside buID
 * and four quantities. It extends PersistentObject, so its instances can be passed wherever that
 * type is expected.
 */
public class DTODepositORPacks extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The four quantities are Object-typed, so readers must cast them. Only availableQty has a
	 * setter. depositInQty, orderedQty and transferQty have getters, but nothing in this class
	 * assigns them, so on a new instance they return null.
	 */
	private Object availableQty;
	/**
	 * buID stands alone, with no code or description field beside it, unlike prodBuID.
	 */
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

	/**
	 * Accepts any object, including null; no type or range check is made before storing.
	 */
	public void setAvailableQty(Object availableQty) {
		this.availableQty = availableQty;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setProdBuCode(String prodBuCode) {
		this.prodBuCode = prodBuCode;
	}

	public void setProdBuDesc(String prodBuDesc) {
		this.prodBuDesc = prodBuDesc;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public void setSizeDefinitionDesc(String sizeDefinitionDesc) {
		this.sizeDefinitionDesc = sizeDefinitionDesc;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
