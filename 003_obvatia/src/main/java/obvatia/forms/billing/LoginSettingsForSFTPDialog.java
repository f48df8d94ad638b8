/*
 * Sets the SFTP password of a business unit. The dialog shows the unit's SFTP user name and takes
 * the new password twice. On OK it checks the input, asks the billing manager to change the
 * password, and copies the new value into the business unit when the server reports a change. The
 * unit passed in is the one updated, and callers can read it back through getBusinessUnit.
 */
package obvatia.forms.billing;

import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LoginSettingsForSFTPDialog extends ABSSelectionDialog {
	/**
	 * No initializer, so a bundle loaded in initializeMainPanel while the superclass constructor
	 * runs is not reset afterwards.
	 */
	ABSResourceBundle res;
	private JLabel lblUserName;
	private JABSRedisplayField txtUserName;
	private JLabel lblPassword;
	private JABSPasswordField txtPassword;
	private JLabel lblRetypePassword;
	private JABSPasswordField txtRetypePassword;

	private BusinessUnit bu;

	public LoginSettingsForSFTPDialog() {
		this(MainFrame.getInstance(), null);
	}

	public LoginSettingsForSFTPDialog(Frame frame, BusinessUnit bu) {
		super(frame, false, true, "");
		this.bu = bu;

		// txtUserName is read right after super, so the field must already exist by then; with no
		// business unit the field stays empty.
		txtUserName.setText(bu != null ? bu.getSftpUsername() : "");

		// The bundle is loaded here only if initializeMainPanel has not already loaded it.
		if (res == null)
			res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");

		titleFaddingLabel.setText(res.getString("titleEnterUsernameAndPassword"));
	}

	@Override
	public boolean actionOk() {
		String password = txtPassword.getText();
		String retypePassword = txtRetypePassword.getText();

		// A password made only of blanks, such as three spaces, is rejected, but a non-blank
		// password is sent untrimmed, so " a " keeps its spaces.
		if (password == null || password.trim().equals("")) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrPassword"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The comparison is exact and case-sensitive: "abc" against "abd" shows the mismatch
		// message and keeps the dialog open.
		if (!password.equals(retypePassword)) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrPasswordNotEqual"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());

		boolean passwordChanged = false;

		// Without a business unit there is no account whose password could be changed.
		if (bu == null)
			return false;

		// A failed call is reported by ExceptionHandler, bu is not updated and actionOk returns
		// false so the dialog stays open.
		try {
			// The new password goes to the server with the unit's ID and the current client time;
			// the third argument is passed as null.
			passwordChanged = ProxyAppServer.getInstance().getBillingMgr().changePasswordForSFTPAccount(bu.getID(), password, null, currentTimestamp);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		// The local copy changes only on a reported change, but OK still returns true when the
		// server reports no change.
		if (passwordChanged)
			bu.setSftpPassword(password);

		return true;
	}

	/**
	 * Returns the unit given to the constructor, which holds the new password after a successful
	 * change.
	 */
	public BusinessUnit getBusinessUnit() {
		return bu;
	}

	@Override
	public void initializeMainPanel() {
		if (res == null)
			res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");

		lblPassword = new JLabel();
		lblPassword.setText(res.getString("lblPassword_Text"));
		txtPassword = new JABSPasswordField();
		txtPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblUserName = new JLabel();
		lblUserName.setText(res.getString("lblUserName_Text"));
		txtUserName = new JABSRedisplayField();
		txtUserName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblRetypePassword = new JLabel();
		lblRetypePassword.setText(res.getString("lblRetypePassword_Text"));
		txtRetypePassword = new JABSPasswordField();
		txtRetypePassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		mainPanel = new ABSGridBagPanel();

		// idx++ moves each label and field pair down one grid row, filling rows 1 to 3, with
		// labels in column 1 and fields in column 2.
		int idx = 1;

		mainPanel.addComponent(lblUserName, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtUserName, idx++, 2, 1, 1, 2);
		mainPanel.addComponent(lblPassword, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtPassword, idx++, 2, 1, 1, 2);
		mainPanel.addComponent(lblRetypePassword, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtRetypePassword, idx++, 2, 1, 1, 2);
	}

}
