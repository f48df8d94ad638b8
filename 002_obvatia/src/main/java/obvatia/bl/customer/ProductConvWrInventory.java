/*
 * Holds one wearer inventory entry that takes part in a product conversion. Alongside it sit the
 * emblem template and size definition meant for it at the destination, a transfer object with
 * wearer details and the foundMultipleFM flag. It links back to its ProductConversion, offers
 * plain accessors only and computes nothing.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.customer.DTOProductConvWrInventory;

public class ProductConvWrInventory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character; the class only stores and returns it.
	 */
	private char dbFlag = ' ';
	private EmblemTemplate destinationWiEmblemTemplate;
	private SizeDefinition destinationWiSizeDefinition;
	private DTOProductConvWrInventory dtoWearerInfo;
	private boolean foundMultipleFM;
	/**
	 * Back reference only: setting it does not add this entry to the conversion's wearer inventory
	 * list, so the caller keeps both sides in step.
	 */
	private ProductConversion productConversion;
	private WearerInventory wearerInventory;

	public ProductConvWrInventory() {
	}

	/**
	 * Passes the ID to PersistentObject; all references stay null.
	 */
	public ProductConvWrInventory(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public EmblemTemplate getDestinationWiEmblemTemplate() {
		return destinationWiEmblemTemplate;
	}

	public void setDestinationWiEmblemTemplate(EmblemTemplate destinationWiEmblemTemplate) {
		this.destinationWiEmblemTemplate = destinationWiEmblemTemplate;
	}

	public SizeDefinition getDestinationWiSizeDefinition() {
		return destinationWiSizeDefinition;
	}

	public void setDestinationWiSizeDefinition(SizeDefinition destinationWiSizeDefinition) {
		this.destinationWiSizeDefinition = destinationWiSizeDefinition;
	}

	public DTOProductConvWrInventory getDtoWearerInfo() {
		return dtoWearerInfo;
	}

	public void setDtoWearerInfo(DTOProductConvWrInventory dtoWearerInfo) {
		this.dtoWearerInfo = dtoWearerInfo;
	}

	public boolean isFoundMultipleFM() {
		return foundMultipleFM;
	}

	public void setFoundMultipleFM(boolean foundMultipleFM) {
		this.foundMultipleFM = foundMultipleFM;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}
}
