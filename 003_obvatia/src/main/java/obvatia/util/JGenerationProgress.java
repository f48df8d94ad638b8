/*
 * Shows the progress of a long process in a non-modal window and tracks its lifecycle:
 * startProcess and endProcess set volatile flags and notify the registered process listeners,
 * while the bar and message methods may be called from any thread and post their Swing changes to
 * the event dispatch thread with invokeLater. Until endProcess runs, the button cancels (setting
 * the cancelled flag and calling the processCancelled hook) and the window's close box does
 * nothing; afterwards the button reads Close and disposes the window. createBook is a separate
 * static helper that lays text out as printable pages.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import obvatia.callback.CallbackObject;

/**
 * The progress window of a long server process: a bar for the units, an optional bar for the
 * subunits, the messages of the process and a Cancel button that becomes Close when the process
 * ends. It is fed by a CallbackThread; its ABSProcessListeners hear of the start and the end.
 */
public class JGenerationProgress extends JDialog implements IProgressListener {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(JGenerationProgress.class);

	private final JProgressBar unitsBar = new JProgressBar();
	private final JProgressBar subunitsBar = new JProgressBar();
	private final JTextArea messages = new JTextArea();
	private final JButton btnCancel = new JButton("Cancel");
	/**
	 * Copy-on-write, so listeners can be added or removed from another thread while a notification
	 * loop runs over a snapshot.
	 */
	private final List<ABSProcessListener> listeners = new CopyOnWriteArrayList<>();
	private final long maxTextLength;
	private final boolean closeWhenFinished;
	private final boolean showBars;

	private CallbackObject callbackObj;
	private ArrayList processedObjects = new ArrayList();
	private volatile boolean started;
	private volatile boolean ended;
	private volatile boolean cancelled;
	private boolean createFinishedThread;
	private File fileToSave;
	private int errorCount;

	/**
	 * The shorter constructors fill in: not closing when finished, bars shown, cancel allowed,
	 * messages shown, not always on top, no text limit, not a log viewer.
	 */
	public JGenerationProgress(String title) {
		this(title, false, true, true);
	}

	/** @param closeWhenFinished the window closes itself when the process ends */
	public JGenerationProgress(String title, boolean closeWhenFinished) {
		this(title, closeWhenFinished, true, true);
	}

	/** @param showBars the progress bars are shown */
	public JGenerationProgress(String title, boolean closeWhenFinished, boolean showBars) {
		this(title, closeWhenFinished, showBars, true);
	}

	/** @param userCanCancel the Cancel button is enabled */
	public JGenerationProgress(String title, boolean closeWhenFinished, boolean showBars, boolean userCanCancel) {
		this(title, closeWhenFinished, showBars, userCanCancel, true);
	}

	/** @param showMessages the messages of the process are shown */
	public JGenerationProgress(String title, boolean closeWhenFinished, boolean showBars, boolean userCanCancel, boolean showMessages) {
		this(title, closeWhenFinished, showBars, userCanCancel, showMessages, false);
	}

	public JGenerationProgress(String title, boolean closeWhenFinished, boolean showBars, boolean userCanCancel, boolean showMessages,
			boolean alwaysOnTop) {
		this(title, closeWhenFinished, showBars, userCanCancel, showMessages, alwaysOnTop, 0L);
	}

	/** @param maxTextLength the message area keeps at most this many characters (0: no limit) */
	public JGenerationProgress(String title, boolean closeWhenFinished, boolean showBars, boolean userCanCancel, boolean showMessages,
			boolean alwaysOnTop, long maxTextLength) {
		this(title, closeWhenFinished, showBars, userCanCancel, showMessages, alwaysOnTop, maxTextLength, false);
	}

