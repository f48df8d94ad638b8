/*
 * Holds a job type, an owner and an owner code for a print job; of these three, only the owner has
 * a setter.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PrintJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String jobtype;
	private String owner;
	private String ownerCode;

	public PrintJob(String text) {
	}

	public String getJobtype() {
		return jobtype;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerCode() {
		return ownerCode;
	}
}
