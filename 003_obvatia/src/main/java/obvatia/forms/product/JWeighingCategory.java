/*
 * Provides a Swing form for maintaining weighing categories. The business unit is fetched in the
 * constructor. jbInit calls initialize, which reads module flags and settings from the application
 * server and builds widgets only for the enabled features; jbInit then lays those same widgets out
 * under the same flags. mapObjectToScreen and mapScreenToObject copy values between a
 * WeighingCategory and the widgets. validateObject checks EAN uniqueness, tax group changes, the
 * internal calculation limit and flex fields before deferring to the superclass. create, load,
 * store and remove delegate to the product manager's generic operations.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.MISProduct;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.forms.billing.SpecialChargeChildTable;
import obvatia.forms.billing.SpecialChargeChildTableWeighingCategory;
import obvatia.forms.billing.TaxGroupComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JFlexComponent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class that provides a GUI to maintain weighing categories.
 */
public final
class JWeighingCategory extends JPOCodeMLDescription {

    /**
     * Resource bundle loaded in initialize; every label, dialog text and radio option text comes
     * from it.
     */
    ABSResourceBundle res;
    protected JABSCheckBox        cbActive;

    protected        JABSCheckBox  cbRewash;
    protected JABSLegacyCodeTextField     txtLegacyCode;
    protected JLabel                lblLegacyCode;
    protected JLabel                lblTaxGroup;
    protected TaxGroupComboBox      cmbTaxGroup;
    protected JABSCheckBox        cbResidential;
    protected SpecialChargeChildTable   specialChargesTable;
    protected WeighingCategory          weighingCategory;
    protected JTabbedPane               tabPanel;
    protected JLabel                        lblTurnoverGroup;
    protected TurnoverGroupComboBox  cmbTurnoverGroup;
    private JLabel                          lblMisProduct;
    private MISProductComboBox              cmbMisProduct;
    /**
     * True when the MISINTERFACE module is active; the MIS product label and combo box exist only
     * then.
     */
    private boolean                     hasMisInterface;

    /**
     * Read from the same USETURNOVERGROUP setting as useTurnoverGroup; this flag decides whether
     * the turnover group widgets are created, mapped and laid out.
     */
    protected boolean defineTurnoverGroups;
    protected boolean isTaxDefinitionEU;
    /**
     * Same setting value as defineTurnoverGroups, but used only to gate the tax group change check
     * in validateObject.
     */
    private   boolean useTurnoverGroup;
    protected ActivityComboBox       cmbActivity;
    protected JLabel                 lblActivity;

    private JLabel                      lblUsage;

    private ABSRBBtnGroup                               rbWeighingUse;

    private RegistrationUnitComboBox  cmbRegistrationUnit;
    private JABSCheckBox            cbExtraInput;
    private JLabel                      lblRegistrationUnit;

    private JLabel                        lblEANNumber;
    /**
     * Shows the leading seven digits of the business unit's ILN number, the fixed prefix for the
     * EAN number.
     */
    private JABSRedisplayField                  txtILNNumber;
    /**
     * The five-digit part of the EAN number that the user edits; stored on the object as a long.
     */
    private JABSStringTextField                 dfEANNumber;
    protected JABSRedisplayField                  dfCheckDigit;

    /**
     * Business unit whose ILN number feeds the EAN prefix and the check digit.
     */
    private BusinessUnit                        bu;

    /**
     * Tax group as loaded by mapObjectToScreen; validateObject compares the current selection
     * against it to detect a change.
     */
    private TaxGroup                            oldTaxGroup;
    private long                                weighingCategoryID;
    /**
     * Id of the tax group for which the turnover combo was last refreshed, or -1 when none was
     * set; it prevents redundant refreshes when the same tax group is selected again.
     */
    private long                                saveTaxGroupID;

    protected JABSCheckBox        cbInternalCalc;
    protected JLabel                    lblInternalCalc;
    protected JABSRealTextField                 internalCalc;

    private boolean hasInternalCalc;

    private boolean hasFlexFields;

