package obvatia.scan.multiread.exceptions;

/**
 * The one place that the multi-read classes hand their errors to. It passes them to the exception
 * manager that the screen set last, the client's manager until one is set.
 */
public class ExceptionHandlerFactory
{
	private static final ExceptionHandlerFactory FACTORY = new ExceptionHandlerFactory();

	private volatile ExceptionManager exceptionManager = new ClientExceptionManager();

	private ExceptionHandlerFactory()
	{
	}

	public static ExceptionHandlerFactory getFactory()
	{
		return FACTORY;
	}

	/** A null manager keeps the current one. */
	public void initExceptionManager(ExceptionManager exceptionManager)
	{
		if (exceptionManager != null)
			this.exceptionManager = exceptionManager;
	}

	public void handle(Throwable thr)
	{
		exceptionManager.handle(thr);
	}

	public void handle(Throwable thr, String message)
	{
		exceptionManager.handle(thr, message);
	}
}
