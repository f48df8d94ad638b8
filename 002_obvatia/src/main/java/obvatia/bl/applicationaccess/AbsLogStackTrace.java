/*
 * Attaches a stack trace to an AbsLog entry; the trace is typed Object, so any value can be stored
 * and readers must cast it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AbsLogStackTrace extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLog absLog;
	private Object stackTrace;

	public AbsLogStackTrace() {
	}

	public void setAbsLog(AbsLog absLog) {
		this.absLog = absLog;
	}

	public AbsLog getAbsLog() {
		return absLog;
	}

	public Object getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(Object stackTrace) {
		this.stackTrace = stackTrace;
	}
}
