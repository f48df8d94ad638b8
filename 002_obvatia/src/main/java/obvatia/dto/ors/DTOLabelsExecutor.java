/*
 * Holds one label line (delivery point, product, size and finishing method, with a quantity) as a
 * serializable bean of plain getters and setters that store and return values unchanged, with no
 * checks.
 */
package obvatia.dto.ors;

import java.io.Serializable;

public class DTOLabelsExecutor implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliveryPointID;
	private String fmCode;
	private String fmDesc;
	private long fmID;
	private String productDescription;
	private long productID;
	/**
	 * An int, so counts above 2,147,483,647 do not fit, while the identifiers beside it are long.
	 */
	private int quantity;
	private String sizeCode;
	/**
	 * A long kept next to sizeCode and sizeDesc; setSizeDefinition and getSizeDefinition pass it
	 * through unchanged.
	 */
	private long sizeDefinition;
	private String sizeDesc;

	public DTOLabelsExecutor() {
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public String getFmCode() {
		return fmCode;
	}

	public String getFmDesc() {
		return fmDesc;
	}

	public long getFmID() {
		return fmID;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public long getProductID() {
		return productID;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public long getSizeDefinition() {
		return sizeDefinition;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public void setFmCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public void setFmDesc(String fmDesc) {
		this.fmDesc = fmDesc;
	}

	public void setFmID(long fmID) {
		this.fmID = fmID;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDefinition(long sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}
}
