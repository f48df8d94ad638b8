/*
 * Builds a report dialog that collects from/to ranges for business units, customers, departments,
 * distribution points, products, sizes and finishing methods, along with a report type, a level,
 * dates and print options, and then prints a circulating-inventory quantity or history report.
 * initializeMainPanel creates the widgets, wires each All checkbox and from/to field to a
 * set...Enabled or check...Selection method, lays everything out on a grid and finishes with
 * fillDefaults. These methods form a cascade: a customer range locks or unlocks departments,
 * departments lock or unlock distribution points, and a product range locks or unlocks sizes and
 * finishing methods. As a result, a narrower filter can only be chosen under a single parent
 * value. actionOk validates each range and replaces every checked All box with wide fixed bounds.
 * It then hands the values to a daemon MyThread, which sets the report parameters and either
 * prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Overrides initializeMainPanel and actionOk from the selection-dialog base class. All widget
 * state lives in the fields below and is read back only in actionOk, which turns it into report
 * parameters.
 */
public class ReportCirculatingInventoryForm extends ABSReportFormSelectionDialog {
    /**
     * Bundle for every label and message text. It is assigned only at the start of
     * initializeMainPanel, so any use before that method has run finds it null.
     */
    ABSResourceBundle res;

    // Panels
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblMiscellaneousSelection;

    // CmbBox Business Units
    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    /**
     * When checked, actionOk ignores both business-unit combos and sends the bounds " " and
     * "ZZZZZZ". fillDefaults checks it even when isSGS is false and the row is never laid out, so
     * those databases always send the full range.
     */
    private JABSCheckBox cbAllBusinessUnits;

    // Search-Field Customer
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    /**
     * Checked means all customers. Unchecking it refills both search fields from the cached
     * minCustomer and maxCustomer rather than querying again.
     */
    private JABSCheckBox cbAllCustomers;

    // CmbBox Department
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    /**
     * checkCustomerSelection leaves this enabled only when both customer fields hold an equal
     * customer. In every other state it is forced checked and disabled, so departments can only be
     * narrowed for one customer.
     */
    private JABSCheckBox cbAllDepartments;

    // CmbBox Distribution Point
    private JLabel lblFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    /**
     * checkDepartmentSelection leaves this enabled only when both department combos hold an equal
     * department. Otherwise distribution points stay at All.
     */
    private JABSCheckBox cbAllDistributionPoints;

    // Search-Field Product Number
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    // CmbBox SizeDefinition
    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    /**
     * checkProductSelection enables this box and cbAllFinishingMethods only when the from and to
     * product are equal. Each product change resets both back to checked.
     */
    private JABSCheckBox cbAllSizes;

    // CmbBox Finishing Method
    private JLabel lblFromFinishingMethod;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;

    // Radiobuttons to select the levels-types
    private JLabel lblShowLevel;
    private JLabel lblReportType;

    private JLabel lblReferenceDate;
    private JABSDateField dfReferenceDate;
    private JABSDateField dfStartDateHistory;
    /**
     * Gates the history start date. actionOk reads dfStartDateHistory only while this is checked,
     * and setEnableLevel makes the box usable only for the history report type.
     */
    private JABSCheckBox cbStartDateHistory;

    // Radiobuttons to select the levels-types
    private ABSRBBtnGroup btnGroupLevelsType;
    /**
     * Report type group: value 1 selects the quantity .rpt file, and 2 selects the history file.
     * The level group above carries 0 to 3, and that value reaches the report only for type 1.
     */
    private ABSRBBtnGroup btnReportType;

    // CheckBoxes for Misc.- Settings
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    /**
     * Usable only at levels 2 and 3 of the quantity report, or for the history report. At other
     * times setEnablePageBreakCust and setEnableLevel clear it and lock it.
     */
    private JABSCheckBox cbPagePerCustomer;

    /**
     * Lowest and highest customer, fetched once in fillDefaults for the current business unit.
     * They are kept so setCustomerSelectionEnabled(true) can refill the search fields. They stay
     * null if that lookup throws before assigning them.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Decides in initializeMainPanel whether the business-unit row is added to the panel at all.
     */
    private boolean isSGS;

