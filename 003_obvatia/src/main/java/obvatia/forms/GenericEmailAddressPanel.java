package obvatia.forms;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An e-mail address field with a button that opens a new message to it in the default mail
 * program. The field may hold several addresses separated by ';' or ','.
 */
public class GenericEmailAddressPanel {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("GenericEmailAddressPanel_Res");
	private final JABSStringTextField txtEmailAddress = new JABSStringTextField();
	private final JABSButton btnOpenEmailClient = new JABSButton();

	public GenericEmailAddressPanel() {
		txtEmailAddress.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		btnOpenEmailClient.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/email.gif"));
		btnOpenEmailClient.setToolTipText(res.getString("btnOpenEmailClient_ToolTipText"));
		btnOpenEmailClient.addActionListener(e -> EmailHelper.launchDefaultMail(getEmailAddress()));
		txtEmailAddress.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				enableBtnOpenEmailClient();
			}

			public void removeUpdate(DocumentEvent e) {
				enableBtnOpenEmailClient();
			}

			public void changedUpdate(DocumentEvent e) {
				enableBtnOpenEmailClient();
			}
		});
		enableBtnOpenEmailClient();
	}

	public JABSStringTextField getTxtEmailAddress() {
		return txtEmailAddress;
	}

	/** @return the address typed, "" for none */
	public String getEmailAddress() {
		return txtEmailAddress.isFilled() ? txtEmailAddress.getText().trim() : "";
	}

	public void setEmailAddress(String emailAddress) {
		txtEmailAddress.setText(emailAddress == null ? "" : emailAddress);
	}

	/** the button can be pressed when an address is typed and the field is enabled */
	public void enableBtnOpenEmailClient() {
		btnOpenEmailClient.setEnabled(!getEmailAddress().isEmpty());
	}

	/** puts the field at (row, col) and the button right of it */
	public void setComponentsOnPanel(ABSGridBagPanel panel, int row, int col) {
		panel.addComponent(txtEmailAddress, row, col);
		panel.addComponent(btnOpenEmailClient, row, col + 1);
	}

	/** puts the field at (row, col) over width columns and the button right of it */
	public void setComponentsOnPanel(ABSGridBagPanel panel, int row, int col, int width, int fill) {
		panel.addFilledComponent(txtEmailAddress, row, col, width, 1, fill);
		panel.addComponent(btnOpenEmailClient, row, col + width);
	}

	/**
	 * @return whether an address is typed; if not, the user is told so
	 */
	public boolean isEmailAddressFilled(Component parent) {
		if (!getEmailAddress().isEmpty()) {
			return true;
		}
		JOptionPane.showMessageDialog(parent, res.getString("msgEmailAddressMandatory"), res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
		txtEmailAddress.requestFocus();
		return false;
	}

	/**
	 * @return whether each typed address has the form name@domain.tld (no address is valid too);
	 *         if not, the user is told so
	 */
	public boolean validateEmailAddress(Component parent) {
		for (String address : getEmailAddress().split("[;,]")) {
			if (!address.trim().isEmpty() && !EMAIL.matcher(address.trim()).matches()) {
				JOptionPane.showMessageDialog(parent, res.getString("msgInvalidEmailAddress") + " " + address.trim(),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				txtEmailAddress.requestFocus();
				return false;
			}
		}
		return true;
	}
}
