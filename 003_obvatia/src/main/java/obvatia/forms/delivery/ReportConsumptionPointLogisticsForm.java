/*
 * Collects customer, department, distribution point, product group and product ranges, plus print
 * options, in a dialog and starts a report for them. initializeMainPanel builds the widgets, wires
 * their listeners and calls fillDefaults. The listeners keep the narrower ranges locked to "All"
 * until the range above them is a single item. A single customer opens the department range, and a
 * single department opens the distribution point range. actionOk checks each range and turns every
 * "All" choice into wide numeric or text bounds. It then hands the values to a daemon MyThread,
 * which sets the report parameters, records a report run on the server, and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This form prints the consumption point delivery report.
 */
@SuppressWarnings("serial")
public class ReportConsumptionPointLogisticsForm extends ABSReportFormSelectionDialog {
    /**
     * Resource bundle for every label and error text, loaded in initializeMainPanel; any code
     * reading it before that method has run would meet null.
     */
    ABSResourceBundle res;
    /**
     * Read from the server setting FREEOFCHARGECPL; only the value 2 adds the overuse checkbox to
     * the panel, and 1 is used when the setting cannot be read.
     */
    int freeOfChargeCPL; // value identifier for free of charge

    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;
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
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbPagePerCustomer;
    private JABSCheckBox cbPagePerDistributionPoint;

    private JABSCheckBox cbPrintFixedRentQty;
    private JABSCheckBox cbOveruse;
    private JABSCheckBox cbCustomerLanguage;
    private LanguageComboBox cmbLanguage;
    private JABSCheckBox cbShowOnlyActive;
    private JABSDateField dfActiveDate;

    /**
     * Default report file; also the key used to look up the saved preview setting in fillDefaults.
     */
    static private String reportName = "StandardDelivery.rpt";
    /**
     * Report file used instead of reportName when the overuse checkbox is ticked.
     */
    static private String reportName2 = "Overuse.rpt";

    // Utility variables
    Customer minCustomer;
    /**
     * minCustomer and maxCustomer hold the lowest and highest customers fetched in fillDefaults;
     * they restore the customer fields when "All" is unticked, and let actionOk widen a range that
     * matches them exactly. Both stay null if the fetch fails.
     */
    Customer maxCustomer;

    /**
     * Constructor
     *
     * @param f Frame
     */
    public ReportConsumptionPointLogisticsForm(Frame f) throws Exception {
        // The title is set right after the superclass constructor and uses res, which is only
        // assigned in initializeMainPanel, so that method must already have run when this line is
        // reached.
        super(f);
        setTitle(res.getString("Consumption_Point"));
    }

