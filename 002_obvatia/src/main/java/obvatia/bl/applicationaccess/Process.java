/*
 * Holds a process record with a description and a log file name, both only stored and returned;
 * the id constructor hands the id to PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Process extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String logFileName;

	public Process(long id) {
		super(id);
	}

	public Process() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
}
