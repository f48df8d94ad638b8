package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Modification;

/**
 * Work Order Line Modification of the garment domain, as its callers use it.
 */
public class WorkOrderLineModification extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private Date dateInactive;
	private char dbFlag = ' ';
	private int executedBy;
	private short sequenceNumber;
	private boolean stockWithStandardSize;

	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		super(id);
	}

	/** the modification at the given position of a work order line (it has the modification's ID) */
	public WorkOrderLineModification(Modification modification, short sequenceNumber) {
		super(modification.getID());
		this.code = modification.getCode();
		this.sequenceNumber = sequenceNumber;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}
}
