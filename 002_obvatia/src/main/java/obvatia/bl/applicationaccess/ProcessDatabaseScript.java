/*
 * Picks a script from the PlantProcess by the scriptType code, loads its text on demand through
 * the script data layer and executes it. Progress is reported only when the caller passes a
 * callback. An unknown type code throws before anything is loaded, and empty script text returns
 * quietly like a missing script.
 */
package obvatia.bl.applicationaccess;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.database.DatabaseScript;
import obvatia.callback.CallbackObject;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Runs one database script of a plant process: the pre-script (script type 1), the scheduled
 * script (2) or the post-script (3). A process without that script runs nothing; a script that
 * fails throws, so that the caller records the failed execution.
 */
@Service
@Scope("prototype")
public class ProcessDatabaseScript {

	private static final Logger logger = Logger.getLogger(ProcessDatabaseScript.class);

	private IPDDatabaseScript pdDatabaseScript;

	public void run(CallbackObject pl, PlantProcess plantProcess, int scriptType) throws ServerArchipelException {
		DatabaseScript script;
		switch (scriptType) {
			case 1:
				script = plantProcess.getPreScript();
				break;
			case 2:
				script = plantProcess.getScheduledScript();
				break;
			case 3:
				script = plantProcess.getPostScript();
				break;
			default:
				throw new ServerArchipelException("Unknown script type " + scriptType);
		}
		if (script == null) {
			return;
		}
		// Loads only a script that already has an ID above 0 and no text yet, so a script without
		// an ID is never sent to the loader.
		if (script.getScript() == null && script.getID() > 0) {
			pdDatabaseScript.load(script);
		}
		// Text of only blanks counts as empty and returns before any progress is started.
		if (script.getScript() == null || script.getScript().toString().trim().length() == 0) {
			return;
		}
		// With no caller callback there is no progress listener, and every later progress call
		// checks for that null.
		ProxyCallbackProgressListener progress = pl != null ? new ProxyCallbackProgressListener(pl) : null;
		if (progress != null) {
			progress.startProcess();
			progress.setMessage(script.getCode() + " " + (script.getDescription() != null ? script.getDescription() : ""));
		}
		try {
			logger.info("Running database script " + script.getCode() + " (type " + scriptType + ")");
			// Any result other than 1 from executeScript is turned into an exception, so the catch
			// below also records it.
			if (pdDatabaseScript.executeScript(script) != 1) {
				throw new ServerArchipelException("Database script " + script.getCode() + " failed");
			}
		} catch (ServerArchipelException e) {
			if (progress != null) {
				// Records the message on the progress listener before rethrowing, so the caller
				// still receives the exception.
				progress.setErrorMessage(e.getMessage());
			}
			throw e;
		} finally {
			if (progress != null) {
				progress.endProcess();
			}
		}
	}
}
