/*
 * Holds one item row of a sort batch: the batch it belongs to, the unique item by id and by
 * object, the wearer, customer and route stop, its position and last scan time, and the strings
 * and numbers used to order it. The nested comparator orders rows by sequenceNumber alone, so the
 * sort string and the alternate packing sequence affect the order only through how sequenceNumber
 * was set beforehand.
 */
package obvatia.bl.delivery;

import java.util.Comparator;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.scan.UniqueItemNonPool;

public class SortBatchContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int that is zero until set; the comparator in this class does not read it.
	 */
	private int altSortPackingSequence;
	private Customer customer;
	private int expectationLevel;
	private String finishingSelection;
	private String idCode;
	private Timestamp lastScanTime;
	private long position;
	private RouteStop routeStop;
	/**
	 * The int key read by AlternateSortComparator; it must be set before sorting, because a row
	 * that was never set sorts as zero.
	 */
	private int sequenceNumber;
	private SortBatch sortBatch;
	private String sortString;
	/**
	 * The item id and the UniqueItemNonPool object are stored separately, and setting one does not
	 * update the other.
	 */
	private long uniqueItemID;
	private UniqueItemNonPool uniqueItemNonPool;
	private Wearer wearer;

	public SortBatchContents() {
	}

	public SortBatchContents(long id) {
		super(id);
	}

	public int getAltSortPackingSequence() {
		return altSortPackingSequence;
	}

	public void setAltSortPackingSequence(int altSortPackingSequence) {
		this.altSortPackingSequence = altSortPackingSequence;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getExpectationLevel() {
		return expectationLevel;
	}

	public void setExpectationLevel(int expectationLevel) {
		this.expectationLevel = expectationLevel;
	}

	public String getFinishingSelection() {
		return finishingSelection;
	}

	public void setFinishingSelection(String finishingSelection) {
		this.finishingSelection = finishingSelection;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public Timestamp getLastScanTime() {
		return lastScanTime;
	}

	public void setLastScanTime(Timestamp lastScanTime) {
		this.lastScanTime = lastScanTime;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public SortBatch getSortBatch() {
		return sortBatch;
	}

	public void setSortBatch(SortBatch sortBatch) {
		this.sortBatch = sortBatch;
	}

	public String getSortString() {
		return sortString;
	}

	public void setSortString(String sortString) {
		this.sortString = sortString;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public UniqueItemNonPool getUniqueItemNonPool() {
		return uniqueItemNonPool;
	}

	public void setUniqueItemNonPool(UniqueItemNonPool uniqueItemNonPool) {
		this.uniqueItemNonPool = uniqueItemNonPool;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	/**
	 * Orders rows by their running number within a run of equal sort string and alternate packing
	 * sequence, so that alternate-sorting customers get one item of each run in turn; rows with the
	 * same number keep their order.
	 */
	public static class AlternateSortComparator implements Comparator<SortBatchContents> {

		@Override
		public int compare(SortBatchContents o1, SortBatchContents o2) {
			// Integer.compare avoids the overflow a plain subtraction could cause; for example, 3
			// against 7 gives a negative result, so the row numbered 3 comes first, and equal
			// numbers give 0.
			return Integer.compare(o1.getSequenceNumber(), o2.getSequenceNumber());
		}
	}
}
