/*
 * Assigns a customer department to a batch job, with a planned delivery date, a bulk switch, a
 * status and a string naming another batch linked to the same department. As an IPOChild it
 * carries a one-character dbFlag, which starts as a space and is read and written through
 * getDbFlag and setDbFlag.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;

public class BatchJobContent extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, the same initial value that ActiveStockLocationDay and
	 * ActiveStockLocationDelScheme use.
	 */
	private char dbFlag = ' ';
	private BatchJob batchJob;
	private boolean bulk;
	private Department department;
	private String otherBatchLinkedToDepartment;
	/**
	 * Fully qualified as java.sql.Date, because the imported Date is java.util.Date.
	 */
	private java.sql.Date plannedDeliveryDate;
	private int status;

	public BatchJobContent() {
	}

	public BatchJobContent(long id) {
		super(id);
	}

	public BatchJob getBatchJob() {
		return batchJob;
	}

	public void setBatchJob(BatchJob batchJob) {
		this.batchJob = batchJob;
	}

	public boolean isBulk() {
		return bulk;
	}

	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public String getOtherBatchLinkedToDepartment() {
		return otherBatchLinkedToDepartment;
	}

	public void setOtherBatchLinkedToDepartment(String otherBatchLinkedToDepartment) {
		this.otherBatchLinkedToDepartment = otherBatchLinkedToDepartment;
	}

	public java.sql.Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(java.sql.Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
