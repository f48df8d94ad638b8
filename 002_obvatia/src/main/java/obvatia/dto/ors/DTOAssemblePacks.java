/*
 * Serializable assembly row for one pack: product, size definition, finishing method, delivery and
 * distribution points and delivery date, plus assembled, to-do and to-be-delivered quantities and
 * two status flags. The key comes through the constructor and may be replaced with setID. Each
 * reference field has both a getter and a setter.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class DTOAssemblePacks implements Serializable {

	private static final long serialVersionUID = 1L;

	private int assembledQuantity;
	/**
	 * A java.sql.Date, stored by reference, so changing the passed object after the call also
	 * changes the value held here.
	 */
	private Date deliveryDate;
	/**
	 * These business objects are serialized together with this one. Each must be serializable when
	 * non-null, or writing fails with NotSerializableException.
	 */
	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private long id;
	private boolean packingNoteStatusChanged;
	private boolean processedByAnotherWorkstation;
	private Product product;
	private SizeDefinition sizeDefinition;
	private int toBeDeliveredQuantity;
	private int toDoQuantity;

	/**
	 * Everything except the key starts at 0, false or null.
	 */
	public DTOAssemblePacks(long id) {
		this.id = id;
	}

	public void setAssembledQuantity(int assembledQuantity) {
		this.assembledQuantity = assembledQuantity;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setPackingNoteStatusChanged(boolean packingNoteStatusChanged) {
		this.packingNoteStatusChanged = packingNoteStatusChanged;
	}

	public void setProcessedByAnotherWorkstation(boolean processedByAnotherWorkstation) {
		this.processedByAnotherWorkstation = processedByAnotherWorkstation;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setToBeDeliveredQuantity(int toBeDeliveredQuantity) {
		this.toBeDeliveredQuantity = toBeDeliveredQuantity;
	}

	public void setToDoQuantity(int toDoQuantity) {
		this.toDoQuantity = toDoQuantity;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}
}
