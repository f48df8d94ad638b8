/*
 * Swing data entry form that edits one UniqueIdConfiguration, an ID code range, whose package type
 * is taken from the parent object. mapObjectToScreen loads a record into the widgets and decides
 * which options stay editable. That decision rests on the package type, the number of ID codes in
 * use, the access level and a server query. Listeners on type, format, length, supplier and
 * currency then keep dependent widgets consistent through the shared canGenerate and hexaFormat
 * flags. mapScreenToObject copies the widgets back, validateObject checks lengths, range order and
 * server-side overlaps, and store or create persist through the configuration manager;
 * validateObject has to run before create, because it fills the deliver-to list and confirmation
 * flag that create reads.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Data entry form for ID code range configurations.
 */
public class JIDCodeRange extends JABSPresentationObject {
    /**
     * Resource bundle loaded at the start of initialize; every label, message and button-group
     * model reads its text from it, so it must exist before any of them is built.
     */
    ABSResourceBundle res;

    private JLabel lblBusinessUnit;
    private JABSRedisplayField txtBusinessUnit;
    private JLabel lblPackageType;
    private JABSRedisplayField txtPackageType;
    private JLabel lblType;
    private ABSRBBtnGroup rbType;
    private JLabel lblLength;
    private JABSSpinField txtLength;
    private JLabel lblMinimumRange;
    private JABSStringTextField txtMinimumRange;
    private JLabel lblMaximumRange;
    private JABSStringTextField txtMaximumRange;
    private JLabel lblPrimaryID;
    private ABSRBBtnGroup rbPrimaryID;
    private JLabel lblPurchasePrice;
    private JABSRealTextField txtPurchasePrice;
    private JABSCheckBox cbGenerateIDCodes;
    private JLabel lblFormat;
    private ABSRBBtnGroup rbNumericOnly;
    private JLabel lblSupplier;
    private SupplierComboBox cmbSupplier;
    private JLabel lblCurrency;
    private CurrencyComboBox cmbCurrency;
    private JLabel lblNumberIDCodesInUse;
    private JABSRedisplayField txtNumberIDCodesInUse;
    private JLabel lblNextValue;
    private JABSRedisplayField txtNextValue;
    private JABSFaddingLabel titleIDCodeGeneration;
    private JABSFaddingLabel titlePurchaseInformation;

    /**
     * The range being edited. mapObjectToScreen sets it and validateObject refreshes it from
     * getCurrentObject. isFullAccess reads its business unit and actionGenerateIDCode reads its
     * next sequence value.
     */
    UniqueIdConfiguration currentObject;
    boolean canGenerate; // if the current IDCode range can be the one that generates ID codes
    boolean hexaFormat = false; // when set, the range fields only accept hexadecimal characters (converted to uppercase)
    /**
     * Fraction digits for the purchase price: 2 at first, then the default currency of the plant's
     * country, then the selected currency through actionCurrencySelected.
     */
    int decimals;
    /**
     * Deliver-to business units that validateObject collects for a new generating range of package
     * type 6; create adds a copy of the range for each entry left in it.
     */
    private ArrayList orDeliverToBUs;
    /**
     * Set to true only when the user confirms the copy prompt in validateObject; create consumes
     * it and resets it to false after making the copies.
     */
    private boolean saveForDeliverToBUs = false;
    /**
     * True when the current plant has the STACKLABEL module; for package type 4, mapObjectToScreen
     * then forces ID code generation on and locks the checkbox.
     */
    private boolean hasSTACKLABEL = false;
    
    /**
     * Set when the SMARTBARCODES license module is available.
     */
    @LicenseModuleAvailable(moduleCode = "SMARTBARCODES")
    private boolean hasSMARTBARCODES;
	
