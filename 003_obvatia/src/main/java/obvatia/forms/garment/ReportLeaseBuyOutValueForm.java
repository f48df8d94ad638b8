/*
 * Builds a dialog that gathers range filters for the lease/buy-out value report, checks them, and
 * runs the report on a background thread. initializeMainPanel creates every field, wires the
 * listeners, lays out the grid and then applies fillDefaults. Each "All" checkbox calls its
 * matching set*SelectionEnabled method, which either clears and disables its from/to pair or
 * enables it and fills in a default range. Picking a customer resets the four customer-dependent
 * rows, and picking products resets the finishing-method row. actionOk turns the dialog state into
 * min/max bounds, using wide fixed ranges where "All" is ticked, and looks up the customer's
 * language. It then hands everything to MyThread, which asks the server for a report-parameter ID,
 * sets the report parameters, and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog for the lease/buy-out value report
 */
public class ReportLeaseBuyOutValueForm extends ABSReportFormSelectionDialog {

    /**
     * Supplies every title, label and error text in the dialog. Only initializeMainPanel assigns
     * it, so any getString call needs that method to have run first.
     */
    ABSResourceBundle res;

    /***** UI Declarations ******/

    // wearer selection labels
    JABSFaddingLabel lblWearerSelection;

    // product selection labels
    JABSFaddingLabel lblProductSelections;

    // miscellaneous selection labels
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblCustomer;
    /**
     * The one choice that is always required: actionOk refuses to go on without it. Its customer
     * also feeds the department and function lists and the wearer filter, because those are loaded
     * per customer.
     */
    private JABSCustomerSearchField srfCustomer;

    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;

    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;

    /**
     * Every "All" checkbox in this dialog follows the same rule. While it is ticked, its from/to
     * pair is cleared and disabled, and actionOk sends a full default range instead of reading the
     * pair.
     */
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromWearer;
    /**
     * These search fields hold a WearerEmployment, and actionOk reads the wearer number from it to
     * build the wearer range.
     */
    private JABSWearerEmploymentSearchField srfFromWearer;

    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfToWearer;

    private JABSCheckBox cbAllWearers;

    private JLabel lblFromEmployment;
    /**
     * Accepts positive numbers only. actionOk further limits both employment values to the range 1
     * to 9.
     */
    private JABSNumberTextField fromEmployment;

    private JLabel lblToEmployment;

    private JABSNumberTextField toEmployment;

    private JABSCheckBox cbAllEmployments;

    private JLabel lblFromFunction;
    private WearerFunctionComboBox cmbFromFunction;

    private JLabel lblToFunction;
    private WearerFunctionComboBox cmbToFunction;

    private JABSCheckBox cbAllWearerFunctions;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;

    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;

    private JABSCheckBox cbAllProducts;

    private JLabel lblFromFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;

    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;

    /**
     * Starts disabled in fillDefaults. Only checkProductSelection enables it, and only when the
     * from and to products are the same product.
     */
    private JABSCheckBox cbAllFinishingMethods;

    private JLabel lblFromFlag;
    /**
     * The flag lists are loaded once in initializeMainPanel and are not reloaded when the customer
     * or product changes.
     */
    private FlagComboBox cmbFromFlag;

    private JLabel lblToFlag;
    private FlagComboBox cmbToFlag;

    private JABSCheckBox cbAllFlags;

    /**
     * When ticked, MyThread calls printPreview instead of print. fillDefaults takes its starting
     * state from the stored print configuration for this report.
     */
    private JABSCheckBox cbPreview;

    /**
     * Passed to the report as PARAM_SHOW_SELECTIONS.
     */
    private JABSCheckBox cbSelections;

    /**
     * Used to look up the print configuration. MyThread passes the same file name to
     * ReportEngineNew as a literal, so renaming the report means changing both places.
     */
    private static final String reportName = "LeaseBuyOutValue.rpt";

    /***** End of UI Declarations *****/

    /**
     * Constructs the Lease.BuyOut.Value report dialog, finding its parent and
     * setting the title
     *
     * @throws Exception an exception
     */
    public ReportLeaseBuyOutValueForm(Frame f) throws Exception {
        super(f);
        // getString needs res, which only initializeMainPanel sets, so that method must have run
        // before this line or the call fails on a null bundle.
        setTitle(res.getString("Wearer_Inventory"));
    }

