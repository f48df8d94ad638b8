/*
 * A persistent bean with plain accessors linking an approval to its header by numeric ID and
 * recording who approved it and when.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;

/**
 * One approval of a purchase order header by an employee (a row of PURCHASEORDERAPPROVAL).
 */
public class PurchaseOrderApproval extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The header is referenced only by its numeric ID, not by a PurchaseOrderHeader object, so
	 * loading this row does not bring the header with it.
	 */
	private long purchaseOrderHeaderID;
	private Employee employee;
	/**
	 * The setter keeps the caller's Timestamp object rather than a copy, so changing it afterwards
	 * changes this approval's date.
	 */
	private java.sql.Timestamp approvalDate;
	private long approvalUser_id;

	public PurchaseOrderApproval() {
	}

	public PurchaseOrderApproval(long id) {
		super(id);
	}

	public long getPurchaseOrderHeaderID() {
		return purchaseOrderHeaderID;
	}

	public void setPurchaseOrderHeaderID(long purchaseOrderHeaderID) {
		this.purchaseOrderHeaderID = purchaseOrderHeaderID;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public java.sql.Timestamp getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(java.sql.Timestamp approvalDate) {
		this.approvalDate = approvalDate;
	}

	public long getApprovalUser_id() {
		return approvalUser_id;
	}

	public void setApprovalUser_id(long approvalUser_id) {
		this.approvalUser_id = approvalUser_id;
	}
}
