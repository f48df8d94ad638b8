/*
 * Builds and runs a Swing edit form for a LegalEntity record. initialize creates and configures
 * every label, field and combo box. jbInit calls it and then the jbInit* methods, which place
 * those components on grid-bag panels nested in tabs. mapObjectToScreen and mapScreenToObject copy
 * values between a LegalEntity and the fields, while load, store, create and remove hand the
 * record to the billing manager reached through ProxyAppServer. The components are shared fields,
 * so initialize must run before any layout or mapping method touches them, and the hasFlexFields
 * flag set there gates every use of jFlexComp in layout, mapping and validation.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.garment.Image;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.garment.ImageComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JFlexComponent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The Class JLegalEntity.
 */
public class JLegalEntity extends JABSPresentationObject {

    
/** The res. */
protected ABSResourceBundle res;

    
/** The panel main. */
//visual components
    protected JPanel panelMain;
    
/** The header panel. */
protected ABSGridBagPanel headerPanel;
    
/** The lbl code. */
protected JLabel lblCode;
    
/** The txt code. */
protected JABSStringTextField txtCode;
    
/** The lbl name. */
protected JLabel lblName;
    
/** The txt name. */
protected JABSStringTextField txtName;
    
/** The lbl extra name1. */
protected JLabel lblExtraName1;
    
/** The txt extra name1. */
protected JABSStringTextField txtExtraName1;
    /**
     * The lbl extra name2. 
     */
    protected JLabel lblExtraName2;
    
    /**
     * The txt extra name2. 
     */
protected JABSStringTextField txtExtraName2;
    
/** The lbl legal name. */
protected JLabel lblLegalName;
    
/** The txt legal name. */
protected JABSStringTextField txtLegalName;
    
/** The cb active. */
protected JABSCheckBox cbActive;
        
/** The tabbed pane. */
protected JTabbedPane tabbedPane;
        
/** The panel general information. */
protected JPanel panelGeneralInformation;
        
/** The general info grid bag panel. */
protected ABSGridBagPanel generalInfoGridBagPanel;
        
/** The lbl title general information. */
protected JABSFaddingLabel lblTitleGeneralInformation;
        
/** The lbl vat number. */
protected JLabel lblVatNumber;
        
/** The txt vat number. */
protected JABSStringTextField txtVatNumber;
        
/** The lbl coc number. */
protected JLabel lblCocNumber;
        
/** The txt coc number. */
protected JABSStringTextField txtCocNumber;
        
/** The lbl phone number. */
protected JLabel lblPhoneNumber;
        
/** The txt phone number. */
protected JABSStringTextField txtPhoneNumber;
        
/** The lbl fax number. */
protected JLabel lblFaxNumber;
        
/** The txt fax number. */
protected JABSStringTextField txtFaxNumber;
        
/** The lbl email. */
protected JLabel lblEmail;
        /**
         * Holds the e-mail text field together with its companion components. Only its inner text
         * field is sized and labelled in initialize, and the panel places its own components on
         * the general grid in jbInitGeneralInfoPanel. Being transient, it is skipped by Java
         * serialization of this form.
         */
        private transient GenericEmailAddressPanel emailAddressPanel;        
        
/** The lbl web site. */
protected JLabel lblWebSite;
        
/** The txt web site. */
protected JABSStringTextField txtWebSite;
        
/** The address information grid bag panel. */
        protected ABSGridBagPanel addressInformationGridBagPanel;
        
/** The panel address information. */
protected JPanel panelAddressInformation;
        
/** The address tabbed pane. */
protected JTabbedPane addressTabbedPane;
        
/** The address info. */
protected GenericAddressPanel addressInfo;
        
/** The lbl title address information. */
protected JABSFaddingLabel lblTitleAddressInformation;
        
/** The lbl country. */
protected JLabel lblCountry;
        
/** The cmb country. */
protected CountryComboBox cmbCountry;
        
/** The send info grid bag panel. */
protected ABSGridBagPanel sendInfoGridBagPanel;
        
/** The send to invoice panel. */
protected GenericAddressPanel sendToInvoicePanel;
        
/** The lbl title invoice to creditors. */
protected JABSFaddingLabel lblTitleInvoiceToCreditors;
        
/** The lbl name send to. */
protected JLabel lblNameSendTo;
        
/** The txt name send to. */
protected JABSStringTextField txtNameSendTo;
        
/** The lbl extra name1 send to. */
protected JLabel lblExtraName1SendTo;
        
/** The txt extra name1 send to. */
protected JABSStringTextField txtExtraName1SendTo;
        
/** The lbl extra name2 send to. */
protected JLabel lblExtraName2SendTo;
        
/** The txt extra name2 send to. */
protected JABSStringTextField txtExtraName2SendTo;
        
/** The lbl country send to. */
protected JLabel lblCountrySendTo;
        
/** The cmb country send to. */
protected CountryComboBox cmbCountrySendTo;
        
/** The panel bank information. */
protected JPanel panelBankInformation;
        
/** The bank information grid bag panel. */
protected ABSGridBagPanel bankInformationGridBagPanel;
    
/** The lbl title bank information. */
protected JABSFaddingLabel lblTitleBankInformation;
    
    
/** The lbl bank institution. */
protected JLabel lblBankInstitution;
    
/** The cmb bank institution. */
protected BankInstitutionComboBox cmbBankInstitution;
    
    
/** The lbl bic. */
protected JLabel lblBIC;
    
/** The txt bic. */
protected JABSRedisplayField txtBIC;
    
    
/** The lbl bank account no. */
protected JLabel lblBankAccountNo;
    
/** The txt bank account no. */
protected JABSRedisplayField txtBankAccountNo;
    
    
/** The lbl iban. */
protected JLabel lblIBAN;
    /**
     * The txt iban. 
     */
    protected JABSRedisplayField txtIBAN;
    
    
    
    
    
    
    
