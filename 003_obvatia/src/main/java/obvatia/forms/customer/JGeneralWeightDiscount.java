/*
 * A Swing form that edits one GeneralWeightDiscount record under the parent GeneralDiscountList.
 * It covers a weighing category, a soil-or-clean choice, a discount percentage, a start date and,
 * when price ratification applies to the current user, a ratification start date. jbInit calls
 * initialize, which checks the PRICERATIFICATION module, loads the current user profile and builds
 * the widgets, then lays them out on a grid. mapObjectToScreen and mapScreenToObject copy values
 * between record and widgets, and both depend on the hasPriceRatification flag and currentUser set
 * during initialize. create, load, store and remove hand the record to the contract manager's
 * generic calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JGeneralWeightDiscount extends JABSPresentationObject {

    /**
     * Loaded in initialize before the soil button model is built, because SoilCleanRBBtnGroupModel
     * reads its option texts from this bundle in its constructor.
     */
    ABSResourceBundle res;
    
    private JLabel lblDiscountList;
    private JABSRedisplayField txtDiscountList;
    
    private JLabel lblWeighingCategory;
    private WeighingCategoryComboBox cmbWeighingCategory;

    private JLabel lblSoil;
    private ABSRBBtnGroup btnSoil;
    
    private JLabel lblDiscount;
    private JABSRealTextField txtDiscount;
    
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    /**
     * Loaded in initialize; if that load throws, it stays null and hasPriceRatification is forced
     * false, so checks that test the flag first never reach it.
     */
    private SysUserProfile currentUser;
    
    private JLabel lblRatificationStartDate;
    private JABSDateField dfRatificationStartDate;
    
    /**
     * True only when the app server reports the PRICERATIFICATION module for the current plant and
     * the user profile loaded without error.
     */
    private boolean hasPriceRatification;
    
    public JGeneralWeightDiscount() {
        super();
        // Starts with an empty record so the form has a current object before any load.
        setCurrentObject(new GeneralWeightDiscount());
    }
    
    protected void mapObjectToScreen(PersistentObject po) {
        GeneralWeightDiscount generalweightdiscount = (GeneralWeightDiscount)po;
        if (generalweightdiscount == null) return;
        
        GeneralDiscountList gdl = 
            (GeneralDiscountList)getParentObject();

        // Used both to decide the mode below and as the default ratification start date in modes 1
        // and 6.
        Date today = new Date(System.currentTimeMillis()); 
        
        // Mode and access level depend on whether the start date has been reached
        if (hasPriceRatification &&
            getParentDataEntryForm() != null
            &&       (getParentDataEntryForm().getMode() == 2
                      || getParentDataEntryForm().getMode() == 3)
                    && (getMode() == 3 ||
                        getMode() == 2) 
                    && (currentUser.getRatificationAuthorization()==1
                    || currentUser.getRatificationAuthorization()==3)                        
         ) {
            // Runs only when this form and its parent dialog are each in mode 2 or 3 and the
            // user's authorization is 1 or 3. If compareSQLDates of the start date against today
            // is zero or positive, the form switches to mode 2 with access level 0; otherwise it
            // switches to mode 3 with access level 1. The parent must be a
            // GeneralWeightDiscountDialog, or the cast throws.
            if(ABSUtil.compareSQLDates(generalweightdiscount.getStartDate(),today)>=0) {
                setMode(2);
                setAccessLevel(0);
                ((GeneralWeightDiscountTable.GeneralWeightDiscountDialog)getParentDataEntryForm())
                .refreshToolbar(0);
            } else {
                setMode(3);
                setAccessLevel(1);
                ((GeneralWeightDiscountTable.GeneralWeightDiscountDialog)getParentDataEntryForm())
                .refreshToolbar(1);
            }
        }
    
        // Without a parent list, both the code and the description are shown blank.
        if (gdl == null)
            txtDiscountList.setText("","");
        else
            txtDiscountList.setText(gdl.getCode(), gdl.getDescription());
        cmbWeighingCategory.setSelectedItem(generalweightdiscount.getWeighingCategory());
        // Soil maps to option value 1 and clean maps to 2, matching SoilCleanRBBtnGroupModel.
        btnSoil.setSelectedValue(generalweightdiscount.isSoil()?1:2);
        // A null discount is shown as 0.0.
        txtDiscount.setValue(generalweightdiscount.getDiscount() == null ? 0.0 : generalweightdiscount.getDiscount());
        
        // In mode 1 the record itself gets the current time as its start date before anything is
        // displayed.
        if (getMode() == 1)
            generalweightdiscount.setStartDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
        
        if (
            hasPriceRatification
            && (currentUser.getRatificationAuthorization()==1
            || currentUser.getRatificationAuthorization()==3)                        
            ) {
            // With authorization 1 or 3 the start date cannot be edited. Modes 1, 6 and 4 show the
            // max date, which is the same value mapScreenToObject writes.
            dfStartDate.setEnabled(false);
            if (getMode() == 1
                || getMode() == 6
                || getMode() == 4) {
                dfStartDate.setDate(ABSUtil.getABSMaxDate());
            } else {
                dfStartDate.setDate(generalweightdiscount.getStartDate());
            }
        } else {
            dfStartDate.setDate(generalweightdiscount.getStartDate());
        }
        
        // The ratification date field exists only under this same condition, so this guard also
        // avoids touching an uncreated field.
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            if (getMode() == 1
                || getMode() == 6) {
                dfRatificationStartDate.setDate(today);
            } else {
                dfRatificationStartDate.setDate(generalweightdiscount.getRatificationStartDate());
            }
        }
        
        // The category is locked in mode 2 and otherwise follows the access level. For example,
        // mode 3 with access level 1 (set above) disables it, while access level 0 enables it.
        if (getMode() == 2) {
            cmbWeighingCategory.setEnabled(false);
        } else {
            cmbWeighingCategory.setEnabled(getAccessLevel()==0);
        }
    }

    protected void mapScreenToObject(PersistentObject po) {
        GeneralWeightDiscount generalweightdiscount = (GeneralWeightDiscount)po;
        if (generalweightdiscount == null) return;
        
        GeneralDiscountList gdl = (GeneralDiscountList)getParentObject();
        
        // Always re-links the record to the parent list, even when getParentObject returns null.
        generalweightdiscount.setGeneralDiscountList(gdl);
        generalweightdiscount.setWeighingCategory((WeighingCategory)cmbWeighingCategory.getSelectedItem());
        // Value 1 means soil; any other selection stores false.
        generalweightdiscount.setSoil(btnSoil.getSelectedValue()==1);
        generalweightdiscount.setDiscount(txtDiscount.getValue());
        
        if (
            hasPriceRatification
            && (currentUser.getRatificationAuthorization()==1
            || currentUser.getRatificationAuthorization()==3)                        
            ) {
            // With authorization 1 or 3 the field value is ignored and the max date is stored
            // instead.
            generalweightdiscount.setStartDate(ABSUtil.getABSMaxDate());
        } else {
            generalweightdiscount.setStartDate(dfStartDate.getSQLDate());
        }
        
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            generalweightdiscount.setRatificationStartDate(dfRatificationStartDate.getSQLDate());
        } else {
            // Without the module, or with authorization 0, any ratification date already on the
            // record is cleared.
            generalweightdiscount.setRatificationStartDate(null);
        }

        // Modes 1, 6 and 4 stamp creation time and user, then reset the ratification timestamp to
        // null and the ratification user to 0.
        if (getMode() == 1 ||
            getMode() == 6 ||
            getMode() == 4) {
            generalweightdiscount.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
            generalweightdiscount.setCreationUserID(currentUser.getID());
            generalweightdiscount.setRatificationTimestamp(null);
            generalweightdiscount.setRatificationUserID(0L);
        }
    }

    public void create() throws Exception {
        PersistentObject po = (PersistentObject)getCurrentObject();
        long id = ProxyAppServer.getInstance().getContractMgr().genericCreate(po);
        // The ID generated by the server is written back so that later store and remove calls
        // target the new row.
        po.setID(id);
    }

    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralWeightDiscount.class);
        return po;
    }

    public void remove() throws Exception {
        // Deletes by the current object's ID and class, without sending the object itself.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralWeightDiscount.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    protected void initialize() {
        hasPriceRatification = false;
        // A failed module check is only logged and leaves the flag false, so the form falls back
        // to the plain start-date behaviour.
        try {
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(
            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
            "PRICERATIFICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
        }

        // Every label and message key used by this form comes from this bundle.
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        
        lblDiscountList = new JLabel();
        lblDiscountList.setText(res.getString("lblDiscountList_Text"));
        txtDiscountList = new JABSRedisplayField();
        txtDiscountList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDiscountList.setLabelFor(txtDiscountList);

        lblWeighingCategory = new JLabel();
        lblWeighingCategory.setText(res.getString("lblWeighingCategory_Text"));
        cmbWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbWeighingCategory.setNotNull(true);
        cmbWeighingCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblWeighingCategory.setLabelFor(cmbWeighingCategory);

        lblSoil = new JLabel();
        lblSoil.setText(res.getString("lblSoil_Text1"));
        // The model is an inner class, so it is created from this instance and reads res.
        btnSoil = new SoilCleanRBBtnGroupModel().createABSRBBtnGroup();
        lblSoil.setLabelFor(btnSoil);

        lblDiscount = new JLabel();
        lblDiscount.setText(res.getString("lblDiscount_Text"));
        txtDiscount = new JABSRealTextField();
        txtDiscount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblDiscount.setLabelFor(txtDiscount);

        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);
        
        // A failed user load shows a dialog and turns ratification off, so later flag-guarded code
        // skips currentUser.
        try {
            currentUser = 
                (SysUserProfile)ProxyAppServer.
                    getInstance().getApplicationAccessMgr().
                        genericLoad(
                            ProxyAppServer.getInstance().getCurrentSysUserID(), 
                            SysUserProfile.class);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotLoadCurrentUser"));
            hasPriceRatification = false;
        }
        
        // The ratification widgets are created only under this condition; jbInit and
        // validateObject use the same condition.
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            lblRatificationStartDate = new JLabel();
            lblRatificationStartDate.setText(res.getString("lblRatificationStartDate"));
            dfRatificationStartDate = new JABSDateField();
            dfRatificationStartDate.setNotNull(true);
            lblRatificationStartDate.setLabelFor(dfRatificationStartDate);
            // Called on the start date field only when the ratification date field is present.
            dfStartDate.setEndDateField();
        }
    }

    protected void jbInit() {
        // Must run first, because it creates every component added to the grid below.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblDiscountList,1,1);
        gridBagPanel.addFilledComponent(txtDiscountList,1,2,2,1,GridBagConstraints.HORIZONTAL);
        
        gridBagPanel.addComponent(lblWeighingCategory,2,1);
        gridBagPanel.addFilledComponent(cmbWeighingCategory,2,2,2,1,GridBagConstraints.HORIZONTAL);
        
        gridBagPanel.addComponent(lblSoil,3,1);
        // The two soil/clean radio buttons take rows 3 and 4 in column 2, so the discount starts
        // on row 5.
        gridBagPanel.addComponent(btnSoil.getRBButton(1),3,2,2,1);
        gridBagPanel.addComponent(btnSoil.getRBButton(2),4,2,2,1);

        gridBagPanel.addComponent(lblDiscount,5,1);
        gridBagPanel.addComponent(txtDiscount,5,2);
        gridBagPanel.addComponent(new JLabel("%"),5,3);
        
        gridBagPanel.addComponent(lblStartDate,6,1);
        gridBagPanel.addComponent(dfStartDate,6,2,2,1);
        
        // Row 7 is added only when the ratification widgets were created in initialize.
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            gridBagPanel.addComponent(lblRatificationStartDate,7,1);
            gridBagPanel.addComponent(dfRatificationStartDate,7,2,2,1);
        }
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
    }
    
    protected boolean validateObject() {
        if (!super.validateObject()) return false;
        // The discount must lie within 0 to 100 inclusive. For example, 100 passes, 100.5 fails
        // with one message and -1 fails with another.
        if (txtDiscount.getValue() > 100) {
            JOptionPane.showMessageDialog(this,res.getString("msgDiscount_should_be"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtDiscount.getValue()<0) {
            JOptionPane.showMessageDialog(this,res.getString("msgDiscountShouldBe"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The ratification start date may be today or later; yesterday is rejected.
        if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {
            Date today = new java.sql.Date(System.currentTimeMillis());
            if (ABSUtil.compareSQLDates(dfRatificationStartDate.getSQLDate(), today)<0) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgRatificationDateToday"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE
                    );
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Defines the two choices for btnSoil: value 1 for soil weights and value 2 for clean weights.
     * Both mapping methods depend on these values.
     */
    public class SoilCleanRBBtnGroupModel extends ABSRBBtnGroupModel {
        public SoilCleanRBBtnGroupModel() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblSoil_Weights");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblClean_Weights");
        }
    }
}
