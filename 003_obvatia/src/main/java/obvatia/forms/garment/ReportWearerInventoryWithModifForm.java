/*
 * Builds a selection dialog for a wearer inventory report and, on OK, turns its range fields into
 * report parameters that a background thread sends to the printing engine. initializeMainPanel
 * creates and lays out paired from/to fields, each with an All box whose listener calls a
 * set...SelectionEnabled method to clear or seed the pair, and then calls fillDefaults. Cluster
 * and customer choices cascade: checkClusterSelection resets the customer pair, and
 * checkCustomerSelection re-ticks and locks the department, wearer, employment, function and
 * dispenser rows unless exactly one customer is chosen. actionOk validates each range, puts fixed
 * wide bounds wherever All applies, and starts MyThread, which stores the cluster range on the
 * server and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report dialog built on ABSReportFormSelectionDialog; actionOk returns false after every
 * validation error and true once the report thread has started.
 */
public class ReportWearerInventoryWithModifForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label, title and error message; only initializeMainPanel assigns
     * it, so any use before that method has run would meet null.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblWearerSelection;

    JABSFaddingLabel lblProductSelections;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromCluster;

    private JLabel lblToCluster;

    /**
     * Lower end of the cluster range; unlike cmbToCluster it is not required and may stay empty,
     * in which case the report covers all clusters.
     */
    private ClusterComboBox cmbFromCluster;

    private ClusterComboBox cmbToCluster;

    /**
     * When ticked, the cluster pair is cleared and disabled and actionOk sends the full cluster
     * range with reportPerCluster false.
     */
    private JABSCheckBox cbAllClusters;

    private JLabel lblFromCustomer;

    /**
     * Customer pair; whether the two customers are equal decides if the per-customer rows may be
     * narrowed, and only the from customer's ID is used to load departments, functions and
     * dispensers and to filter wearers.
     */
    private JABSCustomerSearchField srfFromCustomer;

    private JLabel lblToCustomer;

    private JABSCustomerSearchField srfToCustomer;

    /**
     * Ticked means every customer; unticking enables the customer pair through
     * setCustomerSelectionEnabled, and checkClusterSelection re-ticks it and leaves it enabled
     * only when a single cluster is chosen.
     */
    private JABSCheckBox cbAllCustomers;

    private JLabel lblFromDepartment;

    private DepartmentComboBox cmbFromDepartment;

    private JLabel lblToDepartment;

    private DepartmentComboBox cmbToDepartment;

    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromWearer;

    private JABSWearerEmploymentSearchField srfFromWearer;

    private JLabel lblToWearer;

    private JABSWearerEmploymentSearchField srfToWearer;

    private JABSCheckBox cbAllWearers;

    private JLabel lblFromEmployment;

    /**
     * Employment range; enabling seeds 1 and 5, and actionOk only accepts values from 1 through 9
     * with to not below from.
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

    private JLabel lblFromGarmentDispenser;

    private GarmentDispenserComboBox cmbFromGarmentDispenser;

    private JLabel lblToGarmentDispenser;

    private GarmentDispenserComboBox cmbToGarmentDispenser;

    private JABSCheckBox cbAllGarmentDispensers;

    private JLabel lblFromProduct;

    private JLabel lblToProduct;

    private JABSProductSearchField srfFromProduct;

    private JABSProductSearchField srfToProduct;

    private JABSCheckBox cbAllProducts;

    private JLabel lblFromFinishingMethod;

    private FinishingMethodComboBox cmbFromFinishingMethod;

    private JLabel lblToFinishingMethod;

    private FinishingMethodComboBox cmbToFinishingMethod;

    private JABSCheckBox cbAllFinishingMethods;

    /**
     * Sent to the report as PARAM_SHOW_INACTIVE.
     */
    private JABSCheckBox cbInactiveWearers;

    /**
     * Sent to the report as PARAM_SHOW_DEPARTMENTS.
     */
    private JABSCheckBox cbDepartmentLevel;

    /**
     * Read into circMax by actionOk and sent as PARAM_FILTER_ON_CIRC_INVENTORY.
     */
    private JABSCheckBox cbMaxGrMin;

    /**
     * Read into showDetails by actionOk and sent as PARAM_SHOW_SUMMARY.
     */
    private JABSCheckBox cbShowDetails;

    /**
     * Chooses printPreview over print in MyThread.run; its starting state comes from a stored
     * print configuration when one exists.
     */
    private JABSCheckBox cbPreview;

    /**
     * Sent as PARAM_SHOW_SELECTIONS; fillDefaults ticks it.
     */
    private JABSCheckBox cbSelections;

    /**
     * When ticked, cmbLanguage becomes required and its code is sent with
     * PARAM_FILTER_ON_CUST_LANGUAGECODE true; otherwise the user's or the plant's language code is
     * sent with that flag false.
     */
    private JABSCheckBox cbCustomerLanguage;

    private LanguageComboBox cmbLanguage;

    /**
     * Sent as PARAM_SHOWONLYMODIF; fillDefaults leaves it unticked.
     */
    private JABSCheckBox cbShowOnlyWithModif;

    /**
     * Lowest and highest customer loaded from the customer manager in fillDefaults;
     * setCustomerSelectionEnabled puts them back into the customer pair when no single cluster
     * narrows the search. They remain null if the load throws before they are assigned.
     */
    Customer minCustomer;

    Customer maxCustomer;

    /**
     * Report file name, used both to find the saved print configuration in fillDefaults and to
     * build the ReportEngineNew in MyThread.
     */
    private static final String reportName = "WearerInventoryWithModif.rpt";

    public ReportWearerInventoryWithModifForm(Frame f) throws Exception {
        super(f);
        // Reads res, which only initializeMainPanel assigns, so that method must already have run
        // by the time super(f) returns.
        setTitle(res.getString("Wearer_Inventory"));
    }

    /**
     * Puts every field into its starting state and needs every field created, so
     * initializeMainPanel calls it last. The customer pair is filled with the lowest and highest
     * customers while cbAllCustomers stays unticked, and the five per-customer All boxes are
     * ticked but enabled only when these two customers share a number. All range pairs except
     * clusters and customers are then cleared and disabled, the finishing method lists are
     * reloaded, preview follows any stored configuration and the language choice starts empty and
     * disabled.
     */
    private void fillDefaults() {
        cbAllCustomers.setSelected(false);
        try {
            // The arguments go to the customer manager unchanged; a failure here or in the field
            // updates skips the rest of this block and goes to ExceptionHandler, while the
            // product, finishing method and print options below still run.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0,
                    false, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0,
                    false, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            cbAllDepartments.setSelected(true);
            cbAllWearers.setSelected(true);
            cbAllEmployments.setSelected(true);
            cbAllWearerFunctions.setSelected(true);
            cbAllGarmentDispensers.setSelected(true);
            // Example: lowest customer number 100 and highest 250 differ, so the five All boxes
            // stay ticked and locked; only when both loads return the same number can the user
            // untick them.
            if (minCustomer.getNumber() != maxCustomer.getNumber()) {
                cbAllDepartments.setEnabled(false);
                cbAllWearers.setEnabled(false);
                cbAllEmployments.setEnabled(false);
                cbAllWearerFunctions.setEnabled(false);
                cbAllGarmentDispensers.setEnabled(false);
            } else {
                cbAllDepartments.setEnabled(true);
                cbAllWearers.setEnabled(true);
                cbAllEmployments.setEnabled(true);
                cbAllWearerFunctions.setEnabled(true);
                cbAllGarmentDispensers.setEnabled(true);
            }
            // Each call with false clears and disables its pair so the fields agree with the
            // ticked All boxes above.
            setDepartmentSelectionEnabled(false);
            setWearerSelectionEnabled(false);
            setEmploymentSelectionEnabled(false);
            setFunctionSelectionEnabled(false);
            setGarmentDispenserSelectionEnabled(false);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Products start as All with both search fields cleared and disabled.
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);
        // The finishing method lists are reloaded before the pair is cleared, so enabling later
        // can select their first and last entries.
        cmbFromFinishingMethod.refresh();
        cmbToFinishingMethod.refresh();
        cbAllFinishingMethods.setSelected(true);
        cbAllFinishingMethods.setEnabled(true);
        setFinishingMethodSelectionEnabled(false);
        cbSelections.setSelected(true);
        // Looks up a saved print configuration for the current form, this report and the
        // workstation; without one, preview starts ticked.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                ABSSettings.getCurrentOpenedForm(), reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
        cbShowOnlyWithModif.setSelected(false);
        cbCustomerLanguage.setSelected(false);
        // Language starts optional, empty and disabled, matching the unticked cbCustomerLanguage;
        // that box's listener reverses all three.
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);
    }

    /**
     * Shared pattern for the combo range pairs: disabling clears both fields before they are
     * disabled so no old value is left behind a disabled field, and enabling selects the first
     * entry in the from box and the last in the to box, the widest range the list offers. Example:
     * a list of 4 methods selects index 0 and index 3.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }
        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        if (enabled) {
            cmbFromFinishingMethod.setSelectedIndex(0);
            cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
        }
    }

    /**
     * Product searches have no list to seed, so enabling leaves them as they are and actionOk
     * requires the user to pick both products.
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
     * Same clear-then-seed pattern as the finishing methods; with a single cluster in the list
     * both boxes select index 0.
     */
    private void setClusterSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromCluster.clearField();
            cmbToCluster.clearField();
        }
        cmbFromCluster.setEnabled(enabled);
        cmbToCluster.setEnabled(enabled);
        if (enabled) {
            cmbFromCluster.setSelectedIndex(0);
            cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize() - 1);
        }
    }

    /**
     * Toggles the customer pair. Disabling clears both customers and removes the cluster filter by
     * passing -1. Enabling either restricts both searches to the one cluster chosen in both boxes
     * or, when no single cluster is chosen, refills the pair with minCustomer and maxCustomer. It
     * always ends with checkCustomerSelection so the per-customer rows follow the new customers.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
            srfFromCustomer.setFilterForCluster(-1);
            srfToCustomer.setFilterForCluster(-1);
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled) {
            // Example: both boxes holding the same cluster with ID 7 restrict both searches to
            // cluster 7; differing or empty cluster boxes go to the else branch.
            if (cmbFromCluster.getSelectedItem() != null && cmbToCluster.getSelectedItem() != null
                    && (cmbFromCluster.getSelectedItem().equals(cmbToCluster.getSelectedItem()))) {
                srfFromCustomer.setFilterForCluster(((Cluster) cmbFromCluster.getSelectedItem()).getID());
                srfToCustomer.setFilterForCluster(((Cluster) cmbFromCluster.getSelectedItem()).getID());
            } else {
                srfFromCustomer.setPersistentObject(minCustomer);
                srfToCustomer.setPersistentObject(maxCustomer);
            }
        }
        checkCustomerSelection();
    }

    /**
     * Enabling requires a from customer, since both dispenser lists are reloaded for its ID;
     * checkCustomerSelection only enables the dispenser All box when both customers are set and
     * equal, so one ID serves both lists.
     */
    private void setGarmentDispenserSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromGarmentDispenser.clearField();
            cmbToGarmentDispenser.clearField();
        }
        cmbFromGarmentDispenser.setEnabled(enabled);
        cmbToGarmentDispenser.setEnabled(enabled);
        if (enabled) {
            cmbFromGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbToGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbFromGarmentDispenser.setSelectedIndex(0);
            cmbToGarmentDispenser.setSelectedIndex(cmbToGarmentDispenser.getModel().getSize() - 1);
        }
    }

    /**
     * Enabling with either customer missing returns after enabling the empty boxes without loading
     * any functions; otherwise both lists are loaded for the from customer and seeded first to
     * last.
     */
    private void setFunctionSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFunction.clearField();
            cmbToFunction.clearField();
        }
        cmbFromFunction.setEnabled(enabled);
        cmbToFunction.setEnabled(enabled);
        if (enabled) {
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
            cmbFromFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbToFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbFromFunction.setSelectedIndex(0);
            cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize() - 1);
        }
    }

    /**
     * notNull is switched off before clearing and on again when enabling, so the required state
     * follows whether the row is in use; enabling then fills the range 1 to 5.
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
            fromEmployment.setValue(1);
            toEmployment.setValue(5);
        }
    }

    /**
     * Unlike the combo pairs, wearers are cleared by setting a null persistent object. Enabling
     * makes both ends required and restricts both searches to the from customer, leaving the user
     * to pick the wearers themselves.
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
            srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
            srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
        }
    }

    /**
     * Enabling marks both boxes required and, only when both customers are set, loads the from
     * customer's departments into both boxes and selects the first one in the from box.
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
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            // The to box is positioned on the last index of the from box's list.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }

    /**
     * Loads the resource bundle, creates every field and its listener, places them on a new
     * ABSGridBagPanel assigned to the inherited mainPanel and ends with fillDefaults.
     * cbCustomerLanguage's listener is attached before cmbLanguage exists; this works because the
     * listener only reads cmbLanguage once the box is clicked.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportWearerInventoryForm_Res");
        lblFromCluster = new JLabel();
        lblFromCluster.setText(res.getString("lblFromCluster_Text"));
        cmbFromCluster = ClusterComboBox.createComboBox();
        cmbFromCluster.refresh();
        // The from cluster may be empty while the to cluster is required; an empty from box makes
        // isClusterNotSelected false, so the report falls back to all clusters.
        cmbFromCluster.setNotNull(false);
        cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Every action event on either cluster box re-runs checkClusterSelection, which resets the
        // customer choice to All.
        cmbFromCluster.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkClusterSelection();
            }
        });
        lblToCluster = new JLabel();
        lblToCluster.setText(res.getString("to"));
        cmbToCluster = ClusterComboBox.createComboBox();
        cmbToCluster.refresh();
        cmbToCluster.setNotNull(true);
        cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToCluster.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkClusterSelection();
            }
        });
        linkFromToField(cmbFromCluster, cmbToCluster);
        cbAllClusters = new JABSCheckBox();
        cbAllClusters.setText(res.getString("All"));
        // Clears or seeds the cluster pair and then re-evaluates whether a single cluster is
        // chosen, which also resets the customer selection.
        cbAllClusters.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setClusterSelectionEnabled(!cbAllClusters.isSelected());
                checkClusterSelection();
            }
        });
        lblWearerSelection = new JABSFaddingLabel();
        lblWearerSelection.setText(res.getString("Wearer_Selection"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        // Any change of either customer re-ticks the five per-customer rows and locks or unlocks
        // them through checkCustomerSelection.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        // Unticking enables the customer pair and ticking clears it; setCustomerSelectionEnabled
        // itself ends with checkCustomerSelection.
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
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
        cbAllDepartments.setText(res.getString("All"));
        // Each per-customer All box clears its pair when ticked and enables and seeds it from the
        // from customer when unticked; the same pattern repeats for wearers, employment, functions
        // and dispensers below.
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });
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
        cbAllWearers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });
        lblFromEmployment = new JLabel();
        lblFromEmployment.setText(res.getString("From_Employment"));
        fromEmployment = new JABSNumberTextField();
        // Only positive numbers are accepted; actionOk further limits both ends to 1 through 9.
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
        cbAllEmployments.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
            }
        });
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
        cbAllWearerFunctions.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
            }
        });
        lblFromGarmentDispenser = new JLabel();
        lblFromGarmentDispenser.setText(res.getString("From_Garment"));
        cmbFromGarmentDispenser = GarmentDispenserComboBox.createComboBox();
        cmbFromGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToGarmentDispenser = new JLabel();
        lblToGarmentDispenser.setText(res.getString("to"));
        cmbToGarmentDispenser = GarmentDispenserComboBox.createComboBox();
        cmbToGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromGarmentDispenser, cmbToGarmentDispenser);
        cbAllGarmentDispensers = new JABSCheckBox();
        cbAllGarmentDispensers.setText(res.getString("All"));
        cbAllGarmentDispensers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setGarmentDispenserSelectionEnabled(!cbAllGarmentDispensers.isSelected());
            }
        });
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // Both product searches get the same allowed merchandise types and type, so both ends of
        // the range are picked from the same set of products.
        srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfFromProduct.setType('B');
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
        srfToProduct.setType('B');
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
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
        cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }
        });
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
        cbInactiveWearers = new JABSCheckBox();
        cbInactiveWearers.setText(res.getString("Show_In_Active"));
        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("Show_Department_Level"));
        cbMaxGrMin = new JABSCheckBox();
        cbMaxGrMin.setText(res.getString("cbMaxGrMin_Text"));
        cbShowDetails = new JABSCheckBox();
        cbShowDetails.setText(res.getString("cbShowDetails_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbCustomerLanguage = new JABSCheckBox();
        cbCustomerLanguage.setText(res.getString("Only_Print_for"));
        cbCustomerLanguage.addActionListener(new ActionListener() {

            // Ticking makes the language required, reloads all languages with an empty
            // SelectionCriteria and preselects the user's current language when
            // isTranslateDescription is set on it, otherwise the plant language of the current
            // business unit; unticking empties and disables the box.
            public void actionPerformed(ActionEvent e) {
                if (cbCustomerLanguage.isSelected()) {
                    cmbLanguage.setEnabled(true);
                    cmbLanguage.setNotNull(true);
                    cmbLanguage.refresh(new SelectionCriteria());
                    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
                    } else {
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
                    }
                } else {
                    cmbLanguage.setNotNull(false);
                    cmbLanguage.setSelectedItem(null);
                    cmbLanguage.setEnabled(false);
                }
            }
        });
        // Assigned after the listener above is attached; by the time that listener can run, this
        // field is set.
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(false);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbShowOnlyWithModif = new JABSCheckBox();
        cbShowOnlyWithModif.setText(res.getString("cbOnlyWithModif_Text"));
        // The first number runs 1 to 17 down the sections: wearer heading, cluster, customer,
        // department, wearer, employment, function and dispenser pairs, product heading and pairs,
        // then the miscellaneous options. In pair rows the second number places label, from field,
        // to label, to field and All box at 1, 2, 5, 6 and 9; options fill two columns starting at
        // 2 and 6.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblWearerSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromCluster, 2, 1);
        mainPanel.addComponent(cmbFromCluster, 2, 2, 3, 1);
        mainPanel.addComponent(lblToCluster, 2, 5);
        mainPanel.addComponent(cmbToCluster, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllClusters, 2, 9, 1, 1);
        mainPanel.addComponent(lblFromCustomer, 3, 1);
        mainPanel.addComponent(srfFromCustomer, 3, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 3, 5);
        mainPanel.addComponent(srfToCustomer, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromDepartment, 4, 1);
        mainPanel.addComponent(cmbFromDepartment, 4, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 4, 5);
        mainPanel.addComponent(cmbToDepartment, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 4, 9, 1, 1);
        mainPanel.addComponent(lblFromWearer, 5, 1);
        mainPanel.addComponent(srfFromWearer, 5, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, 5, 5);
        mainPanel.addComponent(srfToWearer, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllWearers, 5, 9, 1, 1);
        mainPanel.addComponent(lblFromEmployment, 6, 1);
        mainPanel.addComponent(fromEmployment, 6, 2, 3, 1);
        mainPanel.addComponent(lblToEmployment, 6, 5);
        mainPanel.addComponent(toEmployment, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllEmployments, 6, 9, 1, 1);
        mainPanel.addComponent(lblFromFunction, 7, 1);
        mainPanel.addComponent(cmbFromFunction, 7, 2, 3, 1);
        mainPanel.addComponent(lblToFunction, 7, 5);
        mainPanel.addComponent(cmbToFunction, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllWearerFunctions, 7, 9, 1, 1);
        mainPanel.addComponent(lblFromGarmentDispenser, 8, 1);
        mainPanel.addComponent(cmbFromGarmentDispenser, 8, 2, 3, 1);
        mainPanel.addComponent(lblToGarmentDispenser, 8, 5);
        mainPanel.addComponent(cmbToGarmentDispenser, 8, 6, 3, 1);
        mainPanel.addComponent(cbAllGarmentDispensers, 8, 9, 1, 1);
        mainPanel.addFilledComponent(lblProductSelections, 9, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromProduct, 10, 1);
        mainPanel.addComponent(srfFromProduct, 10, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 10, 5);
        mainPanel.addComponent(srfToProduct, 10, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);
        mainPanel.addComponent(lblFromFinishingMethod, 11, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 11, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, 11, 5);
        mainPanel.addComponent(cmbToFinishingMethod, 11, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 11, 9, 1, 1);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, 2);
        mainPanel.addComponent(cbInactiveWearers, 13, 2, 3, 1);
        mainPanel.addComponent(cbDepartmentLevel, 14, 2, 3, 1);
        mainPanel.addComponent(cbMaxGrMin, 15, 2, 3, 1);
        mainPanel.addComponent(cbShowDetails, 16, 2, 3, 1);
        mainPanel.addComponent(cbShowOnlyWithModif, 17, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 13, 6, 3, 1);
        mainPanel.addComponent(cbSelections, 14, 6, 3, 1);
        mainPanel.addComponent(cbCustomerLanguage, 15, 6, 2, 1);
        mainPanel.addComponent(cmbLanguage, 16, 6, 2, 1);
        // Must come last, because fillDefaults touches every field created above.
        fillDefaults();
    }

    /**
     * Validates the ranges in the order clusters, customers with their per-customer rows,
     * products, finishing methods and language, showing an error and returning false at the first
     * failure. Wherever a row is covered by All or does not apply, it puts fixed wide bounds
     * instead. The collected values go to MyThread; true means the thread started, while the
     * report itself runs later on that thread.
     */
    public boolean actionOk() {
        // True only when both cluster boxes hold the same index and All is unticked; it is also
        // sent to the report as PARAM_PER_CLUSTER and stored in the ReportParam.
        boolean reportPerCluster = isClusterNotSelected();
        String minCluster;
        String maxCluster;
        if (reportPerCluster && !cbAllClusters.isSelected()) {
            if (cmbFromCluster.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Cluster bounds are the clusters' codes, compared as strings below.
            minCluster = ((Cluster) cmbFromCluster.getSelectedItem()).getCode();
            if (cmbToCluster.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCluster = ((Cluster) cmbToCluster.getSelectedItem()).getCode();
            // Example: from code B and to code A gives a positive compareTo and is rejected; equal
            // codes pass.
            if (minCluster.compareTo(maxCluster) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Any other cluster state, whether All ticked, an empty box or two different clusters,
            // sends the wide range from a single space to ZZZZZZ with reportPerCluster false.
            minCluster = " ";
            maxCluster = "ZZZZZZ";
        }
        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minWearerNo;
        long maxWearerNo;
        int minEmployment;
        int maxEmployment;
        String minFunctionCode;
        String maxFunctionCode;
        String minGarmentDispenser;
        String maxGarmentDispenser;
        // Per-customer rows are only read when a customer range is given and both ends have the
        // same number; otherwise each of them gets its wide default.
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Customer bounds are customer numbers, not objects, so later comparisons are numeric.
            minCustomerNo = (srfFromCustomer.getSelectedCustomer()).getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer_must"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = (srfToCustomer.getSelectedCustomer()).getNumber();
            // Example: from customer 250 and to customer 100 gives 100 < 250 and is rejected;
            // equal numbers pass and open the per-customer checks below.
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // With one customer, the department, wearer, employment, function and dispenser rows
            // are each read unless their own All box is ticked.
            if (minCustomerNo == maxCustomerNo) {
                if (!cbAllDepartments.isSelected()) {
                    if (cmbFromDepartment.getSelectedItem() == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    // Department bounds are department numbers; an empty box is an error here,
                    // unlike functions and dispensers.
                    minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
                    if (cmbToDepartment.getSelectedItem() == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
                    if (maxDepartmentCode < minDepartmentCode) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else {
                    // Wide department range is 0 to 999999.
                    minDepartmentCode = 0;
                    maxDepartmentCode = 999999L;
                }
                if (!cbAllWearers.isSelected()) {
                    if ((srfFromWearer.getPersistentObject()) == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_must"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    // Wearer bounds are the wearer numbers behind the chosen employments, so two
                    // employments of the same wearer give an equal range.
                    minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer()
                            .getWearerNumber();
                    if ((srfToWearer.getPersistentObject()) == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_must"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
                    if (maxWearerNo < minWearerNo) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer1"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else {
                    minWearerNo = 0;
                    // Wide wearer range is 0 to 999999999999, which needs a long literal.
                    maxWearerNo = 999999999999L;
                }
                if (!cbAllEmployments.isSelected()) {
                    // Both ends must lie in 1 through 9 and to must not be below from. Example:
                    // from 3 and to 2 passes both range checks but is rejected as reversed.
                    minEmployment = ((int) fromEmployment.getValue());
                    if (minEmployment < 1 || minEmployment > 9) {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_Employment"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    maxEmployment = ((int) toEmployment.getValue());
                    if (maxEmployment < 1 || maxEmployment > 9) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if (maxEmployment < minEmployment) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment1"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else {
                    // The wide employment range starts at 0, below the 1 that a typed range must
                    // keep.
                    minEmployment = 0;
                    maxEmployment = 9;
                }
                if (!cbAllWearerFunctions.isSelected()) {
                    // An empty function box is not an error: an empty from end becomes a single
                    // space and an empty to end becomes ZZZZZZ, and only a reversed pair is
                    // rejected.
                    if (cmbFromFunction.getSelectedItem() != null) {
                        minFunctionCode = ((WearerFunction) cmbFromFunction.getSelectedItem()).getCode();
                    } else {
                        minFunctionCode = " ";
                    }
                    if (cmbToFunction.getSelectedItem() != null) {
                        maxFunctionCode = ((WearerFunction) cmbToFunction.getSelectedItem()).getCode();
                    } else {
                        maxFunctionCode = "ZZZZZZ";
                    }
                    if (minFunctionCode.compareTo(maxFunctionCode) > 0) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_Function"), res
                                .getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else {
                    minFunctionCode = " ";
                    maxFunctionCode = "ZZZZZZ";
                }
                if (!cbAllGarmentDispensers.isSelected()) {
                    // Dispensers follow the function rule: empty ends widen to the space and
                    // ZZZZZZ bounds and only a reversed pair fails.
                    if (cmbFromGarmentDispenser.getSelectedItem() != null) {
                        minGarmentDispenser = ((GarmentDispenser) cmbFromGarmentDispenser.getSelectedItem()).getCode();
                    } else {
                        minGarmentDispenser = " ";
                    }
                    if (cmbToGarmentDispenser.getSelectedItem() != null) {
                        maxGarmentDispenser = ((GarmentDispenser) cmbToGarmentDispenser.getSelectedItem()).getCode();
                    } else {
                        maxGarmentDispenser = "ZZZZZZ";
                    }
                    if (minGarmentDispenser.compareTo(maxGarmentDispenser) > 0) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_Garment_Dispenser"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else {
                    minGarmentDispenser = " ";
                    maxGarmentDispenser = "ZZZZZZ";
                }
            } else {
                // Two different customers: every per-customer row takes its wide range, matching
                // the locked All boxes set by checkCustomerSelection.
                minDepartmentCode = 0;
                maxDepartmentCode = 999999L;
                minWearerNo = 0;
                maxWearerNo = 999999999999L;
                minEmployment = 0;
                maxEmployment = 9;
                minFunctionCode = " ";
                maxFunctionCode = "ZZZZZZ";
                minGarmentDispenser = " ";
                maxGarmentDispenser = "ZZZZZZ";
            }
        } else {
            // All customers: customer range 0 to 999999999 plus every per-customer default.
            minCustomerNo = 0;
            maxCustomerNo = 999999999L;
            minDepartmentCode = 0L;
            maxDepartmentCode = 999999L;
            minWearerNo = 0;
            maxWearerNo = 999999999999L;
            minEmployment = 0;
            maxEmployment = 9;
            minFunctionCode = " ";
            maxFunctionCode = "ZZZZZZ";
            minGarmentDispenser = " ";
            maxGarmentDispenser = "ZZZZZZ";
        }
        String minProductCode;
        String maxProductCode;
        // With All unticked both products must be picked; their codes compare as strings like
        // clusters.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductCode = (srfFromProduct.getSelectedProduct()).getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductCode = (srfToProduct.getSelectedProduct()).getCode();
            if (minProductCode.compareTo(maxProductCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProductCode = " ";
            maxProductCode = "ZZZZZZ";
        }
        String minFinishingMethodCode;
        String maxFinishingMethodCode;
        // Finishing methods follow the function rule: empty ends widen and only a reversed pair
        // fails.
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() != null) {
                minFinishingMethodCode = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
            } else {
                minFinishingMethodCode = " ";
            }
            if (cmbToFinishingMethod.getSelectedItem() != null) {
                maxFinishingMethodCode = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
            } else {
                maxFinishingMethodCode = "ZZZZZZ";
            }
            if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Finishing_Method1"), res
                        .getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minFinishingMethodCode = " ";
            maxFinishingMethodCode = "ZZZZZZ";
        }
        // Option boxes are read here on the calling thread, so MyThread carries only plain values.
        boolean inactiveWearers = cbInactiveWearers.isSelected();
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean circMax = cbMaxGrMin.isSelected();
        boolean showDetails = cbShowDetails.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean showOnlyWithModif = cbShowOnlyWithModif.isSelected();
        boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
        String languageCode;
        // When limited to one language, a selection is required and its code is sent.
        if (cbCustomerLanguage.isSelected()) {
            if (cmbLanguage.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Language_should_be"), res.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                languageCode = ((Language) cmbLanguage.getSelectedItem()).getCode();
            }
        } else {
            // Otherwise the code comes from the current user language when it has
            // isTranslateDescription set, else from the current business unit's plant language,
            // the same choice the language listener preselects.
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            try {
                // The chosen language is reloaded by ID through the customer manager and its code
                // read from the loaded object; if the load throws, the error is reported and the
                // code is taken from the object already in hand.
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
                        Language.class);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            languageCode = language.getCode();
        }
        try {
            // The thread's constructor declares RemoteException; any exception while building or
            // starting it is reported and actionOk returns false.
            new MyThread(minCluster, maxCluster, reportPerCluster, minCustomerNo, maxCustomerNo, minDepartmentCode,
                    maxDepartmentCode, minWearerNo, maxWearerNo, minEmployment, maxEmployment, minFunctionCode,
                    maxFunctionCode, minGarmentDispenser, maxGarmentDispenser, minProductCode, maxProductCode,
                    minFinishingMethodCode, maxFinishingMethodCode, inactiveWearers, departmentLevel, preview,
                    selections, useCustomerLanguage, languageCode, circMax, showDetails, showOnlyWithModif).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Resets the customer pair to All and sets whether that All box may be unticked. The order is:
     * tick All, set its enabled state, re-check the per-customer rows, clear and disable the
     * customer fields and their cluster filter (which runs checkCustomerSelection again), then set
     * the enabled state and check once more. The outcome is an empty, disabled customer pair with
     * the five per-customer rows ticked, locked and cleared.
     */
    private void setCustomerSelEnabled(boolean enabled) {
        cbAllCustomers.setSelected(true);
        cbAllCustomers.setEnabled(enabled);
        checkCustomerSelection();
        setCustomerSelectionEnabled(false);
        cbAllCustomers.setEnabled(enabled);
        checkCustomerSelection();
    }

    /**
     * True when the same single cluster is chosen in both cluster boxes.
     */
    private boolean isClusterNotSelected() {
        // Compares the selected indexes of the two boxes, both filled by the same refresh call.
        // Example: from at index 2, to at index 2 and All unticked gives true; indexes 2 and 3, or
        // any empty box, give false.
        return (((cmbToCluster.getSelectedItem() != null && cmbFromCluster.getSelectedItem() != null) && cmbToCluster
                .getSelectedIndex() == cmbFromCluster.getSelectedIndex()) && !cbAllClusters.isSelected());
    }

    /**
     * Runs on every change of either cluster box and of the cluster All box; the customer All box
     * may only be unticked when a single cluster is chosen, and the customer selection is reset
     * either way.
     */
    private void checkClusterSelection() {
        if (isClusterNotSelected()) {
            setCustomerSelEnabled(true);
        } else {
            setCustomerSelEnabled(false);
        }
    }

    /**
     * Called after every customer change. It first re-ticks all five per-customer All boxes, then
     * enables them only when both customers are set and equal; otherwise it locks them and clears
     * the product searches' customer filter with -1. It ends by clearing and disabling the five
     * field pairs, which must follow the ticks so that no field stays enabled behind a ticked All
     * box.
     */
    public void checkCustomerSelection() {
        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);
        cbAllEmployments.setSelected(true);
        cbAllWearerFunctions.setSelected(true);
        cbAllGarmentDispensers.setSelected(true);
        // Customers are compared here with equals on the Customer objects, whereas fillDefaults
        // and actionOk compare customer numbers.
        if ((srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
                && srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setEnabled(true);
            cbAllWearers.setEnabled(true);
            cbAllEmployments.setEnabled(true);
            cbAllWearerFunctions.setEnabled(true);
            cbAllGarmentDispensers.setEnabled(true);
        } else {
            cbAllDepartments.setEnabled(false);
            cbAllWearers.setEnabled(false);
            cbAllEmployments.setEnabled(false);
            cbAllWearerFunctions.setEnabled(false);
            cbAllGarmentDispensers.setEnabled(false);
            srfFromProduct.setFilterForCustomer(-1);
            srfToProduct.setFilterForCustomer(-1);
        }
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
        setEmploymentSelectionEnabled(false);
        setFunctionSelectionEnabled(false);
        setGarmentDispenserSelectionEnabled(false);
    }

    /**
     * Background thread that fills the report parameters and prints or previews the report.
     */
    private class MyThread extends Thread {

        /**
         * Copies of every value actionOk collected; run reads only these fields and ABSSettings,
         * not the dialog's fields.
         */
        String minCluster;

        String maxCluster;

        boolean reportPerCluster;

        /**
         * Customer, department and wearer bounds are longs because wide defaults such as
         * 999999999999 exceed the int range.
         */
        long minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo;

        int minEmployment, maxEmployment;

        String minFunctionCode, maxFunctionCode;

        String minGarmentDispenser, maxGarmentDispenser;

        String minProductCode, maxProductCode;

        String minFinishingMethodCode, maxFinishingMethodCode;

        boolean inactiveWearers;

        boolean departmentLevel;

        boolean preview, selections;

        boolean useCustomerLanguage;

        String languageCode;

        boolean circMax;

        boolean showDetails;

        boolean showOnlyWithModif;

        MyThread(String minCluster, String maxCluster, boolean reportPerCluster, long minCustomerNo,
                long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minWearerNo,
                long maxWearerNo, int minEmployment, int maxEmployment, String minFunctionCode, String maxFunctionCode,
                String minGarmentDispenser, String maxGarmentDispenser, String minProductCode,
                String maxProductCode, String minFinishingMethodCode, String maxFinishingMethodCode,
                boolean inactiveWearers, boolean departmentLevel, boolean preview, boolean selections,
                boolean useCustomerLanguage, String languageCode, boolean circMax, boolean showDetails,
                boolean showOnlyWithModif) throws RemoteException {
            // Must be set before start; as a daemon the thread does not keep the JVM running if
            // the application exits while a report is printing.
            setDaemon(true);
            this.minCluster = minCluster;
            this.maxCluster = maxCluster;
            this.reportPerCluster = reportPerCluster;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minWearerNo = minWearerNo;
            this.maxWearerNo = maxWearerNo;
            this.minEmployment = minEmployment;
            this.maxEmployment = maxEmployment;
            this.minFunctionCode = minFunctionCode;
            this.maxFunctionCode = maxFunctionCode;
            this.minGarmentDispenser = minGarmentDispenser;
            this.maxGarmentDispenser = maxGarmentDispenser;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
            this.minFinishingMethodCode = minFinishingMethodCode;
            this.maxFinishingMethodCode = maxFinishingMethodCode;
            this.inactiveWearers = inactiveWearers;
            this.departmentLevel = departmentLevel;
            this.preview = preview;
            this.selections = selections;
            this.useCustomerLanguage = useCustomerLanguage;
            this.languageCode = languageCode;
            this.circMax = circMax;
            this.showDetails = showDetails;
            this.showOnlyWithModif = showOnlyWithModif;
        }

        /**
         * Builds a ReportEngineNew for reportName, sets one parameter per value, stores the
         * cluster range as a ReportParam on the server to obtain a run ID, passes that ID as the
         * final parameter and then prints or previews. Any exception ends the run through
         * ExceptionHandler.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                // String.valueOf turns a null String into the text null, so no parameter receives
                // a null reference; booleans become true or false.
                ren.setParameter("{?PARAM_MIN_CLUSTER}", String.valueOf(minCluster));
                ren.setParameter("{?PARAM_MAX_CLUSTER}", String.valueOf(maxCluster));
                // The per-cluster flag goes to the report both as this parameter and inside the
                // stored ReportParam below.
                ren.setParameter("{?PARAM_PER_CLUSTER}", String.valueOf(reportPerCluster));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
                ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
                ren.setParameter("{?PARAM_MIN_EMPLOYMENT}", String.valueOf(minEmployment));
                ren.setParameter("{?PARAM_MAX_EMPLOYMENT}", String.valueOf(maxEmployment));
                ren.setParameter("{?PARAM_MIN_FUNCTION}", String.valueOf(minFunctionCode));
                ren.setParameter("{?PARAM_MAX_FUNCTION}", String.valueOf(maxFunctionCode));
                ren.setParameter("{?PARAM_MIN_DISPENSER}", String.valueOf(minGarmentDispenser));
                ren.setParameter("{?PARAM_MAX_DISPENSER}", String.valueOf(maxGarmentDispenser));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProductCode));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProductCode));
                ren.setParameter("{?PARAM_MIN_FINMETHOD}", String.valueOf(minFinishingMethodCode));
                ren.setParameter("{?PARAM_MAX_FINMETHOD}", String.valueOf(maxFinishingMethodCode));
                ren.setParameter("{?PARAM_SHOW_INACTIVE}", String.valueOf(inactiveWearers));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // False whenever cbCustomerLanguage was unticked, although a language code is
                // still sent below.
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // The plant name is read on this thread from the current business unit when the
                // report runs, not captured by actionOk.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                // circMax comes from cbMaxGrMin and showDetails from cbShowDetails.
                ren.setParameter("{?PARAM_FILTER_ON_CIRC_INVENTORY}", String.valueOf(circMax));
                ren.setParameter("{?PARAM_SHOW_SUMMARY}", String.valueOf(showDetails));
                ren.setParameter("{?PARAM_SHOWONLYMODIF}", String.valueOf(showOnlyWithModif));
                // The number value 1 or 0 mirrors reportPerCluster and the two string values hold
                // the cluster bounds; this is the only part of the selection stored through
                // createReportParams.
                ReportParam rp = new ReportParam(0L);
                rp.setNumberValue(reportPerCluster ? 1 : 0);
                rp.setStringValue1(String.valueOf(minCluster));
                rp.setStringValue2(String.valueOf(maxCluster));
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // If storing the parameters fails, the error is reported and the report is not run.
                long reportRunID = -1;
                try {
                    // The returned ID ties the report to the stored cluster parameters and
                    // replaces the initial -1 before PARAM_REPORT_RUN_ID is set.
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // preview comes from cbPreview: unticked prints directly, ticked opens
                // printPreview.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
