/*
 * Records one unique item inside a cleanroom batch: the batch and batch customer it belongs to,
 * the customer's container, the scans that brought it in and out, and its weight. It also holds
 * the date by which the item must be sterilized, the scanning workstation, the sterilization run
 * and its flags. Members are plain accessors except the date setter, which converts its argument.
 */
package obvatia.bl.ors;

import java.util.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;

public class CleanroomBatchContent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The batch is held here and again on the batch customer; nothing here checks that both name
	 * the same batch.
	 */
	private CleanroomBatch cleanroomBatch;
	private CleanroomBatchCustomer cleanroomBatchCustomer;
	private String customerContainer;
	private List<Flag> flags;
	/**
	 * Two separate Scan records, one for entry and one for exit; each stays null until set.
	 */
	private Scan inscanRecord;
	private Scan outscanRecord;
	private double productWeight;
	private java.sql.Date requiredSterilizationDate;
	private Workstation scanningWorkstation;
	private SterilizationRun sterilizationRun;
	private UniqueItem uniqueItem;

	public CleanroomBatchContent() {
	}

	public CleanroomBatchContent(long id) {
		super(id);
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public void setFlags(List<Flag> flags) {
		this.flags = flags;
	}

	public Scan getInscanRecord() {
		return inscanRecord;
	}

	public void setInscanRecord(Scan inscanRecord) {
		this.inscanRecord = inscanRecord;
	}

	public Scan getOutscanRecord() {
		return outscanRecord;
	}

	public void setOutscanRecord(Scan outscanRecord) {
		this.outscanRecord = outscanRecord;
	}

	public double getProductWeight() {
		return productWeight;
	}

	public void setProductWeight(double productWeight) {
		this.productWeight = productWeight;
	}

	public java.sql.Date getRequiredSterilizationDate() {
		return requiredSterilizationDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date with the same milliseconds, so any
	 * time of day stays in the value though only the date shows when it is printed; null clears
	 * the field.
	 */
	public void setRequiredSterilizationDate(java.util.Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate == null ? null : new java.sql.Date(requiredSterilizationDate.getTime());
	}

	public Workstation getScanningWorkstation() {
		return scanningWorkstation;
	}

	public void setScanningWorkstation(Workstation scanningWorkstation) {
		this.scanningWorkstation = scanningWorkstation;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
