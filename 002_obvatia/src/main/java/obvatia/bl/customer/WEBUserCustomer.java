/*
 * Holds one web user's link to a customer: the web user id, the customer, whether the user sees
 * every department or only a listed set, and the work order approval settings. As a persistent
 * child object (IPOChild) it also carries a one-character dbFlag. Every member after the
 * constructors is a plain getter or setter with no checks.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WEBUserCustomer extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean allDepartments;
	/**
	 * This list is kept apart from the allDepartments boolean, and the two are not kept in step.
	 */
	private ArrayList allDepartmentsList;
	private Customer customer;
	/**
	 * Starts as a blank character until setDbFlag is called.
	 */
	private char dbFlag = ' ';
	private long webUserID;
	private boolean workOrderApprovalReq;
	private int workOrderApprover;

	public WEBUserCustomer(long id) {
		super(id);
	}

	public WEBUserCustomer() {
	}

	/** the departments of the customer the web user may see (when not all departments) */
	public ArrayList getAllDepartments() {
		return allDepartmentsList;
	}

	public boolean isAllDepartments() {
		return allDepartments;
	}

	public void setAllDepartments(boolean allDepartments) {
		this.allDepartments = allDepartments;
	}

	/**
	 * This overload writes the list, not the boolean. A call setAllDepartments(null) resolves
	 * here, because a primitive boolean cannot take null, so it clears the list and leaves the
	 * flag as it was.
	 */
	public void setAllDepartments(ArrayList allDepartments) {
		this.allDepartmentsList = allDepartments;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public boolean isWorkOrderApprovalReq() {
		return workOrderApprovalReq;
	}

	public void setWorkOrderApprovalReq(boolean workOrderApprovalReq) {
		this.workOrderApprovalReq = workOrderApprovalReq;
	}

	public int getWorkOrderApprover() {
		return workOrderApprover;
	}

	public void setWorkOrderApprover(int workOrderApprover) {
		this.workOrderApprover = workOrderApprover;
	}
}
