/*
 * Swing data-entry form that edits one ContactPerson belonging either to a customer (type 1) or to
 * a supplier (any other type). jbInit builds the components and reads server settings: the
 * database code, PHONEFAXLENGTH, the OMDINTERFACE module and USEPHONEFAXMASK. mapObjectToScreen
 * copies the object into the fields and mapScreenToObject copies them back; load, store and create
 * pass the object to the customer manager of ProxyAppServer. The phone, mobile and fax fields
 * share one mask workflow: phoneFaxMask is shown as a placeholder, cleared on focus, and checked
 * against the masks in pfdList on focus loss and in validateObject, with the shared isValidated
 * flag linking those two checks. For NIX and NIW databases the display name is built from first
 * name, last name and suffix.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.product.Supplier;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Maskeninteraktionsklasse für Ansprechpartner
 */
public class JContactPerson extends JABSPresentationObject {

    /**
     * Loaded in jbInit from "ContactPerson_Res"; every label and dialog text comes from it, so it
     * must exist before any component is labelled.
     */
    transient ABSResourceBundle res;
    JLabel lblCustomer;
    /**
     * Shows the parent's number and name; for suppliers its label is switched to the supplier
     * title in mapObjectToScreen.
     */
    JABSRedisplayField txtCustomer;
    JLabel lblNumber;
    JABSNumberTextField txtNumber;
    /**
     * Its action listener feeds the inactive flag that validateObject reports on.
     */
    JABSCheckBox cbActive;
    JLabel lblName;
    JABSStringTextField txtName;
    JLabel lblSalutation;
    JABSStringTextField txtSalutation;
    JLabel lblFirstName;
    JABSStringTextField txtFirstName;
    JLabel lblMiddleName;
    JABSStringTextField txtMiddleName;
    JLabel lblLastName;
    JABSStringTextField txtLastName;
    JLabel lblSuffix;
    JABSStringTextField txtSuffix;
    JLabel lblTitle;
    JABSStringTextField txtTitle;
    JLabel lblPhone;
    JABSStringTextField txtPhone;
    JLabel lblMobil;
    JABSStringTextField txtMobil;
    JLabel lblFax;
    JABSStringTextField txtFax;
    JLabel lblEmail;
    JLabel lblFunction;
    ContactPersonFunctionComboBox cmbFunction;
    private JLabel lblProofOfDelivery;
    /**
     * Created in jbInit only when hasOMDINTERFACE is true and null otherwise, so every use of it
     * is guarded by that flag.
     */
    private ABSRBBtnGroup btnGroupProofOfDelivery;
    /**
     * 1 means customer, any other value supplier; it selects the parent cast, the number
     * generation and the proof-of-delivery handling.
     */
    int type;
    /**
     * Placeholder text for the phone, mobile and fax fields; null or empty turns off the
     * placeholder handling and isPhoneFaxValid.
     */
    String phoneFaxMask;
    /**
     * Parent component for the mask dialogs in isPhoneFaxValid; assigned only by the no-argument
     * constructor.
     */
    JContactPerson currentPresObj;
    /**
     * Allowed phone/fax definitions; null or empty means no mask check and no stripping of mask
     * text in mapScreenToObject.
     */
    List<PhoneFaxDefinition> pfdList;
    /** Flag, ob die internationale oder die nationale Phone-Fax Maske verwendet werden soll */
    boolean useNationalMask;
    /** Wert der Einstellung USEPHONEFAXMASK */
    int usePhoneFaxMask;
    /**
     * Set true by validateObject; while true the focusLost handlers skip isPhoneFaxValid, and
     * focusGained of the phone fields sets it back to false.
     */
    boolean isValidated = false;
    /**
     * Set by the cbActive listener; validateObject shows the inactive warning once and then clears
     * it.
     */
    boolean inactive = false;
    /**
     * Result of the OMDINTERFACE module check for the current plant, false if that check fails.
     */
    boolean hasOMDINTERFACE;
    /**
     * True when the database code equals the NIX or NIW code, ignoring case; enables the extra
     * name rows, the derived name and the txtName override.
     */
    boolean isCustomerNIX;
    /**
     * Created and registered only by the no-argument constructor.
     */
    transient FocusAdapter focusAdapter;
    /**
     * Setting PHONEFAXLENGTH; the value 1 gives 30 characters and a wider field, any other value
     * (also 0 after a failed read) gives 15.
     */
    int phoneFaxLength;
    /** email operation abstraction */
    private transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * Standardkonstruktor für Standardtyp 1 CUSTOMER:
     */
    public JContactPerson() {
        //contructor for CUSTOMER
        super();
        // Rebuilds the name when first name, last name or suffix loses focus, e.g. "Anna", "Berg"
        // and "Jr." give "Anna Berg, Jr.", and an empty suffix gives "Anna Berg" without a comma;
        // the text fields must already exist here, right after super().
        focusAdapter =
                new FocusAdapter() {
                    /**
                     * focusLost
					 * @param e FocusEvent
					 */
                    @Override
                    public void focusLost(FocusEvent e) {
                        // A temporary focus loss, such as switching to another window, does not
                        // rebuild the name.
                        if (e.isTemporary()) {
                            return;
                        }
                        txtName.setText(txtFirstName.getText() + " " + txtLastName.getText());
                        if (txtSuffix.getText().length() > 0) {
                            txtName.setText(txtName.getText() + ", " + txtSuffix.getText());
                        }
                    }
                };
        // These listeners are added only here, so forms created with the int constructor rebuild
        // the name only in mapObjectToScreen and mapScreenToObject.
        txtFirstName.addFocusListener(focusAdapter);
        txtLastName.addFocusListener(focusAdapter);
        txtSuffix.addFocusListener(focusAdapter);

        // The new object keeps its own type; mapObjectToScreen later forces this form's type onto
        // it.
        setCurrentObject(new ContactPerson());
        type = 1;
        currentPresObj = this;
    }

