package obvatia.callback;

import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSProcessListener;
import obvatia.util.IProgressListener;

import org.apache.log4j.Logger;

/**
 * Shows the progress of a server process in a progress listener (usually a progress dialog): it
 * fetches what the server's copy of the callback object reported from the server's callback
 * manager and hands it to the listener, and hands a cancel of the listener on to the server. It
 * stops when the process has ended, unless kept alive, or when closed. The process's own
 * listener, when given, hears when the process starts and finishes.
 */
public class CallbackThread extends Thread {

	private static final Logger log = Logger.getLogger(CallbackThread.class);

	private static final long POLL_MILLIS = 500;

	private final IProgressListener progressListener;
	private final CallbackObject callbackObj;
	private final ABSProcessListener processListener;
	private ICallbackManager callbackManager;
	private volatile boolean keepAlive;
	private volatile boolean closed;
	private boolean startSeen;
	private boolean cancelSent;
	private long rounds;
	/** The counters last handed to the listener: units, current unit, subunits, current subunit. */
	private final int[] shown = { -1, -1, -1, -1 };

	public CallbackThread(IProgressListener progressListener, CallbackObject callbackObj) {
		this(progressListener, callbackObj, false, null);
	}

	public CallbackThread(IProgressListener progressListener, CallbackObject callbackObj, boolean keepAlive,
			ABSProcessListener processListener) {
		this(progressListener, callbackObj, keepAlive, processListener, null);
	}

	protected CallbackThread(IProgressListener progressListener, CallbackObject callbackObj, boolean keepAlive,
			ABSProcessListener processListener, ICallbackManager callbackManager) {
		super("CallbackThread " + callbackObj.getIdentifier());
		this.progressListener = progressListener;
		this.callbackObj = callbackObj;
		this.keepAlive = keepAlive;
		this.processListener = processListener;
		this.callbackManager = callbackManager;
		setDaemon(true);
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * Stops the thread after its current round.
	 */
	public void close() {
		closed = true;
		callbackObj.doNotifyAll();
	}

	/**
	 * Waits until the thread has fetched everything the server reported before this call, so the
	 * listener shows it; returns at once when the thread has stopped.
	 */
	public void forSynchronize() {
		synchronized (this) {
			long until = rounds + 2;
			callbackObj.doNotifyAll();
			while (isAlive() && rounds < until) {
				try {
					wait(POLL_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	@Override
	public void run() {
		try {
			if (callbackManager == null)
				callbackManager = ProxyAppServer.getInstance().getCallbackManager();
			boolean ended = false;
			while (!closed && (!ended || keepAlive)) {
				ended = fetch() || ended;
				synchronized (this) {
					rounds++;
					notifyAll();
				}
				if (!closed && (!ended || keepAlive)) {
					synchronized (callbackObj) {
						callbackObj.wait(POLL_MILLIS);
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			log.error("Progress of " + callbackObj + " no longer shown", e);
		} finally {
			synchronized (this) {
				rounds++;
				notifyAll();
			}
		}
	}

	/**
	 * One round: hands a cancel on and shows what changed. True when the process has ended.
	 */
	private boolean fetch() {
		if (!cancelSent && progressListener.isProcessCancelled()) {
			callbackManager.cancelProcess(callbackObj.getIdentifier());
			cancelSent = true;
		}
		CallbackObject changes = callbackManager.retrieveChanges(callbackObj.getIdentifier());
		if (changes == null)
			return false;
		if (changes.processStarted && !startSeen) {
			startSeen = true;
			progressListener.startProcess();
			if (processListener != null)
				processListener.processStarted();
		}
		if (changed(0, changes.noOfUnits))
			progressListener.setNoOfUnitsBar(changes.noOfUnits);
		if (changed(1, changes.currentNoOfUnits))
			progressListener.setCurrentNoOfUnitsBar(changes.currentNoOfUnits);
		if (changed(2, changes.noOfSubunits))
			progressListener.setNoOfSubunitsBar(changes.noOfSubunits);
		if (changed(3, changes.currentNoOfSubunits))
			progressListener.setCurrentNoOfSubunitsBar(changes.currentNoOfSubunits);
		if (!changes.messages.isEmpty())
			progressListener.appendMessagesToWindow(changes.messages);
		if (changes.processEnded) {
			progressListener.endProcess();
			if (processListener != null)
				processListener.processFinished();
		}
		return changes.processEnded;
	}

	/**
	 * True when the server set the counter and its value differs from the one last shown.
	 */
	private boolean changed(int counter, int value) {
		if (value < 0 || value == shown[counter])
			return false;
		shown[counter] = value;
		return true;
	}
}
