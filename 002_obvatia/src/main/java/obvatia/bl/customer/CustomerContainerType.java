/*
 * Attaches one container type as a child persistent record, with a one-character flag that starts
 * blank.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.delivery.ContainerType;

public class CustomerContainerType extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ContainerType containerType;
	private char dbFlag = ' ';

	/**
	 * Leaves the container type null until setContainerType is called.
	 */
	public CustomerContainerType() {
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
