/*
 * An ID that carries a whole number and an optional name. The constructors differ in which of
 * these they set; anything not given stays 0 or null.
 */
package obvatia.dto;

import obvatia.bl.PersistentObject;

public class DTONumber extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private long number;

	public DTONumber() {
	}

	/**
	 * The inherited no-argument constructor runs first, and then setID gives the ID. The
	 * one-argument form passes the ID to the super constructor instead.
	 */
	public DTONumber(long id, long number) {
		setID(id);
		this.number = number;
	}

	public DTONumber(long id) {
		super(id);
	}

	public DTONumber(long id, long number, String name) {
		setID(id);
		this.number = number;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}
}