    /**
     * Constructor. 
     */
    public JIDCodeRange() {
        super();
        // Starts with a new UniqueIdConfiguration as the current object, so the form has a record
        // before any is loaded.
        setCurrentObject(new UniqueIdConfiguration());
        decimals = 2;
        // The country is reloaded through the customer manager to reach its default currency. An
        // exception anywhere in this block is caught and ignored and skips the steps after it, so
        // a failed country load leaves decimals at 2 and hasSTACKLABEL false.
        try {
        	Country country = (ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
            country = (Country)ProxyAppServer.getInstance().getCustomerMgr().
                      genericLoad(country.getID(), Country.class);        	
            decimals = country.getDefaultCurrency().getDecimals();
            txtPurchasePrice.setFractionDigits(decimals);
            hasSTACKLABEL = 
            	ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STACKLABEL");
        } catch (Exception e) {            
        }
    }

    /**
     * Fills the widgets in a fixed order: first canGenerate, then business unit visibility, values
     * and enablement. Later blocks override earlier ones, so the package-type rules at the end win
     * over the access-based enabling above them.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        UniqueIdConfiguration uniqueidconfiguration = (UniqueIdConfiguration)po;
        currentObject = uniqueidconfiguration;
        // canGenerate starts true and is cleared by package type or by the query below; the type
        // and format listeners read it later to decide whether the generation checkbox may be
        // enabled. Without a parent, packageType stays -1 and none of the package-type rules
        // match.
        canGenerate = true;
        int packageType = -1;
        if ((UniqueIdConfiguration)getParentObject() != null ){
            packageType = ((UniqueIdConfiguration)getParentObject()).getPackageType();
            // id codes for these package types can not be generated
            if (packageType == 2 || packageType == 7 || packageType == 8 || packageType == 9){
                canGenerate = false;
            }
        }
        if (getParentObject() != null && canGenerate){
            // Looks for other ranges of the parent's package type that already generate ID codes,
            // with this record's ID under condition 2 and, except for package type 3, limited to
            // the current business unit. Any hit clears canGenerate; if the query fails, the
            // exception is handled and canGenerate keeps its value.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("packageType",1,
                    Integer.valueOf(((UniqueIdConfiguration)getParentObject()).getPackageType()), 9);
            sc.addCondition("generateIDCodes", 1, "Y", 9);
            sc.addCondition("id", 2, Long.valueOf(currentObject.getID()), 9);
            if (((UniqueIdConfiguration)getParentObject()).getPackageType() != 3){
                sc.addCondition("businessUnit", 1,
                    Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
            }
            try {
                ArrayList generateRecords = ProxyAppServer.getInstance().
                        getConfigurationMgr().getAllUniqueIdConfigurations(sc);
                // if we have records with the generateIDCodes checked
                if (generateRecords != null && generateRecords.size() > 0){
                    canGenerate = false;
                }
            } catch (Exception e){
                ExceptionHandler.handle(e);
            }
        }
        // -----------------------------------------------------------------------------
        if (getMode() == 1){
            if (packageType !=3 && packageType != 9){
                lblBusinessUnit.setVisible(true);
                txtBusinessUnit.setVisible(true);
                txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(),
                                        ABSSettings.getCurrentBusinessUnit().getDescription());
            // package types 3 and 9 have no business unit
            } else {
                lblBusinessUnit.setVisible(false);
                txtBusinessUnit.setVisible(false);
            }
            // set the package type
            uniqueidconfiguration.setPackageType(((UniqueIdConfiguration)getParentObject()).getPackageType());
        } else {
            if (packageType !=3 && packageType != 9){
                if (uniqueidconfiguration.getBusinessUnit() != null){
                    lblBusinessUnit.setVisible(true);
                    txtBusinessUnit.setVisible(true);
                    txtBusinessUnit.setText(uniqueidconfiguration.getBusinessUnit().getCode(),
                                            uniqueidconfiguration.getBusinessUnit().getDescription());
                }
            }  else {
                lblBusinessUnit.setVisible(false);
                txtBusinessUnit.setVisible(false);
            }
        }
        // -----------------------------------------------------------------------------
        txtPackageType.setText(getPackageTypeDescr(uniqueidconfiguration.getPackageType()));
        txtNumberIDCodesInUse.setText(String.valueOf(uniqueidconfiguration.getNrIDCodesInUse()));
        
        // Primary maps to button value 1 and secondary to value 2, as defined in
        // PrimaryRBBtnGroup.
        rbPrimaryID.setSelectedValue(uniqueidconfiguration.isPrimaryID() ? 1 : 2);
        // Once any ID code of the range is in use, the primary/secondary choice and the length are
        // locked; otherwise they follow isFullAccess.
        if (uniqueidconfiguration.getNrIDCodesInUse() > 0){
            rbPrimaryID.getRBButton(1).setEnabled(false);
            rbPrimaryID.getRBButton(2).setEnabled(false);
            txtLength.setEnabled(false);
        } else {
            rbPrimaryID.getRBButton(1).setEnabled( isFullAccess()? true : false);
            rbPrimaryID.getRBButton(2).setEnabled( isFullAccess()? true : false);
            txtLength.setEnabled( isFullAccess()? true : false);
        }
        rbType.setSelectedValue(uniqueidconfiguration.getType());
        txtLength.setIntValue(uniqueidconfiguration.getLength());
        rbNumericOnly.setSelectedValue(uniqueidconfiguration.getFormat());

        // The checkbox starts from the stored flag and is then narrowed by package type. Types 7
        // and 9 lock it with the stored value, and type 6 ties it to an OR servicing business
        // unit. Other types keep their enablement here.
        cbGenerateIDCodes.setSelected(uniqueidconfiguration.isGenerateIDCodes());
        // package types 7 and 9 can never generate ID codes
		if (packageType == 7 || packageType == 9) {
            cbGenerateIDCodes.setEnabled(false);
        } else
        // package type 6 can generate only for an OR servicing business unit
        if (packageType == 6) {
            BusinessUnit bu = null;
            // In mode 1 the checkbox is also checked whenever it is enabled, so a new type 6 range
            // on an OR servicing unit starts out generating if canGenerate allows it.
            if (getMode() == 1) {
                bu = ABSSettings.getCurrentBusinessUnit(); 
                if (bu != null && bu.isOrServicingBU()) {
                    cbGenerateIDCodes.setEnabled(canGenerate);
                    cbGenerateIDCodes.setSelected(canGenerate);
                } else {
                    cbGenerateIDCodes.setEnabled(false);
                    cbGenerateIDCodes.setSelected(false);                        	
                }                
            } else {               
               // Outside mode 1 the record's own business unit decides, and the stored checked
               // state is kept.
               bu = uniqueidconfiguration.getBusinessUnit();
               if (bu != null && bu.isOrServicingBU()) {                
                  cbGenerateIDCodes.setEnabled(canGenerate);
               } else {
                  cbGenerateIDCodes.setEnabled(false);
               }
            }
        }  
        // with the STACKLABEL module bundle ID codes are always generated
        if(packageType == 4 && hasSTACKLABEL){
        	cbGenerateIDCodes.setEnabled(false);
        	cbGenerateIDCodes.setSelected(true);
        }
        // Order matters here. disableIDCodeGeneration may reset the checkbox from the length
        // alone, and actionGenerateIDCode(false) then shows the next value only if the box ends up
        // checked, without the in-use warning.
        disableIDCodeGeneration(txtLength.getIntValue());
        actionGenerateIDCode(false);
        
        
        // The next value is displayed padded with leading '0' to the range length; e.g. a next
        // value of "42" with length 6 shows "000042". This replaces whatever actionGenerateIDCode
        // put in the field, whether or not generation is checked.
        if (uniqueidconfiguration.getSequenceNextVal().length() != uniqueidconfiguration.getLength()) {
            txtNextValue.setText(ABSUtil.LeftPad(uniqueidconfiguration.getSequenceNextVal(),
                                                 uniqueidconfiguration.getLength(), '0'));
        } else {
            txtNextValue.setText(uniqueidconfiguration.getSequenceNextVal());
        }
        // actionSupplierSelected is called directly after the stored supplier is selected, so
        // price enablement, the currency requirement and the fraction digits match it before price
        // and currency are filled in.
        cmbSupplier.setSelectedItem(uniqueidconfiguration.getSupplier());
        actionSupplierSelected();
        txtPurchasePrice.setValue(uniqueidconfiguration.getPurchasePrice());
        cmbCurrency.setSelectedItem(uniqueidconfiguration.getCurrency());

        // The ASCII format button (value 4) is visible only for package type 9.
        rbNumericOnly.getRBButton(4).setVisible(packageType == 9);
        
        // the type can't be changed once ID codes of the range are in use
        if (getMode() == 2 && uniqueidconfiguration.getNrIDCodesInUse() > 0){
            // Outside this case each type button follows isFullAccess.
            rbType.getRBButton(1).setEnabled(false);
            rbType.getRBButton(2).setEnabled(false);
            rbType.getRBButton(3).setEnabled(false);
        } else {
            rbType.getRBButton(1).setEnabled(isFullAccess()? true : false);
            rbType.getRBButton(2).setEnabled(isFullAccess()? true : false);
            rbType.getRBButton(3).setEnabled(isFullAccess()? true : false);
        }

        // the format is fixed for barcodes and for numeric generating ranges that are in use
        if ( (getMode() == 2 && uniqueidconfiguration.getNrIDCodesInUse() > 0 && rbNumericOnly.getSelectedValue() == 1 && cbGenerateIDCodes.isSelected()) ||
             (rbType.getSelectedValue() == 1) ){
            // Locking the format for barcodes matches TypeChangeListener, which forces the numeric
            // format when the barcode type is chosen.
            rbNumericOnly.getRBButton(1).setEnabled(false);
            rbNumericOnly.getRBButton(2).setEnabled(false);
            rbNumericOnly.getRBButton(3).setEnabled(false);
            
        } else {
            rbNumericOnly.getRBButton(1).setEnabled(isFullAccess()? true : false);
            rbNumericOnly.getRBButton(2).setEnabled(isFullAccess()? true : false);
            rbNumericOnly.getRBButton(3).setEnabled(isFullAccess()? true : false);
        }
        
        // OR Pack: length between 5 and 12, no secondary ranges
        if (packageType == 2){
            // The length limits are set again here because they depend on the parent's package
            // type; initialize already applied 5–12 for type 2 and 5–24 otherwise.
            txtLength.setMinMaxValues(5,12);
            txtMinimumRange.setNoOfChars(12);
            txtMaximumRange.setNoOfChars(12);
            rbPrimaryID.getRBButton(2).setEnabled(false);
   
        }
        // package type 9 ranges have 24 characters, are primary and use the ASCII format
        if (packageType == 9){
            txtMinimumRange.setNoOfChars(24);
            txtMaximumRange.setNoOfChars(24);
            txtLength.setMinMaxValues(24,24);
            
            rbPrimaryID.getRBButton(1).setSelected(true);
            rbPrimaryID.setEnabled(false);                 
            
            // The data matrix type (value 3) is selected only with full access and ASCII format
            // (value 4) is selected. The primary and format groups are disabled so these settings
            // stay fixed.
            rbType.getRBButton(3).setSelected( isFullAccess()? true : false);
            rbNumericOnly.getRBButton(4).setSelected(true);
            rbNumericOnly.setEnabled(false);
        } else {
            if (packageType == 7){
                // Package type 7 alone accepts lengths from 1; the other types use 5 to 24, and
                // all of them get 24-character range fields.
                txtLength.setMinMaxValues(1,24);
            } else {
               txtLength.setMinMaxValues(5,24);
            }            
            txtMinimumRange.setNoOfChars(24);
            txtMaximumRange.setNoOfChars(24);
        }
        
        // set the min and max tag value ranges if it is in Edit mode
        if (getMode() == 2) {
            // In mode 1 the range fields keep their current text; the focus listeners pad them to
            // the length when the user enters them.
            txtMinimumRange.setText( uniqueidconfiguration.getMinimumRange());
            txtMaximumRange.setText( uniqueidconfiguration.getMaximumRange());
        }
        
        // The range fields, supplier and currency are editable only with full access; the price
        // field's state is left to actionSupplierSelected.
        txtMinimumRange.setEnabled( isFullAccess()? true : false);
        txtMaximumRange.setEnabled( isFullAccess()? true : false);
        
        cmbSupplier.setEnabled( isFullAccess() ? true : false);
        cmbCurrency.setEnabled( isFullAccess() ? true : false);

        // bundles can't have secondary ranges
        if (packageType == 4) {
            // Runs after the in-use and access rules, so for bundles the secondary button stays
            // disabled even with full access.
            rbPrimaryID.getRBButton(2).setEnabled(false);                 
        }
        // -----------------------------------------------------------------------------
        // package types 6, 7 and 8 only have primary ranges
        if (packageType == 6 || packageType == 7 || packageType == 8) {
            // These package types end with the primary button selected and the whole group
            // disabled, overriding every earlier enabling of the primary/secondary buttons.
            rbPrimaryID.setEnabled(false);                 
            rbPrimaryID.getRBButton(1).setSelected(true);                        
        }
        // -----------------------------------------------------------------------------
    }
    
    /**
     * Copies widget values into the record as the button groups' option values: type 1–3, format
     * 1–4, and primary when the primary group reports 1.
     */
    protected void mapScreenToObject(PersistentObject po) {
        UniqueIdConfiguration uniqueidconfiguration = (UniqueIdConfiguration)po;
        if ( ((UniqueIdConfiguration)getParentObject() != null &&
             ((UniqueIdConfiguration)getParentObject()).getPackageType() != 3)) {
            // The business unit is set to the current one only in mode 1; other modes keep the
            // record's loaded unit. With no parent, or with package type 3, it is cleared, since
            // container ranges have no business unit.
            if (getMode() == 1) {
                uniqueidconfiguration.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());                
            }
        } else {
            uniqueidconfiguration.setBusinessUnit(null);
        }                
        
        // set the package type
        uniqueidconfiguration.setPackageType(((UniqueIdConfiguration)getParentObject()).getPackageType());
        
        uniqueidconfiguration.setPrimaryID(rbPrimaryID.getSelectedValue() == 1 ? true : false);
        uniqueidconfiguration.setType(rbType.getSelectedValue());
        uniqueidconfiguration.setLength(txtLength.getIntValue());
        uniqueidconfiguration.setFormat(rbNumericOnly.getSelectedValue());
        // The range texts are stored as typed; validateObject is where their length is checked
        // against the length field.
        uniqueidconfiguration.setMinimumRange(txtMinimumRange.getText());
        uniqueidconfiguration.setMaximumRange(txtMaximumRange.getText());

        uniqueidconfiguration.setGenerateIDCodes(cbGenerateIDCodes.isSelected());
        uniqueidconfiguration.setSupplier((Supplier)cmbSupplier.getSelectedItem());
        uniqueidconfiguration.setPurchasePrice(txtPurchasePrice.getValue());
        uniqueidconfiguration.setCurrency((Currency)cmbCurrency.getSelectedItem());

    }
    
