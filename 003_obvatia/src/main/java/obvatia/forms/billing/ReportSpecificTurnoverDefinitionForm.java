/*
 * Builds a selection dialog for a specific turnover definition report, checks the ranges the user
 * picks and runs the report on a daemon background thread. initializeMainPanel reads the
 * USETURNOVERGROUP plant setting. When it is off, the panel shows only a message and actionOk
 * closes without running anything. Otherwise it creates and lays out the range fields, then calls
 * fillDefaults and addListeners in that order. fillDefaults also loads the lowest and highest
 * debtor and customer from the application server, and the customer 'All' listeners and actionOk
 * reuse them as bounds. actionOk turns each group into a min/max pair and hands them to MyThread,
 * which sets the report parameters, stores a ReportParam row, and prints or previews.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The dialog depends on a fixed call order: initializeMainPanel builds the components and assigns
 * res, fillDefaults sets their starting state, and addListeners wires them; actionOk reads their
 * state only when the user confirms.
 */
public class ReportSpecificTurnoverDefinitionForm extends ABSReportFormSelectionDialog {

    /**
     * Holds the texts for the dialog. It is assigned only in initializeMainPanel, so every
     * getString call, including the one in the constructor body, depends on that method having run
     * first.
     */
    private ABSResourceBundle res;
    /**
     * Customer selection components.
     */
    private JABSFaddingLabel lblCustomerSelection;
    /**
     * Row label for the bill-to customer range; the two fields of this row search debtors, and
     * their range defaults come from minDebtor and maxDebtor.
     */
    private JLabel lblFromBill2Customer;
    /**
     * Lower bound of the bill-to range; actionOk reads its persistent object as a Customer only
     * while cbAllBillCustomers is unchecked.
     */
    private JABSCustomerSearchField srfFromBillCustomer;
    private JABSCustomerSearchField srfToBillCustomer;
    /**
     * When checked, actionOk ignores the bill-to fields and uses the numbers of minDebtor and
     * maxDebtor; its listener in addListeners fills or empties the two fields.
     */
    private JABSCheckBox cbAllBillCustomers;
    /**
     * Row label for the delivery customer range, whose defaults come from minCustomer and
     * maxCustomer instead of the debtor bounds.
     */
    private JLabel lblFromDel2Customer;
    private JABSCustomerSearchField srfFromDelCustomer;
    private JABSCustomerSearchField srfToDelCustomer;
    /**
     * Same role as cbAllBillCustomers, for the delivery-to range.
     */
    private JABSCheckBox cbAllDelCustomers;
    /**
     * Specification and ordering definitions components.
     */
    private JABSFaddingLabel lblSpecificDefinitionSelection;
    /**
     * The only 'Show per' box checked after fillDefaults; its state is passed as
     * PARAM_SHOWPRODUCTLEVEL, and when unchecked actionOk ignores the product range entirely.
     */
    private JABSCheckBox cbShowPerProduct;
    private JLabel lblFromProduct;
    /**
     * Product range bounds; actionOk compares their product codes as strings, not as numbers.
     */
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    /**
     * While checked, or while cbShowPerProduct is unchecked, actionOk replaces the product range
     * with fixed wide string bounds.
     */
    private JABSCheckBox cbAllProducts;
    private JABSCheckBox cbShowPerWeighingCategory;
    private JLabel lblFromWeighingCategory;
    /**
     * Weighing category bounds; actionOk reads getSelectedItem() as a WeighingCategory and
     * compares the codes as strings.
     */
    private WeighingCategoryComboBox cmbMinWeighingCategory;
    private WeighingCategoryComboBox cmbMaxWeighingCategory;
    private JABSCheckBox cbAllWeighingCategories;
    private JABSCheckBox cbShowPerSpecialCharge;
    private JLabel lblFromSpecialCharge;
    /**
     * Special charge bounds, read as SpecialCharge items and compared by code as strings.
     */
    private SpecialChargeComboBox cmbMinSpecialCharge;
    private SpecialChargeComboBox cmbMaxSpecialCharge;
    private JABSCheckBox cbAllSpecialCharges;
    private JABSCheckBox cbShowPerInvoiceLineType;
    private JLabel lblFromInvoiceLineType;
    /**
     * Invoice line type bounds; fillDefaults limits both to types 1 to 34, and actionOk compares
     * them numerically through getType.
     */
    private InvoiceLineTypeComboBox cmbMinInvoiceLineType;
    private InvoiceLineTypeComboBox cmbMaxInvoiceLineType;
    private JABSCheckBox cbAllInvoiceLineTypes;
    /**
     * Miscellaneous components.
     */
    private JABSFaddingLabel lblMiscSelections;
    /**
     * Decides in MyThread between printPreview (checked) and direct print (unchecked).
     */
    private JABSCheckBox cbPreview;
    /**
     * Default values.
     */
    private Customer minDebtor, maxDebtor;
    /**
     * Delivery customer bounds, loaded like the debtor ones but through getMinCustomer and
     * getMaxCustomer.
     */
    private Customer minCustomer, maxCustomer;
    /**
     * Is turnover group used?
     */
    private boolean useTurnoverGroup;

    /**
     * Creates the report selection dialog.
     * @param parent java.awt.Frame
     */
    public ReportSpecificTurnoverDefinitionForm(java.awt.Frame parent) throws Exception {
        // res is assigned only by initializeMainPanel, so that method has to have run by the time
        // this call returns, or the setTitle call below cannot read its text.
        super(parent);

        // Set title to internationalisd string
        setTitle(res.getString("titleSpecific_Turnover_Definition"));

        // Set size of the dialog for the contents
        pack();
    }

