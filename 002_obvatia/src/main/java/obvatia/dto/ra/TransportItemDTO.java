/*
 * Holds a transport item's id, its idCode string and its container type id, each set through a
 * setter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class TransportItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long containerTypeID;
	private long id;
	private String idCode;

	public TransportItemDTO() {
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	/**
	 * Named setID, so JavaBeans introspection sees the property as ID, not id.
	 */
	public void setID(long id) {
		this.id = id;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
