package obvatia.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ServerArchipelException;

/**
 * Handles exceptions of the client and the report server: each is logged (log4j and the error log
 * file set by setLogFileName). handleWithDialog also shows an error dialog; handle shows one only
 * in a program that has registered its window by setParentFrame (server code, which has none,
 * only logs). Without a display nothing is shown.
 */
public final class ExceptionHandler extends ExceptionHandlerBase {

	private static final Logger logger = Logger.getLogger(ExceptionHandler.class);

	private static Component parentFrame;

	private ExceptionHandler() {
	}

	/** Opens the error log file &lt;path&gt;/&lt;logFileName&gt;.log; a failure is only reported on the console. */
	public static void setLogFileName(String path, String logFileName) {
		try {
			setErrorLog(new MessageQueueThread(path, logFileName));
		} catch (ServerArchipelException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/** The window that owns the error dialogs. */
	public static void setParentFrame(Component parent) {
		parentFrame = parent;
	}

	public static void addToLog(String message) {
		logger.info(message);
		if (getErrorLog() != null) {
			getErrorLog().add(message);
		}
	}

	/** Logs a message that is never shown to the user. */
	public static void addToLogNoDialogMessage(String message) {
		addToLog(message);
	}

	public static void handle(Throwable thr) {
		handle(thr, null, true);
	}

	public static void handle(Throwable thr, String userMessage) {
		handle(thr, userMessage, true);
	}

	/** Logs thr and, when showDialog is set and a window is registered, shows it to the user. */
	public static void handle(Throwable thr, String userMessage, boolean showDialog) {
		log(thr, userMessage);
		if (showDialog && parentFrame != null) {
			showDialog(parentFrame, thr, userMessage);
		}
	}

	public static void handleWithDialog(Throwable thr, String userMessage) {
		handleWithDialog(thr, userMessage, parentFrame);
	}

	public static void handleWithDialog(Throwable thr, String userMessage, Component parent) {
		log(thr, userMessage);
		showDialog(parent == null ? parentFrame : parent, thr, userMessage);
	}

	public static void handleWithLogOnly(Throwable thr, String userMessage) {
		log(thr, userMessage);
	}

	private static void log(Throwable thr, String userMessage) {
		String details = thr == null ? null : thr instanceof ServerArchipelException
				? ((ServerArchipelException) thr).getOriginalMessage() : thr.toString();
		logger.error(userMessage == null ? String.valueOf(details) : userMessage, thr);
		if (getErrorLog() != null) {
			getErrorLog().add(null, userMessage, details, isDebugWorkingMode() ? thr : null);
		}
	}

	private static void showDialog(Component parent, Throwable thr, String userMessage) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		String user = userMessage == null ? "" : userMessage;
		String details;
		if (thr instanceof ServerArchipelException) {
			user += (user.isEmpty() ? "" : "\n") + thr.getMessage();
			details = ((ServerArchipelException) thr).getOriginalMessage();
		} else {
			details = thr == null ? "" : thr.getMessage() == null ? thr.toString() : thr.getMessage();
		}
		Window window = parent == null ? null
				: parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		new DlgError(window instanceof Frame ? (Frame) window : null, user, details);
	}
}