    /**
     * Enables or disables all customer selection fields
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        // Turning the customer range off clears both search fields and forces departments and
        // distribution points back to "All" with their checkboxes disabled, because narrower
        // ranges only make sense inside one customer.
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
        // When enabled, the fields are refilled with the stored lowest and highest customer
        // instead of being left blank. checkCustomerSelection then decides whether the department
        // range may be opened.
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Enables or disables all department selection fields
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        // Disabling empties both combos, so that actionOk never reads a stale department while
        // "All" is ticked.
        if (!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            // Departments are listed per customer, so without a selected customer at both ends the
            // combos stay disabled even though enabling was requested.
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
                cmbFromDepartment.setEnabled(false);
                cmbToDepartment.setEnabled(false);
                return;
            }
            // Both combos are loaded with the departments of the "from" customer; the department
            // "All" checkbox is only enabled when from and to customer are equal, so this is the
            // single selected customer.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            // The "to" combo gets the last entry, sized from the "from" model. Both lists were
            // just loaded from the same customer, so the sizes match. Example: with departments
            // 10, 20 and 30 the range starts as 10 to 30.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            // Checked after the combos are filled, so that the distribution point "All" checkbox
            // is enabled only when the default range covers a single department.
            checkDepartmentSelection();
        }
    }

    /**
     * Enables or disables all Distribution Point selection fields
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        // Disabling clears both combos, mirroring the department handling.
        if (!enabled) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (enabled) {
            // Distribution points depend on a department, so the combos stay disabled unless both
            // department ends are chosen.
            if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
                cmbFromDistributionPoint.setEnabled(false);
                cmbToDistributionPoint.setEnabled(false);
                return;
            }
            // Both lists come from the "from" department; checkDepartmentSelection only enables
            // this level when from and to department are the same item.
            cmbFromDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(((Department) cmbFromDepartment.getSelectedItem()).getID());
            // Defaults to the full list: first entry to last entry.
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
        }
    }

    /**
     * Enables or disables all product group selection fields
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        // Disabling clears both product group combos; enabling leaves the lists in place and only
        // preselects the ends.
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if (enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            // Preselects the widest range, from the first to the last group in the "to" combo's
            // list.
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Enables or disables all product selection fields
     */
    private void setProductSelectionEnabled(boolean enabled) {
        // Only disabling clears the search fields; enabling leaves them empty, so the user must
        // pick both products before actionOk accepts the range.
        if (enabled) {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        } else {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    /**
     * Sets default values to all fields
     */
    private void fillDefaults() {
        // Sets each control to its starting state and leaves the product and lower levels locked
        // to "All". Customer lookups run first, because the department checkbox state depends on
        // their result.
        try {
            // Both calls use the same argument list; their results become the initial customer
            // range and the reference that actionOk compares against to widen the range.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } catch (Exception e) {
            // A failing lookup is reported but does not abort the defaults; the customer fields
            // then stay as they were and the min/max fields keep their previous values.
            ExceptionHandler.handle(e);
        }
        cbAllCustomers.setSelected(false);

        // Departments start as "All". The checkbox is usable only when the lowest and highest
        // customer are one and the same customer, the same single-customer rule used by
        // checkCustomerSelection.
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled((minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer)));
        setDepartmentSelectionEnabled(false);

        // Distribution points always start locked, since the department range starts as "All".
        cbAllDistributionPoints.setSelected(true);
        cbAllDistributionPoints.setEnabled(false);
        setDistributionPointSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);

        // Print options: selections are printed by default, and the page break options start off.
        cbSelections.setSelected(true);
        // Looks up a saved print configuration for this form and the standard report on this
        // workstation. Its preview flag is used if one exists; otherwise preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
            .hasPrintConfiguration("ReportConsumptionPointLogistics", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        cbPagePerCustomer.setSelected(false);
        cbPagePerDistributionPoint.setSelected(false);

        // Optional filters start off. The language combo is made nullable before being cleared, so
        // that the empty value is allowed while the filter is unused.
        cbPrintFixedRentQty.setSelected(false);
        cbCustomerLanguage.setSelected(false);
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);
        cbShowOnlyActive.setSelected(false);
        dfActiveDate.clearField();
        dfActiveDate.setEnabled(false);
        cbOveruse.setSelected(false);
    }