    /**
     * Load ID code range
     */
    public PersistentObject load (long oID) throws Exception {
        // Returns the configuration manager's record for the given ID as it comes back.
        PersistentObject obj = ProxyAppServer.getInstance().
                        getConfigurationMgr().getUniqueIdConfiguration(oID);
        return obj;
    }
    
    /**
     * Store ID code range
     */
    public void store() throws Exception{
        ProxyAppServer.getInstance().getConfigurationMgr().updateUniqueIdConfiguration(
            (UniqueIdConfiguration)getCurrentObject());
    }    
    
    /**
     * Create ID code range
     */
    public void create() throws Exception{
       
        // create the selected Uniqe ID configuration for the current business unit!
        UniqueIdConfiguration po = (UniqueIdConfiguration)getCurrentObject();
        // The server returns the new record's ID, which is written into the object before any
        // copies are made.
        po.setID(ProxyAppServer.getInstance().getConfigurationMgr().addUniqueIdConfiguration(po));
        
        // if the user confirmed it, copy the range (without generation) to the deliver to business units
        if (getMode() == 1 && saveForDeliverToBUs && orDeliverToBUs != null) {
            Iterator it = orDeliverToBUs.iterator();
            UniqueIdConfiguration uniqueidconfiguration = po;
            ORDeliverBusinessUnit ORbu = null;
            while (it.hasNext()) {
                ORbu = (ORDeliverBusinessUnit)it.next();
                uniqueidconfiguration.setBusinessUnit(ORbu.getDeliverToBU());
                uniqueidconfiguration.setGenerateIDCodes(false);
                ProxyAppServer.getInstance().getConfigurationMgr().addUniqueIdConfiguration(uniqueidconfiguration);
            }
            // add others configurations to the main screen
            ((IDCodeRangeTable.IDCodeRangeDialog)getParentDataEntryForm()).setRefreshParentTable(saveForDeliverToBUs);
            saveForDeliverToBUs = false;
        }
        
    }   
    
    /**
     * Removing is not supported here
     */
    public void remove() {
    }

    
    /**
     * Method called when a supplier is selected
     */   
    protected void actionSupplierSelected() {
        // Without a supplier the price field is disabled and the currency becomes optional. With a
        // supplier, the price follows isFullAccess, the currency becomes required, and in mode 1
        // an empty currency is filled from the supplier's currency.
        if (cmbSupplier.getSelectedItem() == null) {
            txtPurchasePrice.setEnabled(false);
            cmbCurrency.setNotNull(false);
        } else {
            txtPurchasePrice.setEnabled( isFullAccess()? true : false);
            cmbCurrency.setNotNull(true);
            if (cmbCurrency.getSelectedItem() == null && getMode() == 1) {
                cmbCurrency.setSelectedItem( ((Supplier)cmbSupplier.getSelectedItem()).getCurrency());
            }
            // get the number of decimals to be used
            int decimals = 0;
            // This local decimals shadows the field and stays 0 when no currency is selected.
            if (cmbCurrency.getSelectedItem() != null) {
                decimals = ((Currency)cmbCurrency.getSelectedItem()).getDecimals();
            }
            // set the fraction digits in the text fiedl
            txtPurchasePrice.setNoOfChars(4 + (decimals == 0 ? 0:decimals + 1));
            txtPurchasePrice.setFractionDigits(decimals);
        }
    }

    protected void actionCurrencySelected(){
        // get the number of decimals to be used
        if (cmbCurrency.getSelectedItem() != null) {
            // Unlike actionSupplierSelected, this updates the decimals field, and with no currency
            // selected it keeps the previous value rather than 0. For example, clearing the
            // currency after a 3-decimal one keeps 3 digits and a width of 4 + 4 = 8.
            decimals = ((Currency)cmbCurrency.getSelectedItem()).getDecimals();
        }
        // set the fraction digits in the text fiedl
        txtPurchasePrice.setNoOfChars(4 + (decimals == 0 ? 0:decimals + 1));             
        txtPurchasePrice.setFractionDigits(decimals);
    }

