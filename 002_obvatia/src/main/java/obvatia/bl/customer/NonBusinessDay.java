/*
 * Records a non-business day for a plant, customer, department or stock room, with the number of
 * days the work moves, the date it moves to and a close status. The day is always stored as
 * java.sql.Date, whatever java.util.Date comes in.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;

public class NonBusinessDay extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int closeStatus;
	private Customer customer;
	private char dbFlag = ' ';
	private Department department;
	private int level;
	private int moveDays;
	/**
	 * movedDate, level and year have getters only, so through this class they keep null or 0.
	 */
	private Date movedDate;
	private Date nonBusinessDay;
	private Plant plant;
	private StockRoom stockroom;
	private int year;

	public NonBusinessDay() {
	}

	public NonBusinessDay(long id) {
		super(id);
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(int closeStatus) {
		this.closeStatus = closeStatus;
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

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getLevel() {
		return level;
	}

	public int getMoveDays() {
		return moveDays;
	}

	public void setMoveDays(int moveDays) {
		this.moveDays = moveDays;
	}

	public Date getMovedDate() {
		return movedDate;
	}

	public Date getNonBusinessDay() {
		return nonBusinessDay;
	}

	public void setNonBusinessDay(java.util.Date nonBusinessDay) {
		// Copies the milliseconds into a new java.sql.Date, which also detaches the field from the
		// caller's object; a null input clears the day.
		this.nonBusinessDay = nonBusinessDay == null ? null : new Date(nonBusinessDay.getTime());
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public int getYear() {
		return year;
	}
}