    protected JFlexComponent                    jFlexComp;


    /**
     * True when the PWBBASIS module is active; cbResidential is created only then, so every use of
     * it is guarded by this flag.
     */
    boolean usePWB;

    /**
     * Constructor
     */
    public JWeighingCategory(){

        try{
            // Loads full business unit information from the plant manager; on failure it falls
            // back to the cached current business unit and only logs the error.
            bu = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ABSSettings.getCurrentBusinessUnit().getID());
        }catch(Exception ex){
            bu = ABSSettings.getCurrentBusinessUnit();
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        // Starts with an empty weighing category, so the form is in a defined state before any
        // object is loaded.
        setCurrentObject(new WeighingCategory());
        setDescriptionLength(30);
        // cmbTaxGroup is assigned only in initialize, so this refresh relies on jbInit having run
        // before the constructor body.
        cmbTaxGroup.refresh();
    }

    /**
     * Method that checks wether the EDIFAKT module is active.
     * @return True if module is active
     */

    public boolean hasEdiFakt(){
        try {
            // Queried anew on every call; any exception counts as the module being absent, which
            // hides the EAN row, skips the check digit listener and skips the uniqueness check.
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
        }catch (Exception ex) {
            return false;
        }
    }

    @Override
    public
    void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the generated id, which is written back so later store or remove
        // calls target the new record.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }


