package obvatia.proxy;

import java.io.Serializable;

/**
 * The outcome of a RemoteInvocation: either the value the method returned or the exception it
 * threw.
 */
public class RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;
	private Throwable exception;

	public RemoteInvocationResult(Object value) {
		this.value = value;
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
