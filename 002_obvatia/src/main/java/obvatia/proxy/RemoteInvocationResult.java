package obvatia.proxy;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * The outcome of a RemoteInvocation: either the value the method returned or the exception it
 * threw, and the IDs and timestamps with which the method left its persistent object arguments.
 */
public class RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;
	private Throwable exception;
	private long[] ids;
	private Timestamp[] timestamps;

	public RemoteInvocationResult(Object value) {
		this.value = value;
	}

	/** The value, and the ID and timestamp of each argument that is a persistent object as the method stored it. */
	public RemoteInvocationResult(Object value, List<Object> arguments) {
		this(value);
		ids = new long[arguments.size()];
		timestamps = new Timestamp[arguments.size()];
		for (int i = 0; i < ids.length; i++)
			if (arguments.get(i) instanceof PersistentObject) {
				ids[i] = ((PersistentObject) arguments.get(i)).getID();
				timestamps[i] = ((PersistentObject) arguments.get(i)).getTimestamp();
			}
	}

	/**
	 * The caller's own persistent object arguments take the IDs and timestamps that the method stored, as they do when
	 * the method runs in the caller's JVM: a new object (no ID yet) or one of the same ID.
	 */
	public void takeBackStored(Object[] args) {
		for (int i = 0; timestamps != null && i < timestamps.length; i++)
			if (args[i] instanceof PersistentObject && (((PersistentObject) args[i]).getID() <= 0 || ((PersistentObject) args[i]).getID() == ids[i])) {
				((PersistentObject) args[i]).setID(ids[i]);
				((PersistentObject) args[i]).setTimestamp(timestamps[i]);
			}
	}

	public RemoteInvocationResult(Throwable exception) {
		this.exception = exception;
	}

	public Object getValue() {
		return value;
	}

	public Throwable getException() {
		return exception;
	}

	public boolean hasException() {
		return exception != null;
	}

	/**
	 * Returns the value, or throws the exception of the remote method as the caller's own.
	 */
	public Object recreate() throws Throwable {
		if (exception != null)
			throw exception;
		return value;
	}
}
