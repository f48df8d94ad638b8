/*
 * Builds and runs a Swing tab for a plant's credit card gateway settings: the environment (test,
 * with a test API address, or live), client IP, source key and PIN, encrypted web portal
 * credentials for live and test, and a minimum payment amount. The owning JPlant presentation
 * object supplies the plant and the tabbed pane. addRemoveCreditCardTab asks the server for the
 * user's authorisation, the plant's gateway setting and its module, and shows and loads the tab
 * only when all three allow it. Field edits flag the parent as changed and switch the test button
 * on or off. store, validateObject, the test button and the change-credentials dialog all work on
 * one shared PlantCreditCardEBC object, filled from the fields by mapPanelToObject.
 */
package obvatia.forms.plant;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.billing.ChangeCreditCardGatewayCredentialsDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSIPField;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextFieldPRI;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSTestEPayButton;
import obvatia.util.ABSCripto;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Not a component itself: it owns creditCardPanel and inserts it into, or removes it from, the
 * parent's tabbed pane.
 */
public class CreditCardUsaEPayPanel {
	private JABSRadioButton rbEBCTestEnvironment;
	private JABSRadioButton rbEBCLiveEnvironment;
	private JABSLabel lblClientIP;
	private JABSIPField txtClientIP;

	private JABSLabel lblEBCEnvironment;
	private JABSLabel lblEBCTestAPI;
	private JABSStringTextFieldPRI txtEBCTestAPI;
	private JABSRedisplayField txtEBCSourceKey;
	private JABSLabel lblEBCSourceKey;
	private JABSPasswordField txtEBCPIN;
	private JABSLabel lblEBCPIN;
	private JABSFaddingLabel titleCreditCardInterface;
	private ButtonGroup groupOfButtons;
	private JABSButton btnModify;
	private JABSButton btnTest;
	protected ChangeCreditCardGatewayCredentialsDlg changeCreditCardGatewayCredentialsDialog;
	/**
	 * Set to the tab count when the tab is added and to the found index, or -1, when it is
	 * removed; it is only read inside addTab and removeTab.
	 */
	private int indexOfTabCC = 0;
	private JPanel creditCardPanel; // USaePay panel gets added in this panel. This
	// panel content changes depending on the credit card interface gateway setting
	private Plant plant;
	/**
	 * These three values are filled by retrieveSSAndModules, and isUsaEPayGateway needs all of
	 * them to pass.
	 */
	private boolean hasCreditCardSettings;
	private boolean sysuserAthorised;
	private int creditCardGateWay;
	private ABSResourceBundle res;
	private JTabbedPane tabbedPane; // this panel resides on a tabbed pane. This tabbed pane needs to be refreshed. It
	// is set up in the setParentPresObj() method
	/*
	 * This is the DTO that contains the entire credit card settings information
	 */
	private PlantCreditCardEBC plantCreditCardEBC = null;
	/**
	 * Receives the something-changed flag from the field listeners and supplies the frame for
	 * dialogs.
	 */
	private JABSPresentationObject parentPresObj;

	private JABSFaddingLabel titleWebPortalSettings;
	private JABSStringTextFieldPRI txtWebPortalUserID;
	private JABSPasswordField txtWebPortalPassword;
	private JABSStringTextFieldPRI txtWebPortalSecurityId;
	private JABSLabel lblWebPortalPassword;
	private JABSLabel lblWebPortalSecurityId;
	private JABSLabel lblWebPortalUserID;
	private JABSFaddingLabel titleWebPortalSettingsTest;
	private JABSStringTextFieldPRI txtWebPortalTestUserID;
	private JABSPasswordField txtWebPortalTestPassword;
	private JABSStringTextFieldPRI txtWebPortalTestSecurityId;
	private JABSRealTextField txtMinPaymentAmount;
	private JABSLabel lblMinPaymentAmount;
	private JABSLabel lblCurrencyCode;

