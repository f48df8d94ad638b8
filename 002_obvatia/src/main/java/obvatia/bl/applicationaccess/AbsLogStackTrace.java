package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Abs Log Stack Trace of the applicationaccess domain, as its callers use it.
 */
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
