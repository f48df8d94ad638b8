/*
 * Persistent communication method: a code, a default flag, and the description handling of
 * PersistentObjectDesc, exposed through IPOCodeMLDescription.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class CommunicationMethod extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Named defaultValue because default is a Java keyword; isDefault and setDefault expose it.
	 */
	private boolean defaultValue;

	public CommunicationMethod() {
	}

	public CommunicationMethod(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
}
