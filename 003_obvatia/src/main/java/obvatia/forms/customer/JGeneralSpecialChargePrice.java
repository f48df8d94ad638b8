/*
 * Edits one special-charge price belonging to a general price list, and switches between a
 * percentage entry (with optional minimum and maximum bounds) and a fixed price entry depending on
 * whether the chosen special charge is a fixed amount. jbInit must run first: through initialize
 * it builds every widget, reads the PRICERATIFICATION module flag and, when that is on, loads the
 * current user's profile, which later methods consult. mapObjectToScreen fills the widgets and
 * sets which ones are enabled, and mapScreenToObject reads them back, storing -999 for any value
 * whose widget is disabled or unchecked. store and create send the object to the contract manager,
 * except when the parent list is edited from a contract and its db flag is 'I', where they only
 * mark the parent as changed. The constructor reads the SPECIALCHARGECONTROL module flag, which
 * hides the bound controls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.forms.billing.SpecialChargeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JGeneralSpecialChargePrice extends JABSPresentationObject {
    
    /**
     * Bundle "GeneralPriceList_Res", loaded in initialize; every label text and error message in
     * this form comes from it.
     */
    ABSResourceBundle res;
    private JLabel              lblPriceList;
    private JABSRedisplayField      txtPriceList;
    private JLabel          lblSpecialCharge;
    private SpecialChargeComboBox       cmbSpecialCharge;
    private JLabel        lblPercentage;
    private JABSRealTextField   txtPercentage;
    private JABSCheckBox        cbMinAmount;
    private JABSCheckBox        cbMaxAmount;
    private JABSRealTextField   txtMinAmount;
    private JABSRealTextField   txtMaxAmount;
    private JLabel      lblPrice;
    private JABSStringTextField txtCurrency;
    private JABSRealTextField   txtPrice;
    private JLabel              lblStartDate;
    private JABSDateField   dfStartDate;
    /**
     * Loaded in initialize only while hasPriceRatification is true, so it stays null otherwise;
     * every use below is guarded by that flag first.
     */
    private SysUserProfile currentUser;
    private JLabel lblRatificationStartDate;
    private JABSDateField dfRatificationStartDate;
    /**
     * Set in initialize from the plant's module list; forced back to false if the user profile
     * cannot be loaded, so the ratification branches never run without currentUser.
     */
    private boolean hasPriceRatification;
    /**
     * Set once in the constructor; if the module lookup throws, the exception is handled and the
     * flag keeps its default false.
     */
    private boolean hasSpecialChargeControl;
    
    public JGeneralSpecialChargePrice() {
        setCurrentObject(new GeneralSpecialChargePrice());

        try {
        	hasSpecialChargeControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALCHARGECONTROL");
        } catch (Exception e) {
        	ExceptionHandler.handle(e);
        }
    }
    
    /**
     * A null object leaves the screen untouched; otherwise the enabled state chosen here is what
     * mapScreenToObject later uses to decide which values are real and which become -999.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)po;
        if (specialChargePrice==null) 
            return;

        // The parent may be null, or may have no currency; then the list and currency fields stay
        // unfilled and the price keeps 2 fraction digits.
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        Date today = new Date(System.currentTimeMillis());
        
        // Only when both the parent dialog and this form are in mode 2 or 3 and the user's
        // authorization is 1 or 3, the start date picks the mode: a start date of today or later
        // gives mode 2, access level 0 and toolbar 0; an earlier one, say yesterday, compares
        // below 0 and gives mode 3, access level 1 and toolbar 1. The cast requires the parent
        // form to be a GeneralSpecialChargePriceDialog.
        if (hasPriceRatification && getParentDataEntryForm()!=null && (getParentDataEntryForm().getMode() == 2 || getParentDataEntryForm().getMode() == 3) && (getMode() == 3 || getMode() == 2)) {
            if ((currentUser.getRatificationAuthorization()==1) || (currentUser.getRatificationAuthorization()==3)) {
                if (ABSUtil.compareSQLDates(specialChargePrice.getStartDate(),today)>=0) {
                    setMode(2);
                    setAccessLevel(0);
                    ((GeneralSpecialChargePriceTable.GeneralSpecialChargePriceDialog)getParentDataEntryForm()).refreshToolbar(0);
                }else {
                    setMode(3);
                    setAccessLevel(1);
                    ((GeneralSpecialChargePriceTable.GeneralSpecialChargePriceDialog)getParentDataEntryForm()).refreshToolbar(1);
                }
            }
        }
        int decimals = 2;
        if (gpl!=null) {
            if (gpl.getCurrency()!=null) {
                decimals=gpl.getCurrency().getDecimals();
                txtPriceList.setText(gpl.getCode(),gpl.getDescription());
                txtCurrency.setText(gpl.getCurrency().getCode());
            }
        }
        cmbSpecialCharge.setSelectedItem(specialChargePrice.getSpecialCharge());
        // False at access level 1 or in mode 3, so the read-only outcome of the block above
        // disables the editable fields below.
        boolean enabled = getAccessLevel()!=1 && getMode() != 3;
        // Percentage entry applies only to a charge that exists and is not a fixed amount; a null
        // charge falls to the fixed-price branch.
        if (specialChargePrice.getSpecialCharge()!=null && !specialChargePrice.getSpecialCharge().isFixedAmount() ) {
            txtPercentage.setEnabled(enabled);
            cbMinAmount.setEnabled(enabled);
            cbMaxAmount.setEnabled(enabled);
            txtPercentage.setValue(specialChargePrice.getPercentage());   
            // -999 marks "no minimum"; mapScreenToObject writes -999 for an unchecked box, so the
            // checkbox state survives a save and reload.
            if (specialChargePrice.getMinimumAmount()!=-999.00d) {
                cbMinAmount.setSelected(true);
                txtMinAmount.setEnabled(true);
                txtMinAmount.setValue(specialChargePrice.getMinimumAmount());
            }else {
                cbMinAmount.setSelected(false);
                txtMinAmount.setEnabled(false);
                txtMinAmount.clearField();
            }
            if (specialChargePrice.getMaximumAmount()!=-999.00d) {
                cbMaxAmount.setSelected(true);
                txtMaxAmount.setEnabled(true);
                txtMaxAmount.setValue(specialChargePrice.getMaximumAmount());
            }else {
                cbMaxAmount.setSelected(false);
                txtMaxAmount.setEnabled(false);
                txtMaxAmount.clearField();
            }
            // In percentage mode the price is cleared and not required, and because it is disabled
            // mapScreenToObject stores -999 as the price.
            txtPrice.setEnabled(false);
            txtPrice.setNotNull(false);
            txtPrice.clearField();
        }else {
            // Fixed-amount or missing charge: the price becomes required and every percentage and
            // bound control is cleared and disabled.
            txtPrice.setEnabled(enabled);
            txtPrice.setNotNull(true);
            txtPrice.setValue(specialChargePrice.getPrice());
            txtPercentage.setEnabled(false);
            txtPercentage.clearField();
            cbMinAmount.setSelected(false);
            cbMinAmount.setEnabled(false);
            cbMaxAmount.setSelected(false);
            cbMaxAmount.setEnabled(false);
            txtMaxAmount.setEnabled(false);
            txtMaxAmount.clearField();
            txtMinAmount.setEnabled(false);
            txtMinAmount.clearField();
        }
        
        // With the SPECIALCHARGECONTROL module the min/max controls are hidden whatever the
        // charge type, and cleared unless their check boxes are selected. Their check boxes keep
        // the selected state set above, so mapScreenToObject can still store the field values.
        if (hasSpecialChargeControl) {
        	if (!cbMaxAmount.isSelected())
        		txtMaxAmount.clearField();
        	txtMaxAmount.setVisible(false);
        	cbMaxAmount.setVisible(false);
        	if (!cbMinAmount.isSelected())
        		txtMinAmount.clearField();
        	txtMinAmount.setVisible(false);
        	cbMinAmount.setVisible(false);
        }

        // Fraction digits are set only on enabled fields; the price follows the list currency, so
        // a currency with 3 decimals allows 3 fraction digits, while the percentage always allows
        // 2.
        if (txtPrice.isEnabled()) {
            txtPrice.setNoOfChars(10);
            txtPrice.setFractionDigits(decimals);
        }
        if (txtPercentage.isEnabled()) {
            txtPercentage.setNoOfChars(8);
            txtPercentage.setFractionDigits(2);
        }

        // For authorization 1 or 3 the start date cannot be edited; in modes 1, 6 and 4 it shows
        // the maximum date, which is also what mapScreenToObject stores for these users.
        if (hasPriceRatification && ((currentUser.getRatificationAuthorization() == 1) || (currentUser.getRatificationAuthorization() == 3))) {
            dfStartDate.setEnabled(false);
            if (getMode() == 1 || getMode() == 6 || getMode() == 4)
                dfStartDate.setDate(ABSUtil.getABSMaxDate());
            else
                dfStartDate.setDate(specialChargePrice.getStartDate());
        }else {
            dfStartDate.setDate(specialChargePrice.getStartDate());
            // In modes 1 and 6 under a JGenericPriceList parent, the parent's default start date
            // replaces the object's date set just above.
            if ((getMode() == 1 || getMode() == 6) && getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList)
                    dfStartDate.setDate(((JGenericPriceList)getParentPresObj()).getDefaultStartDate());
        }
        // Same condition under which initialize creates dfRatificationStartDate, so the field
        // exists here; in modes 1 and 6 it defaults to today, which validateObject accepts.
        if (hasPriceRatification && currentUser.getRatificationAuthorization()!=0) {
            if (getMode() == 1 || getMode() == 6)
                dfRatificationStartDate.setDate(today);
            else
                dfRatificationStartDate.setDate(specialChargePrice.getRatificationStartDate());
        }
        // Mode 2 always locks the charge choice; at access level 1 the combo's enabled state is
        // left as it already is.
        if (getMode() == 2)
            cmbSpecialCharge.setEnabled(false);
        else
            if (getAccessLevel()!=1)
                cmbSpecialCharge.setEnabled(enabled);
        
        txtCurrency.setEnabled(false);
    }
    
    /**
     * Reads back according to the widget state: a disabled percentage or price, or an unchecked
     * bound, is stored as -999, e.g. a fixed-amount charge yields percentage, minimum and maximum
     * of -999 and the typed price.
     */
    protected void mapScreenToObject(PersistentObject po) {
        GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)po;
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        specialChargePrice.setGeneralPriceList(gpl);
        specialChargePrice.setSpecialCharge((SpecialCharge)cmbSpecialCharge.getSelectedItem());
        specialChargePrice.setPercentage(txtPercentage.isEnabled()?txtPercentage.getValue():-999d);
        specialChargePrice.setMinimumAmount(cbMinAmount.isSelected()?txtMinAmount.getValue():-999d);        
        specialChargePrice.setMaximumAmount(cbMaxAmount.isSelected()?txtMaxAmount.getValue():-999d);
        specialChargePrice.setPrice(txtPrice.isEnabled()?txtPrice.getValue():-999d);
        // Users with authorization 1 or 3 always store the maximum date, whatever the start date
        // field shows.
        if (hasPriceRatification && ((currentUser.getRatificationAuthorization() == 1) || (currentUser.getRatificationAuthorization() == 3)))
            specialChargePrice.setStartDate(ABSUtil.getABSMaxDate());
        else
            specialChargePrice.setStartDate(dfStartDate.getSQLDate());
        // Without ratification, or with authorization 0, the ratification start date is cleared,
        // since dfRatificationStartDate was never built for that user.
        if (hasPriceRatification && (currentUser.getRatificationAuthorization() != 0))
            specialChargePrice.setRatificationStartDate(dfRatificationStartDate.getSQLDate());
        else
            specialChargePrice.setRatificationStartDate(null);

        // In modes 1, 6 and 4 the ratification timestamp and user ID are reset, so the object
        // saved in these modes carries no earlier ratification stamp.
        if (getMode() == 1 || getMode() == 6 || getMode() == 4) {
            specialChargePrice.setRatificationTimestamp(null);
            specialChargePrice.setRatificationUserID(0L);
        }
    }
    
    /**
     * Loads by ID through the contract manager as a GeneralSpecialChargePrice.
     */
    public PersistentObject load(long id) throws Exception{
        PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralSpecialChargePrice.class);
        return po;
    }
    
    /**
     * A parent JGenericPriceList opened from a contract whose object has db flag 'I' suppresses
     * the server update and instead flags the parent as changed; if that parent object is null,
     * the update is still sent.
     */
    public void store() throws Exception {
        PersistentObject po = getCurrentObject();
        boolean callProxy = true;
        if (getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList && ((JGenericPriceList)getParentPresObj()).isFromContract()) {
            PersistentObject ppo = getParentObject();
            if (ppo !=null ) {
                callProxy =((GeneralPriceList) ppo).getDbFlag() != 'I';
                if (!callProxy)
                    ((JGenericPriceList)getParentPresObj()).setSomethingChanged(true);
            }
        }
        if (callProxy)
            ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
    }
    
    /**
     * Uses the same 'I' rule as store; only when the server is called does the object get its new
     * ID, and then the creation user and a local creation timestamp are set on it.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        boolean callProxy = true;
        if (getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList && ((JGenericPriceList)getParentPresObj()).isFromContract()) {
            PersistentObject ppo = getParentObject();
            if (ppo !=null ) {
                callProxy =((GeneralPriceList) ppo).getDbFlag() != 'I';
                if (!callProxy)
                    ((JGenericPriceList)getParentPresObj()).setSomethingChanged(true);
            }
        }
        if (callProxy) {
            po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
            ((GenericPrice)po).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
            ((GenericPrice)po).setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        }
    }
    
    public void remove() {
    
    }

    /**
     * The module check comes before any widget is built because the ratification date widgets
     * below are created only when it succeeds; a failed check is just logged and leaves the flag
     * false.
     */
    protected void initialize() {
        
        hasPriceRatification = false;
        
        try {
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PRICERATIFICATION");
        }catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex,"Cannot check module PRICERATIFICATION");
        }   
        
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        
        lblPriceList = new JLabel();
        lblPriceList.setText(res.getString("lblPriceList_Text"));
        
        txtPriceList = new JABSRedisplayField();
        txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblSpecialCharge = new JLabel();
        lblSpecialCharge.setText(res.getString("lblSpecialCharge_Text"));
        
        cmbSpecialCharge = SpecialChargeComboBox.createComboBox();
        cmbSpecialCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSpecialCharge.setNotNull(true);
        // Selecting a charge toggles between percentage entry and price entry as mapObjectToScreen
        // does, but ignores access level; in mode 1 it also prefills the charge's new percentage
        // and its bounds, taking a bound only if the charge has it and its amount is above 0, so a
        // minimum of 0 leaves the box unchecked.
        cmbSpecialCharge.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (cmbSpecialCharge.getSelectedItem()!=null) {
                        SpecialCharge spCharge = (SpecialCharge)cmbSpecialCharge.getSelectedItem();
                        if (!spCharge.isFixedAmount()) {
                            txtPercentage.setEnabled(true);
                            cbMinAmount.setEnabled(true);
                            txtMinAmount.setEnabled(true);
                            cbMaxAmount.setEnabled(true);
                            txtMaxAmount.setEnabled(true);
                            if (getMode()==1) {
                                txtPercentage.setValue(spCharge.getNewPercentage());
                                if (spCharge.isHasMinim() && spCharge.getMinimumAmount()>0d) {
                                    cbMinAmount.setSelected(true);
                                    txtMinAmount.setValue(spCharge.getMinimumAmount());
                                }
                                if (spCharge.isHasMaxim() && spCharge.getMaximumAmount()>0d) {
                                    cbMaxAmount.setSelected(true);
                                    txtMaxAmount.setValue(spCharge.getMaximumAmount());
                                }
                            }
                            txtPrice.setEnabled(false);
                            txtPrice.setNotNull(false);
                            txtPrice.clearField();
                        }else {
                            txtPrice.setEnabled(true);
                            txtPrice.setNotNull(true);
                            txtPercentage.setEnabled(false);
                            txtPercentage.clearField();
                            cbMinAmount.setEnabled(false);
                            cbMinAmount.setSelected(false);
                            txtMinAmount.clearField();
                            txtMinAmount.setEnabled(false);
                            cbMaxAmount.setEnabled(false);
                            cbMaxAmount.setSelected(false);
                            txtMaxAmount.clearField();
                            txtMaxAmount.setEnabled(false);
                        }
                    }else {
                        txtPercentage.clearField();
                        cbMinAmount.setEnabled(false);
                        cbMinAmount.setSelected(false);
                        cbMaxAmount.setEnabled(false);
                        cbMaxAmount.setSelected(false);
                    }
            }
        });
        lblSpecialCharge.setLabelFor(cmbSpecialCharge);
        
        lblPercentage = new JLabel();
        lblPercentage.setText(res.getString("lblPercentage_Text"));
        
        txtPercentage = new JABSRealTextField();
        txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPercentage.setLabelFor(txtPercentage);
        
        cbMinAmount = new JABSCheckBox();
        cbMinAmount.setText(res.getString("cbMinAmount_Text"));
        
        txtMinAmount = new JABSRealTextField();
        txtMinAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        // Checking the box enables the minimum and fills it with the selected charge's minimum;
        // unchecking clears it, so the saved minimum becomes -999.
        cbMinAmount.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (cbMinAmount.isSelected()) {
                        txtMinAmount.setEnabled(true);
                        if (cmbSpecialCharge.getSelectedItem()!=null)
                            txtMinAmount.setValue(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getMinimumAmount());
                    }else {
                        txtMinAmount.setEnabled(false);
                        txtMinAmount.clearField();
                    }
            }
        });
        cbMaxAmount = new JABSCheckBox();
        cbMaxAmount.setText(res.getString("cbMaxAmount_Text"));
        
        txtMaxAmount = new JABSRealTextField();
        txtMaxAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        // Mirrors the minimum handler for the maximum bound.
        cbMaxAmount.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (cbMaxAmount.isSelected()) {
                        txtMaxAmount.setEnabled(true);
                        if (cmbSpecialCharge.getSelectedItem()!=null)
                            txtMaxAmount.setValue(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getMaximumAmount());
                    }else {
                        txtMaxAmount.setEnabled(false);
                        txtMaxAmount.clearField();
                    }
            }
        });

        lblPrice = new JLabel();
        lblPrice.setText(res.getString("lblPrice_Text"));
        
        txtCurrency = new JABSStringTextField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // The currency comes only from the parent list, so this field is display-only here and is
        // disabled again at the end of mapObjectToScreen.
        txtCurrency.setEditable(false);
        
        txtPrice = new JABSRealTextField();
        txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPrice.setLabelFor(txtPrice);
        
        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);
        
        
        // If the profile cannot be loaded, a dialog is shown, ratification is switched off and the
        // early return skips the ratification widgets, which the later flag checks never reach.
        if (hasPriceRatification) {
            try {
                currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
            }
            catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotLoadCurrentUser"));
                hasPriceRatification = false;
                return;
            }
            // Every later authorization check relies on the profile being loaded whenever
            // ratification is on.
            if (currentUser.getRatificationAuthorization()!=0) {
                lblRatificationStartDate = new JLabel();
                lblRatificationStartDate.setText(res.getString("lblRatificationStartDate"));
                dfRatificationStartDate = new JABSDateField();
                dfRatificationStartDate.setNotNull(true);
                lblRatificationStartDate.setLabelFor(dfRatificationStartDate);
                dfStartDate.setEndDateField();
            }
        }
    }
    
    /**
     * initialize must come first because the layout adds the widgets it creates and tests the flag
     * and profile it loads; rows 1 to 7 are always built, row 8 only for ratification.
     */
    protected void jbInit() {
        
        initialize();
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblPriceList,1,1);
        gridBagPanel.addComponent(txtPriceList,1,3,5,1);
        gridBagPanel.addComponent(lblSpecialCharge,2,1);
        gridBagPanel.addComponent(cmbSpecialCharge,2,3,3,1);
        gridBagPanel.addComponent(lblPercentage,3,1);
        gridBagPanel.addComponent(txtPercentage,3,3,5,1);
        gridBagPanel.addComponent(cbMinAmount,4,3,2,1);
        gridBagPanel.addComponent(txtMinAmount,4,5,3,1);
        gridBagPanel.addComponent(cbMaxAmount,5,3,2,1);
        gridBagPanel.addComponent(txtMaxAmount,5,5,3,1);
        gridBagPanel.addComponent(lblPrice,6,1);
        gridBagPanel.addComponent(txtCurrency,6,2,1,1);
        gridBagPanel.addComponent(txtPrice,6,3);
        gridBagPanel.addComponent(lblStartDate,7,1);
        gridBagPanel.addComponent(dfStartDate,7,3);
        // Repeats the creation condition from initialize, so the ratification widgets are added
        // only when they exist.
        if (hasPriceRatification && currentUser.getRatificationAuthorization()!=0) {
            gridBagPanel.addComponent(lblRatificationStartDate,8,1);
            gridBagPanel.addComponent(dfRatificationStartDate,8,3);
        }
        
        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.WEST);
    }
    
    /**
     * Checks run in order, and the first failing one shows an error dialog and returns false
     * without running the rest.
     */
    protected boolean validateObject() {
        if (!super.validateObject())
            return false;
        // A negative price is rejected; 0 is allowed.
        if (txtPrice.getValue()<0.0) {
            JOptionPane.showMessageDialog(this,res.getString("msgPriceShouldBe"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (hasPriceRatification && currentUser!=null && currentUser.getRatificationAuthorization()!=0) {
            Date today = new Date(System.currentTimeMillis());
            // A ratification start date before today is rejected, while today itself compares as 0
            // and passes.
            if (ABSUtil.compareSQLDates(dfRatificationStartDate.getSQLDate(),today)<0) {
                JOptionPane.showMessageDialog(this,res.getString("msgRatificationDateToday"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // Applies whenever both boxes are checked, even while SPECIALCHARGECONTROL hides them; the
        // minimum must be strictly below the maximum, so 10 and 10 are rejected.
        if (cbMinAmount.isSelected() && cbMaxAmount.isSelected() && txtMinAmount.getValue()>=txtMaxAmount.getValue()) {
            JOptionPane.showMessageDialog(this,res.getString("msgMinMaxAmount"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;            
        }
        
        return true;
        
    }
    
}