    /**
     * Set default values.
     */
    private void fillDefaults() {
        // Customer selection
        cbAllBillCustomers.setSelected(true);
        cbAllDelCustomers.setSelected(true);
        // Specification and ordering definitions
        cbAllProducts.setSelected(true);
        // Every 'All' box starts checked, so every range starts disabled and empty.
        cbAllWeighingCategories.setSelected(true);
        cbAllSpecialCharges.setSelected(true);
        cbAllInvoiceLineTypes.setSelected(true);
        // Only the product level starts shown. Following the rule of addListenerToShowPerCheckBox,
        // cbAllProducts is therefore the only 'All' box left enabled.
        cbShowPerProduct.setSelected(true);
        cbShowPerWeighingCategory.setSelected(false);
        cbShowPerSpecialCharge.setSelected(false);
        cbShowPerInvoiceLineType.setSelected(false);
        cbAllProducts.setEnabled(true);
        cbAllWeighingCategories.setEnabled(false);
        cbAllSpecialCharges.setEnabled(false);
        cbAllInvoiceLineTypes.setEnabled(false);
        // All range fields start disabled because their 'All' boxes are checked; the customer
        // listeners and addListenerToAllCheckBox enable them again when a box is unchecked.
        srfFromBillCustomer.setEnabled(false);
        srfToBillCustomer.setEnabled(false);
        srfFromDelCustomer.setEnabled(false);
        srfToDelCustomer.setEnabled(false);
        srfFromProduct.setEnabled(false);
        srfToProduct.setEnabled(false);
        cmbMinWeighingCategory.setEnabled(false);
        cmbMaxWeighingCategory.setEnabled(false);
        cmbMinSpecialCharge.setEnabled(false);
        cmbMaxSpecialCharge.setEnabled(false);
        cmbMinInvoiceLineType.setEnabled(false);
        cmbMaxInvoiceLineType.setEnabled(false);
        // Emptying every range matches the checked 'All' boxes; a range receives values only when
        // its 'All' box is unchecked.
        srfFromBillCustomer.clearField();
        srfToBillCustomer.clearField();
        srfFromDelCustomer.clearField();
        srfToDelCustomer.clearField();
        srfFromProduct.clearField();
        srfToProduct.clearField();
        cmbMinWeighingCategory.clearField();
        cmbMaxWeighingCategory.clearField();
        cmbMinSpecialCharge.clearField();
        cmbMaxSpecialCharge.clearField();
        cmbMinInvoiceLineType.clearField();
        cmbMaxInvoiceLineType.clearField();
        // Preview is the default output, so a report is shown before it is printed unless the user
        // unchecks this box.
        cbPreview.setSelected(true);
        /**
         * Get the lowest debtor number for the invoiced business unit.
         */
        try {
            // All four lookups share one try block, so if one call throws, that bound and every
            // later one stay unassigned. The two debtor calls pass the same flags and business
            // unit ID, and the two customer calls add the extra false and null arguments.
            minDebtor = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getMinDebtor(false, true,
                                                   ABSSettings.getCurrentBusinessUnit().getID());
            /**
             * Get the highest debtor number for the invoiced business unit.
             */
            maxDebtor = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getMaxDebtor(false, true,
                                                   ABSSettings.getCurrentBusinessUnit().getID());
            /**
             * Get the lowest customer number for the invoiced business unit.
             */
            minCustomer = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getMinCustomer(false, true,
                                                     ABSSettings.getCurrentBusinessUnit().getID(),
                                                     false, null);
            /**
             * Get the highest customer number for the invoiced business unit.
             */
            maxCustomer = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getMaxCustomer(false, true,
                                                     ABSSettings.getCurrentBusinessUnit().getID(),
                                                     false, null);
        } catch (Exception e) {
            // The failure is only reported and the dialog still opens; actionOk's null checks on
            // the loaded bounds stop an 'All' run that would need them.
            ExceptionHandler.handle(e);
        }

        // Both invoice line type combos are refreshed for this plant, the plant of the current
        // business unit.
        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        // Accept invoice line types 1 to 34
        int[] invLineTypes = new int[34];
        // The index i++ is evaluated before the right-hand i, so each slot gets its position plus
        // one: slot 0 gets 1 and slot 33 gets 34.
        int i = 0;
        while(i < invLineTypes.length) invLineTypes[i++] = i;
        // Both combos get the same accepted array before refresh, so the from and to lists offer
        // the same types.
        cmbMinInvoiceLineType.setAcceptedLineTypes(invLineTypes);
        cmbMinInvoiceLineType.refresh(plant);
        cmbMaxInvoiceLineType.setAcceptedLineTypes(invLineTypes);
        cmbMaxInvoiceLineType.refresh(plant);
    }

