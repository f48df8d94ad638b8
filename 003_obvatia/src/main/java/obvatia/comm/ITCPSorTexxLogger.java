package obvatia.comm;

/**
 * Keeps what the client and a SorTexx device send each other.
 */
public interface ITCPSorTexxLogger {

	/** @param line one line sent ("&gt; ...") or received ("&lt; ...") */
	void log(String line);
}
