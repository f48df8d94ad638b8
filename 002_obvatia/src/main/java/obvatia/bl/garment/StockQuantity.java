/*
 * Holds the stock at one stockroom location for a reservation per grade. It counts unique,
 * unique-with-modifications and non-unique items and keeps the results of the last count. Count
 * results are nullable Long objects, each with both a long and a Long setter, so a value can stay
 * unset. dateCounted is converted to a Timestamp on the way in.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class StockQuantity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character. The accessors here are spelled getDBFlag and setDBFlag, not
	 * getDbFlag as in the neighbouring records.
	 */
	private char dbFlag = ' ';
	/**
	 * setDateCounted copies the millisecond value into a new Timestamp, so later changes to the
	 * caller's Date do not show here, and null stays null.
	 */
	private java.sql.Timestamp dateCounted;
	/**
	 * Null means no value. The long overload boxes its argument, so only the Long overload can
	 * store or restore null.
	 */
	private Long lastCountUserID;
	private Long qtyCounted;
	private long qtyNonUnique;
	private long qtyUnique;
	private long qtyUniqueWithModifications;
	/**
	 * Follows the same nullable pattern as qtyCounted. Nothing here computes it from qtyCounted
	 * and the stored quantities.
	 */
	private Long stockDifference;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoomLocation stockRoomLocation;

	public StockQuantity() {
	}

	public StockQuantity(long id) {
		super(id);
	}

	public char getDBFlag() {
		return dbFlag;
	}

	public void setDBFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public java.sql.Timestamp getDateCounted() {
		return dateCounted;
	}

	public void setDateCounted(java.util.Date dateCounted) {
		this.dateCounted = dateCounted == null ? null : new java.sql.Timestamp(dateCounted.getTime());
	}

	public Long getLastCountUserID() {
		return lastCountUserID;
	}

	public void setLastCountUserID(long lastCountUserID) {
		this.lastCountUserID = lastCountUserID;
	}

	public void setLastCountUserID(Long lastCountUserID) {
		this.lastCountUserID = lastCountUserID;
	}

	/**
	 * Returns the boxed value, so a caller that assigns it to a long while it is still null gets a
	 * NullPointerException.
	 */
	public Long getQtyCounted() {
		return qtyCounted;
	}

	public void setQtyCounted(long qtyCounted) {
		this.qtyCounted = qtyCounted;
	}

	public void setQtyCounted(Long qtyCounted) {
		this.qtyCounted = qtyCounted;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public long getQtyUnique() {
		return qtyUnique;
	}

	public void setQtyUnique(long qtyUnique) {
		this.qtyUnique = qtyUnique;
	}

	public long getQtyUniqueWithModifications() {
		return qtyUniqueWithModifications;
	}

	public void setQtyUniqueWithModifications(long qtyUniqueWithModifications) {
		this.qtyUniqueWithModifications = qtyUniqueWithModifications;
	}

	public Long getStockDifference() {
		return stockDifference;
	}

	public void setStockDifference(long stockDifference) {
		this.stockDifference = stockDifference;
	}

	public void setStockDifference(Long stockDifference) {
		this.stockDifference = stockDifference;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
