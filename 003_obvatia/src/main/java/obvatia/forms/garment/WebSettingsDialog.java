/*
 * Lets a user edit one wearer's web-portal access: email, password, language and web-ordering
 * permission, plus welcome status, inactive date, last active time and lock time when the wearer
 * has a MUA profile. The constructor loads the customer's internet options and reads
 * hasWearerService and isMUA from the parent JWearer form. jbInit then builds a grid of fields,
 * filled from the wearer or from the customer defaults. enableFields switches fields on or off at
 * start-up and again each time the web-portal box changes. OK runs validateEmail, then
 * validatePassword, then a language check, writes the edited values back into the Wearer and its
 * MUA profile, and closes the dialog.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class WebSettingsDialog extends ABSSimpleDialog {

    /**
     * Supplies every label, message and combo entry; the combo boxes hold these localized strings,
     * and the code maps them back to numbers by comparing text with the same bundle entries.
     */
    static ABSResourceBundle res =
            ABSResourceBundle.getBundle("WebSettings_Res");

    JABSOKButton btnOk;
    JLabel lblCustomer = new JLabel();
    JABSRedisplayField txtCustomer = new JABSRedisplayField();
    JLabel lblWearer = new JLabel();
    JABSRedisplayField txtWearer = new JABSRedisplayField();
    JABSCheckBox cbWearerWebPortal = new JABSCheckBox();
    JLabel lblEmail = new JLabel();
    JLabel lblPassword = new JLabel();
    JABSPasswordField txtPassword = new JABSPasswordField();
    JLabel lblRetypePassword = new JLabel();
    JABSPasswordField txtRetypePassword = new JABSPasswordField();
    JLabel lblLanguage = new JLabel();
    LanguageComboBox cmbLanguage;
    JLabel lblAllowOrderingViaWeb = new JLabel();
    JABSComboBox cmbAllowOrderingViaWeb;
    JABSCheckBox cbLoginCredentials = new JABSCheckBox();
    /**
     * Set to true only by the email field's "text" listener; with addMode it decides whether
     * validateEmail asks the server for duplicates.
     */
    boolean isEmailChanged = false;

    JLabel lblWelcomeStatus = new JLabel();
    /**
     * This and the three MUA fields below are created only when muaWearerProfile is non-null in
     * jbInit, and stay null otherwise.
     */
    JABSComboBox cmbWelcomeStatus;
    JLabel lblInactiveDate = new JLabel();
    JABSDateField dfInactiveDate;
    JLabel lblLastActiveDate = new JLabel();
    JABSRedisplayField txtLastActiveDate;
    JLabel lblLockTime = new JLabel();
    JABSDateField dfLockTime;

    JABSPresentationObject parentDataEntryForm;
    Wearer wearer;
    WearerEmployment we;
    boolean addMode;

    /**
     * Read from application settings in jbInit; if that read fails they keep their defaults of 0
     * and false.
     */
    private int passwordComplexitySysSetting;
    private int minPassLengthSysSetting;
    private int defaultPasswordExpiration;
    private boolean isDefaultValue;
    /**
     * Holds the password text shown when the dialog opened, which may be the customer default;
     * validatePassword passes it to WEBUser as the previous password.
     */
    String oldPassword;
    Customer customer;
    CustomerInternetOptions cio;
    MUAWearerProfile muaWearerProfile;
    String currentEmail;
    /**
     * True only when the parent form is a JWearer whose hasWEARERSERVICE is set; it hides the
     * web-ordering combo and the login-credentials box.
     */
    boolean hasWearerService;
    /**
     * Can only be true when hasWearerService is, so the later casts of parentDataEntryForm to
     * JWearer under isMUA always succeed.
     */
    boolean isMUA;
    protected transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * Uses the main frame, no parent form and an empty wearer, so hasWearerService and isMUA both
     * end up false.
     */
    public WebSettingsDialog() {
        this(MainFrame.getInstance(), null, new Wearer(), new WearerEmployment(),
             false);
    }

    public WebSettingsDialog(Frame frame, JABSPresentationObject parentDataEntryForm,
                             Wearer wearer, WearerEmployment we, boolean addMode) {
        super(frame);
        setModal(true);
        this.parentDataEntryForm = parentDataEntryForm;
        this.wearer = wearer;
        this.we = we;
        this.addMode = addMode;
        // Fills cio before jbInit because the email and password defaults and enableFields read
        // it.
        customer = wearer.getCustomer();
        try {
            // With no customer an empty options object is used; if the server call fails, the
            // handler runs and cio stays null, which is why later code checks cio for null.
            if (customer == null) {
                cio = new CustomerInternetOptions();
            } else {
                cio = ProxyAppServer.getInstance().getCustomerMgr().getCustomerInternetOptionsForCustomer(customer.
                                getID());
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        muaWearerProfile = wearer.getMuaWearerProfile();
        // The instanceof test comes first, so a null or non-JWearer parent gives false instead of
        // a ClassCastException.
        hasWearerService = parentDataEntryForm instanceof JWearer && ((JWearer)
                parentDataEntryForm).hasWEARERSERVICE;
        isMUA = hasWearerService && ((JWearer)
                parentDataEntryForm).isMUACustomerAllow;

        try {
            // A failure while building is handled and then rethrown as IllegalStateException, so a
            // half-built dialog is never returned to the caller.
            jbInit();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            throw new IllegalStateException(e);
        }
        // pack runs after jbInit so the dialog is sized to the components that were actually
        // added.
        pack();
        centerDialog();
    }

    @Override
    public void jbInit() throws Exception {
        // Superclass set-up runs first; the title and fields are added on top of it.
        super.jbInit();
        setTitleDialog(res.getString("windowTitle"));
        // Used only to format the last active timestamp, e.g. as 05-03-2024 14:07:09.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The four settings are read together; if one throws, the ones after it keep their
        // defaults.
        try {
            passwordComplexitySysSetting = ProxyAppServer.getInstance().getIntegerSettingValue(
                            "PASSWORDCOMPLEXITY");
            minPassLengthSysSetting = ProxyAppServer.getInstance().getIntegerSettingValue(
                            "MINPASSWLENGTH");
            defaultPasswordExpiration = ProxyAppServer.getInstance().getIntegerSettingValue(
                            "DEFAULTPASSWEXPIRATION");
            isDefaultValue = ProxyAppServer.getInstance().isSettingUsedAsDefault(
                            "DEFAULTPASSWEXPIRATION");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        ABSGridBagPanel northPanel = new ABSGridBagPanel();

        // Email
        currentEmail = (wearer.getEmailAddress() != null &&
                        !wearer.getEmailAddress().equals("")) ?
                wearer.getEmailAddress() : cio != null ? cio.getWebWearersEmailAddress() : "";

        // Customer
        lblCustomer.setText(res.getString("lblCustomer"));
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // With no customer the field stays blank.
        if(customer != null) {
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName(), customer.isDisplayInactive());
        }

        // Wearer
        lblWearer.setText(res.getString("lblWearer"));
        txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtWearer.setText(String.valueOf(wearer.getWearerNumber()), wearer.getFullName(), wearer.isDisplayInactive());

        // WearerWebPortal
        final boolean initialWebWearer = wearer.isWebWearer();
        cbWearerWebPortal.setText(res.getString("cbWearerWebPortal"));
        cbWearerWebPortal.setSelected(wearer.isWebWearer());
        cbWearerWebPortal.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Example: a wearer opened as a web wearer is unchecked, so the inactive date
                    // becomes today and, when the customer's WELCOMEMETHOD setting parses to 0,
                    // the welcome status becomes NOT_SENT; checking a non-web wearer clears the
                    // date and sets WEARER_ACTIVE.
                    if (muaWearerProfile != null && cbWearerWebPortal.isSelected() != initialWebWearer) {
                        if (cbWearerWebPortal.isSelected()) {
                            dfInactiveDate.setDate(null);
                        } else {
                            dfInactiveDate.setDate(Date.valueOf(LocalDate.now()));
                        }

                        String customerWelcomeMethod = ((JWearer) parentDataEntryForm).
                            custstomerMUASettings.get("WELCOMEMETHOD");
                        // A missing WELCOMEMETHOD setting leaves the welcome status as it is; a
                        // non-numeric one makes parseInt throw NumberFormatException.
                        if (customerWelcomeMethod != null &&
                                Integer.parseInt(customerWelcomeMethod) == 0) {
                            if (cbWearerWebPortal.isSelected()) {
                                cmbWelcomeStatus.setSelectedItem(getWelcomeStatusText(WelcomeStatusType.WEARER_ACTIVE.
                                        getValue()));
                            } else {
                                cmbWelcomeStatus.setSelectedItem(getWelcomeStatusText(WelcomeStatusType.NOT_SENT.
                                        getValue()));
                            }
                        }
                    }

                    // Writes the flag into the wearer at once, not only on OK, so the isWebWearer
                    // checks in actionOK and validatePassword see the current box state.
                    wearer.setWebWearer(cbWearerWebPortal.isSelected());

                    enableFields();
                }
            });

        // email
        lblEmail.setText(res.getString("lblEmail"));
        emailAddressPanel = new GenericEmailAddressPanel();
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
        // Add mode takes the customer default when cio exists. Otherwise a non-null wearer address
        // wins, even an empty one; the customer default is used only for a null address, and an
        // empty string when cio is also null.
        emailAddressPanel.setEmailAddress(addMode && cio != null ? cio.getWebWearersEmailAddress() :
                                                                    wearer.getEmailAddress() != null ? wearer.getEmailAddress() :
                                                                    cio != null ? cio.getWebWearersEmailAddress() : "");
        // Whether the field is required depends on the web-wearer state at opening; toggling the
        // box does not change it.
        emailAddressPanel.getTxtEmailAddress().setNotNull(wearer.isWebWearer());
        // Added after the address is filled in, so the initial fill does not count as a change;
        // any property event refreshes the email-client button, while only "text" marks a change.
        emailAddressPanel.getTxtEmailAddress().addPropertyChangeListener(new
                PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("text".equals(evt.getPropertyName())) {
                    isEmailChanged = true;
                }
                emailAddressPanel.enableBtnOpenEmailClient();
            }
            });
        emailAddressPanel.enableBtnOpenEmailClient();

        // password
        lblPassword.setText(res.getString("lblPassword"));
        txtPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A stored encrypted password is decrypted for display; an empty or null one falls back to
        // the customer default, and with no cio the field stays empty.
        if (wearer.getPassword() != null && !wearer.getPassword().equals("")) {
            txtPassword.setText(ABSCripto.decryptPassword(wearer.getPassword()));
        } else if (cio != null) {
            txtPassword.setText(ABSCripto.decryptPassword(cio.getWebWearersPassword()));
        }

        oldPassword = txtPassword.getText();

        // retypePassword
        lblRetypePassword.setText(res.getString("lblRetypePassword"));
        txtRetypePassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Filled with the same text so an untouched password passes the match check in
        // validatePassword.
        txtRetypePassword.setText(txtPassword.getText());

        // Language
        lblLanguage = new JLabel();
        lblLanguage.setText(res.getString("lblLanguage"));
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(true);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Filters the language list with a selection condition before the combo loads it from the
        // server.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("translatedescription", 1, "Y", 9);
        cmbLanguage.refresh(sc);
        lblLanguage.setLabelFor(cmbLanguage);
        Language selectedLanguage = null;
        // Searches the loaded languages for the wearer's language ID and stops at the first match.
        for (int i = 0; i < cmbLanguage.getItemCount(); i++) {
            if (((Language) cmbLanguage.getItemAt(i)).getID() == wearer.getLanguageID()) {
                selectedLanguage = (Language) cmbLanguage.getItemAt(i);
                break;
            }
        }
        // When a language matched, that Language object is selected; when none matched, a Long
        // holding the raw ID is passed to setSelectedItem instead.
        cmbLanguage.setSelectedItem((selectedLanguage != null) ?
                             (selectedLanguage.getID() == wearer.getLanguageID() ?
                              selectedLanguage : Long.valueOf(wearer.getLanguageID()))
                             : Long.valueOf(wearer.getLanguageID()));

        // AllowOrderingViaWeb
        lblAllowOrderingViaWeb.setText(res.getString("lblAllowOrderingViaWeb"));
        cmbAllowOrderingViaWeb = new JABSComboBox(new AllowOrderingComboModel());
        // The stored long is narrowed to int; 0, 1 and 2 map to their texts, and any other value
        // shows "not allowed".
        cmbAllowOrderingViaWeb.setSelectedItem(getAllowOrderingViaWebItem((int) wearer.
                getAllowOrderingViaWeb()));
        // Hidden for wearer-service customers, but its value is still written to the wearer on OK.
        lblAllowOrderingViaWeb.setVisible(!hasWearerService);
        cmbAllowOrderingViaWeb.setVisible(!hasWearerService);
        // In add mode a wearer function overrides the wearer's own value with the function's
        // setting.
        if (addMode && we.getWearerFunction() != null) {
            cmbAllowOrderingViaWeb.setSelectedItem(getAllowOrderingViaWebItem(we.
                    getWearerFunction().getAllowOrderingViaWeb()));
        }

        if (muaWearerProfile != null) {
            //Welcome Status
            lblWelcomeStatus.setText(res.getString("lblWelcomeStatus"));
            cmbWelcomeStatus = new JABSComboBox(new WelcomeStatusComboModel());
            cmbWelcomeStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            cmbWelcomeStatus.setSelectedItem(getWelcomeStatusText(muaWearerProfile.getWelcomeStatus()));

            //Inactive Date
            lblInactiveDate.setText(res.getString("lblInactiveDate"));
            dfInactiveDate = new JABSDateField();
            dfInactiveDate.setDate(muaWearerProfile.getInactiveDate());

            //Last Active Date
            lblLastActiveDate.setText(res.getString("lblLastActiveDate"));
            txtLastActiveDate = new JABSRedisplayField();
            txtLastActiveDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            // Fetches the last web activity for this wearer ID from the server; a null timestamp
            // shows an empty field.
            Timestamp lastWebActiveTimestamp = ABSUtil.fromLongToTimestamp(ProxyAppServer.getInstance().
                    getApplicationAccessMgr().getLastWebActiveTimestamp(wearer.getID()));
            txtLastActiveDate.setText(lastWebActiveTimestamp != null ? sdf.format(lastWebActiveTimestamp) : "");

            //Lock Time
            lblLockTime.setText(res.getString("lblLockTime"));
            dfLockTime = new JABSDateField();
            dfLockTime.setDate(muaWearerProfile.getStartLockTime());
        }

        // Login credentials
        cbLoginCredentials.setText(res.getString("cbLoginCredentials"));
        cbLoginCredentials.setVisible(!hasWearerService);
        // Checked only when the email status equals 2; add mode always clears it.
        if (wearer.getEmailStatus() == 2L) {
            cbLoginCredentials.setSelected(true);
        } else {
            cbLoginCredentials.setSelected(false);
        }
        if (addMode) {
            cbLoginCredentials.setSelected(false);
        }

        // Each label shares its row with its field, and index moves to the next row after each
        // field is placed.
        int index = 1;
        northPanel.addComponent(lblCustomer, index, 1);
        northPanel.addFilledComponent(txtCustomer, index++, 2, 1, 1, 2);

        northPanel.addComponent(lblWearer, index, 1);
        northPanel.addFilledComponent(txtWearer, index++, 2, 1, 1, 2);

        // The check box sits alone in the field column with no label.
        northPanel.addComponent(cbWearerWebPortal, index++, 2);

        northPanel.addComponent(lblEmail, index, 1);
        // The email panel places its own components on this row.
        emailAddressPanel.setComponentsOnPanel(northPanel, index++, 2);

        northPanel.addComponent(lblPassword, index, 1);
        northPanel.addFilledComponent(txtPassword, index++, 2, 1, 1, 2);
        northPanel.addComponent(lblRetypePassword, index, 1);
        northPanel.addFilledComponent(txtRetypePassword, index++, 2, 1, 1, 2);
        northPanel.addComponent(lblLanguage, index, 1);
        northPanel.addFilledComponent(cmbLanguage, index++, 2, 1, 1, 2);
        northPanel.addComponent(lblAllowOrderingViaWeb, index, 1);
        northPanel.addFilledComponent(cmbAllowOrderingViaWeb, index++, 2, 1, 1, 2);

        // These rows exist only when the MUA fields were created above.
        if (muaWearerProfile != null) {
            northPanel.addComponent(lblWelcomeStatus, index, 1);
            northPanel.addComponent(cmbWelcomeStatus, index++, 2);
            northPanel.addComponent(lblInactiveDate, index, 1);
            northPanel.addComponent(dfInactiveDate, index++, 2);
            northPanel.addComponent(lblLastActiveDate, index, 1);
            northPanel.addComponent(txtLastActiveDate, index++, 2);
            northPanel.addComponent(lblLockTime, index, 1);
            northPanel.addComponent(dfLockTime, index++, 2);
        }

        northPanel.addComponent(cbLoginCredentials, index++, 2);
        getContentPane().add(northPanel, BorderLayout.CENTER);

        // Runs once after layout so the starting enabled states match the web-portal box.
        enableFields();
    }

    /**
     * Without a customer no field is toggled and all keep their default enabled state; only the
     * retype field is synced at the end.
     */
    private void enableFields() {
        if (customer != null) {
            // Example: a customer with internet ordering, and options with both the garments and
            // wearer web portals on, enables the web fields only while the box is checked.
            boolean isEnabledInternetWebPortal = customer.isInternetOrdering() &&
                    cio != null &&
                    cio.isGarmentsWebPortal() &&
                    cio.isWearerWebPortal() &&
                    cbWearerWebPortal.isSelected();
            boolean isEnabledWebWearerService = isMUA && cbWearerWebPortal.isSelected();
            // Either the internet-portal path or the MUA path is enough to enable email, password
            // and language.
            boolean isEnabledWeb = isEnabledInternetWebPortal || isEnabledWebWearerService;
            emailAddressPanel.getTxtEmailAddress().setEnabled(isEnabledWeb);
            txtPassword.setEnabled(isEnabledWeb);
            cmbLanguage.setEnabled(isEnabledWeb);
            // Editable only through the internet-portal path, and only when the employment has no
            // wearer function or that function's setting is 0, so a function with a non-zero
            // setting locks the combo to it.
            cmbAllowOrderingViaWeb.setEnabled(isEnabledInternetWebPortal &&
                                              (we.getWearerFunction() == null ||
                                               (we.getWearerFunction() != null &&
                                                we.getWearerFunction().
                                                getAllowOrderingViaWeb() == 0)));
        }
        // Keeping retype in step with password also decides whether validatePassword checks that
        // the two match.
        txtRetypePassword.setEnabled(txtPassword.isEnabled());
    }

    /**
     * Turns a stored number into the combo text; the order 0, 1, 2 matches the rows of
     * AllowOrderingComboModel.
     */
    private String getAllowOrderingViaWebItem(int value) {
        String item = "";
        switch (value) {
        case 0:
            item = res.getString("cmbNotAllowed");
            break;
        case 1:
            item = res.getString("cmbAllowed");
            break;
        case 2:
            item = res.getString("cmbAllowedButApproval");
            break;
        default:
            item = res.getString("cmbNotAllowed");
        }
        return item;
    }

    /**
     * Reverses getAllowOrderingViaWebItem by comparing localized text, e.g. the
     * cmbAllowedButApproval text gives 2; any text that matches none gives 0.
     */
    public long getAllowOrderingViaWebValue(String item) {
        if (item.equals(res.getString("cmbNotAllowed"))) {
            return 0L;
        } else if (item.equals(res.getString("cmbAllowed"))) {
            return 1L;
        } else if (item.equals(res.getString("cmbAllowedButApproval"))) {
            return 2L;
        } else {
            return 0L;
        }
    }

    public void refreshFields() {
    }

    public boolean actionsBeforeClosing() {
        return true;
    }

    /**
     * Only replaces the reference; fields already built by jbInit keep the old wearer's values.
     */
    public void setWearer(Wearer wearer) {
        this.wearer = wearer;
    }

    @Override
    protected JABSScrollableToolBar buildToolBar() {
        btnOk = new JABSOKButton(true);
        // The dialog closes only when actionOK succeeds; on a validation error it stays open with
        // the user's input.
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (actionOK()) {
                    dispose();
                }
            }
        });

        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        listToolBar.add(btnOk);
        // btnExit comes from the superclass.
        listToolBar.add(btnExit);
        return new JABSScrollableToolBar(listToolBar);
    }

    /**
     * Validation runs email first, then password, so only the first failing check shows a message;
     * the wearer is changed only after every check passes.
     */
    private boolean actionOK() {
        if (!validateEmail() || !validatePassword()) {
            return false;
        }
        // A language is required only for web wearers, using the flag the check-box listener keeps
        // current.
        if (wearer.isWebWearer() && (Language) cmbLanguage.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgFill_language"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        wearer.setEmailAddress(emailAddressPanel.getEmailAddress());
        try {
            wearer.setPassword(ABSCripto.encryptPassword(txtPassword.getText()));
        } catch (Exception e) {
        }
        // With no selected language, the wearer's language ID is left as it was.
        if(cmbLanguage.getSelectedItem() != null) {
            wearer.setLanguageID(((Language) cmbLanguage.getSelectedItem()).getID());
        }
        // Reads the combo even when it is hidden, so the shown or default value is always stored.
        wearer.setAllowOrderingViaWeb(getAllowOrderingViaWebValue((String)
                cmbAllowOrderingViaWeb.getSelectedItem()));

        if (isMUA) {
            // A missing profile is created for this wearer ID and attached to it, with welcome
            // status 1, which is SENT in WelcomeStatusType.
            if (muaWearerProfile == null) {
                muaWearerProfile = new MUAWearerProfile(wearer.getID());
                wearer.setMuaWearerProfile(muaWearerProfile);
                muaWearerProfile.setWelcomeStatus(1);
            } else {
                // An existing profile takes the welcome status, inactive date and lock time from
                // the MUA fields built for it in jbInit.
                muaWearerProfile.setWelcomeStatus(getWelcomeStatusValue((String) cmbWelcomeStatus.getSelectedItem()));
                muaWearerProfile.setInactiveDate(dfInactiveDate.getSQLDate());
                muaWearerProfile.setStartLockTime(dfLockTime.getSQLDate());
            }
        }
        return true;
    }

    private boolean validatePassword() {
        // An empty or blank password is rejected only for web wearers.
        if (wearer.isWebWearer() && txtPassword.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("msgFill_password"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Matching is checked only while the retype field is enabled, so a disabled pair with
        // different text still passes.
        if (txtRetypePassword.isEnabled() && !txtPassword.getText().equals(txtRetypePassword.getText())) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgRetype_password"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Validate password complexity

        if (!addMode) {
            // A new WEBUser with an empty plain password is used only to run the shared password
            // rules.
            WEBUser w = new WEBUser();
            w.setPlainPassword("");
            WEBUser.PasswordComplexityUsing passwordComplexityUsing = WEBUser.PasswordComplexityUsing.SYSTEM_SETTING;
            int passwordComplexity = passwordComplexitySysSetting;

            // MUA customers use their own PASSWORDCOMPLEXITY setting; when it is missing the level
            // is 0, and a non-numeric value throws NumberFormatException.
            if (isMUA) {
                passwordComplexityUsing = WEBUser.PasswordComplexityUsing.MY_UNIFORM_ASSISTANT;
                String customerPasswordComplexity =
                        ((JWearer) parentDataEntryForm).custstomerMUASettings.get("PASSWORDCOMPLEXITY");
                passwordComplexity = customerPasswordComplexity != null ?
                        Integer.parseInt(customerPasswordComplexity) : 0;
            }
            int r = w.validatePassword(oldPassword, txtPassword.getText(),
                                       passwordComplexity, minPassLengthSysSetting,
                                       emailAddressPanel.getEmailAddress(), false,
                                       passwordComplexityUsing);
            // Any non-zero result counts as failure and shows one general message, whatever the
            // code.
            if (r != 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgError_password"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    private boolean validateEmail() {
        // The panel's own address check runs first and shows its own message.
        if (!emailAddressPanel.validateEmailAddress(this)) {
            return false;
        }

        // Asks the server for a wearer with this address only in add mode or after the text
        // changed; any match blocks saving, and a server error also blocks it after being handled.
        if (isEmailChanged || addMode) {
            try {
                if (ProxyAppServer.getInstance().getCustomerMgr().
                        getWearerByEmail(emailAddressPanel.getEmailAddress()) != null) {
                    JOptionPane.showMessageDialog(this,
                                                  res.getString("errorEmailDuplicateMessage"),
                                                  res.getString("msgError"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                return false;
            }
        }
        // Commas and semicolons are rejected so only a single address can be saved.
        if (emailAddressPanel.getEmailAddress().trim().contains(",") || emailAddressPanel.getEmailAddress().
                trim().contains(";")) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("errorEmailMessage"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The address is required even when the wearer is not a web wearer.
        if (emailAddressPanel.getEmailAddress().trim().equals("")) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("errorEmailMessage1"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Row order 0, 1, 2 matches getAllowOrderingViaWebItem, so a row's position equals its stored
     * value.
     */
    private class AllowOrderingComboModel extends ABSPOTableModel {
        public AllowOrderingComboModel() {
            ArrayList<String> allows = new ArrayList<String>();
            allows.add(res.getString("cmbNotAllowed"));
            allows.add(res.getString("cmbAllowed"));
            allows.add(res.getString("cmbAllowedButApproval"));
            setDataArray(allows);
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return res.getString("lblDescription");
            }
            return null;
        }

        /**
         * Each row holds one string, so the column index is ignored.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            return getDataArray().get(rowIndex);
        }
    }

    /**
     * Rows follow the enum's declaration order, so each row's index equals its status value.
     */
    private class WelcomeStatusComboModel extends ABSPOTableModel {
        public WelcomeStatusComboModel() {
            ArrayList<String> welcomes = new ArrayList<String>();
            for(WelcomeStatusType wst : WelcomeStatusType.values()) {
                welcomes.add(wst.getText());
            }
            setDataArray(welcomes);
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("lblDescription");
            }
            return null;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return getDataArray().get(rowIndex);
        }
    }

    /**
     * A status's stored number is its ordinal, so reordering the constants changes the values
     * written to profiles; the texts are read from the bundle when the enum first loads.
     */
    enum WelcomeStatusType {
        NOT_SENT(res.getString("cmbNotSent")),
        SENT(res.getString("cmbSent")),
        WEARER_ACTIVE(res.getString("cmbWearerActive"));

        private String text;
        WelcomeStatusType(String text) {
            this.text = text;
        }

        public int getValue() {
            return this.ordinal();
        }

        public String getText() {
            return this.text;
        }

        /**
         * Compares text ignoring case and returns null when nothing matches.
         */
        public static WelcomeStatusType fromString(String text) {
            for (WelcomeStatusType wst : WelcomeStatusType.values()) {
                if (wst.text.equalsIgnoreCase(text)) {
                    return wst;
                }
            }
            return null;
        }

        /**
         * Returns null for any value outside 0 to 2.
         */
        public static WelcomeStatusType fromInt(int value) {
            for (WelcomeStatusType wst : WelcomeStatusType.values()) {
                if (wst.ordinal() == value) {
                    return wst;
                }
            }
            return null;
        }
    }

    /**
     * A value outside 0 to 2 makes fromInt return null, so this call throws NullPointerException.
     */
    private String getWelcomeStatusText(int value) {
        return WelcomeStatusType.fromInt(value).getText();
    }

    /**
     * Example: the cmbSent text gives SENT and so 1; text that matches no status throws
     * NullPointerException.
     */
    public int getWelcomeStatusValue(String text) {
        return WelcomeStatusType.fromString(text).getValue();
    }

}
