package obvatia.callback.server;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.callback.ICallbackManager;
import obvatia.util.IProgressListener;

/**
 * A CallbackThread for a process that the server itself or its window runs, with the callback
 * manager it reads named by the caller.
 */
public class CallbackThreadServer extends CallbackThread {

	public CallbackThreadServer(IProgressListener progressListener, CallbackObject callbackObj, boolean keepAlive,
			ICallbackManager callbackManager) {
		super(progressListener, callbackObj, keepAlive, null, callbackManager);
	}
}
