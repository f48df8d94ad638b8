/*
 * Collects the selection for a yield-per-customer report, checks it, and runs the report on a
 * background thread. The selection covers a delivery date range plus from/to ranges for customer,
 * activity, product group, product and finishing method. initializeMainPanel builds and lays out
 * the widgets, wires each "All" checkbox to its set...SelectionEnabled method, and finishes with
 * fillDefaults. actionOk checks the ranges in a fixed order, replaces any "All" range with wide
 * bounds, and hands a snapshot of the values to MyThread. MyThread sets the report parameters,
 * stores a parameter record on the application server, and then prints or previews. The lowest and
 * highest customers are loaded once in fillDefaults and reused by the customer range and by
 * actionOk.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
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
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog with one main panel. The activity range controls whether a product-group range may be
 * chosen, and the customer range narrows the product-group lists and product searches.
 */
public class ReportYieldPerCustomerForm extends ABSReportFormSelectionDialog {

    /**
     * Loaded at the start of initializeMainPanel and used for every label, title and error
     * message, so it must be set before any of those lookups.
     */
    ABSResourceBundle res;
    /**
     * Section header that opens the product rows of the grid.
     */
    JABSFaddingLabel lblProductSelections;
    /**
     * Section header above the print-selections and preview checkboxes.
     */
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromDeliveryDate;
    /**
     * A required field; actionOk rejects the form while it is empty, and no default date is filled
     * in.
     */
    private JABSDateField dfFromDeliveryDate;
    /**
     * Display companion bound to dfFromDeliveryDate through setRedisplayFor.
     */
    private JABSRedisplayDate rdFromDeliveryDate;
    private JLabel lblToDeliveryDate;
    private JABSDateField dfToDeliveryDate;
    private JABSRedisplayDate rdToDeliveryDate;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromActivity;
    private JLabel lblToActivity;
    private ActivityComboBox cmbFromActivity;
    private ActivityComboBox cmbToActivity;
    private JABSCheckBox cbAllActivities;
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
    private JLabel lblFromFinishingMethod;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    /**
     * Report file name given to ReportEngineNew when the report runs.
     */
    private static final String reportName = "YieldPerCustomer.rpt";

    /**
     * Lowest and highest customers loaded by fillDefaults. setCustomerSelectionEnabled uses them
     * to refill the fields, and actionOk uses them to spot a full range. They stay null if loading
     * failed.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * res is assigned only in initializeMainPanel, so the title lookup after super(f) needs that
     * method to have run by then.
     */
    public ReportYieldPerCustomerForm(Frame f)
        throws Exception
    {
        super(f);
        setTitle(res.getString("Yield_Per_Customer"));
    }

