/*
 * Persistent definition, per BusinessUnit and start date, of seven boolean pre-wash day flags
 * numbered 1 to 7. Each flag is read and written on its own through get and set methods named by
 * its number, and nothing here maps those numbers to weekdays or to Calendar constants.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class BUPreWashDaysDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	/**
	 * All seven flags default to false, so a new definition marks no day until setters are called.
	 */
	private boolean preWashDay1;
	private boolean preWashDay2;
	private boolean preWashDay3;
	private boolean preWashDay4;
	private boolean preWashDay5;
	private boolean preWashDay6;
	private boolean preWashDay7;
	/**
	 * A java.util.Date stored by reference, so changes made to the caller's object after
	 * setStartDate show here.
	 */
	private Date startDate;

	public BUPreWashDaysDefinition() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	/**
	 * The boolean getters are named getPreWashDayN rather than isPreWashDayN.
	 */
	public boolean getPreWashDay1() {
		return preWashDay1;
	}

	public boolean getPreWashDay2() {
		return preWashDay2;
	}

	public boolean getPreWashDay3() {
		return preWashDay3;
	}

	public boolean getPreWashDay4() {
		return preWashDay4;
	}

	public boolean getPreWashDay5() {
		return preWashDay5;
	}

	public boolean getPreWashDay6() {
		return preWashDay6;
	}

	public boolean getPreWashDay7() {
		return preWashDay7;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setPreWashDay1(boolean preWashDay1) {
		this.preWashDay1 = preWashDay1;
	}

	public void setPreWashDay2(boolean preWashDay2) {
		this.preWashDay2 = preWashDay2;
	}

	public void setPreWashDay3(boolean preWashDay3) {
		this.preWashDay3 = preWashDay3;
	}

	public void setPreWashDay4(boolean preWashDay4) {
		this.preWashDay4 = preWashDay4;
	}

	public void setPreWashDay5(boolean preWashDay5) {
		this.preWashDay5 = preWashDay5;
	}

	public void setPreWashDay6(boolean preWashDay6) {
		this.preWashDay6 = preWashDay6;
	}

	public void setPreWashDay7(boolean preWashDay7) {
		this.preWashDay7 = preWashDay7;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
