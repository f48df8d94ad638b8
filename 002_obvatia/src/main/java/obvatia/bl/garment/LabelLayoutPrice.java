package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Label Layout Price of the garment domain: the price of a label of the layout from its start date on.
 */
public class LabelLayoutPrice extends PersistentObject implements IPOChild, IPOPrice {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private LabelLayout labelLayout;
	private double price;
	private java.util.Date startDate;

	public LabelLayoutPrice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public java.sql.Date getStartDate() {
		return startDate == null || startDate instanceof java.sql.Date ? (java.sql.Date) startDate
				: new java.sql.Date(startDate.getTime());
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}

	/** The parent of a label layout price is always a label layout. */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.labelLayout = (LabelLayout) parentPriceObject;
	}
}
