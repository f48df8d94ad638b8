/*
 * Holds one lot number together with its product code and description and the business unit,
 * product and size definition IDs. Each is stored and returned unchanged through plain accessors.
 */
package obvatia.dto.ors;

import obvatia.bl.PersistentObject;

public class DTOProductLotNumber extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The ID fields are primitive longs, so an unset ID reads as 0 rather than null.
	 */
	private long businessUnitID;
	private String lotNumber;
	private String productCode;
	private String productDescription;
	private long productID;
	private long sizeDefinitionID;

	public DTOProductLotNumber() {
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}
	/**
	 * Setters store values as given, with no check that the product code matches productID.
	 */
	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
