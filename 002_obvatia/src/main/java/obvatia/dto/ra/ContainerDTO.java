/*
 * Links a container to its type and customer by id, with its identifying code, for the handheld.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContainerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long containerTypeID;
	private long customerID;
	private String idCode;

	public ContainerDTO() {
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	/**
	 * Under JavaBeans naming, which keeps a name unchanged when its first two letters are
	 * capitals, this setter defines a property named IDCode, not idCode.
	 */
	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}
}
