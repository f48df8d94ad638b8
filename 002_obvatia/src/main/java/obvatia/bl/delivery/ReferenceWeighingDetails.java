/*
 * Holds one detail row of a reference weighing: the product link, size definition link and
 * finishing method it concerns, plus a piece weight and a quantity. It points back to its parent
 * ReferenceWeighing, implements IPOChild and carries a one-character dbFlag beside its data. No
 * value is computed or checked here, and every field is stored and returned as given.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class ReferenceWeighingDetails extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character until setDbFlag is called; this class gives its values no
	 * meaning.
	 */
	private char dbFlag = ' ';

	private FinishingMethod finishingMethod;
	private double pieceWeight;
	private ProductLink productLink;
	private int quantity;
	/**
	 * Back reference to the owning weighing; setting it only assigns this field and does not add
	 * the row to that weighing's detail list.
	 */
	private ReferenceWeighing referenceWeighing;
	private SizeDefinitionLink sizeDefinitionLink;

	public ReferenceWeighingDetails() {
	}

	public ReferenceWeighingDetails(long id) {
		super(id);
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public double getPieceWeight() {
		return pieceWeight;
	}

	public void setPieceWeight(double pieceWeight) {
		this.pieceWeight = pieceWeight;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReferenceWeighing getReferenceWeighing() {
		return referenceWeighing;
	}

	public void setReferenceWeighing(ReferenceWeighing referenceWeighing) {
		this.referenceWeighing = referenceWeighing;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
