package obvatia.util;

import java.util.ArrayList;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

/**
 * The server side of a progress window: reports a process's progress and messages to the client's
 * CallbackObject. With no callback object (a process nobody watches) the calls do nothing.
 */
public class ProxyCallbackProgressListener implements IProgressListener {

	private CallbackObject callbackObj;
	private boolean processStarted;
	private boolean processEnded;

	/** For a process that nobody watches. */
	public ProxyCallbackProgressListener() {
		this(null);
	}

	public ProxyCallbackProgressListener(CallbackObject callbackObj) {
		this.callbackObj = callbackObj;
	}

	@Override
	public void startProcess() {
		processStarted = true;
		if (callbackObj != null) {
			callbackObj.startProcess();
		}
	}

	/** Marks the process as started without telling the client again. */
	public void setProcessAlreadyStarted() {
		processStarted = true;
	}

	@Override
	public void endProcess() {
		processEnded = true;
		if (callbackObj != null) {
			callbackObj.endProcess();
		}
	}

	/** Ends the process run for the session; the session counts as used until now. */
	public void endProcess(Session session) {
		if (session != null) {
			session.updateTimer();
		}
		endProcess();
	}

	@Override
	public boolean isProcessStarted() {
		return processStarted;
	}

	@Override
	public boolean isProcessEnded() {
		return processEnded;
	}

	@Override
	public boolean isProcessCancelled() {
		return callbackObj != null && callbackObj.isProcessCancelled();
	}

	@Override
	public void setNoOfUnitsBar(int noOfUnits) {
		if (callbackObj != null) {
			callbackObj.setNoOfUnitsBar(noOfUnits);
		}
	}

	@Override
	public void setNoOfSubunitsBar(int noOfSubunits) {
		if (callbackObj != null) {
			callbackObj.setNoOfSubunitsBar(noOfSubunits);
		}
	}

	@Override
	public void setCurrentNoOfUnitsBar(int currentNoOfUnits) {
		if (callbackObj != null) {
			callbackObj.setCurrentNoOfUnitsBar(currentNoOfUnits);
		}
	}

	@Override
	public void setCurrentNoOfSubunitsBar(int currentNoOfSubunits) {
		if (callbackObj != null) {
			callbackObj.setCurrentNoOfSubunitsBar(currentNoOfSubunits);
		}
	}

	public void incrementBar() {
		if (callbackObj != null) {
			callbackObj.incrementBar();
		}
	}

	public void incrementSubUnitsBar() {
		if (callbackObj != null) {
			callbackObj.incrementSubUnitsBar();
		}
	}

	public void setMessage(String message) {
		if (callbackObj != null) {
			callbackObj.setMessage(message);
		}
	}

	public void setWarningMessage(String message) {
		if (callbackObj != null) {
			callbackObj.setWarningMessage(message);
		}
	}

	public void setErrorMessage(String message) {
		setMessage(message);
	}

	@Override
	public void appendMessagesToWindow(ArrayList msgLines) {
		if (callbackObj != null) {
			callbackObj.appendMessagesToWindow(msgLines);
		}
	}

	/** Keeps an object the process handled, for the caller on the server. */
	public void addProcessedObject(Object processed) {
		if (callbackObj != null) {
			callbackObj.getProcessedObjects().add(processed);
		}
	}

	@Override
	public void setProcessedObjects(ArrayList processedObjects) {
		if (callbackObj != null) {
			callbackObj.setProcessedObjects(processedObjects);
		}
	}

	@Override
	public void setCallbackObject(CallbackObject callbackObj) {
		this.callbackObj = callbackObj;
	}

	@Override
	public CallbackObject getCallbackObject() {
		return callbackObj;
	}
}
