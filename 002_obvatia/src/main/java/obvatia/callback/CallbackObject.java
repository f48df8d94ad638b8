package obvatia.callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The progress of one long-running server process, named by an identifier that the client
 * chooses. The client hands the object to the server method; the server's copy reports its
 * progress (units, messages, start and end) to the server's CallbackManager under that identifier,
 * where the client's CallbackThread fetches it and shows it. A cancel of the client reaches the
 * server's copy the same way. The objects the process handled stay in the server's copy.
 */
public class CallbackObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String identifier;
	private ArrayList processedObjects = new ArrayList();

	// The progress as the CallbackManager keeps it under the identifier and hands it to the
	// CallbackThread; read directly there, since the methods below always go to the manager.
	boolean processStarted;
	boolean processEnded;
	boolean processCancelled;
	int noOfUnits = -1;
	int currentNoOfUnits = -1;
	int noOfSubunits = -1;
	int currentNoOfSubunits = -1;
	ArrayList<String> messages = new ArrayList<String>();
	long lastUseMillis = System.currentTimeMillis();

	public CallbackObject(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * A callback object for a server process that nobody watches.
	 */
	public CallbackObject() {
		this("unnamed-" + UUID.randomUUID());
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * The progress that the server keeps under this object's identifier.
	 */
	private CallbackObject progress() {
		return CallbackManager.getInstance().getProgress(identifier);
	}

	public void startProcess() {
		CallbackObject p = progress();
		synchronized (p) {
			p.processStarted = true;
		}
	}

	public void endProcess() {
		CallbackObject p = progress();
		synchronized (p) {
			p.processEnded = true;
		}
	}

	public boolean isProcessStarted() {
		CallbackObject p = progress();
		synchronized (p) {
			return p.processStarted;
		}
	}

	public boolean isProcessEnded() {
		CallbackObject p = progress();
		synchronized (p) {
			return p.processEnded;
		}
	}

	/**
	 * True once the client has cancelled the process.
	 */
	public boolean isProcessCancelled() {
		CallbackObject p = progress();
		synchronized (p) {
			return p.processCancelled;
		}
	}

	public void setNoOfUnitsBar(int noOfUnits) {
		CallbackObject p = progress();
		synchronized (p) {
			p.noOfUnits = noOfUnits;
			p.currentNoOfUnits = 0;
		}
	}

	public void setNoOfSubunitsBar(int noOfSubunits) {
		CallbackObject p = progress();
		synchronized (p) {
			p.noOfSubunits = noOfSubunits;
			p.currentNoOfSubunits = 0;
		}
	}

	public void setCurrentNoOfUnitsBar(int currentNoOfUnits) {
		CallbackObject p = progress();
		synchronized (p) {
			p.currentNoOfUnits = currentNoOfUnits;
		}
	}

	public void setCurrentNoOfSubunitsBar(int currentNoOfSubunits) {
		CallbackObject p = progress();
		synchronized (p) {
			p.currentNoOfSubunits = currentNoOfSubunits;
		}
	}

	/**
	 * One more unit is done.
	 */
	public void incrementBar() {
		CallbackObject p = progress();
		synchronized (p) {
			p.currentNoOfUnits = Math.max(p.currentNoOfUnits, 0) + 1;
		}
	}

	/**
	 * One more subunit is done.
	 */
	public void incrementSubUnitsBar() {
		CallbackObject p = progress();
		synchronized (p) {
			p.currentNoOfSubunits = Math.max(p.currentNoOfSubunits, 0) + 1;
		}
	}

	public void setMessage(String message) {
		CallbackObject p = progress();
		synchronized (p) {
			p.messages.add(message);
		}
	}

	public void setWarningMessage(String message) {
		setMessage(message);
	}

	public void appendMessagesToWindow(ArrayList msgLines) {
		CallbackObject p = progress();
		synchronized (p) {
			for (Object line : msgLines)
				p.messages.add(String.valueOf(line));
		}
	}

	/**
	 * The objects the process handled, kept where the process runs.
	 */
	public ArrayList getProcessedObjects() {
		return processedObjects;
	}

	public void setProcessedObjects(ArrayList processedObjects) {
		this.processedObjects = processedObjects;
	}

	public void resetProcessedObjects() {
		processedObjects = new ArrayList();
	}

	/**
	 * Wakes the CallbackThread that waits on this object, so it fetches the progress at once.
	 */
	public synchronized void doNotifyAll() {
		notifyAll();
	}

	@Override
	public String toString() {
		return "CallbackObject " + identifier;
	}
}
