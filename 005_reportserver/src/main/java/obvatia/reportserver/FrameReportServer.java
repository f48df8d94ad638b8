package obvatia.reportserver;

import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The report server's window: its messages, its state, and buttons to start and stop it. The
 * server shows it itself; the remote console (MainUI) shows it for a server it reaches over RMI,
 * with buttons to connect and to cancel connecting.
 */
public class FrameReportServer extends JFrame implements IReportServerUI {

	private static final long serialVersionUID = 1L;

	private final transient ResourceBundle res = ResourceBundle.getBundle("FrameReportServer_Res");
	private final String baseTitle;
	private final transient MainUI mainUI;
	private transient IReportServerMgr serverManager;

	private final JTextArea messages = new JTextArea(20, 80);
	private final JLabel lblState = new JLabel(" ");

	/** The window of a server running in this program; it closes the server with it. */
	public FrameReportServer(MainReportServer server, String version) {
		this(null, server, version);
		setVisible(true);
	}

	/** The window of the remote console. */
	public FrameReportServer(MainUI mainUI, String version) {
		this(mainUI, null, version);
	}

	private FrameReportServer(MainUI mainUI, IReportServerMgr serverManager, String version) {
		this.mainUI = mainUI;
		this.serverManager = serverManager;
		this.baseTitle = res.getString("title") + (version == null ? "" : " " + version);
		setTitle(baseTitle);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		messages.setEditable(false);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (mainUI != null) {
			buttons.add(button("btnConnect", () -> mainUI.connect()));
			buttons.add(button("btnCancel", () -> mainUI.cancel()));
		}
		buttons.add(button("btnStart", () -> getServerManager().startServer()));
		buttons.add(button("btnStop", () -> getServerManager().stopServer()));
		buttons.add(lblState);

		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(messages), BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		pack();
		setLocationRelativeTo(null);
	}

	private interface Action {
		void run() throws Exception;
	}

	private JButton button(String key, Action action) {
		JButton button = new JButton(res.getString(key));
		button.addActionListener(e -> {
			try {
				action.run();
				showServerState();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		});
		return button;
	}

	private IReportServerMgr getServerManager() throws Exception {
		if (serverManager == null) {
			throw new IllegalStateException(res.getString("msgNotConnected"));
		}
		return serverManager;
	}

	/** A server running in this program is stopped when its window closes. */
	private void close() {
		try {
			if (mainUI == null && serverManager != null) {
				serverManager.stopServer();
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		System.exit(0);
	}

	public void setServerManager(IReportServerMgr serverManager) {
		this.serverManager = serverManager;
	}

	/** Asks the server for its state and shows it. */
	public void showServerState() {
		try {
			showState(getServerManager().getServerState());
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
	}

	public void addMessage(String message) {
		SwingUtilities.invokeLater(() -> messages.append(message + "\n"));
	}

	public void showState(int state) {
		SwingUtilities.invokeLater(() -> lblState.setText(res.getString("lblState" + state)));
	}

	public void setTitle(String host, int port, String dbSID, String dbUser) {
		String title = host == null ? baseTitle : baseTitle + " - " + host + ":" + port + " - " + dbSID + ":" + dbUser;
		SwingUtilities.invokeLater(() -> setTitle(title));
	}

	public boolean hasGUIconsole() {
		return true;
	}
}
