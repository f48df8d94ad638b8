/*
 * Reports a process's messages to its watching client through the parent class, and also appends
 * each one as a line to a processing log file. Warnings and errors are written with a prefix, and
 * debug messages go only to the file. The file's path is fixed when the object is built. Its
 * folder is created, and the file opened and closed, on every write.
 */
package obvatia.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

/**
 * A ProxyCallbackProgressListener that also writes every message to a processing log file,
 * &lt;log folder&gt;/&lt;dialog or process&gt;/&lt;logFileName&gt;_&lt;workstation&gt;_&lt;time&gt;.log.
 * Debug messages go only to the file.
 */
public class ProxyCallbackProgressListenerWithLogger extends ProxyCallbackProgressListener {

	private static final Logger logger = Logger.getLogger(ProxyCallbackProgressListenerWithLogger.class);

	private final File logFile;
	private final boolean addTimestamp;
	private AbsLogProcessJob absLogProcessJob;

	public ProxyCallbackProgressListenerWithLogger(CallbackObject callbackObj, String dialogCode, String logFileName, Session session) {
		this(callbackObj, dialogCode, logFileName, session, false);
	}

	/** @param addTimestamp each line of the file starts with the time */
	public ProxyCallbackProgressListenerWithLogger(CallbackObject callbackObj, String dialogCode, String logFileName, Session session,
			boolean addTimestamp) {
		super(callbackObj);
		this.addTimestamp = addTimestamp;
		String workstation = session == null ? "" : "_" + session.getWorkstationCode();
		// The folder path is the log folder string with dialogCode appended directly, not joined
		// with a separator.
		this.logFile = new File(ABSFolders.getInstance().getLogFolder() + dialogCode,
				logFileName + workstation + "_" + ABSUtil.getUniqueMaskForLogFile() + ".log");
	}

	/** For a scheduled plant process: the file is named after the process. */
	public ProxyCallbackProgressListenerWithLogger(CallbackObject callbackObj, AbsLogProcessJob absLogProcessJob, String processName,
			boolean addTimestamp) {
		super(callbackObj);
		this.absLogProcessJob = absLogProcessJob;
		this.addTimestamp = addTimestamp;
		this.logFile = new File(ABSFolders.getInstance().getLogFolder() + processName,
				processName + "_" + ABSUtil.getUniqueMaskForLogFile() + ".log");
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public File getLogFile() {
		return logFile;
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
		write(message);
	}

	@Override
	public void setWarningMessage(String message) {
		super.setWarningMessage(message);
		write("WARNING: " + message);
	}

	@Override
	public void setErrorMessage(String message) {
		super.setErrorMessage(message);
		write("ERROR: " + message);
	}

	public void setDebugMessage(String message) {
		write("DEBUG: " + message);
	}

	/**
	 * Synchronized, so messages from several threads never mix within one line.
	 */
	private synchronized void write(String message) {
		try {
			// This runs on each write and does nothing when the folder already exists.
			Files.createDirectories(logFile.getParentFile().toPath());
			// With CREATE and APPEND, the first message creates the file and later ones add to it.
			// Closing the writer after each line writes the message out at once.
			try (Writer w = new OutputStreamWriter(Files.newOutputStream(logFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.APPEND),
					StandardCharsets.UTF_8)) {
				// A Timestamp prints as yyyy-mm-dd hh:mm:ss.fffffffff.
				w.write((addTimestamp ? new Timestamp(System.currentTimeMillis()) + " " : "") + message + System.lineSeparator());
			}
		} catch (IOException e) {
			// A write failure is only logged; the message has already gone to the client.
			logger.warn("Cannot write " + logFile + ": " + e.getMessage());
		}
	}
}
