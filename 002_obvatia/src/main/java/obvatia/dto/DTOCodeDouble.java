package obvatia.dto;

import obvatia.bl.PersistentObject;

/**
 * An ID with a description, a code and an amount (for instance a supplier, its currency and a
 * price).
 */
public class DTOCodeDouble extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String code;
	private double number2;

	public DTOCodeDouble() {
	}

	public DTOCodeDouble(long id, String description, String code, double number2) {
		super(id);
		this.description = description;
		this.code = code;
		this.number2 = number2;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public double getNumber2() {
		return number2;
	}

	public void setNumber2(double number2) {
		this.number2 = number2;
	}
}
