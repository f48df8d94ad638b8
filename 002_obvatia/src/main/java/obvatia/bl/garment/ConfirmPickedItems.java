/*
 * Carries one picked item while it is being confirmed. It holds the PickListLine and
 * PickListLineLocation the item came from, along with its Product, SizeDefinition, QualityGrade
 * and a unique flag. It implements Serializable directly instead of extending PersistentObject, so
 * it has no id of its own.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ConfirmPickedItems implements Serializable {

	private static final long serialVersionUID = 1L;

	private PickListLine pickListLine;
	private PickListLineLocation pickListLineLocation;
	private Product product;
	private QualityGrade qualityGrade;
	private SizeDefinition sizeDefinition;
	/**
	 * Defaults to false, and no other field here is derived from it.
	 */
	private boolean unique;

	/**
	 * The only constructor, and it takes no id. Every reference stays null until its setter is
	 * called.
	 */
	public ConfirmPickedItems() {
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	public PickListLineLocation getPickListLineLocation() {
		return pickListLineLocation;
	}

	public Product getProduct() {
		return product;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

	public void setPickListLineLocation(PickListLineLocation pickListLineLocation) {
		this.pickListLineLocation = pickListLineLocation;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