    /**
     * Konstruktor für Typ Kunde oder Lieferant
     * @param type 1=Kunde; sonst Lieferant
     */
    public JContactPerson(int type) {
        // Uses hasOMDINTERFACE right after super(), so the module flag must already be set by
        // then.
        super();
        // The type is stored both on the new object and on the form, and the form's value is the
        // one later written back in both map methods.
        ContactPerson contactPerson = new ContactPerson();
        contactPerson.setType(type);
        this.type = type;
        setCurrentObject(contactPerson);
        // Supplier forms hide the proof-of-delivery row; the guard is needed because the label and
        // group exist only with the module.
        if (hasOMDINTERFACE && type != 1) {
            lblProofOfDelivery.setVisible(false);
            btnGroupProofOfDelivery.setVisible(false);
            // jbInit adds the three radio buttons to the grid one by one, so each must be hidden
            // on its own besides the group.
            btnGroupProofOfDelivery.getRBButton(0).setVisible(false);
            btnGroupProofOfDelivery.getRBButton(1).setVisible(false);
            btnGroupProofOfDelivery.getRBButton(2).setVisible(false);
            // Relays out the panel so the hidden rows no longer take space.
            revalidate(); // update Maske
        }
    }

    /**
     * Setzt Phone, Fax und Mobiltelefonmaske, die in den Feldern angezeigt wird
     * @param phoneFaxMask Zeichenkette, die als Maske verwendet wird.
     * Leere Felder oder Felder mit "?" erhalten die phoneFaxMask.
     */
    public void setPhoneFaxMask(String phoneFaxMask) {
        // Only stored; it takes effect at the next mapObjectToScreen and at the focus events of
        // the phone fields.
        this.phoneFaxMask = phoneFaxMask;
    }

    /**
     * Setzt eine pfdList, wenn nicht null verwendet wird.
     * @param pfdList Liste mit verschiedenen Phon- und Faxmasken
     */
    public void setPfdList(List<PhoneFaxDefinition> pfdList) {
        // A null list disables mask checking; a non-null list also makes mapScreenToObject save
        // fields that still show a list mask as empty.
        this.pfdList = pfdList;
    }

    /**
     * setUseNationalMask
	 * @param useNationalMask boolean
	 */
    public void setUseNationalMask(boolean useNationalMask) {
        // Chooses between the national and the international mask of each PhoneFaxDefinition in
        // containsMask, checkIfValidPhoneFax and isPhoneFaxValid.
        this.useNationalMask = useNationalMask;
    }

