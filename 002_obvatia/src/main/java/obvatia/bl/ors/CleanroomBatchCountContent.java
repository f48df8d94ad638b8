/*
 * Records a counted quantity of one product, size and finishing method for a cleanroom batch
 * customer, together with the previous quantity. It also holds delivery variations, weight, soil
 * count, the required sterilization date, the sterilization run, the container and the entry
 * workstation. There is no direct batch field; the batch is reached through
 * getCleanroomBatchCustomer().getCleanroomBatch(). Members are plain accessors except the date
 * setter, which converts its argument.
 */
package obvatia.bl.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class CleanroomBatchCountContent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The only link to a batch, and through the customer also to its distribution point, route and
	 * delivery date.
	 */
	private CleanroomBatchCustomer cleanroomBatchCustomer;
	private String customerContainer;
	private DeliveryVariations deliveryVariations;
	private Workstation entryWorkstation;
	private FinishingMethod finishingMethod;
	private ProductLink productLink;
	private double productWeight;
	/**
	 * quantity and quantityOld are set independently, and setQuantity does not move the prior
	 * value into quantityOld. Changing the quantity from 5 to 8 leaves quantityOld as it was
	 * unless it is first set to 5.
	 */
	private int quantity;
	private int quantityOld;
	private java.sql.Date requiredSterilizationDate;
	private SizeDefinitionLink sizeDefinitionLink;
	private SoilCount soilCount;
	private SterilizationRun sterilizationRun;

	public CleanroomBatchCountContent() {
	}

	public CleanroomBatchCountContent(long id) {
		super(id);
	}

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public DeliveryVariations getDeliveryVariations() {
		return deliveryVariations;
	}

	public void setDeliveryVariations(DeliveryVariations deliveryVariations) {
		this.deliveryVariations = deliveryVariations;
	}

	public Workstation getEntryWorkstation() {
		return entryWorkstation;
	}

	public void setEntryWorkstation(Workstation entryWorkstation) {
		this.entryWorkstation = entryWorkstation;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public double getProductWeight() {
		return productWeight;
	}

	public void setProductWeight(double productWeight) {
		this.productWeight = productWeight;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityOld() {
		return quantityOld;
	}

	public void setQuantityOld(int quantityOld) {
		this.quantityOld = quantityOld;
	}

	public java.sql.Date getRequiredSterilizationDate() {
		return requiredSterilizationDate;
	}

	/**
	 * Null clears the field; any other date becomes a new java.sql.Date with the same
	 * milliseconds, so the caller's object is not shared.
	 */
	public void setRequiredSterilizationDate(java.util.Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate == null ? null : new java.sql.Date(requiredSterilizationDate.getTime());
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}
}
