/*
 * Shows a dialog for a customer's pool age analysis report and, on OK, runs that report on a
 * background thread. The user picks one customer and can narrow the report to department, product
 * group and product ranges, or leave each on "All". Further fields set days per column, a day
 * limit, the charged-for-loss option, the number of weeks to calculate over, the detail levels,
 * and whether to print selections and preview. actionOk validates the input and turns each "All"
 * into wide fixed bounds. It then hands copies of every value to MyThread, which stores them on
 * the application server, gets a report run ID and prints or previews the report.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCustPoolAgeAnalysisForm extends ABSReportFormSelectionDialog {
    /**
     * Resource bundle for all texts in the dialog; it is assigned in initializeMainPanel, and the
     * constructor's setTitle already reads from it.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblShow;
    private JLabel lblShowLessThan;
    private JLabel lblCalculateBasedOn;
    private JABSSpinField sfShowDays;
    private JABSSpinField sfShowLessThanDays;
    private JABSSpinField sfCalculateBasedOnWeeks;
    private JLabel lblDaysPerColumn;
    private JLabel lblDays;
    private JLabel lblWeeks;
    private JLabel lblIncludeChargedForLoss;
    private JABSOptionsComboBox cmbChargedForLoss;
    private JLabel lblShowLevel;
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbConsumptionLevel;
    private JABSCheckBox cbSizeLevel;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Report definition file that each MyThread run loads into a new ReportEngineNew.
     */
    private static final String reportName = "CustPoolAgeAnalysis.rpt";
    /**
     * Customer loaded by fillDefaults as the initial selection; it stays null if that load fails
     * or returns nothing.
     */
    Customer minCustomer;
    /**
     * Written by the worker thread in run as the reference date for the week range it stores with
     * the parameters.
     */
    private Date currentDate;

    public ReportCustPoolAgeAnalysisForm( Frame f )
        throws Exception {
        super(f);
        // res is assigned only in initializeMainPanel, so that method must have run before this
        // line reads the title.
        setTitle( res.getString("CustPoolAgeAnalysis") );
    }

    /**
     * Enables or disables the department range; disabling clears both combos first so no stale
     * range remains while "All" is ticked.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            // Without a customer there is nothing to load, so the combos are left enabled but not
            // refreshed.
            if (srfFromCustomer.getSelectedCustomer() == null)
                return;
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            // Preselects the whole list as the range: the first entry in the from-combo and the
            // last entry in the to-combo.
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            // The last index is read from the from-combo's model; this relies on both combos
            // having just been refreshed with the same customer ID.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }

    /**
     * Same pattern as the department range, for product groups. Enabling reads the selected
     * customer's ID with no null check, so callers must only enable it while a customer is
     * selected. The All checkbox is disabled when there is none.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
            cmbFromProductGroup.refreshForActivity(-1L);
            cmbToProductGroup.refreshForActivity(-1L);
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if (enabled) {
            cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbFromProductGroup.setSelectedIndex(0);
            // Unlike the department case, the to-combo's own model size picks its last entry.
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Enabling limits both product searches to the selected customer, so it also needs a selected
     * customer. Disabling clears both fields so no old range survives.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (enabled) {
            srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
            srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        }
        else {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    /**
     * Loads the initial customer from the server and resets every option to its default. It is
     * called once at the end of initializeMainPanel, after all components exist.
     */
    private void fillDefaults() {
        try {
            minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
            srfFromCustomer.setPersistentObject(minCustomer);
        }
        catch (Exception e) {
            // A failed load is reported and the form still opens; minCustomer keeps its previous
            // value, which is null the first time.
            ExceptionHandler.handle( e );
        }
        // Each "All" box is ticked only when a customer was loaded; the matching manual ranges are
        // disabled either way.
        cbAllDepartments.setSelected(minCustomer != null);
        setDepartmentSelectionEnabled(false);
        cbAllProductGroups.setSelected(minCustomer != null);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(minCustomer != null);
        setProductSelectionEnabled(false);
        // Defaults lie inside the spin field ranges set in initializeMainPanel: 15 of 1–99, 180 of
        // 1–999, 13 of 1–52.
        sfShowDays.setIntValue(15);
        sfShowLessThanDays.setIntValue(180);
        cmbChargedForLoss.setSelectedOption(ChargedForLossComboModel.N);
        sfCalculateBasedOnWeeks.setIntValue(13);
        cbDepartmentLevel.setSelected(false);
        cbConsumptionLevel.setSelected(false);
        cbSizeLevel.setSelected(false);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Builds every component, wires the listeners and lays out the grid, then applies the
     * defaults. The components must exist before fillDefaults and the set…Enabled methods touch
     * them.
     */
    public void initializeMainPanel()
        throws Exception {
        res = ABSResourceBundle.getBundle( "ReportCustPoolAgeAnalysisForm_Res" );
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText( res.getString("Customer") );
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of customer resets all three ranges to "All", because the department, product
        // group and product lists depend on the customer.
        srfFromCustomer.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                checkCustomerSelection();
            }
        });
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_Department"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        linkFromToField(cmbFromDepartment,cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));
        // Ticking "All" disables and clears the manual range; unticking reloads it for the current
        // customer.
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("From_Product_Group"));
        cmbFromProductGroup =  ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));
        cmbToProductGroup =  ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        linkFromToField(cmbFromProductGroup,cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("All"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        // Both product fields get the same type, merchandise types and filters so the from and to
        // searches offer the same set of products.
        srfFromProduct.setAllowedTypesOfMerchandize(new int[]{1, 2, 4, 3, 5});
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(new int[]{1, 2, 4, 3, 5});
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        linkFromToField(srfFromProduct,srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled( !cbAllProducts.isSelected() );
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
        sfShowDays = new JABSSpinField();
        sfShowDays.setMinMaxValues(1, 99);
        lblDaysPerColumn = new JLabel();
        lblDaysPerColumn.setText(res.getString("lblDaysPerColumn_Text"));

        lblShowLessThan = new JLabel();
        lblShowLessThan.setText(res.getString("lblShowLessThan_Text"));
        sfShowLessThanDays = new JABSSpinField();
        sfShowLessThanDays.setMinMaxValues(1, 999);
        lblDays = new JLabel();
        lblDays.setText(res.getString("lblDays_Text"));

        lblIncludeChargedForLoss = new JLabel();
        lblIncludeChargedForLoss.setText(res.getString("lblInclude_charged_for_loss"));
        cmbChargedForLoss = new ChargedForLossComboModel().createComboBox();
        cmbChargedForLoss.setNotNull(true);
        cmbChargedForLoss.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        lblCalculateBasedOn = new JLabel();
        lblCalculateBasedOn.setText(res.getString("lblCalculatBasedOn_Text"));
        sfCalculateBasedOnWeeks = new JABSSpinField();
        sfCalculateBasedOnWeeks.setMinMaxValues(1, 52);
        lblWeeks = new JLabel();
        lblWeeks.setText(res.getString("lblWeeks_Text"));

        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("Show_Level"));
        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("Department"));
        cbConsumptionLevel = new JABSCheckBox();
        cbConsumptionLevel.setText(res.getString("Consumption_Point"));
        // Department level mirrors the consumption point box whenever the latter is clicked, so
        // ticking consumption point also ticks department. Department level can still be changed
        // on its own afterwards.
        cbConsumptionLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbDepartmentLevel.setSelected(cbConsumptionLevel.isSelected());
            }
        });
        cbSizeLevel = new JABSCheckBox();
        cbSizeLevel.setText(res.getString("Size"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));


        mainPanel = new ABSGridBagPanel();
        // Grid rows start at 1. The last component of each row uses line++ to move to the next
        // row. Range rows use column 1 for the label, 2 for the from field (3 wide), 5 for "to", 6
        // for the to field (3 wide) and 9 for "All".
        int line = 1;
        mainPanel.addComponent(lblFromCustomer, line,1 );
        mainPanel.addComponent(srfFromCustomer, line++,2,3,1 );
        mainPanel.addComponent(lblFromDepartment, line,1 );
        mainPanel.addComponent(cmbFromDepartment, line,2,3,1 );
        mainPanel.addComponent(lblToDepartment, line,5 );
        mainPanel.addComponent(cmbToDepartment, line,6,3,1 );
        mainPanel.addComponent(cbAllDepartments, line++ ,9);
        mainPanel.addComponent(lblFromProductGroup, line,1 );
        mainPanel.addComponent(cmbFromProductGroup, line,2,3,1);
        mainPanel.addComponent(lblToProductGroup, line,5 );
        mainPanel.addComponent(cmbToProductGroup, line,6,3,1 );
        mainPanel.addComponent(cbAllProductGroups, line++ ,9);
        mainPanel.addComponent(lblFromProduct, line,1 );
        mainPanel.addComponent(srfFromProduct, line,2,3,1);
        mainPanel.addComponent(lblToProduct, line,5 );
        mainPanel.addComponent(srfToProduct, line,6,3,1);
        mainPanel.addComponent(cbAllProducts, line++ ,9);

        // The miscellaneous heading spans 11 columns and fills horizontally, which sets it apart
        // from the range rows above it.
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1,11,1,
                                     GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblShow, line,1 );
        mainPanel.addComponent(sfShowDays, line,3,1,1);
        mainPanel.addComponent(lblDaysPerColumn, line++,4,1,1);
        mainPanel.addComponent(lblShowLessThan, line, 1,2,1 );
        mainPanel.addComponent(sfShowLessThanDays, line, 3,1,1);
        mainPanel.addComponent(lblDays, line++, 4,1,1);
        mainPanel.addComponent(lblIncludeChargedForLoss, line, 1,2,1 );
        mainPanel.addComponent(cmbChargedForLoss,line++, 3,1,1);
        mainPanel.addComponent(lblCalculateBasedOn, line, 1,2,1);
        mainPanel.addComponent(sfCalculateBasedOnWeeks, line, 3,1,1);
        mainPanel.addComponent(lblWeeks, line++, 4,1,1);
        mainPanel.addComponent(lblShowLevel, line, 1);
        mainPanel.addComponent(cbDepartmentLevel, line, 2,2,1);
        // Preview and print-selections share rows with the level checkboxes, in column 6.
        mainPanel.addComponent(cbPreview, line++, 6,3,1);
        mainPanel.addComponent(cbConsumptionLevel, line,2,2,1);
        mainPanel.addComponent(cbSelections, line++, 6,3,1);
        mainPanel.addComponent(cbSizeLevel, line++, 2,2,1);


        fillDefaults();
    }

    /**
     * Checks the input in order and shows an error for the first problem, returning false without
     * starting anything. It returns true only after the report thread has started.
     */
    public boolean actionOk() {
        if( srfFromCustomer.getSelectedCustomer() == null ) {
            JOptionPane.showMessageDialog( this, res.getString( "Minimum_customer" ), res.getString("Error"),
              JOptionPane.ERROR_MESSAGE );
            return false;
        }
        // The customer number goes to the report as a parameter; the ID is stored with the report
        // parameters on the server.
        long minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
        long customerID = srfFromCustomer.getSelectedCustomer().getID();

        long minDepartmentCode, maxDepartmentCode;
        if (!cbAllDepartments.isSelected()) {
            if( cmbFromDepartment.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "Minimum_Department" ), res.getString("Error"),
                  JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if( cmbToDepartment.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "Maximum_Department" ), res.getString("Error"),
                  JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            // Department numbers are compared numerically, so from 5 to 3 is rejected while from 3
            // to 3 is accepted.
            if(maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog( this, res.getString( "Maximum_Department1" ), res.getString("Error"),
                  JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            // With "All" the range 0 to 999999 is sent in place of real department numbers.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }

        String minProductGroup, maxProductGroup;
        if (!cbAllProductGroups.isSelected()) {
            if( cmbFromProductGroup.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "Minimum_Product_Group" ),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            if( cmbToProductGroup.getSelectedItem() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "Maximum_Product_Group" ),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            // Codes are compared as strings, so "A10" to "A2" is accepted, because '1' sorts
            // before '2'. Equal codes pass.
            if(minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog( this, res.getString( "Maximum_Product_Group1" ),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            // With "All" a single space and six Z's are sent as the product group bounds.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        String minProduct, maxProduct;
        if (!cbAllProducts.isSelected()) {
            if( srfFromProduct.getSelectedProduct() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "Minimum_Product" ),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if( srfToProduct.getSelectedProduct() == null ) {
                JOptionPane.showMessageDialog( this, res.getString( "Maximum_Product" ),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if(minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog( this, res.getString( "Maximum_Product1" ),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        else {
            // With "All" the product bounds are a space and twelve Z's, which is wider than the
            // product group bound.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // Every value is read here on the event thread so the worker thread never reads the Swing
        // components.
        int showDays = sfShowDays.getIntValue();
        int showLessThanDays = sfShowLessThanDays.getIntValue();
        // True only for the Y option; N gives false.
        boolean includeChargedForLoss = cmbChargedForLoss.getSelectedOption() == ChargedForLossComboModel.Y;
        int calculateBasedOnWeeks = sfCalculateBasedOnWeeks.getIntValue();
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean consumptionLevel = cbConsumptionLevel.isSelected();
        boolean sizeLevel = cbSizeLevel.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try {
            // Starting the thread returns at once, so the dialog does not wait for the server or
            // the printer. A failure to create or start it is reported and counts as a failed OK.
            new MyThread(minCustomerNo, customerID, minDepartmentCode, maxDepartmentCode,
                         minProductGroup, maxProductGroup, minProduct, maxProduct,
                         showDays, showLessThanDays, includeChargedForLoss, calculateBasedOnWeeks,
                         departmentLevel, consumptionLevel, sizeLevel, selections, preview).start();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Both branches reset all three ranges to "All" and disable the manual fields. They differ
     * only in whether the "All" boxes stay editable: with no customer they are locked on, because
     * enabling a range needs a customer ID.
     */
    public void checkCustomerSelection() {
        if (srfFromCustomer.getSelectedCustomer() != null) {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(true);
            setProductGroupSelectionEnabled(false);
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(true);
            setProductSelectionEnabled(false);
        }
        else {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(false);
            setProductGroupSelectionEnabled(false);
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(false);
            setProductSelectionEnabled(false);
        }
    }

    /**
     * Runs the report off the event thread using the values fixed when OK was pressed. Its fields
     * are set only in the constructor and read only in run.
     */
    private class MyThread extends Thread {
        long minCustomerNo;
        long customerID;
        long minDepartmentCode;
        long maxDepartmentCode;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        int showDays;
        int showLessThanDays;
        boolean includeChargedForLoss;
        int calculateBasedOnWeeks;
        boolean departmentLevel;
        boolean consumptionLevel;
        boolean sizeLevel;
        boolean selections;
        boolean preview;

        MyThread( long minCustomerNo, long customerID, long minDepartmentCode, long maxDepartmentCode,
                  String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
                  int showDays, int showLessThanDays, boolean includeChargedForLoss, int calculateBasedOnWeeks,
                  boolean departmentLevel, boolean consumptionLevel, boolean sizeLevel,
                  boolean selections, boolean preview)
            throws RemoteException
        {
            // As a daemon, a report still running does not keep the application alive on exit.
            setDaemon(true);
            this.minCustomerNo = minCustomerNo;
            this.customerID = customerID;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.showDays = showDays;
            this.showLessThanDays = showLessThanDays;
            this.includeChargedForLoss = includeChargedForLoss;
            this.calculateBasedOnWeeks = calculateBasedOnWeeks;
            this.departmentLevel = departmentLevel;
            this.consumptionLevel = consumptionLevel;
            this.sizeLevel = sizeLevel;
            this.selections = selections;
            this.preview = preview;
        }

        /**
         * Sets the report parameters, stores a parameter record on the server to get a run ID,
         * then prints or previews. Any exception is reported through ExceptionHandler and ends the
         * run without printing.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew( reportName );
                ren.setDialogCode("ReportCustPoolAgeAnalysis");
                Language language;
                // The current language is used when it translates descriptions; otherwise the
                // plant language of the current business unit is used.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription())
                    language = ABSSettings.getCurrentLanguage();
                else
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                try {
                    // The language is reloaded from the server by its ID. If that fails, the error
                    // is shown and the language object already chosen is used.
                    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                }
                catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();

                ren.setParameter("{?PARAM_CUSTOMER_NUMBER}",String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_SHOW_DAYSPERCOLUMN}", String.valueOf(showDays));
                ren.setParameter("{?PARAM_SHOW_ONLYATCUSTOMERDAYS}", String.valueOf(showLessThanDays));
                // Booleans reach the report as "true" or "false", while the stored ReportParam
                // record below encodes the same flags as "Y" or "N".
                ren.setParameter("{?PARAM_INCLUDE_CHARGEDFORLOSS}", String.valueOf(includeChargedForLoss));
                ren.setParameter("{?PARAM_CALCULATE_BASEDONWEEKS}", String.valueOf(calculateBasedOnWeeks));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(consumptionLevel));
                ren.setParameter("{?PARAM_SHOW_SIZES}", String.valueOf(sizeLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                // String.valueOf turns a null code into the text "null" instead of throwing.
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                currentDate = new Date(System.currentTimeMillis());
                ArrayList parameters = new ArrayList();
                ReportParam rp = null;
                // A single parameter record keyed by customer ID carries the same ranges and
                // options that the report receives directly.
                rp = new ReportParam(customerID);
                rp.setNumber1Value(minDepartmentCode);
                rp.setNumber2Value(maxDepartmentCode);
                rp.setNumber3Value(showDays);
                rp.setNumber4Value(showLessThanDays);
                rp.setNumber5Value(calculateBasedOnWeeks);
                rp.setStringValue1(minProductGroup);
                rp.setStringValue2(maxProductGroup);
                rp.setStringValue3(minProduct);
                rp.setStringValue4(maxProduct);
                rp.setStringValue5(departmentLevel? String.valueOf('Y') : String.valueOf('N'));
                rp.setStringValue6(consumptionLevel? String.valueOf('Y') : String.valueOf('N'));
                rp.setStringValue7(sizeLevel? String.valueOf('Y') : String.valueOf('N'));
                rp.setStringValue8(includeChargedForLoss? String.valueOf('Y') : String.valueOf('N'));
                // Start date: today minus calculateBasedOnWeeks weeks, passed through
                // getDateABSFirstDayOfWeek; with 13 that is 13 weeks back. End date: today minus
                // one week, passed through getDateABSLastDayOfWeek.
                rp.setDateValue1(ABSUtil.getDateABSFirstDayOfWeek(ABSUtil.getDatePlusWeeks(currentDate,-1*calculateBasedOnWeeks)));
                rp.setDateValue2(ABSUtil.getDateABSLastDayOfWeek(ABSUtil.getDatePlusWeeks(currentDate,-1)));
                parameters.add(rp);

                // The run ID is the only link between the stored record and the report; -1 is
                // never sent, because a failure returns before this parameter is set.
                long reportRunID = -1;
                ProxyAppServer s = null;
                try {
                    s = ProxyAppServer.getInstance();
                    reportRunID = s.getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                // If storing the parameters failed, the error has been reported and the report is
                // not run.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // The preview flag read from the dialog decides between printing directly and
                // showing a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Yes/No option model for the charged-for-loss combo. Y and N are both option values and array
     * positions, so the Yes text sits at index 0 and No at index 1.
     */
    private class ChargedForLossComboModel extends ABSRBBtnGroupModel {
        /**
         * It loads its own copy of the dialog's bundle for the Yes and No texts.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle( "ReportCustPoolAgeAnalysisForm_Res" );

        private static final int Y=0;
        private static final int N=1;

        ChargedForLossComboModel() {
            // Exactly two options; the arrays are filled by index to match Y and N.
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = Y;
            optionText[0] = res.getString("Yes");
            optionValues[1] = N;
            optionText[1] = res.getString("No");
        }
    }

}