    /**
     * MyThread.run opens one of these two files depending on the report type. fillDefaults also
     * uses the quantity name as a literal to look up the stored print configuration.
     */
    private static final String reportNameQty = "CirculatingInventoryQty.rpt"; //$NON-NLS-1$
    private static final String reportNameHistory = "CirculatingInventoryHistory.rpt"; //$NON-NLS-1$

    public ReportCirculatingInventoryForm(Frame f) throws Exception {
        super(f);
        // res is set only inside initializeMainPanel, so this call relies on that method having
        // run by now; otherwise res is null here.
        setTitle(res.getString("titleCirculatingInventoryReport"));
    }

    /**
     * Puts every widget into its starting state: all All boxes checked with their ranges locked,
     * the quantity report at level 1, selections printed, and preview taken from the stored print
     * configuration. It must run only after every widget exists, because each set...Enabled call
     * touches several of them and cascades into the next group.
     */
    private void fillDefaults() {
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);

        cbAllCustomers.setSelected(true);
        // set default values
        try {
            // Both lookups use the current business unit's ID. If either throws, the error goes to
            // ExceptionHandler and the later assignments are skipped, so on a first run
            // minCustomer, maxCustomer or both remain null.
            minCustomer = ((Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null));
            maxCustomer = ((Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null));
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // This empties the two search fields again straight after they were filled. The fetched
        // customers therefore survive only in minCustomer and maxCustomer until All customers is
        // unchecked.
        setCustomerSelectionEnabled(false);

        cbAllProducts.setSelected(true);
        // setProductSelectionEnabled(false) ends in checkProductSelection, which checks cbAllSizes
        // and cbAllFinishingMethods and clears their combos. That is why finishing methods need no
        // separate setSelected call here.
        setProductSelectionEnabled(false);

        cbAllSizes.setSelected(true);
        // With no single product chosen, sizes cannot be narrowed, so the box is locked in its
        // checked state.
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);

        setFinishingMethodSelectionEnabled(false);

        // Radiobuttons
        btnGroupLevelsType.setSelectedValue(1);
        btnReportType.setSelectedValue(1);
        cbPagePerCustomer.setEnabled(false);

        cbSelections.setSelected(true);

        // Looks up a stored configuration by form name, quantity report file and workstation
        // settings. If none is found, preview defaults to on. The quantity file name is used for
        // this whichever report type is picked later.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
            "ReportCirculatingInventory", "CirculatingInventoryQty.rpt", ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

