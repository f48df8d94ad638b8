/*
 * Dialog that changes a business unit's SFTP password. initializeMainPanel lays out old, new and
 * retype fields; the new and retype fields stay disabled until listeners on the old-password and
 * new-password fields find the typed old password equal to the unit's stored one. actionOk then
 * checks, in order, the old password, blank input, the retype match and validatePassword, stopping
 * at the first failure with an error message. Only when the send-change-request box is ticked does
 * it call the billing manager, first to reset the Orbital password and then to change the SFTP
 * account password, updating the unit locally on success.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.BusinessUnitCreditCardOrbital;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPasswordField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ChangeSFTPPasswordDlg  extends ABSSelectionDialog {

	/**
	 * Filled from BusinessUnit_Res by the constructor or by initializeMainPanel when still null.
	 */
	ABSResourceBundle res;
	private javax.swing.JLabel lblOldPassword;
	private obvatia.swing.JABSPasswordField txtOldPassword;
	private javax.swing.JLabel lblNewPassword;
	private obvatia.swing.JABSPasswordField txtNewPassword;
	private javax.swing.JLabel lblRetypeNewPassword;
	private obvatia.swing.JABSPasswordField txtRetypeNewPassword;

	private BusinessUnit bu;
	private JABSCheckBox cbSendChangeRequest;

	public ChangeSFTPPasswordDlg() {
		// actionOk and the field listeners call bu.getSftpPassword(), so they need a non-null
		// unit.
		this(MainFrame.getInstance(), null);
	}

	public ChangeSFTPPasswordDlg(Frame frame, BusinessUnit bu) {
		super(frame, false, true, "");
		this.bu = bu;
		if (res == null) 
			res = ABSResourceBundle.getBundle("BusinessUnit_Res");
		titleFaddingLabel.setText(res.getString("btn_ChangePassword"));
	}

	//overriden function
	@Override
	public boolean actionOk() {
		String oldPassword = txtOldPassword.getText();
		String newPassword = txtNewPassword.getText();
		String retypeNewPassword = txtRetypeNewPassword.getText();
		
		// The typed old password is trimmed before it is compared with the unit's stored password,
		// so surrounding spaces are ignored.
		if (!oldPassword.trim().equals(bu.getSftpPassword())) {
			JOptionPane.showMessageDialog(this, res.getString("msgInvalidPassword"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (oldPassword == null || oldPassword.trim().equals("") || newPassword == null || newPassword.trim().equals("")) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrPassword"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!newPassword.equals(retypeNewPassword)) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrPasswordNotEqual"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(!validatePassword(newPassword)){
			return false;
		}

		// With the box cleared, the dialog accepts after validation without contacting the server
		// or changing bu.
		if(cbSendChangeRequest.isSelected()){
			boolean passwordChanged = false;

			// One timestamp is shared by both server calls below, so the reset and the SFTP change
			// carry the same time.
			Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
			try {
				// Reset the Orbital password for this business unit
				BusinessUnitCreditCardOrbital c = new BusinessUnitCreditCardOrbital();
				c.setNewPassword(newPassword);
				c.setCurrentTimestamp(currentTimestamp);
				c.setBuID(bu.getID());
				ProxyAppServer.getInstance().getBillingMgr().resetPassword(c);
			} catch (Exception e) {
				// A failed reset shows its own dialog and returns false, so the SFTP change is
				// never attempted.
				ExceptionHandler.handleWithDialog(e, "");
				return false;
			}

			try {
				passwordChanged = ProxyAppServer.getInstance().getBillingMgr().changePasswordForSFTPAccount(bu.getID(), newPassword, oldPassword, currentTimestamp);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}

			if(passwordChanged) {
				// The local unit is updated only after the server reports the change, so later
				// old-password checks against bu use the new value.
				bu.setSftpPassword(newPassword);
				JOptionPane.showMessageDialog(this, res.getString("msgPasswordChanged"), res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);	
			} else {
				JOptionPane.showMessageDialog(this, res.getString("msgError"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			

		}

		return true;
	}

	public BusinessUnit getBusinessUnit() {
		return bu;
	}

	@Override
	public void initializeMainPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("BusinessUnit_Res");

		}
		this.lblOldPassword = new javax.swing.JLabel();
		lblOldPassword.setText(res.getString("lblOldPassword_Text"));
		this.txtOldPassword = new obvatia.swing.JABSPasswordField();
		this.txtOldPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblNewPassword = new javax.swing.JLabel();
		lblNewPassword.setText(res.getString("lblNewPassword_Text"));
		this.txtNewPassword = new obvatia.swing.JABSPasswordField();
		this.txtNewPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblRetypeNewPassword = new javax.swing.JLabel();
		lblRetypeNewPassword.setText(res.getString("lblRetypePassword_Text"));
		this.txtRetypeNewPassword = new obvatia.swing.JABSPasswordField();
		this.txtRetypeNewPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// New and retype fields start disabled; the listeners below decide when they open.
		txtNewPassword.setEnabled(false);
		txtRetypeNewPassword.setEnabled(false);
		cbSendChangeRequest = new JABSCheckBox();
		cbSendChangeRequest.setText(res.getString("cbSendChangeRequest"));
		cbSendChangeRequest.setSelected(true);

		txtOldPassword.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String oldPassword = txtOldPassword.getText();
				String newPassword = txtNewPassword.getText();
				String retypeNewPassword = txtRetypeNewPassword.getText();
				
				// Everything is re-enabled first and then switched off by the checks below, each
				// of which applies only when the old password does not match. Example: a wrong old
				// password with new and retype both empty disables the new and retype fields, but
				// OK stays enabled because the two empty strings are equal.
				txtNewPassword.setEnabled(true);
				txtRetypeNewPassword.setEnabled(true);
				cbSendChangeRequest.setEnabled(true);
				btnOk.setEnabled(true);
				if (!oldPassword.trim().equals(bu.getSftpPassword()))
					txtNewPassword.setEnabled(false);
				if (!oldPassword.trim().equals(bu.getSftpPassword()) && (newPassword == null || newPassword.trim().equals("")))
					txtRetypeNewPassword.setEnabled(false);
				if (!oldPassword.trim().equals(bu.getSftpPassword()) && !newPassword.equals(retypeNewPassword)){
					cbSendChangeRequest.setEnabled(false);
					btnOk.setEnabled(false);
				}
			}
		});
		txtNewPassword.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {}
			// Leaving the new-password field repeats the same enabling rules as the old-password
			// action, so the OK state follows what was typed there.
			public void focusLost(FocusEvent e) {
				String oldPassword = txtOldPassword.getText();
				String newPassword = txtNewPassword.getText();
				String retypeNewPassword = txtRetypeNewPassword.getText();
				
				txtNewPassword.setEnabled(true);
				txtRetypeNewPassword.setEnabled(true);
				cbSendChangeRequest.setEnabled(true);
				btnOk.setEnabled(true);
				if (!oldPassword.trim().equals(bu.getSftpPassword()))
					txtNewPassword.setEnabled(false);
				if (!oldPassword.trim().equals(bu.getSftpPassword()) && (newPassword == null || newPassword.trim().equals("")))
					txtRetypeNewPassword.setEnabled(false);
				if (!oldPassword.trim().equals(bu.getSftpPassword()) && !newPassword.equals(retypeNewPassword)){
					cbSendChangeRequest.setEnabled(false);
					btnOk.setEnabled(false);
				}
			}
		});

		mainPanel = new ABSGridBagPanel();

		// idx advances only after each field, so every label shares a row with its field: rows 1
		// to 3 hold the password pairs in columns 1 and 2, and the checkbox sits in row 4, column
		// 1.
		int idx = 1;
		mainPanel.addComponent(lblOldPassword, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtOldPassword, idx++, 2, 1, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblNewPassword, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtNewPassword, idx++, 2, 1, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblRetypeNewPassword, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtRetypeNewPassword, idx++, 2, 1, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbSendChangeRequest, idx, 1, 1, 1);
	}

	// Password must be 8 characters with upper and lower case letters and digits,
	// and differ from the old one
	protected boolean validatePassword(String newPassword) {
		
	    // Exactly eight characters are required; for example, a seven- or nine-character password
	    // fails here before any character is examined.
	    if (newPassword.length() != 8){
	    	JOptionPane.showMessageDialog(this, res.getString("validatePasswordLength"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);	
	    	return false;
	    }
	    boolean hasDigits = false;
	    boolean hasUpperChars = false;
	    boolean hasLowerChars = false;
	    boolean containsAlpha = false;
	    // One pass sets each flag as soon as any character qualifies; containsAlpha counts any
	    // non-digit, not only letters.
	    for (int i = 0; i < newPassword.length(); i++) {
	        char c = newPassword.charAt(i);
	        
	        hasDigits = hasDigits || Character.isDigit(c);
	        hasUpperChars = hasUpperChars || Character.isUpperCase(c);
	        hasLowerChars = hasLowerChars || Character.isLowerCase(c);
	        containsAlpha = containsAlpha || !Character.isDigit(c);
	    }
	    // Example: "Abcdefg1" passes both checks below; "abcdefg1" stops here for lacking an
	    // upper-case letter, and "ABcdEFgh" passes here but fails the next check for lacking a
	    // digit.
	    if (!hasUpperChars || !hasLowerChars){
	    	JOptionPane.showMessageDialog(this, res.getString("validatePasswordUpperAndLowerChars"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);	
	    	return false;
	    }
	    if (!containsAlpha || !hasDigits){
	    	JOptionPane.showMessageDialog(this, res.getString("validatePasswordDigitsAndAlpha"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);	
	    	return false;
	    }
	    
	    String oldPassword = txtOldPassword.getText();
		
		
		// Compared with the trimmed old password, matching the old password check above.
		if (newPassword.equals(oldPassword.trim())){
			JOptionPane.showMessageDialog(this, res.getString("newPasswordMustBeDifferentFromPrev"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	    	
	    
		return true;
	}
}
