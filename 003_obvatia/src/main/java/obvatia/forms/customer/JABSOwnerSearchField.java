/*
 * Shows an owner's name and lets the user edit the owner's details (name, street, ZIP code, state,
 * city, country, CVR number, phone, email) in a modal dialog opened from the field. The
 * constructor must run loadSystemSettings, init and paintDialog in that order: the settings supply
 * the country list and module flags, init builds the components, and paintDialog lays them out.
 * Each setter records its value in an initial snapshot. Save validates the fields and then updates
 * the snapshot and the displayed name, while Cancel restores the fields from the snapshot. Leaving
 * the ZIP field can fill city and street from the server's postal code data.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.PostalCode;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Represents the owner search field.
 */
public class JABSOwnerSearchField extends JABSExternalField {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so serialization skips it; init loads the same bundle again.
     */
    private transient ABSResourceBundle res = ABSResourceBundle
            .getBundle("Contract_Res");
    private JABSSaveAndExitButton btnOk;
    private JABSCancelButton btnCancel;
    private JABSScrollableToolBar toolBar;
    private ABSGridBagPanel content;
    private JLabel lblName;
    private JABSStringTextField txtName;
    private JLabel lblAddress;
    private JABSStringTextField txtAddress;
    private JLabel lblZIPCode;
    private JABSStringTextField txtZIPCode;
    private JABSStringTextField txtState;
    private JLabel lblCity;
    private JABSStringTextField txtCity;
    private JLabel lblCountry;
    private CountryComboBox cmbCountry;
    private JLabel lblCvrNumber;
    private JABSStringTextField txtCvrNumber;
    private JLabel lblPhoneNumber;
    private JABSStringTextField txtPhoneNumber;
    private JLabel lblEmail;
    private JABSStringTextField txtEmail;
    /**
     * The ZIP text at the moment the ZIP field gained focus; fillDefaultPostalInfo compares
     * against it to tell whether the code changed.
     */
    private String saveLastZipcode;
    /**
     * postalCodeLookup, hasPostalCode and hasEdifakt come from loadSystemSettings and stay false
     * if their lookup fails.
     */
    private boolean postalCodeLookup;
    private boolean hasPostalCode;
    private boolean hasEdifakt;
    /**
     * A list of lists from the contract manager; only index 2, the country list, is read here.
     */
    private ArrayList fixInfoComBo;
    /**
     * The Address given to setAddress; getAddress writes the current field values into this same
     * object.
     */
    private Address address;
    /**
     * The initial fields form the snapshot that Cancel restores; the setters set them and each
     * successful save replaces them.
     */
    private String initialName;
    private String initialPhone;
    private String initialEmail;
    private Country initialCountry;
    private Address initialAddress;
    private String initialCVRNumber;

    /**
     * Constructs new JABSOwnerSearchField
     */
    public JABSOwnerSearchField() {
        super();
        loadSystemSettings();
        init();
        paintDialog();
    }

    /**
     * The dialog is built once, on the first open, from the toolbar and content panel made by
     * paintDialog, and is reused afterwards. It is modal, centred on the main frame and titled
     * from the resource bundle.
     */
    @Override
    public void openDialog() {
        if (dialog == null) {
            dialog = new JDialog(getParentFrame());
            ((JDialog) dialog).setModal(true);
            ((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog) dialog).getContentPane().add(toolBar, BorderLayout.NORTH);
            ((JDialog) dialog).getContentPane().add(content, BorderLayout.CENTER);
            ((JDialog) dialog).pack();
            ((JDialog) dialog).setLocation(MainFrame.getCenterPoint(dialog,
                    MainFrame.getInstance()));
            ((JDialog) dialog).setTitle(res.getString("titleAddContractOwner"));
        }
        super.openDialog();
    }

