/*
 * Carries one department's row in a stock count for web use. It holds department and distribution
 * point identifiers, numbers and descriptions, occupancy, the ordering deadline times, a status
 * code with its text, the stock count schedule and the web user. Values are held as flat copies
 * instead of linked objects and are filled one by one through setters. Of these, the distribution
 * point ID and the status also have getters here.
 */
package obvatia.bl.customer;

import java.sql.Time;
import obvatia.bl.PersistentObject;

public class DepartmentStockForWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The extended deadline is a separate field; setting either time leaves the other unchanged.
	 */
	private Time orderingDeadlineTime;

	private boolean bulkDeliveriesDept;
	private String departmentDescription;
	/**
	 * Department ID and number are separate values; setting one does not derive the other.
	 */
	private long departmentID;
	private long departmentNumber;
	private String distributionDescription;
	private long distributionNumber;
	private long distributionPointID;
	private int occupancy;
	private Time orderingExtendedDeadlineTime;
	private boolean skipped;
	/**
	 * Integer status kept next to its description text; nothing here keeps the two in step.
	 */
	private int status;
	private String statusDescription;
	private long stockCountScheduleId;
	/**
	 * The web user's ID and login name are set separately and are not checked against each other.
	 */
	private long webUserId;
	private String webUserLoginName;

	public DepartmentStockForWeb() {
	}

	public void setBulkDeliveriesDept(boolean bulkDeliveriesDept) {
		this.bulkDeliveriesDept = bulkDeliveriesDept;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setDistributionDescription(String distributionDescription) {
		this.distributionDescription = distributionDescription;
	}

	public void setDistributionNumber(long distributionNumber) {
		this.distributionNumber = distributionNumber;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setOccupancy(int occupancy) {
		this.occupancy = occupancy;
	}

	public void setOrderingExtendedDeadlineTime(Time orderingExtendedDeadlineTime) {
		this.orderingExtendedDeadlineTime = orderingExtendedDeadlineTime;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public void setStockCountScheduleId(long stockCountScheduleId) {
		this.stockCountScheduleId = stockCountScheduleId;
	}

	public void setWebUserId(long webUserId) {
		this.webUserId = webUserId;
	}

	public void setWebUserLoginName(String webUserLoginName) {
		this.webUserLoginName = webUserLoginName;
	}

	public void setOrderingDeadlineTime(Time orderingDeadlineTime) {
		this.orderingDeadlineTime = orderingDeadlineTime;
	}
}
