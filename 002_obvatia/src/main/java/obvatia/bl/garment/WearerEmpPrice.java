/*
 * Holds one price for a wearer employment, with the date from which it applies and a
 * single-character database flag, as a persistent child object.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WearerEmpPrice extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character, so a price that was never flagged reads back as ' ' rather than
	 * the char value 0.
	 */
	private char dbFlag = ' ';
	private double price;
	private Date startDate;
	private WearerEmployment wearerEmployment;

	public WearerEmpPrice() {
	}

	public WearerEmpPrice(long id) {
		super(id);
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

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
