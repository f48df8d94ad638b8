/*
 * Describes a printer of a plant as a persistent value object holding a name, a description, a
 * separate printerName and the owning plant, each only stored and returned.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class Printer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * name and printerName are independent fields, so setting one leaves the other unchanged.
	 */
	private String name;
	private Plant plant;
	private String printerName;

	public Printer() {
	}

	public Printer(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
}
