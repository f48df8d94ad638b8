/*
 * Links a plant to a turnover group as a persistent child object, holding the commission
 * percentage for that pairing and a one-character dbFlag; the accessors store and return the
 * fields as given.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantTurnoverGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed and starting at zero, so it reads 0 until set, but the setter accepts null, which is
	 * then returned as null.
	 */
	private Double commissionPercentage = 0d;
	private char dbFlag = ' ';
	private Plant plant;
	private TurnoverGroup turnoverGroup;

	public PlantTurnoverGroup() {
	}

	public Double getCommissionPercentage() {
		return commissionPercentage;
	}

	public void setCommissionPercentage(Double commissionPercentage) {
		this.commissionPercentage = commissionPercentage;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