    /**
     * The bank information grid bag panel 2. 
     */
    protected ABSGridBagPanel bankInformationGridBagPanel2;
    
    /**
     * The lbl title bank information 2. 
     */
    protected JABSFaddingLabel lblTitleBankInformation2;
    
    
    /**
     * The lbl bank institution 2. 
     */
    protected JLabel lblBankInstitution2;
    
    /**
     * The cmb bank institution 2. 
     */
    protected BankInstitutionComboBox cmbBankInstitution2;
    
    
    /**
     * The lbl bic 2. 
     */
    protected JLabel lblBIC2;
    
    /**
     * The txt bic 2. 
     */
    protected JABSRedisplayField txtBIC2;
    
    
    /**
     * The lbl bank account no 2. 
     */
    protected JLabel lblBankAccountNo2;
    
    /**
     * The txt bank account no 2. 
     */
    protected JABSRedisplayField txtBankAccountNo2;
    
    
    /**
     * The lbl iban 2. 
     */
    protected JLabel lblIBAN2;
    /**
     * The txt iban 2. 
     */
    protected JABSRedisplayField txtIBAN2;
    
    /**
     * The company stamps grid bag panel. 
     */
    protected ABSGridBagPanel companyStampsGridBagPanel;
    
    /**
     * The lbl title company stamps. 
     */
    protected JABSFaddingLabel lblTitleCompanyStamps;
    
    /**
     * The lbl cs delivery note. 
     */
    protected JLabel lblCSDeliveryNote;
    /**
     * The cmb cs delivery note. 
     */
    private ImageComboBox cmbCSDeliveryNote;
    
    
    /**
     * The lbl cs invoice. 
     */
    protected JLabel lblCSInvoice;
    /**
     * The cmb cs invoice. 
     */
    private ImageComboBox cmbCSInvoice;
    
    
    
    /**
     * The lbl cs direct invoice. 
     */
    protected JLabel lblCSDirectInvoice;
    /**
     * The cmb cs direct invoice. 
     */
    private ImageComboBox cmbCSDirectInvoice;
    
    /**
     * The has flex fields. 
     */
    private boolean hasFlexFields;
    
    /**
     * The j flex comp. 
     */
    private JFlexComponent jFlexComp;
    
    /**
     * Instantiates a new j legal entity.
     */
    public JLegalEntity() {
        // Starts with an empty LegalEntity as the current object, so getCurrentObject is non-null
        // before any record is loaded; create, store and remove all work on whatever
        // getCurrentObject returns.
        setCurrentObject(new LegalEntity());
    }
    
    /**
     * Initialize.
     */
    protected void initialize() {
        // Defaults to false so that, if the module lookup below throws, the form is still built,
        // without the flex-field tab, and every guarded jFlexComp call is skipped.
        hasFlexFields = false;
        // check whether the plant has the flex fields module
        try {
            // Asks the application server whether the current business unit's plant has the
            // FLEXFIELDS module. The answer is kept in hasFlexFields and is only refreshed if
            // initialize runs again.
            hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
                    getPlant().getCode(), "FLEXFIELDS");
        } catch (Exception e) {
            // Any exception from the lookup, including a failing business-unit or plant chain,
            // goes to ExceptionHandler instead of stopping the form from being built.
            ExceptionHandler.handle(e);
        }
        // get the res.
        res= ABSResourceBundle.getBundle("LegalEntity_Res");
        
        // This method only creates and configures components; jbInit places them afterwards. The
        // headerPanel and generalInfoGridBagPanel assigned here are replaced by the panels that
        // jbInit's layout methods return.
        panelMain = new JPanel(); 
        headerPanel = new ABSGridBagPanel();
        
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode")); //$NON-NLS-1$
        txtCode = new JABSStringTextField();
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Code, name and legal name are the only header fields marked not-null; lengths are capped
        // at 10 characters for the code, 40 for the name and extra names, and 80 for the legal
        // name.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(10);
        lblCode.setLabelFor(txtCode);
        
        lblName = new JLabel();
        lblName.setText(res.getString("lblName")); //$NON-NLS-1$
        txtName = new JABSStringTextField();
        txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtName.setNotNull(true);
        txtName.setNoOfChars(40);
        lblName.setLabelFor(txtName);   
        
        
        // Extra names 1 and 2 are optional here: they have no not-null flag, only the 40-character
        // cap shared with the name.
        lblExtraName1 = new JLabel();
        lblExtraName1.setText(res.getString("lblExtraName1")); //$NON-NLS-1$
        txtExtraName1 = new JABSStringTextField();
        txtExtraName1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtExtraName1.setNoOfChars(40);
        lblExtraName1.setLabelFor(txtExtraName1);   
                
                
        lblExtraName2 = new JLabel();
        lblExtraName2.setText(res.getString("lblExtraName2")); //$NON-NLS-1$
        txtExtraName2 = new JABSStringTextField();
        txtExtraName2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtExtraName2.setNoOfChars(40);
        lblExtraName2.setLabelFor(txtExtraName2);   
                        
                
                
        lblLegalName = new JLabel();
        lblLegalName.setText(res.getString("lblLegalName")); //$NON-NLS-1$
        txtLegalName = new JABSStringTextField();
        txtLegalName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        txtLegalName.setNotNull(true);
        txtLegalName.setNoOfChars(80);
        lblLegalName.setLabelFor(txtLegalName); 
                
                
                
        // The active flag has no separate label; its text comes from the bundle key lblActive and
        // it sits alone in column 2 of the header grid.
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive")); //$NON-NLS-1$
        