    /**
     * Gibt <code>po</code> in den GUI-Komponenten aus.
     * @param po PersistentObject
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        ContactPerson cp = (ContactPerson) po;

        // Forces this form's type onto the object, so a loaded object is shown as customer or
        // supplier contact as the form dictates.
        cp.setType(type);
        // In modes 1 and 4 the invoice-contact flag on the object is cleared before display.
        if (getMode() == 1 || getMode() == 4) {
            cp.setInvoiceContactPerson(false);
        }
        if (type == 1) {
            // With a null parent object txtCustomer keeps its previous text.
            Customer customer = (Customer) getParentObject();
            if (customer != null) {
                txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
            }
        } else { // Lieferant
            Supplier supplier = (Supplier) getParentObject();
            if (supplier != null) {
                txtCustomer.setText(String.valueOf(supplier.getSupplierNumber()), supplier.getName());
                // Only the supplier branch changes the label; a customer form keeps the label text
                // set in jbInit.
                lblCustomer.setText(res.getString("titleSupplier"));
            }
            // Generate number ?
            if (getMode() == 1 &&
                    cp.getContactPersonNumber() == 0 &&
                    cp.getID() <= 0) {
                // Get DataEntryForm (JDataEntryDialog)
                ArrayList rows =
                        ((JDataEntryDialog) getParentDataEntryForm()).getTableModel().getDataArray();
                // A new supplier contact (mode 1, number 0, ID not above 0) gets the highest
                // number in the parent dialog's table plus one, e.g. rows numbered 1, 4 and 2 give
                // 5, and no rows give 1; the parent form must be a JDataEntryDialog.
                ContactPerson contactPerson2;
                int maxContactPersonNumber = 0;
                // The null test in the loop condition lets a null row list behave like an empty
                // one.
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    contactPerson2 = (ContactPerson) rows.get(i);
                    if (maxContactPersonNumber < contactPerson2.getContactPersonNumber()) {
                        maxContactPersonNumber = contactPerson2.getContactPersonNumber();
                    }
                }
                // Written to the object first so that the line below displays the generated
                // number.
                cp.setContactPersonNumber(maxContactPersonNumber + 1);
            }
        }
        txtNumber.setValue(cp.getContactPersonNumber());
        cbActive.setSelected(cp.isActive());
        txtName.setText(cp.getName());
        txtSalutation.setText(cp.getSalutation());
        txtFirstName.setText(cp.getFirstName());
        txtMiddleName.setText(cp.getMiddleName());
        txtLastName.setText(cp.getLastName());
        txtSuffix.setText(cp.getSuffix());
        txtTitle.setText(cp.getTitle());
        // For NIX/NIW the stored name is replaced by the derived one whenever either name part is
        // non-null, e.g. "Anna" and "Berg" with no suffix give "Anna Berg".
        if (isCustomerNIX && (cp.getFirstName() != null || cp.getLastName() != null)) {
            txtName.setText(txtFirstName.getText() + " " + txtLastName.getText());
            if (txtSuffix.getText() != null && txtSuffix.getText().length() > 0) {
                txtName.setText(txtName.getText() + ", " + txtSuffix.getText());
            }
        }
        txtPhone.setText(cp.getPhone());
        txtMobil.setText(cp.getMobilePhone());
        txtFax.setText(cp.getFax());
        // The email panel also updates its open-client button from the new address.
        emailAddressPanel.setEmailAddress(cp.getEMail());
        emailAddressPanel.enableBtnOpenEmailClient();
        cmbFunction.setSelectedItem(cp.getContactPersonFunction());
        // Proof-of-delivery is shown only for customers and only when the module exists.
        if (hasOMDINTERFACE && type == 1) {
            btnGroupProofOfDelivery.setSelectedValue(cp.getProofOfDeliveryContact());
        }

        // A phone, fax or mobile field that is empty, holds "?" or already shows the mask gets the
        // mask text in black; other values stay as loaded.
        if ((phoneFaxMask != null) && !(phoneFaxMask).equals("")) {
            if ((txtPhone.getText().equals("")) ||
                    (txtPhone.getText().equals("?")) ||
                    (txtPhone.getText().equals(phoneFaxMask))) {
                txtPhone.setText(phoneFaxMask);
                txtPhone.setForeground(Color.black);
            }
            if ((txtFax.getText().equals("")) ||
                    (txtFax.getText().equals("?")) ||
                    (txtFax.getText().equals(phoneFaxMask))) {
                txtFax.setText(phoneFaxMask);
                txtFax.setForeground(Color.black);
            }
            if ((txtMobil.getText().equals("")) ||
                    (txtMobil.getText().equals("?")) ||
                    (txtMobil.getText().equals(phoneFaxMask))) {
                txtMobil.setText(phoneFaxMask);
                txtMobil.setForeground(Color.black);
            }
        }

    }

    /**
     * setzt die Werte aller GUI-Komponenten in <code>po</code>
     * @param po PersistentObject
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        ContactPerson cp = (ContactPerson) po;
        // The object is tied to the parent of the matching kind: a Customer for type 1, otherwise
        // a Supplier.
        cp.setType(type);
        if (type == 1) {
            Customer customer = (Customer) getParentObject();
            cp.setCustomer(customer);
        } else { // Lieferant
            Supplier supplier = (Supplier) getParentObject();
            cp.setSupplier(supplier);
        }
        // Recomputes the NIX/NIW name here as well, so the derived name is saved even if no focus
        // event has fired since the name parts changed.
        if (isCustomerNIX) {
            txtName.setText(txtFirstName.getText() + " " + txtLastName.getText());
            if (txtSuffix.getText() != null && txtSuffix.getText().length() > 0) {
                txtName.setText(txtName.getText() + ", " + txtSuffix.getText());
            }
        }
        // The number field value is cast to int before it is stored.
        cp.setContactPersonNumber((int) txtNumber.getValue());
        cp.setActive(cbActive.isSelected());
        cp.setName(txtName.getText());
        cp.setSalutation(txtSalutation.getText());
        cp.setFirstName(txtFirstName.getText());
        cp.setMiddleName(txtMiddleName.getText());
        cp.setLastName(txtLastName.getText());
        cp.setSuffix(txtSuffix.getText());
        cp.setTitle(txtTitle.getText());
        // Without pfdList the text is saved as is; with pfdList a text equal to any list mask is
        // saved as an empty string, and the same rule holds for fax and phone below.
        if (pfdList == null) {
            cp.setMobilePhone(txtMobil.getText());
        } else if (!containsMask(txtMobil.getText())) {
            cp.setMobilePhone(txtMobil.getText());
        } else {
            cp.setMobilePhone(""); //mobile phonefields with mask are reset
        }
        if (pfdList == null) {
            cp.setFax(txtFax.getText());
        } else if (!containsMask(txtFax.getText())) {
            cp.setFax(txtFax.getText());
        } else {
            cp.setFax("");
        }
        if (pfdList == null) {
            cp.setPhone(txtPhone.getText());
        } else if (!containsMask(txtPhone.getText())) {
            cp.setPhone(txtPhone.getText());
        } else {
            cp.setPhone("");
        }
        cp.setEMail(emailAddressPanel.getEmailAddress());
        cp.setContactPersonFunction((ContactPersonFunction) cmbFunction.getSelectedItem());
        // Customers with the module store the selected radio value; every other case stores 0.
        if (hasOMDINTERFACE && type == 1) {
            cp.setProofOfDeliveryContact(btnGroupProofOfDelivery.getSelectedValue());
        } else {
            cp.setProofOfDeliveryContact(0);
        }
    }

    /**
     * @param oID long
     * @return PersistentObject
     * @throws Exception
     */
    @Override
    public PersistentObject load(long oID) throws Exception {
        // Loads the contact person with this ID through the generic load of the customer manager.
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(oID, ContactPerson.class);

    }

