/*
 * Lets the user pick a customer and then one of that customer's budget units, and shows their
 * target usage in a department tab and a product tab. The customer listener reloads the budget
 * units only when the customer actually changes, and the budget unit listener repopulates both
 * tables. Focusing either table also repopulates that table from the current header selection. The
 * form's own object mapping is empty, so all data reaches the screen through the tables' populate
 * calls. The generate button opens a single GenerateTargetsForm, and canCloseChildDialogs asks
 * that dialog to close before the form may close.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.garment.BudgetUnit;
import obvatia.forms.garment.BudgetUnitComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JTargetUsagePerBudgetUnit extends JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> {

    private transient ABSResourceBundle res;
    //Header
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblBudgetUnit;
    private BudgetUnitComboBox cmbBudgetUnit;
    private JABSButton btnGenerateTargets;
    //Tabs
    private JTabbedPane tabbedPane;
    private TargetUsagePerBudgetUnitByDepTable tabByDepartmentTable;
    private TargetUsagePerBudgetUnitByProdTable tabByProductTable;

    /**
     * ID of the customer whose budget units were last loaded, with 0 meaning none. Reselecting the
     * same customer then skips the reload.
     */
    private long oldCustomerID;
    
    /**
     * Holds at most one dialog, because openGenerateTargetsDialog disposes the previous one before
     * creating another.
     */
    GenerateTargetsForm generateTargetsDialog;
    
    /**
     * Constructor
     */
    public JTargetUsagePerBudgetUnit(int mode, int accessLevel) {
        super(mode, accessLevel);
    }

    /**
     * Define and parameterize all form fields
     */
    private void initialize() {
        res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        // Limits the customer search by the ID of the current business unit.
        srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID(ABSSettings.getCurrentBusinessUnit().getID());
        // The active-only filter is turned off, and the next lines show inactive customers with
        // warnings and colouring instead.
        srfCustomer.setFilterForActive(false);
        srfCustomer.setNotNull(true);
        srfCustomer.setShowInactiveWarnings(true);
        srfCustomer.setChangeBackgroundColorOnInactive(true);
        srfCustomer.setColorInactiveIfDisabled(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        srfCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // When the customer is cleared, the ID is reset to 0 so that choosing the same
                // customer again reloads. The budget units are refreshed with -1L, and both tables
                // are populated with nulls.
                if (srfCustomer.getSelectedCustomer() == null) {
                    oldCustomerID = 0;
                    btnGenerateTargets.setEnabled(false);
                    cmbBudgetUnit.refreshForCustomerBudgetUnits(-1L);
                    tabByDepartmentTable.populate(null, null);
                    tabByProductTable.populate(null, null);
                } else {
                    long currentCustomerID = srfCustomer.getSelectedCustomer().getID();
                    // Example: choosing customer 42 from the start (old ID 0) reloads the budget
                    // units and the tables. Choosing 42 again finds 42 == 42 and only recomputes
                    // the button state.
                    if (oldCustomerID != currentCustomerID) {
                        oldCustomerID = currentCustomerID;
                        SelectionCriteria sc = new SelectionCriteria();
                        // load the budget units of the selected customer
                        sc.addCondition("CBU.CUSTOMER_ID", 1, currentCustomerID, 9);
                        // Both tables are populated after the refresh, so they use whatever the
                        // combo box selects once the new list is loaded.
                        cmbBudgetUnit.refresh(sc);
                        tabByDepartmentTable.populate(srfCustomer.getSelectedCustomer(), (BudgetUnit) cmbBudgetUnit.getSelectedItem());
                        tabByProductTable.populate(srfCustomer.getSelectedCustomer(), (BudgetUnit) cmbBudgetUnit.getSelectedItem());
                    }
                    // Here a customer is known, so the button depends only on a budget unit being
                    // selected.
                    btnGenerateTargets.setEnabled(cmbBudgetUnit.getSelectedItem() != null);
                }
            }
        });
        lblCustomer.setLabelFor(srfCustomer);
        lblBudgetUnit = new JLabel();
        lblBudgetUnit.setText(res.getString("lblBudgetUnit"));
        cmbBudgetUnit = BudgetUnitComboBox.createEmptyComboBox();
        cmbBudgetUnit.setNotNull(true);
        cmbBudgetUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblBudgetUnit.setLabelFor(cmbBudgetUnit);
        cmbBudgetUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                tabByDepartmentTable.populate(srfCustomer.getSelectedCustomer(), (BudgetUnit) cmbBudgetUnit.getSelectedItem());
                tabByProductTable.populate(srfCustomer.getSelectedCustomer(), (BudgetUnit) cmbBudgetUnit.getSelectedItem());
                // Both selections are needed, because the dialog is built from the customer and
                // the budget unit.
                btnGenerateTargets.setEnabled(cmbBudgetUnit.getSelectedItem() != null && srfCustomer.getSelectedCustomer() != null);
                
            }
        });

        btnGenerateTargets = new JABSButton(false);
        btnGenerateTargets.setText(res.getString("btnGenerateTargetsText"));
        btnGenerateTargets.setToolTipText(res.getString("btnGenerateTargetsText"));
        btnGenerateTargets.setIcon(ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/Process.gif" ));
        // The button starts disabled and is enabled only by the two listeners above.
        btnGenerateTargets.setEnabled(false);
        btnGenerateTargets.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openGenerateTargetsDialog();
            }
        });

        tabbedPane = new JTabbedPane();
        tabByDepartmentTable = new TargetUsagePerBudgetUnitByDepTable(this, res.getString("titleTabByDepartment"));
        // Each focus gain repopulates the table, so returning to it reflects the current header
        // selection.
        tabByDepartmentTable.getTable().addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent event) {
                tabByDepartmentTable.populate(srfCustomer.getSelectedCustomer(), (BudgetUnit) cmbBudgetUnit.getSelectedItem());
            }
        });
        tabByProductTable = new TargetUsagePerBudgetUnitByProdTable(this, res.getString("titleTabByProduct"));
        tabByProductTable.getTable().addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent event) {
                tabByProductTable.populate(srfCustomer.getSelectedCustomer(), (BudgetUnit) cmbBudgetUnit.getSelectedItem());
            }
        });
        tabbedPane.add(res.getString("titleTabByDepartment"), tabByDepartmentTable);
        tabbedPane.add(res.getString("titleTabByProduct"), tabByProductTable);

    }

    /**
     * Set up layout for the form
     */
    protected void jbInit() {

        // initialize must run first, since the panels below add components created there.
        initialize();
        JPanel panelHeader = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(lblCustomer);
        panel.add(srfCustomer);
        panel.add(lblBudgetUnit);
        panel.add(cmbBudgetUnit);

        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel2.add(btnGenerateTargets);

        panelHeader.add(panel, BorderLayout.WEST);
        panelHeader.add(panel2, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(panelHeader, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);

    }

    /**
     * Deliberately empty: data is displayed and edited through the two tab tables.
     */
    protected void mapObjectToScreen(TargetUsagePerBudgetUnit po) {
        //Not used
    }

    protected void mapScreenToObject(TargetUsagePerBudgetUnit po) {
        //Not used
    }

    public void firstKeyFieldGetFocus() {
        srfCustomer.requestFocus();
    }

    public void enableKeyFields() {
        srfCustomer.setEnabled(true);
        cmbBudgetUnit.setEnabled(true);
    }
    
    public void disableBtnGenerateTargets() {
        btnGenerateTargets.setEnabled(false);
    }
    
    protected void openGenerateTargetsDialog() {
        try {
            // Disposing the old dialog first ensures the new one is built from the current
            // customer and budget unit.
            if(generateTargetsDialog != null) {
                generateTargetsDialog.dispose();
                generateTargetsDialog = null;
            }
            generateTargetsDialog = new GenerateTargetsForm(this, srfCustomer.getSelectedCustomer(), 
                    (BudgetUnit)cmbBudgetUnit.getSelectedItem());
            generateTargetsDialog.setVisible(true);
        } catch (Exception e) {
            // Errors from building or showing the dialog go to ExceptionHandler instead of
            // propagating to the button listener.
            ExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean canCloseChildDialogs() {
        // The superclass check runs first, and its refusal stops the close without asking this
        // form's dialog.
        boolean retValue = super.canCloseChildDialogs();
        if(!retValue) {
            return false;
        }
        if (generateTargetsDialog != null) {
            // A false result from actionClose keeps this form open. The dialog reference is not
            // cleared afterwards.
            if (!generateTargetsDialog.actionClose()) {
                return false;
            }
        }
        return true;
    }
    
    public void refreshTable() {
        // Only the department tab is refreshed here; the product tab is untouched.
        tabByDepartmentTable.refreshTable();
    }
}
