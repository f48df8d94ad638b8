/*
 * Holds a plant's price for handling a statement, valid from a start date. Through IPOPrice and
 * IPOChild it takes part in the program's shared price and child-object handling. Apart from the
 * accessors, only the start-date setter does any work, converting its argument.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A plant's price of handling a statement, from its start date on (PLANTSTMTHANDLINGPRICE).
 */
public class PlantStmtHandlingPrice extends PersistentObject implements IPOPrice, IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank; this class gives the character no meaning and only stores what setDbFlag
	 * sets.
	 */
	private char dbFlag = ' ';
	private double price;
	private java.sql.Date startDate;
	private PersistentObject parentPriceObject;

	public PlantStmtHandlingPrice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	/**
	 * Copies the time into a new java.sql.Date, so later changes to the caller's Date do not reach
	 * this field, and null clears it. A java.sql.Date argument is also accepted, because it
	 * extends java.util.Date.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	public PersistentObject getParentPriceObject() {
		return parentPriceObject;
	}
}
