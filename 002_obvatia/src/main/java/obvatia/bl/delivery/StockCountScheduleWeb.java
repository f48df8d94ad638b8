/*
 * Web view row of a stock count schedule for one count: schedule code, description and ID, count
 * and delivery dates with day names, the day ID, ordering deadlines, a compulsory-order flag and
 * four department counts. Most fields can only be written, since they have setters but no getters.
 * Only three of the counts can be read back here, and only an id constructor exists.
 */
package obvatia.bl.delivery;

import java.sql.Time;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class StockCountScheduleWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean complusoryOrderDay;
	private Date countDate;
	private String countDay;
	private long dayID;
	private Date deliveryDate;
	private String deliveryDay;
	/**
	 * Four independent department counters, 0 until set; nothing here checks that they add up or
	 * stay non-negative.
	 */
	private int deptsConfirmed;
	private int deptsCounted;
	private int deptsNotCounted;
	private int deptsToBeCalculated;
	private String description;
	private Time extendedOrderingDeadline;
	/**
	 * Both deadlines are java.sql.Time, while the two dates are java.util.Date.
	 */
	private Time orderingDeadline;
	private long scheduleID;

	public StockCountScheduleWeb(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setComplusoryOrderDay(boolean complusoryOrderDay) {
		this.complusoryOrderDay = complusoryOrderDay;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public void setCountDay(String countDay) {
		this.countDay = countDay;
	}

	public void setDayID(long dayID) {
		this.dayID = dayID;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryDay(String deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public int getDeptsConfirmed() {
		return deptsConfirmed;
	}

	public void setDeptsConfirmed(int deptsConfirmed) {
		this.deptsConfirmed = deptsConfirmed;
	}

	public int getDeptsCounted() {
		return deptsCounted;
	}

	public void setDeptsCounted(int deptsCounted) {
		this.deptsCounted = deptsCounted;
	}

	/**
	 * deptsNotCounted has a setter but no getter, so its value cannot be read back through this
	 * class.
	 */
	public void setDeptsNotCounted(int deptsNotCounted) {
		this.deptsNotCounted = deptsNotCounted;
	}

	public int getDeptsToBeCalculated() {
		return deptsToBeCalculated;
	}

	public void setDeptsToBeCalculated(int deptsToBeCalculated) {
		this.deptsToBeCalculated = deptsToBeCalculated;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtendedOrderingDeadline(Time extendedOrderingDeadline) {
		this.extendedOrderingDeadline = extendedOrderingDeadline;
	}

	public void setOrderingDeadline(Time orderingDeadline) {
		this.orderingDeadline = orderingDeadline;
	}

	public void setScheduleID(long scheduleID) {
		this.scheduleID = scheduleID;
	}
}
