/*
 * Serializable bean that carries a single version string.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class ConfigXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;

	public ConfigXML() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
