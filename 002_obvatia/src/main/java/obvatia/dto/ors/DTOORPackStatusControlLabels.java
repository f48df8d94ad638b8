package obvatia.dto.ors;

import java.io.Serializable;

/**
 * DTOORPack Status Control Labels of the ors domain, as its callers use it.
 */
public class DTOORPackStatusControlLabels implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object assembled;
	private Object labels;
	private Object minimumActiveStockLevel;
	private Object ordered;
	private Object producedOrOnDeposit;
	private String productCode;
	private String productDescription;
	private String productFinishingMethodCode;
	private String productFinishingMethodDescription;
	private long productID;
	private String productSizeCode;
	private String productSizeDescription;
	private int sterilized;

	public DTOORPackStatusControlLabels() {
	}

	public Object getAssembled() {
		return assembled;
	}

	public Object getLabels() {
		return labels;
	}

	public Object getMinimumActiveStockLevel() {
		return minimumActiveStockLevel;
	}

	public Object getOrdered() {
		return ordered;
	}

	public Object getProducedOrOnDeposit() {
		return producedOrOnDeposit;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getProductFinishingMethodCode() {
		return productFinishingMethodCode;
	}

	public String getProductFinishingMethodDescription() {
		return productFinishingMethodDescription;
	}

	public long getProductID() {
		return productID;
	}

	public String getProductSizeCode() {
		return productSizeCode;
	}

	public String getProductSizeDescription() {
		return productSizeDescription;
	}

	public int getSterilized() {
		return sterilized;
	}
}