    /**
     * Initialize all the components on the panel.
     */
    @Override
    public void initializeMainPanel() throws Exception {

        /**
         * Internationalisation of the Dialog title and the contents.
         */

        res = ABSResourceBundle.getBundle(
                "ReportSpecificTurnoverDefinitionForm_Res");

        /**
         * Check if turnover groups are used
         */
        useTurnoverGroup = (Boolean) ProxyAppServer.getInstance()
                .getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(),
                                 "USETURNOVERGROUP");
        // When the setting is off, no range field is created and fillDefaults and addListeners are
        // skipped. actionOk returns before reading any field in that case, so its early return has
        // to stay first.
        if (!useTurnoverGroup) {
            // The panel then holds only the 'cannotRun' label spanning the dialog width.
            mainPanel = new ABSGridBagPanel();
            mainPanel.addFilledComponent(new JLabel(res.getString("cannotRun")),
                                         1, 1, 5, 1, 2);
        } else {

            /**
             * Customer selection
             */
            lblCustomerSelection = new JABSFaddingLabel();
            // Section headers use the fading label type; each header row is added with
            // addFilledComponent across all six grid columns.
            lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
            // From Customer
            lblFromBill2Customer = new JLabel(res.getString("lblFromBill2Customer_Text"));
            srfFromBillCustomer = new JABSCustomerSearchField();
            // The debtor search is set only on the bill-to pair, which matches the debtor bounds
            // that the bill-to listener puts into these fields.
            srfFromBillCustomer.setSearchForDebtor(true);
            // Both bill-to fields filter for the invoiced business unit, as do the delivery fields
            // below, like the bound lookups in fillDefaults.
            srfFromBillCustomer.setFilterForInvoicedBU(true);
            srfFromBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // To Customer
            srfToBillCustomer = new JABSCustomerSearchField();
            srfToBillCustomer.setSearchForDebtor(true);
            srfToBillCustomer.setFilterForInvoicedBU(true);
            srfToBillCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // All Customers
            cbAllBillCustomers = new JABSCheckBox();
            cbAllBillCustomers.setText(res.getString("all_Text"));
            // Link customer fields
            cbAllBillCustomers = new JABSCheckBox();
            cbAllBillCustomers.setText(res.getString("all_Text"));
            // linkFromToField, a superclass helper, is applied to every from/to pair in this form.
            linkFromToField(srfFromBillCustomer, srfToBillCustomer);
            // From Customer
            lblFromDel2Customer = new JLabel(res.getString("lblFromDel2Customer_Text"));
            // The delivery pair gets the invoiced business unit filter but not the debtor search.
            srfFromDelCustomer = new JABSCustomerSearchField();
            srfFromDelCustomer.setFilterForInvoicedBU(true);
            srfFromDelCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // To Customer
            srfToDelCustomer = new JABSCustomerSearchField();
            srfToDelCustomer.setFilterForInvoicedBU(true);
            srfToDelCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // All Customers
            cbAllDelCustomers = new JABSCheckBox();
            cbAllDelCustomers.setText(res.getString("all_Text"));
            // Link customer fields
            cbAllDelCustomers = new JABSCheckBox();
            cbAllDelCustomers.setText(res.getString("all_Text"));
            linkFromToField(srfFromDelCustomer, srfToDelCustomer);

            /**
             * Specification and ordering definitions
             */
            lblSpecificDefinitionSelection = new JABSFaddingLabel();
            lblSpecificDefinitionSelection.setText(res.getString("lblSpecDefinition_Text"));
            // Show per product
            cbShowPerProduct = new JABSCheckBox();
            cbShowPerProduct.setText(res.getString("cbShowPerProduct_Text"));
            // Product selection
            lblFromProduct = new JLabel(res.getString("fromProduct"));
            // From Product
            srfFromProduct = new JABSProductSearchField();
            // The from and to product fields get the same type, not-null, active and business unit
            // settings, so both bounds are picked from the same filtered set of products.
            srfFromProduct.setType('B');
            srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfFromProduct.setNotNull(true);
            srfFromProduct.setFilterForActive(true);
            srfFromProduct.setFilterForBusinessUnit(true);
            // To Product
            srfToProduct = new JABSProductSearchField();
            srfToProduct.setType('B');
            srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfToProduct.setNotNull(true);
            srfToProduct.setFilterForActive(true);
            srfToProduct.setFilterForBusinessUnit(true);
            // Linked like the customer pairs; the 'All' behaviour is added separately in
            // addListeners.
            linkFromToField(srfFromProduct, srfToProduct);
            // All Products
            cbAllProducts = new JABSCheckBox();
            cbAllProducts.setText(res.getString("all_Text"));
            // Show per weighing category
            cbShowPerWeighingCategory = new JABSCheckBox();
            cbShowPerWeighingCategory.setText(
                    res.getString("cbShowPerWeighing_Text"));
            lblFromWeighingCategory = new JLabel();
            lblFromWeighingCategory.setText(
                    res.getString("lblFromWeighingCategory_Text"));
            // From weighing category
            cmbMinWeighingCategory = WeighingCategoryComboBox.createComboBox();
            cmbMinWeighingCategory.setNotNull(true);
            cmbMinWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // setLabelFor ties the row label to the from combo, so the label's mnemonic and
            // accessibility info point at it.
            lblFromWeighingCategory.setLabelFor(cmbMinWeighingCategory);
            // To weighing category
            cmbMaxWeighingCategory = WeighingCategoryComboBox.createComboBox();
            cmbMaxWeighingCategory.setNotNull(true);
            cmbMaxWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Linked like the other from/to pairs.
            linkFromToField(cmbMinWeighingCategory, cmbMaxWeighingCategory);
            // All Weighing Categories
            cbAllWeighingCategories = new JABSCheckBox();
            cbAllWeighingCategories.setText(res.getString("all_Text"));
            // Show per special charge
            cbShowPerSpecialCharge = new JABSCheckBox();
            cbShowPerSpecialCharge.setText(res.getString("cbShowPerCharge_Text"));
            lblFromSpecialCharge = new JLabel();
            lblFromSpecialCharge.setText(
                    res.getString("lblFromSpecialCharge_Text"));
            // From Special Charge
            cmbMinSpecialCharge = SpecialChargeComboBox.createComboBox();
            cmbMinSpecialCharge.setNotNull(true);
            cmbMinSpecialCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblFromSpecialCharge.setLabelFor(cmbMinSpecialCharge);
            // To Special Charge
            cmbMaxSpecialCharge = SpecialChargeComboBox.createComboBox();
            cmbMaxSpecialCharge.setNotNull(true);
            cmbMaxSpecialCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            linkFromToField(cmbMinSpecialCharge, cmbMaxSpecialCharge);
            // All Charges;
            cbAllSpecialCharges = new JABSCheckBox();
            cbAllSpecialCharges.setText(res.getString("all_Text"));
            // Show per invoice line type
            cbShowPerInvoiceLineType = new JABSCheckBox();
            cbShowPerInvoiceLineType.setText(
                    res.getString("cbShowPerInvoice_Text"));
            lblFromInvoiceLineType = new JLabel();
            lblFromInvoiceLineType.setText(
                    res.getString("lblFromInvoiceLineType_Text"));
            // From invoice line type
            cmbMinInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
            cmbMinInvoiceLineType.setNotNull(true);
            cmbMinInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblFromInvoiceLineType.setLabelFor(cmbMinInvoiceLineType);
            // To invoice line type
            cmbMaxInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
            cmbMaxInvoiceLineType.setNotNull(true);
            cmbMaxInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            linkFromToField(cmbMinInvoiceLineType, cmbMaxInvoiceLineType);
            // All Invoice Line Types
            cbAllInvoiceLineTypes = new JABSCheckBox();
            cbAllInvoiceLineTypes.setText(res.getString("all_Text"));

            /**
             * Miscellaneous components
             */
            lblMiscSelections = new JABSFaddingLabel();
            lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
            // Preview
            cbPreview = new JABSCheckBox();
            // Its starting state is set in fillDefaults.
            cbPreview.setText(res.getString("cbPreview_Text"));

            /**
             * Add all the components to the panel.
             */
            mainPanel = new ABSGridBagPanel();
            // Customer selection
            mainPanel.addFilledComponent(lblCustomerSelection,
                                         1, 1, 6, 1, 2);
            //     From Bill to Customer
            mainPanel.addComponent(lblFromBill2Customer, 2, 1, 2, 1);
            // Arguments read as row then column. The customer label spans columns 1 and 2, so each
            // range row puts the from field in column 3, the 'to' label in 4, the to field in 5
            // and the 'All' box in 6.
            mainPanel.addComponent(srfFromBillCustomer, 2, 3);
            mainPanel.addComponent(new JLabel(res.getString("to_Text")), 2, 4);
            mainPanel.addComponent(srfToBillCustomer, 2, 5);
            mainPanel.addComponent(cbAllBillCustomers, 2, 6);
            //     From Delivery to Customer
            mainPanel.addComponent(lblFromDel2Customer, 3, 1, 2, 1);
            mainPanel.addComponent(srfFromDelCustomer, 3, 3);
            mainPanel.addComponent(new JLabel(res.getString("to_Text")), 3, 4);
            mainPanel.addComponent(srfToDelCustomer, 3, 5);
            mainPanel.addComponent(cbAllDelCustomers, 3, 6);
            // Specification and ordering definitions
            mainPanel.addFilledComponent(lblSpecificDefinitionSelection,
                                         4, 1, 6, 1, 2);
            // Each 'Show per' box gets its own row spanning all six columns, above the range row
            // it controls.
            mainPanel.addComponent(cbShowPerProduct, 5, 1, 6, 1);
            // Add a small spacer for indentation
            JLabel spacerProduct = new JLabel();
            // The tiny spacer in column 1 pushes the range label into column 2, which indents the
            // range row under its 'Show per' box.
            spacerProduct.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            mainPanel.addComponent(spacerProduct, 6, 1);
            mainPanel.addComponent(lblFromProduct, 6, 2);
            mainPanel.addComponent(srfFromProduct, 6, 3);
            mainPanel.addComponent(new JLabel(res.getString("to_Text")), 6, 4);
            mainPanel.addComponent(srfToProduct, 6, 5);
            mainPanel.addComponent(cbAllProducts, 6, 6);
            mainPanel.addComponent(cbShowPerWeighingCategory, 7, 1, 6, 1);
            // Add a small spacer for indentation
            JLabel spacerWeighing = new JLabel();
            spacerWeighing.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            mainPanel.addComponent(spacerWeighing, 8, 1);
            mainPanel.addComponent(lblFromWeighingCategory, 8, 2);
            mainPanel.addComponent(cmbMinWeighingCategory, 8, 3);
            mainPanel.addComponent(new JLabel(res.getString("to_Text")), 8, 4);
            mainPanel.addComponent(cmbMaxWeighingCategory, 8, 5);
            mainPanel.addComponent(cbAllWeighingCategories, 8, 6);
            mainPanel.addComponent(cbShowPerSpecialCharge, 9, 1, 6, 1);
            // Add a small spacer for indentation
            JLabel spacerCharge = new JLabel();
            spacerCharge.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            mainPanel.addComponent(spacerCharge, 10, 1);
            mainPanel.addComponent(lblFromSpecialCharge, 10, 2);
            mainPanel.addComponent(cmbMinSpecialCharge, 10, 3);
            mainPanel.addComponent(new JLabel(res.getString("to_Text")), 10, 4);
            mainPanel.addComponent(cmbMaxSpecialCharge, 10, 5);
            mainPanel.addComponent(cbAllSpecialCharges, 10, 6);
            mainPanel.addComponent(cbShowPerInvoiceLineType, 11, 1, 6, 1);
            // Add a small spacer for indentation
            JLabel spacerInvoice = new JLabel();
            spacerInvoice.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            mainPanel.addComponent(spacerInvoice, 12, 1);
            mainPanel.addComponent(lblFromInvoiceLineType, 12, 2);
            mainPanel.addComponent(cmbMinInvoiceLineType, 12, 3);
            mainPanel.addComponent(new JLabel(res.getString("to_Text")), 12, 4);
            mainPanel.addComponent(cmbMaxInvoiceLineType, 12, 5);
            mainPanel.addComponent(cbAllInvoiceLineTypes, 12, 6);
            // Miscelleneous components
            mainPanel.addFilledComponent(lblMiscSelections,
                                         13, 1, 6, 1, 2);
            // Preview sits alone in the last row, spanning two columns.
            mainPanel.addComponent(cbPreview, 14, 1, 2, 1);

            /**
             * Fill the defaults and add proper listeners.
             */
            fillDefaults();
            // Listeners are added only after the defaults are set, so the starting state made by
            // fillDefaults does not pass through them.
            addListeners();
        }
    }

    /** Add listener to checkbox */
    private static void addListenerToAllCheckBox(final JABSCheckBox cbAll,
                                      final JComponent from, final JComponent to) {
        // Only a pair of JABSComboBox or a pair of JABSProductSearchField gets a listener; any
        // other pairing adds nothing, and the customer 'All' boxes are wired separately in
        // addListeners.
        if (from instanceof JABSComboBox && to instanceof JABSComboBox) {
            // Combo Boxes
            cbAll.addActionListener(new ActionListener() {
                // The user can reach this listener only while the matching 'Show per' box is
                // checked, because the 'Show per' listener disables cbAll otherwise.
                @Override
                public void actionPerformed(ActionEvent e) {
                    JCheckBox source = (JCheckBox) e.getSource();
                    // Unchecking 'All' preselects the full list: with five items, from gets index
                    // 0 and to gets index 4 (size minus one), so the range starts out covering
                    // everything.
                    if (!source.isSelected()) {
                        ((JABSComboBox) from).setSelectedIndex(0);
                        ((JABSComboBox) to).setSelectedIndex(-1+
                                    ((JABSComboBox) to).getModel().getSize());
                        ((JABSComboBox) from).setEnabled(true);
                        ((JABSComboBox) to).setEnabled(true);
                    } else {
                        ((JABSComboBox) from).clearField();
                        ((JABSComboBox) to).clearField();
                        ((JABSComboBox) from).setEnabled(false);
                        ((JABSComboBox) to).setEnabled(false);
                    }
                }
            });
        } else if (from instanceof JABSProductSearchField
                && to instanceof JABSProductSearchField) {
            // Product Search Fields
            cbAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same pattern for product fields, but with no preselected values, because
                    // product fields have no list to take a first or last entry from.
                    JCheckBox source = (JCheckBox) e.getSource();
                    // Unchecking only enables the fields, so the user has to pick both products,
                    // or actionOk stops with msgMinProd or msgMaxProd.
                    if (!source.isSelected()) {
                        ((JABSProductSearchField) from).setEnabled(true);
                        ((JABSProductSearchField) to).setEnabled(true);
                    } else {
                        ((JABSProductSearchField) from).clearField();
                        ((JABSProductSearchField) to).clearField();
                        ((JABSProductSearchField) from).setEnabled(false);
                        ((JABSProductSearchField) to).setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Enables the 'All' checkbox and the range fields depending on the
     * 'Show per' checkbox.
     */
    private static void addListenerToShowPerCheckBox(JABSCheckBox cbShowPer,
                            final JABSCheckBox cbAll, final JComponent from,
                            final JComponent to) {
        // The listener is anonymous and captures the final parameters, so each call wires one
        // 'Show per' box to its own 'All' box and range fields.
        cbShowPer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JCheckBox source = (JCheckBox) e.getSource();
                    // Hiding the level disables its controls but keeps their values and the 'All'
                    // state; actionOk ignores them anyway, because it tests the 'Show per' box
                    // first.
                    if (!source.isSelected()) {
                        cbAll.setEnabled(false);
                        from.setEnabled(false);
                        to.setEnabled(false);
                    } else {
                        // Showing the level re-enables 'All', and the range fields follow its
                        // state. For example, with 'All' still checked the fields stay disabled.
                        cbAll.setEnabled(true);
                        if (cbAll.isSelected()) {
                            from.setEnabled(false);
                            to.setEnabled(false);
                        } else {
                            from.setEnabled(true);
                            to.setEnabled(true);
                        }
                    }
                }
            });
    }

    /**
     * Add all the listeners.
     */
    protected void addListeners() {
        // Listeners for checkboxes 'All ....'
        addListenerToAllCheckBox(cbAllProducts, srfFromProduct, srfToProduct);
        // The three combo groups use the combo branch of addListenerToAllCheckBox; products use
        // the search field branch.
        addListenerToAllCheckBox(cbAllWeighingCategories,
                                 cmbMinWeighingCategory, cmbMaxWeighingCategory);
        addListenerToAllCheckBox(cbAllSpecialCharges,
                                 cmbMinSpecialCharge, cmbMaxSpecialCharge);
        addListenerToAllCheckBox(cbAllInvoiceLineTypes,
                                 cmbMinInvoiceLineType, cmbMaxInvoiceLineType);
        // Listeners for checkboxes 'Show per ....'
        addListenerToShowPerCheckBox(cbShowPerProduct, cbAllProducts,
                                      srfFromProduct, srfToProduct);
        // The 'Show per' listeners are added after the 'All' listeners, but they react to
        // different boxes, so the order between the two sets does not matter.
        addListenerToShowPerCheckBox(cbShowPerWeighingCategory,
                                     cbAllWeighingCategories,
                                     cmbMinWeighingCategory,
                                     cmbMaxWeighingCategory);
        addListenerToShowPerCheckBox(cbShowPerSpecialCharge,
                                     cbAllSpecialCharges,
                                     cmbMinSpecialCharge, cmbMaxSpecialCharge);
        addListenerToShowPerCheckBox(cbShowPerInvoiceLineType,
                                     cbAllInvoiceLineTypes,
                                     cmbMinInvoiceLineType,
                                     cmbMaxInvoiceLineType);

        // Listener for bill to customers where checkbox is not set
        cbAllBillCustomers.addActionListener(new ActionListener() {
            // The bill-to 'All' box works on customer search fields, which
            // addListenerToAllCheckBox does not handle, so it has its own listener here.
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                // Unchecking fills the fields with the loaded debtor bounds. If fillDefaults could
                // not load them they are null, the fields stay empty, and actionOk then reports
                // msgMin_Bill_Cust.
                if (!source.isSelected()) {
                    srfFromBillCustomer.setEnabled(true);
                    srfToBillCustomer.setEnabled(true);
                    srfFromBillCustomer.setPersistentObject(minDebtor);
                    srfToBillCustomer.setPersistentObject(maxDebtor);
                } else {
                    srfFromBillCustomer.setEnabled(false);
                    srfToBillCustomer.setEnabled(false);
                    // Checking 'All' empties both fields; actionOk then takes the bounds from
                    // minDebtor and maxDebtor instead of the fields.
                    srfFromBillCustomer.setPersistentObject(null);
                    srfToBillCustomer.setPersistentObject(null);
                }
            }
        });
        // Listener for delivery to customers where checkbox is not set
        cbAllDelCustomers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                // Same as the bill-to listener, but it fills the fields with minCustomer and
                // maxCustomer.
                if (!source.isSelected()) {
                    srfFromDelCustomer.setEnabled(true);
                    srfToDelCustomer.setEnabled(true);
                    srfFromDelCustomer.setPersistentObject(minCustomer);
                    srfToDelCustomer.setPersistentObject(maxCustomer);
                } else {
                    srfFromDelCustomer.setEnabled(false);
                    srfToDelCustomer.setEnabled(false);
                    srfFromDelCustomer.setPersistentObject(null);
                    srfToDelCustomer.setPersistentObject(null);
                }
            }
        });
    }

    /**
     * Perform the selected task.
     * @return true if the dialog may be closed
     */
    @Override
    public boolean actionOk() {
        /**
         * If BU is not using turnover groups, this report is useless.
         */
        if (!useTurnoverGroup) {
            // Returning true closes the dialog; no report runs, and no component is read, because
            // none were created.
            return true;
        }

        // These starting values are overwritten on every path that reaches MyThread; each
        // validation failure returns false before the thread is created.
        long minBillCust = 0, maxBillCust = 0;
        long minDelCust = 0, maxDelCust = 0;
        String minProduct = null, maxProduct = null;
        String minWeigh = null, maxWeigh = null;
        String minCharge = null, maxCharge = null;
        int minInvoice = 0, maxInvoice = 0;
        // The flags are read once here and passed unchanged to the report as the show-level
        // parameters.
        boolean showProductLevel = cbShowPerProduct.isSelected();
        boolean showWeighLevel = cbShowPerWeighingCategory.isSelected();
        boolean showChargeLevel = cbShowPerSpecialCharge.isSelected();
        boolean showInvoiceLevel = cbShowPerInvoiceLineType.isSelected();
        boolean preview = cbPreview.isSelected();
        /**
         * Validate data in the form
         */
        if (!(cbAllBillCustomers.isSelected())) {
            if (srfFromBillCustomer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMin_Bill_Cust"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minBillCust
                        = ((Customer) srfFromBillCustomer.getPersistentObject()).
                        getNumber();
            }

            if (srfToBillCustomer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMax_Bill_Cust"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxBillCust
                        = ((Customer) srfToBillCustomer.getPersistentObject()).
                        getNumber();
            }

            // Customer numbers are compared as longs; equal bounds pass, and only a to number
            // lower than the from number is rejected.
            if (maxBillCust < minBillCust) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMax_Bill_Cust1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With 'All' checked, the bounds come from the loaded debtors, and a missing debtor
            // reuses the msgMin_Bill_Cust message.
            if (minDebtor == null || maxDebtor == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMin_Bill_Cust"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBillCust = minDebtor.getNumber();
            maxBillCust = maxDebtor.getNumber();
        }

        // Delivery range validation, identical in structure to the bill-to block but using
        // minCustomer and maxCustomer for 'All'.
        if (!(cbAllDelCustomers.isSelected())) {
            if (srfFromDelCustomer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMin_Del_Cust"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minDelCust
                        = ((Customer) srfFromDelCustomer.getPersistentObject()).
                        getNumber();
            }

            if (srfToDelCustomer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMax_Del_Cust"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxDelCust
                        = ((Customer) srfToDelCustomer.getPersistentObject()).
                        getNumber();
            }

            if (maxDelCust < minDelCust) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMax_Del_Cust1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // If the customer lookup failed in fillDefaults, an 'All' delivery run is refused
            // here.
            if (minCustomer == null || maxCustomer == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMin_Del_Cust"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDelCust = minCustomer.getNumber();
            maxDelCust = maxCustomer.getNumber();
        }

        // A product range is read only when the level is shown and 'All' is off; every other
        // combination falls through to the fixed bounds below.
        if (cbShowPerProduct.isSelected() && !(cbAllProducts.isSelected())) {
            if (null == srfFromProduct.getPersistentObject()) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinProd"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minProduct = ((Product) srfFromProduct.getPersistentObject()).
                        getCode();
            }

            if (null == srfToProduct.getPersistentObject()) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProd"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxProduct = ((Product) srfToProduct.getPersistentObject()).
                        getCode();
            }

            // String comparison is character by character: a from of "A9" and a to of "A10" is
            // rejected, because '9' sorts after '1'.
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProd1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // A single space sorts before digits and uppercase letters in compareTo, and twelve Z
            // characters form the upper bound, so these bounds span codes made of digits and
            // uppercase letters up to twelve characters long.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // Weighing category bounds come from the combos' selected items, not from a persistent
        // object as with the search fields.
        if (cbShowPerWeighingCategory.isSelected() &&
                !(cbAllWeighingCategories.isSelected())) {
            if (cmbMinWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinWeighing"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minWeigh = ((WeighingCategory) cmbMinWeighingCategory.
                        getSelectedItem()).getCode();
            }

            if (cmbMaxWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxWeighing"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxWeigh = ((WeighingCategory) cmbMaxWeighingCategory.
                        getSelectedItem()).getCode();
            }

            // Codes compare as strings, as the product codes do.
            if (minWeigh.compareTo(maxWeigh) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxWeighing1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Same kind of wide bounds as for products, but with six Z characters.
            minWeigh = " ";
            maxWeigh = "ZZZZZZ";
        }

        // Special charge bounds, handled exactly like the weighing categories.
        if (cbShowPerSpecialCharge.isSelected() &&
                !(cbAllSpecialCharges.isSelected())) {
            if (cmbMinSpecialCharge.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinCharge"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minCharge = ((SpecialCharge) cmbMinSpecialCharge.
                        getSelectedItem()).getCode();
            }

            if (cmbMaxSpecialCharge.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxCharge"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxCharge = ((SpecialCharge) cmbMaxSpecialCharge.
                        getSelectedItem()).getCode();
            }

            // Lexicographic comparison of charge codes, as for weighing categories.
            if (minCharge.compareTo(maxCharge) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxCharge1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Six-character upper bound, as for weighing categories.
            minCharge = " ";
            maxCharge = "ZZZZZZ";
        }

        // Invoice line types are read through getType as ints.
        if (cbShowPerInvoiceLineType.isSelected() &&
                !(cbAllInvoiceLineTypes.isSelected())) {
            if (cmbMinInvoiceLineType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinInvoice"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                minInvoice = ((InvoiceLineType) cmbMinInvoiceLineType.
                        getSelectedItem()).getType();
            }

            if (cmbMaxInvoiceLineType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxInvoice"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                maxInvoice = ((InvoiceLineType) cmbMaxInvoiceLineType.
                        getSelectedItem()).getType();
            }

            // Numeric comparison, so a range of 9 to 12 is accepted here, while "9" to "12" would
            // fail as strings.
            if (minInvoice > maxInvoice) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxInvoice1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // The default range 1 to 99 reaches the report as " 01" and " 99" after the formatting
            // in MyThread.
            minInvoice = 1;
            maxInvoice = 99;
        }

        /**
         * Try to run the report...
         */

        try {
            // Run this in a new thread
            new ReportSpecificTurnoverDefinitionForm.MyThread(
                    minBillCust, maxBillCust, minDelCust, maxDelCust,
                    minProduct, maxProduct, minWeigh, maxWeigh,
                    minCharge, maxCharge, minInvoice, maxInvoice,
                    showProductLevel, showWeighLevel,
                    showChargeLevel, showInvoiceLevel, preview,
                    cbAllBillCustomers.isSelected()).start();
            // The dialog closes as soon as the thread starts; any error in the report run shows up
            // later through ExceptionHandler inside run, not here.
            return true;
        } catch (Exception e) {
            // Only a failure while creating or starting the thread ends up here, and the dialog
            // then stays open.
            ExceptionHandler.handle(e);
        }
        return false;
    }

    /**
     * Runs the report in a background thread.
     */
    private static class MyThread extends Thread {

        /**
         * Copies of the values checked in actionOk, so the run does not read any dialog component
         * after the dialog closes.
         */
        private long minBillCust, maxBillCust, minDelCust, maxDelCust;
        private String minProduct, maxProduct;
        private String minWeigh, maxWeigh;
        private String minCharge, maxCharge;
        private int minInvoice, maxInvoice;
        private boolean showProductLevel,
                showWeighLevel,
                showChargeLevel, showInvoiceLevel;
        /**
         * isBillSel is the state of cbAllBillCustomers when the user confirmed; it is stored in
         * the report parameters as number6.
         */
        private boolean preview, isBillSel;

        public MyThread(long minBillCust, long maxBillCust,
                        long minDelCust, long maxDelCust,
                        String minProduct, String maxProduct,
                        String minWeigh, String maxWeigh,
                        String minCharge, String maxCharge,
                        int minInvoice, int maxInvoice,
                        boolean showProductLevel,
                        boolean showWeighLevel,
                        boolean showChargeLevel,
                        boolean showInvoiceLevel,
                        boolean preview, boolean isBillSel)
                throws RemoteException {
            // A daemon thread does not keep the JVM alive, so exiting the application does not
            // wait for a report still running.
            setDaemon(true);
            this.minBillCust = minBillCust;
            this.maxBillCust = maxBillCust;
            this.minDelCust = minDelCust;
            this.maxDelCust = maxDelCust;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minWeigh = minWeigh;
            this.maxWeigh = maxWeigh;
            this.minCharge = minCharge;
            this.maxCharge = maxCharge;
            this.minInvoice = minInvoice;
            this.maxInvoice = maxInvoice;
            this.showProductLevel = showProductLevel;
            this.showWeighLevel = showWeighLevel;
            this.showChargeLevel = showChargeLevel;
            this.showInvoiceLevel = showInvoiceLevel;
            this.preview = preview;
            this.isBillSel = isBillSel;
        }

        /**
         * Builds the report parameters from the copied values, stores the customer bounds on the
         * server, and then prints or previews.
         */
        @Override
        public void run() {
            try {
                // Every parameter below is set on this one engine instance before it is handed to
                // PrintingEngineManager.
                ReportEngineNew ren
                        = new ReportEngineNew("SpecificTurnoverDefinition.rpt");
                // Set parameter values
                ren.setParameter("{?PARAM_MIN_BILLTOCUSTOMERNUMBER}", 
                        String.valueOf(minBillCust));
                // Every value is passed as a string; customer numbers go through String.valueOf,
                // so 1005 becomes "1005".
                ren.setParameter("{?PARAM_MAX_BILLTOCUSTOMERNUMBER}", 
                        String.valueOf(maxBillCust));
                ren.setParameter("{?PARAM_MIN_DELTOCUSTOMERNUMBER}", 
                        String.valueOf(minDelCust));
                ren.setParameter("{?PARAM_MAX_DELTOCUSTOMERNUMBER}", 
                        String.valueOf(maxDelCust));
                // The product, weighing and charge bounds are never null here, because every path
                // in actionOk assigns them.
                ren.setParameter("{?PARAM_MIN_PRODUCTCODE}", 
                        String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCTCODE}", 
                        String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGCODE}", 
                        String.valueOf(minWeigh));
                ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGCODE}", 
                        String.valueOf(maxWeigh));
                ren.setParameter("{?PARAM_MIN_SPECIALCHARGECODE}", 
                        String.valueOf(minCharge));
                ren.setParameter("{?PARAM_MAX_SPECIALCHARGECODE}", 
                        String.valueOf(maxCharge));
                // Line types are formatted as a space plus two digits: 1 becomes " 01", 34 becomes
                // " 34" and 99 becomes " 99".
                ren.setParameter("{?PARAM_MIN_INVOICELINETYPECODE}", 
                        (minInvoice < 10 ? " 0" + String.valueOf(minInvoice) : 
                            " " + String.valueOf(minInvoice)));
                ren.setParameter("{?PARAM_MAX_INVOICELINETYPECODE}", 
                        (maxInvoice < 10 ? " 0" + String.valueOf(maxInvoice) : 
                            " " + String.valueOf(maxInvoice)));
                // Booleans are passed as "true" or "false".
                ren.setParameter("{?PARAM_SHOWPRODUCTLEVEL}", 
                        String.valueOf(showProductLevel));
                ren.setParameter("{?PARAM_SHOWWEIGHINGCATELEVEL}", 
                        String.valueOf(showWeighLevel));
                ren.setParameter("{?PARAM_SHOWSPECIALCHARGELEVEL}", 
                        String.valueOf(showChargeLevel));
                ren.setParameter("{?PARAM_SHOWINVOICELINETYPELEVEL}", 
                        String.valueOf(showInvoiceLevel));
                // The plant name is read from the current business unit at run time, not captured
                // when the thread was created.
                ren.setParameter("{?PARAM_PLANT}", 
                        ABSSettings.getCurrentBusinessUnit().
                                getPlant().getName());
                // Language
                Language language = null;
                // If the current language translates descriptions, it is used directly; otherwise
                // the plant's language is used.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {  // get default language
                    language = ABSSettings.getCurrentBusinessUnit().
                            getPlant().getLanguage();
                    // The plant's language is reloaded by its ID through genericLoad, and only the
                    // reloaded object's code is passed.
                    language = (Language) ProxyAppServer.getInstance().
                        getCustomerMgr().genericLoad(language.getID(),
                                                     Language.class);
                }
                // The language code goes into the report parameters like the other values.
                ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
                // Store the report parameters
                ReportParam rp = new ReportParam();
                // Only the business unit and the two customer ranges are stored in the ReportParam
                // row; the product, category, charge and line type ranges travel only as report
                // parameters.
                rp.setNumber1Value(ABSSettings.getCurrentBusinessUnit().getID());
                rp.setNumber2Value(minBillCust);
                rp.setNumber3Value(maxBillCust);
                rp.setNumber4Value(minDelCust);
                rp.setNumber5Value(maxDelCust);
                // 2.0 is stored when all bill-to customers were chosen, and 1.0 when a manual
                // range was entered.
                rp.setNumber6Value(isBillSel ? 2.0 : 1.0);
                // A list with a single ReportParam is sent to the server.
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // createReportParams returns the ID under which the server stored the parameter
                // list.
                long reportRunID
                        = ProxyAppServer.getInstance()
                        .getApplicationAccessMgr().createReportParams(parameters);
                // The returned ID is passed to the report as PARAM_REPORT_RUN_ID, which ties this
                // run to the row just stored.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", 
                        String.valueOf(reportRunID));
 
                // The preview flag picks between direct printing and a preview window, both
                // through PrintingEngineManager.
                if (!preview) {
                    // Immediate printing
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Any failure, whether in setting parameters, storing them or printing, is printed
                // and passed to ExceptionHandler; the dialog has already closed by then.
                e.printStackTrace();
                ExceptionHandler.handle(e);
            }
        }
    }

}
