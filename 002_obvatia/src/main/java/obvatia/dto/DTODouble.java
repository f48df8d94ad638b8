package obvatia.dto;

import obvatia.bl.PersistentObject;

/**
 * An ID with a whole number, a decimal number and a name, for results of two figures (for
 * instance pieces and weight, or a weight and its colour).
 */
public class DTODouble extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long number;
	private double number2;
	private String name;

	public DTODouble(long id) {
		super(id);
	}

	public DTODouble(long id, long number, double number2, String name) {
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

	public double getNumber2() {
		return number2;
	}

	public void setNumber2(double number2) {
		this.number2 = number2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