    /** Sets the values of the combo boxes and checkboxes to its default values */
    private void fillDefaults() {
        // disable the component lists except for the combo products and finishing
        // methods and the flags
        try {
            // The four customer-dependent rows are reset inside this try, so an exception there is
            // passed to ExceptionHandler and the product, flag and miscellaneous defaults below
            // are still applied.
            cbAllDepartments.setSelected(true);
            cbAllWearers.setSelected(true);
            cbAllEmployments.setSelected(true);
            cbAllWearerFunctions.setSelected(true);
            setDepartmentSelectionEnabled(false);
            setWearerSelectionEnabled(false);
            setEmploymentSelectionEnabled(false);
            setFunctionSelectionEnabled(false);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // The product "All" box stays enabled so the user can untick it. Unticking it enables both
        // product search fields.
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);

        cbAllFinishingMethods.setSelected(true);
        // The finishing-method "All" box starts ticked and disabled. It only becomes changeable
        // after checkProductSelection sees two equal products.
        cbAllFinishingMethods.setEnabled(false);
        setFinishingMethodSelectionEnabled(false);

        cbAllFlags.setSelected(true);
        cbAllFlags.setEnabled(true);
        setFlagsSelectionEnabled(false);

        cbSelections.setSelected(true);

        // if no print configuration exists the preview checkbox is
        // selected by default
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
            "ReportLeaseBuyOutValue",
            reportName,
            ABSSettings.getWorkstationSettings());

