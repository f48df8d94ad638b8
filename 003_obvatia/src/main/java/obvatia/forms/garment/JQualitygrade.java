/*
 * Edits one QualityGrade record in a Swing form: initialize builds the fields, jbInit lays them
 * out, mapObjectToScreen and mapScreenToObject copy values between record and fields, and load,
 * store and create go through the garment manager of ProxyAppServer. Five plant module flags,
 * queried in initialize before any option list is built, decide which category and valuation
 * choices exist and whether the expected return percentage row is shown and saved. A listener on
 * the category combo keeps the internal value percentage in step with the chosen category.
 * validateObject adds range checks, a priority change confirmation in mode 2 and a 100 percent cap
 * across grades.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.PlantQualityGradeSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JQualitygrade extends JABSPresentationObject {
    /**
     * Loaded in initialize; every label, message and option text comes from it, so it must be set
     * before the option group models are constructed.
     */
    ABSResourceBundle res;
    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblPriority;
    private JABSSpinField sfPriority;
    private JLabel lblCategory;
    private JABSOptionsComboBox cmbCategory;
    private ButtonGroup btnGroup;
    private JLabel lblValuation;
    private JABSOptionsComboBox cmbValuation;
    private JLabel lblInstruction;
    private JABSStringTextField txtInstruction;
    private JLabel lblPercentage;
    private JLabel lblIntPercentage;
    private JABSRealTextField txtIntPercentage;
    private JLabel lblReturnToStock;
    private JLabel lblExpectedPercentage;
    private JABSRealTextField txtExpectedPercentage;
    private JABSFaddingLabel titleIndicationForGrading;
    private JABSFaddingLabel titleGeneralSettings;
    private JLabel lblWeeksInUse;
    private JLabel lblWeeksInUseBetween;
    private JLabel lblWeeksInUseAnd;
    private JABSNumberTextField txtMinWeeksInUse;
    private JABSNumberTextField txtMaxWeeksInUse;
    private JLabel lblWashes;
    private JLabel lblWashesBetween;
    private JLabel lblWashesAnd;
    private JABSNumberTextField txtMinWashes;
    private JABSNumberTextField txtMaxWashes;
    private JABSCheckBox cbDefault;
    private JLabel lblDescription;
    private JABSDescriptionField txtDescription;
    protected JABSDescriptionsGrid descriptionsGrid;
    /**
     * Set by load and compared with the spin field in validateObject; restored into the field when
     * the user cancels a priority change.
     */
    protected int previousPriority=0;
    /**
     * Set by mapObjectToScreen and read by the category listener; null until the first mapping, in
     * which case the listener only enables the field.
     */
    protected QualityGrade currentObj;
    /**
     * These module flags stay false unless the matching module query in initialize succeeds and
     * returns true.
     */
    protected boolean hasFIFOValuation;
    protected boolean hasAVGPPValuation;
    protected boolean hasFSPValuation;
    protected boolean hasWashroom;
    private JTabbedPane tabbedPane;
    /**
     * Controls both the extra expected-percentage row in the layout and whether plant settings are
     * read, written and checked against the 100 percent total.
     */
    protected boolean hasGradingSummary;    

    /**
     * Starts with an empty QualityGrade as the current object.
     */
    public JQualitygrade() {
        super();
        setCurrentObject(new QualityGrade());
    }

    /**
     * Category 1 (new) pins the internal value to 100 and locks the field; otherwise a stored 0 is
     * shown as 50, so a stored 0 displays 50 and a stored 30 displays 30.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        QualityGrade qg = (QualityGrade) po;
        this.currentObj = qg;
        txtCode.setText(qg.getCode());
        txtDescription.setDescriptionObject(qg.getDescription(ABSSettings
                .getCurrentLanguage()));
        sfPriority.setIntValue(qg.getPriority());
        if (qg.isNewGarment()) {
            // Only a preliminary choice; the block further down sets the final category, including
            // the defect case.
            cmbCategory.setSelectedOption(1);
            txtIntPercentage.setEnabled(false);
            txtIntPercentage.setValue(100.0);
        }else
        {
            cmbCategory.setSelectedOption(2);
            txtIntPercentage.setEnabled(true);
            if (qg.getInternalValuePercentage()==0){
                txtIntPercentage.setValue(50.0);
            }else txtIntPercentage.setValue(qg.getInternalValuePercentage());            
        }
        txtInstruction.setText(qg.getInstruction());
        txtMinWeeksInUse.setValue(qg.getMinWeeksInUse());
        txtMaxWeeksInUse.setValue(qg.getMaxWeeksInUse());
        txtMinWashes.setValue(qg.getMinWashes());
        txtMaxWashes.setValue(qg.getMaxWashes());
        cbDefault.setSelected(qg.isDefault());

        // Foreign descriptions
        ArrayList foreignDesc = null;
        foreignDesc = (ArrayList) qg.getForeignDescriptions(ABSSettings
                .getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);
        
        // A default grade cannot be unticked except in mode 4; a non-default grade gets an enabled
        // box unless the access level is 1, where the box keeps its previous state.
        if (qg.isDefault() && getMode() != 4)
        {
            cbDefault.setEnabled(false);
        }else if (getAccessLevel() != 1)
        {
            cbDefault.setEnabled(true);
        }

        // The category can be changed only in mode 1.
        cmbCategory.setEnabled(getMode() == 1);
        
            // Defect is checked after new, so a record flagged as both new and defect shows as
            // category 1.
            if (qg.isNewGarment()) {
                cmbCategory.setSelectedOption(1);
            } else if (!qg.isDefectItem()) { 
                cmbCategory.setSelectedOption(2);
            }else    
            {
                cmbCategory.setSelectedOption(3);
            }
            
        cmbValuation.setSelectedOption(qg.getStockValuationMethod() );
        // The stored expected percentage is shown only when settings exist and the mode is neither
        // 1 nor 6; in every other case the field shows 0.
        if (hasGradingSummary){
            if (qg.getPlantQualityGradeSettings()!=null
                  && getMode() != 1
                  && getMode() != 6)
                txtExpectedPercentage.setValue(qg.getPlantQualityGradeSettings().getExpectedReturnPercentage());
            else
                txtExpectedPercentage.setValue(0.0);
        }            
    }

    /**
     * Category option 1 gives newGarment true and defectItem false, option 2 gives both false,
     * option 3 gives defectItem true.
     */
    protected void mapScreenToObject(PersistentObject po) {
        QualityGrade qg = (QualityGrade) po;
        qg.setCode(txtCode.getText());
        qg.setPriority(sfPriority.getIntValue());
        qg.setNewGarment(cmbCategory.getSelectedOption()==1);
        qg.setDefectItem(cmbCategory.getSelectedOption()==3);
        qg.setInstruction(txtInstruction.getText());
        qg.setMinWeeksInUse((int) txtMinWeeksInUse.getValue());
        qg.setMaxWeeksInUse((int) txtMaxWeeksInUse.getValue());
        qg.setMinWashes((int) txtMinWashes.getValue());
        qg.setMaxWashes((int) txtMaxWashes.getValue());
        qg.setDefault(cbDefault.isSelected());

        // Foreign descriptions
        qg.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        // The grid supplies the foreign-language descriptions; the current-language description
        // from the main field is added after them.
        qg.addDescription(txtDescription.getDescriptionObject());
        // Save valuation stuff
        qg.setInternalValuePercentage(txtIntPercentage.getValue());
        qg.setStockValuationMethod(cmbValuation.getSelectedOption() );
        
        if (hasGradingSummary){           
            // Plant settings are created on demand, then linked back to this grade and to the
            // current business unit's plant before the value is written.
            if (qg.getPlantQualityGradeSettings()==null)
            {
                qg.setPlantQualityGradeSettings( new PlantQualityGradeSettings());                
            }            
            qg.getPlantQualityGradeSettings().setQualityGrade(qg);
            qg.getPlantQualityGradeSettings().setPlant( ABSSettings.getCurrentBusinessUnit().getPlant() );
            // The double from the field is narrowed to float for storage.
            qg.getPlantQualityGradeSettings().setExpectedReturnPercentage((float) txtExpectedPercentage.getValue() );
        }
    }

    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr()
                .genericLoad(id, QualityGrade.class);
        // Kept so validateObject can detect a priority change made in the form.
        previousPriority = ((QualityGrade) po).getPriority();
        return po;
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(
                getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The record receives the ID returned by genericCreate.
        po.setID(ProxyAppServer.getInstance().getGarmentMgr()
                .genericCreate(po));
    }

    public void remove() throws Exception {
    }

    /**
     * Each module query sits in its own try block, so a failure is passed to ExceptionHandler and
     * does not stop the remaining queries.
     */
    protected void initialize() {

        // Settings
        try {
            hasAVGPPValuation = ProxyAppServer.getInstance().hasModule( 
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "AVGPPVALUATION");  
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }    
        try {
            hasFSPValuation = ProxyAppServer.getInstance().hasModule( 
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "FSPVALUATION");  
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }        
        try {
            hasFIFOValuation = ProxyAppServer.getInstance().hasModule( 
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "FIFOVALUATION");  
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }      
        try {
            hasWashroom = ProxyAppServer.getInstance().hasModule( 
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "WASHROOM");  
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }      
        // Reset first so a failed query leaves grading summary off, even if an earlier call had
        // set it.
        hasGradingSummary=false;
        try {
            hasGradingSummary = ProxyAppServer.getInstance().hasModule( 
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "GRADINGSUMMARY");  
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }            
        
        // Must come before any res lookup below and before the option groups are built.
        res = ABSResourceBundle.getBundle("QualityGrade_Res");

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        // The code is a required single uppercase character.
        txtCode.setNoOfChars(1);
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(20);
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblPriority = new JLabel();
        lblPriority.setText(res.getString("lblPriority_Text"));
        sfPriority = new JABSSpinField();
        // Priority is bounded to 1 through 99.
        sfPriority.setMinMaxValues(1, 99);
        lblPriority.setLabelFor(sfPriority);

        lblCategory = new JLabel();
        lblCategory.setText(res.getString("lblCategory_Text"));
        // Built after the module flags, so the defect option appears only when the washroom module
        // was found.
        cmbCategory = new CategoryRBBtnGroup().createComboBox();
        cmbCategory.setNotNull(true);
        lblCategory.setLabelFor(cmbCategory);
        
        titleGeneralSettings= new JABSFaddingLabel();
        titleGeneralSettings.setText(res.getString("titleGeneralSettings_Text"));
        
        lblValuation = new JLabel();
        lblValuation.setText(res.getString("lblValuation_Text"));
        cmbValuation = new ValuationRBBtnGroup().createComboBox();
        cmbValuation.setNotNull(true);
        lblValuation.setLabelFor(cmbValuation);

        lblInstruction = new JLabel();
        lblInstruction.setText(res.getString("lblInstruction_Text"));
        txtInstruction = new JABSDescriptionField();
        txtInstruction.setNoOfChars(40);
        txtInstruction.setNotNull(false);
        txtInstruction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblInstruction.setLabelFor(txtInstruction);
        
        lblIntPercentage = new JLabel();
        lblIntPercentage.setText(res.getString("lblInternalValue_Text"));
        txtIntPercentage = new JABSRealTextField(5,1);
        // One decimal and positive only; the upper bound of 100 is enforced in validateObject, not
        // by the field.
        txtIntPercentage.setFractionDigits(1);
        txtIntPercentage.setPositive(true);
        lblPercentage = new JLabel();
        lblPercentage.setText(res.getString("lblIntPercentage1_Text"));
        lblReturnToStock = new JLabel();
        lblReturnToStock.setText(res.getString("lblReturnToStockValue_Text"));
        txtExpectedPercentage = new JABSRealTextField(5,1);
        txtExpectedPercentage.setFractionDigits(1);
        txtExpectedPercentage.setPositive(true);              
        lblExpectedPercentage = new JLabel();
        lblExpectedPercentage.setText(res.getString("lblExpectedWithThis_Text"));
               
        titleIndicationForGrading= new JABSFaddingLabel();
        titleIndicationForGrading.setText(res.getString("titleIndicationForGrading_Text"));

        lblWeeksInUse = new JLabel();
        lblWeeksInUse.setText(res.getString("lblWeeksInUse_Text"));
        // This second label carries the same text and serves as the label-for partner of the max
        // weeks field; it is never added to a layout.
        JLabel lblWeeksInUseDummy= new JLabel();
        lblWeeksInUseDummy.setText(res.getString("lblWeeksInUse_Text"));
        lblWeeksInUseBetween = new JLabel();
        lblWeeksInUseBetween.setText(res.getString("lblWeeksInUseBetween_Text"));
        lblWeeksInUseAnd = new JLabel();
        lblWeeksInUseAnd.setText(res.getString("lblWeeksInUseAnd_Text"));
        txtMinWeeksInUse = new JABSNumberTextField();
        txtMinWeeksInUse.setNoOfChars(3);
        txtMinWeeksInUse.setNotNull(true);
        txtMinWeeksInUse.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblWeeksInUse.setLabelFor(txtMinWeeksInUse);
        txtMaxWeeksInUse = new JABSNumberTextField();
        txtMaxWeeksInUse.setNoOfChars(3);
        txtMaxWeeksInUse.setNotNull(true);
        txtMaxWeeksInUse.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblWeeksInUseDummy.setLabelFor(txtMaxWeeksInUse);   
        
        lblWashes= new JLabel();
        lblWashes.setText(res.getString("lblWashes_Text"));
        JLabel lblWashesDummy= new JLabel();
        lblWashesDummy.setText(res.getString("lblWashes_Text"));        
        lblWashesBetween = new JLabel();
        // The washes row reuses the weeks-in-use "between" and "and" texts.
        lblWashesBetween.setText(res.getString("lblWeeksInUseBetween_Text"));
        lblWashesAnd = new JLabel();
        lblWashesAnd.setText(res.getString("lblWeeksInUseAnd_Text"));
        txtMinWashes = new JABSNumberTextField();
        txtMinWashes.setNoOfChars(3);
        txtMinWashes.setNotNull(true);
        txtMinWashes.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblWashes.setLabelFor(txtMinWashes);
        txtMaxWashes = new JABSNumberTextField();
        txtMaxWashes.setNoOfChars(3);
        txtMaxWashes.setNotNull(true);
        txtMaxWashes.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        cbDefault = new JABSCheckBox();
        cbDefault.setText(res.getString("lblDefault"));
        
        lblWashesDummy.setLabelFor(txtMaxWashes);
        descriptionsGrid = new JABSDescriptionsGrid();
        // The listener reacts to any property change on the combo, but only options 1 and 2 alter
        // the percentage field.
        cmbCategory.addPropertyChangeListener(new MyPropertyChangeListener());
    }

    /**
     * initialize runs first because the layout code below places the components it creates.
     */
    protected void jbInit() {
        initialize();
       
        tabbedPane= new JTabbedPane();
        ABSGridBagPanel gridBagPanel= new ABSGridBagPanel();
        gridBagPanel.addComponent(this.lblCode,1,1,1,1);
        gridBagPanel.addComponent(this.txtCode,1,2,1,1);

        gridBagPanel.addComponent(this.lblDescription,2,1,1,1);
        gridBagPanel.addFilledComponent(this.txtDescription,2,2,4,1,2);

        gridBagPanel.addComponent(this.lblPriority,3,1,1,1);
        gridBagPanel.addComponent(this.sfPriority,3,2,1,1);

        gridBagPanel.addComponent(this.lblCategory,4,1,1,1);
        gridBagPanel.addFilledComponent(this.cmbCategory,4,2,4,1,2);
        
        gridBagPanel.addComponent(this.cbDefault,11,2,1,1);
        
        tabbedPane.addTab(res.getString("tabGeneralSettings"), createPanelGeneralSettings());
        // The foreign descriptions tab is added only when more than one language is configured.
        if (ABSSettings.getAllConfiguredLanguages().size()>1)
        	tabbedPane.addTab(res.getString("tabForeignDescriptions"), createPanelForeignDescriptions());

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
       
    }
    
    /**
     * idx is incremented on the last component of each row, so an optional row shifts later rows
     * down without a gap: the instruction row sits at idx 4 without grading summary and at idx 5
     * with it.
     */
    private JPanel createPanelGeneralSettings(){
        JPanel panel= new JPanel();
        ABSGridBagPanel panelHeader= new ABSGridBagPanel();
        int idx=1;

        panelHeader.addFilledComponent(this.titleGeneralSettings,idx++,1,6,1,2);

        
        panelHeader.addComponent(this.lblValuation,idx,1,1,1);
        panelHeader.addFilledComponent(this.cmbValuation,idx++,2,4,1,2);
        
        panelHeader.addComponent(this.lblIntPercentage,idx,1,1,1);
        panelHeader.addComponent(this.txtIntPercentage,idx,2,1,1);
        panelHeader.addComponent(this.lblPercentage,idx++,3,3,1);
        
        // Shown only with the grading summary module, matching the mapping code that reads and
        // writes this value.
        if (hasGradingSummary){
        panelHeader.addComponent(this.lblReturnToStock,idx,1,1,1);
        panelHeader.addComponent(this.txtExpectedPercentage,idx,2,1,1);
        panelHeader.addComponent(this.lblExpectedPercentage,idx++,3,3,1);
        }

        panelHeader.addComponent(this.lblInstruction,idx,1,1,1);
        panelHeader.addFilledComponent(this.txtInstruction,idx++,2,4,1,2);

        panelHeader.addFilledComponent(this.titleIndicationForGrading,idx++,1,6,1,2);
        
        panelHeader.addComponent(this.lblWeeksInUse,idx,1,1,1);    
        panelHeader.addComponent(this.lblWeeksInUseBetween,idx,2,1,1);
        panelHeader.addComponent(this.txtMinWeeksInUse,idx,3,1,1);
        panelHeader.addComponent(this.lblWeeksInUseAnd,idx,4,1,1);
        panelHeader.addComponent(this.txtMaxWeeksInUse,idx++,5,1,1);

        panelHeader.addComponent(this.lblWashes,idx,1,1,1);
        panelHeader.addComponent(this.lblWashesBetween,idx,2,1,1);
        panelHeader.addComponent(this.txtMinWashes,idx,3,1,1);
        panelHeader.addComponent(this.lblWashesAnd,idx,4,1,1);
        panelHeader.addComponent(this.txtMaxWashes,idx++,5,1,1);                
        
        panel.setLayout(new BorderLayout());
        panel.add(panelHeader, BorderLayout.NORTH); 
        
        return panel;
    }    

    /**
     * Called only after the same language check in jbInit, so the grid is always added here.
     */
    private JPanel createPanelForeignDescriptions(){
        JPanel panel= new JPanel();
        ABSGridBagPanel panelHeader= new ABSGridBagPanel();
        int idx=1;
        if (ABSSettings.getAllConfiguredLanguages().size()>1){
            panelHeader.addFilledComponent(this.descriptionsGrid,idx++,1,6,7,1);
        }

        panel.setLayout(new BorderLayout());
        panel.add(panelHeader, BorderLayout.CENTER);
        return panel;
    }   
    
    /**
     * Validates all components in the object and shows an error message to
     * the user if needed
     *
     * @return true if all validations are ok
     */
    protected boolean validateObject() {
        if (!super.validateObject()) {
            return false;
        }
        // -1 means nothing is selected in the category combo.
        if (this.cmbCategory.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, res.getString("msgCategory"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Exactly 100 is accepted; anything above is rejected.
        if (txtIntPercentage.getValue()>100.0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxIntPercValue"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Equal minimum and maximum are allowed; only a minimum above the maximum is rejected, and
        // the washes check below follows the same rule.
        if (txtMinWeeksInUse.getValue()>txtMaxWeeksInUse.getValue()) {
            JOptionPane.showMessageDialog(this, res.getString("msgMin_weeks_in_use"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtMinWashes.getValue()>txtMaxWashes.getValue()) {
            JOptionPane.showMessageDialog(this, res.getString("msgMin_washes_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // In mode 2 a changed priority must be confirmed; on any answer other than OK the old
        // priority is put back and the save is refused.
        if (getMode()==2) {
            if (previousPriority!=sfPriority.getIntValue())
            {
                int answer= JOptionPane.showConfirmDialog(this,res.getString("msgChangePrio"),
                                                   res.getString("msgWarning"),JOptionPane.OK_CANCEL_OPTION);
                if (answer!=JOptionPane.OK_OPTION)
                {
                 sfPriority.setIntValue(previousPriority);
                 return false;   
                }
            }    
        }
        // The server returns the sum of the other grades' expected percentages; adding this grade
        // must stay at or below 100.
        if (hasGradingSummary) {
           float sum=0.0f;
            try {
                // If this call fails, sum stays 0 and only this grade's own value is checked
                // against 100.
                sum = ProxyAppServer.getInstance().getGarmentMgr().getSumWithoutQualityGrade(getObject().getID());
            } catch (Exception ex) {
               ExceptionHandler.handle(ex);
            } 
           // Example: others sum to 70 and the field holds 40, giving 110, so the save is refused
           // and the message suggests 30.
           if ((sum + txtExpectedPercentage.getValue() > 100.0)) {
               JOptionPane.showMessageDialog(this, res.getString("msgExpected100") + "\n" +  res.getString("msgPleaseSelectValue") + " " + (100.0f - sum) ,
                       res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
               return false;
           }                
        }
        return true;
    }
    
    /**
     * Option values 1 (new), 2 (used) and 3 (defect) match the codes used by both mapping methods
     * and the listener; option 3 exists only with the washroom module.
     */
    private class CategoryRBBtnGroup extends ABSRBBtnGroupModel {

        CategoryRBBtnGroup() {
            super();
            // Two fixed options, plus one for washroom.
            int no=2;
            if (hasWashroom) no++;
            optionValues = new int[no];
            optionText = new String[no];
            optionValues[0] = 1;
            optionText[0] = res.getString("CategoryNew_Text");
            optionValues[1] = 2;
            optionText[1] = res.getString("CategoryUsed_Text");
            if (hasWashroom){
                optionValues[2] = 3;
                optionText[2] = res.getString("CategoryDefect_Text");
            }
        }
    }

    /**
     * Standard (value 0) is always at index 0; each enabled method is appended at the next free
     * index while keeping its fixed value.
     */
    private class ValuationRBBtnGroup extends ABSRBBtnGroupModel {

        ValuationRBBtnGroup() {
            super();
            int no=1;
            if (hasFIFOValuation) no++;
            if (hasAVGPPValuation) no++;
            if (hasFSPValuation) no++;            
            optionValues = new int[no];
            optionText = new String[no];
            optionValues[0] = 0;
            optionText[0] = res.getString("Standard_Text");
            // no is reused as the last filled index so the arrays stay contiguous; with only AVGPP
            // and FSP enabled the values become 0, 2 and 3.
            no=0;
            if (hasFIFOValuation){
                optionValues[++no] = 1;
                optionText[no] = res.getString("FIFO_Text");
            }
            if (hasAVGPPValuation){
                optionValues[++no] = 2;
                optionText[no] = res.getString("AVGPP_Text");
            }  
            if (hasFSPValuation){
                optionValues[++no] = 3;
                optionText[no] = res.getString("FSP_Text");
            }                          
        }
    }

    /**
     * Keeps the internal percentage consistent with the chosen category; option 3 leaves the field
     * as it is.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // New garments always count at the full 100 percent and cannot be edited.
            if (cmbCategory.getSelectedOption()==1) {
                txtIntPercentage.setValue(100.0);
                txtIntPercentage.setEnabled(false);
            }
            if (cmbCategory.getSelectedOption()==2) {
                txtIntPercentage.setEnabled(true);
                if (currentObj!=null)
                {
                    // A stored 100 (as saved for a new garment) and a stored 0 both turn into 50
                    // for a used garment; any other stored value is shown as is, for example 35
                    // stays 35.
                    if (currentObj.getInternalValuePercentage()==100) txtIntPercentage.setValue(50.0); else txtIntPercentage.setValue(currentObj.getInternalValuePercentage());
                    if (txtIntPercentage.getValue()==0) txtIntPercentage.setValue(50.0);
                }
            }
        }

    }


}
