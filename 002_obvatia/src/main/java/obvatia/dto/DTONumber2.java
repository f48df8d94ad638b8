/*
 * Carries an ID with two whole numbers and a name. The constructor fills all four, and setters
 * change them afterwards.
 */
package obvatia.dto;

import obvatia.bl.PersistentObject;

/**
 * An ID with two numbers and a name.
 */
public class DTONumber2 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long number;
	private long number2;
	private String name;

	/**
	 * All four values are required here; no constructor leaves number2 or name unset.
	 */
	public DTONumber2(long id, long number, long number2, String name) {
		super(id);
		this.number = number;
		this.number2 = number2;
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public long getNumber2() {
		return number2;
	}

	public void setNumber2(long number2) {
		this.number2 = number2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