        // If no configuration is stored (fpc is null), preview is ticked. If a stored
        // configuration has isPreview false, the box starts unticked and the report goes straight
        // to print.
        cbPreview.setSelected(fpc != null
                ? fpc.isPreview()
                : true);
    }

    /** Enables the finishingmethod combo boxes */
    private void setFinishingMethodSelectionEnabled(boolean enabled) {
        // The pair is cleared before it is disabled, so a disabled pair never keeps a stale
        // selection.
        if (!enabled) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }
        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        if (!enabled)
            return;

        // If either product is missing, the combos are enabled but left unfilled. actionOk then
        // treats their null items as " " and "ZZZZZZ".
        if (srfFromProduct.getSelectedProduct() == null)
            return;
        if (srfToProduct.getSelectedProduct() == null)
            return;

        // Both lists are loaded for the from-product. The "All" box that leads here is enabled
        // only when from and to product are equal, so both IDs are the same.
        cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
        cmbFromFinishingMethod.setSelectedIndex(0);

        cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
        // The from combo takes the first entry and the to combo the last, so the default covers
        // the whole list. For example, with four methods the to combo selects index 3.
        cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
    }

    /** Enables the product search fields */
    private void setProductSelectionEnabled(boolean enabled) {
        // Clearing before disabling ensures that ticking "All" again drops any product chosen
        // earlier.
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /** Enables the wearer functions combo boxes */
    private void setFunctionSelectionEnabled(boolean enabled) {
        // The same clear-then-disable pattern as the other rows. When the row is enabled, the
        // lists are loaded only if a customer is selected.
        if (!enabled) {
            cmbFromFunction.clearField();
            cmbToFunction.clearField();
        }
        cmbFromFunction.setEnabled(enabled);
        cmbToFunction.setEnabled(enabled);
        if (!enabled)
            return;

        // Without a customer the function combos stay enabled but empty. actionOk then maps their
        // null items to " " and "ZZZZZZ" rather than reporting an error.
        if (srfCustomer.getSelectedCustomer() == null)
            return;

        cmbFromFunction.refresh(srfCustomer.getSelectedCustomer().getID());
        cmbToFunction.refresh(srfCustomer.getSelectedCustomer().getID());

        cmbFromFunction.setSelectedIndex(0);
        // Selecting the first and the last entry gives the widest default function range for this
        // customer.
        cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize() - 1);
    }

    /** Enables the employment text fields */
    private void setEmploymentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            // The not-null requirement is dropped before clearing and set again on enable, so the
            // requirement applies only while the row is in use.
            fromEmployment.setNotNull(false);
            toEmployment.setNotNull(false);
            fromEmployment.clearField();
            toEmployment.clearField();
        }
        fromEmployment.setEnabled(enabled);
        toEmployment.setEnabled(enabled);
        if (!enabled)
            return;

        fromEmployment.setNotNull(true);
        toEmployment.setNotNull(true);
        // When the row is enabled, it defaults to 1 through 5. Both values lie inside the 1 to 9
        // range that actionOk accepts.
        fromEmployment.setValue(1L);
        toEmployment.setValue(5L);
    }

    /** Enables the wearer search fields */
    private void setWearerSelectionEnabled(boolean enabled) {
        // Fields are disabled first, then emptied through setPersistentObject(null) so that
        // actionOk finds no wearer left over from before.
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);
        if (!enabled) {
            srfFromWearer.setNotNull(false);
            srfToWearer.setNotNull(false);
            srfFromWearer.setPersistentObject(null);
            srfToWearer.setPersistentObject(null);
        }

        if (!enabled)
            return;

        srfFromWearer.setNotNull(true);
        srfToWearer.setNotNull(true);

        // The wearer search is limited to the selected customer. If no customer is selected yet,
        // null is passed as the filter.
        srfFromWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
        srfToWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
    }

    /** Enables the depatment combo boxes */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        // Disabling empties both combos with setSelectedItem(null) and drops the not-null
        // requirement, in line with the other rows.
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (!enabled) {
            cmbFromDepartment.setNotNull(false);
            cmbToDepartment.setNotNull(false);
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        if (!enabled)
            return;

        cmbFromDepartment.setNotNull(true);
        cmbToDepartment.setNotNull(true);

        // The not-null requirement is already set at this point, even when no customer is selected
        // and the lists stay unfilled.
        if (srfCustomer.getSelectedCustomer() == null)
            return;

        cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
        cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
        // The department range defaults to the first department as the from value and the last one
        // as the to value.
        cmbFromDepartment.setSelectedIndex(0);
        cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
    }

    /** Enables the flag combo boxes */
    private void setFlagsSelectionEnabled(boolean enabled) {
        // The flag lists were filled at creation, so enabling only needs to select the first and
        // last entries.
        if (!enabled) {
            cmbFromFlag.clearField();
            cmbToFlag.clearField();
        }
        cmbFromFlag.setEnabled(enabled);
        cmbToFlag.setEnabled(enabled);

        if (!enabled)
            return;
        cmbFromFlag.setSelectedIndex(0);
        cmbToFlag.setSelectedIndex(cmbToFlag.getModel().getSize() - 1);
    }

    /**
     * Initializes the main panel
     *
     * @throws Exception an exception
     */
    public void initializeMainPanel() throws Exception {
        // Loaded before any component is built, because every setText call below reads from it.
        res = ABSResourceBundle.getBundle("ReportResValuePerWearerForm_Res");

        // wearer selection label
        lblWearerSelection = new JABSFaddingLabel();
        lblWearerSelection.setText(res.getString("Wearer_Selection"));

        // Customer
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("Customer"));

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setNotNull(true);

        // Each change of customer calls checkCustomerSelection, which resets the department,
        // wearer, employment and function rows to "All".
        srfCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        // Department selection
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_Department"));

        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.setNotNull(true);

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));

        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);

        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));

        // Each "All" listener passes the inverted checkbox state, so ticking disables the pair and
        // unticking enables and fills it.
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        // Wearer selection
        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("From_Wearer"));

        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromWearer.setFilterForActive(false);

        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("to"));

        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.setFilterForActive(false);

        linkFromToField(srfFromWearer, srfToWearer);

        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("All"));

        cbAllWearers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });

        // Employment selection
        lblFromEmployment = new JLabel();
        lblFromEmployment.setText(res.getString("From_Employment"));

        fromEmployment = new JABSNumberTextField();
        // Both employment fields are positive-only and required. The required mark is switched off
        // again while "All" is ticked.
        fromEmployment.setPositive(true);
        fromEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        fromEmployment.setNotNull(true);

        lblToEmployment = new JLabel();
        lblToEmployment.setText(res.getString("to"));

        toEmployment = new JABSNumberTextField();
        toEmployment.setPositive(true);
        toEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        toEmployment.setNotNull(true);

        cbAllEmployments = new JABSCheckBox();
        cbAllEmployments.setText(res.getString("All"));

        cbAllEmployments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
            }
        });

        // Function selection
        lblFromFunction = new JLabel();
        lblFromFunction.setText(res.getString("From_Function"));

        cmbFromFunction = WearerFunctionComboBox.createComboBox();
        cmbFromFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFunction = new JLabel();
        lblToFunction.setText(res.getString("to"));

        cmbToFunction = WearerFunctionComboBox.createComboBox();
        cmbToFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromFunction, cmbToFunction);

        cbAllWearerFunctions = new JABSCheckBox();
        cbAllWearerFunctions.setText(res.getString("All"));

        cbAllWearerFunctions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
            }
        });

        // Product selection label
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));

        // Product selection
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));

        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct
                .setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfFromProduct.setType('B');
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Both product fields call checkProductSelection. It does nothing until both products are
        // set, and then recalculates the finishing-method row.
        srfFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct
                .setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfToProduct.setType('B');
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        srfToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        // The product pair is linked the same way as the department, wearer, function,
        // finishing-method and flag pairs.
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));

        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        // FinishingMethod selection
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("From_Finishing_Method"));

        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("to"));

        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("All"));

        cbAllFinishingMethods.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }
        });

        // Flag selection
        lblFromFlag = new JLabel();
        lblFromFlag.setText(res.getString("lblFromFlag_Text"));

        cmbFromFlag = FlagComboBox.createComboBox();
        cmbFromFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFlag.refresh(1);

        lblToFlag = new JLabel();
        lblToFlag.setText(res.getString("lblToFlag_Text"));

        cmbToFlag = FlagComboBox.createComboBox();
        cmbToFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFlag.refresh(1);

        linkFromToField(cmbFromFlag, cmbToFlag);

        cbAllFlags = new JABSCheckBox();
        cbAllFlags.setText(res.getString("All"));

        cbAllFlags.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFlagsSelectionEnabled(!cbAllFlags.isSelected());
            }
        });

        // miscellaneous options
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        // create preview checkbox
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        // creat selections checkbox
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        // Each selection row places its label, from field, "to" label, to field and "All" box in
        // the same grid pattern. Section headings span the full width with horizontal fill.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblWearerSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblCustomer, 2, 1);
        mainPanel.addComponent(srfCustomer, 2, 2, 3, 1);

        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

        mainPanel.addComponent(lblFromWearer, 4, 1);
        mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, 4, 5);
        mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);

        mainPanel.addComponent(lblFromEmployment, 5, 1);
        mainPanel.addComponent(fromEmployment, 5, 2, 3, 1);
        mainPanel.addComponent(lblToEmployment, 5, 5);
        mainPanel.addComponent(toEmployment, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllEmployments, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromFunction, 6, 1);
        mainPanel.addComponent(cmbFromFunction, 6, 2, 3, 1);
        mainPanel.addComponent(lblToFunction, 6, 5);
        mainPanel.addComponent(cmbToFunction, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllWearerFunctions, 6, 9, 1, 1);

        mainPanel.addFilledComponent(lblProductSelections, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromProduct, 9, 1);
        mainPanel.addComponent(srfFromProduct, 9, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 9, 5);
        mainPanel.addComponent(srfToProduct, 9, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 9, 9, 1, 1);

        mainPanel.addComponent(lblFromFinishingMethod, 10, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 10, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, 10, 5);
        mainPanel.addComponent(cmbToFinishingMethod, 10, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 10, 9, 1, 1);

        mainPanel.addComponent(lblFromFlag, 11, 1);
        mainPanel.addComponent(cmbFromFlag, 11, 2, 3, 1);
        mainPanel.addComponent(lblToFlag, 11, 5);
        mainPanel.addComponent(cmbToFlag, 11, 6, 3, 1);
        mainPanel.addComponent(cbAllFlags, 11, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(cbPreview, 13, 1, 3, 1);
        mainPanel.addComponent(cbSelections, 14, 1, 3, 1);

        // Must run last, because it touches nearly every component created above. Calling it
        // earlier would hit fields that are still null.
        fillDefaults();
    }

    /**
     * Checks the rows in a fixed order: customer, department, wearer, employment, function,
     * product, finishing method, flag. The first failure shows an error and returns false. On
     * success it starts MyThread and returns true without waiting for the report to finish.
     */
    public boolean actionOk() {
        if (srfCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The customer number goes to the report, while the customer ID is used for the language
        // lookup and the server call in MyThread.
        long customerNo = srfCustomer.getSelectedCustomer().getNumber();

        boolean allDepartments = cbAllDepartments.isSelected();
        long minDepartmentCode;
        long maxDepartmentCode;
        // Both departments must be chosen, and the to number may not be below the from number. For
        // example, 3 to 7 passes but 7 to 3 is rejected.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Minimum_Department"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // The combo items are Department objects, and their numbers are what get compared
                // and sent.
                minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            }
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Department"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            }
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Department1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With "All" ticked, the range 0 to 999999 is sent instead of real department numbers.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999L;
        }

        boolean allWearers = cbAllWearers.isSelected();
        long minWearerNo;
        long maxWearerNo;
        if (!cbAllWearers.isSelected()) {
            // Both wearers are required and must be in ascending wearer-number order, just like
            // departments.
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Minimum_Wearer_must"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
            }
            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Wearer_must"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            }
            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Wearer1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With "All" ticked, a 0 to 999999999999 range is sent in place of real wearer
            // numbers.
            minWearerNo = 0;
            maxWearerNo = 999999999999L;
        }

        boolean allEmployments = cbAllEmployments.isSelected();
        int minEmployment;
        int maxEmployment;
        if (!cbAllEmployments.isSelected()) {
            // The long field value is cast to int, and both values must lie in 1 to 9. For
            // example, 0 or 10 is rejected, and from 6 to 4 fails the order check below.
            minEmployment = (int) fromEmployment.getValue();
            if (minEmployment < 1 || minEmployment > 9) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Minimum_Employment"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxEmployment = (int) toEmployment.getValue();
            if (maxEmployment < 1 || maxEmployment > 9) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Employment"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (maxEmployment < minEmployment) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Employment1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With "All" ticked the range is 0 to 9, one wider at the bottom than a user may
            // enter.
            minEmployment = 0;
            maxEmployment = 9;
        }

        boolean allFunctions = cbAllWearerFunctions.isSelected();
        String minFunctionCode;
        String maxFunctionCode;
        // An empty function combo is not an error here. It falls back to " " or "ZZZZZZ", and only
        // the order of the two codes is checked.
        if (!cbAllWearerFunctions.isSelected()) {
            if (cmbFromFunction.getSelectedItem() != null)
                minFunctionCode = ((WearerFunction) cmbFromFunction.getSelectedItem()).getCode();
            else
                minFunctionCode = " ";

            if (cmbToFunction.getSelectedItem() != null)
                maxFunctionCode = ((WearerFunction) cmbToFunction.getSelectedItem()).getCode();
            else
                maxFunctionCode = "ZZZZZZ";

            // This is a lexicographic String compare. For example, from "B" to "A" is rejected,
            // and " " sorts before any code starting with a digit or letter.
            if (minFunctionCode.compareTo(maxFunctionCode) > 0) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Wearer_Function"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minFunctionCode = " ";
            maxFunctionCode = "ZZZZZZ";
        }

        boolean allProducts = cbAllProducts.isSelected();
        boolean allFinishing = cbAllFinishingMethods.isSelected();
        String minProductCode;
        String maxProductCode;
        String minFinishingMethodCode;
        String maxFinishingMethodCode;
        // Finishing methods are read only when specific products are chosen. If "All" products is
        // ticked, the finishing range is forced wide as well.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Minimum_Product_must"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minProductCode = srfFromProduct.getSelectedProduct().getCode();
            }

            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Product_must"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxProductCode = srfToProduct.getSelectedProduct().getCode();
            }

            if (minProductCode.compareTo(maxProductCode) > 0) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("Maximum_Product1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Finishing codes fall back to " " and "ZZZZZZ" for empty combos, then must be in
            // ascending order, like function codes.
            if (!cbAllFinishingMethods.isSelected()) {
                if (cmbFromFinishingMethod.getSelectedItem() != null)
                    minFinishingMethodCode = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
                else
                    minFinishingMethodCode = " ";

                if (cmbToFinishingMethod.getSelectedItem() != null)
                    maxFinishingMethodCode = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
                else
                    maxFinishingMethodCode = "ZZZZZZ";

                if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0) {
                    JOptionPane.showMessageDialog(
                        this,
                        res.getString("Maximum_Finishing_Method1"),
                        res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } else {
                minFinishingMethodCode = " ";
                maxFinishingMethodCode = "ZZZZZZ";
            }
        } else {
            // With all products ticked, the product and finishing-method bounds become the fixed "
            // " and "ZZZZZZ" pair.
            minProductCode = " ";
            maxProductCode = "ZZZZZZ";
            minFinishingMethodCode = " ";
            maxFinishingMethodCode = "ZZZZZZ";
        }

        boolean allFlags = cbAllFlags.isSelected();
        String minFlag;
        String maxFlag;
        // When flags are restricted, both flag combos must hold a Flag. The from flag is checked
        // first, so only one message is shown.
        if (!cbAllFlags.isSelected()) {
            if (cmbFromFlag.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("From_flag_should_be"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (cmbToFlag.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(
                    this,
                    res.getString("To_flag_should_be"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minFlag = ((Flag) cmbFromFlag.getSelectedItem()).getCode();
                maxFlag = ((Flag) cmbToFlag.getSelectedItem()).getCode();
            }
        } else {
            minFlag = " ";
            maxFlag = "ZZZZZZ";
        }

        // Today's date, built from the current clock time, is passed to MyThread.
        Date resValueDate = new Date(System.currentTimeMillis());

        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();

        // Get language for our customer.
        long customerID = srfCustomer.getSelectedCustomer().getID();
        String languageCode;
        try {
            languageCode = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(customerID).getCode();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        // Launch a new thread for this report.
        try {
            // All values checked above are copied into the thread at this point, so later edits in
            // the dialog do not affect this run.
            new MyThread(
                customerID,
                customerNo,
                allDepartments,
                minDepartmentCode,
                maxDepartmentCode,
                allWearers,
                minWearerNo,
                maxWearerNo,
                allEmployments,
                minEmployment,
                maxEmployment,
                allFunctions,
                minFunctionCode,
                maxFunctionCode,
                allProducts,
                minProductCode,
                maxProductCode,
                allFinishing,
                minFinishingMethodCode,
                maxFinishingMethodCode,
                allFlags,
                minFlag,
                maxFlag,
                resValueDate,
                preview,
                selections,
                languageCode).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Resets the finishing method selection once both products are set; it can
     * only be changed when from and to product are the same
     */
    public void checkProductSelection() {
        // Nothing happens until both products are set. After that, every product change puts the
        // finishing-method row back to "All" and clears it.
        if (srfFromProduct.getSelectedProduct() == null)
            return;
        if (srfToProduct.getSelectedProduct() == null)
            return;

        cbAllFinishingMethods.setSelected(true);
        // The finishing-method "All" box is enabled only when both fields hold the same product,
        // as decided by equals. With two different products it stays ticked and locked.
        if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
            cbAllFinishingMethods.setEnabled(true);
        else
            cbAllFinishingMethods.setEnabled(false);
        setFinishingMethodSelectionEnabled(false);
    }

    /** Resets the wearer selections to "all" when a customer is selected */
    public void checkCustomerSelection() {
        // A null customer leaves the rows as they are. Otherwise, all four customer-dependent rows
        // are ticked to "All", their boxes are enabled, and their pairs are cleared, so no
        // department, wearer or function from another customer remains.
        if (srfCustomer.getSelectedCustomer() == null)
            return;

        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);
        cbAllEmployments.setSelected(true);
        cbAllWearerFunctions.setSelected(true);
        cbAllDepartments.setEnabled(true);
        cbAllWearers.setEnabled(true);
        cbAllEmployments.setEnabled(true);
        cbAllWearerFunctions.setEnabled(true);
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
        setEmploymentSelectionEnabled(false);
        setFunctionSelectionEnabled(false);
    }

    /**
     * A worker thread that carries a fixed snapshot of the checked bounds from actionOk. It makes
     * the server call and does the printing away from the thread that handled the click.
     */
    private class MyThread extends Thread {
        long customerID;
        long customerNo;

        boolean allDepartments;
        long minDepartment;
        long maxDepartment;

        boolean allWearers;
        long minWearer;
        long maxWearer;

        boolean allEmployments;
        int minEmployment;
        int maxEmployment;

        boolean allFunctions;
        String minFunction;
        String maxFunction;

        boolean allProducts;
        String minProduct;
        String maxProduct;

        boolean allFinishing;
        String minFinishing;
        String maxFinishing;

        boolean allFlags;
        String minFlag;
        String maxFlag;

        boolean preview;
        boolean selections;

        String languageCode;

        MyThread(
            long customerID,
            long customerNo,
            boolean allDepartments,
            long minDepartmentCode,
            long maxDepartmentCode,
            boolean allWearers,
            long minWearerNo,
            long maxWearerNo,
            boolean allEmployments,
            int minEmployment,
            int maxEmployment,
            boolean allFunctions,
            String minFunctionCode,
            String maxFunctionCode,
            boolean allProducts,
            String minProductCode,
            String maxProductCode,
            boolean allFinishing,
            String minFinishingMethodCode,
            String maxFinishingMethodCode,
            boolean allFlags,
            String minFlag,
            String maxFlag,
            Date resValueDate,
            boolean preview,
            boolean selections,
            String languageCode) throws RemoteException {
            // Set as a daemon thread, so a report still running does not keep the JVM alive on
            // exit.
            setDaemon(true);

            this.customerID = customerID;
            this.customerNo = customerNo;

            this.allDepartments = allDepartments;
            this.minDepartment = minDepartmentCode;
            this.maxDepartment = maxDepartmentCode;

            this.allWearers = allWearers;
            this.minWearer = minWearerNo;
            this.maxWearer = maxWearerNo;

            this.allEmployments = allEmployments;
            this.minEmployment = minEmployment;
            this.maxEmployment = maxEmployment;

            this.allFunctions = allFunctions;
            this.minFunction = minFunctionCode;
            this.maxFunction = maxFunctionCode;

            this.allProducts = allProducts;
            this.minProduct = minProductCode;
            this.maxProduct = maxProductCode;

            this.allFinishing = allFinishing;
            this.minFinishing = minFinishingMethodCode;
            this.maxFinishing = maxFinishingMethodCode;

            this.allFlags = allFlags;
            this.minFlag = minFlag;
            this.maxFlag = maxFlag;

            this.preview = preview;
            this.selections = selections;

            this.languageCode = languageCode;
        }

        /**
         * Runs in two steps: first it obtains a report-parameter ID from the server using the full
         * selection, then it passes that ID together with the readable bounds to the report
         * engine.
         */
        public void run() {
            // The thread has no caller to return an error to, so any failure from the server call
            // or from printing is shown to the user in a dialog.
            try {

                // Get a Report Parameter ID for Printing.
                long reportParamID =
                    ProxyAppServer.getInstance().getScanMgr().getReportParamsForLeaseBuyOutReport(
                        customerID,
                        allDepartments,
                        minDepartment,
                        maxDepartment,
                        allWearers,
                        minWearer,
                        maxWearer,
                        allEmployments,
                        minEmployment,
                        maxEmployment,
                        allFunctions,
                        minFunction,
                        maxFunction,
                        allProducts,
                        minProduct,
                        maxProduct,
                        allFinishing,
                        minFinishing,
                        maxFinishing,
                        allFlags,
                        minFlag,
                        maxFlag);

                // The file name must match reportName, which fillDefaults uses to find the print
                // configuration.
                ReportEngineNew ren = new ReportEngineNew("LeaseBuyOutValue.rpt");
                ren.setParameter("{?PARAM_REPORTPARAM_ID}", String.valueOf(reportParamID));
                // The report receives the customer number, while the server call above received
                // the customer ID.
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartment));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartment));
                ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearer));
                ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearer));
                ren.setParameter("{?PARAM_MIN_EMPLOYMENT}", String.valueOf(minEmployment));
                ren.setParameter("{?PARAM_MAX_EMPLOYMENT}", String.valueOf(maxEmployment));
                // String.valueOf on a null String produces the text "null". Here the code bounds
                // are never null, because actionOk always fills them.
                ren.setParameter("{?PARAM_MIN_FUNCTION}", String.valueOf(minFunction));
                ren.setParameter("{?PARAM_MAX_FUNCTION}", String.valueOf(maxFunction));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_FINMETHOD}", String.valueOf(minFinishing));
                ren.setParameter("{?PARAM_MAX_FINMETHOD}", String.valueOf(maxFinishing));
                ren.setParameter("{?PARAM_MIN_FLAGCODE}", String.valueOf(minFlag));
                ren.setParameter("{?PARAM_MAX_FLAGCODE}", String.valueOf(maxFlag));
                // Sent as the text "true" or "false", taken from the Print_Selections checkbox.
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                // The preview flag captured from cbPreview decides between sending the report
                // straight to the printer and opening a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);

            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "Error");
            }
        };
    }
}
