/*
 * Builds a report-selection dialog for residual values per wearer and product, and prints or
 * previews that report. Radio buttons pick how customers are scoped: national account, chain,
 * master account, debtor, or one customer. Paired from/to fields with "All" check boxes narrow the
 * report by department, wearer, employment, function, product, finishing method and flag.
 * Listeners keep the enabled state, filters and lists of these fields consistent as the user edits
 * them. When the user confirms, actionOk checks every range and starts a daemon thread. That
 * thread asks the application server for a report-parameter id, then passes that id and the chosen
 * ranges to the report engine.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.NationalAccountComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog form built on ABSReportFormSelectionDialog. Most selections are a from field, a to field
 * and an "All" box. When "All" is ticked, the two fields are disabled and emptied, and actionOk
 * sends a full-width range in their place. Three helpers hold the shared state:
 * refreshScreenSelection, checkCustomerSelection and the set...SelectionEnabled methods. Every
 * change to a picker or a check box goes through them.
 */
public class ReportResidualValuePerWearerProductsForm
        extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle that supplies every visible text and error message. initializeMainPanel
     * loads it, and the radio-button models load it themselves if it is still null. MyThread.run
     * also reads it for the progress-bar title.
     */
    ABSResourceBundle res;
    private JLabel lblCustSelectionType;
    /**
     * Customer selection type, with values 1 to 5 from CustomerSelectionTypeRBBtnGrup. The same
     * value drives the listener's switch, the switch in actionOk, refreshScreenSelection's check
     * against 5, and the report parameter PARAM_SELECTIONTYPE.
     */
    private ABSRBBtnGroup rbCustSelectionType;
    private NationalAccountComboBox cmbNationalAccount;
    private ChainComboBox cmbChain;
    private JABSCustomerSearchField srfMasterAccount;
    private JABSCustomerSearchField srfDebtor;
    /**
     * Section headings for the wearer, product and miscellaneous blocks. Each is added with
     * addFilledComponent across nine grid columns.
     */
    JABSFaddingLabel lblWearerSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblMiscellaneousSelection;
    // Customer section
    private JLabel lblCustomer;
    private JLabel lblToCustomer;
    /**
     * In single-customer mode (type 5) this is the only customer field shown. Its selected
     * customer loads the department and function lists, filters the wearer search, and sets the
     * report language code in actionOk.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    // Department section
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    // Wearer section
    private JLabel lblFromWearer;
    /**
     * Wearer search fields return WearerEmployment objects. actionOk takes the wearer number from
     * getWearer() of each, so the range is by wearer number, not by employment.
     */
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;
    // Employment section
    private JLabel lblFromEmployment;
    /**
     * Employment bounds are plain numbers. When the section is enabled, actionOk accepts only 1 to
     * 9 for each bound, with from not greater than to.
     */
    private JABSNumberTextField fromEmployment;
    private JLabel lblToEmployment;
    private JABSNumberTextField toEmployment;
    private JABSCheckBox cbAllEmployments;
    // Function section
    private JLabel lblFromFunction;
    private WearerFunctionComboBox cmbFromFunction;
    private JLabel lblToFunction;
    private WearerFunctionComboBox cmbToFunction;
    private JABSCheckBox cbAllWearerFunctions;
    // Product section
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    // FinishingMethod section
    private JLabel lblFromFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;
    // Flags
    private JLabel lblFromFlag;
    private FlagComboBox cmbFromFlag;
    private JLabel lblToFlag;
    private FlagComboBox cmbToFlag;
    private JABSCheckBox cbAllFlags;
    // Miscellaneous
    private JLabel lblCalcResidualValue;
    /**
     * Date for which residual values are calculated. It is the one miscellaneous field actionOk
     * requires in every case.
     */
    private JABSDateField dfCalcResidualValueDate;
    private JLabel lblMinResidualValue;
    /**
     * Minimum residual value field. It is added to the layout only when isCustBNLorBDE is true,
     * but actionOk reads its value in every case and passes it on.
     */
    private JABSRealTextField txtMinResidualValue;
    private JABSCheckBox cbUseLinearDepreciation;
    private JABSCheckBox cbInactiveWearers;
    private JABSCheckBox cbShowResidualValue;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    /**
     * Report file name. It is used both to look up the workstation's saved print configuration in
     * fillDefaults and to create the ReportEngineNew in MyThread.
     */
    private static final String reportName = "ResidualValuePerWearerProducts.rpt";
    /**
     * Show-level radio group with values 1 and 2 from ShowLevelRBBtnGroup. Value 2 forces
     * cbShowResidualValue on through MyRBChangeListener, and the value is sent as PARAM_SHOWLEVEL.
     */
    private ABSRBBtnGroup rbShowLevel;
    /**
     * Last customer selection type seen by MyRBChangeListenerCustSelection. It starts at 0, which
     * no option uses, so the first real selection always clears both customer fields.
     */
    private long previousSelectedValue;
    /**
     * True when the server's database code equals the BNL or BDE customer code, ignoring case.
     * This flag decides whether the minimum residual value is loaded and shown, and it is sent to
     * both the server and the report.
     */
    protected boolean isCustBNLorBDE;
    /**
     * Default for txtMinResidualValue. It is read from the integer setting CONTRACTCHGMINRVPRC for
     * BNL/BDE databases and is 0.0 otherwise or when the lookup fails.
     */
    double minResValue;

    /** Creates a new instance of ReportResidualValuePerWearerProductsForm */
    public ReportResidualValuePerWearerProductsForm(Frame f)
            throws Exception {
        // The next lines use res, rbShowLevel and rbCustSelectionType, which are assigned only in
        // initializeMainPanel. The constructor therefore expects them to be set by the time
        // super(f) returns.
        super(f);
        setTitle(res.getString("Wearer_Inventory"));
        // The listeners are attached only here. Values set before this point, such as the presets
        // in fillDefaults, do not trigger MyRBChangeListener or MyRBChangeListenerCustSelection.
        rbShowLevel.addPropertyChangeListener(new MyRBChangeListener());
        rbCustSelectionType.addPropertyChangeListener(new MyRBChangeListenerCustSelection());

    }

    /**
     * Puts the form into its starting state. It selects single-customer mode, disables and empties
     * the four scope pickers, hides the to-customer field and its "All" box, and ticks "All" for
     * every other section. The customer part repeats what case 5 of
     * MyRBChangeListenerCustSelection does, because the listener is not yet attached when this
     * runs from initializeMainPanel.
     */
    private void fillDefaults() {
        try {
            // Value 5 is the rbCustomer option of CustomerSelectionTypeRBBtnGrup, so the form
            // opens with a single from-customer field.
            rbCustSelectionType.setSelectedValue(5);
            cmbNationalAccount.setEnabled(false);
            cmbChain.setEnabled(false);
            srfMasterAccount.setEnabled(false);
            srfDebtor.setEnabled(false);
            cmbNationalAccount.setSelectedNullItem();
            cmbChain.setSelectedNullItem();
            lblCustomer.setText(res.getString("Customer"));
            srfFromCustomer.setEnabled(true);
            lblToCustomer.setVisible(false);
            srfToCustomer.setVisible(false);
            srfToCustomer.setPersistentObject(null);
            cbAllCustomers.setVisible(false);
            cbAllCustomers.setSelected(false);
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
        // Products and flags default to "All" with their boxes enabled. The finishing-method "All"
        // box starts disabled, because checkProductSelection enables it only once both product
        // fields hold the same product.
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);
        cbAllFinishingMethods.setSelected(true);
        cbAllFinishingMethods.setEnabled(false);
        setFinishingMethodSelectionEnabled(false);
        cbAllFlags.setSelected(true);
        cbAllFlags.setEnabled(true);
        setFlagsSelectionEnabled(false);
        cbShowResidualValue.setSelected(true);
        cbSelections.setSelected(true);
        // Looks up a saved print configuration by form key, report file and workstation settings.
        // If none exists (null), preview defaults to on; otherwise the stored preview flag is
        // used.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportResidualValuePerWearerProducts", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        // Show level 1 means MyRBChangeListener leaves cbShowResidualValue enabled, although that
        // listener is not yet attached at this point.
        rbShowLevel.setSelectedValue(1);
        cbUseLinearDepreciation.setSelected(false);
    }

    /**
     * Disabling empties both finishing-method combos. Enabling needs a product in both product
     * fields; it loads the method list from the from-product's ID, then selects the first entry in
     * the from combo and the last in the to combo so the range covers the whole list. For example,
     * with four methods loaded, from gets index 0 and to gets index 3.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }
        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        if (enabled) {
            if (srfFromProduct.getSelectedProduct() == null
                    || srfToProduct.getSelectedProduct() == null) {
                // If either product is missing, the combos stay enabled but are not reloaded, so
                // they keep whatever they held before.
                return; // we need both products to continue
            }
            cmbFromFinishingMethod.refresh(srfFromProduct.
                    getSelectedProduct().
                    getID());
            cmbFromFinishingMethod.setSelectedIndex(0);
            cmbToFinishingMethod.refresh(srfFromProduct.
                    getSelectedProduct().
                    getID());
            cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.
                    getModel().
                    getSize() - 1);
        }
    }

    /**
     * Enabling or disabling the two product search fields. When disabled, both are emptied, so
     * actionOk's "All" branch is the only source of product bounds.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * Function combos depend on the from-customer: enabling loads both lists with that customer's
     * ID and preselects the first and last entries. If no customer is selected, the combos are
     * enabled but left unloaded, and actionOk then falls back to the " " and "ZZZZZZ" bounds.
     */
    private void setFunctionSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFunction.clearField();
            cmbToFunction.clearField();
        }
        cmbFromFunction.setEnabled(enabled);
        cmbToFunction.setEnabled(enabled);
        if (enabled) {
            if (srfFromCustomer.getSelectedCustomer()
                    == null) {
                return; // we need a customer to continue
            }
            cmbFromFunction.refresh(srfFromCustomer.getSelectedCustomer()
                    .getID());
            cmbToFunction.refresh(srfFromCustomer.getSelectedCustomer()
                    .getID());
            cmbFromFunction.setSelectedIndex(0);
            cmbToFunction.setSelectedIndex(cmbToFunction.getModel()
                    .getSize() - 1);
        }
    }

    /**
     * The not-null flag is switched off before the fields are cleared and on only while they are
     * enabled. This way, empty disabled fields do not block the form. Enabling prefills the range
     * 1 to 5, which lies inside the 1 to 9 band that actionOk accepts.
     */
    private void setEmploymentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            fromEmployment.setNotNull(false);
            toEmployment.setNotNull(false);
            fromEmployment.clearField();
            toEmployment.clearField();
        }
        fromEmployment.setEnabled(enabled);
        toEmployment.setEnabled(enabled);
        if (enabled) {
            fromEmployment.setNotNull(true);
            toEmployment.setNotNull(true);
            fromEmployment.setValue(1L);
            toEmployment.setValue(5L);
        }
    }

    /**
     * Wearer search fields are enabled and disabled together. Disabling drops their objects and
     * the not-null requirement. Enabling requires both and limits the searches to the
     * from-customer's wearers, so the chosen customer must be set before wearers are picked.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);
        if (!enabled) {
            srfFromWearer.setNotNull(false);
            srfToWearer.setNotNull(false);
            srfFromWearer.setPersistentObject(null);
            srfToWearer.setPersistentObject(null);
        }
        if (enabled) {
            srfFromWearer.setNotNull(true);
            srfToWearer.setNotNull(true);
            srfFromWearer.setCustomerToFilterFor(srfFromCustomer
                    .getSelectedCustomer());
            srfToWearer.setCustomerToFilterFor(srfFromCustomer.
                    getSelectedCustomer());
        }
    }

    /**
     * Used when cbAllCustomers is toggled and in cases 1 to 4 of the selection-type listener.
     * Disabling also clears both customer fields and lifts their not-null requirement. Enabling
     * makes both required again.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (!enabled) {
            srfFromCustomer.setNotNull(false);
            srfToCustomer.setNotNull(false);
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        if (enabled) {
            srfFromCustomer.setNotNull(true);
            srfToCustomer.setNotNull(true);
        }
    }

    /**
     * Department combos require a value only while enabled. Enabling loads the departments of the
     * from-customer into both combos, then selects the first entry in the from combo and the last
     * in the to combo. Without a customer, the combos are enabled but not refreshed, and
     * actionOk's null checks will then stop the report.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (!enabled) {
            cmbFromDepartment.setNotNull(false);
            cmbToDepartment.setNotNull(false);
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        if (enabled) {
            cmbFromDepartment.setNotNull(true);
            cmbToDepartment.setNotNull(true);
            if (srfFromCustomer.getSelectedCustomer()
                    == null) {
                return; // we need a customer to continue
            }
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer()
                    .getID(), true);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer()
                    .getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel()
                    .getSize() - 1);

        }
    }

    /**
     * Flag lists are loaded once, in initializeMainPanel with refresh(1), so enabling only
     * preselects the first and last entries to span the full list. Disabling clears both combos.
     */
    private void setFlagsSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFlag.clearField();
            cmbToFlag.clearField();
        }
        cmbFromFlag.setEnabled(enabled);
        cmbToFlag.setEnabled(enabled);
        if (enabled) {
            cmbFromFlag.setSelectedIndex(0);
            cmbToFlag.setSelectedIndex(cmbToFlag.getModel()
                    .getSize() - 1);
        }
    }

    @Override
    public void initializeMainPanel()
            throws Exception {
            // The server's database code is compared with two customer codes, ignoring case. Any
            // failure counts as neither, after showing a dialog, so the form can still open
            // without the BNL/BDE-only field.
            try {
                isCustBNLorBDE = CustomerCode.BNL.getCode().equalsIgnoreCase(
                    ProxyAppServer.getInstance().getDatabaseCode())
                    || CustomerCode.BDE.getCode()
                    .equalsIgnoreCase(ProxyAppServer.getInstance()
                    .getDatabaseCode());
            } catch (Exception e) {
                isCustBNLorBDE = false;
                ExceptionHandler.handleWithDialog(e, "");
            }

            if (isCustBNLorBDE) {
                try {
                    // The setting is read as an integer and stored in a double. It then prefills
                    // txtMinResidualValue, which allows three fraction digits.
                    minResValue = ProxyAppServer.getInstance()
                        .getIntegerSettingValue("CONTRACTCHGMINRVPRC");
                } catch (Exception e) {
                    minResValue = 0.0;
                    ExceptionHandler.handleWithDialog(e, "");
                }
            } else {
                minResValue = 0.0;
            }

            // The bundle is loaded here, after the server lookups above and before the first
            // getString call below. Every label and radio model that follows depends on it.
            res = ABSResourceBundle.getBundle("ReportResValuePerWearerForm_Res");

            lblCustSelectionType = new JLabel();
            lblCustSelectionType.setText(res.getString("lblCustSelectionType"));
            // The model class builds the radio group. Its option values 1 to 5 are the selection
            // types that actionOk switches on.
            rbCustSelectionType = new CustomerSelectionTypeRBBtnGrup().
                    createABSRBBtnGroup();
            cmbNationalAccount = NationalAccountComboBox.createComboBox();
            cmbNationalAccount.setName("cmbNationalAccount");
            cmbNationalAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbNationalAccount.setSelectedNullItem();
            cmbNationalAccount.setEnabled(false);
            // Pushes the national account code into both customer search fields as a filter. An
            // empty selection passes null, which removes that filter. refreshScreenSelection
            // applies the same rule when the selection type changes.
            cmbNationalAccount.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    srfFromCustomer.setFilterForNationalAccount(cmbNationalAccount.
                            getSelectedItem() != null ? ((NationalAccount) cmbNationalAccount.
                            getSelectedItem()).getCode() : null);
                    srfToCustomer.setFilterForNationalAccount(cmbNationalAccount.
                            getSelectedItem() != null ? ((NationalAccount) cmbNationalAccount.
                            getSelectedItem()).getCode() : null);
                }
            });
            // The chain combo works like the national account combo: its code, or null when empty,
            // filters both customer search fields.
            cmbChain = ChainComboBox.createComboBox();
            cmbChain.setPreferredSize(
                    ABSGridBagPanel.LONG_FIELD);
            cmbChain.setEnabled(false);
            cmbChain.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    srfFromCustomer.setFilterForChain(cmbChain.getSelectedItem() != null ? ((Chain) cmbChain.
                            getSelectedItem()).getCode() : null);
                    srfToCustomer.setFilterForChain(cmbChain.getSelectedItem() != null ? ((Chain) cmbChain.
                            getSelectedItem()).getCode() : null);
                }
            });
            // Master-account picker, limited to master accounts and not remembering the last
            // customer. Its customer number filters both customer fields, and -1 is sent when none
            // is chosen.
            srfMasterAccount = new JABSCustomerSearchField();
            srfMasterAccount.setFilterForMasterAccount(true);
            srfMasterAccount.setRememberLastCustomer(false);
            srfMasterAccount.
                    setChangeBackgroundColorOnInactive(true);
            srfMasterAccount.
                    setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfMasterAccount.setEnabled(false);

            srfMasterAccount.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    srfFromCustomer.setFilterForBelongsToMA(srfMasterAccount.
                            getSelectedCustomer() != null ? srfMasterAccount.
                            getSelectedCustomer().getNumber() : -1L);
                    srfToCustomer.setFilterForBelongsToMA(srfMasterAccount.
                            getSelectedCustomer() != null ? srfMasterAccount.
                            getSelectedCustomer().getNumber() : -1L);
                }
            });
            // Debtor picker, which searches debtors. Its customer number, or -1 when empty,
            // filters the customer fields to customers that belong to that debtor.
            srfDebtor = new JABSCustomerSearchField();
            srfDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfDebtor.setSearchForDebtor(true);
            srfDebtor.setShowInstructions(true, "SalesOrder");
            srfDebtor.setSupressInstructionsPopUp(true);
            srfDebtor.setEnabled(false);
            srfDebtor.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    srfFromCustomer.
                            setFilterForBelongsToDebtor(srfDebtor.
                            getSelectedCustomer() != null ? srfDebtor.
                            getSelectedCustomer().
                            getNumber() : -1L);
                    srfToCustomer.setFilterForBelongsToDebtor(srfDebtor.
                            getSelectedCustomer() != null ? srfDebtor.
                            getSelectedCustomer().
                            getNumber() : -1L);
                }
            });

            lblWearerSelection =
                    new JABSFaddingLabel();
            lblWearerSelection.setText(res.getString("Wearer_Selection"));
            lblCustomer = new JLabel();
            lblCustomer.setText(res.getString("fromCustomer"));
            srfFromCustomer = new JABSCustomerSearchField();
            srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfFromCustomer.setNotNull(
                    true);
            srfFromCustomer.
                    setFilterForGarmentCustomers(true);
            srfFromCustomer.addActionListener(new ActionListener() { // each change of the customer in this field
                // makes the additional selection fields invalid and
                // refreshes them

                @Override
                public void actionPerformed(ActionEvent e) {
                    checkCustomerSelection();
                }
            });
            lblToCustomer = new JLabel();
            lblToCustomer.setText(res.getString("to"));
            srfToCustomer = new JABSCustomerSearchField();
            srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfToCustomer.setNotNull(
                    true);
            srfToCustomer.setFilterForGarmentCustomers(
                    true);
            srfToCustomer.addActionListener(new ActionListener() { // each change of the customer in this field
                // makes the additional selection fields invalid and
                // refreshes them

                @Override
                public void actionPerformed(ActionEvent e) {
                    checkCustomerSelection();
                }
            });
            // Pairs the two customer fields through the inherited linkFromToField. The same call
            // is made for every from/to pair below.
            linkFromToField(srfFromCustomer, srfToCustomer);
            cbAllCustomers = new JABSCheckBox();
            cbAllCustomers.setText(
                    res.getString("All"));
            // Ticking "All customers" disables and empties both customer fields. Unticking enables
            // them and makes both required. The box is visible only in selection types 1 to 4.
            cbAllCustomers.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setCustomerSelectionEnabled(
                            !cbAllCustomers.isSelected());
                }
            });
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
            cbAllDepartments.setText(
                    res.getString("All"));
            // Each section's "All" box switches its from/to pair with the matching
            // set...SelectionEnabled method, passing the inverse of the tick.
            cbAllDepartments.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setDepartmentSelectionEnabled(
                            !cbAllDepartments.isSelected());
                }
            });
            lblFromWearer =
                    new JLabel();
            lblFromWearer.setText(
                    res.getString("From_Wearer"));
            srfFromWearer =
                    new JABSWearerEmploymentSearchField();
            srfFromWearer.setPreferredSize(
                    ABSGridBagPanel.LONG_FIELD);
            srfFromWearer.setFilterForActive(
                    false); // in order to see employments, which are ended

            lblToWearer =
                    new JLabel();
            lblToWearer.setText(res.getString("to"));
            srfToWearer =
                    new JABSWearerEmploymentSearchField();
            srfToWearer.setPreferredSize(
                    ABSGridBagPanel.LONG_FIELD);
            srfToWearer.setFilterForActive(
                    false); // in order to see employments, which are ended

            linkFromToField(srfFromWearer, srfToWearer);
            cbAllWearers = new JABSCheckBox();
            cbAllWearers.setText(res.getString("All"));
            cbAllWearers.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setWearerSelectionEnabled(!cbAllWearers.isSelected());
                }
            });
            lblFromEmployment = new JLabel();
            lblFromEmployment.setText(res.getString("From_Employment"));
            fromEmployment = new JABSNumberTextField();
            // Both employment fields accept only positive numbers and are required while enabled.
            // The 1 to 9 limit is checked later, in actionOk.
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
                @Override
                public void actionPerformed(ActionEvent e) {
                    setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
                }
            });
            lblFromFunction = new JLabel();
            lblFromFunction.setText(res.getString("From_Function"));
            // Function combos are created empty here. setFunctionSelectionEnabled fills them for
            // the selected customer.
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
                @Override
                public void actionPerformed(ActionEvent e) {
                    setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
                }
            });

            // Now the product section objects
            lblProductSelections =
                    new JABSFaddingLabel();
            lblProductSelections.setText(
                    res.getString("Product_Selection"));
            lblFromProduct = new JLabel();
            lblFromProduct.setText(
                    res.getString("From_Product"));
            srfFromProduct =
                    new JABSProductSearchField();
            srfFromProduct.setNotNull(
                    true);
            srfFromProduct.setAllowedTypesOfMerchandize(
                    2,
                    1,
                    4,
                    3);
            srfFromProduct.setType('B');
            srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfFromProduct.addActionListener(new ActionListener() { // each change of the product in this field makes
                // the additional selection fields invalid and refreshes
                // them

                @Override
                public void actionPerformed(ActionEvent e) {
                    checkProductSelection();
                }
            });
            lblToProduct = new JLabel();
            lblToProduct.setText(res.getString("to"));
            srfToProduct = new JABSProductSearchField();
            srfToProduct.setNotNull(true);
            srfToProduct.setAllowedTypesOfMerchandize(
                    2,
                    1,
                    4,
                    3);
            srfToProduct.setType('B');
            srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfToProduct.addActionListener(new ActionListener() { // each change of the product in this field makes
                // the additional selection fields invalid and refreshes
                // them

                @Override
                public void actionPerformed(ActionEvent e) {
                    checkProductSelection();
                }
            });
            // Any change in either product field calls checkProductSelection, which resets the
            // finishing-method section because its list depends on the products chosen.
            linkFromToField(srfFromProduct, srfToProduct);
            cbAllProducts = new JABSCheckBox();
            cbAllProducts.setText(
                    res.getString("All"));
            cbAllProducts.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setProductSelectionEnabled(
                            !cbAllProducts.isSelected());
                }
            });
            lblFromFinishingMethod = new JLabel();
            lblFromFinishingMethod.setText(
                    res.getString("From_Finishing_Method"));
            // Finishing-method combos start empty. setFinishingMethodSelectionEnabled fills them
            // from the from-product once the user unticks "All".
            cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
            cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblToFinishingMethod = new JLabel();
            lblToFinishingMethod.setText(
                    res.getString("to"));
            cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
            cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
            cbAllFinishingMethods = new JABSCheckBox();
            cbAllFinishingMethods.setText(
                    res.getString("All"));
            cbAllFinishingMethods.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setFinishingMethodSelectionEnabled(
                            !cbAllFinishingMethods.isSelected());
                }
            });
            lblFromFlag = new JLabel();
            lblFromFlag.setText(res.
                    getString("lblFromFlag_Text"));
            cmbFromFlag = FlagComboBox.createComboBox();
            cmbFromFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Unlike the department, function and finishing-method combos, both flag combos are
            // filled once, right here, and are never reloaded per customer or product.
            cmbFromFlag.
                    refresh(1);
            lblToFlag = new JLabel();
            lblToFlag.setText(res.
                    getString("lblToFlag_Text"));
            cmbToFlag = FlagComboBox.createComboBox();
            cmbToFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToFlag.
                    refresh(1);
            linkFromToField(cmbFromFlag, cmbToFlag);
            cbAllFlags = new JABSCheckBox();
            cbAllFlags.setText(res.
                    getString("All"));
            cbAllFlags.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setFlagsSelectionEnabled(!cbAllFlags.
                            isSelected());
                }
            });
            lblMiscellaneousSelection =
                    new JABSFaddingLabel();
            lblMiscellaneousSelection.setText(
                    res.getString("Miscellaneous"));
            lblCalcResidualValue = new JLabel();
            lblCalcResidualValue.setText(res.
                    getString("lblCalcResidualValue_Text"));
            dfCalcResidualValueDate = new JABSDateField();
            lblMinResidualValue = new JLabel();
            lblMinResidualValue.setText(res.
                    getString("lblMinResidualValue_Text"));
            txtMinResidualValue = new JABSRealTextField();
            // Residual value is limited to three fraction digits, from 0.0 up to Double.MAX_VALUE.
            // It is prefilled from minResValue, which is 0.0 for databases that are not BNL/BDE.
            txtMinResidualValue.
                    setFractionDigits(3);
            txtMinResidualValue.
                    setMinValue(0.0);
            txtMinResidualValue.
                    setMaxValue(Double.MAX_VALUE);
            txtMinResidualValue.
                    setValue(minResValue);
            lblMinResidualValue.
                    setLabelFor(txtMinResidualValue);
            cbUseLinearDepreciation = new JABSCheckBox();
            cbUseLinearDepreciation.
                    setText(res.
                    getString("cbUseLinearDepreciation_Text"));
            cbInactiveWearers = new JABSCheckBox();
            cbInactiveWearers.
                    setText(res.getString("Show_In_Active"));
            cbShowResidualValue =
                    new JABSCheckBox();
            cbShowResidualValue.
                    setText(res.
                    getString("cbShowResidualValue_Text"));
            cbPreview = new JABSCheckBox();
            cbPreview.setText(res.
                    getString("Preview_Before_Print"));
            cbSelections = new JABSCheckBox();
            cbSelections.setText(res.
                    getString("Print_Selections"));
            // Show-level group from ShowLevelRBBtnGroup: option 1 is rbUniqueItem and option 2 is
            // rbSummaryProduct.
            rbShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
            mainPanel = new ABSGridBagPanel();
            // Customer selection objects
            int row = 1; // *****  Row 1   *****
            mainPanel.addComponent(lblCustSelectionType, row, 1);
            mainPanel.addComponent(rbCustSelectionType.getRBButton(1), row, 2, 3, 1);
            mainPanel.addComponent(cmbNationalAccount, row++, 6, 3, 1);
            mainPanel.addComponent(rbCustSelectionType.getRBButton(2), row, 2, 3, 1);
            mainPanel.addComponent(cmbChain, row++, 6, 3, 1);
            mainPanel.addComponent(rbCustSelectionType.getRBButton(3), row, 2, 3, 1);
            mainPanel.addComponent(srfMasterAccount, row++, 6, 3, 1);
            mainPanel.addComponent(rbCustSelectionType.getRBButton(4), row, 2, 3, 1);
            mainPanel.addComponent(srfDebtor, row++, 6, 3, 1);
            // The fifth radio button, single customer, has no picker next to it, so it takes its
            // row alone.
            mainPanel.addComponent(rbCustSelectionType.getRBButton(5), row++, 2, 3, 1);
            mainPanel.addFilledComponent(lblWearerSelection, row++, 1, 9, 1, 2);
            // Customer object selection
            mainPanel.addComponent(lblCustomer, row, 1);
            mainPanel.addComponent(srfFromCustomer, row, 2, 3, 1);
            mainPanel.addComponent(lblToCustomer, row, 5);
            mainPanel.addComponent(srfToCustomer, row, 6, 3, 1);
            mainPanel.addComponent(cbAllCustomers, row++, 9, 1, 1);
            // Department object selection
            mainPanel.addComponent(lblFromDepartment, row, 1);
            mainPanel.addComponent(cmbFromDepartment, row, 2, 3, 1);
            mainPanel.addComponent(lblToDepartment, row, 5);
            mainPanel.addComponent(cmbToDepartment, row, 6, 3, 1);
            mainPanel.addComponent(cbAllDepartments, row++, 9, 1, 1);
            // Wearer object selection
            mainPanel.addComponent(lblFromWearer, row, 1);
            mainPanel.addComponent(srfFromWearer, row, 2, 3, 1);
            mainPanel.addComponent(lblToWearer, row, 5);
            mainPanel.addComponent(srfToWearer, row, 6, 3, 1);
            mainPanel.addComponent(cbAllWearers, row++, 9, 1, 1);
            mainPanel.addComponent(lblFromEmployment, row, 1);
            mainPanel.addComponent(fromEmployment, row, 2, 3, 1);
            mainPanel.addComponent(lblToEmployment, row, 5);
            mainPanel.addComponent(toEmployment, row, 6, 3, 1);
            mainPanel.addComponent(cbAllEmployments, row++, 9, 1, 1);
            //Function
            mainPanel.addComponent(lblFromFunction, row, 1);
            mainPanel.addComponent(cmbFromFunction, row, 2, 3, 1);
            mainPanel.addComponent(lblToFunction, row, 5);
            mainPanel.addComponent(cmbToFunction, row, 6, 3, 1);
            mainPanel.addComponent(cbAllWearerFunctions, row++, 9, 1, 1);
            // Now products selections objects
            row++; // an empty row
            mainPanel.addFilledComponent(lblProductSelections, row++, 1, 9, 1, 2);
            mainPanel.addComponent(lblFromProduct, row, 1);
            mainPanel.addComponent(srfFromProduct, row, 2, 3, 1);
            mainPanel.addComponent(lblToProduct, row, 5);
            mainPanel.addComponent(srfToProduct, row, 6, 3, 1);
            mainPanel.addComponent(cbAllProducts, row++, 9, 1, 1);
            mainPanel.addComponent(lblFromFinishingMethod, row, 1);
            mainPanel.addComponent(cmbFromFinishingMethod, row, 2, 3, 1);
            mainPanel.addComponent(lblToFinishingMethod, row, 5);
            mainPanel.addComponent(cmbToFinishingMethod, row, 6, 3, 1);
            mainPanel.addComponent(cbAllFinishingMethods, row++, 9, 1, 1);
            mainPanel.addComponent(lblFromFlag, row, 1);
            mainPanel.addComponent(cmbFromFlag, row, 2, 3, 1);
            mainPanel.addComponent(lblToFlag, row, 5);
            mainPanel.addComponent(cmbToFlag, row, 6, 3, 1);
            mainPanel.addComponent(cbAllFlags, row++, 9, 1, 1);
            // Miscellaneous selection
            mainPanel.addFilledComponent(lblMiscellaneousSelection, row++, 1, 9, 1, 2);
            mainPanel.addComponent(lblCalcResidualValue, row, 1);
            mainPanel.addComponent(dfCalcResidualValueDate, row, 2, 3, 1);
            // Below the date, two columns grow on their own: i counts rows under the date in
            // columns 2 to 4, and row counts rows from the date in column 6. For example, if the
            // date sits on row 20, a BNL/BDE database gets the minimum value on row 21 and the
            // show-level buttons on rows 22 and 23, while the five check boxes fill rows 20 to 24.
            int i = row + 1;
            if (isCustBNLorBDE) {
                mainPanel.addComponent(lblMinResidualValue, i, 1);
                mainPanel.addComponent(txtMinResidualValue, i++, 2, 3, 1);
            }
            mainPanel.addComponent(rbShowLevel.getRBButton(1), i++, 2, 3, 1);
            mainPanel.addComponent(rbShowLevel.getRBButton(2), i++, 2, 3, 1);
            mainPanel.addComponent(cbUseLinearDepreciation, row++, 6, 3, 1);
            mainPanel.addComponent(cbInactiveWearers, row++, 6, 3, 1);
            mainPanel.addComponent(cbShowResidualValue, row++, 6, 3, 1);
            mainPanel.addComponent(cbPreview, row++, 6, 3, 1);
            mainPanel.addComponent(cbSelections, row, 6, 3, 1);
            // Called last because it touches nearly every widget created above. The defaults are
            // applied before the constructor attaches the radio-group listeners.
            fillDefaults();
    }

    @Override
    public boolean actionOk() {
        int selectionType = 0;
        String natAccountCode = null;
        String chainCode = null;
        long masterAccountID = -1;
        long debtorID = -1;
        long minCustNo = -1;
        long maxCustNo = -1;
        // These are local copies, so the worker thread receives fixed values rather than reading
        // form fields later.
        boolean isCustomerBNLorBDE = isCustBNLorBDE;
        // The minimum residual value is read even when the field is not shown. For databases that
        // are not BNL/BDE it still holds the prefilled 0.0.
        double minResidualValue = txtMinResidualValue.getValue();

        selectionType = rbCustSelectionType.getSelectedValue();
        // Cases 1 to 4 differ only in which scope picker must be filled: national account, chain,
        // master account or debtor. After that, each requires a from/to customer pair with from
        // not greater than to, unless "All customers" is ticked.
        switch (selectionType) {
            case 1:
                if (cmbNationalAccount.getSelectedItem()
                        == null) {
                    JOptionPane.showMessageDialog(this, res.
                            getString("National_Account_must"), res.getString(
                            "Error"), JOptionPane.ERROR_MESSAGE);
                    return false; // you do not want to go forward
                }
                natAccountCode = ((NationalAccount) cmbNationalAccount.
                        getSelectedItem()).getCode();
                if (!cbAllCustomers.isSelected()) {
                    if (srfFromCustomer.getSelectedCustomer()
                            == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Min_Customer_must"), res.getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    minCustNo = srfFromCustomer.getSelectedCustomer().
                            getNumber();
                    if (srfToCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer_must"), res.
                                getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    maxCustNo = srfToCustomer.getSelectedCustomer().
                            getNumber();
                    if (minCustNo > maxCustNo) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer1"), res.getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                } else {
                    // With "All customers", the range passed is 0 to 999999999999L and not an
                    // empty or null range.
                    minCustNo = 0;
                    maxCustNo = 999999999999L;
                }
                break;
            case 2:
                if (cmbChain.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("Chain_must"), res.
                            getString(
                            "Error"), JOptionPane.ERROR_MESSAGE);
                    return false; // you do not want to go forward
                }
                chainCode = ((Chain) cmbChain.getSelectedItem()).
                        getCode();
                if (!cbAllCustomers.isSelected()) {
                    if (srfFromCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Min_Customer_must"), res.getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    minCustNo = srfFromCustomer.getSelectedCustomer().
                            getNumber();
                    if (srfToCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer_must"), res.
                                getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    maxCustNo = srfToCustomer.getSelectedCustomer().
                            getNumber();
                    if (minCustNo > maxCustNo) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer1"), res.
                                getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                } else {
                    minCustNo = 0;
                    maxCustNo = 999999999999L;
                }
                break;
            case 3:
                if (srfMasterAccount.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.
                            getString("Master_Account_must"), res.getString(
                            "Error"), JOptionPane.ERROR_MESSAGE);
                    return false; // you do not want to go forward
                }
                // For master account and debtor, the customer number, not the ID, goes into
                // masterAccountID and debtorID.
                masterAccountID = srfMasterAccount.getSelectedCustomer().
                        getNumber();
                if (!cbAllCustomers.isSelected()) {
                    if (srfFromCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Min_Customer_must"), res.getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    minCustNo = srfFromCustomer.getSelectedCustomer().
                            getNumber();
                    if (srfToCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer_must"), res.
                                getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    maxCustNo = srfToCustomer.getSelectedCustomer().
                            getNumber();
                    if (minCustNo > maxCustNo) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer1"), res.
                                getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                } else {
                    minCustNo = 0;
                    maxCustNo = 999999999999L;
                }
                break;
            case 4:
                if (srfDebtor.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.
                            getString("Debtor_must"), res.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                    return false; // you do not want to go forward
                }
                debtorID = srfDebtor.getSelectedCustomer().
                        getNumber();

                if (!cbAllCustomers.isSelected()) {
                    if (srfFromCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Min_Customer_must"), res.getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    minCustNo = srfFromCustomer.getSelectedCustomer().
                            getNumber();
                    if (srfToCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer_must"), res.
                                getString(
                                "Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                    maxCustNo = srfToCustomer.getSelectedCustomer().
                            getNumber();
                    if (minCustNo > maxCustNo) {
                        JOptionPane.showMessageDialog(this, res.
                                getString("Maximum_Customer1"), res.
                                getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false; // you do not want to go forward
                    }
                } else {
                    minCustNo = 0;
                    maxCustNo = 999999999999L;
                }
                break;
            // Single-customer mode needs only the from-customer. minCustNo gets its number, while
            // maxCustNo keeps its starting value of -1.
            case 5:
                if (srfFromCustomer.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.
                            getString("Minimum_Customer_must"), res.getString(
                            "Error"), JOptionPane.ERROR_MESSAGE);
                    return false; // you do not want to go forward
                }
                minCustNo = srfFromCustomer.getSelectedCustomer().
                        getNumber();
                break;
        }

        long minDepartmentCode;
        long maxDepartmentCode;
        boolean allDepartments = cbAllDepartments.isSelected();
        // Department numbers must form a range with from not greater than to. With "All", the
        // range 0 to 999999 is sent.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.
                        getString("Minimum_Department"), res.getString("Error"),
                        JOptionPane.
                        ERROR_MESSAGE);
                return false; // you do not want to go forward
            }
            minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.
                        getString("Maximum_Department"), res.getString("Error"),
                        JOptionPane.
                        ERROR_MESSAGE);
                return false; // you do not want to go forward
            }
            maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.
                        getString("Maximum_Department1"), res.getString("Error"),
                        JOptionPane.
                        ERROR_MESSAGE);
                return false; // you do not want to go forward
            }
        } else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }

        long minWearerNo;
        long maxWearerNo;
        boolean allWearers = cbAllWearers.isSelected();
        // Both wearer fields must hold an employment. The wearer numbers must not run backwards;
        // for example, from 120 to 80 is rejected with Maximum_Wearer1. With "All", 0 to
        // 999999999999L is sent.
        if (!cbAllWearers.isSelected()) {
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_must"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
            minWearerNo = ((WearerEmployment) srfFromWearer.
                           getPersistentObject()).getWearer().
                    getWearerNumber();
            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_must"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
            maxWearerNo = ((WearerEmployment) srfToWearer.
                           getPersistentObject()).getWearer().
                    getWearerNumber();
            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer1"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
        } else {
            minWearerNo = 0;
            maxWearerNo = 999999999999L;
        }

        int minEmployment;
        int maxEmployment;
        boolean allEmployments = cbAllEmployments.
                isSelected();
        if (!cbAllEmployments.isSelected()) {
            // Each value is cast to int and must lie between 1 and 9. For example, 0 fails the
            // minimum check, and from 3 with to 2 fails the order check. With "All", the range 0
            // to 9 is sent.
            minEmployment = (int) fromEmployment.getValue();
            if (minEmployment < 1 || minEmployment > 9) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Employment"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
            maxEmployment = (int) toEmployment.getValue();
            if (maxEmployment < 1 || maxEmployment > 9) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
            if (maxEmployment < minEmployment) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment1"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
        } else {
            minEmployment = 0;
            maxEmployment = 9;
        }

        String minFunctionCode;
        String maxFunctionCode;
        boolean allFunctions = cbAllWearerFunctions.isSelected();
        if (!cbAllWearerFunctions.isSelected()) {
            // An empty from-function becomes " " and an empty to-function becomes "ZZZZZZ", so a
            // one-sided choice still gives a range. The bounds are compared with String.compareTo;
            // for example, from "B" with to "A" gives a positive result and is rejected.
            if (cmbFromFunction.getSelectedItem()
                    != null) {
                minFunctionCode = ((WearerFunction) cmbFromFunction.
                        getSelectedItem()).getCode();
            } else {
                minFunctionCode = " ";
            }
            if (cmbToFunction.getSelectedItem()
                    != null) {
                maxFunctionCode = ((WearerFunction) cmbToFunction.
                        getSelectedItem()).getCode();
            } else {
                maxFunctionCode = "ZZZZZZ";
            }
            if (minFunctionCode.compareTo(maxFunctionCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_Function"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // we do not want to go forward
            }
        } else {
            minFunctionCode = " ";
            maxFunctionCode = "ZZZZZZ";
        }

        String minProductCode;
        String maxProductCode;
        boolean allProducts = cbAllProducts.isSelected();
        String minFinishingMethodCode;
        String maxFinishingMethodCode;
        boolean allFinishing = cbAllFinishingMethods.isSelected();
        // Finishing methods are looked at only when a product range is given. With "All products",
        // both the product and finishing-method bounds become " " and "ZZZZZZ", whatever the
        // finishing-method box shows.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // you do not want to go forward
            }
            minProductCode = srfFromProduct.getSelectedProduct().
                    getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // you do not want to go forward
            }
            maxProductCode = srfToProduct.getSelectedProduct().
                    getCode();
            // Product codes are compared with String.compareTo, so the order is by character code,
            // not by number. For example, "10" sorts before "9".
            if (minProductCode.compareTo(maxProductCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; // you do not want to go forward
            }
            if (!cbAllFinishingMethods.isSelected()) {
                // Missing finishing-method bounds fall back to " " and "ZZZZZZ", the same defaults
                // used for functions.
                if (cmbFromFinishingMethod.getSelectedItem() != null) {
                    minFinishingMethodCode = ((FinishingMethod) cmbFromFinishingMethod.
                            getSelectedItem()).getCode();
                } else {
                    minFinishingMethodCode = " ";
                }
                if (cmbToFinishingMethod.getSelectedItem()
                        != null) {
                    maxFinishingMethodCode = ((FinishingMethod) cmbToFinishingMethod.
                            getSelectedItem()).getCode();
                } else {
                    maxFinishingMethodCode = "ZZZZZZ";
                }
                if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0) {
                    JOptionPane.showMessageDialog(this, res.
                            getString("Maximum_Finishing_Method1"), res.
                            getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false; // we do not want to go forward
                }
            } else {
                minFinishingMethodCode = " ";
                maxFinishingMethodCode = "ZZZZZZ";
            }
        } else { // cbAllProducts was selected
            minProductCode = " ";
            maxProductCode = "ZZZZZZ";
            minFinishingMethodCode = " ";
            maxFinishingMethodCode = "ZZZZZZ";
        }

        String minFlag;
        String maxFlag;
        boolean allFlags = cbAllFlags.isSelected();
        // Both flag combos must hold a value when "All flags" is off. The codes are then taken
        // from the selected Flag objects.
        if (!cbAllFlags.isSelected()) {
            if (cmbFromFlag.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.
                        getString("From_flag_should_be"), res.getString("Error"),
                        JOptionPane.
                        ERROR_MESSAGE);
                return false;
            }
            if (cmbToFlag.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.
                        getString("To_flag_should_be"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFlag = ((Flag) cmbFromFlag.getSelectedItem()).
                      getCode();
            maxFlag = ((Flag) cmbToFlag.getSelectedItem()).
                      getCode();
        } else {
            minFlag = " ";
            maxFlag = "ZZZZZZ";
        }

        java.sql.Date resValueDate;
        // With no date, the report cannot start. The SQL date is sent to the server through
        // ABSUtil.fromDateToLong and to the report as text.
        if (dfCalcResidualValueDate.getSQLDate()
                == null) {
            JOptionPane.showMessageDialog(this, res.getString("Residual_value_date"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        resValueDate = dfCalcResidualValueDate.getSQLDate();

        boolean useLinearDepreciation = cbUseLinearDepreciation.isSelected();
        boolean inactiveWearers = cbInactiveWearers.isSelected();

        boolean preview = cbPreview.isSelected();

        boolean selections = cbSelections.isSelected();
        boolean showResidualValue = cbShowResidualValue.isSelected();

        // The report language comes from the from-customer when one is chosen, using its ID;
        // otherwise the workstation's current language is used. A failed language lookup is
        // reported and cancels the run.
        long customerID = srfFromCustomer.getSelectedCustomer() != null
                ? srfFromCustomer.getSelectedCustomer().getID() : -1;
        String languageCode;
        if (customerID
                > 0) {
            try {
                languageCode = ProxyAppServer.getInstance().
                        getCustomerMgr().
                        getLanguageForCustomer(customerID).
                        getCode();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                return false;
            }
        } else {
            languageCode = ABSSettings.getCurrentLanguage().
                    getCode();
        }
        // MyThread's constructor declares RemoteException, so building and starting the thread sit
        // in a try block. Any failure is reported and returns false.
        try {
            // Execute the thread
            MyThread t = new MyThread(selectionType, natAccountCode, chainCode,
                                      masterAccountID, debtorID, minCustNo,
                                      maxCustNo, allDepartments,
                                      minDepartmentCode, maxDepartmentCode,
                                      allWearers, minWearerNo, maxWearerNo,
                                      allEmployments, minEmployment,
                                      maxEmployment, allFunctions,
                                      minFunctionCode, maxFunctionCode,
                                      allProducts, minProductCode,
                                      maxProductCode, allFinishing,
                                      minFinishingMethodCode,
                                      maxFinishingMethodCode, allFlags, minFlag,
                                      maxFlag, inactiveWearers, resValueDate,
                                      preview, selections, languageCode,
                                      showResidualValue, minResidualValue,
                                      isCustomerBNLorBDE, rbShowLevel.getSelectedValue(),
                                      useLinearDepreciation);
            // start() returns at once. actionOk reports success while the server call and printing
            // go on in the background thread.
            t.start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /*
     * Used to make some changes to the selection screen after the products used for
     * selection have been selected.
     */
    public void checkProductSelection() {
        // Runs whenever either product field changes, and does nothing until both hold a product.
        // Every product change then ticks "All finishing methods" and empties the finishing-method
        // combos.
        if (srfFromProduct.getSelectedProduct() == null
                || srfToProduct.getSelectedProduct() == null) {
            return; // we need two products selected
        }
        cbAllFinishingMethods.setSelected(true);
        // The finishing-method range can be chosen only when both fields hold the same product.
        // That is because the method list is loaded for one product. For two different products
        // the box stays ticked and locked.
        if (srfFromProduct.getSelectedProduct().equals(srfToProduct.
                getSelectedProduct())) {
            cbAllFinishingMethods.setEnabled(true);
        } else {
            cbAllFinishingMethods.setEnabled(false);
        }
        setFinishingMethodSelectionEnabled(false);
    }

    /**
     * Refreshes the customer filters and resets the department, wearer,
     * employment and function selections once a customer is selected.
     */
    public void checkCustomerSelection() {
        // refreshScreenSelection runs first, so filters and the locked "All" boxes reflect the new
        // customer pair. If a from-customer exists, the department, wearer, employment and
        // function pairs are then emptied and disabled, because their contents depend on the
        // customer.
        refreshScreenSelection();
        if (srfFromCustomer.getSelectedCustomer() == null) {
            return; // not valid start state
        }
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
        setEmploymentSelectionEnabled(false);
        setFunctionSelectionEnabled(false);
    }

    /**
     * Worker thread for one report run. It carries every validated value as a field, so run reads
     * no selection widget. It uses only res for the title and reportName from the enclosing form.
     */
    private class MyThread extends Thread {

        int selectionType;
        String natAccountCode;
        String chainCode;
        long masterAccountID;
        long debtorID;
        long minCustNo;
        long maxCustNo;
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
        java.sql.Date resValueDate;
        boolean useLinearDepreciation;
        boolean inactiveWearers;
        boolean preview;
        boolean selections;
        boolean showResidualValue;
        String languageCode;
        double minResidualValue;
        boolean isCustomerBNLorBDE;

        int showLevel;

        MyThread(
                int selectionType,
                String nationalAccountCode,
                String chainCode,
                long masterAccountID,
                long debtorID,
                long minCustNo,
                long maxCustNo,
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
                boolean inactiveWearers,
                java.sql.Date resValueDate,
                boolean preview,
                boolean selections,
                String languageCode,
                boolean showResidualValue,
                double minResidualValue,
                boolean isCustomerBNLorBDE,
                int showLevel,
                boolean useLinearDepreciation)
                throws RemoteException {
            // As a daemon thread it does not keep the JVM alive if the application exits while a
            // report is still running.
            setDaemon(true);
            this.
                    selectionType =
                    selectionType;
            this.
                    natAccountCode =
                    nationalAccountCode;
            this.
                    chainCode =
                    chainCode;
            this.
                    masterAccountID =
                    masterAccountID;
            this.
                    debtorID =
                    debtorID;
            this.
                    minCustNo =
                    minCustNo;
            this.
                    maxCustNo =
                    maxCustNo;
            this.
                    allDepartments =
                    allDepartments;
            this.
                    minDepartment =
                    minDepartmentCode;
            this.
                    maxDepartment =
                    maxDepartmentCode;
            this.
                    allWearers =
                    allWearers;
            this.
                    minWearer =
                    minWearerNo;
            this.
                    maxWearer =
                    maxWearerNo;
            this.
                    allEmployments =
                    allEmployments;
            this.
                    minEmployment =
                    minEmployment;
            this.
                    maxEmployment =
                    maxEmployment;
            this.
                    allFunctions =
                    allFunctions;
            this.
                    minFunction =
                    minFunctionCode;
            this.
                    maxFunction =
                    maxFunctionCode;
            this.
                    allProducts =
                    allProducts;
            this.
                    minProduct =
                    minProductCode;
            this.
                    maxProduct =
                    maxProductCode;
            this.
                    allFinishing =
                    allFinishing;
            this.
                    minFinishing =
                    minFinishingMethodCode;
            this.
                    maxFinishing =
                    maxFinishingMethodCode;
            this.
                    allFlags =
                    allFlags;
            this.
                    minFlag =
                    minFlag;
            this.
                    maxFlag =
                    maxFlag;
            this.
                    inactiveWearers =
                    inactiveWearers;
            this.
                    resValueDate =
                    resValueDate;
            this.
                    preview =
                    preview;
            this.
                    selections =
                    selections;
            this.
                    languageCode =
                    languageCode;
            this.
                    showResidualValue =
                    showResidualValue;
            this.
                    minResidualValue =
                    minResidualValue;
            this.
                    isCustomerBNLorBDE =
                    isCustomerBNLorBDE;
            this.
                    showLevel =
                    showLevel;
            this.
                    useLinearDepreciation =
                    useLinearDepreciation;
        }

        @Override
        public void run() {
            // The progress bar is parented to the main frame, not to this dialog. The finally
            // block always disposes of it, whether the run succeeds or fails.
            JABSProgressBar progressBar = new JABSProgressBar(MainFrame.
                    getInstance());
            try {
                progressBar.setTitle(res.
                        getString("titleReportParams"));
                progressBar.setSize(new Dimension(300, 50));
                progressBar.validate();
                // Please pay attention to the order
                // Create the callback
                CallbackObject callbackObj = new CallbackObject("" + hashCode());
                progressBar.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressBar,
                        callbackObj);
                callbackThread.start();
                // The server stores the selections and returns an id for the report to use.
                // selectionType, the language, show level, preview, print-selections and
                // show-residual-value flags are not sent here; they go only to the report
                // parameters below.
                long reportParamID =
                        ProxyAppServer.getInstance().getScanMgr().
                        getReportParamsForResValuePerWearerReport(progressBar.
                        getCallbackObject(), natAccountCode, chainCode,
                        masterAccountID,
                        debtorID,
                        minCustNo,
                        maxCustNo,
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
                        minFlag, maxFlag, inactiveWearers,
                        ABSUtil.fromDateToLong(resValueDate),
                        minResidualValue,
                        isCustomerBNLorBDE, useLinearDepreciation);
                ReportEngineNew ren =
                        new ReportEngineNew(reportName);
                // Every report parameter is passed as text. A null national account or chain code
                // becomes the string "null" through String.valueOf. Booleans become "true" or
                // "false", and the java.sql.Date becomes its yyyy-mm-dd text.
                ren.setParameter("{?PARAM_REPORTPARAM_ID}", String.valueOf(
                        reportParamID));
                ren.
                        setParameter("{?PARAM_SELECTIONTYPE}",
                        String.valueOf(selectionType));
                ren.
                        setParameter("{?PARAM_NAT_ACCOUNTCODE}",
                        String.valueOf(natAccountCode));
                ren.
                        setParameter("{?PARAM_CHAINCODE}",
                        String.valueOf(chainCode));
                ren.
                        setParameter("{?PARAM_MASTERACCOUNT}",
                        String.valueOf(masterAccountID));
                ren.
                        setParameter("{?PARAM_DEBTORNUMBER}",
                        String.valueOf(debtorID));
                ren.
                        setParameter("{?PARAM_MIN_CUSTOMER}",
                        String.valueOf(minCustNo));
                ren.
                        setParameter("{?PARAM_MAX_CUSTOMER}",
                        String.valueOf(maxCustNo));
                ren.
                        setParameter("{?PARAM_MIN_DEPARTMENT}",
                        String.valueOf(minDepartment));
                ren.
                        setParameter("{?PARAM_MAX_DEPARTMENT}",
                        String.valueOf(maxDepartment));
                ren.
                        setParameter("{?PARAM_MIN_WEARER}", String.valueOf(
                        minWearer));
                ren.
                        setParameter("{?PARAM_MAX_WEARER}", String.valueOf(
                        maxWearer));
                ren.
                        setParameter("{?PARAM_MIN_EMPLOYMENT}",
                        String.valueOf(minEmployment));
                ren.
                        setParameter("{?PARAM_MAX_EMPLOYMENT}",
                        String.valueOf(maxEmployment));
                ren.
                        setParameter("{?PARAM_MIN_FUNCTION}", String.
                        valueOf(minFunction));
                ren.
                        setParameter("{?PARAM_MAX_FUNCTION}", String.
                        valueOf(maxFunction));

                ren.
                        setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.
                        setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.
                        setParameter("{?PARAM_MIN_FINMETHOD}", String.
                        valueOf(minFinishing));
                ren.
                        setParameter("{?PARAM_MAX_FINMETHOD}", String.
                        valueOf(maxFinishing));
                ren.
                        setParameter("{?PARAM_MIN_FLAGCODE}", String.valueOf(minFlag));
                ren.
                        setParameter("{?PARAM_MAX_FLAGCODE}", String.valueOf(maxFlag));
                ren.
                        setParameter("{?PARAM_SHOW_INACTIVE_WEARERS_ONLY}",
                        String.valueOf(inactiveWearers));
                ren.
                        setParameter("{?PARAM_SHOW_RESIDUALVALUE}",
                        String.valueOf(showResidualValue));
                ren.
                        setParameter("{?PARAM_SHOW_SELECTIONS}",
                        String.valueOf(selections));
                ren.
                        setParameter("{?PARAM_LANGUAGECODE}",
                        String.valueOf(languageCode));
                ren.
                        setParameter("{?PARAM_RESIDUALVALUE_FOR_DATE}",
                        String.valueOf(resValueDate));
                ren.
                        setParameter("{?PARAM_MIN_RV_PERC}", String.
                        valueOf(minResidualValue));
                ren.
                        setParameter("{?PARAM_IS_BNL_BDE}", String.
                        valueOf(isCustomerBNLorBDE));
                ren.
                        setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
                ren.
                        setParameter("{?PARAM_USELINEARDEPRECIATION}",
                        String.valueOf(useLinearDepreciation));
                // The preview box decides between a direct print and a preview. Both go through
                // the shared PrintingEngineManager instance.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Any failure, from the server call, the report parameters or printing, is shown
                // in a dialog and ends the run. The finally block still removes the progress bar.
                ExceptionHandler.handleWithDialog(e, "Error");
            } finally {
                progressBar.dispose();
            }
        }
    }

    /**
     * Radio button model for the customer selection type
     * (national account, chain, master account, debtor, customer).
     */
    private class CustomerSelectionTypeRBBtnGrup
            extends ABSRBBtnGroupModel {

        /**
         * The option arrays are parallel: values 1 to 5 go with the national account, chain,
         * master account, debtor and customer texts, in that order. actionOk and the
         * selection-type listener both rely on these numbers.
         */
        CustomerSelectionTypeRBBtnGrup() {
            // Loads the bundle itself when res is still null, so the model does not depend on
            // initializeMainPanel having loaded it first.
            if (res == null) {
                res = ABSResourceBundle.
                        getBundle("ReportResValuePerWearerForm_Res");
            }
            optionValues = new int[5];
            optionText = new String[5];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbNationalAccount");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbChain");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbMasterAccount");
            optionValues[3] = 4;
            optionText[3] = res.getString("rbDebtor");
            optionValues[4] = 5;
            optionText[4] = res.getString("rbCustomer");
        }

    }

    private class ShowLevelRBBtnGroup
            extends ABSRBBtnGroupModel {

        /**
         * Two options: 1 for rbUniqueItem and 2 for rbSummaryProduct. The chosen value is sent to
         * the report as PARAM_SHOWLEVEL.
         */
        ShowLevelRBBtnGroup() {
            if (res == null) {
                res = ABSResourceBundle.
                        getBundle("ReportResValuePerWearerForm_Res");
            }
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbUniqueItem");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbSummaryProduct");
        }

    }

    private class MyRBChangeListener implements PropertyChangeListener {

        MyRBChangeListener() {

        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Choosing level 2 ticks cbShowResidualValue and locks it. Going back to level 1 only
            // unlocks the box and keeps its tick. For example, switching 2 and then 1 leaves
            // residual values shown until the user unticks them.
            if (evt.getSource()
                    == rbShowLevel) {
                if (rbShowLevel.getSelectedValue()
                        == 2) {
                   cbShowResidualValue.setSelected(true);
                   cbShowResidualValue.setEnabled(false);
                } else {
                   cbShowResidualValue.setEnabled(true);
                }
            }
        }
    }

    private class MyRBChangeListenerCustSelection
            implements PropertyChangeListener {

        MyRBChangeListenerCustSelection() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource()
                    == rbCustSelectionType) {
                // The selected int is compared with the long previousSelectedValue. Both customer
                // fields are emptied only on a real change of type, not on repeated events for the
                // same value.
                if (rbCustSelectionType.getSelectedValue() != previousSelectedValue) {
                    previousSelectedValue = rbCustSelectionType.getSelectedValue();
                    srfFromCustomer.setPersistentObject(null);
                    srfToCustomer.setPersistentObject(null);
                }
                switch (rbCustSelectionType.getSelectedValue()) {
                    // Cases 1 to 4 follow one pattern. Each enables its own picker and disables
                    // the other three, clearing the pickers it disables. It then shows the
                    // to-customer field and a ticked "All customers" box, disables the customer
                    // fields, and refreshes the filters.
                    case 1:
                        cmbNationalAccount.setEnabled(true);
                        cmbChain.setEnabled(false);
                        srfMasterAccount.setEnabled(false);
                        srfDebtor.setEnabled(false);
                        cmbChain.setSelectedNullItem();
                        srfMasterAccount.clearField();
                        srfDebtor.clearField();

                        lblCustomer.setText(res.getString("fromCustomer"));
                        srfToCustomer.setVisible(true);
                        lblToCustomer.setVisible(true);
                        cbAllCustomers.setVisible(true);
                        cbAllCustomers.setSelected(true);
                        setCustomerSelectionEnabled(false);
                        refreshScreenSelection();
                        break;
                    case 2:
                        cmbNationalAccount.setEnabled(false);
                        cmbChain.setEnabled(true);
                        srfMasterAccount.setEnabled(false);
                        srfDebtor.setEnabled(false);
                        cmbNationalAccount.setSelectedNullItem();
                        srfMasterAccount.clearField();
                        srfDebtor.clearField();

                        lblCustomer.setText(res.getString("fromCustomer"));
                        srfToCustomer.setVisible(true);
                        lblToCustomer.setVisible(true);
                        cbAllCustomers.setVisible(true);
                        cbAllCustomers.setSelected(true);
                        setCustomerSelectionEnabled(false);
                        refreshScreenSelection();
                        break;
                    case 3:
                        cmbNationalAccount.setEnabled(false);
                        cmbChain.setEnabled(false);
                        srfMasterAccount.setEnabled(true);
                        srfDebtor.setEnabled(false);
                        cmbNationalAccount.setSelectedNullItem();
                        cmbChain.setSelectedNullItem();
                        srfDebtor.clearField();

                        lblCustomer.setText(res.getString("fromCustomer"));
                        srfToCustomer.setVisible(true);
                        lblToCustomer.setVisible(true);
                        cbAllCustomers.setVisible(true);
                        cbAllCustomers.setSelected(true);
                        setCustomerSelectionEnabled(false);
                        refreshScreenSelection();
                        break;
                    case 4:
                        cmbNationalAccount.setEnabled(false);
                        cmbChain.setEnabled(false);
                        srfMasterAccount.setEnabled(false);
                        srfDebtor.setEnabled(true);
                        cmbNationalAccount.setSelectedNullItem();
                        cmbChain.setSelectedNullItem();
                        srfMasterAccount.clearField();

                        lblCustomer.setText(res.getString("fromCustomer"));
                        srfToCustomer.setVisible(true);
                        lblToCustomer.setVisible(true);
                        cbAllCustomers.setVisible(true);
                        cbAllCustomers.setSelected(true);
                        setCustomerSelectionEnabled(false);
                        refreshScreenSelection();
                        break;
                    // Single-customer mode disables all four pickers, clears the two combos,
                    // relabels the field "Customer", and hides the to-customer field and its "All"
                    // box. The from-customer field stays enabled here because it is the only way
                    // to choose the customer.
                    case 5:
                        cmbNationalAccount.setEnabled(false);
                        cmbChain.setEnabled(false);
                        srfMasterAccount.setEnabled(false);
                        srfDebtor.setEnabled(false);
                        cmbNationalAccount.setSelectedNullItem();
                        cmbChain.setSelectedNullItem();

                        lblCustomer.setText(res.getString("Customer"));
                        lblToCustomer.setVisible(false);
                        srfFromCustomer.setEnabled(true);
                        srfToCustomer.setVisible(false);
                        srfToCustomer.setPersistentObject(null);
                        cbAllCustomers.setVisible(false);
                        cbAllCustomers.setSelected(false);
                        refreshScreenSelection();
                }
            }
        }
    }

    /**
     * Copies the current state of all four scope pickers into both customer search fields. An
     * empty combo gives a null code, and an empty master account or debtor field gives -1. It then
     * locks or unlocks the department, wearer, employment and function "All" boxes.
     */
    public void refreshScreenSelection() {
        srfFromCustomer.setFilterForNationalAccount(cmbNationalAccount.
                getSelectedItem() != null ? ((NationalAccount) cmbNationalAccount.
                getSelectedItem()).getCode() : null);
        srfToCustomer.setFilterForNationalAccount(cmbNationalAccount.
                getSelectedItem() != null ? ((NationalAccount) cmbNationalAccount.
                getSelectedItem()).getCode() : null);
        srfFromCustomer.setFilterForChain(cmbChain.getSelectedItem() != null ? ((Chain) cmbChain.getSelectedItem()).getCode() : null);
        srfToCustomer.setFilterForChain(cmbChain.getSelectedItem() != null ? ((Chain) cmbChain.getSelectedItem()).getCode() : null);
        srfFromCustomer.setFilterForBelongsToMA(srfMasterAccount.getSelectedCustomer() != null ? srfMasterAccount.getSelectedCustomer().getNumber() : -1L);
        srfToCustomer.setFilterForBelongsToMA(srfMasterAccount.getSelectedCustomer() != null ? srfMasterAccount.getSelectedCustomer().getNumber() : -1L);
        srfFromCustomer.setFilterForBelongsToDebtor(srfDebtor.getSelectedCustomer() != null ? srfDebtor.getSelectedCustomer().getNumber() : -1L);
        srfToCustomer.setFilterForBelongsToDebtor(srfDebtor.getSelectedCustomer() != null ? srfDebtor.getSelectedCustomer().getNumber() : -1L);
        // A customer range that spans more than one customer cannot be narrowed by department,
        // wearer, employment or function, because those lists are loaded for one customer only.
        // Outside single-customer mode, a null to-customer also counts as "different", since
        // equals(null) is false, so the four "All" boxes are forced on and locked.
        if (srfFromCustomer.getSelectedCustomer() != null && rbCustSelectionType.getSelectedValue() != 5
                && !srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            cbAllWearers.setSelected(true);
            cbAllWearers.setEnabled(false);
            cbAllEmployments.setSelected(true);
            cbAllEmployments.setEnabled(false);
            cbAllWearerFunctions.setSelected(true);
            cbAllWearerFunctions.setEnabled(false);
        } else {
            // When the range is a single customer, or in type 5, the four "All" boxes are only
            // unlocked. Their ticked state stays as it was, so the user must untick them to narrow
            // the report.
            cbAllDepartments.setEnabled(true);
            cbAllWearers.setEnabled(true);
            cbAllEmployments.setEnabled(true);
            cbAllWearerFunctions.setEnabled(true);
        }

    }
}
