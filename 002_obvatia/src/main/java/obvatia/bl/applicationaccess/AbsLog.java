/*
 * A persistent log entry that holds a source, a type code, a message, an occurrence count, a plant
 * and a priority, each kept as given with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class AbsLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String logSource;
	private int logType;
	private String message;
	/**
	 * Starts at 0 and is changed only through the setter, which accepts any long, including
	 * negatives.
	 */
	private long noOfOccurencies;
	private Plant plant;
	private int priority;

	public AbsLog() {
	}

	/**
	 * Passes the ID to PersistentObject; the no-argument constructor leaves it as that superclass
	 * sets it.
	 */
	public AbsLog(long id) {
		super(id);
	}

	public String getLogSource() {
		return logSource;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getNoOfOccurencies() {
		return noOfOccurencies;
	}

	public void setNoOfOccurencies(long noOfOccurencies) {
		this.noOfOccurencies = noOfOccurencies;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