	/** @param logViewer the window only shows a log: it can be closed at any time */
	public JGenerationProgress(String title, boolean closeWhenFinished, boolean showBars, boolean userCanCancel, boolean showMessages,
			boolean alwaysOnTop, long maxTextLength, boolean logViewer) {
		// No owner and not modal, so the calling code keeps running while the window is shown.
		super((java.awt.Frame) null, title, false);
		this.closeWhenFinished = closeWhenFinished;
		this.maxTextLength = maxTextLength;
		unitsBar.setStringPainted(true);
		unitsBar.setVisible(showBars);
		subunitsBar.setStringPainted(true);
		// The subunits bar stays hidden until setNoOfSubunitsBar is first called.
		subunitsBar.setVisible(false);
		this.showBars = showBars;
		messages.setEditable(false);
		messages.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JPanel bars = new JPanel(new BorderLayout(2, 2));
		bars.add(unitsBar, BorderLayout.NORTH);
		bars.add(subunitsBar, BorderLayout.SOUTH);
		getContentPane().add(bars, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(messages);
		scroll.setVisible(showMessages);
		getContentPane().add(scroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnCancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// A log viewer has no process to wait for, so it starts as ended and its button only
		// closes.
		if (logViewer) {
			ended = true;
			btnCancel.setText("Close");
		}
		btnCancel.setEnabled(userCanCancel || logViewer);
		btnCancel.addActionListener(e -> {
			// Before the end a press cancels once: the button is then disabled, and
			// processCancelled, empty here, is left to subclasses.
			if (ended) {
				dispose();
			} else {
				cancelled = true;
				btnCancel.setEnabled(false);
				processCancelled();
			}
		});
		setAlwaysOnTop(alwaysOnTop);
		// While a process runs the close box does nothing; endProcess switches it to dispose.
		setDefaultCloseOperation(logViewer ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(null);
	}

	/** Called when the user cancels the process; the server is told through the callback thread. */
	protected void processCancelled() {
	}

	public void addABSProcessListener(ABSProcessListener listener) {
		listeners.add(listener);
	}

	public void removeABSProcessListener(ABSProcessListener listener) {
		listeners.remove(listener);
	}

	/** With true, the listeners hear of the end on a thread of their own. */
	public void setCreateFinishedThread(boolean createFinishedThread) {
		this.createFinishedThread = createFinishedThread;
	}

	/** The messages are written to this file when the process ends. */
	public void setFileToSave(File fileToSave) {
		this.fileToSave = fileToSave;
	}

	public void setUserCanCancel(boolean userCanCancel) {
		// ended is read when the posted task runs, so the button is disabled if the process has
		// ended by then.
		SwingUtilities.invokeLater(() -> btnCancel.setEnabled(userCanCancel && !ended));
	}

	public void startProcess() {
		started = true;
		for (ABSProcessListener l : listeners) {
			l.processStarted();
		}
	}

	public void endProcess() {
		// Set first, so a button press after this point disposes the window instead of cancelling.
		ended = true;
		if (fileToSave != null) {
			try {
				final String[] text = new String[1];
				// The text is read on the event dispatch thread; from another thread,
				// invokeAndWait runs after the append tasks that thread posted earlier, so the
				// file includes those messages.
				if (SwingUtilities.isEventDispatchThread()) {
					text[0] = messages.getText();
				} else {
					SwingUtilities.invokeAndWait(() -> text[0] = messages.getText());
				}
				// Saved as UTF-8; a write failure is only logged and the process still ends.
				Files.write(fileToSave.toPath(), text[0].getBytes(StandardCharsets.UTF_8));
			} catch (IOException | InvocationTargetException e) {
				logger.warn("Cannot save " + fileToSave + ": " + e.getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.warn("Cannot save " + fileToSave + ": " + e.getMessage());
			}
		}
		// The button change runs later on the event dispatch thread, so it may come after the
		// listener notification below.
		SwingUtilities.invokeLater(() -> {
			btnCancel.setText("Close");
			btnCancel.setEnabled(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			if (closeWhenFinished) {
				dispose();
			}
		});
		Runnable finished = () -> {
			for (ABSProcessListener l : listeners) {
				l.processFinished();
			}
		};
		// With createFinishedThread the listeners run on a new thread and endProcess returns at
		// once; otherwise they run on the caller's thread before it returns.
		if (createFinishedThread) {
			new Thread(finished, "ProcessFinished").start();
		} else {
			finished.run();
		}
	}

	public boolean isProcessStarted() {
		return started;
	}

	public boolean isProcessEnded() {
		return ended;
	}

	public boolean isProcessCancelled() {
		return cancelled;
	}

	public void setNoOfUnitsBar(int noOfUnits) {
		SwingUtilities.invokeLater(() -> {
			// A negative count is clamped to 0, and the bar restarts from 0.
			unitsBar.setMaximum(Math.max(noOfUnits, 0));
			unitsBar.setValue(0);
		});
	}

	public void setNoOfSubunitsBar(int noOfSubunits) {
		SwingUtilities.invokeLater(() -> {
			// Shows the subunits bar, unless bars were turned off in the constructor.
			subunitsBar.setVisible(showBars);
			subunitsBar.setMaximum(Math.max(noOfSubunits, 0));
			subunitsBar.setValue(0);
		});
	}

	public void setCurrentNoOfUnitsBar(int current) {
		SwingUtilities.invokeLater(() -> unitsBar.setValue(current));
	}

	public void setCurrentNoOfSubunitsBar(int current) {
		SwingUtilities.invokeLater(() -> subunitsBar.setValue(current));
	}

	public void incrementBar() {
		// The value is read inside the posted task, so increments posted one after another each
		// add one.
		SwingUtilities.invokeLater(() -> unitsBar.setValue(unitsBar.getValue() + 1));
	}

	public void incrementSubUnitsBar() {
		SwingUtilities.invokeLater(() -> subunitsBar.setValue(subunitsBar.getValue() + 1));
	}

	public void setMessage(String message) {
		appendMessagesToWindow(new ArrayList<>(Arrays.asList(message)));
	}

	public void setWarningMessage(String message) {
		setMessage(message);
	}

	public void setErrorMessage(String message) {
		errorCount++;
		setMessage(message);
	}

	/** The number of error messages set so far. */
	public int getErrorCount() {
		return errorCount;
	}

	public void appendMessagesToWindow(ArrayList msgLines) {
		StringBuilder sb = new StringBuilder();
		for (Object line : msgLines) {
			String s = String.valueOf(line);
			// A newline is added only to entries that lack one: ["a", "b\n"] gives "a\nb\n"; a
			// null entry shows as "null".
			sb.append(s).append(s.endsWith("\n") ? "" : "\n");
		}
		SwingUtilities.invokeLater(() -> {
			messages.append(sb.toString());
			// Over the limit, the oldest characters go: with a limit of 100 and 130 characters,
			// the first 30 are removed.
			if (maxTextLength > 0 && messages.getDocument().getLength() > maxTextLength) {
				messages.replaceRange("", 0, (int) (messages.getDocument().getLength() - maxTextLength));
			}
			// Moving the caret to the end makes the scroll pane follow the newest message.
			messages.setCaretPosition(messages.getDocument().getLength());
		});
	}

	public void setProcessedObjects(ArrayList processedObjects) {
		this.processedObjects = processedObjects;
	}

	public ArrayList getProcessedObjects() {
		return processedObjects;
	}

	public void setCallbackObject(CallbackObject callbackObj) {
		this.callbackObj = callbackObj;
	}

	public CallbackObject getCallbackObject() {
		return callbackObj;
	}

	/**
	 * A printable book of the text: the header on each page, the lines of the text, and
	 * "&lt;pageLabel&gt; n" at the foot.
	 */
	public static Book createBook(PageFormat format, String header, String text, String pageLabel, List<Object> extraLines) {
		// Lines are split on \n or \r\n; the extra lines are printed after the text.
		List<String> lines = new ArrayList<>(Arrays.asList((text == null ? "" : text).split("\r?\n")));
		for (Object o : extraLines) {
			lines.add(String.valueOf(o));
		}
		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);
		int lineHeight = 12;
		// Lines per page are the 12-point line slots that fit, minus four for the header, the gap
		// after it and the footer: an imageable height of 648 gives 54 - 4 = 50, and never fewer
		// than 1.
		int perPage = Math.max(1, (int) (format.getImageableHeight() / lineHeight) - 4);
		Book book = new Book();
		// A blank text gives an empty book, even when extra lines were passed.
		if (text == null || text.trim().isEmpty()) {
			return book;
		}
		for (int start = 0, page = 1; start < lines.size(); start += perPage, page++) {
			// Each page's printable keeps its own slice of lines and its page number, counted from
			// 1.
			List<String> pageLines = lines.subList(start, Math.min(lines.size(), start + perPage));
			String footer = pageLabel + " " + page;
			Printable p = (Graphics g, PageFormat pf, int idx) -> {
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pf.getImageableX(), pf.getImageableY());
				g2.setFont(font);
				FontMetrics fm = g2.getFontMetrics();
				// The header goes on the first line, the body starts two line heights below it,
				// and the footer sits on the bottom line of the printable area.
				int y = fm.getAscent();
				g2.drawString(header == null ? "" : header, 0, y);
				y += 2 * lineHeight;
				for (String l : pageLines) {
					g2.drawString(l, 0, y);
					y += lineHeight;
				}
				g2.drawString(footer, 0, (int) pf.getImageableHeight() - fm.getDescent());
				// The page index is not used: the book already ties each printable to its page.
				return Printable.PAGE_EXISTS;
			};
			book.append(p, format);
		}
		return book;
	}
}
