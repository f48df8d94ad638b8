package obvatia.bl.contract;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * Contract Price of the contract domain, as its callers use it.
 */
public class ContractPrice extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private Double price;
	private int priceType;
	private ReasonCode reasonCode;
	private Date startDate;

	public ContractPrice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Double getPrice() {
		return price;
	}

	public int getPriceType() {
		return priceType;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}
}