    /**
     * store
     * @throws Exception
     */
    @Override
    public void store() throws Exception {
        // Sends the current object to the generic update of the customer manager.
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Legt den Ansprechpartner an und übernimmt die neue ID.
     * @throws Exception
     */
    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is stored on the object, so a later store() addresses the
        // same record.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    /**
     * Keine Aktion.
     * @throws Exception
     */
    @Override
    public void remove() throws Exception {
    }

    /**
     * GUI-Komponenten initialisieren
     */
    @Override
    protected void jbInit() {
        // If reading the database code fails, the error is handled and isCustomerNIX keeps its
        // default false.
        try {
            isCustomerNIX = (CustomerCode.NIX.getCode()).equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()) ||
                    (CustomerCode.NIW.getCode()).equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            // On failure the error is only logged and 0 is used, which gives the 15-character
            // phone fields.
            phoneFaxLength = ProxyAppServer.getInstance ().getIntegerSettingValue ("PHONEFAXLENGTH");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly (e, e.getMessage ());
            phoneFaxLength = 0;
        }
        res = ABSResourceBundle.getBundle("ContactPerson_Res");
        this.lblCustomer = new JLabel();
        this.lblCustomer.setText(res.getString("lblCustomer_Text"));
        this.txtCustomer = new JABSRedisplayField();
        this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblCustomer.setLabelFor(this.txtCustomer);
        this.lblNumber = new JLabel();
        this.lblNumber.setText(res.getString("lblNumber"));
        this.txtNumber = new JABSNumberTextField();
        // The number is required, at most 6 characters and must be positive.
        this.txtNumber.setNoOfChars(6);
        this.txtNumber.setNotNull(true);
        this.txtNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        this.lblNumber.setLabelFor(this.txtNumber);
        this.txtNumber.setPositive(true);
        this.cbActive = new JABSCheckBox(res.getString("lblActive"));
        // Checking the box sets inactive; unchecking it calls checkContactPersonUsage, and
        // inactive is set only when that returns true. The box itself is never reset here.
        this.cbActive.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (cbActive.isSelected() || checkContactPersonUsage()) {
                            inactive = true;
                        }
                    }
                });
        this.lblName = new JLabel();
        this.lblName.setText(res.getString("lblName"));
        // For NIX/NIW every setEnabled call disables the field, since the name is derived; for
        // other databases setEnabled calls do not change its enabled state at all.
        this.txtName =
                new JABSStringTextField() {
                    /**
                     * @param enabled boolean
                     */
                    @Override
                    public void setEnabled(boolean enabled) {
                        if (isCustomerNIX) {
                            super.setEnabled(false);
                        }
                    }
                };
        // The name is required and at most 90 characters.
        this.txtName.setNotNull(true);
        this.txtName.setNoOfChars(90);
        this.txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblName.setLabelFor(this.txtName);
        this.lblSalutation = new JLabel();
        this.lblSalutation.setText(res.getString("lblSalutation"));
        this.txtSalutation = new JABSStringTextField();
        this.txtSalutation.setNoOfChars(15);
        this.txtSalutation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblSalutation.setLabelFor(this.txtSalutation);
        this.lblFirstName = new JLabel();
        this.lblFirstName.setText(res.getString("lblFirstName"));
        this.txtFirstName = new JABSStringTextField();
        this.txtFirstName.setNoOfChars(35);
        this.txtFirstName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblFirstName.setLabelFor(this.txtFirstName);
        this.lblMiddleName = new JLabel();
        this.lblMiddleName.setText(res.getString("lblMiddleName"));
        this.txtMiddleName = new JABSStringTextField();
        this.txtMiddleName.setNoOfChars(35);
        this.txtMiddleName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblMiddleName.setLabelFor(this.txtMiddleName);
        this.lblLastName = new JLabel();
        this.lblLastName.setText(res.getString("lblLastName"));
        this.txtLastName = new JABSStringTextField();
        this.txtLastName.setNoOfChars(35);
        this.txtLastName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblLastName.setLabelFor(this.txtLastName);
        this.lblSuffix = new JLabel();
        this.lblSuffix.setText(res.getString("lblSuffix"));
        this.txtSuffix = new JABSStringTextField();
        this.txtSuffix.setNoOfChars(15);
        this.txtSuffix.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblSuffix.setLabelFor(this.txtSuffix);
        this.lblTitle = new JLabel();
        this.lblTitle.setText(res.getString("lblTitle"));
        this.txtTitle = new JABSStringTextField();
        this.txtTitle.setNoOfChars(50);
        this.txtTitle.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblTitle.setLabelFor(this.txtTitle);
        this.lblPhone = new JLabel();
        this.lblPhone.setText(res.getString("lblPhone_Text"));
        this.txtPhone = new JABSStringTextField();
        this.txtPhone.setNotNull(false);
        // phoneFaxLength 1 gives 30 characters and MEDIUM_2_FIELD, any other value 15 characters
        // and MEDIUM_FIELD; mobile and fax below follow the same rule.
        this.txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        this.txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD
                : ABSGridBagPanel.MEDIUM_FIELD);
        this.lblPhone.setLabelFor(this.txtPhone);
        this.txtPhone.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Checks the number on leaving the field unless validateObject has just set
                // isValidated.
                if (!isValidated) {
                    isPhoneFaxValid(txtPhone);
                }
            }

            /**
             * @param e FocusEvent
             */
            @Override
            public void focusGained(final FocusEvent e) {
                // If the field shows the placeholder it is emptied for typing; a "?" is replaced
                // by the placeholder in red. isValidated is reset only when a placeholder is set.
                if (phoneFaxMask != null && !phoneFaxMask.equals("")) {
                    if (txtPhone.getText().equals(phoneFaxMask)) {
                        txtPhone.setText("");
                        txtPhone.setForeground(Color.black);
                    }
                    if (txtPhone.getText().equals("?")) {
                        txtPhone.setText(phoneFaxMask);
                        txtPhone.setForeground(ABSStyleProperties.NEW_RED_COLOR);
                    }
                    isValidated = false;
                }
            }
        });

        this.lblMobil = new JLabel();
        this.lblMobil.setText(res.getString("lblMobil_Text"));
        this.txtMobil = new JABSStringTextField();
        this.txtMobil.setNotNull(false);
        this.txtMobil.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        this.txtMobil
                .setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD
                : ABSGridBagPanel.MEDIUM_FIELD);
        // Same flow as the phone field, except that focusGained resets isValidated even when no
        // placeholder is set.
        this.txtMobil.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!isValidated) {
                    isPhoneFaxValid(txtMobil);
                }
            }

            /**
             * @param e FocusEvent
             */
            @Override
            public void focusGained(final FocusEvent e) {
               if (phoneFaxMask != null && !phoneFaxMask.equals("")) {
                  if (txtMobil.getText().equals(phoneFaxMask)) {
                     txtMobil.setText("");
                     txtMobil.setForeground(Color.black);
                  }
                  if (txtMobil.getText().equals("?")) {
                     txtMobil.setText(phoneFaxMask);
                     txtMobil.setForeground(ABSStyleProperties.NEW_RED_COLOR);
                  }
               }
               isValidated = false;
            }
        });
        this.lblMobil.setLabelFor(this.txtMobil);
        this.lblFax = new JLabel();
        this.lblFax.setText(res.getString("lblFax_Text"));
        this.txtFax = new JABSStringTextField();
        this.txtFax.setNotNull(false);
        this.txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        this.txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD
                : ABSGridBagPanel.MEDIUM_FIELD);
        // Same flow as the phone field; isValidated is reset only when a placeholder is set.
        this.txtFax.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!isValidated) {
                    isPhoneFaxValid(txtFax);
                }
            }

            /**
             * @param e FocusEvent
             */
            @Override
            public void focusGained(final FocusEvent e) {
               if (phoneFaxMask != null && !phoneFaxMask.equals("")) {
                  if (txtFax.getText().equals(phoneFaxMask)) {
                     txtFax.setText("");
                     txtFax.setForeground(Color.black);
                  }
                  if (txtFax.getText().equals("?")) {
                     txtFax.setText(phoneFaxMask);
                     txtFax.setForeground(ABSStyleProperties.NEW_RED_COLOR);
                  }
                  isValidated = false;
               }
            }
        });
        this.lblFax.setLabelFor(this.txtFax);
        this.lblEmail = new JLabel();
        this.lblEmail.setText(res.getString("lblEmail_Text"));
        // The panel holds the address field and its open-client button and supplies the fill and
        // format checks used in validateObject.
        this.emailAddressPanel = new GenericEmailAddressPanel();
        this.lblEmail.setLabelFor(this.emailAddressPanel.getTxtEmailAddress());
        this.lblFunction = new JLabel();
        this.lblFunction.setText(res.getString("lblFunction_Text"));
        // A function must be chosen, since the combo box is marked not-null.
        this.cmbFunction = ContactPersonFunctionComboBox.createComboBox();
        this.cmbFunction.setNotNull(true);
        this.cmbFunction.getAccessibleContext().setAccessibleName(res.getString("lblFunction_Text"));
        this.cmbFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblFunction.setLabelFor(this.cmbFunction);
        try {
            // The module is looked up for the plant of the current business unit; on failure it is
            // logged and the proof-of-delivery components are not created.
            hasOMDINTERFACE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
                    getPlant().getCode(), "OMDINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            hasOMDINTERFACE = false;
        }
        if (hasOMDINTERFACE) {
            this.lblProofOfDelivery = new JLabel();
            this.lblProofOfDelivery.setText(res.getString("lblProofOfDelivery"));
            // The group is expected to hold three radio buttons, indices 0 to 2, which are placed
            // and hidden one by one.
            this.btnGroupProofOfDelivery = new ContactPersonTable.ProofOfDeliveryRBBtnGroup().createABSRBBtnGroup();
        }
        // Column 1 holds labels and column 2 the fields; line++ on the last component of a row
        // moves on to the next row.
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        int line = 1;
        gridBagPanel.addComponent(this.lblCustomer, line, 1);
        gridBagPanel.addComponent(this.txtCustomer, line++, 2, 2, 1);
        gridBagPanel.addComponent(this.lblNumber, line, 1);
        gridBagPanel.addComponent(this.txtNumber, line, 2);
        gridBagPanel.addComponent(this.cbActive, line++, 3);
        gridBagPanel.addComponent(this.lblName, line, 1);
        gridBagPanel.addComponent(this.txtName, line++, 2, 2, 1);
        // The six extra name rows exist only for NIX/NIW; for other databases those fields are
        // created but never placed.
        if (isCustomerNIX) {
            gridBagPanel.addComponent(this.lblSalutation, line, 1);
            gridBagPanel.addComponent(this.txtSalutation, line++, 2, 2, 1);
            gridBagPanel.addComponent(this.lblFirstName, line, 1);
            gridBagPanel.addComponent(this.txtFirstName, line++, 2, 2, 1);
            gridBagPanel.addComponent(this.lblMiddleName, line, 1);
            gridBagPanel.addComponent(this.txtMiddleName, line++, 2, 2, 1);
            gridBagPanel.addComponent(this.lblLastName, line, 1);
            gridBagPanel.addComponent(this.txtLastName, line++, 2, 2, 1);
            gridBagPanel.addComponent(this.lblSuffix, line, 1);
            gridBagPanel.addComponent(this.txtSuffix, line++, 2, 2, 1);
            gridBagPanel.addComponent(this.lblTitle, line, 1);
            gridBagPanel.addComponent(this.txtTitle, line++, 2, 2, 1);
        }
        gridBagPanel.addComponent(this.lblPhone, line, 1);
        gridBagPanel.addComponent(this.txtPhone, line++, 2);
        gridBagPanel.addComponent(this.lblMobil, line, 1);
        gridBagPanel.addComponent(this.txtMobil, line++, 2);
        gridBagPanel.addComponent(this.lblFax, line, 1);
        gridBagPanel.addComponent(this.txtFax, line++, 2);
        gridBagPanel.addComponent(this.lblEmail, line, 1);
        this.emailAddressPanel.setComponentsOnPanel(gridBagPanel, line++, 2);
        gridBagPanel.addComponent(this.lblFunction, line, 1);
        gridBagPanel.addComponent(this.cmbFunction, line++, 2, 2, 1);
        if (hasOMDINTERFACE) {
            gridBagPanel.addComponent(this.lblProofOfDelivery, line, 1);
            // Each radio button gets its own row under the proof-of-delivery label.
            gridBagPanel.addComponent(this.btnGroupProofOfDelivery.getRBButton(0), line++, 2, 2, 1);
            gridBagPanel.addComponent(this.btnGroupProofOfDelivery.getRBButton(1), line++, 2, 2, 1);
            gridBagPanel.addComponent(this.btnGroupProofOfDelivery.getRBButton(2), line++, 2, 2, 1);
        }

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
        // get current value of USEPHONEFAXMASK
        usePhoneFaxMask = 0;
        // Mode 2 makes a mask mismatch an error that blocks validateObject, mode 1 only warns, and
        // any other value shows nothing; on failure the value stays 0.
        try {
            usePhoneFaxMask = ProxyAppServer.getInstance().getIntegerSettingValue("USEPHONEFAXMASK");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }

    /**
     * Überprüft, ob in input die Maske steht
     * @param input maske
     * @return true wenn ja, false wenn nein
     */
    private boolean containsMask(String input) {
        // Returns true only when input exactly equals one of the list masks; the field
        // phoneFaxMask is not compared here.
        if (pfdList == null || pfdList.size() == 0) {
            return false;
        }
        for (PhoneFaxDefinition pfd : pfdList) {
            // This local variable hides the field of the same name, so the comparison uses each
            // definition's mask.
            String phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();
            if (phoneFaxMask.equals(input)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prüft <code>text</code> gegen die Masken aus pfdList.
     * @param text String
     * @return 0 gültig, -1 keine Masken, -2 leer oder "?", -3 passt zu keiner Maske
     */
    private int checkIfValidPhoneFax(String text) {
        // Returns 0 for a match, -1 with no masks, -2 for empty or "?" and -3 when no mask fits.
        if (pfdList == null || pfdList.size() == 0) {
            return -1;
        }
        if (text.equals("") || text.equals("?")) {
            return -2;
        }
        // A text matches a mask of the same length if every non-digit character equals the mask
        // character at its position; digits pass anywhere. With mask "(__) ____", "(12) 3456"
        // returns 0, "(12)-3456" fails on '-', and nine plain digits also pass.
        for (PhoneFaxDefinition pfd : pfdList) {
            String phoneFaxMask = useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask();
            boolean isValid = true;
            if (phoneFaxMask.length() == text.length()) {
                for (int i = 0; i < phoneFaxMask.length(); i++) {
                    char cMask = phoneFaxMask.charAt(i);
                    char cStr = text.charAt(i);
                    if (!Character.isDigit(cStr)) {
                        if (cStr != cMask) {
                            isValid = false;
                        }
                    }
                }
                if (isValid) {
                    return 0;
                }
            }
        }
        // Also reached when no mask has the text's length.
        return -3;
    }

    /**
     * Prüft das Feld gegen die Masken und meldet ungültige Eingaben.
     * @param txtField JABSStringTextField
     * @return int
     */
    private int isPhoneFaxValid(JABSStringTextField txtField) {
        // Mode 3 skips the check and counts as valid.
        if (getMode() == 3) {
            return 0;
        }
        int resultValid = 0;
        // Without placeholder or masks nothing is checked and 0 is returned.
        if (phoneFaxMask == null || phoneFaxMask.equals("") || pfdList == null || pfdList.isEmpty()) {
            return resultValid;
        }
        // A field still showing the placeholder returns -2 with no message and no change of color.
        if (phoneFaxMask.equals(txtField.getText())) {
            return -2;
        }
        // -1 cannot come back here, because the list was checked to be non-empty above.
        resultValid = checkIfValidPhoneFax(txtField.getText());

        // Joins all masks with ", " and drops the trailing separator, e.g. masks A and B give "A,
        // B"; the non-empty list keeps the substring in range.
        String validMasks = "";
        StringBuffer sb = new StringBuffer(validMasks);
        for (PhoneFaxDefinition pfd : pfdList) {
            sb.append((useNationalMask ? pfd.getNationalPhoneNoMask() : pfd.getInternationalPhoneMask()) + ", ");
        }
        validMasks = sb.toString().substring(0, sb.toString().length() - 2);

        // A mismatch shows the entered text and the allowed masks, as an error in mode 2 and as a
        // warning in mode 1.
        if (resultValid == -3) {
            if (usePhoneFaxMask == 2) {
                JOptionPane.showMessageDialog(currentPresObj,
                        res.getString("msgInvalidMask1") + " " +
                        (txtPhone.getText().equals("?") ? "" : txtField.getText()) +
                        ", " + res.getString("msgInvalidMask2") + " " +
                        validMasks + "!",
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
            } else if (usePhoneFaxMask == 1) {
                JOptionPane.showMessageDialog(currentPresObj,
                        res.getString("msgInvalidMask1") + " " +
                        (txtPhone.getText().equals("?") ? "" : txtField.getText()) +
                        ", " + res.getString("msgInvalidMask2") + " " +
                        validMasks + "!",
                        res.getString("msgError"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
        // An empty or "?" field is reset to the placeholder, red if the field is required and
        // black otherwise; jbInit creates all three phone fields with setNotNull(false).
        if (resultValid == -2) {
            txtField.setText(phoneFaxMask);
            if (txtField.isNotNull()) {
                txtField.setForeground(ABSStyleProperties.NEW_RED_COLOR);
            } else {
                txtField.setForeground(Color.black);
            }
        }

        return resultValid;
    }

    /**
     * Notifiziert die übergeordnete Maske, dass sich der Ansprechpartner
     * geändert hat.
     * @param delete boolean
     */
    public void updateCP(boolean delete) {
        // Passes the current object and the delete flag to the parent only when it is a JCustomer;
        // any other parent is not notified.
        PersistentObject po = getCurrentObject();
        if (getParentPresObj() instanceof JCustomer) {
            ((JCustomer) getParentPresObj()).updateContactPerson(po, delete);
        }
    }

    /**
     * validateObject
     * @return boolean
     */
    @Override
    protected boolean validateObject() {
        // The base validation runs first; if it fails, isValidated is left unchanged.
        boolean ret = super.validateObject();
        if (!ret) {
            return false;
        }
        // Set before the phone checks below, so focusLost events during their dialogs do not run
        // the same check again.
        isValidated = true;
        ContactPerson cp = (ContactPerson) this.getCurrentObject();

        // A customer contact marked as proof-of-delivery contact must have an email address; the
        // panel reports a missing one using this form as parent.
        if (cp.getProofOfDeliveryContact() != 0 &&
                type == 1 &&
                !emailAddressPanel.isEmailAddressFilled(this)) {
            return false;
        }

        // The fax check always runs; in mode 2 the || stops at the first failing field, so only
        // one error dialog appears, while in other modes all three fields are checked and each may
        // warn.
        if (isPhoneFaxValid(txtFax) == -3 && usePhoneFaxMask == 2 ||
                isPhoneFaxValid(txtMobil) == -3 && usePhoneFaxMask == 2 ||
                isPhoneFaxValid(txtPhone) == -3 && usePhoneFaxMask == 2) {
            return false;
        }
        // Shows the inactive warning once per cbActive action and then clears the flag.
        if (inactive && !cp.isActive()) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgPersonInactive"),
                    res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
            inactive = false;
        }
        // The email format check runs last and can still reject the form.
        if (!emailAddressPanel.validateEmailAddress(this)) {
            return false;
        }
        return true;
    }

    /**
     * checkContactPersonUsage
     * @return boolean
     */
    private boolean checkContactPersonUsage() {
        // The initial true is also the result when the server call fails, since the exception is
        // only logged.
        PersistentObject po = getCurrentObject();
        boolean result = true;

        try {
            //Check if given ContactPerson may be inactivated -> otherwise ask user if it should be inactivated
            result = ProxyAppServer.getInstance().getCustomerMgr().canInactivateContactPerson(po.getID());

            // If the server refuses, the user decides; only YES yields true.
            if (!result) {
                result = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(JContactPerson.this,
                        res.getString("msgCanInactivateContactPerson"),
                        res.getString("msgQuestion"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        return result;
    }
}
