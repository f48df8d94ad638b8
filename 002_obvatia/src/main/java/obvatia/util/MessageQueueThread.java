/*
 * Writes log messages to a file on a background thread, so callers never wait on disk I/O. The
 * constructor resolves the file, marks the thread as a daemon and starts it, so the object is
 * ready as soon as it is built. Either add method stamps the time and puts the line on a shared
 * queue. run() takes the lines off and appends them to the file. formatException builds the text
 * for one exception, either for the log or, with the html flag, for display.
 */
package obvatia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import obvatia.exceptions.ServerArchipelException;

/**
 * Log writer: messages are queued by add() and written by this daemon thread, one line each with
 * a timestamp, to &lt;path&gt;/&lt;logFileName&gt;.log.
 */
public class MessageQueueThread extends Thread {

	/**
	 * The queue is unbounded, so add never blocks and never rejects a message.
	 */
	private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
	private final File logFile;

	public MessageQueueThread(String path, String logFileName) throws ServerArchipelException {
		super("MessageQueueThread-" + logFileName);
		// With a null path the file goes into the working directory.
		File folder = new File(path == null ? "." : path);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new ServerArchipelException("Cannot create the log folder " + folder.getAbsolutePath());
		}
		// A name that already ends in ".log" keeps it, so "app" and "app.log" both give app.log.
		logFile = new File(folder, logFileName.endsWith(".log") ? logFileName : logFileName + ".log");
		// As a daemon, this thread does not keep the JVM alive, so lines still queued at exit are
		// not written.
		setDaemon(true);
		start();
	}

	/** Queues one message. */
	public void add(String message) {
		// The time is taken when the line is queued, not when it is written. A new formatter is
		// made on each call because SimpleDateFormat is not thread-safe.
		queue.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
	}

	/** Queues an exception with the user, the user message and the details. */
	public void add(String userName, String message, String details, Throwable thr) {
		// No timestamp or thread name is added here, because add(String) stamps the line itself.
		add(formatException(false, false, false, userName, message, details, thr));
	}

	public static String formatException(boolean addTimestamp, boolean addThreadName, boolean html, String userName,
			String message, String details, Throwable thr) {
		return formatException(addTimestamp, addThreadName, html, userName, message, details, thr, thr != null);
	}

	/**
	 * One text of user, message, details and, when addStackTrace is set, the stack trace of thr.
	 */
	public static String formatException(boolean addTimestamp, boolean addThreadName, boolean html, String userName,
			String message, String details, Throwable thr, boolean addStackTrace) {
		// With html, parts are joined by "<br>" instead of the platform line separator.
		String nl = html ? "<br>" : System.lineSeparator();
		StringBuilder sb = new StringBuilder();
		if (addTimestamp) {
			sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(' ');
		}
		if (addThreadName) {
			sb.append('[').append(Thread.currentThread().getName()).append("] ");
		}
		// Null or blank parts are left out. For example, user " u1 ", message "x" and no details
		// give "User: u1", a separator, then "x".
		if (userName != null && !userName.trim().isEmpty()) {
			sb.append("User: ").append(userName.trim()).append(nl);
		}
		if (message != null && !message.trim().isEmpty()) {
			sb.append(message.trim()).append(nl);
		}
		if (details != null && !details.trim().isEmpty()) {
			sb.append("Details: ").append(details.trim()).append(nl);
		}
		if (thr != null && addStackTrace) {
			StringWriter sw = new StringWriter();
			thr.printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		// The final trim removes the separator after the last part.
		return sb.toString().trim();
	}

	@Override
	public void run() {
		while (true) {
			try {
				// take() blocks until a line arrives.
				String line = queue.take();
				// The file is opened in append mode once per batch and closed after it.
				try (Writer w = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8)) {
					w.write(line);
					w.write(System.lineSeparator());
					String more;
					// Lines queued meanwhile are drained with poll() and written through the same
					// open writer.
					while ((more = queue.poll()) != null) {
						w.write(more);
						w.write(System.lineSeparator());
					}
				} catch (IOException e) {
					// If the file cannot be written, the line taken goes to System.err instead.
					System.err.println(line);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread.
				return;
			}
		}
	}
}
