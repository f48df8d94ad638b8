package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * The log of a process run, as a log file and/or as lines of the process log in the database.
 */
public interface IScheduledProcessLogFile {

	/** adds the message followed by a new line */
	void addMessageLinePlusNewLine(String msg) throws ServerArchipelException;

	/** closes the log */
	void end() throws ServerArchipelException;
}
