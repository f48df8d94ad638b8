package obvatia.dto;

import java.io.Serializable;

/**
 * DTOCode Double of the dto domain, as its callers use it.
 */
public class DTOCodeDouble implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private int number2;

	public DTOCodeDouble() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public int getNumber2() {
		return number2;
	}

	public void setNumber2(int number2) {
		this.number2 = number2;
	}
}
