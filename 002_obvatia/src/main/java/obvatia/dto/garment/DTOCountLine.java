/*
 * Carries one line of a count: customer name and number, product, size and grade codes with their
 * descriptions, five integer quantities and the ID of the stock reservation per grade that the
 * line belongs to. Values arrive only through setters, and nothing here derives or checks them.
 * For example, qtyCounted and qtyExpected are kept side by side, and any difference between them
 * is left to the code that reads the line.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOCountLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerName;
	/**
	 * A boxed Long, so unlike the other numeric fields it stays null until set.
	 */
	private Long customerNumber;
	private String gradeCode;
	private String gradeDescription;
	private String productCode;
	private String productDescription;
	/**
	 * The int quantities default to 0, so an unset count reads the same as a counted zero.
	 */
	private int qtyCounted;
	private int qtyExpected;
	private int qtyNonUnique;
	private int qtyUnique;
	private int qtyUniqueMonif;
	private String sizeCode;
	private String sizeDescription;
	private long stockReservationPerGradeID;

	public DTOCountLine() {
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(Long customerNumber) {
		this.customerNumber = customerNumber;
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

	public void setQtyCounted(int qtyCounted) {
		this.qtyCounted = qtyCounted;
	}

	public void setQtyExpected(int qtyExpected) {
		this.qtyExpected = qtyExpected;
	}

	public void setQtyNonUnique(int qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public void setQtyUnique(int qtyUnique) {
		this.qtyUnique = qtyUnique;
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