    /**
     * Initializes form components
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // Set before the server call so that the field has a value even if the call throws; the
        // catch block sets it again explicitly.
        freeOfChargeCPL = 1; // default setting value

        try {
            freeOfChargeCPL = ProxyAppServer.getInstance().getIntegerSettingValue("FREEOFCHARGECPL");

        } catch (Exception e) {
            ExceptionHandler.handle(e);

            freeOfChargeCPL = 1;
        }

        // Create components
        res = ABSResourceBundle.getBundle("ReportConsumptionPointLogisticsForm_Res");
        // The section headers use JABSFaddingLabel, while the individual field labels are plain
        // JLabels.
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("Customer_Selection"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        srfFromCustomer = new JABSCustomerSearchField();
        // Each from/to field is marked not-null and is restricted to the current business unit's
        // ID. The from and to fields are also linked by linkFromToField.
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
        // The from and to customer fields share checkCustomerSelection, which returns early until
        // both ends hold a customer.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());

        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        // The listener passes the inverted checkbox state, so ticking "All" disables and clears
        // the range fields, and unticking restores and re-enables them.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_Department"));
        // Department combos start empty; they are only filled by setDepartmentSelectionEnabled
        // once a single customer is chosen.
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Changing either department end re-runs checkDepartmentSelection, which locks
        // distribution points to "All" again.
        cmbFromDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("From_Consumption"));
        // The distribution point combos have no change listener, because no lower level depends on
        // them.
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setNotNull(true);
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("to"));
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDistributionPoint.setNotNull(true);
        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("All"));
        cbAllDistributionPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
            }
        });
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("From_Product_Group"));
        // Product group combos are created without a customer filter and limited to the business
        // unit. checkCustomerSelection later reloads them per customer.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.setFilterForBU(true);
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.setFilterForBU(true);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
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
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        // Product search fields have no listener of their own; only the "All" checkbox toggles
        // them.
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));
        cbPagePerCustomer = new JABSCheckBox();
        cbPagePerCustomer.setText(res.getString("New_Page_Per_Customer"));
        cbPagePerDistributionPoint = new JABSCheckBox();
        cbPagePerDistributionPoint.setText(res.getString("New_Page_Per"));

        cbPrintFixedRentQty = new JABSCheckBox();
        cbPrintFixedRentQty.setText(res.getString("Print_Fixed_Rent_Qty"));
        cbCustomerLanguage = new JABSCheckBox();
        cbCustomerLanguage.setText(res.getString("Only_Print_Report_for"));
        // The listener refers to cmbLanguage, which is assigned below. It works because the field
        // is read only when the checkbox fires, after initializeMainPanel has finished.
        cbCustomerLanguage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbCustomerLanguage.isSelected()) {
                    cmbLanguage.setEnabled(true);
                    cmbLanguage.setNotNull(true);
                    // When the filter is ticked, the combo is filled and preselected with the
                    // user's current language if that language translates descriptions, otherwise
                    // with the plant language of the current business unit. actionOk uses the same
                    // rule when the filter is off.
                    cmbLanguage.refresh(new SelectionCriteria());
                    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
                    } else {
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
                    }
                } else {
                    // Unticking makes the combo nullable again before clearing it, so the empty
                    // state is valid.
                    cmbLanguage.setNotNull(false);
                    cmbLanguage.setSelectedItem(null);
                    cmbLanguage.setEnabled(false);
                }
            }
        });
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(false);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbShowOnlyActive = new JABSCheckBox();
        cbShowOnlyActive.setText(res.getString("Show_only_Active_on"));
        // Like the language listener, this one reads dfActiveDate, which is assigned a few lines
        // below, only when it is triggered. The date is required only while the checkbox is
        // ticked, and is cleared when it is unticked.
        cbShowOnlyActive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!cbShowOnlyActive.isSelected()) {
                    dfActiveDate.clearField();
                    dfActiveDate.setNotNull(false);
                }
                dfActiveDate.setEnabled(cbShowOnlyActive.isSelected());
                if (cbShowOnlyActive.isSelected()) {
                    dfActiveDate.setNotNull(true);
                }
            }
        });
        dfActiveDate = new JABSDateField();
        dfActiveDate.setNotNull(true);
        cbOveruse = new JABSCheckBox();
        cbOveruse.setText(res.getString("Overuse"));

        // The panel has three sections, headed by the fading labels: customer ranges, product
        // ranges, and miscellaneous options. Each range row ends with its "All" checkbox.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromCustomer, 2, 1);
        mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 2, 5);
        mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 2, 9);
        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 9);
        mainPanel.addComponent(lblFromDistributionPoint, 4, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, 4, 2, 3, 1);
        mainPanel.addComponent(lblToDistributionPoint, 4, 5);
        mainPanel.addComponent(cmbToDistributionPoint, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, 4, 9);
        mainPanel.addFilledComponent(lblProductSelections, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromProductGroup, 6, 1);
        mainPanel.addComponent(cmbFromProductGroup, 6, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 6, 5);
        mainPanel.addComponent(cmbToProductGroup, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 6, 9);
        mainPanel.addComponent(lblFromProduct, 7, 1);
        mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 7, 5);
        mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 7, 9);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(cbSelections, 9, 2, 3, 1);
        mainPanel.addComponent(cbPagePerCustomer, 9, 6, 3, 1);
        mainPanel.addComponent(cbPreview, 10, 2, 3, 1);
        mainPanel.addComponent(cbPagePerDistributionPoint, 10, 6, 3, 1);
        mainPanel.addComponent(cbShowOnlyActive, 11, 2, 2, 1);
        mainPanel.addAnchoredComponent(dfActiveDate, 11, 4, GridBagConstraints.EAST);
        mainPanel.addComponent(cbCustomerLanguage, 11, 6, 3, 1);

        mainPanel.addComponent(cbPrintFixedRentQty, 12, 2, 2, 1);
        mainPanel.addComponent(cmbLanguage, 12, 6, 3, 1);
        // The overuse checkbox is always created and reset, but it is added to the panel only for
        // setting value 2. Otherwise it stays unticked and actionOk never selects the overuse
        // report.
        if (freeOfChargeCPL == 2) {
            mainPanel.addComponent(cbOveruse, 13, 2, 2, 1);
        }
        // Runs last, because the defaults touch every component built above.
        fillDefaults();
    }

    /**
     * Method performs main task of creating the report
     *
     * @return boolean, signaling if the report job was started
     */
    @Override
    public boolean actionOk() {
        // Validates each range from top to bottom and returns false at the first problem, after
        // showing an error dialog. Any "All" range is replaced by fixed wide bounds. Only when
        // everything passes is the report thread started.
        Date dateActive = null;
        long minCustomerNo, maxCustomerNo;
        // A chosen customer range is checked by customer number, so from 1200 to 1100 is rejected.
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_customer1"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // A range equal to the preloaded lowest and highest customers is treated like "All"
            // and sent with the same wide bounds. Example: if the stored lowest and highest
            // customers are 100 and 5000 and the user leaves those values, the report gets 0 and
            // 999999999999.
            if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber()
                && maxCustomerNo == maxCustomer.getNumber()) {
                minCustomerNo = 0;
                maxCustomerNo = 999999999999L;
            }
        } else {
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        long minDepartmentCode, maxDepartmentCode;
        // The department range compares department numbers; the combos only hold departments of a
        // single customer.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Bounds sent when all departments are included.
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        long minDistributionPointNo, maxDistributionPointNo;
        // Distribution points are compared by their distribution point number, not by ID.
        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Consumption"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDistributionPointNo = ((DistributionPoint) cmbFromDistributionPoint.getSelectedItem())
                .getDistributionPointNumber();
            if (cmbToDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDistributionPointNo = ((DistributionPoint) cmbToDistributionPoint.getSelectedItem())
                .getDistributionPointNumber();
            if (maxDistributionPointNo < minDistributionPointNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Consumption1"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Bounds sent when all distribution points are included.
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999999;
        }
        String minProductGroup, maxProductGroup;
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            // Group codes are compared as strings, character by character, so "B10" counts as
            // lower than "B2" and that range is accepted.
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // When all groups are wanted, a single space and "ZZZZZZ" are sent as the lower and
            // upper text bounds.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        String minProduct, maxProduct;
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            // Product codes also use string ordering, as with the product groups.
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Wide text bounds for all products; the upper bound is longer than the one used for
            // groups.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        // Plain option flags are read straight from the checkboxes. Only the language and the
        // active date need further checks.
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean pagePerCustomer = cbPagePerCustomer.isSelected();
        boolean pagePerDistributionPoint = cbPagePerDistributionPoint.isSelected();
        boolean showOnlyActive = cbShowOnlyActive.isSelected();
        boolean printFixedRentQty = cbPrintFixedRentQty.isSelected();
        boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
        String languageCode;
        // With the language filter ticked, a language must be selected and its code is used.
        if (cbCustomerLanguage.isSelected()) {
            if (cmbLanguage.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Language_must_be"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            languageCode = ((Language) cmbLanguage.getSelectedItem()).getCode();
        } else {
            // Without the filter, the language follows the same rule as the combo preset: the
            // current language if it translates descriptions, otherwise the plant language.
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            // The language is reloaded by ID from the server to obtain its code. If the reload
            // fails, the error is ignored and the code is taken from the object already held.
            try {
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
                    Language.class);
            } catch (Exception e) {
                // Do nothing
            }
            languageCode = language.getCode();
        }
        // When "show only active" is ticked, its date is required. Otherwise today's date is used,
        // so dateActive is never null when it reaches the thread.
        if (cbShowOnlyActive.isSelected()) {
            if (dfActiveDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Active_Date_should_be"), res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            dateActive = dfActiveDate.getSQLDate();
        } else {
            dateActive = new java.sql.Date(System.currentTimeMillis());
        }
        boolean overuse = cbOveruse.isSelected();

        try {
            // All values are copied into the thread through its constructor, so the report job no
            // longer reads the dialog's widgets after this point.
            MyThread mt = new MyThread(minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
                minDistributionPointNo, maxDistributionPointNo, minProductGroup, maxProductGroup, minProduct,
                maxProduct, selections, preview, pagePerCustomer, pagePerDistributionPoint, printFixedRentQty,
                useCustomerLanguage, languageCode, showOnlyActive, dateActive, overuse);
            // The report is produced on a separate thread. actionOk returns true once the thread
            // has started, without waiting for printing to finish.
            mt.start();
        } catch (Exception e) {
            // Only a failure while creating or starting the thread is reported here. Errors during
            // the report itself are handled inside MyThread.run.
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Ignores the flag and only moves keyboard focus to the OK button.
     */
    @Override
    public void setFormOpenedFromMenu(boolean isFormOpenedFromMenu) {
        btnOk.requestFocusInWindow();

    }

    /**
     * Called when either customer field changes and when the customer range is re-enabled. Either
     * way it always resets departments and distribution points to "All".
     */
    public void checkCustomerSelection() {
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
            return;
        }
        // A single customer enables the department checkbox, and the product group combos and
        // product searches are filtered to that customer's ID.
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);

            cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
            cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
            srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
            srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
        } else {
            // For a multi-customer range, departments stay locked. Product groups are reloaded
            // without a customer, and -1L replaces the customer ID in the product search filter.
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            cmbFromProductGroup.refresh();
            cmbToProductGroup.refresh();
            srfFromProduct.setFilterForCustomer(-1L);
            srfToProduct.setFilterForCustomer(-1L);
        }
    }

    /**
     * Mirrors checkCustomerSelection one level down. It does nothing until both department ends
     * are set.
     */
    public void checkDepartmentSelection() {
        if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
            return;
        }
        // Both branches reset distribution points to "All" and disable their fields. They differ
        // only in whether the user may untick "All", which is allowed for a single department.
        if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(true);
            setDistributionPointSelectionEnabled(false);
        } else {
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
    }

    /**
     * Daemon thread that builds and runs one report from a fixed copy of the validated selection.
     * It shares no mutable state with the dialog other than reading static settings.
     */
    private class MyThread extends Thread {
        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode, maxDepartmentCode;
        long minDistributionPointNo, maxDistributionPointNo;
        String minProductGroup, maxProductGroup, minProduct, maxProduct;
        boolean selections, preview, pagePerCustomer, pagePerDistributionPoint, printFixedRentQty,
            useCustomerLanguage;
        String languageCode;
        boolean showOnlyActive;
        java.sql.Date dateActive;
        boolean overuse;

        MyThread(long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
                 long minDistributionPointNo, long maxDistributionPointNo, String minProductGroup,
                 String maxProductGroup, String minProduct, String maxProduct, boolean selections, boolean preview,
                 boolean pagePerCustomer, boolean pagePerDistributionPoint, boolean printFixedRentQty,
                 boolean useCustomerLanguage, String languageCode, boolean showOnlyActive, java.sql.Date dateActive,
                 boolean overuse) throws RemoteException {
            super();
            // As a daemon, this thread does not keep the application alive if all other non-daemon
            // threads end.
            setDaemon(true);
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.selections = selections;
            this.preview = preview;
            this.pagePerCustomer = pagePerCustomer;
            this.pagePerDistributionPoint = pagePerDistributionPoint;
            this.printFixedRentQty = printFixedRentQty;
            this.useCustomerLanguage = useCustomerLanguage;
            this.languageCode = languageCode;
            this.showOnlyActive = showOnlyActive;
            this.dateActive = dateActive;
            this.overuse = overuse;
        }

        @Override
        public void run() {
            try {
                // The overuse flag chooses between the two report files. Every other parameter is
                // set the same way for both.
                ReportEngineNew ren = new ReportEngineNew((overuse ? reportName2 : reportName));
                // Every parameter is passed as a string. Numbers and flags go through
                // String.valueOf, so booleans become "true" or "false".
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
                ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
                ren.setParameter("{?PARAM_PAGE_PER_DISTRIBUTION_POINT}", String.valueOf(pagePerDistributionPoint));
                ren.setParameter("{?PARAM_PRINTFIXEDRENTQTY}", String.valueOf(printFixedRentQty));
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
                // String.valueOf turns a null code into the text "null" rather than failing.
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_SHOW_ONLY_ACTIVE}", String.valueOf(showOnlyActive));
                // The business unit ID and the plant name are read from the current settings when
                // the thread runs, not when OK was pressed.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit()
                    .getID()));
                // The date is written as text in java.sql.Date's yyyy-mm-dd form.
                ren.setParameter("{?PARAM_ON_DATE}", String.valueOf(dateActive));
                // Year and week are derived from the date through ABSUtil. -1 is sent for both
                // when there is no date.
                if (dateActive != null) {
                    ren.setParameter("{?PARAM_YEAR}", String.valueOf(ABSUtil.getYearNumberOfWeek(dateActive)));
                    ren.setParameter("{?PARAM_WEEK}", String.valueOf(ABSUtil.getWeekNumber(dateActive)));
                } else {
                    ren.setParameter("{?PARAM_YEAR}", String.valueOf(-1));
                    ren.setParameter("{?PARAM_WEEK}", String.valueOf(-1));
                }

                // A single ReportParam holding the year, the week and the date is stored on the
                // server. The returned run ID is then passed to the report, so the report can read
                // these values back by that ID.
                ArrayList parameters = new ArrayList();
                ReportParam rp = new ReportParam();
                rp.setNumber1Value(ABSUtil.getYearNumberOfWeek(dateActive));
                rp.setNumber2Value(ABSUtil.getWeekNumber(dateActive));
                rp.setDateValue1(dateActive);
                parameters.add(rp);
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                // The preview flag chooses between printing directly and showing a print preview
                // through the shared PrintingEngineManager.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

            } catch (Exception e) {
                // Any failure while setting up, registering or printing the report is passed to
                // the shared exception handler, and the thread then ends.
                ExceptionHandler.handle(e);
            }
        }
    }
}
