/*
 * One log message with an int priority, tied to the AbsLogProcessJobPart it belongs to.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AbsLogProcessJobLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJobPart absLogProcessJobPart;
	private String message;
	private int priority;

	/**
	 * The only constructor takes no ID, unlike the job and part classes, so a line can't be
	 * created here with a given ID.
	 */
	public AbsLogProcessJobLine() {
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
