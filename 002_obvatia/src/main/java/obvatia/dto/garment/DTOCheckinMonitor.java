/*
 * Holds one check-in monitor row. Product, size and grade are each a DTOCode, followed by the
 * quantity in check-in, to issue and to put away, a stock reservation per grade ID and a
 * type-of-merchandise number. The class extends PersistentObject and also declares Serializable
 * itself. Every field is set and read through its own accessor, and the three quantities are
 * stored independently.
 */
package obvatia.dto.garment;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCode;
import java.io.Serializable;

public class DTOCheckinMonitor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DTOCode grade;
	private DTOCode product;
	/**
	 * These three counts are not reconciled. Setting quantityToIssue, for example, leaves
	 * quantityInCheckIn and quantityToPutAway unchanged.
	 */
	private int quantityInCheckIn;
	private int quantityToIssue;
	private int quantityToPutAway;
	private DTOCode size;
	/**
	 * Stays 0 until set.
	 */
	private long stockReservationPerGradeID;
	/**
	 * A plain int code. This class defines no constants for it and accepts any value.
	 */
	private int typeOfMerchandise;

	public DTOCheckinMonitor() {
	}

	public DTOCode getGrade() {
		return grade;
	}

	public DTOCode getProduct() {
		return product;
	}

	public int getQuantityInCheckIn() {
		return quantityInCheckIn;
	}

	public void setQuantityInCheckIn(int quantityInCheckIn) {
		this.quantityInCheckIn = quantityInCheckIn;
	}

	public int getQuantityToIssue() {
		return quantityToIssue;
	}

	public void setQuantityToIssue(int quantityToIssue) {
		this.quantityToIssue = quantityToIssue;
	}

	public int getQuantityToPutAway() {
		return quantityToPutAway;
	}

	public void setQuantityToPutAway(int quantityToPutAway) {
		this.quantityToPutAway = quantityToPutAway;
	}

	public DTOCode getSize() {
		return size;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}



	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public void setGrade(DTOCode grade) {
		this.grade = grade;
	}

	public void setProduct(DTOCode product) {
		this.product = product;
	}

	public void setSize(DTOCode size) {
		this.size = size;
	}
}
