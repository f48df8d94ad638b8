package obvatia.bl.contract;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;

/**
 * A contract's price of a price type from its start date on (CONTRACTPRICE): the price of its name
 * label layout (type 2, the label type of a customer's name label price) or of its general
 * preparation charge (type 1, with the charge's reason code).
 */
public class ContractPrice extends PersistentObject implements IPOPrice, IPOChild {

	private static final long serialVersionUID = 1L;

	public static final int GENERALPREPCHARGE = 1;
	public static final int NAMELABELLAYOUT = 2;

	private char dbFlag = ' ';
	private double price;
	private int priceType;
	private ReasonCode reasonCode;
	private java.sql.Date startDate;
	private PersistentObject parentPriceObject;

	public ContractPrice() {
	}

	public ContractPrice(int priceType) {
		this.priceType = priceType;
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

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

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