        tabbedPane = new JTabbedPane();
        panelGeneralInformation = new JPanel();
        generalInfoGridBagPanel = new ABSGridBagPanel();
        lblTitleGeneralInformation= new JABSFaddingLabel();
        // The title label uses the same bundle key as the general-information tab that jbInit
        // adds, so the tab and its heading show the same text.
        lblTitleGeneralInformation.setText(res.getString("titleGeneralInformation")); //$NON-NLS-1$
        
        lblVatNumber = new JLabel();
        lblVatNumber.setText(res.getString("lblVatNumber")); //$NON-NLS-1$
        // VAT, phone and fax are optional and capped at 30 characters; in this tab only the CoC
        // number, capped at 20, is marked not-null.
        txtVatNumber = new JABSStringTextField();
        txtVatNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        txtVatNumber.setNoOfChars(30);
        
        lblCocNumber = new JLabel();
        lblCocNumber.setText(res.getString("lblCocNumber")); //$NON-NLS-1$
        txtCocNumber = new JABSStringTextField();
        txtCocNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        txtCocNumber.setNoOfChars(20);
        txtCocNumber.setNotNull(true);
        lblCocNumber.setLabelFor(txtCocNumber);     
        
        
        lblPhoneNumber = new JLabel();
        lblPhoneNumber.setText(res.getString("lblPhoneNumber")); //$NON-NLS-1$
        txtPhoneNumber = new JABSStringTextField();
        txtPhoneNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        txtPhoneNumber.setNoOfChars(30);
        
        lblFaxNumber = new JLabel();
        lblFaxNumber.setText(res.getString("lblFaxNumber")); //$NON-NLS-1$
        txtFaxNumber = new JABSStringTextField();
        txtFaxNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        txtFaxNumber.setNoOfChars(30);
        
        
        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail")); //$NON-NLS-1$
        
        // The e-mail address is edited inside GenericEmailAddressPanel. Its value is read and
        // written through getEmailAddress and setEmailAddress, not through a text field of this
        // form.
        emailAddressPanel = new GenericEmailAddressPanel();
        emailAddressPanel.getTxtEmailAddress().setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
        
        
        lblWebSite = new JLabel();
        lblWebSite.setText(res.getString("lblWebSite")); //$NON-NLS-1$
        txtWebSite = new JABSStringTextField();
        txtWebSite.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        txtWebSite.setNoOfChars(80);
        
        
        panelAddressInformation = new JPanel();
        addressTabbedPane= new JTabbedPane();
                
        
        // Both address panels are created with the current plant's country passed to the
        // GenericAddressPanel constructor.
        addressInfo = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
        lblTitleAddressInformation = new JABSFaddingLabel();
        lblTitleAddressInformation.setText(res.getString("lblTitleAddressInformation")); //$NON-NLS-1$
        
        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry")); //$NON-NLS-1$
        // The company country is a separate mandatory combo, not part of the address panel.
        // mapScreenToObject stores it through setCountry on the LegalEntity rather than on the
        // Address.
        cmbCountry= CountryComboBox.createComboBox();
        cmbCountry.setNotNull(true);
        lblCountry.setLabelFor(cmbCountry);
        
