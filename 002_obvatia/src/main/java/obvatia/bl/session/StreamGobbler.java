package obvatia.bl.session;

import obvatia.util.MessageQueueThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the output of a child process line by line into the error log, so the process never
 * stalls on a full pipe.
 */
class StreamGobbler extends Thread {

	private final MessageQueueThread errorLog;
	private final InputStream input;

	StreamGobbler(MessageQueueThread errorLog, InputStream input) {
		this.errorLog = errorLog;
		this.input = input;
		setDaemon(true);
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (errorLog != null)
					errorLog.add(line);
			}
		} catch (IOException e) {
			if (errorLog != null)
				errorLog.add("Reading process output failed: " + e);
		}
	}
}
