/*
 * Holds four percentages, for emblems, garments, linen and sales, each a double that starts at 0.0
 * and is stored as given.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class CostSettingsPerPlant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * No range is checked, so values such as 150 or -5 are kept unchanged; the scale they use is
	 * left to callers.
	 */
	private double emblemPercentage;
	private double garmentPercentage;
	private double linnenPercentage;
	private double salesPercentage;

	public CostSettingsPerPlant() {
	}

	public double getEmblemPercentage() {
		return emblemPercentage;
	}

	public double getGarmentPercentage() {
		return garmentPercentage;
	}

	public double getLinnenPercentage() {
		return linnenPercentage;
	}

	public double getSalesPercentage() {
		return salesPercentage;
	}

	public void setEmblemPercentage(double emblemPercentage) {
		this.emblemPercentage = emblemPercentage;
	}

	public void setGarmentPercentage(double garmentPercentage) {
		this.garmentPercentage = garmentPercentage;
	}

	public void setLinnenPercentage(double linnenPercentage) {
		this.linnenPercentage = linnenPercentage;
	}

	public void setSalesPercentage(double salesPercentage) {
		this.salesPercentage = salesPercentage;
	}
}
