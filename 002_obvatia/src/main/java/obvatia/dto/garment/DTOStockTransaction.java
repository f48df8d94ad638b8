/*
 * Records one stock transaction: the quantity and calculation price, and the stock reservation per
 * grade and stock room location it concerns. It also holds the area, row and location codes, a
 * document number, the system user and three time values. Values are stored exactly as set. The
 * codes and the location ID are kept side by side, and nothing here keeps them consistent.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class DTOStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaCode;
	/**
	 * A double, so amounts such as 0.1 are held only approximately; rounding for money is left to
	 * the caller.
	 */
	private double calculationPrice;
	private long documentNumber;
	private String locationCode;
	/**
	 * A signed long; nothing here rejects a negative or zero quantity, so its sign is the caller's
	 * rule.
	 */
	private long quantity;
	private String rowCode;
	private long stockReservationPerGradeID;
	private long stockRoomLocationID;
	private long systemUserID;
	/**
	 * Three time fields are held apart: timestamp as a java.sql.Timestamp, and transactionDate and
	 * transactionTimestamp as java.util.Date. Only transactionTimestamp has a getter here.
	 */
	private Timestamp timestamp;
	private Date transactionDate;
	private Date transactionTimestamp;

	public DTOStockTransaction() {
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public void setDocumentNumber(long documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionTimestamp(Date transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public long getDocumentNumber() {
		return documentNumber;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public long getQuantity() {
		return quantity;
	}

	public String getRowCode() {
		return rowCode;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Date getTransactionTimestamp() {
		return transactionTimestamp;
	}
}