        // Second address panel, for the address invoices are sent to. It maps to the
        // sendInvoiceTo* address of LegalEntity and is placed on the send-to sub-tab.
        sendToInvoicePanel = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
        lblTitleInvoiceToCreditors = new JABSFaddingLabel();
        lblTitleInvoiceToCreditors.setText(res.getString("lblTitleInvoiceToCreditors")); //$NON-NLS-1$
        
        
        lblNameSendTo = new JLabel();
        // Reuses the lblName bundle key, so the send-to name label reads the same as the header
        // name label.
        lblNameSendTo.setText(res.getString("lblName")); //$NON-NLS-1$
        txtNameSendTo = new JABSStringTextField();
        txtNameSendTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtNameSendTo.setNoOfChars(40);
        lblNameSendTo.setLabelFor(txtNameSendTo);
        // Whenever this field reports a change of its "text" property, enableDisableExtraName2
        // recomputes whether send-to extra name 2 may be edited. Events for any other property
        // name are ignored.
        txtNameSendTo.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("text")) {
                    enableDisableExtraName2();
                }
            }
        });
                
        
        lblExtraName1SendTo = new JLabel();
        lblExtraName1SendTo.setText(res.getString("lblExtraName1")); //$NON-NLS-1$
        txtExtraName1SendTo = new JABSStringTextField();
        txtExtraName1SendTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtExtraName1SendTo.setNoOfChars(40);
        // Same listener as on the send-to name, because the enabled state of extra name 2 depends
        // on both fields holding text.
        txtExtraName1SendTo.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("text")) {
                    enableDisableExtraName2();
                }
            }
        });
        lblExtraName1SendTo.setLabelFor(txtExtraName1SendTo);
                        
                
        lblExtraName2SendTo = new JLabel();
        lblExtraName2SendTo.setText(res.getString("lblExtraName2")); //$NON-NLS-1$
        // Gets no listener of its own; its enabled state is only set from the name and
        // extra-name-1 listeners.
        txtExtraName2SendTo = new JABSStringTextField();
        txtExtraName2SendTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtExtraName2SendTo.setNoOfChars(40);
        lblExtraName2SendTo.setLabelFor(txtExtraName2SendTo);
        
        lblCountrySendTo = new JLabel();
        lblCountrySendTo.setText(res.getString("lblCountry")); //$NON-NLS-1$
        cmbCountrySendTo= CountryComboBox.createComboBox();
        // The send-to country is mandatory, like the company country, even though the send-to name
        // fields are optional.
        cmbCountrySendTo.setNotNull(true);
        lblCountrySendTo.setLabelFor(cmbCountrySendTo);
        
        
        panelBankInformation = new JPanel();
        bankInformationGridBagPanel = new ABSGridBagPanel();
        lblTitleBankInformation = new JABSFaddingLabel();
        lblTitleBankInformation.setText(res.getString("lblTitleBankInformation")); //$NON-NLS-1$
        
        
        lblBankInstitution = new JLabel();
        lblBankInstitution.setText(res.getString("lblBankInstitution")); //$NON-NLS-1$
        
        // The first bank institution is mandatory; the second one, built below, is not marked
        // not-null.
        cmbBankInstitution = BankInstitutionComboBox.createComboBox();
        cmbBankInstitution.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBankInstitution.setNotNull(true);
        lblBankInstitution.setLabelFor(cmbBankInstitution);
          // load the bank institutions 1.
        cmbBankInstitution.refresh(true);
        // The listener is registered after refresh(true), so the initial load of the combo does
        // not reach it. Selecting a bank later copies its internal id code, bank account and IBAN
        // into the three display fields. A null selection leaves their previous text untouched.
        cmbBankInstitution.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The cast relies on the combo holding only BankInstitution items.
                BankInstitution bankInstitution = (BankInstitution)cmbBankInstitution.getSelectedItem();
                if (bankInstitution != null) {
                    txtBIC.setText(bankInstitution.getInternalIdCode());
                    txtBankAccountNo.setText(bankInstitution.getLaundryBankAccount());
                    txtIBAN.setText(bankInstitution.getIbanno());
                    
                }
            }
        });
        
        lblBIC = new JLabel();
        lblBIC.setText(res.getString("lblBIC")); //$NON-NLS-1$
        // BIC, account number and IBAN are filled only from the chosen bank, by the listener above
        // and by mapObjectToScreen.
        txtBIC = new JABSRedisplayField();
        txtBIC.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        lblBankAccountNo= new JLabel();
        lblBankAccountNo.setText(res.getString("lblBankAccountNo")); //$NON-NLS-1$
        txtBankAccountNo= new JABSRedisplayField();
        txtBankAccountNo.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblIBAN= new JLabel();
        lblIBAN.setText(res.getString("lblIBAN")); //$NON-NLS-1$
        txtIBAN= new JABSRedisplayField();
        txtIBAN.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
                
        
        
        
        // Mirrors the first bank block for the second bank. It reuses the same bundle keys, so
        // both bank sub-tabs show identical field labels, and only the tab titles titleBank1 and
        // titleBank2 tell them apart.
        bankInformationGridBagPanel2 = new ABSGridBagPanel();
        lblTitleBankInformation2 = new JABSFaddingLabel();
        lblTitleBankInformation2.setText(res.getString("lblTitleBankInformation")); //$NON-NLS-1$
        
        
        lblBankInstitution2 = new JLabel();
        lblBankInstitution2.setText(res.getString("lblBankInstitution")); //$NON-NLS-1$
        
        cmbBankInstitution2 = BankInstitutionComboBox.createComboBox();
        cmbBankInstitution2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBankInstitution2.setLabelFor(cmbBankInstitution2);
          // load the bank institutions 2.
        cmbBankInstitution2.refresh(true);
        // Same copy logic as the first bank listener, writing into the second set of display
        // fields.
        cmbBankInstitution2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BankInstitution bankInstitution = (BankInstitution)cmbBankInstitution2.getSelectedItem();
                if (bankInstitution != null) {
                    txtBIC2.setText(bankInstitution.getInternalIdCode());
                    txtBankAccountNo2.setText(bankInstitution.getLaundryBankAccount());
                    txtIBAN2.setText(bankInstitution.getIbanno());
                    
                }
            }
        });
        
        lblBIC2 = new JLabel();
        lblBIC2.setText(res.getString("lblBIC")); //$NON-NLS-1$
        txtBIC2 = new JABSRedisplayField();
        txtBIC2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        lblBankAccountNo2= new JLabel();
        lblBankAccountNo2.setText(res.getString("lblBankAccountNo")); //$NON-NLS-1$
        txtBankAccountNo2= new JABSRedisplayField();
        txtBankAccountNo2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblIBAN2= new JLabel();
        lblIBAN2.setText(res.getString("lblIBAN")); //$NON-NLS-1$
        txtIBAN2= new JABSRedisplayField();
        txtIBAN2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        // jFlexComp is created only when the module is present. Its uses in jbInit, both mapping
        // methods and validateObject are each guarded by the same flag, so it is never
        // dereferenced while null.
        if (hasFlexFields) {
            jFlexComp = new JFlexComponent("LegalEntity", this);
        }
        
        
        companyStampsGridBagPanel = new ABSGridBagPanel();
        lblTitleCompanyStamps = new JABSFaddingLabel();
        lblTitleCompanyStamps.setText(res.getString("titleCompanyStamps")); //$NON-NLS-1$
        
        lblCSDeliveryNote= new JLabel();
        lblCSDeliveryNote.setText(res.getString("lblDelNoteCorTicket")); //$NON-NLS-1$
        // None of the three stamp combos is marked not-null. An empty selection is therefore
        // stored as null by mapScreenToObject, and a null image on the record is handed to
        // setSelectedItem on load.
        cmbCSDeliveryNote = ImageComboBox.createComboBox(5);
        cmbCSDeliveryNote.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCSDeliveryNote.setLabelFor(cmbCSDeliveryNote);
        
        lblCSInvoice= new JLabel();
        lblCSInvoice.setText(res.getString("lblInvoice")); //$NON-NLS-1$
        cmbCSInvoice = ImageComboBox.createComboBox(5);
        cmbCSInvoice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCSInvoice.setLabelFor(cmbCSInvoice);
        
        
        
        lblCSDirectInvoice= new JLabel();
        lblCSDirectInvoice.setText(res.getString("lblDirectInvoice")); //$NON-NLS-1$
        cmbCSDirectInvoice = ImageComboBox.createComboBox(5);
        cmbCSDirectInvoice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCSDirectInvoice.setLabelFor(cmbCSDirectInvoice);
 
        
    }

    
     /**
      * Jb init.
      */
     @Override
     protected void jbInit() {
         // initialize must come first, because every jbInit* method below reads the component
         // fields it assigns. Each layout method returns a fresh grid panel that overwrites the
         // field's earlier value.
         initialize();
         headerPanel = jbInitHeaderPanel();
         generalInfoGridBagPanel = jbInitGeneralInfoPanel();
         addressInformationGridBagPanel = jbInitAddressPanel();
         sendInfoGridBagPanel = jbInitSendToPanel();
         bankInformationGridBagPanel = jbInitBankInformation();
         bankInformationGridBagPanel2 = jbInitBankInformation2();
         companyStampsGridBagPanel = jbInitCompanyStampsPanel();
         
         // Each grid panel goes in the NORTH of a BorderLayout wrapper, so it keeps its preferred
         // height at the top of its tab instead of stretching over the whole tab area.
         JTabbedPane bankTabbedPane = new JTabbedPane();
         JPanel panelBank1 = new JPanel(new BorderLayout());
         JPanel panelBank2 = new JPanel(new BorderLayout());
         panelBank1.add(bankInformationGridBagPanel, BorderLayout.NORTH);
         panelBank2.add(bankInformationGridBagPanel2, BorderLayout.NORTH);
         bankTabbedPane.add(res.getString("titleBank1"), panelBank1); //$NON-NLS-1$
         bankTabbedPane.add(res.getString("titleBank2"), panelBank2); //$NON-NLS-1$
         
         JPanel panelGI = new JPanel(new BorderLayout());
         JPanel panelAI1 = new JPanel(new BorderLayout());
         JPanel panelAI2 = new JPanel(new BorderLayout());
         JPanel stampsPanel = new JPanel(new BorderLayout());
         
         panelGI.add(generalInfoGridBagPanel, BorderLayout.NORTH);
         panelAI1.add(addressInformationGridBagPanel, BorderLayout.NORTH);
         panelAI2.add(sendInfoGridBagPanel, BorderLayout.NORTH);
         stampsPanel.add(companyStampsGridBagPanel, BorderLayout.NORTH);
         
         // The address tab is itself a tabbed pane, with the company address and the
         // send-invoice-to address as two sub-tabs.
         addressTabbedPane.add(res.getString("titleCompanyAddress"), panelAI1); //$NON-NLS-1$
         addressTabbedPane.add(res.getString("titleSendInvoiceToAddress"), panelAI2); //$NON-NLS-1$

         
         // Tab order is fixed here: general, address, bank, stamps, then the flex-field tab when
         // present.
         tabbedPane.add(res.getString("titleGeneralInformation"), panelGI); //$NON-NLS-1$
         tabbedPane.add(res.getString("titleAddressInformation"), addressTabbedPane); //$NON-NLS-1$
         tabbedPane.add(res.getString("titleBankInformation"), bankTabbedPane); //$NON-NLS-1$
         tabbedPane.add(res.getString("titleCompanyStamps"), stampsPanel); //$NON-NLS-1$
         // flexfields
         if (hasFlexFields) {
             // The flex component builds its own panel. A null result adds no tab even when the
             // module exists, but mapping and validation still call jFlexComp.
             JPanel p = jFlexComp.initialize();
             if (p != null) {
                 JPanel panel = new JPanel(new BorderLayout());
                 panel.add(p, BorderLayout.NORTH);
                 tabbedPane.addTab(res.getString("titleFlexFields"), panel); //$NON-NLS-1$
                 
             }
         }
         // The header sits WEST inside a NORTH wrapper, so it keeps its preferred width and height
         // above the tabs. The tabbed pane fills the remaining CENTER space.
         JPanel panel = new JPanel(new BorderLayout());
         panel.add(headerPanel, BorderLayout.WEST);
         
         setLayout(new BorderLayout());
         add(panel, BorderLayout.NORTH);
         add(tabbedPane, BorderLayout.CENTER);
     }
     
     /**
      * Jb init header panel.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitHeaderPanel(){
         
         // Rows start at 1, with each label in column 1 and its field in column 2. line++ follows
         // only the field, so both share a row: code lands on row 1, name on 2, extra name 1 on 3,
         // extra name 2 on 4, legal name on 5 and the active box on 6.
         ABSGridBagPanel headerPanel= new ABSGridBagPanel();
         int line =1;
         headerPanel.addComponent(lblCode, line, 1);
         headerPanel.addComponent(txtCode, line++, 2);
         headerPanel.addComponent(lblName, line, 1);
         headerPanel.addComponent(txtName, line++, 2);
         headerPanel.addComponent(lblExtraName1, line, 1);
         headerPanel.addComponent(txtExtraName1, line++, 2);
         headerPanel.addComponent(lblExtraName2, line, 1);
         headerPanel.addComponent(txtExtraName2, line++, 2);
         headerPanel.addComponent(lblLegalName, line, 1);
         headerPanel.addComponent(txtLegalName, line++, 2);
         headerPanel.addComponent(cbActive, line++, 2);
         
         return headerPanel;
     }
     
     /**
      * Jb init general info panel.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitGeneralInfoPanel(){
         ABSGridBagPanel generalPanel= new ABSGridBagPanel();
         int line =1;
         // The title takes row 1 by itself, so VAT lands on row 2, CoC on 3, phone on 4, fax on 5,
         // e-mail on 6 and web site on 7.
         generalPanel.addFilledComponent(lblTitleGeneralInformation,line++,1,2,1,2);
         generalPanel.addComponent(lblVatNumber, line, 1);
         generalPanel.addComponent(txtVatNumber, line++, 2);
         generalPanel.addComponent(lblCocNumber, line, 1);
         generalPanel.addComponent(txtCocNumber, line++, 2);
         generalPanel.addComponent(lblPhoneNumber, line, 1);
         generalPanel.addComponent(txtPhoneNumber, line++, 2);
         generalPanel.addComponent(lblFaxNumber, line, 1);
         generalPanel.addComponent(txtFaxNumber, line++, 2);
         
         
         generalPanel.addComponent(lblEmail, line, 1);
         // The e-mail panel puts its components from column 2 of this row. Its return value is not
         // used; the row counter just advances by one, so web site follows on the next row.
         emailAddressPanel.setComponentsOnPanel(generalPanel, line++, 2);
         
         generalPanel.addComponent(lblWebSite, line, 1);
         generalPanel.addComponent(txtWebSite, line++, 2);
         
         return generalPanel;
     }
     
     
     /**
      * Jb init company stamps panel.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitCompanyStampsPanel(){
         ABSGridBagPanel companyStampsPanel= new ABSGridBagPanel();
         int line =1;
         // Same two-column pattern: title on row 1, then delivery note, invoice and direct invoice
         // stamps on rows 2 to 4.
         companyStampsPanel.addFilledComponent(lblTitleCompanyStamps,line++,1,2,1,2);
         companyStampsPanel.addComponent(lblCSDeliveryNote,line,1);
         companyStampsPanel.addComponent(cmbCSDeliveryNote,line++,2);
         companyStampsPanel.addComponent(lblCSInvoice,line,1);
         companyStampsPanel.addComponent(cmbCSInvoice,line++,2);
         companyStampsPanel.addComponent(lblCSDirectInvoice,line,1);
         companyStampsPanel.addComponent(cmbCSDirectInvoice,line++,2);
         return companyStampsPanel;
     }
     
     
     /**
      * Jb init address panel.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitAddressPanel(){
         ABSGridBagPanel addressPanel= new ABSGridBagPanel();
         int line =1;
         // The address grid is wider than the two-column panels: the title call passes 4 where
         // those pass 2, and the country combo is added from column 2 with 3 as its third
         // argument.
         addressPanel.addFilledComponent(lblTitleAddressInformation,line++,1,4,1,2);
         // setComponentsOnPanel starts placing the address fields at the given row. The row it
         // returns is where the country line goes, so country follows however many rows the
         // address panel used.
         line= addressInfo.setComponentsOnPanel(addressPanel, line, 1, 4);
         addressPanel.addComponent(lblCountry,line,1,1,1);
         addressPanel.addComponent(cmbCountry,line++,2,3, 1); 
         
         return addressPanel;
     }
     
     /**
      * Jb init send to panel.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitSendToPanel(){
         // Same layout as the company address tab, with the three send-to name rows inserted
         // between the title and the address fields.
         ABSGridBagPanel sendToPanel= new ABSGridBagPanel();
         int line =1;
         sendToPanel.addFilledComponent(lblTitleInvoiceToCreditors,line++,1,4,1,2);
         
         sendToPanel.addComponent(lblNameSendTo,line,1,1,1);
         sendToPanel.addComponent(txtNameSendTo,line++,2,3,1);
         
         sendToPanel.addComponent(lblExtraName1SendTo,line,1,1,1);
         sendToPanel.addComponent(txtExtraName1SendTo,line++,2,3,1);
         
         sendToPanel.addComponent(lblExtraName2SendTo,line,1,1,1);
         sendToPanel.addComponent(txtExtraName2SendTo,line++,2,3,1);
         
         
         // Here the address fields start after the title and three name rows, at row 5. The
         // returned row again decides where the send-to country is placed.
         line= sendToInvoicePanel.setComponentsOnPanel(sendToPanel, line, 1, 4);
         sendToPanel.addComponent(lblCountrySendTo,line,1,1,1);
         sendToPanel.addComponent(cmbCountrySendTo,line++,2,3, 1);         
         return sendToPanel;
     }
     
     /**
      * Jb init bankInformation.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitBankInformation(){
         // Title on row 1, then bank, BIC, account number and IBAN on rows 2 to 5.
         ABSGridBagPanel bankInfoPanel = new ABSGridBagPanel();
         int line =1;
         bankInfoPanel.addFilledComponent(lblTitleBankInformation,line++,1,2, 1,2);
         
         bankInfoPanel.addComponent(lblBankInstitution,line,1);
         bankInfoPanel.addComponent(cmbBankInstitution,line++,2);
         
         bankInfoPanel.addComponent(lblBIC,line,1);
         bankInfoPanel.addComponent(txtBIC,line++,2);
         
         
         bankInfoPanel.addComponent(lblBankAccountNo,line,1);
         bankInfoPanel.addComponent(txtBankAccountNo,line++,2);
        
         
         bankInfoPanel.addComponent(lblIBAN,line,1);
         bankInfoPanel.addComponent(txtIBAN,line++,2);
        
         return bankInfoPanel;
     }
     
     
     
     
     
     
     /**
      * Jb init bankInformation2.
      *
      * @return the aBS grid bag panel
      */
     protected ABSGridBagPanel jbInitBankInformation2(){
         // Identical row layout to the first bank panel, using the second set of components.
         ABSGridBagPanel bankInfoPanel = new ABSGridBagPanel();
         int line =1;
         bankInfoPanel.addFilledComponent(lblTitleBankInformation2,line++,1,2, 1,2);
         
         bankInfoPanel.addComponent(lblBankInstitution2,line,1);
         bankInfoPanel.addComponent(cmbBankInstitution2,line++,2);
         
         bankInfoPanel.addComponent(lblBIC2,line,1);
         bankInfoPanel.addComponent(txtBIC2,line++,2);
         
         
         bankInfoPanel.addComponent(lblBankAccountNo2,line,1);
         bankInfoPanel.addComponent(txtBankAccountNo2,line++,2);
        
         
         bankInfoPanel.addComponent(lblIBAN2,line,1);
         bankInfoPanel.addComponent(txtIBAN2,line++,2);
        
         return bankInfoPanel;
     }
    
     
     
     /**
      * Map screen to object.
      *
      * @param po the po
      */
     @Override
     protected void mapScreenToObject(PersistentObject po){
         // A null object is ignored. Any other object must be a LegalEntity, or the cast throws
         // ClassCastException.
         if (po==null)
            return;        
         LegalEntity le= (LegalEntity) po ;
         le.setCode(txtCode.getText());
         le.setName(txtName.getText());
         le.setExtraName1(txtExtraName1.getText());
         le.setExtraName2(txtExtraName2.getText());
         le.setLegalName(txtLegalName.getText());
         le.setActive(cbActive.isSelected());
         le.setVatNumber(txtVatNumber.getText());
         le.setCocNumber(txtCocNumber.getText());
         le.setPhone(txtPhoneNumber.getText());
         le.setFax(txtFaxNumber.getText());
         le.setEmail(emailAddressPanel.getEmailAddress());
         le.setWebSite(txtWebSite.getText());
         le.setCountry((Country)cmbCountry.getSelectedItem());
         
        // A new Address is built on every save. Copying the existing ID keeps it tied to the
        // stored address record, while for a record without an address the ID is left unset. The
        // values come straight from the address panel's text fields.
        Address address= new Address();
        if (le.getAddress()!=null)
           address.setID(le.getAddress().getID());
        address.setStreet(addressInfo.txtAddress1.getText());
        address.setStreet2(addressInfo.txtAddress2.getText());
        address.setZipCode(addressInfo.txtZipCode.getText());
        address.setCity(addressInfo.txtCity.getText());
        address.setCounty(addressInfo.txtCounty.getText());
        address.setState(addressInfo.txtState.getText());
        le.setAddress(address); 
            
            
        // setInvoiceToCreditor
        le.setSendInvoiceToName(txtNameSendTo.getText());
        le.setSendInvoiceToExtraName1(txtExtraName1SendTo.getText());
        le.setSendInvoiceToExtraName2(txtExtraName2SendTo.getText());
            
        // The send-to address is rebuilt the same way, keeping the ID of the record's current
        // send-to address when there is one.
        Address sendAddress= new Address();
        if (le.getSendInvoiceToAddress()!=null)
            sendAddress.setID(le.getSendInvoiceToAddress().getID());
        sendAddress.setStreet(sendToInvoicePanel.txtAddress1.getText());
        sendAddress.setStreet2(sendToInvoicePanel.txtAddress2.getText());
        sendAddress.setZipCode(sendToInvoicePanel.txtZipCode.getText());
        sendAddress.setCity(sendToInvoicePanel.txtCity.getText());
        sendAddress.setCounty(sendToInvoicePanel.txtCounty.getText());
        sendAddress.setState(sendToInvoicePanel.txtState.getText());
        le.setSendInvoiceToAddress(sendAddress);
        le.setSendInvoiceToCountry((Country)cmbCountrySendTo.getSelectedItem());
        
        
        // Only the selected bank institutions are stored; the BIC, account and IBAN display fields
        // are never read back. A null second bank is passed through as is.
        le.setBankInstitution((BankInstitution)cmbBankInstitution.getSelectedItem());
        le.setBankInstitution2((BankInstitution)cmbBankInstitution2.getSelectedItem());
        
         
        // set the compayStamps
        le.setCsDeliveryNoteImage((Image)cmbCSDeliveryNote.getSelectedItem());
        // Each stamp image is stored exactly as selected, including null when nothing is chosen.
        le.setCsInvoiceImage((Image)cmbCSInvoice.getSelectedItem());
        le.setCsDirectInvoiceImage((Image)cmbCSDirectInvoice.getSelectedItem());
         
        
         // The flex fields are mapped last, onto the same LegalEntity, after all fixed fields are
         // set.
         if (hasFlexFields) {
             jFlexComp.mapScreenToObject(le);
         }
          
     }
     
    /**
     * Map object to screen.
     *
     * @param po the po
     */
    @Override
     protected void mapObjectToScreen(PersistentObject po) {

         // A null object leaves every field showing its previous values. Any other object must be
         // a LegalEntity, or the cast throws.
         if (po==null)
             return;
         LegalEntity le= (LegalEntity) po ;
         txtCode.setText(le.getCode());
         txtName.setText(le.getName());
         txtExtraName1.setText(le.getExtraName1());
         txtExtraName2.setText(le.getExtraName2());
         txtLegalName.setText(le.getLegalName());
         cbActive.setSelected(le.isActive());
         txtVatNumber.setText(le.getVatNumber());
         txtCocNumber.setText(le.getCocNumber());
         txtPhoneNumber.setText(le.getPhone());
         txtFaxNumber.setText(le.getFax());
         
         // Email
         emailAddressPanel.setEmailAddress(le.getEmail());
         emailAddressPanel.enableBtnOpenEmailClient();
         
         txtWebSite.setText(le.getWebSite());
         // When the record has no address, cleanAddress blanks the panel, so a previously shown
         // record's address does not stay on screen.
         if (le.getAddress()!=null)
             addressInfo.mapObjectToPanel(le.getAddress());
         else {
             cleanAddress(addressInfo);
         }
         cmbCountry.setSelectedItem(le.getCountry());
         // setSelectedItem may already fire the bank listener, but the explicit copy below also
         // covers the null case. There the listener would do nothing, whereas this blanks all
         // three fields.
         cmbBankInstitution.setSelectedItem(le.getBankInstitution());
         
         if (le.getBankInstitution() != null) {
             
             txtBIC.setText(le.getBankInstitution().getInternalIdCode());
             txtBankAccountNo.setText(le.getBankInstitution().getLaundryBankAccount());
             txtIBAN.setText(le.getBankInstitution().getIbanno());
             
         } else {
             txtBIC.setText(null);
             txtBankAccountNo.setText(null);
             txtIBAN.setText(null);
         }
         
         
         // Same handling for the second bank: copy its data when set, otherwise blank the three
         // display fields.
         cmbBankInstitution2.setSelectedItem(le.getBankInstitution2());
         
         if (le.getBankInstitution2() != null) {
             
             txtBIC2.setText(le.getBankInstitution2().getInternalIdCode());
             txtBankAccountNo2.setText(le.getBankInstitution2().getLaundryBankAccount());
             txtIBAN2.setText(le.getBankInstitution2().getIbanno());
             
         } else {
             txtBIC2.setText(null);
             txtBankAccountNo2.setText(null);
             txtIBAN2.setText(null);
         }
         
             
         // setting invoice to send
         txtNameSendTo.setText(le.getSendInvoiceToName());
         // Setting the send-to name texts can trigger their property listeners, which re-evaluate
         // whether extra name 2 is editable for the loaded record.
         txtExtraName1SendTo.setText(le.getSendInvoiceToExtraName1());
         txtExtraName2SendTo.setText(le.getSendInvoiceToExtraName2());
             
             
         
         // A missing send-to address blanks the send-to panel instead of keeping the previous
         // record's values.
         if (le.getSendInvoiceToAddress()!=null)
             sendToInvoicePanel.mapObjectToPanel(le.getSendInvoiceToAddress());
         else 
             cleanAddress(sendToInvoicePanel);
         

         cmbCountrySendTo.setSelectedItem(le.getSendInvoiceToCountry());

         // set the company-stamps
         
         cmbCSDeliveryNote.setSelectedItem(le.getCsDeliveryNoteImage());
         // Stamp combos receive the record's images directly; a null image is passed to
         // setSelectedItem as is.
         cmbCSInvoice.setSelectedItem(le.getCsInvoiceImage());
         cmbCSDirectInvoice.setSelectedItem(le.getCsDirectInvoiceImage());
         
         if (hasFlexFields) {
             // Flex fields are shown last, from the same record.
             jFlexComp.mapObjectToScreen(le);
         }
  
    }
         
     /**
      * Fetches the LegalEntity with the given id through the billing manager's generic load and
      * returns it as a PersistentObject. Nothing is mapped to the screen here.
      */
     @Override
     public PersistentObject load(long id) throws Exception {
         PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().
         genericLoad(id,LegalEntity.class);        
         return po;
     }

     /**
      * Deletes the record whose ID the current object holds, so the current object must carry the
      * ID of a stored LegalEntity.
      */
     @Override
     public void remove() throws Exception {
         ProxyAppServer.getInstance().getBillingMgr().
         genericDelete(getCurrentObject().getID(), LegalEntity.class);
        
     }

     /**
      * Sends the current object as it stands. The screen is not read here, so mapScreenToObject
      * must already have copied the field values into it.
      */
     @Override
     public void store() throws Exception {
         ProxyAppServer.getInstance().getBillingMgr().
         genericUpdate(getCurrentObject());
     }
     
     /**
      * The server returns the new record's ID, which is set on the current object so later store
      * and remove calls target that record.
      */
     @Override
     public void create() throws Exception {
         getCurrentObject().setID(
                 ProxyAppServer.getInstance().getBillingMgr().
                 genericCreate(getCurrentObject()));
     }
     
     /**
      * Enable disable extra name2.
      */
     protected void enableDisableExtraName2() {
         // Extra name 2 of the send-to address is editable only while both the send-to name and
         // extra name 1 hold text, so it can never be filled on its own. This runs whenever the
         // send-to name or extra name 1 changes its "text" property, so the enabled state follows
         // both fields.
         txtExtraName2SendTo.setEnabled(!txtNameSendTo.getText().isEmpty() && !txtExtraName1SendTo.getText().isEmpty());
     }
     
     /**
      * Clean address.
      *
      * @param address the address
      */
     private void cleanAddress(GenericAddressPanel address) {
         // Empties only the six address text fields. The country combos are left alone;
         // mapObjectToScreen sets them from the record on its own.
         address.txtAddress1.setText(""); //$NON-NLS-1$
         address.txtAddress2.setText(""); //$NON-NLS-1$
         address.txtZipCode.setText(""); //$NON-NLS-1$
         address.txtCity.setText(""); //$NON-NLS-1$
         address.txtCounty.setText(""); //$NON-NLS-1$
         address.txtState.setText(""); //$NON-NLS-1$
     }
     
      /**
       * Validate object.
       *
       * @return true, if successful
       */
      @Override
     protected boolean validateObject() {
          // Flex-field validation runs first, and a failure returns false at once, so the
          // base-class validation is skipped. Without the module, only the base-class result
          // counts.
          if (hasFlexFields) {
              boolean isValidateObject = jFlexComp.validateObject();
              if (!isValidateObject) {
                  return false;
              }
          }
         return super.validateObject();
     }
     
}
