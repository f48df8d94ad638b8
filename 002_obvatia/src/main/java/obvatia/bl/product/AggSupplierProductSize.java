/*
 * Represents one size of an AggSupplierProduct: a SizeDefinition with its dates, remark, terms
 * levels and its own lists of ordering and pricing terms. It implements IPOSequence, keeps a short
 * sequenceNumber and carries a dbFlag. Dates are copied into java.sql.Date when set, and lists are
 * stored and returned by reference.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;

public class AggSupplierProductSize extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank; this class gives the character no meaning and only stores what setDbFlag
	 * sets.
	 */
	private char dbFlag = ' ';
	/**
	 * Back reference to the owning product; setting it does not add this size to that product's
	 * list.
	 */
	private AggSupplierProduct aggSupplierProduct;
	private ArrayList<AggSupplierOrderingTerms> allSupplierOrderingTerms;
	private ArrayList<AggSupplierPriceTerms> allSupplierPricingTerms;
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private int orderTermsLevel;
	private int priceTermsLevel;
	private String remark;
	/**
	 * A short holds -32768 to 32767, so an int cast to it beyond that range wraps: 40000 becomes
	 * -25536.
	 */
	private short sequenceNumber;
	private SizeDefinition size;

	public AggSupplierProductSize() {
	}

	public AggSupplierProductSize(long id) {
		super(id);
	}

	public AggSupplierProduct getAggSupplierProduct() {
		return aggSupplierProduct;
	}

	public void setAggSupplierProduct(AggSupplierProduct aggSupplierProduct) {
		this.aggSupplierProduct = aggSupplierProduct;
	}

	public ArrayList<AggSupplierOrderingTerms> getAllSupplierOrderingTerms() {
		return allSupplierOrderingTerms;
	}

	public ArrayList<AggSupplierPriceTerms> getAllSupplierPricingTerms() {
		return allSupplierPricingTerms;
	}

	public void setAllSupplierPricingTerms(ArrayList<AggSupplierPriceTerms> allSupplierPricingTerms) {
		this.allSupplierPricingTerms = allSupplierPricingTerms;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	/**
	 * Copies the time like the other date setters; null clears the field.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public int getOrderTermsLevel() {
		return orderTermsLevel;
	}

	public void setOrderTermsLevel(int orderTermsLevel) {
		this.orderTermsLevel = orderTermsLevel;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public void setAllSupplierOrderingTerms(ArrayList<AggSupplierOrderingTerms> allSupplierOrderingTerms) {
		this.allSupplierOrderingTerms = allSupplierOrderingTerms;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
