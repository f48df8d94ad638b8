package obvatia.forms;

import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Window of the server tools that shows a log file, or a given text, read only.
 */
public class LogViewer extends JDialog {

	private final JTextArea txtLog = new JTextArea();

	/**
	 * Shows the content of the file.
	 */
	public LogViewer(Window owner, String fileName) {
		this(owner, readFile(fileName), fileName);
	}

	/**
	 * @param isText true: text is shown as it is; false: text is the name of the file to show
	 */
	public LogViewer(Window owner, String text, boolean isText) {
		this(owner, isText ? text : readFile(text), isText ? "" : text);
	}

	private LogViewer(Window owner, String content, String title) {
		super(owner, title, ModalityType.MODELESS);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		txtLog.setEditable(false);
		txtLog.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		txtLog.setText(content);
		txtLog.setCaretPosition(0);
		getContentPane().add(new JScrollPane(txtLog), BorderLayout.CENTER);
		setSize(new Dimension(800, 600));
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private static String readFile(String fileName) {
		try {
			return new String(Files.readAllBytes(Paths.get(fileName)), Charset.defaultCharset());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return "";
		}
	}
}
