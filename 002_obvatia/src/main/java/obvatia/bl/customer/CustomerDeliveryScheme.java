/*
 * Describes one delivery day in a customer's delivery scheme: the day, a repeat frequency and week
 * offset, its routes, a code, a user-language description and an active flag. It is a child record
 * tied to its customer by numeric ID. The two public constants are answer codes from a check on
 * whether a delivery day can be deleted.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class CustomerDeliveryScheme extends PersistentObjectDesc implements IPOChild, IPOCodeMLDescription, IPOActive {

	/**
	 * answers of the check whether a delivery day can be deleted (1 asks to clean the standards):
	 * the day is the last garment delivery day, or the last residential delivery day
	 */
	public static final int LAST_DAY_FOR_GARMENTS = 2;
	public static final int LAST_DAY_FOR_RESIDENTIAL = 3;

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allRoutes;
	private String code;
	private long customerID;
	private Day day;
	private char dbFlag = ' ';
	private String descriptionUserLang;
	/**
	 * Plain ints kept as given. This class neither interprets them nor checks that they fit
	 * together.
	 */
	private int frequency;
	private int offsetWeek;

	/**
	 * The only constructor, so an ID is always given. active starts false, so a new scheme is
	 * inactive until setActive(true) is called.
	 */
	public CustomerDeliveryScheme(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the list itself, which is null until setAllRoutes is called.
	 */
	public ArrayList getAllRoutes() {
		return allRoutes;
	}

	public void setAllRoutes(ArrayList allRoutes) {
		this.allRoutes = allRoutes;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setDescriptionUserLang(String descriptionUserLang) {
		this.descriptionUserLang = descriptionUserLang;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getOffsetWeek() {
		return offsetWeek;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}
}
