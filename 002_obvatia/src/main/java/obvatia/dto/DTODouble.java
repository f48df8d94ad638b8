package obvatia.dto;

import java.io.Serializable;

/**
 * DTODouble of the dto domain, as its callers use it.
 */
public class DTODouble implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private double number;
	private int number2;

	public DTODouble(long id) {
		this.id = id;
	}

	public DTODouble(int numberArg0, int number2, double amount, String name) {
		this.name = name;
	}

	public DTODouble(long id, long id2, double number, Object value) {
		this.number = number;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getNumber() {
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public int getNumber2() {
		return number2;
	}

	public void setNumber2(int number2) {
		this.number2 = number2;
	}
}
