/*
 * Holds one row of an OR pack status label overview. The row is keyed by product, size and
 * finishing method, each carried as a long ID with a code and a description. It holds int counters
 * for labels, ordered, assembled, sterilized and produced-or-on-deposit items, plus a minimum
 * active stock level, and extends PersistentObject.
 */
package obvatia.dto.ors;

import obvatia.bl.PersistentObject;

/**
 * The form that shows a label row's orders (JORPackStatusControlShowOrders) takes it as its object.
 */
public class DTOORPackStatusControlLabels extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The counters are int, start at 0 on a new instance, and no setter checks sign or range.
	 */
	private int assembled;
	private int labels;
	/**
	 * Has a getter but no setter in this class, so nothing here moves it from 0.
	 */
	private int minimumActiveStockLevel;
	private int ordered;
	private int producedOrOnDeposit;
	private String productCode;
	private String productDescription;
	private String productFinishingMethodCode;
	private String productFinishingMethodDescription;
	private long productID;
	/**
	 * The size and finishing method IDs have accessor pairs placed apart from the others, but they
	 * behave the same way, storing and returning the long unchanged.
	 */
	private long productSizeID;
	private long productFinishingMethodID;
	private String productSizeCode;
	private String productSizeDescription;
	private int sterilized;

	public DTOORPackStatusControlLabels() {
	}

	public int getAssembled() {
		return assembled;
	}

	public int getLabels() {
		return labels;
	}

	public int getMinimumActiveStockLevel() {
		return minimumActiveStockLevel;
	}

	public int getOrdered() {
		return ordered;
	}

	public int getProducedOrOnDeposit() {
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

	public long getProductSizeID() {
		return productSizeID;
	}

	public void setProductSizeID(long productSizeID) {
		this.productSizeID = productSizeID;
	}

	public long getProductFinishingMethodID() {
		return productFinishingMethodID;
	}

	public void setProductFinishingMethodID(long productFinishingMethodID) {
		this.productFinishingMethodID = productFinishingMethodID;
	}

	public void setAssembled(int assembled) {
		this.assembled = assembled;
	}

	public void setLabels(int labels) {
		this.labels = labels;
	}

	public void setOrdered(int ordered) {
		this.ordered = ordered;
	}

	public void setProducedOrOnDeposit(int producedOrOnDeposit) {
		this.producedOrOnDeposit = producedOrOnDeposit;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductFinishingMethodCode(String productFinishingMethodCode) {
		this.productFinishingMethodCode = productFinishingMethodCode;
	}

	public void setProductFinishingMethodDescription(String productFinishingMethodDescription) {
		this.productFinishingMethodDescription = productFinishingMethodDescription;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setProductSizeCode(String productSizeCode) {
		this.productSizeCode = productSizeCode;
	}

	public void setProductSizeDescription(String productSizeDescription) {
		this.productSizeDescription = productSizeDescription;
	}

	public void setSterilized(int sterilized) {
		this.sterilized = sterilized;
	}
}
