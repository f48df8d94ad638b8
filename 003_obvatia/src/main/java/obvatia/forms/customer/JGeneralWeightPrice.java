/*
 * A Swing data-entry panel for one weight-based price row belonging to a general price list: a
 * weighing category, a soil or clean choice, a price, a start date and, when price ratification
 * applies, a ratification start date. jbInit calls initialize, which reads the ratification module
 * flag and the current user profile, then builds the controls and lays them out. mapObjectToScreen
 * and mapScreenToObject copy between the row and the controls, and validateObject checks the
 * input. create and store persist through the contract manager, unless the parent list comes from
 * a contract and carries db flag 'I'. The hasPriceRatification flag and currentUser are set once
 * in initialize and steer every later step.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericPrice;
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
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JGeneralWeightPrice extends JABSPresentationObject {

    /**
     * Loaded in initialize before any control is built; SoilRBBtnGroup reads its option texts from
     * it, so the bundle must exist before that group is created.
     */
    ABSResourceBundle res;

    private JLabel lblPriceList;
    private JABSRedisplayField txtPriceList;

    private JLabel lblWeighingCategory;
    private WeighingCategoryComboBox cmbWeighingCategory;

    private JLabel lblSoil;
    private ABSRBBtnGroup rbSoil;

    private JLabel lblPrice;
    private JABSStringTextField txtCurrency;
    private JABSRealTextField txtPrice;

    private JLabel lblStartDate;
    private JABSDateField dfStartDate;

    /**
     * Loaded only when the ratification module is present and stays null otherwise, so most reads
     * test hasPriceRatification first.
     */
    private SysUserProfile currentUser;

    private JLabel lblRatificationStartDate;
    private JABSDateField dfRatificationStartDate;

    /**
     * Stays false if the module check throws or the user profile cannot be loaded.
     */
    private boolean hasPriceRatification;

    /**
     * Starts with an empty row so the panel has a current object before any load.
     */
    public JGeneralWeightPrice() {
        setCurrentObject(new GeneralWeightPrice());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        GeneralWeightPrice generalweightprice = (GeneralWeightPrice) po;
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        // Runs only when ratification is on, both this panel and its parent form are in mode 2 or
        // 3, and the user's authorization is 1 or 3; the cast below assumes the parent form is a
        // GeneralWeightPriceDialog.
        if (hasPriceRatification && getParentDataEntryForm() != null && (getParentDataEntryForm().getMode() == 2 || getParentDataEntryForm().getMode() == 3) && (getMode() == 3 || getMode() == 2) && (currentUser.getRatificationAuthorization() == 1 || currentUser.getRatificationAuthorization() == 3)) {
            // A start date of today or later gives mode 2 and access level 0; for example, a start
            // date of yesterday compares below zero and gives mode 3, access level 1 and a toolbar
            // refreshed with 1.
            if (ABSUtil.compareSQLDates(generalweightprice.getStartDate(), today) >= 0) {
                setMode(2);
                setAccessLevel(0);
                ((GeneralWeightPriceTable.GeneralWeightPriceDialog) getParentDataEntryForm()).refreshToolbar(0);
            } else {
                setMode(3);
                setAccessLevel(1);
                ((GeneralWeightPriceTable.GeneralWeightPriceDialog) getParentDataEntryForm()).refreshToolbar(1);
            }
        }

        // Two fraction digits are kept when the parent list or its currency is missing; a currency
        // with 3 decimals makes the price show 3 digits.
        int decimals = 2;
        if (gpl != null && gpl.getCurrency() != null) {
            decimals = gpl.getCurrency().getDecimals();
            txtPriceList.setText(gpl.getCode(), gpl.getDescription());
            txtCurrency.setText(gpl.getCurrency().getCode());
        }
        cmbWeighingCategory.setSelectedItem(generalweightprice.getWeighingCategory());
        // Value 1 is the soil option and 2 the clean option, as defined in SoilRBBtnGroup.
        rbSoil.setSelectedValue(generalweightprice.isSoil() ? 1 : 2);
        txtPrice.setNoOfChars(10);
        txtPrice.setFractionDigits(decimals);
        txtPrice.setValue(generalweightprice.getPrice());

        // Users with authorization 1 or 3 cannot edit the start date; in modes 1, 6 and 4 it shows
        // the maximum date, the same value mapScreenToObject writes for them.
        if (hasPriceRatification && (currentUser.getRatificationAuthorization() == 1 || currentUser.getRatificationAuthorization() == 3)) {
            dfStartDate.setEnabled(false);
            if (getMode() != 1 && getMode() != 6 && getMode() != 4) {
                dfStartDate.setDate(generalweightprice.getStartDate());
            } else {
                dfStartDate.setDate(ABSUtil.getABSMaxDate());
            }
        } else {
            dfStartDate.setDate(generalweightprice.getStartDate());

            // In modes 1 and 6 a JGenericPriceList parent supplies the default start date,
            // overriding the row's own date set just above.
            if ((getMode() == 1 || getMode() == 6) && getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList) {
                dfStartDate.setDate(((JGenericPriceList) getParentPresObj()).getDefaultStartDate());
            }
        }

        // Modes 1 and 6 prefill the ratification date with today, which is the earliest date
        // validateObject accepts.
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            if (getMode() == 1 || getMode() == 6) {
                dfRatificationStartDate.setDate(today);
            } else {
                dfRatificationStartDate.setDate(generalweightprice.getRatificationStartDate());
            }
        }

        // The category is locked in mode 2; otherwise it is enabled unless access level is 1, in
        // which case its enabled state is left as it was.
        if (getMode() == 2) {
            cmbWeighingCategory.setEnabled(false);
        } else if (getAccessLevel() != 1) {
            cmbWeighingCategory.setEnabled(true);
        }
        txtCurrency.setEnabled(false);
    }

    protected void mapScreenToObject(PersistentObject po) {
        GeneralWeightPrice generalweightprice = (GeneralWeightPrice) po;
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();

        generalweightprice.setGeneralPriceList(gpl);
        generalweightprice.setWeighingCategory((WeighingCategory) cmbWeighingCategory.getSelectedItem());
        // Any selection other than 1 is stored as not soil.
        generalweightprice.setSoil(rbSoil.getSelectedValue() == 1 ? true : false);
        generalweightprice.setPrice(txtPrice.getValue());
        // For authorization 1 or 3 the start date field is ignored and the maximum date is always
        // written.
        if (hasPriceRatification && (currentUser.getRatificationAuthorization() == 1 || currentUser.getRatificationAuthorization() == 3)) {
            generalweightprice.setStartDate(ABSUtil.getABSMaxDate());
        } else {
            generalweightprice.setStartDate(dfStartDate.getSQLDate());
        }
        // The ratification date is cleared when the module is off or the user has authorization 0,
        // since that field was never built for them.
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            generalweightprice.setRatificationStartDate(dfRatificationStartDate.getSQLDate());
        } else {
            generalweightprice.setRatificationStartDate(null);
        }
        // Modes 1, 6 and 4 reset the ratification stamp: no timestamp and user ID 0.
        if (getMode() == 1 || getMode() == 6 || getMode() == 4) {
            generalweightprice.setRatificationTimestamp(null);
            generalweightprice.setRatificationUserID(0L);
        }
    }

    /**
     * Loads the row by ID through the contract manager's generic load.
     */
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralWeightPrice.class);
        return po;
    }

    public void store() throws Exception {
        PersistentObject po = this.getCurrentObject();

        boolean callProxy = true;
        // Same check as in create: only a parent list opened from a contract can suppress the
        // server call.
        if (getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList && ((JGenericPriceList) getParentPresObj()).isFromContract()) {
            PersistentObject ppo = getParentObject();
            if (ppo != null) {
                // A parent with db flag 'I' skips the server update and instead marks the parent
                // panel as changed.
                callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
                if (!callProxy) {
                    ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
                }
            }
        }

        if (callProxy) {
            ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
        }
    }

    public void create() throws Exception {
        PersistentObject po = this.getCurrentObject();

        boolean callProxy = true;
        // Mirrors store: a contract-based parent with db flag 'I' only gets marked as changed.
        if (getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList && ((JGenericPriceList) getParentPresObj()).isFromContract()) {
            PersistentObject ppo = getParentObject();
            if (ppo != null) {
                callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
                if (!callProxy) {
                    ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
                }
            }
        }

        if (callProxy) {
            // The server returns the new ID; creation user and timestamp are then set on the local
            // object after the call, using the client clock.
            po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
            ((GenericPrice) po).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
            ((GenericPrice) po).setCreationTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
        }
    }

    public void remove() {
    }

    /**
     * Two options: value 1 with the soil-weights text and value 2 with the clean-weights text,
     * both from res.
     */
    private class SoilRBBtnGroup extends ABSRBBtnGroupModel {

        SoilRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblSoil_Weights");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblClean_Weights");
        }
    }

    /**
     * Order matters: the module flag is read first because it decides whether the user profile is
     * loaded and the ratification controls are built.
     */
    protected void initialize() {

        //initialize fields
        try {
            // A failure here is only logged, leaving ratification off.
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

        lblPriceList = new JLabel();
        lblPriceList.setText(res.getString("lblPriceList_Text"));
        txtPriceList = new JABSRedisplayField();
        txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblWeighingCategory = new JLabel();
        lblWeighingCategory.setText(res.getString("lblWeighingCategory_Text"));
        cmbWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbWeighingCategory.setNotNull(true);
        lblWeighingCategory.setLabelFor(cmbWeighingCategory);
        lblSoil = new JLabel();
        lblSoil.setText(res.getString("lblSoil_Text"));
        rbSoil = (new SoilRBBtnGroup()).createABSRBBtnGroup();
        lblSoil.setLabelFor(rbSoil);
        lblPrice = new JLabel();
        lblPrice.setText(res.getString("lblPrice_Text"));
        txtCurrency = new JABSStringTextField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtCurrency.setEditable(false);
        txtPrice = new JABSRealTextField();
        txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtPrice.setNotNull(true);
        lblPrice.setLabelFor(txtPrice);
        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);
        if (hasPriceRatification) {
            try {
                currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
            } catch (Exception ex) {
                // On a failed profile load, a dialog is shown, ratification is switched off and
                // the method returns.
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotLoadCurrentUser"));
                hasPriceRatification = false;
                return;
            }
            // Only users with a nonzero authorization get the ratification date label and field;
            // for everyone else they stay null.
            if (currentUser.getRatificationAuthorization() != 0) {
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
     * initialize must run before layout, since every component placed below is created there.
     */
    protected void jbInit() {

        this.initialize();

        // create and fill in panel
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblPriceList, 1, 1);
        gridBagPanel.addComponent(txtPriceList, 1, 3, 5, 1);
        gridBagPanel.addComponent(lblWeighingCategory, 2, 1);
        gridBagPanel.addComponent(cmbWeighingCategory, 2, 3, 5, 1);
        gridBagPanel.addComponent(lblSoil, 3, 1);
        gridBagPanel.addComponent(rbSoil.getRBButton(1), 3, 3);
        gridBagPanel.addComponent(rbSoil.getRBButton(2), 4, 3);
        gridBagPanel.addComponent(lblPrice, 5, 1);
        gridBagPanel.addComponent(txtCurrency, 5, 2, 1, 1);
        gridBagPanel.addComponent(txtPrice, 5, 3);
        gridBagPanel.addComponent(lblStartDate, 6, 1);
        gridBagPanel.addComponent(dfStartDate, 6, 3);
        // Same condition that created these fields in initialize, so row 7 is added only when they
        // exist.
        if (hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            gridBagPanel.addComponent(lblRatificationStartDate, 7, 1);
            gridBagPanel.addComponent(dfRatificationStartDate, 7, 3);
        }

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.WEST);
    }

    /**
     * Parent validation runs first; any failure there stops further checks.
     */
    protected boolean validateObject() {
        if (!super.validateObject()) {
            return false;
        }

        // Zero is accepted; only negative prices are rejected.
        if (txtPrice.getValue() < 0.0) {
            JOptionPane.showMessageDialog(this, res.getString("msgPriceShouldBe"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (hasPriceRatification && currentUser != null && (currentUser.getRatificationAuthorization() != 0)) {
            java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
            // A ratification date before today is rejected; today itself compares as 0 and passes.
            if (ABSUtil.compareSQLDates(dfRatificationStartDate.getSQLDate(), today) < 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgRatificationDateToday"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }
}
