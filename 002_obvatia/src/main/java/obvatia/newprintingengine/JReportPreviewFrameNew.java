package obvatia.newprintingengine;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The window that shows the previews of reports, one tab a report.
 */
public class JReportPreviewFrameNew extends JFrame {

	private static final long serialVersionUID = 1L;

	private static JReportPreviewFrameNew instance;

	private final JTabbedPane tabs = new JTabbedPane();

	private JReportPreviewFrameNew() {
		super("Preview");
		getContentPane().add(tabs, BorderLayout.CENTER);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setSize(900, 700);
	}

	public static synchronized JReportPreviewFrameNew getInstance() {
		if (instance == null) {
			instance = new JReportPreviewFrameNew();
		}
		return instance;
	}

	/** Shows a rendered report in a new tab and brings the window up. */
	void showReport(String title, String document) {
		JTextArea text = new JTextArea(document);
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		tabs.addTab(title, new JScrollPane(text));
		tabs.setSelectedIndex(tabs.getTabCount() - 1);
		setVisible(true);
		toFront();
	}
}
