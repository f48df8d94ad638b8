/*
 * Records one preparation step of a WorkOrderLine: filled and prepared counts, a receive date, a
 * back-reference to the line, and a dbFlag that starts as a space.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WorkOrderLinePreparation extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int qtyFilled;
	private int qtyPrepared;
	/**
	 * A plain java.util.Date stored as passed, neither converted nor copied like the dates on
	 * WorkOrderLine, so a caller who changes that Date object afterwards changes this value.
	 */
	private Date receiveDate;
	private WorkOrderLine workOrderLine;

	public WorkOrderLinePreparation() {
	}

	public WorkOrderLinePreparation(long id) {
		super(id);
	}

	public int getQtyFilled() {
		return qtyFilled;
	}

	public void setQtyFilled(int qtyFilled) {
		this.qtyFilled = qtyFilled;
	}

	public int getQtyPrepared() {
		return qtyPrepared;
	}

	public void setQtyPrepared(int qtyPrepared) {
		this.qtyPrepared = qtyPrepared;
	}

	public void setReceiveDate(Date receiveDate) {
		this.receiveDate = receiveDate;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