    @Override
    public
    PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, WeighingCategory.class);

    }

    @Override
    public
    void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), WeighingCategory.class);
    }

    @Override
    public
    void store() throws Exception {
        if(this.hasEdiFakt() && this.bu.getILNNumber() == 0){
            // Only warns that the business unit has no ILN number; the update below still runs.
            JOptionPane.showMessageDialog(this, this.res.getString("msgILNOfBussinesUnit"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     *
     * @param evt PropertyChangeEvent
     */
    @Override
    public
    void propertyChange(PropertyChangeEvent evt) {

        // Remember old value.
        boolean ext = isExternalDataChanged();
        // The external data flag is read before the superclass handles the event so it can be
        // restored for EAN edits.
        super.propertyChange(evt);
        // A change of the EAN number marks the form as changed but keeps the external data flag.
        if (evt.getSource() == dfEANNumber) {
            setSomethingChanged(true);
            setExternalDataChanged(ext);
        }
    }

    /**
     * initialize
     */
    @Override
    protected void initialize() {

        try{
            // On failure usePWB keeps its default of false, so the residential option stays
            // hidden.
            usePWB = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }


        // Reset first so that a failed module query leaves the MIS widgets absent.
        hasMisInterface=false;
        try{
            hasMisInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MISINTERFACE");
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }

        // Like the other module flags, hasInternalCalc stays false when the query throws.
        try{
            hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        }catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        res = ABSResourceBundle.getBundle("WeighingCategory_Res");

        try{
            defineTurnoverGroups = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");

        }catch(Exception ex) {
            defineTurnoverGroups = false;
            ExceptionHandler.handle(ex);
        }

        try{
            useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
        }catch(Exception ex){
            useTurnoverGroup = false;
            ExceptionHandler.handle(ex);
        }

        try{
            // A missing setting or any exception leads to false, so only the explicit value EU
            // enables the tax-group-driven turnover list.
            isTaxDefinitionEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
        }catch(Exception ex){
            isTaxDefinitionEU = false;
            ExceptionHandler.handle(ex);
        }

        hasFlexFields = false;
        try{
            hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FLEXFIELDS");
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }

        // The module flags above must be known before building widgets, because the code below
        // creates optional widgets only for enabled features.
        super.initialize();
        txtDescription.setNoOfChars(30);
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        cbActive = new JABSCheckBox(res.getString("lblActive_Text"));
        cbRewash = new JABSCheckBox(res.getString("lblRewash_Text"));
        lblLegacyCode=new JLabel();
        txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
        lblTaxGroup=new JLabel();
        lblTaxGroup.setText(res.getString("lblTaxGroup_Text"));
        // Created empty; the constructor fills it once construction has finished.
        cmbTaxGroup = TaxGroupComboBox.createEmptyComboBox();
        lblTaxGroup.setLabelFor(cmbTaxGroup);
        cmbTaxGroup.setNotNull(true);
        specialChargesTable= new SpecialChargeChildTableWeighingCategory(this);

        // Without turnover groups, lblTurnoverGroup and cmbTurnoverGroup stay null, so every later
        // use of them checks defineTurnoverGroups.
        if(defineTurnoverGroups){
            lblTurnoverGroup=new JLabel();
            lblTurnoverGroup.setText(res.getString("cmbTurnoverGroup"));
            cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
            cmbTurnoverGroup.setNotNull(true);
            cmbTurnoverGroup.setOptimiseCombo(false);
            lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
            // Under EU tax definition the turnover groups offered depend on the selected tax
            // group. The list is reloaded only when the selected id differs from saveTaxGroupID;
            // for example, picking tax group 5 again while saveTaxGroupID is 5 does nothing.
            if(isTaxDefinitionEU) {
                cmbTaxGroup.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e){
                        TaxGroup tg = (TaxGroup)cmbTaxGroup.getSelectedItem();
                        if(tg != null){
                            if(saveTaxGroupID != tg.getID()){
                                cmbTurnoverGroup.refresh(tg.getID());
                                saveTaxGroupID = tg.getID();
                            }
                        }

                    }
                });
            }
        }

        // MIS product selection is mandatory whenever the module is present.
        if(hasMisInterface){
           lblMisProduct=new JLabel();
           lblMisProduct.setText(res.getString("lblMisProduct"));
           cmbMisProduct = MISProductComboBox.createComboBox();
           cmbMisProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
           cmbMisProduct.setNotNull(true);
           lblMisProduct.setLabelFor(cmbMisProduct);
        }

        lblActivity=new JLabel();
        lblActivity .setText(res.getString("lblActivity"));
        cmbActivity= ActivityComboBox.createComboBox();
        cmbActivity.setNotNull(true);
        lblActivity.setLabelFor(cmbActivity);

        this.lblEANNumber = new JLabel();
        this.lblEANNumber.setText(this.res.getString("lblEAN"));

        this.txtILNNumber = new JABSRedisplayField();
        this.txtILNNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        this.dfEANNumber = new JABSStringTextField();
        // At most five characters, digits only, which keeps Long.parseLong in mapScreenToObject
        // and updateCheckDigit from failing on letters.
        this.dfEANNumber.setNoOfChars(5);
        this.dfEANNumber.setAllowOnlyDigits(true);
        this.dfEANNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // With EDIFAKT active, every insert, removal or change in the EAN text recomputes the
        // displayed check digit.
        if(this.hasEdiFakt()){
            this.dfEANNumber.getDocument().addDocumentListener(new DocumentListener(){
                @Override
                public void changedUpdate(DocumentEvent e){
                    updateCheckDigit();
                }
                @Override
                public void insertUpdate(DocumentEvent e){
                    updateCheckDigit();
                }
                @Override
                public void removeUpdate(DocumentEvent e){
                    updateCheckDigit();
                }
            });
        }
        this.lblEANNumber.setLabelFor(this.dfEANNumber);

        this.dfCheckDigit = new JABSRedisplayField();
        // Width of the check digit field is SHORT_FIELD minus SHORT_2_FIELD minus 2 pixels; its
        // height matches SHORT_FIELD.
        int width = (int)(ABSGridBagPanel.SHORT_FIELD.getWidth() - ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
        int heigth = (int)ABSGridBagPanel.SHORT_FIELD.getHeight();
        this.dfCheckDigit.setPreferredSize(new Dimension(width, heigth));
        if (this.usePWB) {
            this.cbResidential = new JABSCheckBox();
            this.cbResidential.setText(this.res.getString("cbResidential_txt"));
        }
        lblUsage = new JLabel();
        lblUsage.setText(res.getString("lblUsage_Text"));
        // Two-option group built from RBWeighingUse; each value change runs checkWeightUse, which
        // enables or disables the fields tied to each usage.
        rbWeighingUse = new RBWeighingUse().createABSRBBtnGroup();
        rbWeighingUse.addPropertyChangeListener(new MyRBChangeListener());
        lblRegistrationUnit = new JLabel();
        lblRegistrationUnit.setText(res.getString("lblRegistrationUnit"));
        cmbRegistrationUnit = RegistrationUnitComboBox.createComboBox();
        cmbRegistrationUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Filled once here; the choice is later cleared or restored depending on the usage.
        cmbRegistrationUnit.refresh();
        lblRegistrationUnit.setLabelFor(cmbRegistrationUnit);

        cbExtraInput = new JABSCheckBox(res.getString("lblExtraInput_Text"));

        // The percentage field follows its checkbox: unchecking clears it and makes it optional
        // and disabled, while checking makes it required and editable.
        if(hasInternalCalc) {
            cbInternalCalc = new JABSCheckBox(res.getString("cbInternalCalc"));
            internalCalc = new JABSRealTextField(5,1);
            internalCalc.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
            internalCalc.setPositive(true);
            cbInternalCalc.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!cbInternalCalc.isSelected()) {
                        internalCalc.setNotNull(false);
                        internalCalc.setEnabled(false);
                        internalCalc.clearField();
                    } else {
                        internalCalc.setNotNull(true);
                        internalCalc.setEnabled(true);
                    }
                }
            });

            lblInternalCalc = new JLabel();
            lblInternalCalc.setText(res.getString("cbInternalCalc"));
            lblInternalCalc.setLabelFor(internalCalc);
        }

        if(this.hasFlexFields){
            // The flex component is tied to the WeighingCategory entity; jbInit asks it for its
            // panel.
            this.jFlexComp = new JFlexComponent("WeighingCategory", this);
        }
    }

    /**
     *
     * @param po PersistentObject
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        // The superclass maps its inherited fields first; the cast assumes the form always works
        // on a WeighingCategory.
        super.mapScreenToObject(po);
        weighingCategory = (WeighingCategory) po;
        weighingCategory.setActive(cbActive.isSelected());

        weighingCategory.setRewash(cbRewash.isSelected());
        weighingCategory.setLegacyWeighingCategoryCode(txtLegacyCode.getText());
        weighingCategory.setTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem());
        weighingCategory.setSpecialCharges(specialChargesTable.getTableModel().getDataArray());
        // The turnover group is written only when its combo exists, otherwise the object keeps its
        // value.
        if(defineTurnoverGroups)
            weighingCategory.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
        if(hasMisInterface)
            weighingCategory.setMisProduct((MISProduct)cmbMisProduct.getSelectedItem());


        weighingCategory.setActivity((Activity)cmbActivity.getSelectedItem());

        // An empty EAN field is stored as 0, which setEANValue treats as no EAN.
        if (this.dfEANNumber.isFilled()) {
            this.weighingCategory.setEANNumber(Long.parseLong(this.dfEANNumber.getText()));
        } else {
            this.weighingCategory.setEANNumber(0);
        }
        if (this.usePWB)
            this.weighingCategory.setResidentialLaundry(this.cbResidential.isSelected());

        // A null registration unit selection does not overwrite the value already on the object.
        if(cmbRegistrationUnit.getSelectedItem()!= null)
            weighingCategory.setRegistrationUnit((RegistrationUnit)cmbRegistrationUnit.getSelectedItem());

        weighingCategory.setExtraInput(cbExtraInput.isSelected());

        // The radio values are 0 or 1, so the byte cast does not truncate.
        weighingCategory.setWeightingUse((byte)rbWeighingUse.getSelectedValue());

        // -999.000 marks that no internal calculation percentage is set; mapObjectToScreen checks
        // for the same value.
        weighingCategory.setInternalCalcPercentage((hasInternalCalc && internalCalc.isFilled())? internalCalc.getValue() : -999.000);
        // Flex fields are mapped last, onto the same object.
        if(hasFlexFields){
            this.jFlexComp.mapScreenToObject(this.weighingCategory);
        }
    }

    /**
     *
     * @param po PersistentObject
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        weighingCategory = (WeighingCategory) po;
        cbActive.setSelected(weighingCategory.isActive());

        cbRewash.setSelected(weighingCategory.isRewash());

        // A null legacy code is shown as an empty field.
        String legacyCode = weighingCategory.getLegacyWeighingCategoryCode();
        if(legacyCode == null)
            legacyCode = "";
        txtLegacyCode.setText(legacyCode);

        cmbTaxGroup.setSelectedItem(weighingCategory.getTaxGroup());
        // Reduces to: enabled under EU tax definition, or when the combo has at least one item.
        cmbTaxGroup.setEnabled(cmbTaxGroup.hasTaxDefinitionEU() || (!cmbTaxGroup.hasTaxDefinitionEU() && cmbTaxGroup.getItemCount()>0));
        // Captured for the tax group change check in validateObject.
        this.oldTaxGroup = weighingCategory.getTaxGroup();

        weighingCategoryID = weighingCategory.getID();
        specialChargesTable.getTableModel().setDataArray(weighingCategory.getSpecialCharges());
        // In create mode take over the tax group selected in the combo box
        if(getMode() == 1)
            weighingCategory.setTaxGroup((TaxGroup)cmbTaxGroup.getSelectedItem());

        // Under EU tax definition the turnover list is rebuilt for the object's tax group before
        // the turnover group is selected, so the selection can be found; with no tax group the
        // list is emptied. Otherwise the list loaded at creation is kept.
        if(defineTurnoverGroups){
            if(isTaxDefinitionEU) {
              if (weighingCategory.getTaxGroup() != null)
                  cmbTurnoverGroup.refresh(weighingCategory.getTaxGroup().getID());
              else
                  cmbTurnoverGroup.removeAllItems();
            }
            cmbTurnoverGroup.setSelectedItem(weighingCategory.getTurnoverGroup());
        }

        if(hasMisInterface)
            cmbMisProduct.setSelectedItem(weighingCategory.getMisProduct());
        cmbActivity.setSelectedItem(weighingCategory.getActivity());

        // Fills the ILN prefix and the EAN part; the check digit listener updates dfCheckDigit
        // when the EAN text changes.
        this.setEANValue(this.weighingCategory.getEANNumber());

        // The residential checkbox is editable only in mode 1, the mode the comment above treats
        // as create mode.
        if (this.usePWB) {
            this.cbResidential.setSelected(this.weighingCategory.isResidentialLaundry());
            if (1 == getMode()) {
                this.cbResidential.setEnabled(true);
            } else {
                this.cbResidential.setEnabled(false);
            }
        }

        // No tax group set - use negative value
        if (oldTaxGroup != null)
            saveTaxGroupID = oldTaxGroup.getID();
        else
            saveTaxGroupID = -1;

        // Weight Recording versus Special
        if(weighingCategory.getWeightingUse() == 0){
            // Value 0 selects weight recording; any other stored value selects special usage and
            // restores the registration unit and extra input from the object.
            rbWeighingUse.setSelectedValue(0);
        }else{
            rbWeighingUse.setSelectedValue(1);
            if(weighingCategory.getRegistrationUnit()!=null){
                cmbRegistrationUnit.setSelectedItem(weighingCategory.getRegistrationUnit());
            }else{
                cmbRegistrationUnit.clearField();
            }
            cbExtraInput.setSelected(weighingCategory.isExtraInput());
        }

        if(hasInternalCalc) {
            // The sentinel -999.00 means unchecked; any other value, including 0, checks the box.
            cbInternalCalc.setSelected((weighingCategory.getInternalCalcPercentage() != -999.00));
            // The field is editable only when checked and the mode is not 3.
            internalCalc.setEnabled(cbInternalCalc.isSelected() && getMode() != 3);
            internalCalc.setNotNull(cbInternalCalc.isSelected());
            if(weighingCategory.getInternalCalcPercentage() != -999.00){
                internalCalc.setValue(weighingCategory.getInternalCalcPercentage());
            }else{
                internalCalc.clearField();
            }
        }

        if(hasFlexFields){
            this.jFlexComp.mapObjectToScreen(this.weighingCategory);
        }

    }

    /**
     * With no ILN number on the business unit, the prefix and EAN fields are both blanked, so no
     * EAN can be shown.
     */
    private void setEANValue(long eanNumber) {
        if (this.bu.getILNNumber() == 0) {
            this.txtILNNumber.setText("");
            this.dfEANNumber.setText("");
        } else {
            // Integer division keeps the leading digits; for example ILN 4012345678901 / 1000000 =
            // 4012345, formatted to seven positions.
            this.txtILNNumber.setText(ABSUtil.getFixLengthLong(this.bu.getILNNumber() / 1000000, 7, true));
        }
        // Both 0 and -999 mean no EAN number and leave the field empty.
        if (eanNumber == 0 || eanNumber == -999) {
            this.dfEANNumber.setText("");
        } else {
            // Stored numbers are formatted to five positions to match the field length.
            this.dfEANNumber.setText(ABSUtil.getFixLengthLong(eanNumber, 5, true));
        }
    }

    private void updateCheckDigit() {
        // A check digit is computed only when both an EAN part and an ILN prefix exist; otherwise
        // the display is cleared.
        if (this.dfEANNumber.isFilled() && this.bu.getILNNumber() != 0) {
            long number = this.bu.getILNNumber() / 1000000;
            // Shifts the prefix left by five digits and adds the EAN part; for example 4012345 *
            // 100000 + 42 = 401234500042, which is then passed to the check digit calculation.
            number *= 100000;
            number += Long.parseLong(this.dfEANNumber.getText());
            this.dfCheckDigit.setText("" + EDIFactNumber.calculateCheckDigit(number));
        } else {
            this.dfCheckDigit.setText("");
        }
    }

    /**
     * jbInit
     */
    @Override
    protected void jbInit() {
        // Must run first, since every component placed below is created in initialize.
        initialize();
        ABSGridBagPanel             gridBagPanel;
        gridBagPanel = new ABSGridBagPanel();
        // The row counter advances with line++ on the last component of each row, so optional rows
        // (residential, internal calc, turnover group, MIS product, EAN) take up a row only when
        // present and the later rows move up otherwise.
        int line = 1;

        //line 1: Code, Legacy Code
        gridBagPanel.addComponent(lblCode,      line, 1);
        gridBagPanel.addComponent(txtCode,      line, 2, 1, 1);

        gridBagPanel.addComponent(lblLegacyCode,     line, 3,1,  1);
        gridBagPanel.addComponent(txtLegacyCode,     line++, 4,1,  1);

        //line 2: Description
        gridBagPanel.addComponent(lblDescription,   line   , 1);
        txtDescription.setPreferredSize(ABSGridBagPanel.DIMENSION_310);
        gridBagPanel.addFilledComponent(txtDescription, line++, 2,3,1,                      2);

        //line 3: Activity
        gridBagPanel.addComponent(lblActivity  ,    line   , 1);
        cmbActivity .setPreferredSize(ABSGridBagPanel.DIMENSION_310);
        gridBagPanel.addFilledComponent(cmbActivity ,   line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

        //line 4: Usage
        gridBagPanel.addComponent(lblUsage,  line, 1);
        // Radio option 0 shares the usage row with the rewash checkbox; option 1 sits on the next
        // row beside the registration unit controls it enables.
        gridBagPanel.addComponent(rbWeighingUse.getRBButton(0),  line, 2, 1,1);
        gridBagPanel.addComponent(cbRewash,   line++  ,   3,2,1);

        //line 5: Residential laundry

        if (this.usePWB)
            gridBagPanel.addComponent(cbResidential,                    line++, 3, 2, 1);


    //line 6: SpecialUsage
        gridBagPanel.addComponent(rbWeighingUse.getRBButton(1),  line ,2, 1,1);
        gridBagPanel.addComponent(lblRegistrationUnit,  line      ,3,  1,1);

        gridBagPanel.addAnchoredComponent(cmbRegistrationUnit,     line++, 4,1,1, GridBagConstraints.WEST);

        //line 7: Extra input
        gridBagPanel.addComponent(cbExtraInput,                           line++  ,3,2,1);

        //line 8: Active
        gridBagPanel.addComponent(cbActive,        line++,     2);

        //Line 9: InternalCalc
        if(hasInternalCalc) {
            gridBagPanel.addComponent(cbInternalCalc,        line,    2);
            gridBagPanel.addComponent(internalCalc,      line++,     3);
        }
        //line 10: TaxGroup
        gridBagPanel.addComponent(lblTaxGroup , line     , 1);
        gridBagPanel.addFilledComponent(cmbTaxGroup,       line++, 2,3,1,      2);


        if(defineTurnoverGroups){
            gridBagPanel.addComponent(lblTurnoverGroup , line, 1);
            gridBagPanel.addFilledComponent(cmbTurnoverGroup, line++, 2, 3, 1,      2);
        }

        if(hasMisInterface){
            gridBagPanel.addComponent(lblMisProduct , line, 1);
            gridBagPanel.addFilledComponent(cmbMisProduct, line++, 2, 3, 1,      2);
        }

        //line 11: EAN number
        if (this.hasEdiFakt()) {
            gridBagPanel.addComponent(this.lblEANNumber, line, 1);
            gridBagPanel.addComponent(this.txtILNNumber, line, 2);
            gridBagPanel.addComponent(this.dfEANNumber,  line, 3);
            gridBagPanel.addComponent(this.dfCheckDigit, line++, 4);
        }

        tabPanel = new JTabbedPane();
        tabPanel.addTab(res.getString("titleSpecialCharges"), specialChargesTable);
        // The foreign descriptions tab appears only when more than one language is configured.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            tabPanel.addTab(res.getString("titleForeignDescriptions"), descriptionsGrid);
        }

        if(this.hasFlexFields){
            // Add flex fields tab
            JPanel p = jFlexComp.initialize();
            // The flex tab is added only if the component returns a panel; the BorderLayout NORTH
            // wrapper keeps its fields at the top of the tab.
            if (p != null)  {
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(p, BorderLayout.NORTH);
                tabPanel.addTab(res.getString("titleFlexFields"), panel);
            }
        }

        JPanel northPanel = new JPanel(new BorderLayout());
        // The form grid is anchored west inside the north panel, with the tabs filling the
        // remaining space.
        northPanel.add(gridBagPanel, BorderLayout.WEST);

        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(tabPanel, BorderLayout.CENTER);
    }

    /**
     *
     * @return boolean
     */
    @Override
    protected boolean validateObject() {

        try {
            // Duplicate EAN numbers are allowed only after the user confirms; answering anything
            // but Yes cancels the save.
            if (this.dfEANNumber.isFilled() && this.hasEdiFakt()) {
                if (!ProxyAppServer.getInstance().getProductMgr().isEANWNumberUnique(this.currentObject.getID(), Long.parseLong(this.dfEANNumber.getText()))) {
                    int option = JOptionPane.showConfirmDialog(this, this.res.getString("msgEanExist"), this.res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option != JOptionPane.YES_OPTION) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            // A failure in the uniqueness query is reported but does not block saving; validation
            // continues.
            ExceptionHandler.handle(ex);
        }

      // Changing the tax group is refused while customers still have assignments affected by the
      // change, or when the count query fails.
      if(isTaxDefinitionEU && useTurnoverGroup) {

        // Runs only when both the original and the selected tax group exist; changing from or to
        // none is not checked.
        if (oldTaxGroup != null && cmbTaxGroup.getSelectedItem() != null) {

          long newTaxGroupID = ((TaxGroup) cmbTaxGroup.getSelectedItem()).getID();
          if (oldTaxGroup.getID() != newTaxGroupID) {
            // tax group has been changed: make sure that no assingment of the weighing category to customer
            // exists
            long noOfCustomers = 0;
            try {
              // Counts the customer assignments affected by moving this category to the new tax
              // group; a failed query refuses the change.
              noOfCustomers = ProxyAppServer.getInstance().getDeliveryMgr().getNoOfCustGDefTaxChangedForWeighingCategory(weighingCategoryID, newTaxGroupID);
            } catch (Exception ex) {
              ExceptionHandler.handleWithDialog(ex, "");
              return false;
            }

            if (noOfCustomers > 0) {
              JOptionPane.showMessageDialog(this, res.getString("msgTaxGroup1") + " " + noOfCustomers + " " + res.getString("msgTaxGroup2"));
              return false;
            }
          }
        }
      }

        double maxValue = 100;
        // The percentage may not exceed 100; for example, 100.5 is rejected while 100 passes.
        if(hasInternalCalc && internalCalc.isFilled() && internalCalc.getValue() > maxValue) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxValue"));
            return false;
        }

        // Validate flex components
      boolean isValidateObject;
      // Flex field validation runs only when the module is active and can veto the save before the
      // superclass checks.
      if (this.hasFlexFields) {
        isValidateObject = jFlexComp.validateObject();
        if(!isValidateObject)
          return false;
      }

        // The superclass validation runs last, after all form-specific checks have passed.
        return super.validateObject();
    }

    /**
     * Class that represent the radio Button Weight use type
     */

    private class RBWeighingUse extends ABSRBBtnGroupModel {
      /**
       * Option value 0 is weight recording and 1 is special usage; the array indexes match
       * getRBButton(0) and getRBButton(1) in jbInit.
       */
      RBWeighingUse(){
          this.optionValues = new int[2];
          this.optionText = new String[2];
          this.optionValues[0] = 0;
          this.optionText[0] = res.getString("rbWeightRecording");
          this.optionValues[1] = 1;
          this.optionText[1] = res.getString("rbSpecial");
      }

    }

      /**
       * Reacts only to events from rbWeighingUse, so other sources leave the dependent fields
       * alone.
       */
      private class MyRBChangeListener implements PropertyChangeListener{
      @Override
      public void propertyChange(PropertyChangeEvent evt){
        if(evt.getSource() == rbWeighingUse){
          checkWeightUse();
        }
      }
    }
    /**
     * checkWeightUse
     */
     private void checkWeightUse(){
       // Keeps the two usages exclusive: each branch enables its own fields only in modes 1 and 2,
       // but clears and disables the other usage's fields in every mode.
       int val = (rbWeighingUse.getSelectedValue());

       if(val == 0){
         // Rewash may be edited in modes 1 and 2, residential only in mode 1, matching
         // mapObjectToScreen.
         if(1 == this.getMode() || 2 == this.getMode()) {
           this.cbRewash.setEnabled(true);
           if (this.usePWB && 1 == this.getMode()) {
             this.cbResidential.setEnabled(true);
           }
         }
         // Weight recording has no registration unit or extra input, so both are cleared as well
         // as disabled.
         this.cmbRegistrationUnit.clearField();
         this.cmbRegistrationUnit.setEnabled(false);
         this.cbExtraInput.setEnabled(false);
         this.cbExtraInput.setSelected(false);

       }
       // Special usage turns off rewash and residential laundry, clearing any earlier selection so
       // it is not saved.
       if(val == 1){
         if(1 == this.getMode() || 2 == this.getMode()) {
           this.cmbRegistrationUnit.setEnabled(true);
           this.cbExtraInput.setEnabled(true);
         }
         this.cbRewash.setEnabled(false);
         this.cbRewash.setSelected(false);

         if (this.usePWB) {
           this.cbResidential.setEnabled(false);
           this.cbResidential.setSelected(false);
         }
       }
     }
  }