    /**
     * Shows the next value when ID code generation is checked and, if requested, warns
     * that unchecking generation can't be undone when ID codes of the range are in use.
     * Called from mapObjectToScreen with the parameter false.
     */
    public void actionGenerateIDCode(boolean checkIDCodesInUse){
        // if generate ID code is checked, fill the next id code value
        if (cbGenerateIDCodes.isSelected()) {
            // Shows the unpadded sequence value. Unchecking the box doesn't clear the field, and
            // mapObjectToScreen overwrites this text right after its call with the padded value.
            txtNextValue.setText(currentObject.getSequenceNextVal());
        }
        // if the user unchecks ID code generation while ID codes are in use, warn that it can't be undone
        if (checkIDCodesInUse) {
            // The in-use count is parsed back from its display field, with 0 for text that doesn't
            // parse, so the warning depends on what mapObjectToScreen displayed.
            if (!cbGenerateIDCodes.isSelected() &&
                   ABSUtil.toInt(txtNumberIDCodesInUse.getText(), 0) > 0)
                JOptionPane.showMessageDialog(this, res.getString("msgCannotUndo"),
                                              res.getString("msgWarning"),
                                              JOptionPane.WARNING_MESSAGE);
        }
    }

//--------------------------------------------------------------------
 // Initialize variables  
    protected void initialize() {
        // Builds every widget and attaches its listener; jbInit calls this before laying the
        // widgets out.
        res = ABSResourceBundle.getBundle("IDCodeRange_Res");
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
        txtBusinessUnit = new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblBusinessUnit.setLabelFor(txtBusinessUnit);
        lblPackageType = new JLabel();
        lblPackageType.setText(res.getString("lblPackageType_Text"));
        txtPackageType = new JABSRedisplayField();
        txtPackageType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblPackageType.setLabelFor(txtPackageType);
        lblNumberIDCodesInUse = new JLabel();
        lblNumberIDCodesInUse.setText(res.getString("lblNumberIDCodesInUse_Text"));
        txtNumberIDCodesInUse = new JABSRedisplayField();
        txtNumberIDCodesInUse.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblNumberIDCodesInUse.setLabelFor(txtNumberIDCodesInUse);
        lblType = new JLabel();
        lblType.setText(res.getString("lblType_Text"));
        // TypeRBBtnGroup supplies the type values 1–3, and TypeChangeListener adjusts the
        // generation checkbox and format buttons when the value changes.
        rbType = new TypeRBBtnGroup().createABSRBBtnGroup();
        rbType.addPropertyChangeListener(new TypeChangeListener());
        lblLength = new JLabel();
        lblLength.setText(res.getString("lblLength_Text"));
        txtLength = new JABSSpinField();        
        // The first length limits depend on the parent's package type: 5–12 for type 2, otherwise
        // 5–24. mapObjectToScreen sets them again for each package type.
        if ((UniqueIdConfiguration)getParentObject() != null &&
       	((UniqueIdConfiguration)getParentObject()).getPackageType() == 2) {
       	txtLength.setMinMaxValues(5,12);
        }else {
        	txtLength.setMinMaxValues(5,24);
        }
        // Changing the length re-pads the range fields and reapplies the SMARTBARCODES rule
        // through LengthChangeListener.
        txtLength.addChangeListener(new LengthChangeListener());
        lblLength.setLabelFor(txtLength);
        lblMinimumRange = new JLabel();
        lblMinimumRange.setText(res.getString("lblMinimumRange_Text"));
        hexaFormat = false;
        // The minimum field uses a document that, while hexaFormat is set, upper-cases input and
        // rejects the whole insertion if any character is not a digit or A–F. For example, typing
        // or pasting "1a2f" inserts "1A2F", while "12g" inserts nothing.
        txtMinimumRange = new JABSStringTextField() {
             protected Document createDefaultModel() {
                return new HexaDocument();
            }

            private class HexaDocument extends StringDocument {

                HexaDocument() {
                    super();
                }

                /**
                 * The filter sits in the document, so text set by code through setText also passes
                 * through it; the '0' and '9' padding always satisfies the hexadecimal check.
                 */
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    try {
                        if (hexaFormat && str != null) {
                            str = str.toUpperCase();
                            char[] chars = str.toCharArray();
                            
                            for (int i = 0; i < chars.length; i++) {
                                if (chars[i] != 'A' &&
                                    chars[i] != 'B' &&
                                    chars[i] != 'C' &&
                                    chars[i] != 'D' &&
                                    chars[i] != 'E' &&
                                    chars[i] != 'F' &&
                                    !Character.isDigit(chars[i])) {
                                    return;
                                }
                            }
                        }
                        super.insertString(offs, str, a);
                    
                    } catch (NullPointerException e) {}
                }


            }

        };
        