	/**
	 * setParentPresObj runs before jbInit, so plant and tabbedPane are set before any control
	 * exists; an exception while building the controls goes to ExceptionHandler instead of leaving
	 * the constructor.
	 */
	public CreditCardUsaEPayPanel(final JABSPresentationObject jabsPresentationObject) {
		super();
		setParentPresObj(jabsPresentationObject);
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The argument must be a JPlant, because it is cast here; plant and tabbedPane are read from
	 * it once, at this point.
	 */
	public void setParentPresObj(final JABSPresentationObject parentPresObj) {
		this.parentPresObj = parentPresObj;
		plant = ((JPlant) parentPresObj).getCurrentPlant();
		tabbedPane = ((JPlant) parentPresObj).getTabbedPane();
	}

	/**
	 * Called after the change-credentials dialog returns: shows the source key and PIN as they now
	 * stand in the shared settings object, then clears the parent's changed flag.
	 */
	private void refreshPinAndSourceKey() {
		if (plantCreditCardEBC == null) {
			return;
		}
		txtEBCSourceKey.setText(plantCreditCardEBC.getSourceKey());
		txtEBCPIN.setText(plantCreditCardEBC.getPinCode());
		parentPresObj.setSomethingChanged(false);
	}

	/**
	 * Checks if the current gateway is the use-EPay gateway The current gateway
	 * settings are kep it in this.creditCardGateWay This value is retrieved in the
	 * retrieveSSAndModules within this class
	 * 
	 * @return - true if the current interface is set-up as USaePay
	 */
	private boolean isUsaEPayGateway() {
		// Example: the module is present and the user is authorised, but the gateway setting is 2,
		// so the result is false, the tab stays hidden and store does nothing.
		return (hasCreditCardSettings && sysuserAthorised && creditCardGateWay == 1);
	}

	/**
	 * Retrieves the System security level for the currently loggged in SysUser and
	 * the credit card interface setting for the current plant
	 */
	private void retrieveSSAndModules() {
		// With no plant or a negative plant ID the server is not asked and all three values fall
		// back to defaults, so the gateway check fails.
		if (plant == null || plant.getID() < 0) {
			sysuserAthorised = false;
			creditCardGateWay = 0;
			hasCreditCardSettings = false;
			return;
		}
		// Each server query has its own try, so one failure falls back to its default, false or 0,
		// without skipping the queries after it.
		try {
			SysUserProfile sysUser = ProxyAppServer.getInstance().getSysUserProfile();
			sysuserAthorised = sysUser.isCreditCardAuthorised();
		} catch (final Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			sysuserAthorised = false;
		}
		try {
			// The setting is cast to Integer and unboxed; a null or non-Integer value throws, and
			// the catch below turns that into 0.
			creditCardGateWay = (Integer) ProxyAppServer.getInstance().getSettingValue(plant,
					"CREDITCARDGATEWAY");
		} catch (final Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			creditCardGateWay = 0;
		}
		try {
			hasCreditCardSettings = ProxyAppServer.getInstance().hasModule(plant.getCode(),
					"CREDITCARDINTERFACE");
		} catch (final Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			hasCreditCardSettings = false;
		}
	}

	/*
	 * Copies the panel contents into the settings object, encrypting the web
	 * portal credentials
	 */
	private void mapPanelToObject() {
		// Does nothing until mapObjectToPanel or emptyFields has created the settings object.
		if (plantCreditCardEBC == null) {
			return;
		}
		// Only the live radio button is checked, so any state other than live is stored as the
		// test environment.
		plantCreditCardEBC.setEnvironment(
				rbEBCLiveEnvironment.isSelected() ? PlantCreditCardEBC.ENVIRONMENT_PRODUCTION
						: PlantCreditCardEBC.ENVIRONMENT_TEST);
		plantCreditCardEBC.setPinCode(txtEBCPIN.getText());
		plantCreditCardEBC.setSourceKey(txtEBCSourceKey.getText());
		// An empty client IP is stored as null, not as an empty string.
		plantCreditCardEBC.setClientIP(txtClientIP.isFilled() ? txtClientIP.getText() : null);
		// The test API address is kept only while the test environment is selected and filled; in
		// live it is cleared.
		if (rbEBCTestEnvironment.isSelected() && txtEBCTestAPI.isFilled()) {
			plantCreditCardEBC.setTestApi(txtEBCTestAPI.getText());
		} else {
			plantCreditCardEBC.setTestApi(null);
		}
		// The six web portal values are encrypted before they go into the object. If one
		// encryption throws, the later setters are skipped and keep their earlier values, and the
		// error is reported.
		try {
			plantCreditCardEBC.setUserID(ABSCripto.encryptPassword(txtWebPortalUserID.getText()));
			plantCreditCardEBC.setPassword(ABSCripto.encryptPassword(txtWebPortalPassword.getText()));
			plantCreditCardEBC.setSecurityID(ABSCripto.encryptPassword(txtWebPortalSecurityId.getText()));

			plantCreditCardEBC.setTestUserID(ABSCripto.encryptPassword(txtWebPortalTestUserID.getText()));
			plantCreditCardEBC.setTestPassword(ABSCripto.encryptPassword(txtWebPortalTestPassword.getText()));
			plantCreditCardEBC.setTestSecurityID(ABSCripto.encryptPassword(txtWebPortalTestSecurityId.getText()));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// Runs even when encryption failed above, so the amount is still copied.
		plantCreditCardEBC.setMinPaymentAmount(txtMinPaymentAmount.getValue());
	}

	/**
	 * The controls must exist before createPanel lays them out, and both steps need the resource
	 * bundle for their texts.
	 */
	private void jbInit() throws Exception {
		/*
		 * Load the resource bundle of the PlantForm if not loaded already
		 */
		if (res == null) {
			res = ABSResourceBundle.getBundle("Plant_Res");
		}
		createControls();
		createPanel();
	}

	/**
	 * Add the tab that holds the credit card panel on the tabbed pane
	 */
	private void addTab() {

		if (tabbedPane == null) {
			return;
		}
		// Appends the tab at the end, since the current tab count is the index one past the last
		// tab.
		indexOfTabCC = tabbedPane.getTabCount();
		tabbedPane.insertTab(res.getString("titleCreditCardInterface_Text"), null, creditCardPanel, null, indexOfTabCC);
	}

	/**
	 * remove the tab for the USAePay Credit card interface
	 */
	private void removeTab() {
		if (tabbedPane == null) {
			return;
		}
		// The tab is found by its title, not by the stored index, so it is found even if other
		// tabs have moved it; -1 means it is not there.
		indexOfTabCC = tabbedPane.indexOfTab(res.getString("titleCreditCardInterface_Text"));
		if (indexOfTabCC >= 0) {
			tabbedPane.removeTabAt(tabbedPane.indexOfTab(res.getString("titleCreditCardInterface_Text")));
		}
	}

	/**
	 * Method to be called to determine if the tab is added or removed to the
	 * tabbedPane passed when setParentPresObj Criteria: - the plant has the credit
	 * card interface module - the loggedIn user is authorised for credit cards -
	 * the gateway setting for the plant is usaePay
	 */
	public void addRemoveCreditCardTab() {
		// The order matters: the flags are refreshed first, and any old tab is removed before one
		// is added, so repeated calls never insert it twice. Settings are loaded only when the tab
		// is shown.
		retrieveSSAndModules();
		removeTab();
		if (isUsaEPayGateway()) {
			addTab();
			mapObjectToPanel();
		}
	}

	/**
	 * Retrieve the info from the server side about the credit card gateway settings
	 * for the current plant 1. plantCreditCardEBC holds the configuration data 2.
	 * populate the credit card panel fields with the configuration information
	 */
	private void mapObjectToPanel() {
		try {
			// A load error is reported and hides the tab, so the stored settings are not replaced
			// by an empty settings object.
			plantCreditCardEBC = (PlantCreditCardEBC) ProxyAppServer.getInstance().getPlantMgr()
					.genericLoad(plant.getID(), PlantCreditCardEBC.class);
		} catch (Exception e) {
			// Clearing hasCreditCardSettings makes isUsaEPayGateway false, so store and
			// validateObject skip this panel until the next addRemoveCreditCardTab.
			ExceptionHandler.handle(e);
			plantCreditCardEBC = null;
			hasCreditCardSettings = false;
			removeTab();
			return;
		}
		// The server returned no settings for this plant, so the fields are cleared and a new,
		// blank object is started.
		if (plantCreditCardEBC == null) {
			emptyFields();
			return;
		}
		rbEBCLiveEnvironment.setSelected(plantCreditCardEBC.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_PRODUCTION);
		rbEBCTestEnvironment.setSelected(plantCreditCardEBC.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_TEST);
		txtEBCPIN.setText(plantCreditCardEBC.getPinCode());
		txtEBCSourceKey.setText(plantCreditCardEBC.getSourceKey());
		txtClientIP.setText(plantCreditCardEBC.getClientIP());
		// Decryption is the reverse of the encryption in mapPanelToObject; if one value fails, the
		// remaining fields in this block are not filled and the error is reported.
		try {
			txtWebPortalUserID.setText(ABSCripto.decryptPassword(plantCreditCardEBC.getUserID()));
			txtWebPortalPassword.setText(ABSCripto.decryptPassword(plantCreditCardEBC.getPassword()));
			txtWebPortalSecurityId.setText(ABSCripto.decryptPassword(plantCreditCardEBC.getSecurityID()));

			txtWebPortalTestUserID.setText(ABSCripto.decryptPassword(plantCreditCardEBC.getTestUserID()));
			txtWebPortalTestPassword.setText(ABSCripto.decryptPassword(plantCreditCardEBC.getTestPassword()));
			txtWebPortalTestSecurityId.setText(ABSCripto.decryptPassword(plantCreditCardEBC.getTestSecurityID()));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Matches mapPanelToObject: a test API address is shown only for the test environment.
		if (plantCreditCardEBC.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_TEST) {
			txtEBCTestAPI.setText(plantCreditCardEBC.getTestApi());
		} else {
			txtEBCTestAPI.setText(null);
		}
		// The currency code label and the number of decimals come from the default currency of the
		// plant's country; the decimals are set before the stored amount is placed in the field.
		lblCurrencyCode.setText(plant.getCountry().getDefaultCurrency().getCode());
		txtMinPaymentAmount.setFractionDigits(plant.getCountry().getDefaultCurrency().getInvoiceAmountDecimals());
		txtMinPaymentAmount.setValue(plantCreditCardEBC.getMinPaymentAmount());	
	}

	/**
	 * Clear the contents of the credit card tab and start with a new settings
	 * object for the current plant
	 */
	private void emptyFields() {
		// Uses -1 as the plant ID when there is no plant, and selects the test environment by
		// default.
		plantCreditCardEBC = new PlantCreditCardEBC(plant != null ? plant.getID() : -1);
		rbEBCTestEnvironment.setSelected(true);
		txtEBCPIN.setText(null);
		txtEBCSourceKey.setText(null);
		txtClientIP.setText(null);
		txtEBCTestAPI.setText(null);
		/*
		 * Erase data from EBC web portal related fields
		 */
		txtWebPortalUserID.setText(null);
		txtWebPortalPassword.setText(null);
		txtWebPortalSecurityId.setText(null);
		txtWebPortalTestUserID.setText(null);
		txtWebPortalTestPassword.setText(null);
		txtWebPortalTestSecurityId.setText(null);	
		txtMinPaymentAmount.setText(null);
	}

	/**
	 * The upper grid holds the title, the environment (the test button beside its API field, then
	 * live), the client IP, and the source key and PIN stacked beside the Modify and Test buttons.
	 * The lower grid holds live credentials in columns 2 to 3, test credentials in column 4, and
	 * then the minimum amount with its currency code.
	 */
	private void createPanel() {
		final JPanel radioButtonsPanel = new JPanel(new GridLayout(2, 1));
		final JPanel combinedPanel = new JPanel(new BorderLayout());
		combinedPanel.add(rbEBCTestEnvironment, BorderLayout.WEST);
		combinedPanel.add(txtEBCTestAPI, BorderLayout.CENTER);
		combinedPanel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		final JPanel leftPanel = new JPanel(new GridLayout(2, 1));
		leftPanel.add(txtEBCSourceKey);
		leftPanel.add(txtEBCPIN);
		leftPanel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		final JPanel p2 = new JPanel(new BorderLayout());
		p2.add(btnModify, BorderLayout.WEST);
		p2.add(btnTest);

		final JPanel p = new JPanel(new BorderLayout());
		p.add(leftPanel, BorderLayout.WEST);
		p.add(p2, BorderLayout.CENTER);

		radioButtonsPanel.add(combinedPanel);
		radioButtonsPanel.add(rbEBCLiveEnvironment);
		/*
		 * The new panel where all the credit card controls are layed out
		 */
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int idx = 1;
		panel.addFilledComponent(titleCreditCardInterface, idx, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		panel.addAnchoredComponent(lblEBCEnvironment, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(radioButtonsPanel, idx, 2, 1, 1);
		idx++;
		panel.addAnchoredComponent(lblClientIP, idx, 1, 1, 1, GridBagConstraints.WEST);
		panel.addComponent(txtClientIP, idx, 2, 1, 1);
		idx++;
		panel.addAnchoredComponent(lblEBCSourceKey, idx, 1, 1, 1, GridBagConstraints.WEST);
		// Spans two rows, because the PIN label on the next row has no component of its own beside
		// it; the stacked key and PIN fields line up with the two labels.
		panel.addComponent(p, idx, 2, 1, 2);
		idx++;
		panel.addAnchoredComponent(lblEBCPIN, idx, 1, 1, 1, GridBagConstraints.WEST);
		/*
		 * Web Portal Settings Panel
		 */
		ABSGridBagPanel webPortalSettingsPanel = new ABSGridBagPanel();
		idx = 1;
		webPortalSettingsPanel.addFilledComponent(titleWebPortalSettings, idx, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		webPortalSettingsPanel.addFilledComponent(titleWebPortalSettingsTest, idx, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		webPortalSettingsPanel.addComponent(lblWebPortalUserID, idx, 1, 1, 1);
		webPortalSettingsPanel.addComponent(txtWebPortalUserID, idx, 2, 2, 1);
		webPortalSettingsPanel.addComponent(txtWebPortalTestUserID, idx, 4, 1, 1);
		idx++;
		webPortalSettingsPanel.addComponent(lblWebPortalPassword, idx, 1, 1, 1);
		webPortalSettingsPanel.addComponent(txtWebPortalPassword, idx, 2, 2, 1);
		webPortalSettingsPanel.addComponent(txtWebPortalTestPassword, idx, 4, 1, 1);
		idx++;
		webPortalSettingsPanel.addComponent(lblWebPortalSecurityId, idx, 1, 1, 1);
		webPortalSettingsPanel.addComponent(txtWebPortalSecurityId, idx, 2, 2, 1);
		webPortalSettingsPanel.addComponent(txtWebPortalTestSecurityId, idx, 4, 1, 1);
		idx++;
		webPortalSettingsPanel.addAnchoredComponent(lblMinPaymentAmount, idx, 1, 1, 1, GridBagConstraints.WEST);		
		webPortalSettingsPanel.addComponent(txtMinPaymentAmount, idx, 2, 1, 1);
		webPortalSettingsPanel.addComponent(lblCurrencyCode, idx, 3, 1, 1);
		
		// This is the component placed on the tab by addTab.
		creditCardPanel = new JPanel(new BorderLayout());
		creditCardPanel.add(panel, BorderLayout.NORTH);
		creditCardPanel.add(webPortalSettingsPanel, BorderLayout.CENTER);
	}

	private void createControls() {
		titleCreditCardInterface = new JABSFaddingLabel();
		titleCreditCardInterface.setText(res.getString("titleCreditCardInterface_Text"));
		lblEBCEnvironment = new JABSLabel();
		lblEBCEnvironment.setText(res.getString("lblEnvironment_Text"));
		rbEBCTestEnvironment = new JABSRadioButton(res.getString("lblTestApi_Text"));
		rbEBCLiveEnvironment = new JABSRadioButton(res.getString("lblLive_Text"));
		// Selecting one button in the group deselects the other, so both listeners fire on a
		// switch; each handler acts only on its SELECTED event.
		rbEBCTestEnvironment.addItemListener(e -> changedEBCTestEnvironment(e));
		rbEBCLiveEnvironment.addItemListener(e -> changedEBCLiveEnvironment(e));
		groupOfButtons = new ButtonGroup();
		groupOfButtons.add(rbEBCTestEnvironment);
		groupOfButtons.add(rbEBCLiveEnvironment);
		lblEBCEnvironment.setLabelFor(rbEBCLiveEnvironment);
		lblEBCTestAPI = new JABSLabel();
		lblEBCTestAPI.setText(res.getString("lblTestApi_Text"));
		// Each edit of the test API address, and of the client IP below, rechecks whether the test
		// button may be enabled.
		txtEBCTestAPI = new JABSStringTextFieldPRI() {
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtEBCTestAPI.setNoOfChars(50);
		txtEBCTestAPI.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtEBCTestAPI.setVisible(true);
		lblEBCTestAPI.setLabelFor(txtEBCTestAPI);
		lblEBCPIN = new JABSLabel();
		lblEBCPIN.setText(res.getString("pin_Text"));
		txtEBCPIN = new JABSPasswordField();
		txtEBCPIN.setNoOfChars(50);
		// The PIN cannot be edited here; it changes only through the Modify dialog, and
		// refreshPinAndSourceKey shows the result.
		txtEBCPIN.setEnabled(false);
		txtEBCPIN.setEditable(false);
		txtEBCPIN.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEBCPIN.setLabelFor(txtEBCPIN);
		btnModify = new JABSButton();
		btnModify.setText(res.getString("lblChangePin_Text"));
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
		/*
		 * Action listener that brings up a dialog where the user can change the credit
		 * card credentials in order to validate the credit card gateway interface
		 */
		btnModify.addActionListener(e -> actionChangeCredentials());
		btnModify.setPreferredSize(new Dimension(110, 35));
		// The test button builds its request from the current panel values, copied first into the
		// shared settings object, which it returns.
		btnTest = new JABSTestEPayButton() {
			@Override
			public PlantCreditCardEBC createCreditCardCredentialsDTO() {
				mapPanelToObject();
				return plantCreditCardEBC;
			}
		};

		lblEBCSourceKey = new JABSLabel();
		lblEBCSourceKey.setText(res.getString("lblSourceKey_Text"));
		txtEBCSourceKey = new JABSRedisplayField();
		txtEBCSourceKey.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEBCSourceKey.setLabelFor(txtEBCSourceKey);

		lblClientIP = new JABSLabel();
		lblClientIP.setText(res.getString("lblClientIP_Text"));
		txtClientIP = new JABSIPField() {
			@Override
			public void postRemoveOrInsert() {
				refreshTestBtn();
			}
		};
		txtClientIP.setPositive(true);
		txtClientIP.setNoOfChars(20);
		txtClientIP.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtClientIP.setNotNull(true);
		lblClientIP.setLabelFor(txtClientIP);		
		/*
		 * Security credentials for EBC web portal
		 */
		titleWebPortalSettings = new JABSFaddingLabel();
		titleWebPortalSettings.setText(res.getString("titleWebPortalSettings_Text"));
		// Every edit of the user ID and security ID fields, live or test, marks the parent as
		// changed.
		txtWebPortalUserID = new JABSStringTextFieldPRI() {			
			@Override
			public void postRemoveOrInsert() {
				parentPresObj.setSomethingChanged(true);
			}
		};
		txtWebPortalUserID.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		txtWebPortalUserID.setNoOfChars(40);
		lblWebPortalUserID = new JABSLabel();
		lblWebPortalUserID.setText(res.getString("lblWebPortalUserID"));
		lblWebPortalUserID.setLabelFor(txtWebPortalUserID);
		txtWebPortalPassword = new JABSPasswordField();
		txtWebPortalPassword.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		txtWebPortalPassword.setNoOfChars(40);
		// The password fields have no edit hook. On focus loss the text is encrypted and compared
		// with the stored encrypted value, and the form is marked changed only if the two differ.
		txtWebPortalPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				try {
					String tempPassNew = ABSCripto.encryptPassword(txtWebPortalPassword.getText());
					// If the user changed the password we set the something changed flag
					if (ABSUtil.compareStrings(tempPassNew, plantCreditCardEBC.getPassword()) != 0)
						parentPresObj.setSomethingChanged(true);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				super.focusLost(e);
			}
		});
		lblWebPortalPassword = new JABSLabel();
		lblWebPortalPassword.setText(res.getString("lblWebPortalPassword"));
		lblWebPortalPassword.setLabelFor(txtWebPortalPassword);
		txtWebPortalSecurityId = new JABSStringTextFieldPRI() {			
			@Override
			public void postRemoveOrInsert() {
				parentPresObj.setSomethingChanged(true);
			}
		};
		txtWebPortalSecurityId.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		txtWebPortalSecurityId.setNoOfChars(40);
		lblWebPortalSecurityId = new JABSLabel();
		lblWebPortalSecurityId.setText(res.getString("lblWebPortalSecurityId"));
		lblWebPortalSecurityId.setLabelFor(txtWebPortalSecurityId);
		titleWebPortalSettingsTest = new JABSFaddingLabel();
		titleWebPortalSettingsTest.setText(res.getString("titleWebSettingsTest_Text"));
		txtWebPortalTestUserID = new JABSStringTextFieldPRI() {			
			@Override
			public void postRemoveOrInsert() {
				parentPresObj.setSomethingChanged(true);
			}
		};
		txtWebPortalTestUserID.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		txtWebPortalTestUserID.setNoOfChars(40);
		txtWebPortalTestPassword = new JABSPasswordField();
		txtWebPortalTestPassword.setNoOfChars(40);
		txtWebPortalTestPassword.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		txtWebPortalTestPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				try {
					String tempPassNew = ABSCripto.encryptPassword(txtWebPortalTestPassword.getText());
					// If the user changed the password we set the something changed flag
					if (ABSUtil.compareStrings(tempPassNew, plantCreditCardEBC.getTestPassword()) != 0)
						parentPresObj.setSomethingChanged(true);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				super.focusLost(e);
			}
		});
		txtWebPortalTestSecurityId = new JABSStringTextFieldPRI() {			
			@Override
			public void postRemoveOrInsert() {
				parentPresObj.setSomethingChanged(true);
			}
		};
		txtWebPortalTestSecurityId.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		txtWebPortalTestSecurityId.setNoOfChars(40);
		lblMinPaymentAmount = new JABSLabel();
		lblMinPaymentAmount.setText(res.getString("lblMinPaymentAmount"));
		lblCurrencyCode = new JABSLabel();
		
		txtMinPaymentAmount = new JABSRealTextField();
		txtMinPaymentAmount.setName("txtMinPaymentAmount");
		txtMinPaymentAmount.setNoOfChars(7);
		txtMinPaymentAmount.setPositive(true);
		// Objects.equals treats two null amounts as equal, so an empty field with no stored amount
		// does not mark a change.
		txtMinPaymentAmount.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only an amount that differs from the stored one marks the form as changed.
				if (!Objects.equals(txtMinPaymentAmount.getValue(), plantCreditCardEBC.getMinPaymentAmount()))
					parentPresObj.setSomethingChanged(true);
				super.focusLost(e);
			}
		});		
	}

	/**
	 * Selecting live clears and locks the test API field and drops its required rule, so an empty
	 * address no longer keeps the test button disabled.
	 */
	private void changedEBCLiveEnvironment(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {			
			txtEBCTestAPI.setNotNull(false);
			txtEBCTestAPI.setText(null);
			txtEBCTestAPI.setEditable(false);
			refreshTestBtn();
		}
	}

	/**
	 * Selecting test makes the test API field required and editable again; the test button stays
	 * disabled until the field is filled.
	 */
	private void changedEBCTestEnvironment(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {			
			txtEBCTestAPI.setNotNull(true);
			txtEBCTestAPI.setEnabled(true);
			txtEBCTestAPI.setEditable(true);
			refreshTestBtn();
		}
	}

	/**
	 * Enable or disable the test button depending on the critical fields for the
	 * credit card settings
	 */
	protected void refreshTestBtn() {
		// Every call marks the parent as changed, whatever started it.
		if (parentPresObj != null) {
			parentPresObj.setSomethingChanged(true);
		}
		// Example: test is selected, the client IP is filled and the test API is empty, so the
		// button is disabled; switching to live with the client IP filled enables it.
		if ((!txtClientIP.isFilled())
				|| (rbEBCTestEnvironment.isSelected() && !txtEBCTestAPI.isFilled())) {
			btnTest.setEnabled(false);
		} else {
			// The button is enabled only if it is currently disabled and the client IP, together
			// with the test API when in test, is filled.
			if (!btnTest.isEnabled()
					&& txtClientIP.isFilled()
					&& (rbEBCLiveEnvironment.isSelected() || (rbEBCTestEnvironment.isSelected() && txtEBCTestAPI.isFilled()))) {
				btnTest.setEnabled(true);
			}
		}
	}

	/**
	 * Copies the panel into the settings object and opens the dialog on that same object; when
	 * setVisible returns, the source key and PIN are reloaded from it. A failure is shown in a
	 * dialog over the parent frame, which may be null.
	 */
	private void actionChangeCredentials() {
		final Frame frame = (parentPresObj != null) ? parentPresObj.getParentFrame() : null;
		try {

			if (changeCreditCardGatewayCredentialsDialog != null) {
				changeCreditCardGatewayCredentialsDialog = null;
			}
			mapPanelToObject();
			changeCreditCardGatewayCredentialsDialog = new ChangeCreditCardGatewayCredentialsDlg(frame, plant,
					plantCreditCardEBC);
			changeCreditCardGatewayCredentialsDialog.setTitle(res.getString("btnChangeCCGateway"));
			changeCreditCardGatewayCredentialsDialog.setVisible(true);
			refreshPinAndSourceKey();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), frame);
		}
	}

	/**
	 * Saves only when the gateway check passes; otherwise nothing is sent. Server errors are
	 * thrown to the caller.
	 */
	public void store() throws ServerArchipelException {

		if (isUsaEPayGateway()) {
			mapPanelToObject(); // Ensure that the information from the panel is in the object
			ProxyAppServer.getInstance().getBillingMgr().resetPassword(plantCreditCardEBC);
		}
	}

	public JComponent getFirstComponent() {
		return rbEBCLiveEnvironment;
	}

	/**
	 * check if the object passed from the panel is valid
	 */
	public boolean validateObject() {
		// Returns true when the gateway check fails, so a plant without this gateway is not held
		// back. Otherwise the fields are copied in and isValid decides, and an invalid or missing
		// object also shows a message.
		if (isUsaEPayGateway()) {
			mapPanelToObject();
			if (plantCreditCardEBC == null || !plantCreditCardEBC.isValid()) {
				JOptionPane.showMessageDialog(null, res.getString("msgNotAllCredentials"));
			}
			return plantCreditCardEBC != null ? plantCreditCardEBC.isValid() : false;
		}
		return true;
	}
}
