package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * Client Rent Adjustment of the pwb domain, as its callers use it.
 */
public class ClientRentAdjustment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Date adjustmentDate;
	private char dbFlag = ' ';
	private Object quantity;
	private ReasonCode reasonCode;
	private String remark;

	public ClientRentAdjustment() {
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Object getQuantity() {
		return quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public String getRemark() {
		return remark;
	}
}
