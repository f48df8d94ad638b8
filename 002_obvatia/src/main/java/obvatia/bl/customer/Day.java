package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * A day of the week (row of DAY). The day number is the ABS weekday, 1 (Monday) to 7 (Sunday).
 * Besides its descriptions a day has a short code in each language (DAY_DESC.CODE), kept as a
 * second list of description objects. Days sort by their day number, and a day is equal to any
 * other day (for example a {@link DeliveryDay}) with the same ID.
 */
public class Day extends PersistentObjectDesc implements Comparable<Day> {

	private static final long serialVersionUID = 1L;

	private byte dayNumber;
	private String color;
	private ArrayList<DescriptionObject> allCodes = new ArrayList<DescriptionObject>();
	private boolean activeCustomerDeliveryDay;
	private boolean activeInFuture;
	private ArrayList routeStops;

	public Day() {
	}

	public Day(long id) {
		super(id);
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public ArrayList<DescriptionObject> getAllCodes() {
		return allCodes;
	}

	public void setAllCodes(ArrayList<DescriptionObject> allCodes) {
		this.allCodes = allCodes;
	}

	public void addCode(DescriptionObject code) {
		if (allCodes == null)
			allCodes = new ArrayList<DescriptionObject>();
		allCodes.add(code);
	}

	/**
	 * @return the code in the given language that is not marked for deletion, or null
	 */
	public DescriptionObject getCode(Language language) {
		if (allCodes == null)
			return null;
		for (DescriptionObject code : allCodes) {
			if (code.getDbFlag() != 'D' && code.isInLanguage(language))
				return code;
		}
		return null;
	}

	/** true when the customer delivery scheme that this day was read for is active */
	public boolean isActiveCustomerDeliveryDay() {
		return activeCustomerDeliveryDay;
	}

	public void setActiveCustomerDeliveryDay(boolean activeCustomerDeliveryDay) {
		this.activeCustomerDeliveryDay = activeCustomerDeliveryDay;
	}

	/** true when a route stop on this day becomes active after today */
	public boolean isActiveInFuture() {
		return activeInFuture;
	}

	public void setActiveInFuture(boolean activeInFuture) {
		this.activeInFuture = activeInFuture;
	}

	public ArrayList getRouteStops() {
		return routeStops;
	}

	public void setRouteStops(ArrayList routeStops) {
		this.routeStops = routeStops;
	}

	/**
	 * @param absDay ABS weekday (1 to 7) to start from
	 * @param deliveryDays the delivery days (Day objects or day numbers)
	 * @return the first delivery day on or after absDay, going round the week; absDay when the
	 *         list holds no day
	 */
	public static int getNextDeliveryDay(int absDay, List deliveryDays) {
		for (int i = 0; i < 7; i++) {
			int day = (absDay - 1 + i) % 7 + 1;
			if (containsDay(deliveryDays, day))
				return day;
		}
		return absDay;
	}

	/**
	 * @param absDay ABS weekday (1 to 7) to start from
	 * @param deliveryDays the delivery days (Day objects or day numbers)
	 * @return the last delivery day on or before absDay, going back round the week; absDay when
	 *         the list holds no day
	 */
	public static int getPreviousDeliveryDay(int absDay, List deliveryDays) {
		for (int i = 0; i < 7; i++) {
			int day = (absDay - 1 - i + 7) % 7 + 1;
			if (containsDay(deliveryDays, day))
				return day;
		}
		return absDay;
	}

	private static boolean containsDay(List deliveryDays, int absDay) {
		if (deliveryDays == null)
			return false;
		for (Object o : deliveryDays) {
			if (o instanceof Day && ((Day) o).getDayNumber() == absDay)
				return true;
			if (o instanceof Number && ((Number) o).intValue() == absDay)
				return true;
		}
		return false;
	}

	@Override
	public int compareTo(Day other) {
		return Integer.compare(dayNumber, other.dayNumber);
	}

	/** a day equals every day (plain or delivery day) with the same ID */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		return obj instanceof Day && getID() != -1 && ((Day) obj).getID() == getID();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getID());
	}
}
