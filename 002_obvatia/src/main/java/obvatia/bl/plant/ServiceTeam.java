/*
 * Represents a plant's service team: a code, a description, a sort address and its plant. It is a
 * plain persistent record with getters and setters.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class ServiceTeam extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Holds the Plant object itself, not its ID; the setter stores the reference it is given.
	 */
	private Plant plant;
	private String sortAddress;

	public ServiceTeam() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Plant getPlant() {
		return plant;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}
}