        txtMinimumRange.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        if ((UniqueIdConfiguration)getParentObject() != null &&
            ((UniqueIdConfiguration)getParentObject()).getPackageType() == 2) {
            txtMinimumRange.setNoOfChars(12);
        }else {
            txtMinimumRange.setNoOfChars(24);
        }
        txtMinimumRange.setNotNull(true);
        lblMinimumRange.setLabelFor(txtMinimumRange);
        txtMinimumRange.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e) {
                // On focus the character limit becomes the current length, and the input mode
                // comes from the format: 1 digits only, 2 hexadecimal through hexaFormat, 3 and 4
                // alphanumeric. The range values are then padded. hexaFormat is cleared first so
                // that a format change doesn't keep a stale hexadecimal filter.
                txtMinimumRange.setNoOfChars(txtLength.getIntValue());
                hexaFormat = false;
                if ( rbNumericOnly.getSelectedValue() == 1 ) {
                    txtMinimumRange.setAllowOnlyDigits(true);
                } else if ( rbNumericOnly.getSelectedValue() == 2 ) {
                    hexaFormat = true;
                    txtMinimumRange.setAllowOnlyDigits(false);
                } else {
                    txtMinimumRange.setAllowOnlyDigits(false);
                    txtMinimumRange.setAlfaNumeric(true);
                }
                // pad the range values to match the length of ID code
                updateMinMaxValues(txtLength.getIntValue());
            }            
        });
        
        lblMaximumRange = new JLabel();
        lblMaximumRange.setText(res.getString("lblMaximumRange_Text"));
        // Uses the same filter as the minimum field. Both documents read the shared hexaFormat
        // flag, which follows whichever range field last gained focus.
        txtMaximumRange = new JABSStringTextField() {
             protected Document createDefaultModel() {
                return new HexaDocument();
            }
            
            private class HexaDocument extends StringDocument {

                HexaDocument() {
                    super();
                }

                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    try {
                        if (hexaFormat) {
                            str = str.toUpperCase();
                            char[] chars = str.toCharArray();
                            
                            for (int i = 0; i < chars.length; i++){
                                if (chars[i] != 'A' &&
                                    chars[i] != 'B' &&
                                    chars[i] != 'C' &&
                                    chars[i] != 'D' &&
                                    chars[i] != 'E' &&
                                    chars[i] != 'F' &&
                                    !Character.isDigit(chars[i]) ){
                                    return;
                                }
                            }
                        }
                        super.insertString(offs, str, a);
                    
                    } catch (NullPointerException e) {}
                }

            }
            
            
        };
        
        txtMaximumRange.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        if ((UniqueIdConfiguration)getParentObject() != null &&
            ((UniqueIdConfiguration)getParentObject()).getPackageType() == 2) {
            txtMaximumRange.setNoOfChars(12);
        }else {
            txtMaximumRange.setNoOfChars(24);
        }
        txtMaximumRange.setNotNull(true);
        lblMaximumRange.setLabelFor(txtMaximumRange);
        txtMaximumRange.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e) {
                // Mirrors the minimum field's focus handling, so entering either range field
                // re-pads both through updateMinMaxValues.
                txtMaximumRange.setNoOfChars(txtLength.getIntValue());
                hexaFormat = false;
                if ( rbNumericOnly.getSelectedValue() == 1 ){
                    txtMaximumRange.setAllowOnlyDigits(true);
                } else if ( rbNumericOnly.getSelectedValue() == 2 ) {
                    hexaFormat = true;
                    txtMaximumRange.setAllowOnlyDigits(false);
                } else {
                    txtMaximumRange.setAllowOnlyDigits(false);
                    txtMaximumRange.setAlfaNumeric(true);
                }
                // pad the range values to match the length of ID code
                updateMinMaxValues(txtLength.getIntValue());
            }            
        });
        
        lblPrimaryID = new JLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
        // The primary and secondary buttons carry the values 1 and 2 from PrimaryRBBtnGroup.
        rbPrimaryID = new PrimaryRBBtnGroup().createABSRBBtnGroup();
        lblPrimaryID.setLabelFor(rbPrimaryID);
        lblPurchasePrice = new JLabel();
        lblPurchasePrice.setText(res.getString("lblPurchasePrice_Text"));
        txtPurchasePrice = new JABSRealTextField();
        txtPurchasePrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPurchasePrice.setLabelFor(txtPurchasePrice);
        cbGenerateIDCodes = new JABSCheckBox();
        cbGenerateIDCodes.setText(res.getString("cbGenerateIDCodes_Text"));
        // Clicking the checkbox passes true, so unchecking generation on a range with ID codes in
        // use shows the warning that this can't be undone.
        cbGenerateIDCodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionGenerateIDCode(true);
            }
        });
        lblNextValue = new JLabel();
        lblNextValue.setText(res.getString("lblNextValue_Text"));
        txtNextValue = new JABSRedisplayField();
        txtNextValue.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblNextValue.setLabelFor(txtNextValue);
        lblFormat = new JLabel();
        lblFormat.setText(res.getString("lblFormat_Text"));
        // NumericRBBtnGroup supplies format values 1–4 (numeric, hexadecimal, alphanumeric,
        // ASCII), and NumericChangeListener reacts to changes.
        rbNumericOnly = new NumericRBBtnGroup().createABSRBBtnGroup();
        rbNumericOnly.addPropertyChangeListener(new NumericChangeListener());
        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier_Text"));
        // The supplier list is loaded with refresh(); each selection runs actionSupplierSelected
        // to update the price and currency settings.
        cmbSupplier = SupplierComboBox.createComboBox();
        cmbSupplier.refresh();
        cmbSupplier.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblSupplier.setLabelFor(cmbSupplier);
        cmbSupplier.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                actionSupplierSelected();
            }
        });
        lblCurrency = new JLabel();
        lblCurrency.setText(res.getString("lblCurrency_Text"));
        cmbCurrency = CurrencyComboBox.createComboBox();
        cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblCurrency.setLabelFor(cmbCurrency);
        // A currency change recomputes the fraction digits and width of the purchase price field.
        cmbCurrency.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                actionCurrencySelected();
            }
        });
        titleIDCodeGeneration = new JABSFaddingLabel();
        titleIDCodeGeneration.setText(res.getString("titleIDCodeGeneration_Text"));
        titlePurchaseInformation = new JABSFaddingLabel();
        titlePurchaseInformation.setText(res.getString("titlePurchaseInformation_Text"));
    }

    /* Initialize Graphical Interface */
    protected void jbInit() {
        // initialize has to run first so every component exists before it is placed on the grid
        // panel.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblBusinessUnit, 1,1);
        gridBagPanel.addFilledComponent(txtBusinessUnit, 1,2, 3,1, 2);
        gridBagPanel.addComponent(lblPackageType, 2,1);
        gridBagPanel.addComponent(txtPackageType, 2,2);
        gridBagPanel.addComponent(lblNumberIDCodesInUse, 2,4);
        gridBagPanel.addComponent(txtNumberIDCodesInUse, 3,4);
        gridBagPanel.addComponent(lblPrimaryID, 4,1);
        gridBagPanel.addComponent(rbPrimaryID.getRBButton(1), 4,2);
        gridBagPanel.addComponent(rbPrimaryID.getRBButton(2), 5,2);
        gridBagPanel.addComponent(lblType, 4,3);
        gridBagPanel.addComponent(rbType.getRBButton(1), 4,4);
        gridBagPanel.addComponent(rbType.getRBButton(2), 5,4);
        gridBagPanel.addComponent(rbType.getRBButton(3), 6,4);
        gridBagPanel.addComponent(lblLength, 7,1);
        gridBagPanel.addComponent(txtLength, 7,2);
        gridBagPanel.addComponent(lblFormat, 7,3);
        gridBagPanel.addComponent(rbNumericOnly.getRBButton(1), 7,4);
        gridBagPanel.addComponent(rbNumericOnly.getRBButton(2), 8,4);
        gridBagPanel.addComponent(rbNumericOnly.getRBButton(3), 9,4);
        // The ASCII format button is placed for every package type; mapObjectToScreen hides it
        // unless the package type is 9.
        gridBagPanel.addComponent(rbNumericOnly.getRBButton(4), 10,4);
        gridBagPanel.addComponent(lblMinimumRange, 11,1);
        gridBagPanel.addComponent(txtMinimumRange, 11,2);
        gridBagPanel.addComponent(lblMaximumRange, 11,3);
        gridBagPanel.addComponent(txtMaximumRange, 11,4);
        gridBagPanel.addFilledComponent(titleIDCodeGeneration, 12, 1, 4, 1, 2);
        gridBagPanel.addComponent(cbGenerateIDCodes, 13,2,2,1);
        gridBagPanel.addComponent(lblNextValue, 14,1);
        gridBagPanel.addFilledComponent(txtNextValue, 14,2,1,1, 2);
        gridBagPanel.addFilledComponent(titlePurchaseInformation, 15, 1, 4, 1, 2);
        gridBagPanel.addComponent(lblSupplier, 16,1);
        gridBagPanel.addComponent(cmbSupplier, 16,2,1,1);
        gridBagPanel.addComponent(lblCurrency, 17,1);
        gridBagPanel.addFilledComponent(cmbCurrency, 17,2,1,1, 2);
        gridBagPanel.addComponent(lblPurchasePrice, 18,1);
        gridBagPanel.addFilledComponent(txtPurchasePrice, 18,2,1,1, 2);
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
    
//------------------------------------------------------------------------------------------    
    /**
     * Button Group class for the Primary Range Button Group (Primary ID) 
     */
    private class PrimaryRBBtnGroup extends ABSRBBtnGroupModel {
        // for value-only radio buttons only
        PrimaryRBBtnGroup(){
            // optionValues and optionText are parallel arrays. The value at an index is what the
            // group reports and what is stored on the record, and the text is that button's label.
            optionValues = new int[2];
            optionText   = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblPrimary_ID");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblSecondary_ID");
        }
    }
    
    /**
     * Button Group class for the Type Button Group (RB type) 
     */
    private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
        // for value-only radio buttons only
        TypeRBBtnGroup(){
            // Type values are 1 for barcode, 2 for chip code / RF tag and 3 for data matrix code;
            // the form's rules switch on these numbers.
            optionValues = new int[3];
            optionText   = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblBar_Code");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblChip_Code_RF_Tag_");
            optionValues[2] = 3;
            optionText[2] = res.getString("lblData_Matrix_Code");
        }
    }
    
    /**
     * Event Listener for Type Change 
     * Adapts the ID code generation checkbox and the allowed formats to the selected type.
     */
    private class TypeChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // The parent's package type, -1 without a parent, is needed because the ASCII format
            // button is enabled only for package type 9.
            int packageType = -1;
            if ((UniqueIdConfiguration)getParentObject() != null){
                packageType = ((UniqueIdConfiguration)getParentObject()).getPackageType();
            }
            
            if (evt.getSource() == rbType) {
                switch (rbType.getSelectedValue()) {
                    // Barcode ranges
                    case 1 :
	                    // Generate ID Codes only if it is numeric
	                    cbGenerateIDCodes.setEnabled(isFullAccess() && rbNumericOnly.getSelectedValue() == 1 && canGenerate);
	                    // allow only Numeric format (0-9)
	                    rbNumericOnly.setSelectedValue(1);
	                    // For barcodes the numeric format is forced and format buttons 1 to 3 are
	                    // locked. The checkbox enablement above was computed from the format that
	                    // was selected before this forcing.
	                    rbNumericOnly.getRBButton(1).setEnabled(false);
	                    rbNumericOnly.getRBButton(2).setEnabled(false);
	                    rbNumericOnly.getRBButton(3).setEnabled(false);
                        break;
                    // Chip code ranges    
                    case 2 :
                        // Selecting chip code clears and disables generation, and formats 1 to 3
                        // follow isFullAccess.
                        cbGenerateIDCodes.setSelected(false);
                        cbGenerateIDCodes.setEnabled(false);
                        rbNumericOnly.getRBButton(1).setEnabled(isFullAccess()? true : false);
                        rbNumericOnly.getRBButton(2).setEnabled(isFullAccess()? true : false);
                        rbNumericOnly.getRBButton(3).setEnabled(isFullAccess()? true : false);
                        break;
                    // Data matrix code ranges    
                    case 3 :
                        // Data matrix ranges may generate under the same rule as barcodes but keep
                        // a free choice of format. Button 4 (ASCII) is enabled only for package
                        // type 9 with full access.
                        cbGenerateIDCodes.setEnabled(isFullAccess() && rbNumericOnly.getSelectedValue() == 1 && canGenerate);
                        rbNumericOnly.getRBButton(1).setEnabled(isFullAccess()? true : false);
                        rbNumericOnly.getRBButton(2).setEnabled(isFullAccess()? true : false);
                        rbNumericOnly.getRBButton(3).setEnabled(isFullAccess()? true : false);
                        rbNumericOnly.getRBButton(4).setEnabled(isFullAccess() && packageType == 9);
                        break;
                }
            }
        }
    }

    /**
     * Button Group class for the Format/Numeric Button Group (Format) 
     */
    private class NumericRBBtnGroup extends ABSRBBtnGroupModel {
        // for value-only radio buttons only
        NumericRBBtnGroup(){
            // Format values are 1 numeric, 2 hexadecimal, 3 alphanumeric and 4 ASCII; the focus
            // listeners and checkMinMaxValues switch on these numbers.
            optionValues = new int[4];
            optionText   = new String[4];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblNumeric_only");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblHexadecimal");
            optionValues[2] = 3;
            optionText[2] = res.getString("lblAlpha_Numeric");
            optionValues[3] = 4;
            optionText[3] = res.getString("lblTypeAscii");
        }
    }
    
    /**
     * Event Listener for Format Change 
     * ID codes can only be generated for numeric ranges; switching format resets invalid range values.
     */
    private class NumericChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbNumericOnly) {
                switch (rbNumericOnly.getSelectedValue()) {
                    case 1 :
                        // The numeric format allows generation unless the type is chip code (2),
                        // and range texts that contain non-digits are reset.
                        cbGenerateIDCodes.setEnabled(isFullAccess() && rbType.getSelectedValue() != 2 && canGenerate);
                        checkMinMaxValues(1);
                        break;
                    case 2 :
                        // The hexadecimal format clears and disables generation, and range texts
                        // that contain non-hexadecimal characters are reset.
                        cbGenerateIDCodes.setSelected(false);
                        cbGenerateIDCodes.setEnabled(false);
                        checkMinMaxValues(2);
                        break;
                    case 3 :
                        // The alphanumeric format disables generation without checking the range
                        // texts. Value 4 (ASCII) has no case, so selecting it changes neither the
                        // checkbox nor the texts.
                        cbGenerateIDCodes.setSelected(false);
                        cbGenerateIDCodes.setEnabled(false);
                        break;
                }
            }
        }
    }

    /**
     * Method used in order to retrieve the package type description of a specified package type id
     */
    private String getPackageTypeDescr(int nr) {
        // Maps package types 1–9 to resource texts; any other number gives an empty string.
        if (nr == 1) {
            return res.getString("lblProduct");
        }
        if (nr == 2) {
            return res.getString("lblOR_Pack");
        }
        if (nr == 3) {
            return res.getString("lblContainer");
        }
        if (nr == 4) {
            return res.getString("lblBundles");
        }
        if (nr == 5) {
            return res.getString("lblResidentialDomestic");
        }
        if (nr == 6) {
            return res.getString("lblORPacks");
        }
        if (nr == 7) {
            return res.getString("lblCarts");
        }
        if (nr == 8) {
            return res.getString("lblBags");
        }
        if (nr == 9) {
            return res.getString("lblPackers");
        }
        return "";
    }

    /**
     * Method used in order to retrieve the type description
     */
    private String getTypeDescr(int nr) {
        // Maps type values 1–3 to resource texts and returns an empty string for any other value.
        if (nr == 1) {
            return res.getString("lblBarcode");
        }
        if (nr == 2) {
            return res.getString("lblChipcode");
        }
        if (nr == 3) {
            return res.getString("lblDotcode");
        }
        return "";
    }
    
    /**
	     * Event Listener for spin field Length 
	     * Updates the ID code range and the ID code generation option when the length value changes.
	     */
	    private class LengthChangeListener implements ChangeListener {
	        public void stateChanged(ChangeEvent e){
	        	// A null event is ignored. Otherwise the source is cast to JABSSpinField, so this
	        	// listener only works when registered on a spin field.
	        	if(e == null){
	        		return;
	        	}
	            JABSSpinField spinField = (JABSSpinField)e.getSource();
	            // The range fields are padded to the new length first, then the SMARTBARCODES
	            // generation rule is applied again.
	            updateMinMaxValues(spinField.getIntValue());
	            disableIDCodeGeneration(spinField.getIntValue());
	            
	        }
	    }
	
	    /**
	     * @param currLengthValue
	     */
	    private void updateMinMaxValues(int currLengthValue) {
	        // For package type 9 both fields are overwritten with length copies of '!' and 'Z'.
	        // For other types a field is reset only when its length differs: with length 8, a
	        // minimum "000001" becomes "00000000", while an 8-character maximum is kept.
	        int length = currLengthValue;
	        int packageType = -1;
	        if ((UniqueIdConfiguration)getParentObject() != null ){
	            packageType = ((UniqueIdConfiguration)getParentObject()).getPackageType();
	        }
	        // for package type 9 the range always goes from all '!' to all 'Z'
	        if (packageType == 9){                
	            txtMinimumRange.setText(ABSUtil.LeftPad("", length, '!'));
	            txtMaximumRange.setText(ABSUtil.LeftPad("", length, 'Z'));
	        } else {
	            // reset the minimum to all 0 when its length doesn't match
	            if (txtMinimumRange.getText().length() != length) {
	                txtMinimumRange.setText(ABSUtil.LeftPad("", length, '0'));
	            }
	            // reset the maximum to all 9 when its length doesn't match
	            if (txtMaximumRange.getText().length() != length) {
	                txtMaximumRange.setText(ABSUtil.LeftPad("", length, '9'));
	            }
	        }
	    }
	    /**
	     * @param currLengthValue
	     */
	    private void disableIDCodeGeneration(int currLengthValue) {
	      // Acts only when the SMARTBARCODES flag is set. For package type 1 the checkbox is
	      // enabled and checked for every length except 10, where it is disabled and unchecked;
	      // e.g. length 12 enables and checks it, length 10 clears it.
	      if(hasSMARTBARCODES){	    
	    	int packageType = -1;
	    	if ((UniqueIdConfiguration)getParentObject() != null ){
	    		packageType = ((UniqueIdConfiguration)getParentObject()).getPackageType();
	    	}
	    	// with SMARTBARCODES, product ID codes of length 10 are not generated
	        if (packageType == 1){                
	            cbGenerateIDCodes.setEnabled(currLengthValue!=10);
	            cbGenerateIDCodes.setSelected(currLengthValue!=10);
	        }
	      }
	    }
        
    /**
     * @param format
     */
    private void checkMinMaxValues(int format) {
        // Resets each range text that doesn't fit the format. Under format 1 a minimum with any
        // non-digit becomes all '0' and a maximum all '9', at the current length; e.g. with length
        // 4, a minimum "00AF" becomes "0000". Formats other than 1 and 2 leave both texts
        // unchanged.
        String min = txtMinimumRange.getText();
        String max = txtMaximumRange.getText();
        
        if (format == 1) {
            char[] chars = min.toCharArray();
            
            boolean ok = true;
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isDigit(chars[i])) {
                    ok = false;    
                }
            }
            if (!ok) {
                txtMinimumRange.setText(ABSUtil.LeftPad("", txtLength.getIntValue(), '0'));
            }
            
            chars = max.toCharArray();
            
            ok = true;
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isDigit(chars[i])) {
                    ok = false;    
                }
            }
            if (!ok) {
                txtMaximumRange.setText(ABSUtil.LeftPad("", txtLength.getIntValue(), '9'));
            }
        }
        
        // Hexadecimal accepts digits and A–F in either case. Invalid values are reset the same
        // way, so with length 4 a minimum "00G1" becomes "0000" and an invalid maximum becomes
        // "9999".
        if (format == 2) {
            char[] chars = min.toCharArray();
            
            boolean ok = true;
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isDigit(chars[i]) &&
                    chars[i] != 'A' && chars[i] != 'a' && chars[i] != 'B' &&
                    chars[i] != 'b' && chars[i] != 'C' && chars[i] != 'c' &&
                    chars[i] != 'D' && chars[i] != 'd' && chars[i] != 'E' &&
                    chars[i] != 'e' && chars[i] != 'F' && chars[i] != 'f'
                    ) {
                    ok = false;    
                }
            }
            if (!ok) {
                txtMinimumRange.setText(ABSUtil.LeftPad("", txtLength.getIntValue(), '0'));
            }
    
            chars = max.toCharArray();
            
            ok = true;
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isDigit(chars[i]) &&
                    chars[i] != 'A' && chars[i] != 'a' && chars[i] != 'B' &&
                    chars[i] != 'b' && chars[i] != 'C' && chars[i] != 'c' &&
                    chars[i] != 'D' && chars[i] != 'd' && chars[i] != 'E' &&
                    chars[i] != 'e' && chars[i] != 'F' && chars[i] != 'f' ) {
                    ok = false;    
                }
            }
            if (!ok) {
                txtMaximumRange.setText(ABSUtil.LeftPad("", txtLength.getIntValue(), '9'));
            }
        }        
        
    }
    //--------------------------------------------------------------------
    // IDCodes Validations
     /**
      * Validates the length and the minimum and maximum range, and checks that the range
      * doesn't overlap other ID code ranges.
      * @return boolean
      */
      protected boolean validateObject(){
        // The superclass checks run first, and the form's own checks follow only when they pass.
        // Each failed check shows its error and returns false at once, so only the first problem
        // is reported.
        if(!super.validateObject()) {
            return false;
        }
        // currentObject is refreshed here because the checks below use its ID, type, package type,
        // business unit and in-use bounds.
        currentObject = (UniqueIdConfiguration)getCurrentObject();
        
        // Validation cases for Length-Minimum-Maximum and Range
        //  1)  For Barcode it should be between 5 and 24 (5 and 12 for OR Pack)
        //  2)  An odd barcode length gives a warning message, but can be saved
        //  3)  For other types it should be between 6 and 24 (6 and 12 for OR Pack)
        //  4)  Range value (Minimum/Maximum) data length must be equal to length
        //  5)  Minimum value can't be greater than maximum value
        
        // Cases 1 and 3
        if(rbType.getSelectedValue()!=1 &&((UniqueIdConfiguration)getParentObject()).getPackageType()== 2 && (txtLength.getIntValue()<6||txtLength.getIntValue()>12)) {
            JOptionPane.showMessageDialog(this, res.getString("msgLength_should_be12"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Barcode lengths are checked separately because they may start at 5, while other types
        // need at least 6. For example, length 5 on package type 2 passes for a barcode but fails
        // the check above for a chip code.
        if(rbType.getSelectedValue()==1 &&((UniqueIdConfiguration)getParentObject()).getPackageType()== 2 && (txtLength.getIntValue()<5||txtLength.getIntValue()>12)) {
            JOptionPane.showMessageDialog(this, res.getString("msgLength_should_be5_12"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(rbType.getSelectedValue()!=1&&((UniqueIdConfiguration)getParentObject()).getPackageType() != 2 && (txtLength.getIntValue()<6||txtLength.getIntValue()>24)) {
            JOptionPane.showMessageDialog(this, res.getString("msgLength_should_be"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(rbType.getSelectedValue()==1 && ((UniqueIdConfiguration)getParentObject()).getPackageType() != 2 && (txtLength.getIntValue()<5||txtLength.getIntValue()>24)) {
            JOptionPane.showMessageDialog(this, res.getString("msgLength_should_be5_24"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Case 5
        if( txtMinimumRange.getText().compareTo(txtMaximumRange.getText()) > 0) {
            // The texts are compared as strings, which matches numeric order only when both have
            // the same length, as the next two checks require. For example, "0100" against "0099"
            // fails because '1' sorts after '0'.
            JOptionPane.showMessageDialog(this, res.getString("msgStart_value_should_be"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Case 4
        if(txtMinimumRange.getText().length() != txtLength.getIntValue()){
            // The message is built from a resource prefix followed by the required length and "
            // !".
            JOptionPane.showMessageDialog(this, res.getString("msgStart_value_should")+ txtLength.getIntValue()+" !",
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(txtMaximumRange.getText().length() != txtLength.getIntValue()){
            JOptionPane.showMessageDialog(this, res.getString("msgEnd_value_should_have")+ txtLength.getIntValue() +" !",
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Any server error here is handled and then validation fails, so the range isn't saved
        // without its overlap checks.
        try {
            
            // package type 6 ranges must not overlap other ranges of that type
            if (currentObject.getPackageType() == 6) {
	            // Asks the server whether another package type 6 range, other than this ID,
	            // overlaps the entered bounds; a true answer stops the save.
	            boolean existsOverlapRanges = ProxyAppServer.getInstance().getConfigurationMgr().
						existsRangesOverlapForType(currentObject.getID(),
								txtMinimumRange.getText(),
								txtMaximumRange.getText(),
								6);
	            if (existsOverlapRanges) {
	                JOptionPane.showMessageDialog(this, res.getString("msgExistsOverlapRangesForType"),
	                                              res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
        	}

            // container ranges are not defined per business unit
            if (currentObject.getPackageType() == 3) {
                // Container ranges are checked without a business unit (-1). In mode 4 the ID
                // passed is -1, so this record's ID isn't excluded. Any overlap is an error that
                // names the first match's package type.
                ArrayList all = ProxyAppServer.getInstance().getConfigurationMgr().
                                checkOverlapMinMaxRanges(getMode() != 4 ? currentObject.getID() : -1, -1,
                                                         txtMinimumRange.getText(), txtMaximumRange.getText(),
                                                         currentObject.getPackageType());
                 // min, max range overlaps with another one
                if (all != null && all.size()>0) {
                    UniqueIdConfiguration obj = (UniqueIdConfiguration)all.get(0);
                    if (obj != null) {
                        JOptionPane.showMessageDialog(this, res.getString("msgThere_is_another1") + " " + getPackageTypeDescr(obj.getPackageType())
                                                      +  res.getString("msgwhose_min_max_values"),
                                                      res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            } else
            // every uniqueId range, except Container, has to be specified per BusinessUnit level
            {
                // check if defined range, is overlapped by ranges defined for current businessUnit
                ArrayList all = ProxyAppServer.getInstance().getConfigurationMgr().
                                checkOverlapMinMaxRanges(getMode() != 4 ? currentObject.getID() : -1,
                                                         ABSSettings.getCurrentBusinessUnit().getID(),
                                                         txtMinimumRange.getText(), txtMaximumRange.getText(),
                                                         currentObject.getPackageType());
                 // min, max range overlaps with another one
                if (all != null && all.size()>0) {
                    // Overlaps in the current business unit are checked one by one. Unless this
                    // range is a chip code (type 2), an overlap of the same type or with a
                    // generating range is an error. Any other overlap raises a single
                    // Yes/No/Cancel prompt for the first such match, where only Yes continues
                    // because OK_OPTION equals YES_OPTION; later matches are still checked for
                    // errors.
                    Iterator it = all.iterator();
                    boolean displayMessage = false;
                    while (it.hasNext()) {
                        UniqueIdConfiguration obj = (UniqueIdConfiguration)it.next();
                        // an overlapping range of the same type or a generating range is not allowed
                        if (currentObject.getType() != 2 && obj != null && (currentObject.getType() == obj.getType() || obj.isGenerateIDCodes())) {
                            String tmp = obj.isGenerateIDCodes()? res.getString("msgGenerateRange") : res.getString("msgSameType");
                            JOptionPane.showMessageDialog(this, res.getString("msgThere_is_another") + " " + getPackageTypeDescr(obj.getPackageType()) +
                                                          "/" + tmp  + " " +  res.getString("msgwhose_min_max_values"),
                                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }  else if (obj != null && !displayMessage) {
                            displayMessage = true;
                            int ret = JOptionPane.showConfirmDialog(this, res.getString("msgThere_is_another") + " " + getPackageTypeDescr(obj.getPackageType())
                                                   + res.getString("msgwhose_min_max_values")  + res.getString("msgSave"),
                                                   res.getString("msgError"), JOptionPane.YES_NO_CANCEL_OPTION);
                            // the user didn't confirm
                            if (ret != JOptionPane.OK_OPTION) {
                                return false;
                            }
                        }
                    }
                }

                // check the ranges of all business units
                all = ProxyAppServer.getInstance().getConfigurationMgr().
                      checkOverlapMinMaxRanges(currentObject.getID(), 0, // the current businessUnit is not filtered!!!
                                               txtMinimumRange.getText(), txtMaximumRange.getText(),
                                               currentObject.getPackageType());
                // The second pass, with business unit 0, covers ranges of every business unit, and
                // chip code ranges skip it. Only the first match is inspected, and if it belongs
                // to another business unit the user is asked. Only an explicit No stops the save,
                // so closing the dialog continues.
                if (all != null && all.size()>0 && currentObject.getType() != 2) {
                    UniqueIdConfiguration obj = (UniqueIdConfiguration)all.get(0);
                    // check if another businessUnit than the current one has this range defined
                    if (obj != null  && obj.getBusinessUnit().getID() != currentObject.getBusinessUnit().getID() ) {
                        int op = JOptionPane.showConfirmDialog(this, res.getString("msgThis_ID_code_range") + " " + obj.getBusinessUnit().getCode() + "!" + res.getString("msgSave"),
                                                               res.getString("msgError"), JOptionPane.YES_NO_OPTION);
                        // if it doesn't want to save the new ID code range them return false!
                        if (op == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
                // Any server failure during the overlap checks is reported, and validation fails.
                ExceptionHandler.handle(e);
                return false;
        }
        
        // editable and in use (when can't increase the minimum range)
        if ( getMode() == 2 && currentObject.getNrIDCodesInUse() > 0 &&
             txtMinimumRange.getText().compareTo(currentObject.getMinIDCodesInUse()) > 0) {
            // Both texts have the range length, so the string order is numeric. For example, a new
            // minimum "000050" when codes from "000040" are in use is rejected.
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_value_is"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // editable and in use (when can't decrease the maximum range)
        if ( getMode() == 2 && currentObject.getNrIDCodesInUse() > 0 &&
             txtMaximumRange.getText().compareTo(currentObject.getMaxIDCodesInUse()) < 0) {
            // Likewise, a maximum below the highest code in use, such as "000090" against
            // "000095", is rejected.
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_value_is"),
                                          res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Case 2: only a warning for odd barcode lengths
        if (rbType.getSelectedValue() == 1 && (txtLength.getIntValue() % 2) != 0) {
            // This warning doesn't stop the save; a barcode of length 13 warns, one of length 12
            // doesn't.
            JOptionPane.showMessageDialog(this, res.getString("msgOddLength"),
                                          res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
        }
        
        // new generating range of package type 6 on an OR servicing business unit
        if (currentObject.getPackageType() == 6 &&
            currentObject.isGenerateIDCodes() &&
            currentObject.getBusinessUnit().isOrServicingBU() &&                      
            getMode() == 1) {
            try {
                // Fetches the units this OR servicing unit delivers to. On failure the exception
                // is handled and the list keeps its earlier value.
                orDeliverToBUs = ProxyAppServer.getInstance().getOrsMgr().getAllORDeliverToBU(currentObject.getBusinessUnit().getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if (orDeliverToBUs != null && orDeliverToBUs.size() > 0) {
                ORDeliverBusinessUnit ORbu = null;
                Iterator it = orDeliverToBUs.iterator();
                // skip the entry where the OR business unit delivers to itself
                while (it.hasNext()) {
                    // The loop stops right after removing the entry, so the ArrayList iterator
                    // isn't advanced after the list changed, which would throw
                    // ConcurrentModificationException. Only the first self-delivery entry is
                    // removed.
                    ORbu = (ORDeliverBusinessUnit)it.next();
                    if (ORbu.getOrBU().getID() == ORbu.getDeliverToBU().getID()) {
                        orDeliverToBUs.remove(ORbu);
                        break;
                    }
                }
                
                // ask user to confirm to add the same ID code range to the deliver to business units
                if (orDeliverToBUs.size() > 0) {

                    // Both answers return true; only Yes sets saveForDeliverToBUs, which create
                    // reads to add the copies. When the list is empty after removal, no prompt is
                    // shown and the flag keeps its previous value.
                    int op = JOptionPane.showConfirmDialog(this, res.getString("msgAdd_ID_code_range"),
                                                           res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                    saveForDeliverToBUs = false;
                    if (op == JOptionPane.OK_OPTION) {
                        saveForDeliverToBUs = true;
                        return true;
                    }    
                }
                return true;
            }
        }

        return true;
    } 
   
    /**
     * Check if user have full access to update fields in panel.
     * 
     * @return true if user has full access.
     */
    protected boolean isFullAccess(){
      // In mode 2, a range tied to a business unit is editable only from that business unit,
      // matched by code, and only with access level 0. Ranges without a business unit, and every
      // other mode, need access level 0 alone.
      if (getMode() == 2) {
        boolean rightBu = true;
    	if(currentObject.getBusinessUnit() != null){
    	  rightBu = currentObject.getBusinessUnit().getCode().equals(ABSSettings.getCurrentBusinessUnit().getCode());
    	}
    	return rightBu && (getAccessLevel() == 0);
      }
      return getAccessLevel() == 0;
    }
  
}