    /**
     * Clears both customer fields when disabling. When enabling, it refills them with the cached
     * lowest and highest customers rather than the last entry, then reruns checkCustomerSelection.
     * That way the product-group lists and product filter match the restored pair.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        // With different lowest and highest customers, checkCustomerSelection takes its else
        // branch and removes any single-customer filter on product groups and products.
        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Enabling picks the first and last activities, which gives the widest range. Disabling clears
     * both boxes and also locks the product-group range to All, because that range is only offered
     * for a single activity.
     */
    private void setActivitySelectionEnabled(boolean enabled) {
        if (enabled) {
            cmbFromActivity.setEnabled(true);
            cmbToActivity.setEnabled(true);
            cmbFromActivity.setSelectedIndex(0);
            // The last index is the model size minus one. With 5 activities this selects index 4,
            // so the default range runs from the first entry to the last.
            cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize() - 1);
            // After the widest default, From and To differ whenever the list has more than one
            // entry. The product-group checkbox then ends up ticked and disabled.
            checkActivitySelection();
        }
        else {
            cmbFromActivity.clearField();
            cmbToActivity.clearField();
            cmbFromActivity.setEnabled(false);
            cmbToActivity.setEnabled(false);
            
            // Ticking the checkbox before disabling it keeps what actionOk reads consistent: a
            // disabled product-group range always counts as All.
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(false);
            setProductGroupSelectionEnabled(false);
        }
    }

    /**
     * Disabling clears both lists and reloads them with -1L as the activity, so no
     * activity-specific groups remain. Enabling reloads both lists for the chosen activity and
     * preselects the first and last group.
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
            // Both lists take the From activity. The checkbox that leads here is only enabled by
            // checkActivitySelection while From and To activities are equal and both set, so this
            // matches either end and the cast meets a non-null item.
            cmbFromProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
            cmbToProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
            cmbFromProductGroup.setSelectedIndex(0);
            // The last index is the model size minus one, so the To box starts on the last group
            // loaded for that activity.
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Enabling presets no products. The user must pick both ends, otherwise actionOk stops with a
     * minimum- or maximum-product error. Disabling clears both fields first so a stale product is
     * not shown while locked.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (enabled) {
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
     * Same pattern as the product-group range. Disabling clears both boxes; enabling preselects
     * the first and last finishing method as the widest default range.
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
     * Sets the dialog's starting state: every range on All and locked, with print selections and
     * preview ticked. The delivery dates are left empty. If loading the lowest or highest customer
     * fails, the error is passed to ExceptionHandler and the remaining defaults are still applied.
     */
    private void fillDefaults() {
        try {
            // Customer bounds are read once here. Later enabling of the customer range reuses
            // these objects rather than asking the server again.
            minCustomer = (Customer)ProxyAppServer.getInstance()
                .getCustomerMgr()
                .getMinCustomer(false, false, 0, false, null);
            maxCustomer = (Customer)ProxyAppServer.getInstance()
                .getCustomerMgr()
                .getMaxCustomer(false, false, 0, false, null);
            
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Each range follows the same order: tick its checkbox, then call its
        // set...SelectionEnabled(false). This keeps checkbox and field states in step, just as the
        // checkbox listeners do.
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);
        cbAllActivities.setSelected(true);
        // This call also ticks and locks the product-group checkbox, so product groups need no
        // separate default step.
        setActivitySelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        // Finishing-method lists are loaded before the range is disabled. Re-enabling it later
        // then has entries for setSelectedIndex to pick.
        cmbFromFinishingMethod.refresh();
        cmbToFinishingMethod.refresh();
        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);
        // Both options start ticked; actionOk reads them as the show-selections parameter and the
        // preview-or-print choice.
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Builds every widget row by row, attaches the listeners that couple the ranges, places them
     * on a grid panel, and applies the defaults last.
     */
    public void initializeMainPanel()
        throws Exception
    {
        // Loaded first, since every setText below reads a key from this bundle.
        res = ABSResourceBundle.getBundle("ReportYieldPerCustomerForm_Res");

        lblFromDeliveryDate = new JLabel();
        lblFromDeliveryDate.setText(res.getString("From_Delivery_Date"));        
        dfFromDeliveryDate = new JABSDateField();
        // Marks the date as required. actionOk still checks it for null itself before reading the
        // SQL date.
        dfFromDeliveryDate.setNotNull(true);
        rdFromDeliveryDate = new JABSRedisplayDate();
        rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Links the display to the date field it shows.
        rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);

        lblToDeliveryDate = new JLabel();
        lblToDeliveryDate.setText(res.getString("to"));
        dfToDeliveryDate = new JABSDateField();
        dfToDeliveryDate.setNotNull(true);
        rdToDeliveryDate = new JABSRedisplayDate();
        rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
        rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change to the From customer reruns checkCustomerSelection. That check returns early
        // until both ends are set.
        srfFromCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }

        });
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        // Same listener as on the From field, so a change at either end is handled.
        srfToCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }

        });
        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        // Ticked means the whole customer range is used and the fields are locked. Unticked
        // re-enables the fields with the cached bounds.
        cbAllCustomers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }

        });

        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("Product_Selection"));        
        lblFromActivity = new JLabel();
        lblFromActivity.setText(res.getString("From_Activity"));
        cmbFromActivity = ActivityComboBox.createComboBox();
        cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromActivity.setNotNull(true);
        // Every activity change resets the product-group range to All through
        // checkActivitySelection, so a group choice never outlives the activity it was loaded for.
        cmbFromActivity.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkActivitySelection();
            }

        });
        
        lblToActivity = new JLabel();
        lblToActivity.setText(res.getString("to"));
        cmbToActivity = ActivityComboBox.createComboBox();
        cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToActivity.setNotNull(true);
        // Same listener on the To box, so changing either end re-evaluates whether a single
        // activity is chosen.
        cmbToActivity.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkActivitySelection();
            }

        });
        
        cbAllActivities = new JABSCheckBox();
        cbAllActivities.setText(res.getString("All"));
        // Toggles the activity range. Turning it back to All also locks the product-group range.
        cbAllActivities.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setActivitySelectionEnabled(!cbAllActivities.isSelected());
            }

        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("From_Product_Group"));
        // Created with no content; the lists are filled later by refresh or refreshForActivity,
        // depending on the customer and activity choice.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("All"));
        // This checkbox is only clickable while one activity is chosen. Unticking it loads that
        // activity's groups into both lists.
        cbAllProductGroups.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }

        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        // Both product fields get identical type and search settings, so either end of the range
        // can find the same products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        // Unticking only unlocks the product fields; no products are preselected.
        cbAllProducts.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }

        });

        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        // Filled by the refresh calls in fillDefaults.
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFinishingMethod.setNotNull(true);

        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("to"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFinishingMethod.setNotNull(true);
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
        
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("All"));
        // Unticking preselects the first and last finishing methods, as
        // setFinishingMethodSelectionEnabled does.
        cbAllFinishingMethods.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }

        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        // Read by actionOk and passed to the report as the show-selections flag.
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        cbPreview = new JABSCheckBox();
        // Read by actionOk to choose between print preview and direct printing.
        cbPreview.setText(res.getString("Preview_Before_Print"));
        
        // Grid rows come in this order: dates, customers, product header, activities, product
        // groups, products, finishing methods, misc header, and the two option checkboxes. Each
        // from/to pair sits at column arguments 2 and 6 with a span of 3, and the All checkbox at
        // 9.
        mainPanel = new ABSGridBagPanel();

        int line = 1;
        ((ABSGridBagPanel)mainPanel).addComponent(lblFromDeliveryDate, line, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(dfFromDeliveryDate, line, 2, 1, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(rdFromDeliveryDate, line, 3, 2, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(lblToDeliveryDate, line, 5, 1, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(dfToDeliveryDate, line, 6, 1, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(rdToDeliveryDate, line++, 7, 2, 1);
        
        ((ABSGridBagPanel)mainPanel).addComponent(lblFromCustomer, line, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(srfFromCustomer, line, 2, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(lblToCustomer, line, 5);
        ((ABSGridBagPanel)mainPanel).addComponent(srfToCustomer, line, 6, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbAllCustomers, line++, 9);

        ((ABSGridBagPanel)mainPanel).addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);

        ((ABSGridBagPanel)mainPanel).addComponent(lblFromActivity, line, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cmbFromActivity, line, 2, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(lblToActivity, line, 5);
        ((ABSGridBagPanel)mainPanel).addComponent(cmbToActivity, line, 6, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbAllActivities, line++, 9);

        ((ABSGridBagPanel)mainPanel).addComponent(lblFromProductGroup, line, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cmbFromProductGroup, line, 2, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(lblToProductGroup, line, 5);
        ((ABSGridBagPanel)mainPanel).addComponent(cmbToProductGroup, line, 6, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbAllProductGroups, line++, 9);

        ((ABSGridBagPanel)mainPanel).addComponent(lblFromProduct, line, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(srfFromProduct, line, 2, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(lblToProduct, line, 5);
        ((ABSGridBagPanel)mainPanel).addComponent(srfToProduct, line, 6, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbAllProducts, line++, 9);

        ((ABSGridBagPanel)mainPanel).addComponent(lblFromFinishingMethod, line, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cmbFromFinishingMethod, line, 2, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(lblToFinishingMethod, line, 5);
        ((ABSGridBagPanel)mainPanel).addComponent(cmbToFinishingMethod, line, 6, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbAllFinishingMethods, line++, 9, 1, 1);

        ((ABSGridBagPanel)mainPanel).addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);

        ((ABSGridBagPanel)mainPanel).addComponent(cbSelections, line++, 2, 3, 1);
        ((ABSGridBagPanel)mainPanel).addComponent(cbPreview, line++, 2, 3, 1);

        // Runs last, because it touches widgets from every row created above.
        fillDefaults();
    }

    /**
     * Checks ranges in this order: dates, customers, activities, product groups, products,
     * finishing methods. The first failure shows an error and returns false. On success it starts
     * MyThread and returns true as soon as the thread has started, before the report is produced.
     */
    public boolean actionOk() {
        Date minDeliveryDate = null;
        Date maxDeliveryDate = null;

        // Both delivery dates are required here because they have no All option.
        if (dfFromDeliveryDate.getDate() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Minimum_Delivery_date"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDeliveryDate = dfFromDeliveryDate.getSQLDate();
        if (dfToDeliveryDate.getDate() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Maximum_Delivery_date"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDeliveryDate = dfToDeliveryDate.getSQLDate();
        // A range that starts and ends on the same day passes, since compareTo returns 0. Only a
        // start later than the end is rejected.
        if (minDeliveryDate.compareTo(maxDeliveryDate) > 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Minimum_Delivery_Date"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;            
        }

        // Customer numbers are compared as numbers, unlike the string codes of the later ranges.
        long minCustomerNo;
        long maxCustomerNo;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Minimum_customer"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_customer"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // From 120 to 80 is rejected, while 80 to 80 passes as a single customer.
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_customer1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // If the user kept exactly the cached lowest and highest customers, the range is
            // widened to 0..999999999999L. The report then gets the same bounds as with All
            // ticked, for example 1001..9050 becomes 0..999999999999.
            if ((minCustomer != null) && (maxCustomer != null) &&
                (minCustomerNo == minCustomer.getNumber()) &&
                (maxCustomerNo == maxCustomer.getNumber()))
            {
                minCustomerNo = 0;
                maxCustomerNo = 999999999999L;                
            }
        }
        else {
            // Bounds used when All is ticked.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }

        String minActivityCode;
        String maxActivityCode;
        // Activity codes are compared as strings, character by character, so "10" sorts before "9"
        // and a range from "10" to "9" passes.
        if (!cbAllActivities.isSelected()) {
            if (cmbFromActivity.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Minimum_Activity"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minActivityCode = ((Activity)cmbFromActivity.getSelectedItem()).getCode();
            if (cmbToActivity.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Activity"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxActivityCode = ((Activity)cmbToActivity.getSelectedItem()).getCode();
            if (minActivityCode.compareTo(maxActivityCode) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Activity1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        else {
            // With All ticked, a single space and "ZZZZZZ" are passed as the lower and upper
            // activity bounds.
            minActivityCode = " ";
            maxActivityCode = "ZZZZZZ";
        }

        String minProductGroup;
        String maxProductGroup;
        // This branch is only reachable while one activity is chosen, because otherwise the
        // checkbox is ticked and disabled.
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Minimum_Product_Group"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Product_Group"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Product_Group1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // Same space and "ZZZZZZ" bounds as for activities.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        String minProduct;
        String maxProduct;
        // The product fields have no preselection, so an unticked All with empty fields stops at
        // the minimum-product message.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Minimum_Product"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Product"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Product1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // The product upper bound is twelve Z's, where the other code ranges use six.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        String minFinishingMethod;
        String maxFinishingMethod;
        // Same checks as the other code ranges, with finishing-method messages.
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinimum_finishing_method"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaximum_finishing_method"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaximum_finishing_method1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // Same space and "ZZZZZZ" bounds as for activities and product groups.
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }
        // Read here on the dialog's thread so the background thread only uses copied values and
        // never reads widgets.
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try {
            // The MyThread constructor declares RemoteException, so a failure there goes to the
            // catch below, and the method returns false without starting a report.
            new MyThread(minDeliveryDate, 
                         maxDeliveryDate, 
                         minCustomerNo,
                         maxCustomerNo,
                         minActivityCode,
                         maxActivityCode,
                         minProductGroup,
                         maxProductGroup,
                         minProduct,
                         maxProduct,
                         selections,
                         preview,
                         minFinishingMethod,
                         maxFinishingMethod
                         ).start();
            return true;
        }
        catch (Exception e) {
        	ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Returns early while either activity is empty. In both remaining branches the product-group
     * range is reset to All and locked. Only when From and To are the same activity is its
     * checkbox left clickable, so the user can untick it and choose groups for that one activity.
     */
    public void checkActivitySelection() {
        if ((cmbFromActivity.getSelectedItem() == null) ||
            (cmbToActivity.getSelectedItem() == null))
            return;

        if (cmbFromActivity.getSelectedItem().equals(cmbToActivity.getSelectedItem())) {
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(true);
            setProductGroupSelectionEnabled(false);
        }
        else {
            cbAllProductGroups.setSelected(true);
            cbAllProductGroups.setEnabled(false);
            setProductGroupSelectionEnabled(false);
        }
    }
    
    /**
     * Returns early while either customer is empty, leaving the previous filtering in place. If
     * both ends name the same customer, the product-group lists are reloaded for that customer and
     * both product searches are filtered by its ID. Otherwise the lists are reloaded without a
     * customer and the product filter is set to -1L.
     */
    public void checkCustomerSelection() {
        if ((srfFromCustomer.getSelectedCustomer() == null) ||
            (srfToCustomer.getSelectedCustomer() == null))
            return;

        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            // The To customer's ID is used, which is the same customer as From in this branch.
            cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
            cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
            srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
            srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
        }
        else {
            cmbFromProductGroup.refresh();
            cmbToProductGroup.refresh();
            // -1L is the value passed when no single customer applies, matching the -1L used for
            // activities in setProductGroupSelectionEnabled.
            srfFromProduct.setFilterForCustomer(-1L);
            srfToProduct.setFilterForCustomer(-1L);
        }
    }
    
    /**
     * Holds a snapshot of the checked selection and builds and prints the report off the dialog's
     * thread.
     */
    private class MyThread extends Thread
    {
        Date minDeliveryDate;
        Date maxDeliveryDate;
        long minCustomerNo;
        long maxCustomerNo;
        String minActivityCode;
        String maxActivityCode;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        boolean selections;
        boolean preview;
        String minFinishingMethod;
        String maxFinishingMethod;

        MyThread(Date minDeliveryDate, 
                 Date maxDeliveryDate, 
                 long minCustomerNo,
                 long maxCustomerNo,
                 String minActivityCode,
                 String maxActivityCode,
                 String minProductGroup,
                 String maxProductGroup,
                 String minProduct,
                 String maxProduct,
                 boolean selections,
                 boolean preview,
                 String minFinishingMethod,
                 String maxFinishingMethod
                 )
            throws RemoteException
        {
            // Must be set before start(), as Thread requires. As a daemon thread, a running report
            // does not keep the JVM alive once only daemon threads remain.
            this.setDaemon(true);
            this.minDeliveryDate = minDeliveryDate;
            this.maxDeliveryDate = maxDeliveryDate;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minActivityCode = minActivityCode;
            this.maxActivityCode = maxActivityCode;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.selections = selections;
            this.preview = preview;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;
        }

        /**
         * Fills every named report parameter, stores a parameter record on the application server,
         * attaches the returned run ID, and then prints or previews. Any exception on the way is
         * passed to ExceptionHandler on this thread, and the dialog is not told of it.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                // String.valueOf on a java.sql.Date gives its yyyy-mm-dd text, which is the form
                // passed to the report.
                ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDeliveryDate));
                ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDeliveryDate));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_ACTIVITY}", minActivityCode);
                ren.setParameter("{?PARAM_MAX_ACTIVITY}", maxActivityCode);
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);
                // Passed as the text "true" or "false".
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // Language and business unit are read when the thread runs, not when OK was
                // pressed.
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(ABSSettings.getCurrentLanguage().getCode()));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", 
                        String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ArrayList<ReportParam> params = new ArrayList<ReportParam>();
                ReportParam rp = null;
                // The stored record holds only the delivery dates and finishing-method codes. The
                // other ranges reach the report only through the parameters set above.
                rp = new ReportParam(1L);
                rp.setDateValue1(minDeliveryDate);
                rp.setDateValue2(maxDeliveryDate);
                rp.setStringValue1(minFinishingMethod);
                rp.setStringValue2(maxFinishingMethod);
                params.add(rp);
                
                // If storing fails, the error is reported and the report is not run.
                long reportRunID = -1L;
                // The ID returned here ties the printed report to the stored record. A failure
                // leaves the parameters set but the engine unused.
                try {
                    reportRunID = ProxyAppServer
                        .getInstance()
                        .getApplicationAccessMgr()
                        .createReportParams(params);
                }
                catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                
                // Set only after storing succeeded, so the report never sees the -1L placeholder.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // The preview flag from the dialog chooses between printPreview and print on the
                // shared PrintingEngineManager.
                if (!preview)
                    PrintingEngineManager
                        .getInstance()
                        .print(ren);
                else
                    PrintingEngineManager
                        .getInstance()
                        .printPreview(ren);
                    
            }
            catch (Exception e) {
                // Catches failures from creating the engine, setting parameters, or printing.
                // After handling, the thread simply ends.
                ExceptionHandler.handle(e);
            }
        }
    }
}
