/*
 * Persistent record of a clean count delivery for one product, size definition and finishing
 * method, tied to a cleanroom batch, distribution point, packing note and workstation. It holds
 * the quantities (plain and COG), the delivered counts and the soil, not-soil and standard counts.
 * Every accessor reads or writes its own field directly, and nothing checks the counts against
 * each other.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CleanCountDelivery extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object and only readable here: no setter in this class assigns it, so a new
	 * instance returns null from getCirculatingInventory.
	 */
	private Object circulatingInventory;
	private CleanroomBatch cleanroomBatch;
	/**
	 * The delivered counts are Integer, so null is kept apart from zero, while quantity and
	 * quantityCOG are int and read 0 when unset.
	 */
	private Integer delivered;
	private Integer deliveredCOG;
	private java.sql.Date deliveryDate;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * notSoilCount, soilCount and standardCount have getters but no setters in this class, so on
	 * an instance built here they read 0.
	 */
	private int notSoilCount;
	private PackingNote packingNote;
	private Product product;
	private int quantity;
	private int quantityCOG;
	private SizeDefinition sizeDefinition;
	private int soilCount;
	private int standardCount;
	private Workstation workstation;

	/**
	 * Leaves every field at its default: null references and zero counts.
	 */
	public CleanCountDelivery() {
	}

	/**
	 * Hands the record identifier to PersistentObject; the other fields keep their defaults.
	 */
	public CleanCountDelivery(int id) {
		super(id);
	}

	public Object getCirculatingInventory() {
		return circulatingInventory;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public Integer getDelivered() {
		return delivered;
	}

	public void setDelivered(Integer delivered) {
		this.delivered = delivered;
	}

	public Integer getDeliveredCOG() {
		return deliveredCOG;
	}

	public void setDeliveredCOG(Integer deliveredCOG) {
		this.deliveredCOG = deliveredCOG;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getNotSoilCount() {
		return notSoilCount;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityCOG() {
		return quantityCOG;
	}

	public void setQuantityCOG(int quantityCOG) {
		this.quantityCOG = quantityCOG;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getSoilCount() {
		return soilCount;
	}

	public int getStandardCount() {
		return standardCount;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
