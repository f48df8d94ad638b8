/*
 * A Swing panel that edits a plant's tax export settings (login name, password hash, tax number,
 * signature key, replacement key, environment) and shows them as an extra tab in the parent plant
 * screen. The tab appears only when the server reports the "HUNTAXEXPORT" module for the plant.
 * addRemoveHUTaxTab checks the module, removes any old tab, then re-adds it and loads the stored
 * settings. Each edit in a text field calls refreshTestBtn, which marks the parent as changed and
 * enables the test button once all six fields are filled. The password is never typed into the
 * panel: a dialog stores its SHA512 hash into the shared plantTaxExportSettings, and the read-only
 * field then shows that hash. createOrstore and validateObject copy the fields into that same
 * object before saving or checking it.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSStringTextFieldPRI;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class HUTaxPanel
{
	private JABSLabel lblLastRequestNumber;
	private JABSRedisplayField txtLastRequestNumber;
	private JABSLabel lblEnvironment;
	private JABSStringTextFieldPRI txtEnvironment;
	private JABSStringTextFieldPRI txtReplacementKey;
	private JABSLabel lblReplacementKey;
	private JABSStringTextFieldPRI txtSignatureKey;
	private JABSLabel lblSignatureKey;
	private JABSStringTextFieldPRI txtTaxNumber;
	private JABSLabel lblTaxNumber;
	private JABSStringTextFieldPRI txtLoginName;
	private JABSLabel lblLoginName;
	private JABSPasswordField txtPassword;
	private JABSLabel lblPassword;
	private JABSFaddingLabel titleHuTaxInterface;
	private JABSButton btnTest;
	private JABSButton btnModify;

	/**
	 * Set to the tab count when the tab is added, and looked up again by title when it is removed.
	 */
	private int indexOfTabHuTax = 0;
	private JPanel taxPanel;
	private Plant plant;
	/**
	 * Result of the last module check. It stays false until addRemoveHUTaxTab runs, and both
	 * createOrstore and validateObject skip their work while it is false.
	 */
	private boolean hasHUTaxExportSettings;
	private ABSResourceBundle res;
	private JTabbedPane tabbedPane;

	/**
	 * Shared by the panel, the test action and the password dialog. It is null until
	 * mapObjectToPanel runs, and it is replaced by a fresh empty instance whenever loading gives
	 * nothing.
	 */
	private PlantTaxExportSettings plantTaxExportSettings = null;

	private JABSPresentationObject parentPresObj;

	private ChangeHUTaxPasswordDlg changePasswordDialog;

	/**
	 * setParentPresObj must run before jbInit so that plant and tabbedPane are set. Any failure
	 * while building the controls goes to ExceptionHandler and is not rethrown.
	 */
	public HUTaxPanel(JABSPresentationObject parentPresObj) {
		this.setParentPresObj(parentPresObj);
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	public void setParentPresObj(JABSPresentationObject parentPresObj) {
		this.parentPresObj = parentPresObj;
		// The cast means the parent must be a JPlant. Plant and tabbed pane are only assigned
		// here, so a different plant is picked up only by calling this method again.
		this.plant = ((JPlant) parentPresObj).getCurrentPlant();
		tabbedPane = ((JPlant) this.parentPresObj).getTabbedPane();
	}


	/**
	 * Runs after the password dialog. It copies the hash now held by the settings into the
	 * read-only field and marks the parent as changed. refreshTestBtn then re-evaluates the test
	 * button, because the password field may have just become filled.
	 */
	private void refreshPassword() {
		if (this.plantTaxExportSettings == null) return;
		this.txtPassword.setText(plantTaxExportSettings.getPasswordHash());
		parentPresObj.setSomethingChanged(true);
		refreshTestBtn();
	}

	private boolean isHUTaxExport() {
		return this.hasHUTaxExportSettings;
	}

	/**
	 * A null plant or an ID below zero counts as having no module. A server error is only logged,
	 * and it also counts as no module.
	 */
	private void retrieveSSAndModules() {
		if (plant != null && plant.getID() >= 0) {
			try {
				hasHUTaxExportSettings = ProxyAppServer.getInstance().hasModule(plant.getCode(), "HUNTAXEXPORT");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
				hasHUTaxExportSettings = false;
			}

		} else {
			hasHUTaxExportSettings = false;
		}
	}


	/**
	 * Copies every editable field into the shared settings. The password field already holds the
	 * hash, so copying it back leaves the stored hash unchanged. The last request number is
	 * display only and is never copied.
	 */
	private void mapPanelToObject() {
		if (plantTaxExportSettings == null) return;
		plantTaxExportSettings.setEnvironment(txtEnvironment.getText());
		plantTaxExportSettings.setLoginName(txtLoginName.getText());
		plantTaxExportSettings.setPasswordHash(txtPassword.getText());
		plantTaxExportSettings.setReplacementKey(txtReplacementKey.getText());
		plantTaxExportSettings.setSignatureKey(txtSignatureKey.getText());
		plantTaxExportSettings.setTaxNumber(txtTaxNumber.getText());
	}

	private void jbInit() throws Exception
	{

		// The bundle is loaded once. createControls needs it for every label, and createPanel
		// places the controls, so the order matters.
		if (this.res == null)
			res = ABSResourceBundle.getBundle("Plant_Res");
		createControls();
		createPanel();
	}

	// append the tab at the end
	private void addTab() {
		if (this.tabbedPane == null) return;
		// The index equals the current tab count, so insertTab appends: with four tabs, the new
		// tab gets index 4.
		this.indexOfTabHuTax = this.tabbedPane.getTabCount();
		this.tabbedPane.insertTab(
				res.getString("titleHUTaxExportInterface_Text"),
				null, this.taxPanel, null, indexOfTabHuTax);
	}
	private void removeTab() {
		if (this.tabbedPane == null) return;
		// The lookup is by localized title rather than by the stored index. indexOfTab gives -1
		// when no such tab exists, and then nothing is removed.
		indexOfTabHuTax = this.tabbedPane.indexOfTab(
				res.getString("titleHUTaxExportInterface_Text"));
		if (indexOfTabHuTax >= 0)
			this.tabbedPane.removeTabAt(indexOfTabHuTax);
	}

	/**
	 * Add or remove HU Tax tab according to the modules of the chosen plant
	 */
	public void addRemoveHUTaxTab() {
		// The flag must be refreshed before isHUTaxExport reads it.
		retrieveSSAndModules();
		// Removing first means repeated calls never leave two tax tabs, and a plant without the
		// module ends up with none.
		removeTab();
		// add if needed
		if (isHUTaxExport()) {
			addTab();
			mapObjectToPanel();
		}
	}

	private void mapObjectToPanel() {
		try {
			// Loads the settings stored under the plant ID. Any exception, including a null plant,
			// is treated the same as no stored settings.
			this.plantTaxExportSettings = (PlantTaxExportSettings) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant.getID(), PlantTaxExportSettings.class);
		} catch (Exception e) {
			this.plantTaxExportSettings = null; // something went wrong
		}
		// check if I have settings
		if (this.plantTaxExportSettings == null) {
			emptyFields();
			refreshTestBtn();
			// exit, infos are in the emptyFields
			return;
		}
		txtEnvironment.setText(plantTaxExportSettings.getEnvironment());
		txtLoginName.setText(plantTaxExportSettings.getLoginName());
		txtPassword.setText(plantTaxExportSettings.getPasswordHash());
		txtReplacementKey.setText(plantTaxExportSettings.getReplacementKey());
		txtSignatureKey.setText(plantTaxExportSettings.getSignatureKey());
		txtTaxNumber.setText(plantTaxExportSettings.getTaxNumber());
		// zero means no request done yet
		txtLastRequestNumber.setText(plantTaxExportSettings.getRequestSequenceNR() > 0
				? String.valueOf(plantTaxExportSettings.getRequestSequenceNR()) : "");
	}

	/**
	 * Replaces the settings with a new instance bound to the plant ID, or to -1 without a plant,
	 * so a later save has an object to store. The caller runs refreshTestBtn afterwards, which
	 * disables the test button because the fields are now empty.
	 */
	private void emptyFields() {
		// provide an empty one
		plantTaxExportSettings = new PlantTaxExportSettings(plant != null ? plant.getID() : -1);
		txtPassword.setText(null);
		txtReplacementKey.setText(null);
		txtSignatureKey.setText(null);
		txtTaxNumber.setText(null);
		txtLoginName.setText(null);
		txtEnvironment.setText(null);
		txtLastRequestNumber.setText("");
	}

	/**
	 * idx is the row argument of each add call. The title takes row 1. The last-request and login
	 * labels take rows 2 and 3, while combinedPanel starts at the saved row indx (2) with a span
	 * of 2. It holds the two fields stacked on the left and the test button beside them. Password
	 * then takes row 4, tax number 5, signature key 6, replacement key 7 and environment 8.
	 */
	private void createPanel() {

		JPanel upperPanel = new JPanel(new BorderLayout());
		JPanel combinedPanel = new JPanel(new BorderLayout());
		upperPanel.add(txtLastRequestNumber, BorderLayout.NORTH);
		upperPanel.add(txtLoginName, BorderLayout.SOUTH);
		combinedPanel.add(upperPanel, BorderLayout.WEST);
		combinedPanel.add(btnTest, BorderLayout.CENTER);

		JPanel p = new JPanel(new BorderLayout());
		p.add(txtPassword, BorderLayout.WEST);
		p.add(btnModify, BorderLayout.CENTER);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int idx = 1;
		panel.addFilledComponent(titleHuTaxInterface, idx++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		int indx = idx;
		panel.addAnchoredComponent(lblLastRequestNumber, idx++, 1, 1, 1, GridBagConstraints.WEST);
		panel.addAnchoredComponent(lblLoginName, idx++, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(combinedPanel, indx, 2, 1, 2);
		panel.addAnchoredComponent(lblPassword, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(p, idx++, 2, 1, 1);

		panel.addAnchoredComponent(lblTaxNumber, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(txtTaxNumber, idx++, 2, 1, 1);
		panel.addAnchoredComponent(lblSignatureKey, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(txtSignatureKey, idx++, 2, 1, 1);
		panel.addAnchoredComponent(lblReplacementKey, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(txtReplacementKey, idx++, 2, 1, 1);
		panel.addAnchoredComponent(lblEnvironment, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(txtEnvironment, idx++, 2, 1, 1);

		taxPanel = new JPanel(new BorderLayout());
		// Placing the grid in NORTH gives it its preferred height at the top instead of stretching
		// it over the whole tab.
		taxPanel.add(panel, BorderLayout.NORTH);
	}



	private void createControls() {
		titleHuTaxInterface = new JABSFaddingLabel();
		titleHuTaxInterface.setText(res.getString("titleHUTaxExportInterface_Text"));

		lblLastRequestNumber = new JABSLabel();
		lblLastRequestNumber.setText(res.getString("lblLastReqNr_Text"));
		txtLastRequestNumber = new JABSRedisplayField();
		txtLastRequestNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_6_FIELD);
		lblLastRequestNumber.setLabelFor(txtLastRequestNumber);

		lblLoginName = new JABSLabel();
		lblLoginName.setText(res.getString("lblLoginName_Text"));
		// Each editable field is an anonymous subclass whose postRemoveOrInsert calls
		// refreshTestBtn. Every insert or removal therefore re-checks the test button and flags
		// the parent as changed.
		txtLoginName = new JABSStringTextFieldPRI(){
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtLoginName.setNoOfChars(50);
		txtLoginName.setPreferredSize(ABSGridBagPanel.MEDIUM_6_FIELD);
		txtLoginName.setVisible(true);
		lblLoginName.setLabelFor(txtLoginName);

		lblPassword = new JABSLabel();
		lblPassword.setText(res.getString("password_Text"));
		txtPassword = new JABSPasswordField();
		txtPassword.setNoOfChars(40);
		// Disabled and read-only: the hash shown here changes only through the modify button's
		// dialog or when settings are loaded.
		txtPassword.setEditable(false);
		txtPassword.setEnabled(false);
		txtPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPassword.setLabelFor(txtPassword);

		lblTaxNumber = new JABSLabel();
		lblTaxNumber.setText(res.getString("lblTaxNr_Text"));
		txtTaxNumber = new JABSStringTextFieldPRI(){
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtTaxNumber.setNoOfChars(50);
		txtTaxNumber.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
		txtTaxNumber.setVisible(true);
		lblTaxNumber.setLabelFor(txtTaxNumber);

		lblSignatureKey = new JABSLabel();
		lblSignatureKey.setText(res.getString("lblSignatureKey_Text"));
		txtSignatureKey = new JABSStringTextFieldPRI(){
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtSignatureKey.setNoOfChars(50);
		txtSignatureKey.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
		txtSignatureKey.setVisible(true);
		lblSignatureKey.setLabelFor(txtSignatureKey);

		lblReplacementKey = new JABSLabel();
		lblReplacementKey.setText(res.getString("lblReplacementKey_Text"));
		txtReplacementKey = new JABSStringTextFieldPRI(){
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtReplacementKey.setNoOfChars(50);
		txtReplacementKey.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
		txtReplacementKey.setVisible(true);
		lblReplacementKey.setLabelFor(txtReplacementKey);

		lblEnvironment = new JABSLabel();
		lblEnvironment.setText(res.getString("lblEnvironment_Text"));
		txtEnvironment = new JABSStringTextFieldPRI(){
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtEnvironment.setNoOfChars(100);
		txtEnvironment.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
		txtEnvironment.setVisible(true);
		txtEnvironment.setToolTipText("https://api-test.onlineszamla.nav.gov.hu/invoiceService/ or https://api.onlineszamla.nav.gov.hu/invoiceService/");
		lblEnvironment.setLabelFor(txtEnvironment);

		btnModify = new JABSButton();
		btnModify.setText(null);
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/NewLook/RefreshGrid.gif"));
		// Opens the password dialog, which writes a new hash into the shared settings.
		btnModify.addActionListener((ActionEvent e) -> {
			actionChangeCredentials();
		});
		btnModify.setPreferredSize(new Dimension(50, 25));

		btnTest = new JABSButton();
		btnTest.setText("Test Credentials");
		btnTest.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/NewLook/TestRun.gif"));
		btnTest.addActionListener((ActionEvent e) -> {
			actionTestCredentials();
		});
		btnTest.setPreferredSize(new Dimension(180, 35));
		btnTest.setVisible(true);
		// Starts disabled. refreshTestBtn enables it once every field is filled.
		btnTest.setEnabled(false);
	}




	/**
	 * Copies the fields into the shared settings and stops with an error dialog if they are not
	 * valid. Otherwise the server tests the values as entered, whether or not they are saved. The
	 * cursor is reset in the finally block on every path, including the early return from the
	 * catch.
	 */
	private void actionTestCredentials() {
		// create Object
		PlantTaxExportSettings taxSettings = createPlantSettings();
		if (taxSettings == null || ! taxSettings.isValid()) {
			JOptionPane.showMessageDialog(btnTest, res.getString("msgNotAllCredentials"), res.getString("msgNotAllCredentials"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		String receivedMessage = "";
		String[] splittedMessage = null;
		try {
			btnTest.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
			// call the server
			receivedMessage = ProxyAppServer.getInstance().getBillingMgr().testHuTaxToken(taxSettings);
			// show
			JOptionPane.showMessageDialog(btnTest, receivedMessage, res.getString("msgInfo"), JOptionPane.INFORMATION_MESSAGE);
			// take over the request number the test stored; the fields keep what was entered
			try {
				// Only the request number is taken from the stored settings. The other loaded
				// values are discarded, so the user's unsaved entries stay. Because taxSettings is
				// the shared object, this number is also saved by a later createOrstore.
				taxSettings.setRequestSequenceNR(((PlantTaxExportSettings) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant.getID(), PlantTaxExportSettings.class)).getRequestSequenceNR());
			} catch (Exception e) {
				// settings not stored yet, so the test stored no number
			}
			// The number is shown only when positive: 0 gives an empty field, and 17 gives "17".
			txtLastRequestNumber.setText(taxSettings.getRequestSequenceNR() > 0 ? String.valueOf(taxSettings.getRequestSequenceNR()) : "");
		} catch (Exception e ) {
			JOptionPane.showMessageDialog(btnTest, res.getString("lblTestFailed"),
					res.getString("lblTestFailed"), JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			btnTest.setCursor(Cursor.getDefaultCursor());
		}
	}

	private PlantTaxExportSettings createPlantSettings() {
		// Returns the shared instance itself, so whatever the caller sets on it is what
		// createOrstore saves.
		mapPanelToObject();
		return this.plantTaxExportSettings;
	}


	// called by the text fields on every change
	protected void refreshTestBtn() {
		// The parent is marked as changed on every call, including calls made while settings are
		// being loaded. The button is disabled if any field is empty and enabled once all of them
		// are filled.
		if (this.parentPresObj != null) this.parentPresObj.setSomethingChanged(true); // call parent method
		if (! settingsFilled()) {
			btnTest.setEnabled(false);
			return;
		}
		if (! btnTest.isEnabled() && settingsFilled()) {
			btnTest.setEnabled(true);
		}
	}

	private boolean settingsFilled() {
		// All six fields are required. The password field counts as filled only after a hash has
		// been loaded or set through the dialog.
		return txtLoginName.isFilled()
				&& txtEnvironment.isFilled()
				&& txtPassword.isFilled()
				&& txtReplacementKey.isFilled()
				&& txtSignatureKey.isFilled()
				&& txtTaxNumber.isFilled();
	}



	private void actionChangeCredentials() {
		// A null parent gives a null owner frame for the dialog.
		Frame frame = this.parentPresObj != null ? parentPresObj.getParentFrame() : null;
		try {
			if(changePasswordDialog!=null)
				changePasswordDialog=null;

			// take over the current values of the panel
			this.mapPanelToObject();

			changePasswordDialog = new ChangeHUTaxPasswordDlg(frame);
			changePasswordDialog.setTitle(res.getString("changePassw_Text"));
			changePasswordDialog.setVisible(true);

			// refresh in panel
			refreshPassword();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), frame);
		}
	}

	/**
	 * An inner class, so it shares the panel's res and plantTaxExportSettings.
	 */
	public class ChangeHUTaxPasswordDlg extends ABSSelectionDialog
	{
		private JLabel lblPassw;
		private JABSStringTextField txtPassw;

		public ChangeHUTaxPasswordDlg(Frame frame)
		{
			super(frame, false, true, "");

			if (res == null)
				res = ABSResourceBundle.getBundle("Plant_Res");
			titleFaddingLabel.setText(res.getString("changePassw_Text"));
		}

		@Override
		public boolean actionOk() {
			// Only the hash of the typed text is kept, and it replaces any previous hash.
			plantTaxExportSettings.setPasswordHash(encrypt(txtPassw.getText()));
			return true;
		}

		private String encrypt(String text) {
			String result = null;
			try {
				ABSEncryption absEncryption =
						new ABSEncryptionFactory().getABSEncryption("SHA512");
				// The factory is asked for "SHA512", and -1 is passed through unchanged. Any
				// exception makes this method return null, which then becomes the stored hash.
				return absEncryption.encrypt(text, -1);
			} catch (Exception e1) {
				result = null;
			}
			return result;
		}

		@Override
		public void initializeMainPanel() throws Exception {
			// The bundle is loaded here if it is not loaded yet. The dialog has a single row: the
			// password label and a field that fills horizontally.
			if (res == null)
				res = ABSResourceBundle.getBundle("Plant_Res");

			btnOk.setText(res.getString("btnOK_text"));
			btnOk.setPreferredSize(new Dimension(150, 35));

			lblPassw = new JLabel();
			lblPassw.setText(res.getString("password_Text"));
			txtPassw = new JABSStringTextField();
			txtPassw.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

			mainPanel = new ABSGridBagPanel();
			int idx = 1;
			mainPanel.addComponent(lblPassw, idx, 1, 1, 1);
			mainPanel.addFilledComponent(txtPassw, idx++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

		}
	}

	public void createOrstore() throws ServerArchipelException {
		// only if the module is active
		if (isHUTaxExport()) {
			mapPanelToObject();
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreateOrUpdate(plantTaxExportSettings);
		}
	}
	public JComponent getFirstComponent() {
		return txtLoginName;
	}

	/**
	 * Always true when the module is inactive. Otherwise an invalid or missing settings object
	 * shows a message and returns false.
	 */
	public boolean validateObject() {
		if (isHUTaxExport()) {
			mapPanelToObject();
			if (plantTaxExportSettings == null  || !plantTaxExportSettings.isValid())
				JOptionPane.showMessageDialog(null, res.getString("msgNotAllTaxCredentials"));
			return plantTaxExportSettings != null ? plantTaxExportSettings.isValid() : false;
		} else {
			return true;
		}
	}
}
