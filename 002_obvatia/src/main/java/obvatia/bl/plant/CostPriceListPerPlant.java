/*
 * Assigns a cost price list to a plant for a period between a start date and an end date, with a
 * priority and a price type. Both dates are copied into new java.sql.Date objects, and a null date
 * stays null.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class CostPriceListPerPlant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CostPriceList costPriceList;
	private java.sql.Date endDate;
	private Plant plant;
	private int priceType;
	/**
	 * Plain int, 0 until set; this class does not compare priorities.
	 */
	private int priority;
	private java.sql.Date startDate;

	public CostPriceListPerPlant() {
	}

	public CostPriceListPerPlant(long id) {
		super(id);
	}

	public CostPriceList getCostPriceList() {
		return costPriceList;
	}

	public void setCostPriceList(CostPriceList costPriceList) {
		this.costPriceList = costPriceList;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}
}
