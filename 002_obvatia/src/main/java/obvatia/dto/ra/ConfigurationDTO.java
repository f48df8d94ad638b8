package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A setting of the plant as the route assistant's handheld gets it.
 */
public class ConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public ConfigurationDTO() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
