/*
 * Persistent link placing one DistributionPoint in one StockCountSchedule, with a short sequence
 * number (IPOSequence) and a one-character dbFlag. Both references are set through plain setters,
 * so the schedule's list and this back reference stay in step only if callers keep them so.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class StockCountScheduleDist extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space rather than the char default of 0; this class gives no other value a
	 * meaning.
	 */
	private char dbFlag = ' ';
	private DistributionPoint distributionPoint;
	private short sequenceNumber;
	private StockCountSchedule stockCountSchedule;

	public StockCountScheduleDist() {
	}

	public StockCountScheduleDist(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}
}
