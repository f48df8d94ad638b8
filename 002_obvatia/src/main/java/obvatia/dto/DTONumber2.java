package obvatia.dto;

import java.io.Serializable;

/**
 * DTONumber2 of the dto domain, as its callers use it.
 */
public class DTONumber2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private long number;
	private long number2;

	public DTONumber2(int number, long id, long id2, String name) {
		this.name = name;
	}

	public DTONumber2(int number, int number2, int number3, Object value) {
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
}
