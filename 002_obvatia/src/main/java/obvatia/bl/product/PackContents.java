/*
 * Describes one line of a pack: which product, size definition and finishing method it holds, how
 * many, where, and within which pack product. Each line carries active and inactive dates, a
 * theoretical weight, several ordering numbers and a list of alternatives. The two date setters
 * accept java.util.Date and store a new java.sql.Date, mapping null to null, while every other
 * setter stores its argument as given. Pack and product share the Product type, so a pack is
 * itself a product holding other products.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.ors.PackContentsAlternative;

public class PackContents extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private ArrayList<PackContentsAlternative> allPackContentsAlternative;
	/**
	 * A byte, so only values from -128 to 127 fit; no meaning is assigned to them here.
	 */
	private byte allowPackContents;
	private int amount;
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private char dbFlag = ' ';
	private FinishingMethod finishingMethod;
	private String location;
	private double mTheoreticalWeight;
	private Product pack;
	/**
	 * One of four separate ordering values: packSequence and sequenceNumber are shorts,
	 * positionNumber and rowNumber ints, and none is derived from another here.
	 */
	private short packSequence;
	private int positionNumber;
	private Product product;
	private int qtyAssembled;
	private String remark;
	private int rowNumber;
	private short sequenceNumber;
	private SizeDefinition sizeDefinition;
	private boolean uniquelyCoded;

	public PackContents() {
	}

	public PackContents(long id) {
		super(id);
	}

	public ArrayList<PackContentsAlternative> getAllPackContentsAlternative() {
		return allPackContentsAlternative;
	}

	public byte getAllowPackContents() {
		return allowPackContents;
	}

	public void setAllowPackContents(byte allowPackContents) {
		this.allowPackContents = allowPackContents;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	/**
	 * Copies into a new java.sql.Date keeping the milliseconds, so getTime() 1000 gives
	 * java.sql.Date(1000); null stays null, and the caller's later changes do not reach this
	 * field.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	/**
	 * Same conversion as setDateActive; no check that the inactive date falls after the active
	 * one.
	 */
	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getMTheoreticalWeight() {
		return mTheoreticalWeight;
	}

	public void setMTheoreticalWeight(double mTheoreticalWeight) {
		this.mTheoreticalWeight = mTheoreticalWeight;
	}

	public Product getPack() {
		return pack;
	}

	public void setPack(Product pack) {
		this.pack = pack;
	}

	/**
	 * Boxes the primitive short into a Short, so the result is never null; a field still at its
	 * default returns Short 0.
	 */
	public Short getPackSequence() {
		return packSequence;
	}

	public void setPackSequence(short packSequence) {
		this.packSequence = packSequence;
	}

	public int getPositionNumber() {
		return positionNumber;
	}

	public void setPositionNumber(int positionNumber) {
		this.positionNumber = positionNumber;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyAssembled() {
		return qtyAssembled;
	}

	public void setQtyAssembled(int qtyAssembled) {
		this.qtyAssembled = qtyAssembled;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isUniquelyCoded() {
		return uniquelyCoded;
	}

	public void setUniquelyCoded(boolean uniquelyCoded) {
		this.uniquelyCoded = uniquelyCoded;
	}

	public void setAllPackContentsAlternative(ArrayList<PackContentsAlternative> allPackContentsAlternative) {
		this.allPackContentsAlternative = allPackContentsAlternative;
	}
}
