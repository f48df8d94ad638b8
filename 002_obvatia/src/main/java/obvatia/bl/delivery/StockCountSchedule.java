/*
 * Stock count schedule of one customer: its code, description, replenishment type, delivery day
 * determination and pack-on-count-day flag, plus lists of days, mobile devices and distribution
 * points. isScheduledOn and isCompulsoryOn answer day questions by scanning the day list on each
 * call. Their answers change as soon as that list is replaced or edited, and the getters return
 * the lists themselves, not copies.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class StockCountSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list. Both day checks cast every element to StockCountScheduleDay, so any other element
	 * makes them throw ClassCastException once the loop reaches it.
	 */
	private ArrayList allStockCountScheduleDays;
	private ArrayList<StockCountScheduleMobileDevice> allStockCountScheduleDevices;
	private ArrayList<StockCountScheduleDist> allStockCountScheduleDist;
	private String code;
	private Customer customer;
	private int deliveryDayDetermination;
	private String description;
	private boolean packOnCountDay;
	private int replenishmentType;

	public StockCountSchedule() {
	}

	public StockCountSchedule(long id) {
		super(id);
	}

	public ArrayList getAllStockCountScheduleDays() {
		return allStockCountScheduleDays;
	}

	public void setAllStockCountScheduleDays(ArrayList allStockCountScheduleDays) {
		this.allStockCountScheduleDays = allStockCountScheduleDays;
	}

	public ArrayList<StockCountScheduleMobileDevice> getAllStockCountScheduleDevices() {
		return allStockCountScheduleDevices;
	}

	public void setAllStockCountScheduleDevices(ArrayList<StockCountScheduleMobileDevice> allStockCountScheduleDevices) {
		this.allStockCountScheduleDevices = allStockCountScheduleDevices;
	}

	public ArrayList<StockCountScheduleDist> getAllStockCountScheduleDist() {
		return allStockCountScheduleDist;
	}

	public void setAllStockCountScheduleDist(ArrayList<StockCountScheduleDist> allStockCountScheduleDist) {
		this.allStockCountScheduleDist = allStockCountScheduleDist;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * True as soon as one entry whose Day is not null and has this number carries a nonzero
	 * compulsory flag; a null list gives false. Example: entries for day 1 with flag 0 and day 3
	 * with flag 1 give false for 1, true for 3 and false for 5.
	 */
	public boolean isCompulsoryOn(int dayNumber) {
		if (allStockCountScheduleDays != null) {
			for (Object o : allStockCountScheduleDays) {
				StockCountScheduleDay d = (StockCountScheduleDay) o;
				if (d.getDay() != null && d.getDay().getDayNumber() == dayNumber && d.getCompulsoryorderday() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDeliveryDayDetermination() {
		return deliveryDayDetermination;
	}

	public void setDeliveryDayDetermination(int deliveryDayDetermination) {
		this.deliveryDayDetermination = deliveryDayDetermination;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPackOnCountDay() {
		return packOnCountDay;
	}

	public void setPackOnCountDay(boolean packOnCountDay) {
		this.packOnCountDay = packOnCountDay;
	}

	public int getReplenishmentType() {
		return replenishmentType;
	}

	public void setReplenishmentType(int replenishmentType) {
		this.replenishmentType = replenishmentType;
	}

	/**
	 * Same scan as isCompulsoryOn without the flag test, so any entry for the day counts: with
	 * those entries, both 1 and 3 give true. It takes a byte where isCompulsoryOn takes an int.
	 */
	public boolean isScheduledOn(byte dayNumber) {
		if (allStockCountScheduleDays != null) {
			for (Object o : allStockCountScheduleDays) {
				StockCountScheduleDay d = (StockCountScheduleDay) o;
				if (d.getDay() != null && d.getDay().getDayNumber() == dayNumber) {
					return true;
				}
			}
		}
		return false;
	}
}
