/*
 * Holds stock reservation figures for one quality grade of one stock definition item. Unique and
 * non-unique quantities are split into plain, ordered, ordered for direct issue and reserved. The
 * row also records the grade's code, priority, valuation method and defect flag, plus the
 * supplier, with referenced rows held as long ids. The class declares setters and no getters.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class DTOStockReservationPerGrade extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false.
	 */
	private boolean newGarment;
	private long qtyNonUnique;
	private long qtyNonUniqueOrdered;
	private long qtyNonUniqueOrderedDirectIssue;
	private long qtyNonUniqueReserved;
	private long qtyUniqueOrdered;
	private long qtyUniqueOrderedDirectIssue;
	private long qtyUniqueReserved;
	/**
	 * Reservations of unique items with modifications are held apart from qtyUniqueReserved, and
	 * nothing here adds one into the other.
	 */
	private long qtyUniqueWithModifReserved;
	private String qualityCode;
	private boolean qualityDefectItem;
	private long qualityGradeID;
	/**
	 * qualityPriority, qualityStockValuationMethod and supplierType are plain ints whose values
	 * are defined outside this class.
	 */
	private int qualityPriority;
	private int qualityStockValuationMethod;
	private long stockDefinitionPerItemID;
	/**
	 * The two sums are ints while the other quantities are longs. A caller holding a long total
	 * must cast it, and a value above Integer.MAX_VALUE would wrap.
	 */
	private int sumQtyNonUnique;
	private int sumQtyUnique;
	private long supplierID;
	private int supplierType;

	/**
	 * The only constructor, so an id must always be supplied.
	 */
	public DTOStockReservationPerGrade(long id) {
		super(id);
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrderedDirectIssue(long qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueReserved(long qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public void setQtyUniqueOrdered(long qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public void setQtyUniqueOrderedDirectIssue(long qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueReserved(long qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public void setQtyUniqueWithModifReserved(long qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public void setQualityCode(String qualityCode) {
		this.qualityCode = qualityCode;
	}

	public void setQualityDefectItem(boolean qualityDefectItem) {
		this.qualityDefectItem = qualityDefectItem;
	}

	public void setQualityGradeID(long qualityGradeID) {
		this.qualityGradeID = qualityGradeID;
	}

	public void setQualityPriority(int qualityPriority) {
		this.qualityPriority = qualityPriority;
	}

	public void setQualityStockValuationMethod(int qualityStockValuationMethod) {
		this.qualityStockValuationMethod = qualityStockValuationMethod;
	}

	public void setStockDefinitionPerItemID(long stockDefinitionPerItemID) {
		this.stockDefinitionPerItemID = stockDefinitionPerItemID;
	}

	public void setSumQtyNonUnique(int sumQtyNonUnique) {
		this.sumQtyNonUnique = sumQtyNonUnique;
	}

	public void setSumQtyUnique(int sumQtyUnique) {
		this.sumQtyUnique = sumQtyUnique;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}
}
