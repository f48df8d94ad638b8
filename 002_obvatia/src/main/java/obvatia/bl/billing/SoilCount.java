/*
 * A soil count header: a SoilHeader subtype that ties a count to a bag tag, a batch number, a
 * distribution point, a process business unit and a stop. It declares its own countDate and
 * processBusinessUnit fields. Its getters for them override SoilHeader's, so code holding it as a
 * SoilHeader reads these fields rather than the header's private ones.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.plant.BusinessUnit;

public class SoilCount extends SoilHeader {

	private static final long serialVersionUID = 1L;

	private BagTag bagTag;
	private String batchNumber;
	/**
	 * Kept as a java.sql.Date; setCountDate copies the millisecond value of any java.util.Date
	 * into a new java.sql.Date, and a null argument clears the field.
	 */
	private java.sql.Date countDate;
	private DistributionPoint distributionPoint;
	private BusinessUnit processBusinessUnit;
	private Stop stop;

	public SoilCount() {
	}

	/**
	 * Sets the id through the inherited setID after SoilHeader's no-argument constructor has run.
	 */
	public SoilCount(long id) {
		setID(id);
	}

	public BagTag getBagTag() {
		return bagTag;
	}

	public void setBagTag(BagTag bagTag) {
		this.bagTag = bagTag;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public java.sql.Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate == null ? null : new java.sql.Date(countDate.getTime());
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
