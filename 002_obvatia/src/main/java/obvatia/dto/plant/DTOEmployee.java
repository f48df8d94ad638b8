package obvatia.dto.plant;

import java.io.Serializable;

/**
 * DTOEmployee of the plant domain, as its callers use it.
 */
public class DTOEmployee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String functionDesc;
	private long id;
	private String name;
	private long number;
	private String plantName;

	public DTOEmployee(long id, long number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public DTOEmployee(long id) {
		this.id = id;
	}

	public void setFunctionDesc(String functionDesc) {
		this.functionDesc = functionDesc;
	}

	public long getID() {
		return id;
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

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}
}
