package obvatia.util;

/**
 * Told when a long process that a progress window follows starts and finishes.
 */
public interface ABSProcessListener {

	void processStarted();

	void processFinished();
}
