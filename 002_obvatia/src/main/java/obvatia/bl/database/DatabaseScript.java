/*
 * Describes a database script as a persistent object: code, description, comment and reference,
 * the script text in a StringBuffer, a file name prefix and extension, an integer store location
 * with a specific location string, an integer usage, and flags for active, execution allowed,
 * already executed and execution history. Every member after the constructors is a plain getter or
 * setter, stored as given with no checks.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;

public class DatabaseScript extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * This flag has only a getter in this class, so here it keeps its default of false.
	 */
	private boolean allowExecution;
	private boolean alreadyExecuted;
	private String code;
	private String comment;
	private String description;
	private boolean executionHistory;
	private String fileNameExtension;
	private String fileNamePrefix;
	private String reference;
	/**
	 * The script text is held by reference. setScript and getScript pass the same StringBuffer, so
	 * edits to it through either side change the stored script.
	 */
	private StringBuffer script;
	private String specificLocation;
	private int storeLocation;
	private int usage;

	public DatabaseScript() {
	}

	/**
	 * Passes the id to PersistentObject; the no-argument constructor leaves the id to the
	 * superclass default.
	 */
	public DatabaseScript(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAllowExecution() {
		return allowExecution;
	}

	public boolean isAlreadyExecuted() {
		return alreadyExecuted;
	}

	public void setAlreadyExecuted(boolean alreadyExecuted) {
		this.alreadyExecuted = alreadyExecuted;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isExecutionHistory() {
		return executionHistory;
	}

	public void setExecutionHistory(boolean executionHistory) {
		this.executionHistory = executionHistory;
	}

	public String getFileNameExtension() {
		return fileNameExtension;
	}

	public void setFileNameExtension(String fileNameExtension) {
		this.fileNameExtension = fileNameExtension;
	}

	public String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public void setFileNamePrefix(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public StringBuffer getScript() {
		return script;
	}

	public void setScript(StringBuffer script) {
		this.script = script;
	}

	public String getSpecificLocation() {
		return specificLocation;
	}

	public void setSpecificLocation(String specificLocation) {
		this.specificLocation = specificLocation;
	}

	public int getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(int storeLocation) {
		this.storeLocation = storeLocation;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
}
