package obvatia.scan.multiread.exceptions;

import obvatia.util.ExceptionHandler;

/**
 * Reports multi-read errors in the client through its exception handler (log and message).
 */
public class ClientExceptionManager implements ExceptionManager
{
	@Override
	public void handle(Throwable thr)
	{
		ExceptionHandler.handle(thr);
	}

	@Override
	public void handle(Throwable thr, String message)
	{
		ExceptionHandler.handle(thr, message);
	}
}
