package obvatia.forms;

import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Non-modal warning that shows the users a message of the application server (a new licence, a
 * coming shutdown for patches), in the user's language, with the time it concerns. There is one
 * dialog per kind of message.
 */
public class ApplicationMessageWarningDlg extends JDialog {

	private static final Map<ApplicationServerMessage.Type, ApplicationMessageWarningDlg> instances =
			new EnumMap<ApplicationServerMessage.Type, ApplicationMessageWarningDlg>(ApplicationServerMessage.Type.class);

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ApplicationMessageWarningDlg_Res");
	private final JTextArea txtMessage = new JTextArea(6, 40);
	private final JLabel lblTimestamp = new JLabel(" ");
	private Timestamp warningTimestamp;

	private ApplicationMessageWarningDlg(Frame parentFrame, ApplicationServerMessage.Type type, long languageID) {
		super(parentFrame, false);
		setTitle(res.getString("title"));
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		String message = null;
		try {
			message = ProxyAppServer.getInstance().getApplicationAccessMgr()
					.getApplicationServerMessageByTypeAndLanguage(type, languageID);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "The message of the application server could not be read");
		}
		txtMessage.setText(message != null ? message : res.getString("msgDefault_" + type.name()));
		txtMessage.setEditable(false);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JScrollPane(txtMessage), BorderLayout.CENTER);
		lblTimestamp.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		getContentPane().add(lblTimestamp, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parentFrame);
	}

	/**
	 * @return the dialog of the kind of message, made the first time
	 */
	public static synchronized ApplicationMessageWarningDlg getInstance(Frame parentFrame,
			ApplicationServerMessage.Type type, long languageID) {
		ApplicationMessageWarningDlg dlg = instances.get(type);
		if (dlg == null) {
			dlg = new ApplicationMessageWarningDlg(parentFrame, type, languageID);
			instances.put(type, dlg);
		}
		return dlg;
	}

	/** hides every warning, e.g. while a modal form is opened */
	public static synchronized void setAllInvisible() {
		for (ApplicationMessageWarningDlg dlg : instances.values()) {
			dlg.setVisible(false);
		}
	}

	public Timestamp getWarningTimestamp() {
		return warningTimestamp;
	}

	/** shows the time the message concerns */
	public void setWarningTimestamp(Timestamp warningTimestamp) {
		this.warningTimestamp = warningTimestamp;
		lblTimestamp.setText(warningTimestamp == null ? " "
				: res.getString("lblTime") + " " + DateFormat.getDateTimeInstance().format(warningTimestamp));
	}
}
