package obvatia.scan.multiread.exceptions;

/**
 * Reports an error of the multi-read classes in the way of the program that runs them.
 */
public interface ExceptionManager
{
	public void handle(Throwable thr);

	public void handle(Throwable thr, String message);
}
