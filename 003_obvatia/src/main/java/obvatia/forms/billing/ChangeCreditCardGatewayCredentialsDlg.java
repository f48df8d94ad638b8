/*
 * Collects a source key and PIN for a plant's credit card gateway, turns them into a credentials
 * object and sends it to the billing manager when OK is pressed. The PIN is never stored as typed:
 * fillCCCredentialsDTOInfo replaces it with the "SHA1" encryption of source key, plant ID and PIN
 * joined together. The Test button and OK both go through that one fill method. Test fills a copy,
 * so the object passed to the constructor changes only on OK. Both buttons start disabled, and
 * enableDisableBtn turns them on only while both text fields are filled.
 */
package obvatia.forms.billing;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSStringTextFieldPRI;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSTestEPayButton;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ChangeCreditCardGatewayCredentialsDlg extends
        ABSSelectionDialog {
	// Components used for editing values
	private JABSButton btnTest;

	// GUI support variables
	ABSResourceBundle res;

	private JLabel lblPinCode;
	private JABSStringTextField txtPinCode;

	private JLabel lblSourceKey;
	private JABSStringTextField txtSourceKey;

	private Plant plant;

	/**
	 * The caller's own instance, filled in place on OK, so the caller sees the submitted values
	 * afterwards.
	 */
	private PlantCreditCardEBC ccCredentialsDTO;

	public ChangeCreditCardGatewayCredentialsDlg(Frame parentFrame,
			Plant plant, PlantCreditCardEBC c) {

		super(parentFrame, false, true, ""); //$NON-NLS-1$

		this.plant = plant;
		
		this.ccCredentialsDTO = c;

		// This and initializeMainPanel both load the bundle only when res is still null, so
		// whichever runs first supplies it.
		if (res == null)
			res = ABSResourceBundle.getBundle("Plant_Res"); //$NON-NLS-1$

		// Replaces the empty title handed to super.
		titleFaddingLabel.setText(res.getString("btnChangeCCGateway")); //$NON-NLS-1$

	}

	@Override
	public boolean actionOk() {

		// Filling comes before validation because isValid checks the values just copied from the
		// text fields.
		fillCCCredentialsDTOInfo(ccCredentialsDTO);
		
		if(!ccCredentialsDTO.isValid()) {
            JOptionPane.showMessageDialog(this, res.getString("msgNotAllCredentials"));
			// An incomplete set of credentials is reported to the user and not sent.
			return false;
		}
		
		try {
			// Any exception from the server call is shown in a dialog and turned into a false
			// result.
			ProxyAppServer.getInstance().getBillingMgr().resetPassword(ccCredentialsDTO);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}

	}
	
	/**
	 * Source key and plant ID are copied as typed. The PIN field gets the digest of their
	 * concatenation, e.g. key "ABC", plant ID 7 and PIN "1234" give encrypt("ABC71234").
	 */
	private void fillCCCredentialsDTOInfo(PlantCreditCardEBC c) {
		c.setSourceKey(txtSourceKey.getText());
		c.setID(plant.getID());
		c.setPinCode(encrypt(txtSourceKey.getText() + plant.getID() + txtPinCode.getText()));
	}
	
	/**
	 * Returns null if getting or running the encryption throws, and that null is then stored as
	 * the PIN.
	 */
	private String encrypt(String text) {
		String result = null;
		try {
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption("SHA1");
			result = absEncryption.encrypt(text, -1L);
		} catch (Exception e1) {
			result = null;
		}
		return result;
	}

	public Plant getPlant() {
		return plant;
	}

	@Override
	public void initializeMainPanel() {

		// This size is applied only to the OK button.
		Dimension preferredSizeBtn = new Dimension(150, 35);

		if (res == null)
			res = ABSResourceBundle.getBundle("Plant_Res"); //$NON-NLS-1$

		btnOk.setText(res.getString("btnOK_text")); //$NON-NLS-1$
		btnOk.setPreferredSize(preferredSizeBtn);
		btnOk.setEnabled(false);
		
		// The button requests its credentials through this override, which fills a copy so a test
		// never alters ccCredentialsDTO.
		btnTest = new JABSTestEPayButton(false) {
			@Override
			public PlantCreditCardEBC createCreditCardCredentialsDTO() {

                PlantCreditCardEBC c = (PlantCreditCardEBC) ccCredentialsDTO.makeCopy();
				fillCCCredentialsDTOInfo(c);
				return c;
			}
		};
		
		btnTest.setEnabled(false);
		
		getButtonPanel().add(btnTest);

		lblPinCode = new JLabel();
		lblPinCode.setText(res.getString("pin_Text")); //$NON-NLS-1$
        // postRemoveOrInsert runs after each insert or removal in the field, so button states
        // follow every keystroke.
        txtPinCode = new JABSStringTextFieldPRI() {
            @Override
            public void postRemoveOrInsert() {
                enableDisableBtn();
            }
        };
		txtPinCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblSourceKey = new JLabel();
		lblSourceKey.setText(res.getString("lblSourceKey_Text")); //$NON-NLS-1$
        txtSourceKey = new JABSStringTextFieldPRI() {
            @Override
            public void postRemoveOrInsert() {
                enableDisableBtn();
            }
        };
		txtSourceKey.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		mainPanel = new ABSGridBagPanel();
		// Source key goes on row 1 and PIN on row 2; the post-increment inside the field call
		// moves idx on after each label and field pair.
		int idx = 1;
		mainPanel.addComponent(lblSourceKey, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtSourceKey, idx++, 2, 1, 1, 2);
		mainPanel.addComponent(lblPinCode, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtPinCode, idx++, 2, 1, 1, 2);
		
	}
	
    /**
     * Both buttons are enabled together once both fields are filled, and only if Test is not
     * enabled yet; if either field empties, both are disabled.
     */
    private void enableDisableBtn() {
        if (txtSourceKey.isFilled() && txtPinCode.isFilled()) {
            if (!btnTest.isEnabled() && txtPinCode.isFilled() && txtSourceKey.isFilled()) {
                btnTest.setEnabled(true);
                btnOk.setEnabled(true);
            }
        } else {

            btnTest.setEnabled(false);
            btnOk.setEnabled(false);
        }

    }	

}
