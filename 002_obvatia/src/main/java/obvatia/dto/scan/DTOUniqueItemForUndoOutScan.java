/*
 * Bundles a unique item's id and uiPrimaryID with its packing note line, product, size, finishing
 * method and treatment type objects. It also holds a batch number, expiration date and linked
 * packing note number. Every field has a getter and setter that store and return references
 * unchanged.
 */
package obvatia.dto.scan;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentType;

public class DTOUniqueItemForUndoOutScan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String batchNumber;
	private Date expirationDate;
	/**
	 * Serializing this DTO also writes the referenced FinishingMethod, PackingNoteLine, Product,
	 * SizeDefinition and TreatmentType objects, so each must be serializable or writing fails with
	 * NotSerializableException.
	 */
	private FinishingMethod finishingMethod;
	private long id;
	private int linkedPackingNoteNumber;
	private PackingNoteLine packingNoteLine;
	private Product product;
	private SizeDefinition size;
	private TreatmentType treatmentType;
	private long uiPrimaryID;

	public DTOUniqueItemForUndoOutScan() {
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	/**
	 * Named getID and setID, so JavaBeans introspection calls the property ID, not id.
	 */
	public long getID() {
		return id;
	}

	public int getLinkedPackingNoteNumber() {
		return linkedPackingNoteNumber;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public long getUiPrimaryID() {
		return uiPrimaryID;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	/**
	 * Keeps the caller's Date reference; java.util.Date is mutable, so later changes to it show
	 * here.
	 */
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setLinkedPackingNoteNumber(int linkedPackingNoteNumber) {
		this.linkedPackingNoteNumber = linkedPackingNoteNumber;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public void setUiPrimaryID(long uiPrimaryID) {
		this.uiPrimaryID = uiPrimaryID;
	}
}
