/*
 * Shows a modal dialog of checkboxes for general logging and for DB-session and stack-trace
 * logging on application and report servers, and hands the chosen flags back to the caller. The
 * constructor builds the components in jbInit and presets the checkboxes from its arguments. It
 * then blocks in setVisible(true) until Ok or Cancel disposes the dialog. After it returns, the
 * caller reads the result through isGeneralLogEnabled and getDatabaseSettingsLoggingInfo, which
 * read the checkboxes as they stood when the dialog closed.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DlgDBLoggingTool extends JDialog
{
	private IServerMgr serverManager;
	private Container contentPane;
	private JPanel panel;
	private JPanel panelButtons;
	private JCheckBox cbGeneralLogging;		// Checkbox for selecting general logging
	private JLabel lblDbSessionInfo;
	private JCheckBox cbLogDBSessionAppServer;		// Checkbox for log DBsession info, AppServer
	private JCheckBox cbLogDBSessionRepServer;		// Checkbox for log DBsession info, RepServer
	private JLabel lblDbSessionStackTraceInfo;
	private JCheckBox cbLogStackTraceAppServer;		// Checkbox for log DBsession Stack Trace info
	private JCheckBox cbLogStackTraceRepServer;
	private JButton btnOk;
	private JButton btnCancel;

	public DlgDBLoggingTool(JDialog parent, boolean generalLogEnabled, DatabaseSettingsLoggingInfo dsli) throws RemoteException, NamingException
	{
		// The true argument makes the dialog modal, so setVisible(true) at the end does not return
		// until the dialog is disposed.
		super(parent, true);
		// The remote branch goes through MainUI.getServerManager, which may build the manager on
		// first use and can throw the RemoteException or NamingException this constructor
		// declares.
		if ( FrameServer.isRemoteServer() )
		{
			serverManager = MainUI.getServerManager();
		}
		else
		{
			serverManager = ServerMgr.getInstance();
		}

		// A failure in jbInit is only logged, and construction goes on with whatever components
		// were created.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		cbGeneralLogging.setSelected(generalLogEnabled);
		// With a null dsli the four server checkboxes keep their default unchecked state, and only
		// general logging is preset.
		if(dsli != null)
		{
			cbLogDBSessionAppServer.setSelected(dsli.isLogDBSessionAppServer());
			cbLogDBSessionRepServer.setSelected(dsli.isLogDBSessionRepServer());
			cbLogStackTraceAppServer.setSelected(dsli.isLogStackTraceAppServer());
			cbLogStackTraceRepServer.setSelected(dsli.isLogStackTraceRepServer());
		}
		// The title set here replaces the one jbInit sets, and centring runs after pack so it uses
		// the packed size.
		pack();
		centerDialog();
		setTitle("Enable Logging");
		setVisible(true);
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		this.setTitle("DBA tool");
		contentPane = this.getContentPane();
		this.setSize(new Dimension(300, 400));
		panel = new JPanel(new BorderLayout());
		// Four cells with glue in the first and last keep Ok and Cancel side by side in the middle
		// two cells.
		panelButtons = new JPanel(new GridLayout(1, 4, 3, 3));
		contentPane.add(panel);

		cbGeneralLogging = new JCheckBox();
		cbGeneralLogging.setText("General Logging");

		lblDbSessionInfo = new JLabel();
		lblDbSessionInfo.setText("DBsession info");
		cbLogDBSessionAppServer = new JCheckBox();
		cbLogDBSessionAppServer.setText("Application Servers");
		cbLogDBSessionRepServer = new JCheckBox();
		cbLogDBSessionRepServer.setText("Report Servers");

		lblDbSessionStackTraceInfo = new JLabel();
		lblDbSessionStackTraceInfo.setText("DBsession Stack Trace info");
		cbLogStackTraceAppServer = new JCheckBox();
		cbLogStackTraceAppServer.setText("Application Servers");
		cbLogStackTraceRepServer = new JCheckBox();
		cbLogStackTraceRepServer.setText("Report Servers");

		// Ok
		btnOk = new JButton();
		btnOk.setText("Ok");
		btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnOk.setToolTipText("Ok");
		btnOk.addActionListener
		(	new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DlgDBLoggingTool.this.actionOkPressed();
				}
			}
		);
		// Cancel
		btnCancel = new JButton();
		btnCancel.setText("Cancel");
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		btnCancel.setToolTipText("Cancel");
		btnCancel.addActionListener
		(	new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancel only disposes, so what a caller does on Ok is not done.
					DlgDBLoggingTool.this.actionCancel();
				}
			}
		);

		// Filled row by row: row one centres General Logging between two empty labels, and rows
		// two and three each pair a heading label with its application-server and report-server
		// checkbox.
		JPanel jpanel = new JPanel(new GridLayout(3, 3, 3, 3));
		jpanel.add(new JLabel(""));
		jpanel.add(cbGeneralLogging);
		jpanel.add(new JLabel(""));
		jpanel.add(lblDbSessionInfo);
		jpanel.add(cbLogDBSessionAppServer);
		jpanel.add(cbLogDBSessionRepServer);
		jpanel.add(lblDbSessionStackTraceInfo);
		jpanel.add(cbLogStackTraceAppServer);
		jpanel.add(cbLogStackTraceRepServer);
		panelButtons.add(Box.createHorizontalGlue());
		panelButtons.add(btnOk);
		panelButtons.add(btnCancel);
		panelButtons.add(Box.createHorizontalGlue());

		contentPane.add(new JLabel(" "), BorderLayout.WEST);
		contentPane.add(jpanel, BorderLayout.CENTER);
		contentPane.add(new JLabel(" "), BorderLayout.EAST);
		contentPane.add(panelButtons, BorderLayout.SOUTH);
		pack();
		this.setResizable(false);		// Can't resize the dialog
		toFront();
	}

	/**
	 * Clamps the dialog size to the screen, then places it so opposite margins are equal; for a
	 * 1920x1080 screen and a 300x200 dialog the location is (810, 440).
	 */
	protected void centerDialog()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();

		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);
	}

	public void actionCancel()
	{
		this.dispose();
	}

	/**
	 * Like actionCancel it only disposes; the modal constructor then returns and the caller
	 * decides what to do with the getters' values.
	 */
	public void actionOkPressed()
	{
		this.dispose();
	}

	public boolean isGeneralLogEnabled()
	{
		// Reports logging as off when the checkbox was never created.
		if(cbGeneralLogging == null) return false;
		return cbGeneralLogging.isSelected();
	}

	public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo()
	{
		// A new object is built on each call from the current checkbox states, in the order
		// session app server, session report server, stack trace app server, stack trace report
		// server.
		DatabaseSettingsLoggingInfo dsli
			= new DatabaseSettingsLoggingInfo
			(cbLogDBSessionAppServer.isSelected(), cbLogDBSessionRepServer.isSelected(), cbLogStackTraceAppServer.isSelected(), cbLogStackTraceRepServer.isSelected());
		return dsli;
	}
}
