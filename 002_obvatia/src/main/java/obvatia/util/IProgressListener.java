package obvatia.util;

import java.util.ArrayList;

import obvatia.callback.CallbackObject;

/**
 * Shows the progress of a server process that a CallbackThread relays from its CallbackObject.
 */
public interface IProgressListener {

	void startProcess();

	void endProcess();

	void setNoOfUnitsBar(int noOfUnits);

	void setNoOfSubunitsBar(int noOfSubunits);

	boolean isProcessCancelled();

	boolean isProcessStarted();

	boolean isProcessEnded();

	void setCurrentNoOfUnitsBar(int currentNoOfUnits);

	void setCurrentNoOfSubunitsBar(int currentNoOfSubunits);

	void appendMessagesToWindow(ArrayList msgLines);

	void setProcessedObjects(ArrayList processedObjects);

	void setCallbackObject(CallbackObject callbackObj);

	CallbackObject getCallbackObject();
}