        // The default report type is quantity, which does not use a start date. The date is
        // therefore emptied and both it and its checkbox are locked until the history type is
        // chosen.
        dfStartDateHistory.setEnabled(false);
        dfStartDateHistory.clearField();
        cbStartDateHistory.setEnabled(false);
        cbStartDateHistory.setSelected(false);
    }

    /**
     * Model for the four level radio buttons. Each option value equals its position, 0 to 3, and
     * the chosen value is sent as PARAM_SHOWLEVEL only for the quantity report.
     * setEnablePageBreakCust treats 0 and 1 alike and 2 and 3 alike.
     */
    private class LevelsTypeRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * Loads the form's bundle into its own field, which shadows the outer res inside this
         * class.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportCirculatingInventoryForm_Res"); //$NON-NLS-1$

        LevelsTypeRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 0;
            optionText[0] = res.getString("TotalsLevel");
            optionValues[1] = 1;
            optionText[1] = res.getString("CustomerLevel");
            optionValues[2] = 2;
            optionText[2] = res.getString("DepartmentLevel");
            optionValues[3] = 3;
            optionText[3] = res.getString("ConsumptionLevel");
        }
    }

    /**
     * Values start at 1, not 0: in MyThread.run, 1 picks the quantity file and any other value
     * picks the history file. initializeMainPanel fetches these buttons as getRBButton(1) and
     * getRBButton(2), the same numbers as the values.
     */
    private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportCirculatingInventoryForm_Res"); //$NON-NLS-1$

        ReportTypeRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("CiculatingQty");
            optionValues[1] = 2;
            optionText[1] = res.getString("History");
        }
    }

    /**
     * Disabling clears both combos before locking them, so no hidden range remains. Enabling
     * selects the first and last entries so the default range spans the whole list; for example,
     * with 5 units the from combo gets index 0 and the to combo index 4.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (enabled == false) {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if (enabled == true) {
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling empties both fields and forces departments back to All and locked, which in turn
     * locks distribution points, since both depend on a single chosen customer. Enabling restores
     * the cached minCustomer and maxCustomer, then lets checkCustomerSelection decide whether
     * departments may be narrowed.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled == false) {

            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);

            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);

        }else {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Always ends in checkProductSelection. Toggling product selection either way therefore also
     * resets sizes and finishing methods to All.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (enabled == false) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
        checkProductSelection();
    }

    /**
     * Fills both combos from the from-product only. That covers both ends because
     * cbAllFinishingMethods can only be unchecked while from and to hold the same product. For
     * example, with 3 methods for that product, the from combo gets index 0 and the to combo index
     * 2. If either product is missing, the combos are enabled but not reloaded.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled) {
        if (enabled == false) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }
        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        if (enabled == true) {
            if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null) {
                cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
                cmbFromFinishingMethod.setSelectedIndex(0);
                cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
                cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
            }
        }
    }

    /**
     * Same scheme as finishing methods. Both size combos are loaded from the from-product's ID,
     * which is valid because cbAllSizes is enabled only when both product fields match. The range
     * then runs from the first to the last size in the list.
     */
    private void setSizeSelectionEnabled(boolean enabled) {
        if (enabled == false) {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);
        if (enabled == true) {
            if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null) {
                cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
                cmbFromSize.setSelectedIndex(0);
                cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
                cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
            }
        }
    }

    /**
     * Runs when either product field fires and at the end of setProductSelectionEnabled. It first
     * resets sizes and finishing methods to All and locked, then re-enables only their All
     * checkboxes, and only when both fields hold an equal product. Any narrowed size or finishing
     * range is therefore lost on every product change.
     */
    public void checkProductSelection() {

        cbAllSizes.setSelected(true);
        cbAllFinishingMethods.setSelected(true);

        setSizeSelectionEnabled(false);
        setFinishingMethodSelectionEnabled(false);

        // If one side is empty, equals is never reached; the else branch simply keeps both All
        // boxes locked.
        if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null) {

            cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
            cbAllFinishingMethods.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
        } else {
            cbAllSizes.setEnabled(false);
            if (cbAllSizes.isSelected() == true) {
                cmbFromSize.clearField();
                cmbToSize.clearField();
            }
            cbAllFinishingMethods.setEnabled(false);
            if (cbAllFinishingMethods.isSelected() == true) {
                cmbFromSize.clearField();
                cmbToSize.clearField();
            }
        }
    }

    /**
     * Disabling sets both combos to no selection and cascades, returning distribution points to
     * All and locked. Enabling loads both combos with the from-customer's departments by customer
     * ID, picks the first and last entries, then runs checkDepartmentSelection. Loading from one
     * customer is enough because cbAllDepartments is only enabled when both customer fields are
     * equal.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if (enabled == false) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);

            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);

        if (enabled == true) {
            // Without both customers there is nothing to load, so the combos are enabled with
            // whatever list they already hold.
            if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) {
                cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
                cmbFromDepartment.setSelectedIndex(0);
                cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
                cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
                checkDepartmentSelection();
            }
        }
    }

    /**
     * Every branch checks the department and distribution-point All boxes, locks distribution
     * points and clears both narrower ranges. The only difference is that cbAllDepartments stays
     * enabled when both fields hold an equal customer, so the user can then uncheck it to pick
     * departments.
     */
    public void checkCustomerSelection() {

        if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) {

            if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {

                cbAllDepartments.setSelected(true);
                cbAllDepartments.setEnabled(true);
                setDepartmentSelectionEnabled(false);

                cbAllDistributionPoints.setSelected(true);
                cbAllDistributionPoints.setEnabled(false);
                setDistributionPointSelectionEnabled(false);

            } else {
                cbAllDepartments.setSelected(true);
                cbAllDepartments.setEnabled(false);
                setDepartmentSelectionEnabled(false);

                cbAllDistributionPoints.setSelected(true);
                cbAllDistributionPoints.setEnabled(false);
                setDistributionPointSelectionEnabled(false);
            }
        } else {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);

            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }

    }

    /**
     * Enabling needs both customers and both departments. The list is loaded by the
     * from-customer's number and the from-department's number, not by IDs as departments are, and
     * both combos share that list: from gets the first entry and to the last.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (enabled == false) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        if (enabled == true) {
            if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null)
                && (cmbFromDepartment.getSelectedItem() != null) && (cmbToDepartment.getSelectedItem() != null)) {
                cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
                    ((Department) cmbFromDepartment.getSelectedItem()).getNumber());
                cmbFromDistributionPoint.setSelectedIndex(0);
                cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
                    ((Department) cmbFromDepartment.getSelectedItem()).getNumber());
                cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
            }
        }
    }

    /**
     * Fired by either department combo and at the end of setDepartmentSelectionEnabled(true). It
     * always resets distribution points to All, and it leaves their checkbox enabled only when
     * both combos hold an equal department.
     */
    public void checkDepartmentSelection() {
        if (cmbFromDepartment.getSelectedItem() != null && cmbToDepartment.getSelectedItem() != null) {
            if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
                cbAllDistributionPoints.setSelected(true);
                cbAllDistributionPoints.setEnabled(true);
                setDistributionPointSelectionEnabled(false);
            } else {
                cbAllDistributionPoints.setSelected(true);
                cbAllDistributionPoints.setEnabled(false);
                setDistributionPointSelectionEnabled(false);
            }
        } else {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
    }

    /**
     * Unchecking clears the typed date, so re-checking starts from an empty field. actionOk
     * ignores the field anyway while the box is unchecked.
     */
    private void setStartDateSelectionEnabled(boolean enabled) {
        if (enabled == false) {
            dfStartDateHistory.setEnabled(false);
            dfStartDateHistory.clearField();
        }
        if (enabled == true) {

            dfStartDateHistory.setEnabled(true);
        }
    }

    @Override
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportCirculatingInventoryForm_Res"); //$NON-NLS-1$

        // the business unit selection is only shown for the SGS database
        try {
            // Compared ignoring case. If the database code cannot be read, the error is reported
            // and the business-unit row is simply left out of the panel.
            isSGS =
                CustomerCode.SGS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            isSGS = false;
            ExceptionHandler.handle(e);
        }

        // Business unit selection
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Checking All clears and locks the combos; unchecking unlocks them with the whole
                // list as the range.
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        // Customer selection
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A change in either customer field re-evaluates whether departments may be
                // narrowed, and resets both narrower filters to All.
                checkCustomerSelection();
            }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The checkbox state is negated because "all" means the range fields must be
                // locked.
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        // Department Code selection
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Both department combos share this handler, so a change on either end re-decides
                // whether distribution points may be narrowed.
                checkDepartmentSelection();
            }
        });

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cmbToDepartment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkDepartmentSelection();
            }
        });

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        // Distributionpoint selection
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblTo"));
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("lblAll"));
        cbAllDistributionPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
            }
        });

        // Panel Product
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));

        // Product Code selection
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setNotNull(true);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A change in either product field resets sizes and finishing methods and decides
                // whether their All boxes can be unchecked.
                checkProductSelection();
            }
        });
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setNotNull(true);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkProductSelection();
            }
        });
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        // Size selection
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));
        cbAllSizes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        // Finishing method selection
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }
        });

        // Radiobuttons to select the levels-types
        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevels_Text"));
        // The level group's listener only governs the page-per-customer box; the level itself is
        // read in actionOk.
        btnGroupLevelsType = (new LevelsTypeRBBtnGroup()).createABSRBBtnGroup();
        btnGroupLevelsType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setEnablePageBreakCust(btnGroupLevelsType.getSelectedValue());
            }
        });

        // Radiobuttons to select the report types
        lblReportType = new JLabel();
        lblReportType.setText(res.getString("lblReportType_Text"));
        btnReportType = (new ReportTypeRBBtnGroup()).createABSRBBtnGroup();
        btnReportType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Switching the report type re-evaluates which of levels, reference date, page
                // break and start date apply.
                setEnableLevel(btnReportType.getSelectedValue());
            }
        });

        // reference date
        lblReferenceDate = new JLabel();
        lblReferenceDate.setText(res.getString("lblReferenceDate"));
        // The reference date is required only for the quantity report, which actionOk checks. The
        // history start date field created next has no label of its own; cbStartDateHistory sits
        // beside it in the layout.
        dfReferenceDate = new JABSDateField();

        // start date history
        dfStartDateHistory = new JABSDateField();

        // Panel Misc selection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        // CheckBoxes for Misc.- Settings
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbPagePerCustomer = new JABSCheckBox();
        cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
        cbStartDateHistory = new JABSCheckBox();
        cbStartDateHistory.setText(res.getString("lblStartDateHistory"));
        cbStartDateHistory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The start date field follows the checkbox directly: checked unlocks it,
                // unchecked clears it and locks it.
                setStartDateSelectionEnabled(cbStartDateHistory.isSelected());
            }
        });

        mainPanel = new ABSGridBagPanel();

        // Rows are counted in line. The last component of each row uses line++, so it still lands
        // on the current row and the next row starts one lower. With isSGS true, business units
        // take row 1, customers row 2 and the product heading row 5; with isSGS false, every row
        // moves up by one.
        int line = 1;
        if(isSGS){
            // Column scheme used by every range row: from label in column 1, from field spanning
            // columns 2 to 4, to label in 5, to field spanning 6 to 8, and the All box in column
            // 9.
            mainPanel.addComponent(lblFromBusinessUnit, line, 1);
            mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
            mainPanel.addComponent(lblToBusinessUnit, line, 5);
            mainPanel.addComponent(cmbToBusinessUnit, line, 6, 3, 1);
            mainPanel.addComponent(cbAllBusinessUnits, line++, 9, 1, 1);
        }

        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromDepartment, line, 1);
        mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, line, 5);
        mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromDistributionPoint, line, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, line, 2, 3, 1);
        mainPanel.addComponent(lblToDistributionPoint, line, 5);
        mainPanel.addComponent(cmbToDistributionPoint, line, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, line++, 9, 1, 1);

        // Section heading spanning all nine columns; it takes a row of its own, so the products
        // start one row below it.
        mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);

        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, line, 5);
        mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, line++, 9);

        mainPanel.addComponent(lblFromSize, line, 1);
        mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);
        mainPanel.addComponent(lblToSize, line, 5);
        mainPanel.addComponent(cmbToSize, line, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes, line++, 9);

        mainPanel.addComponent(lblFromFinishingMethod, line, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, line, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, line, 5);
        mainPanel.addComponent(cmbToFinishingMethod, line, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, line++, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);

        // Levels und Report Type left side
        mainPanel.addComponent(lblReportType, line, 1);
        mainPanel.addComponent(btnReportType.getRBButton(1), line, 2, 2, 1);
        // Misc. - Page Break Customer
        mainPanel.addComponent(cbPagePerCustomer, line++, 6, 3, 1);

        // reference date
        mainPanel.addComponent(lblReferenceDate, line, 2);
        mainPanel.addComponent(dfReferenceDate, line, 3);
        // Misc. - selections
        mainPanel.addComponent(cbSelections, line++, 6, 3, 1);

        // Levels und Report Type right side
        mainPanel.addComponent(lblShowLevel, line, 2);
        mainPanel.addComponent(btnGroupLevelsType.getRBButton(0), line, 3, 2, 1);
        // Misc. - preview
        mainPanel.addComponent(cbPreview, line++, 6, 3, 1);

        // Levels 1 to 3 each get a row of their own under level 0, indented to column 3 beneath
        // the levels label.
        mainPanel.addComponent(btnGroupLevelsType.getRBButton(1), line++, 3, 2, 1);

        mainPanel.addComponent(btnGroupLevelsType.getRBButton(2), line++, 3, 2, 1);

        mainPanel.addComponent(btnGroupLevelsType.getRBButton(3), line++, 3, 2, 1);

        // RadioButton history
        mainPanel.addComponent(btnReportType.getRBButton(2), line++, 2, 2, 1);
        mainPanel.addComponent(cbStartDateHistory, line, 2);
        mainPanel.addComponent(dfStartDateHistory, line++, 3);

        // Runs last, because it touches every widget created above and triggers the enable
        // cascades.
        fillDefaults();

    }

    /**
     * For quantity (1), levels and the reference date are unlocked. Level 1 clears and locks
     * page-per-customer and the start date, while any other level, including 0, unlocks
     * page-per-customer. For any other type (history), levels are locked and reset to 1,
     * page-per-customer is unlocked, the reference date is locked, and the start-date box is
     * unlocked but unchecked, so the start date must be opted into.
     */
    private void setEnableLevel(int reportType) {
        if (reportType == 1) { // QTY

            btnGroupLevelsType.setEnabled(true);
            if (btnGroupLevelsType.getSelectedValue() == 1) {
                cbPagePerCustomer.setEnabled(false);
                cbPagePerCustomer.setSelected(false);

                cbStartDateHistory.setEnabled(false);
                cbStartDateHistory.setSelected(false);
                // The start date field is only locked here, not cleared; actionOk ignores it while
                // cbStartDateHistory is unchecked.
                dfStartDateHistory.setEnabled(false);

            } else {
                cbPagePerCustomer.setEnabled(true);
            }

            dfReferenceDate.setEnabled(true);

        } else {
            btnGroupLevelsType.setEnabled(false);
            // Resetting to level 1 keeps the stored level at its default while the group is
            // locked. MyThread does not send a level for the history report.
            btnGroupLevelsType.setSelectedValue(1);
            cbPagePerCustomer.setEnabled(true);

            dfReferenceDate.setEnabled(false);

            cbStartDateHistory.setEnabled(true);
            cbStartDateHistory.setSelected(false);
            dfStartDateHistory.setEnabled(false);

        }

    }

    /**
     * Levels 0 and 1 uncheck and lock the box. Levels 2 and 3 unlock it without checking it,
     * leaving the choice to the user.
     */
    private void setEnablePageBreakCust(int levelValue) {
        if (levelValue <= 1) {
            cbPagePerCustomer.setEnabled(false);
            cbPagePerCustomer.setSelected(false);
        } else {
            cbPagePerCustomer.setEnabled(true);
        }
    }

    @Override
    public boolean actionOk() {
        // Business Unit code
        String minBusinessUnitCode;
        String maxBusinessUnitCode;

        // Customer
        long minCustomerNo;
        long maxCustomerNo;

        // Depertement
        long minDepartmentCode;
        long maxDepartmentCode;

        // Distribpoint
        long minDistributionPointNo = -1;
        long maxDistributionPointNo = -1;
        boolean isPageBreakPerCust = false;

        // Product Code
        String minProduct;
        String maxProduct;

        // Size Code
        String minSize;
        String maxSize;

        // Finishing Code
        String minFinishingMethod;
        String maxFinishingMethod;

        Date dateReference = null;
        Date dateStartDateHistory = null;

        // Collect the data from the dialog
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            }

            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
            }

            // Codes compare as strings, character by character. For example, from "B2" to "B10" is
            // rejected because '2' sorts after '1' at the second position, even though 2 < 10
            // numerically.
            if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Full-range text bounds: a single space sorts before digits and letters, and a run of
            // Z sorts after digits and uppercase letters.
            minBusinessUnitCode = " ";
            maxBusinessUnitCode = "ZZZZZZ";
        }


        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            }

            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            }

            // Customer numbers compare numerically, so from 120 to 95 is rejected and from 95 to
            // 120 passes.
            if (minCustomerNo > maxCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // All customers: from 0 up to a twelve-digit bound.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }

        if (!cbAllDepartments.isSelected()) {

            if (cmbFromDepartment.getSelectedItem() == null) {
                // The title key here is "Error", while the other groups use "msgError"; both are
                // read from the same bundle.
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            }

            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            }

            if (minDepartmentCode > maxDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartmentMethod"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // All departments: from 0 up to a six-digit bound, the same pair that distribution
            // points use.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }

        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_distributionpoint"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minDistributionPointNo = ((DistributionPoint) cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            }

            if (cmbToDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxDistributionPointNo = ((DistributionPoint) cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            }

            // Written as max < min, which rejects the same cases as min > max in the other groups;
            // equal values pass.
            if (maxDistributionPointNo < minDistributionPointNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999;
        }

        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minProduct = srfFromProduct.getSelectedProduct().getCode();
            }

            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxProduct = srfToProduct.getSelectedProduct().getCode();
            }

            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Product and size bounds use twelve Zs, while business units and finishing methods
            // use six. Each pair is passed to the report unchanged.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        if (!cbAllSizes.isSelected()) {

            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
            }

            if (cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
            }

            if (minSize.compareTo(maxSize) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }

        if (!cbAllFinishingMethods.isSelected()) {

            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
            }

            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
            }

            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }

        // The level is read even for the history report. setEnableLevel has reset it to 1 in that
        // case, and MyThread sends it only for type 1.
        int levelsType = btnGroupLevelsType.getSelectedValue();
        // Report Type
        int reportType = btnReportType.getSelectedValue();

        // reference date
        dateReference = dfReferenceDate.getSQLDate();

        // start datum History
        dateStartDateHistory = cbStartDateHistory.isSelected() ? dfStartDateHistory.getSQLDate() : null;

        // Only the quantity report requires a reference date. The history report passes without
        // one, and its start date is null when the checkbox is off.
        if ((reportType == 1 && dfReferenceDate.getSQLDate() == null)) {
            JOptionPane.showMessageDialog(this, res.getString("msgReferenceDate"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        // Read straight from the box. setEnablePageBreakCust and setEnableLevel have already
        // cleared it wherever it does not apply.
        isPageBreakPerCust = cbPagePerCustomer.isSelected();
        Language language = null;

        // Uses the user's current language only when it is flagged to translate descriptions;
        // otherwise it uses the language of the current business unit's plant.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
            language = ABSSettings.getCurrentLanguage();
        }
        else{
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        // reload the language from the database; on failure the unloaded one is used
        try {
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception e) {
        }
        // Only the code of the chosen language is passed on to the report.
        String languageCode = language.getCode();

        try {
            // Every value is copied into the thread now. Later edits in the dialog therefore
            // cannot change a report that is already running.
            new MyThread(minBusinessUnitCode, maxBusinessUnitCode, minCustomerNo, maxCustomerNo, minDepartmentCode,
                maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minProduct, maxProduct, minSize, maxSize,
                minFinishingMethod, maxFinishingMethod, levelsType, reportType, dateReference, dateStartDateHistory,
                isPageBreakPerCust, selections, preview, languageCode).start();
        } catch (Exception e) {
            // Only a failure to construct or start the thread lands here; errors while building or
            // printing the report are handled inside run.
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Carries one snapshot of the dialog's choices and builds the report off the thread that
     * called actionOk. Being a daemon, it does not keep the JVM alive if the application exits
     * while a report is still being produced.
     */
    private class MyThread extends Thread {
        // Business Unit code
        String minBusinessUnitCode;
        String maxBusinessUnitCode;

        // Customer
        long minCustomerNo;
        long maxCustomerNo;

        // Department
        long minDepartmentCode;
        long maxDepartmentCode;

        // Distributionpoint
        long minDistribPoint;
        long maxDistribPoint;
        boolean isPageBreakPerCust;

        // Product Code
        String minProduct;
        String maxProduct;

        // Size Code
        String minSize;
        String maxSize;

        // Finishing Code
        String minFinishingMethod;
        String maxFinishingMethod;

        // Other
        int levelsType;
        int reportType;
        boolean selections;
        boolean preview;
        String languageCode;
        Date dateReference;
        Date dateStartDateHistory;

        MyThread(String minBusinessUnitCode, String maxBusinessUnitCode, long minCustomerNo, long maxCustomerNo,
                long minDepartmentCode, long maxDepartmentCode, long minDistribPoint, long maxDistribPoint,
                String minProduct, String maxProduct, String minSize, String maxSize, String minFinishingMethod,
                String maxFinishingMethod, int levelsType, int reportType, Date dateReference, Date dateStartDateHistory,
                boolean isPageBreakPerCust, boolean selections, boolean preview, String languageCode)
            throws java.rmi.RemoteException {
            // Must happen before start(); Thread throws IllegalThreadStateException when setDaemon
            // is called on a started thread.
            setDaemon(true);

            this.minBusinessUnitCode = minBusinessUnitCode;
            this.maxBusinessUnitCode = maxBusinessUnitCode;

            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;

            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;

            this.minDistribPoint = minDistribPoint;
            this.maxDistribPoint = maxDistribPoint;
            
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;

            this.minSize = minSize;
            this.maxSize = maxSize;

            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;


            this.levelsType = levelsType;
            this.reportType = reportType;
            this.dateReference = dateReference;
            this.dateStartDateHistory = dateStartDateHistory;

            this.isPageBreakPerCust = isPageBreakPerCust;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Picks the .rpt file by reportType, where 1 means quantity and anything else means
         * history. It sets every range parameter as text, then the type-specific ones, then
         * registers a report run and prints or previews. Any exception is passed to
         * ExceptionHandler, and nothing is reported back to the dialog.
         */
        public void run() {
            try {
                ReportEngineNew ren = null;

                if (reportType == 1) {

                    ren = new ReportEngineNew(reportNameQty);
                }
                else{
                    ren = new ReportEngineNew(reportNameHistory);
                }

                // The text bounds go through unchanged, so with All business units checked the
                // report receives " " and "ZZZZZZ".
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnitCode);

                // Numbers become plain decimal text; with All customers checked the report
                // receives "0" and "999999999999".
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));

                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));

                ren.setParameter("{?PARAM_MIN_DISTRIBPOINT}", String.valueOf(minDistribPoint));
                ren.setParameter("{?PARAM_MAX_DISTRIBPOINT}", String.valueOf(maxDistribPoint));

                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_SIZECODE}", minSize);
                ren.setParameter("{?PARAM_MAX_SIZECODE}", maxSize);

                ren.setParameter("{?PARAM_MIN_FINMETHOD}", minFinishingMethod);
                ren.setParameter("{?PARAM_MAX_FINMETHOD}", maxFinishingMethod);

                // The reference date and level go only to the quantity report, and the start date
                // only to the history report. String.valueOf on a null Date yields the text
                // "null", which is what the history report receives when no start date was chosen.
                if (reportType == 1) {
                    ren.setParameter("{?PARAM_REFERENCEDATE}", String.valueOf(dateReference));
                    ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(levelsType));
                }
                if (reportType == 2) {
                    ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(dateStartDateHistory));
                }

                // Read from the settings at run time rather than captured with the other values
                // when the thread was created.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(isPageBreakPerCust));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // A run ID is obtained from the server by registering a list holding one freshly
                // constructed ReportParam; that ID is then handed to the report as its run
                // parameter.
                ReportParam rp = new ReportParam();
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                long reportRunID =
                    ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // The preview choice captured in actionOk decides between printing directly and
                // opening a preview through the same printing manager.
                if (preview == false) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

            } catch (Exception e) {
                // Errors are reported from the worker thread; actionOk has already returned true
                // by then.
                ExceptionHandler.handle(e);
            }
        }
    }

}
