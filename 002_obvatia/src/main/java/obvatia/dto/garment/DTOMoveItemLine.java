/*
 * Carries one line of an item move: customer, product, size and grade codes with descriptions,
 * four integer quantities and the stock reservation per grade ID. It has the shape of DTOCountLine
 * without the counted and expected quantities, plus a customer-owned marker and a calculated
 * unique quantity. All values are set from outside and none is checked.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOMoveItemLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerName;
	/**
	 * A primitive long here, so an unset customer number reads 0, not null as in DTOCountLine.
	 */
	private long customerNumber;
	/**
	 * Held as a String rather than a boolean; whatever text is passed is stored unchanged.
	 */
	private String customerOwned;
	private String gradeCode;
	private String gradeDescription;
	private String productCode;
	private String productDescription;
	private int qtyNonUnique;
	private int qtyUnique;
	/**
	 * Stored as given; nothing here computes it from qtyUnique or the other quantities.
	 */
	private int qtyUniqueCalculated;
	private int qtyUniqueMonif;
	private String sizeCode;
	private String sizeDescription;
	private long stockReservationPerGradeID;

	public DTOMoveItemLine() {
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerOwned(String customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setGradeDescription(String gradeDescription) {
		this.gradeDescription = gradeDescription;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setQtyNonUnique(int qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public void setQtyUnique(int qtyUnique) {
		this.qtyUnique = qtyUnique;
	}

	public void setQtyUniqueCalculated(int qtyUniqueCalculated) {
		this.qtyUniqueCalculated = qtyUniqueCalculated;
	}

	public void setQtyUniqueMonif(int qtyUniqueMonif) {
		this.qtyUniqueMonif = qtyUniqueMonif;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}
}
