/*
 * Builds a Swing panel of budget protection options for a customer: one checkbox per protection
 * type, each paired with a price field, plus a material maintenance row with an optional specific
 * percentage and, when the plant has the MERCHANDISEBUYOUTCHARGE module, a merchandise buyout row.
 * The constructor first creates every control in initialize and then places them in jbInit.
 * Ticking a box runs a per-type action method. That method enables the price field when both the
 * box and the mode allow it and asks the subclass for a price through setBudgetPrice, or else
 * marks the field not applicable. Subclasses supply the pricing and percentage handling.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

public abstract class BudgetProtectionControls extends ABSGridBagPanel {

    public ABSResourceBundle res;

    public JABSCheckBox cbMaterialMaintenanceProtection;

    public JABSCheckBox cbSpecific;

    public JABSRealTextField txtMaintenancePercentage;

    public JABSRealTextField mmpPriceField;

    public JABSCheckBox cbGarmentSetupProtection;

    public JBudgetProtectionPriceField gspPriceField;

    public JABSCheckBox cbGarmentMaintenanceProtection;

    public JBudgetProtectionPriceField gmpPriceField;

    public JABSCheckBox cbGarmentLossProtection;

    public JBudgetProtectionPriceField glpPriceField;

    public JABSCheckBox cbGarmentRepairProtection;

    public JBudgetProtectionPriceField grpPriceField;

    /**
     * Read once from the module check during initialize. While it is false, the buyout controls
     * are never created and stay null, which is why every buyout access in this class is guarded
     * by it.
     */
    public boolean hasMERCHANDISEBUYOUTCHARGE;

    public JABSCheckBox cbMerchandiseBuyoutProtection;

    public JABSRealTextField txtMBYOPPercentage;

    public JABSLabel lblPercentage;

    public JBudgetProtectionPriceField mbyopPriceField;
    /**
     * Starts at 0 until setMode is called, so canEnable returns false while the constructor builds
     * the controls.
     */
    private int mode;

    /**
     * initialize must run before jbInit, because jbInit places the components that initialize
     * creates and reads the buyout flag that initialize sets.
     */
    public BudgetProtectionControls() {
        initialize();
        jbInit();
    }

    /**
     * In every addComponent call, all controls of one protection type share the first number, and
     * each price field takes 6 as the second.
     */
    protected void jbInit() {
        addComponent(cbMaterialMaintenanceProtection, 1, 1);
        addComponent(cbSpecific, 1, 2);
        addComponent(txtMaintenancePercentage, 1, 3);
        addComponent(mmpPriceField, 1, 6);
        addComponent(cbGarmentSetupProtection, 2, 1);
        addComponent(gspPriceField, 2, 6);
        addComponent(cbGarmentMaintenanceProtection, 3, 1);
        addComponent(gmpPriceField, 3, 6);
        addComponent(cbGarmentLossProtection, 4, 1);
        addComponent(glpPriceField, 4, 6);
        addComponent(cbGarmentRepairProtection, 5, 1);
        addComponent(grpPriceField, 5, 6);
        if (hasMERCHANDISEBUYOUTCHARGE) {
            addComponent(cbMerchandiseBuyoutProtection, 6, 1);
            addComponent(txtMBYOPPercentage, 6, 3);
            addComponent(lblPercentage, 6, 4);
            addComponent(mbyopPriceField, 6, 6);
        }
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("BudgetProtection_Res");
        hasMERCHANDISEBUYOUTCHARGE = hasMERCHANDISEBUYOUTCHARGE();
        initializeMaterialMaintenanceProtection();
        initializeGarmentSetupProtection();
        initializeGarmentMaintenanceProtection();
        initializeGarmentLossProtection();
        initializeGarmentRepairProtection();
        if (hasMERCHANDISEBUYOUTCHARGE) {
            initializeMerchandiseBuyoutProtection();
        }
    }

    /**
     * Gives each price field its price component code: maintenance 1, setup 2, loss 3, repair 4
     * and buyout 5. The same codes are passed to setBudgetPrice by the action methods.
     */
    public void setPriceFields(final Currency currency) {
        enablePriceFields();
        gspPriceField.setPriceComponent(2);
        gmpPriceField.setPriceComponent(1);
        glpPriceField.setPriceComponent(3);
        grpPriceField.setPriceComponent(4);
        if (hasMERCHANDISEBUYOUTCHARGE) {
            mbyopPriceField.setPriceComponent(5);
        }
    }

    /**
     * A price field is enabled only when the mode allows editing and its box is ticked. A field
     * whose box is unticked is also set not applicable whatever the mode, so mode 0 with a ticked
     * setup box leaves that price disabled but still shows its value. The material maintenance
     * price field is not handled here.
     */
    public void enablePriceFields() {
        final boolean canEnable = canEnable();
        gspPriceField.setEnabled(canEnable && cbGarmentSetupProtection.isSelected());
        gmpPriceField.setEnabled(canEnable && cbGarmentMaintenanceProtection.isSelected());
        glpPriceField.setEnabled(canEnable && cbGarmentLossProtection.isSelected());
        grpPriceField.setEnabled(canEnable && cbGarmentRepairProtection.isSelected());
        if (hasMERCHANDISEBUYOUTCHARGE) {
            mbyopPriceField.setEnabled(canEnable && cbMerchandiseBuyoutProtection.isSelected());
        }
        if (!cbGarmentSetupProtection.isSelected()) {
            gspPriceField.setNotApplicable();
        }
        if (!cbGarmentMaintenanceProtection.isSelected()) {
            gmpPriceField.setNotApplicable();
        }
        if (!cbGarmentLossProtection.isSelected()) {
            glpPriceField.setNotApplicable();
        }
        if (!cbGarmentRepairProtection.isSelected()) {
            grpPriceField.setNotApplicable();
        }
        if (hasMERCHANDISEBUYOUTCHARGE && !cbMerchandiseBuyoutProtection.isSelected()) {
            mbyopPriceField.setNotApplicable();
        }
    }

    /**
     * Called with the field to fill and its price component code when a protection box becomes
     * ticked.
     */
    protected abstract void setBudgetPrice(JBudgetProtectionPriceField budgetProtectionPriceField, int priceComponent);

    /**
     * The enabled state is updated before the price is fetched, so the subclass sees the field
     * already enabled or disabled when it writes the price.
     */
    protected void actionGarmentSetup() {
        gspPriceField.setEnabled(canEnable() && cbGarmentSetupProtection.isSelected());
        if (cbGarmentSetupProtection.isSelected()) {
            setBudgetPrice(gspPriceField, 2);
        } else {
            gspPriceField.setNotApplicable();
        }
    }

    protected void actionGarmentMaintenance() {
        gmpPriceField.setEnabled(canEnable() && cbGarmentMaintenanceProtection.isSelected());
        if (cbGarmentMaintenanceProtection.isSelected()) {
            setBudgetPrice(gmpPriceField, 1);
        } else {
            gmpPriceField.setNotApplicable();
        }
    }

    protected void actionGarmentLoss() {
        glpPriceField.setEnabled(canEnable() && cbGarmentLossProtection.isSelected());
        if (cbGarmentLossProtection.isSelected()) {
            setBudgetPrice(glpPriceField, 3);
        } else {
            glpPriceField.setNotApplicable();
        }
    }

    protected abstract void setMMPercentage();

    protected abstract void actionTxtMBYOPPercentage();

    protected void actionGarmentRepair() {
        grpPriceField.setEnabled(canEnable() && cbGarmentRepairProtection.isSelected());
        if (cbGarmentRepairProtection.isSelected()) {
            setBudgetPrice(grpPriceField, 4);
        } else {
            grpPriceField.setNotApplicable();
        }
    }

    protected abstract void actionMaterialMaintenance();

    protected void actionSpecificPercentage() {
        txtMaintenancePercentage.setEnabled(canEnable() && cbSpecific.isSelected());
        setMMPercentage();
    }

    protected abstract void actionCbMerchandiseBuyoutProtection();

    /**
     * Rent types 1, 5, 6, 7 and 10 take the current price for component 2. Any other type uses the
     * change-per-week prices, but only when exactly one exists. With two prices, or a null list,
     * the method returns null, so callers must handle a missing price.
     */
    protected GenericPrice getRentPrice(final ProductListPerCustomer plpc) {
        GenericPrice genericPrice = null;
        // The UNDERUSE module check is passed to the product so that it can decide the rent type.
        final int rentType = plpc.getRentType(hasUnderUse());
        if (rentType == 1 || rentType == 5 || rentType == 6 || rentType == 7 || rentType == 10) {
            genericPrice = plpc.getCurrentPrice(2);
        } else {
            final ArrayList<GenericPrice> allChangePerWeekPrices = plpc.getAllChangePerWeekCurrentPrices();
            if (allChangePerWeekPrices != null && allChangePerWeekPrices.size() == 1) {
                genericPrice = allChangePerWeekPrices.get(0);
            }
        }
        return genericPrice;
    }

    /**
     * The boxes are unticked before the fields are marked not applicable. The final
     * enablePriceFields call then leaves every guarded price field disabled, because no box is
     * still selected.
     */
    public void clearFields() {
        cbGarmentSetupProtection.setSelected(false);
        cbGarmentMaintenanceProtection.setSelected(false);
        cbGarmentLossProtection.setSelected(false);
        cbGarmentRepairProtection.setSelected(false);
        cbMaterialMaintenanceProtection.setSelected(false);
        gspPriceField.setNotApplicable();
        gmpPriceField.setNotApplicable();
        glpPriceField.setNotApplicable();
        grpPriceField.setNotApplicable();
        txtMaintenancePercentage.setText(null);
        if (hasMERCHANDISEBUYOUTCHARGE) {
            cbMerchandiseBuyoutProtection.setSelected(false);
            txtMBYOPPercentage.setText(null);
            mbyopPriceField.setNotApplicable();
        }
        enablePriceFields();
    }

    /**
     * Inicializa los elementos de la interfaz de protección de mantenimiento de material
     */
    private void initializeMaterialMaintenanceProtection() {
        cbMaterialMaintenanceProtection = new JABSCheckBox();
        cbMaterialMaintenanceProtection.setText(res.getString("cbMaterialMaintenanceProtection"));
        cbMaterialMaintenanceProtection.addActionListener(event -> setMMPercentage());

        cbSpecific = new JABSCheckBox();
        cbSpecific.setText(res.getString("cbSpecific") + " %");
        // With the default mode this is disabled at construction, and this class does not
        // re-enable it when the material maintenance box is ticked.
        cbSpecific.setEnabled(canEnable() && cbMaterialMaintenanceProtection.isSelected());
        cbSpecific.addActionListener(event -> actionSpecificPercentage());

        txtMaintenancePercentage = new JABSRealTextField(5, 1);
        txtMaintenancePercentage.setPositive(true);
        // Depends on cbSpecific being created first, because it copies that box's enabled state.
        txtMaintenancePercentage.setEnabled(canEnable() && cbSpecific.isEnabled());
        txtMaintenancePercentage.setPreferredSize(SHORT_FIELD);
        // Both losing focus and pressing Enter call actionMaterialMaintenance, so a typed
        // percentage is acted on either way.
        txtMaintenancePercentage.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                super.focusLost(e);
                actionMaterialMaintenance();
            }
        });
        txtMaintenancePercentage.addActionListener(event -> actionMaterialMaintenance());

        // Always created disabled. No method here enables it or links it to a checkbox.
        mmpPriceField = new JABSRealTextField(6, 3);
        mmpPriceField.setEnabled(false);
        mmpPriceField.setPositive(true);
        mmpPriceField.setPreferredSize(SHORT_2_FIELD);
    }

    private void initializeGarmentSetupProtection() {
        cbGarmentSetupProtection = new JABSCheckBox();
        cbGarmentSetupProtection.setText(res.getString("cbGarmentSetupProtection"));
        cbGarmentSetupProtection.addActionListener(event -> actionGarmentSetup());

        gspPriceField = new JBudgetProtectionPriceField(9);
        gspPriceField.setPreferredSize(SHORT_2_FIELD);
    }

    private void initializeGarmentMaintenanceProtection() {
        cbGarmentMaintenanceProtection = new JABSCheckBox();
        cbGarmentMaintenanceProtection.setText(res.getString("cbGarmentMaintenanceProtection"));
        cbGarmentMaintenanceProtection.addActionListener(event -> actionGarmentMaintenance());

        gmpPriceField = new JBudgetProtectionPriceField(9);
        gmpPriceField.setPreferredSize(SHORT_2_FIELD);
    }

    private void initializeGarmentLossProtection() {
        cbGarmentLossProtection = new JABSCheckBox();
        cbGarmentLossProtection.setText(res.getString("cbGarmentLossProtection"));
        cbGarmentLossProtection.addActionListener(event -> actionGarmentLoss());

        glpPriceField = new JBudgetProtectionPriceField(9);
        glpPriceField.setPreferredSize(SHORT_2_FIELD);
    }

    private void initializeMerchandiseBuyoutProtection() {
        cbMerchandiseBuyoutProtection = new JABSCheckBox();
        cbMerchandiseBuyoutProtection.setText(res.getString("cbMerchandiseBuyoutProtection"));
        cbMerchandiseBuyoutProtection.addActionListener(ev -> actionCbMerchandiseBuyoutProtection());

        txtMBYOPPercentage = new JABSRealTextField(5, 1);
        txtMBYOPPercentage.setEnabled(false);
        txtMBYOPPercentage.setPositive(true);
        // The range 0 to 100 is set on the field itself, so percentages outside it are left to the
        // field's own validation.
        txtMBYOPPercentage.setMinValue(0.0D);
        txtMBYOPPercentage.setMaxValue(100.0D);
        txtMBYOPPercentage.setPreferredSize(SHORT_2_FIELD);
        // A property change listener receives every bound property change, not only edits. As a
        // result, actionTxtMBYOPPercentage can run for changes such as enabling the field.
        txtMBYOPPercentage.addPropertyChangeListener(ev -> actionTxtMBYOPPercentage());

        lblPercentage = new JABSLabel();
        lblPercentage.setText(res.getString("lblPercentage"));
        // The label gets a fixed narrow size so that the percent sign sits next to the percentage
        // field in the buyout row.
        lblPercentage.setPreferredSize(new Dimension(10, 19));

        mbyopPriceField = new JBudgetProtectionPriceField(9);
        mbyopPriceField.setPreferredSize(SHORT_2_FIELD);
    }

    private void initializeGarmentRepairProtection() {
        cbGarmentRepairProtection = new JABSCheckBox();
        cbGarmentRepairProtection.setText(res.getString("cbGarmentRepairProtection"));
        cbGarmentRepairProtection.addActionListener(event -> actionGarmentRepair());

        grpPriceField = new JBudgetProtectionPriceField(9);
        grpPriceField.setPreferredSize(SHORT_2_FIELD);
    }

    /**
     * If the server check throws, the error is only logged and false is returned, so rent types
     * are resolved as if UNDERUSE were absent.
     */
    private boolean hasUnderUse() {
        try {
            return ProxyAppServer.getInstance().hasModuleForCurrentPlant("UNDERUSE");
        } catch (final Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module UNDERUSE");
            return false;
        }
    }

    /**
     * If the check fails, the method logs and returns false. The whole buyout row is then left out
     * for the lifetime of the panel, because the result is read only once.
     */
    private boolean hasMERCHANDISEBUYOUTCHARGE() {
        try {
            return ProxyAppServer.getInstance().hasModuleForCurrentPlant("MERCHANDISEBUYOUTCHARGE");
        } catch (final Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module MERCHANDISEBUYOUTCHARGE");
            return false;
        }
    }

    /**
     * The new mode is not applied to fields that already exist. Their enabled state changes only
     * on the next enablePriceFields call or checkbox action.
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Editing is allowed only in modes 1 and 2. Any other value, including the default 0, disables
     * the price fields and the specific percentage.
     */
    public boolean canEnable() {
        return mode == 2 || mode == 1;
    }


}