    public void init() {
        res = ABSResourceBundle.getBundle("Contract_Res");

        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        AbstractAction saveAction = new AbstractAction("save") {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };
        btnOk.setTABTraverseable(false);
        // Save runs from its button or from F10, and Cancel from its button or from Escape. The
        // bindings use WHEN_IN_FOCUSED_WINDOW, so they fire from any component in the dialog
        // window, and the true argument makes them trigger on key release.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel") {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };
        btnCancel.setTABTraverseable(false);
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME),
                cancelAction);
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });

        lblName = new JLabel();
        lblName.setText(res.getString("lblName"));

        txtName = new JABSStringTextField();
        // The fields marked not-null are name, street, ZIP, state, city and country; couldSave
        // checks these same fields itself before saving.
        txtName.setNotNull(true);
        txtName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblName.setLabelFor(txtName);

        lblAddress = new JLabel();
        lblAddress.setText(res.getString("lblStreet"));

        txtAddress = new JABSStringTextField();
        txtAddress.setNotNull(true);
        txtAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblAddress.setLabelFor(txtAddress);

        lblZIPCode = new JLabel();
        // This label covers both the ZIP field and the state field placed beside it, which has no
        // label of its own.
        lblZIPCode.setText(res.getString("lblZIPCodeState"));

        txtZIPCode = new JABSStringTextField();
        txtZIPCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        txtZIPCode.setNotNull(true);
        lblZIPCode.setLabelFor(txtZIPCode);
        // Records the ZIP on focus gain and runs the postal lookup on focus loss, so the lookup
        // can tell a changed code from one the user only tabbed through.
        txtZIPCode.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                saveLastZipcode = txtZIPCode.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                fillDefaultPostalInfo(saveLastZipcode);
            }
        });

        txtState = new JABSStringTextField();
        txtState.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        txtState.setNotNull(true);

        lblCity = new JLabel();
        lblCity.setText(res.getString("lblCity"));

        txtCity = new JABSStringTextField();
        txtCity.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        txtCity.setNotNull(true);
        lblCity.setLabelFor(txtCity);

        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry"));

        cmbCountry = CountryComboBox.createComboBox(null, false);
        // Index 2 of the fixed combo info holds the country list, empty if loadSystemSettings
        // failed to load it.
        cmbCountry.setModelData((ArrayList) fixInfoComBo.get(2));
        cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCountry.setLabelFor(cmbCountry);
        cmbCountry.setNotNull(true);

        lblCvrNumber = new JLabel();
        lblCvrNumber.setText(res.getString("lblCvrNumber"));

        txtCvrNumber = new JABSStringTextField();
        txtCvrNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblCvrNumber.setLabelFor(txtCvrNumber);

        lblPhoneNumber = new JLabel();
        lblPhoneNumber.setText(res.getString("lblPhoneNumber"));

        txtPhoneNumber = new JABSStringTextField();
        txtPhoneNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPhoneNumber.setLabelFor(txtPhoneNumber);

        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail"));

        txtEmail = new JABSStringTextField();
        txtEmail.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblEmail.setLabelFor(txtEmail);
    }

    /**
     * Each flag defaults to false, and a failed lookup is only logged. The module checks use the
     * plant code of the current business unit.
     */
    public void loadSystemSettings() {
        postalCodeLookup = false;
        try {
            postalCodeLookup = ProxyAppServer.getInstance().getBooleanSettingValue(
                    "POSTALCODELOOKUP");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }
        hasPostalCode = false;
        try {
            hasPostalCode = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "POSTALCODE");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }
        hasEdifakt = false;
        try {
            hasEdifakt = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "EDIFAKT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }
        try {

            // On failure the error is handled and three empty lists take the place of the result,
            // so init can still read index 2 and show an empty country list.
            fixInfoComBo = ProxyAppServer.getInstance()
                    .getContractMgr().getFixedInfoForCombosInContractScreen();

        } catch (Exception e) {
            ExceptionHandler.handle(e);
            fixInfoComBo = new ArrayList();
            for (int i = 0; i <= 2; i++) {
                fixInfoComBo.add(new ArrayList());
            }
        }

    }

    public void paintDialog() {
        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        toolBar = new JABSScrollableToolBar(listToolBar);

        content = new ABSGridBagPanel();
        // line is the grid row and is advanced after the last component of each row. Rows: 1 name,
        // 2 street, 3 ZIP, state and city, 4 country plus CVR only when the EDIFAKT module is
        // present, 5 phone and email. Without EDIFAKT the else branch still advances line, so
        // phone and email stay on row 5.
        int line = 1;
        content.addComponent(lblName, line, 1, 1, 1);
        content.addFilledComponent(txtName, line++, 2, 5, 1, 2);
        content.addComponent(lblAddress, line, 1, 1, 1);
        content.addFilledComponent(txtAddress, line++, 2, 5, 1, 2);

        content.addComponent(lblZIPCode, line, 1, 1, 1);
        content.addComponent(txtZIPCode, line, 2, 1, 1);
        content.addComponent(txtState, line, 3, 1, 1);
        content.addComponent(lblCity, line, 4, 1, 1);
        content.addFilledComponent(txtCity, line++, 5, 2, 1, 2);

        content.addComponent(lblCountry, line, 1, 1, 1);
        content.addFilledComponent(cmbCountry, line, 2, 2, 1, 2);
        if (hasEdifakt) {
            content.addComponent(lblCvrNumber, line, 4, 1, 1);
            content.addFilledComponent(txtCvrNumber, line++, 6, 2, 1, 2);
        } else {
            line++;
        }

        content.addComponent(lblPhoneNumber, line, 1, 1, 1);
        content.addFilledComponent(txtPhoneNumber, line, 2, 2, 1, 2);
        content.addComponent(lblEmail, line, 4, 1, 1);
        content.addFilledComponent(txtEmail, line++, 6, 2, 1, 2);
        content.setBorder(new EmptyBorder(5, 5, 15, 5));
    }

    /**
     * Used to get the postalcode info if Postalcodelookup and Postalcode is set
     *
     * @param lastZipCode
     */
    private void fillDefaultPostalInfo(String lastZipCode) {
        // Does nothing unless postal code lookup is switched on, the POSTALCODE module is present
        // and a ZIP is entered.
        if (!postalCodeLookup || !hasPostalCode || txtZIPCode.getText().equals("")) {
            return;
        }
        if (lastZipCode == null) {
            lastZipCode = "";
        }
        String zipCode = (txtZIPCode.getText() != null) ? txtZIPCode.getText() : "";
        // isChanged is true when the ZIP differs from the one at focus gain. For example, 1000 at
        // focus gain and 2000 now lets the lookup overwrite a filled city or street, while an
        // unchanged 1000 only fills empty ones.
        boolean isChanged = !zipCode.equals(lastZipCode);

        ArrayList pcList;
        try {
            // The query uses the ZIP text and the selected country's ID. No result returns
            // silently. Exactly one result is used only if its postal code equals the typed text
            // exactly. Several results, or one that differs, show the invalid-ZIP message and
            // clear the ZIP field.
            pcList = ProxyAppServer.getInstance().getCustomerMgr().getPostalCode(
                    txtZIPCode.getText(), ((Country) cmbCountry.getSelectedItem()).getID());
            PostalCode pc = null;
            if (pcList == null || pcList.size() == 0) {
                return;
            } else if (pcList.size() == 1) {
                pc = (PostalCode) pcList.get(0);
                if (!pc.getPostalCode().equals(txtZIPCode.getText())) {
                    pc = null;
                }
            } else {
                pc = null;
            }
            if (pc != null) {
                // The country's postal info decides which fields a postal code supplies: city,
                // street, both or neither. If no info is loaded, nothing is filled.
                CountryPostalInfo cpi = (CountryPostalInfo) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                        ((Country) cmbCountry.getSelectedItem()).getID(),
                        CountryPostalInfo.class);
                if (cpi != null) {
                    if (cpi.isPcReturnsCity() && (!txtCity.isFilled() || isChanged)) {
                        txtCity.setText(pc.getCity());
                    }
                    if (cpi.isPcReturnsStreet() && (!txtAddress.isFilled() || isChanged)) {
                        txtAddress.setText(pc.getStreet());
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgInvalidZipCode"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                txtZIPCode.setText("");
            }

        } catch (Exception ex) {
            // Server and cast failures are reported through ExceptionHandler; in that case the
            // invalid-ZIP message is not shown.
            ExceptionHandler.handle(ex);
        }
    }

    private void destroyDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    @Override
    public void actionDestroy() {
        actionDestroy(false);
    }

    @Override
    public void actionDestroy(boolean jpoPool) {
        // The dialog is disposed before the superclass clean-up; destroyDialog skips this when the
        // dialog was never opened.
        destroyDialog();
        super.actionDestroy(jpoPool);
    }

    /**
     * Reuses the object from setAddress, or a new one, and overwrites street, ZIP, state and city
     * with the fields' text; an unfilled field becomes an empty string. Callers holding that
     * object see these changes.
     */
    public Address getAddress() {
        if (address == null) {
            address = new Address();
        }
        address.setStreet((txtAddress.isFilled()) ? txtAddress.getText() : "");
        address.setZipCode((txtZIPCode.isFilled()) ? txtZIPCode.getText() : "");
        address.setState((txtState.isFilled()) ? txtState.getText() : "");
        address.setCity((txtCity.isFilled()) ? txtCity.getText() : "");
        return address;
    }

    public void setAddress(Address address) {
        // Null is replaced by an empty Address, so the stored address and the snapshot have an
        // object. The country is set separately through setCountry.
        if (address == null) {
            address = new Address();
        }
        this.address = address;
        // initialAddress is a separate copy, so getAddress writing the current field values into
        // address does not change what a cancel restores.
        initialAddress = (Address) address.makeCopy();
        txtAddress.setText(address.getStreet());
        txtZIPCode.setText(address.getZipCode());
        txtState.setText(address.getState());
        txtCity.setText(address.getCity());
    }

    public String getPhoneNumber() {
        return txtPhoneNumber.getText();
    }

    public void setPhoneNumber(String phoneNumber) {
        txtPhoneNumber.setText(phoneNumber);
        initialPhone = phoneNumber;
    }

    public void setCVRNumber(String cvrNumber) {
        txtCvrNumber.setText(cvrNumber);
        initialCVRNumber = cvrNumber;
    }

    public String getCVRNumber() {
        // An unfilled CVR field gives an empty string; the phone and email getters return the raw
        // text instead.
        return (txtCvrNumber.isFilled()) ? txtCvrNumber.getText() : "";
    }

    public String getEmail() {
        return txtEmail.getText();
    }

    public void setEmail(String email) {
        txtEmail.setText(email);
        initialEmail = email;
    }

    public void setCountry(Country country) {
        // Selects the combo entry by ID and records the argument as the country that Cancel
        // restores.
        cmbCountry.setSelectedItemByID(country.getID());
        initialCountry = country;
    }

    public Country getCountry() {
        return (Country) cmbCountry.getObjectSelected();
    }

    /**
     * Overrides the component name accessor: it returns the owner name from the dialog, or an
     * empty string when unfilled, and couldSave uses it for its first check.
     */
    @Override
    public String getName() {
        return (txtName.isFilled()) ? txtName.getText() : "";
    }

    @Override
    public void setName(String name) {
        // Also sets the field's displayed text, so the field shows the name without the dialog
        // being opened.
        txtName.setText(name);
        setText(name);
        initialName = name;
    }

    /**
     * Cancel restores every dialog field from the snapshot before hiding, so edits made since the
     * last save or setter call are dropped.
     */
    protected void actionClose() {
        setInitialValues();
        dialog.setVisible(false);
    }

    protected void actionSave() {
        // If validation fails, its message has already been shown and the dialog stays open with
        // the edits.
        if (couldSave()) {
            saveInitialValues();
            // The displayed text follows the name only on save, not while typing.
            setText(txtName.getText());
            dialog.setVisible(false);
        }
    }

    private void saveInitialValues() {
        // The address is copied separately; see setAddress.
        initialAddress = (Address) getAddress().makeCopy();
        initialName = txtName.getText();
        // CVR, email and phone are stored as raw text, unlike getCVRNumber, which maps an unfilled
        // field to an empty string.
        initialCVRNumber = txtCvrNumber.getText();
        initialEmail = txtEmail.getText();
        initialPhone = txtPhoneNumber.getText();
        initialCountry = (Country) cmbCountry.getObjectSelected();
    }

    private void setInitialValues() {
        // Reads initialAddress and initialCountry directly, so setAddress and setCountry, or a
        // save, must have run before a cancel.
        txtName.setText(initialName);
        txtCvrNumber.setText(initialCVRNumber);
        txtEmail.setText(initialEmail);
        txtPhoneNumber.setText(initialPhone);
        txtAddress.setText(initialAddress.getStreet());
        txtZIPCode.setText(initialAddress.getZipCode());
        txtState.setText(initialAddress.getState());
        txtCity.setText(initialAddress.getCity());
        cmbCountry.setSelectedItemByID(initialCountry.getID());
    }

    public boolean couldSave() {

        // The checks run in the order name, city, street, state, ZIP, country and stop at the
        // first failure with its own message; for example, with city and street both empty only
        // the city message appears. Each getAddress call also rewrites the stored Address from the
        // fields.
        if (getName().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillOwner"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getAddress().getCity().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillCity"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getAddress().getStreet().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillStreet"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getAddress().getState().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillState"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getAddress().getZipCode().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillZIPCode"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A country ID of zero or less counts as no country chosen.
        if (getCountry().getID() <= 0) {
            JOptionPane.showMessageDialog(this, res.getString("fillCountry"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;

    }
}
