package obvatia.bl.customer;

import obvatia.bl.IPOChild;

/**
 * A day on which a customer or department is delivered, with its delivery type (stored as one
 * character in CUSTOMERDELIVERYDAY.TYPE / DELIVERYDAY, for example 'P').
 */
public class DeliveryDay extends Day implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char deliveryType;
	private char dbFlag = ' ';

	public DeliveryDay() {
	}

	/** a delivery day for the given day: same ID, number, colour, codes and descriptions */
	public DeliveryDay(Day day) {
		super(day.getID());
		setDayNumber(day.getDayNumber());
		setColor(day.getColor());
		setAllCodes(day.getAllCodes());
		setAllDescriptions(day.getAllDescriptions());
		setSystemUserID(day.getSystemUserID());
		setTimestamp(day.getTimestamp());
		setActiveInFuture(day.isActiveInFuture());
		setActiveCustomerDeliveryDay(day.isActiveCustomerDeliveryDay());
		if (day instanceof DeliveryDay)
			deliveryType = ((DeliveryDay) day).deliveryType;
	}

	public char getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(char deliveryType) {
		this.deliveryType = deliveryType;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
