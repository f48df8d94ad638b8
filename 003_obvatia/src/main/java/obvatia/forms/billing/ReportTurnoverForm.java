/*
 * Collects the selection for a turnover report in a dialog and starts the report on a background
 * thread. initializeMainPanel builds the widgets and the grid, fillDefaults sets today's dates and
 * ticks every "all" box, and addListeners then wires the plant combos and the generic "all"
 * handlers. Picking a report level in the radio group unlocks only that level's "all" boxes and
 * forces the other dimensions back to all. The plant and product-group handlers narrow the
 * business-unit and product choices when both ends hold the same value. actionOk checks each
 * from/to pair in turn and replaces ticked ranges with wide bounds. It hands the values to
 * MyThread, which fills the report parameters, registers the dates with the app server and prints
 * or previews.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report of Turnover
 */
public class ReportTurnoverForm extends ABSReportFormSelectionDialog {

    /**
     * Resources
     */
    private ABSResourceBundle res;

    /**
     * main label
     */
    private JABSFaddingLabel lblDateSelection;
    /**
     * DateSelection
     */
    private JLabel lblFromDate;
    /**
     * The from/to date pair. Each txt*Date is tied to its field by setRedisplayFor in
     * initializeMainPanel. fillDefaults sets both to today, and actionOk requires both, with the
     * from date not after the to date.
     */
    private JABSDateField dfFromDate;
    private JABSRedisplayDate txtFromDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate txtToDate;


    /**
     * main label
     */
    private JABSFaddingLabel lblCustomerSelection;
    /**
     * PlantSelection
     */
    private JLabel lblFromPlant;
    /**
     * Plant range. When both ends hold the same plant, checkPlantSelection narrows the
     * business-unit combos to that plant. While cbAllPlants is ticked, actionOk ignores these
     * combos and sends its wide code bounds instead.
     */
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    private JABSCheckBox cbAllPlants;

    /**
     * Business Unit Selection
     */
    private JLabel lblFromBusinessUnit;
    /**
     * Business-unit range, reloaded by checkPlantSelection. Its "all" box is unlocked when one
     * plant is chosen at both ends, and forced on and locked when two different plants are chosen.
     */
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;

    /**
     * level selection
     */
    private JABSFaddingLabel lblLevelSelection;
    /**
     * Report level group. ShowRBBtnGroup gives the selected values 1 market segment, 2 product
     * group, 3 line type and 4 account manager. actionOk treats -1 as no level chosen, and
     * MyThread.run uses the value to pick the report file.
     */
    private ABSRBBtnGroup btnSelection;

    /**
     * selection
     */
    private JABSFaddingLabel lblSelection;

    /**
     * MarketSegmentSelection
     */
    private JLabel lblFromMarketSegment;
    /**
     * Market-segment range, usable only under level 1. Its "all" box has two action listeners: one
     * added in initializeMainPanel and one from addListeners. Both leave the same state: cleared
     * and locked when ticked, and first/last entries and enabled when unticked.
     */
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMarketSegments;

    /**
     * ProductGroupSelection
     */
    ProductGroupComboBox cmbFromProductGroup;
    /**
     * Product-group range. When both ends name the same group, checkProductGroupSelection opens
     * the product range and filters it to that group.
     */
    ProductGroupComboBox cmbToProductGroup;
    /**
     * product
     */
    private JLabel lblFromProduct;
    private JLabel lblFromProductGroup;
    /**
     * Product range. It stays cleared and disabled, with cbAllProducts forced on, unless both
     * product-group ends hold one and the same group.
     */
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProductGroups;
    /**
     * cbAllProducts gets no handler from addListeners. Only its own listener from
     * initializeMainPanel toggles the two search fields.
     */
    private JABSCheckBox cbAllProducts;

    /**
     * all line types checkbox
     */
    private JABSCheckBox cbAllLineTypes;

    /**
     * all account managers checkbox
     */
    private JABSCheckBox cbAllAccountMangers;

    /**
     * LineTypeSelection
     */
    private JLabel lblFromLineType;
    /**
     * Both line-type combos are filled from the same filtered list. actionOk compares their
     * getType() values as ints.
     */
    private InvoiceLineTypeComboBox cmbFromLineType;
    private InvoiceLineTypeComboBox cmbToLineType;

    /**
     * others
     */
    private JABSFaddingLabel lblMiscSelections;
    private JABSCheckBox cbPrintSelections; // shall selections be printed on the report

    /**
     * preview checkbox
     */
    private JABSCheckBox cbPreview;
    /**
     * AccountManager Selection
     */
    private JLabel lblFromAccountManager;
    /**
     * Both combos hold the employees of the current business unit's plant. actionOk compares
     * employee numbers as longs.
     */
    private EmployeeComboBox cmbFromAccountManager;
    private EmployeeComboBox cmbToAccountManager;

    /**
     * constructor
     */
    public ReportTurnoverForm(Frame f) throws Exception {
        super(f);
        // res is assigned only in initializeMainPanel, so this lookup needs that method to have
        // run during super(f). The fields have no initializers, so values set there are not
        // overwritten when this constructor continues.
        setTitle(res.getString("titleReportTurnover"));
        pack();
    }

    /**
     * Selects index 0 in each given combo, in array order.
     */
    private static void selectFirstIndex(JABSComboBox[] cmbs) {
        int i = 0;
        while (i < cmbs.length) {
            cmbs[i++].setSelectedIndex(0);
        }
    }

    /**
     * Selects the last entry of each combo. The receiver cmbs[i] is evaluated before the
     * argument's cmbs[i++], so both refer to the same combo. For example, with i = 0 and a
     * five-item model, element 0 gets index 4 and i becomes 1. For an empty model the index passed
     * is -1.
     */
    private static void selectLastIndex(JABSComboBox[] cmbs) {
        int i = 0;
        while (i < cmbs.length) {
            cmbs[i].setSelectedIndex(cmbs[i++].getModel().getSize() - 1);
        }
    }

    /**
     * Describes the four report levels for the radio group. Its constructor reads res, so it can
     * only be built after initializeMainPanel has loaded the bundle.
     */
    private class ShowRBBtnGroup extends ABSRBBtnGroupModel {
        ShowRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            int i = 0;
            while (i < optionValues.length) {
                // The array index i++ is evaluated before the right-hand i, so each slot gets its
                // position plus one. optionValues becomes {1, 2, 3, 4}, the values
                // MyRBChangeListener and MyThread switch on, and optionText[0] labels value 1.
                optionValues[i++] = i;
            }
            optionText[0] = res.getString("rbMarketSegment_Text");
            optionText[1] = res.getString("rbProductGroup_Text");
            optionText[2] = res.getString("rbLinetype_Text");
            optionText[3] = res.getString("rbAccountManager_Text");
        }
    }

    /**
     * Puts the dialog into its initial state: every "all" box ticked and every range field
     * disabled. Only the plant and business-unit boxes stay usable. JCheckBox.setSelected fires no
     * ActionEvent, so the "all" box listeners never run here, and each field must be disabled
     * explicitly. The method runs before addListeners, so the plant listeners see none of these
     * changes.
     */
    private void fillDefaults() {
        Calendar cal = Calendar.getInstance();
        // A java.sql.Date for the current instant. Both date fields start on it.
        Date date = new Date(cal.getTime().getTime());
        // set current date
        cal.setTime(date);
        dfFromDate.setDate(date);
        dfToDate.setDate(date);
        selectFirstIndex(new JABSComboBox[]{cmbFromPlant, cmbFromBusinessUnit, cmbFromMarketSegment});
        selectLastIndex(new JABSComboBox[]{cmbToPlant, cmbToBusinessUnit, cmbToMarketSegment});
        cbAllPlants.setSelected(true);
        cbAllBusinessUnits.setSelected(true);
        cbAllMarketSegments.setSelected(true);
        cbAllProductGroups.setSelected(true);
        cbAllProducts.setSelected(true);
        cbAllLineTypes.setSelected(true);
        cbAllAccountMangers.setSelected(true);
        // These boxes stay locked until a report level is picked. MyRBChangeListener then unlocks
        // the boxes that belong to the chosen level.
        cbAllMarketSegments.setEnabled(false);
        cbAllProductGroups.setEnabled(false);
        cbAllProducts.setEnabled(false);
        cbAllLineTypes.setEnabled(false);
        cbAllAccountMangers.setEnabled(false);
        cmbFromPlant.setEnabled(false);
        cmbToPlant.setEnabled(false);
        cmbFromBusinessUnit.setEnabled(false);
        cmbToBusinessUnit.setEnabled(false);
        cmbFromMarketSegment.setEnabled(false);
        cmbToMarketSegment.setEnabled(false);
        cmbFromProductGroup.setEnabled(false);
        cmbToProductGroup.setEnabled(false);
        srfFromProduct.setEnabled(false);
        srfToProduct.setEnabled(false);
        cmbFromLineType.setEnabled(false);
        cmbToLineType.setEnabled(false);
        cmbFromAccountManager.setEnabled(false);
        cmbToAccountManager.setEnabled(false);
        // Leaves the plant, business-unit and market-segment combos with no selection after the
        // first/last selections above. They stay empty until the user unticks an "all" box and
        // addListenerToAllCheckBox fills first and last.
        cmbFromPlant.setSelectedIndex(-1);
        cmbToPlant.setSelectedIndex(-1);
        cmbFromBusinessUnit.setSelectedIndex(-1);
        cmbToBusinessUnit.setSelectedIndex(-1);
        cmbFromMarketSegment.setSelectedIndex(-1);
        cmbToMarketSegment.setSelectedIndex(-1);
        // Preview and printing of the selections both default to on.
        cbPreview.setSelected(true);
        cbPrintSelections.setSelected(true);
    }


    /**
     * initialize the main panel
     */
    public void initializeMainPanel() throws Exception {
        // get resources
        res = ABSResourceBundle.getBundle("ReportTurnoverForm_Res");

        // instantiate
        lblDateSelection = new JABSFaddingLabel();
        lblDateSelection.setText(res.getString("lblDateSelection_Text"));

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        lblFromDate.setLabelFor(dfFromDate);
        txtFromDate = new JABSRedisplayDate();
        // txtFromDate is bound to dfFromDate. It has no label of its own and sits beside the field
        // in the date row.
        txtFromDate.setRedisplayFor(dfFromDate);

        dfToDate = new JABSDateField();
        txtToDate = new JABSRedisplayDate();
        txtToDate.setRedisplayFor(dfToDate);

        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromPlant.setLabelFor(cmbFromPlant);
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Pairs the two plant combos through the inherited linkFromToField. Business units, market
        // segments and products are paired the same way; product groups, line types and account
        // managers are not.
        linkFromToField(cmbFromPlant, cmbToPlant);
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("all_Text"));

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        // refresh() with no argument is the same call checkPlantSelection makes when the chosen
        // plants differ. For a single plant it uses refresh(plantID) instead.
        cmbFromBusinessUnit.refresh();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromBusinessUnit.setLabelFor(cmbFromBusinessUnit);
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.refresh();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("all_Text"));

        lblLevelSelection = new JABSFaddingLabel();
        lblLevelSelection.setText(res.getString("lblLevelSelection_Text"));
        ShowRBBtnGroup showGroup = new ShowRBBtnGroup();
        btnSelection = showGroup.createABSRBBtnGroup();
        btnSelection.addPropertyChangeListener(new MyRBChangeListener());
        // Starting with no level selected makes the user choose one. actionOk refuses to continue
        // while getSelectedValue() is -1.
        btnSelection.deselectAll();

        lblSelection = new JABSFaddingLabel();
        lblSelection.setText(res.getString("lblSelection_Text"));

        lblFromMarketSegment = new JLabel();
        lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
        cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbFromMarketSegment.setNotNull(true);
        cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromMarketSegment.setLabelFor(cmbFromMarketSegment);
        cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbToMarketSegment.setNotNull(true);
        cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("all_Text"));
        // addListeners later adds a second listener to this same box through
        // addListenerToAllCheckBox. Whichever runs first, a tick ends with the range cleared and
        // locked, and an untick ends with it enabled at its first and last entries.
        cbAllMarketSegments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
            }
        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setSelectedIndex(-1);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both product-group ends call checkProductGroupSelection on every action event. That
        // method acts only once both ends hold a group.
        cmbFromProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }
        });
        lblFromProductGroup.setLabelFor(cmbFromProductGroup);
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setSelectedIndex(-1);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }
        });

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("all_Text"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        // Both product search fields get the same type, allowed merchandise types and
        // active-filter settings. checkProductGroupSelection later adds a product-group filter to
        // both.
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setNotNull(true);
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("all_Text"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromLineType = new JLabel();
        lblFromLineType.setText(res.getString("lblFromLinetype_Text"));
        cmbFromLineType = InvoiceLineTypeComboBox.createComboBox();
        // Starts as an empty list. If loading fails, the stack trace is printed and both line-type
        // combos are filled with nothing, so building the dialog carries on.
        ArrayList allData = new ArrayList();
        try {
            // Fetches the invoice line types through the billing manager. The result is a raw
            // ArrayList, hence the cast on each element below.
            allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceLineType.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Iterator it = allData.iterator();
        ArrayList acceptedLineType = new ArrayList();
        // line type 18 is left out of the selection
        while (it.hasNext()) {
            InvoiceLineType ilt = (InvoiceLineType) it.next();
            if (ilt.getType() != 18)
            {
                acceptedLineType.add(ilt);
            }
        }
        // Both combos get the same filtered list, so the excluded type cannot be chosen at either
        // end.
        cmbFromLineType.refreshAllInvoiceLine(acceptedLineType);
        cmbFromLineType.setSelectedIndex(-1);
        cmbFromLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromLineType.setLabelFor(cmbFromLineType);
        cmbToLineType = InvoiceLineTypeComboBox.createComboBox();
        cmbToLineType.refreshAllInvoiceLine(acceptedLineType);
        cmbToLineType.setSelectedIndex(-1);
        cmbToLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAllLineTypes = new JABSCheckBox();
        cbAllLineTypes.setText(res.getString("all_Text"));
        cbAllLineTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLineTypeSelectionEnabled(!cbAllLineTypes.isSelected());
            }
        });

        lblFromAccountManager = new JLabel();
        lblFromAccountManager.setText(res.getString("lblFromAccountManager_Text"));
        cmbFromAccountManager = EmployeeComboBox.createComboBox();
        // The plant comes from ABSSettings when the dialog is built. checkPlantSelection does not
        // reload these lists when the plant selection changes.
        cmbFromAccountManager.refresh(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbFromAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromAccountManager.setLabelFor(cmbFromAccountManager);

        cmbToAccountManager = EmployeeComboBox.createComboBox();
        cmbToAccountManager.refresh(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbToAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllAccountMangers = new JABSCheckBox();
        cbAllAccountMangers.setText(res.getString("all_Text"));
        cbAllAccountMangers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAccountManagerSelectionEnabled(!cbAllAccountMangers.isSelected());
            }
        });

        lblMiscSelections = new JABSFaddingLabel();
        lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));

        // idx is the grid row. Each idx++ moves on after the last component of a row. Rows: 1 date
        // header, 2 dates, 3 customer header, 4 plants, 5 business units, 6 level header, 7 level
        // buttons, 8 selection header, 9 to 13 the five ranges, 14 misc header, 15 print
        // selections, 16 preview.
        int idx = 1;
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblDateSelection, idx++, 1, 7, 1, 2);
        mainPanel.addComponent(lblFromDate, idx, 1);
        mainPanel.addComponent(dfFromDate, idx, 2);
        mainPanel.addComponent(txtFromDate, idx, 3);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(dfToDate, idx, 5);
        mainPanel.addComponent(txtToDate, idx++, 6);

        mainPanel.addFilledComponent(lblCustomerSelection, idx++, 1, 7, 1, 2);

        // Every range row uses the same columns: label at 1, from field at 2, "to" label at 4, to
        // field at 5 and the "all" box at 7.
        mainPanel.addComponent(lblFromPlant, idx, 1);
        mainPanel.addComponent(cmbFromPlant, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(cmbToPlant, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllPlants, idx++, 7);

        mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(cmbToBusinessUnit, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllBusinessUnits, idx++, 7);

        mainPanel.addFilledComponent(lblLevelSelection, idx++, 1, 7, 1, 2);
        // All four level buttons share row 7.
        mainPanel.addComponent(btnSelection.getRBButton(1), idx, 1);
        mainPanel.addComponent(btnSelection.getRBButton(2), idx, 2, 3, 1);
        mainPanel.addComponent(btnSelection.getRBButton(3), idx, 5);
        mainPanel.addComponent(btnSelection.getRBButton(4), idx++, 6);

        mainPanel.addFilledComponent(lblSelection, idx++, 1, 7, 1, 2);
        mainPanel.addComponent(lblFromMarketSegment, idx, 1);
        mainPanel.addComponent(cmbFromMarketSegment, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(cmbToMarketSegment, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllMarketSegments, idx++, 7);

        mainPanel.addComponent(lblFromProductGroup, idx, 1);
        mainPanel.addComponent(cmbFromProductGroup, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(cmbToProductGroup, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllProductGroups, idx++, 7);

        mainPanel.addComponent(lblFromProduct, idx, 1);
        mainPanel.addComponent(srfFromProduct, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(srfToProduct, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllProducts, idx++, 7);

        mainPanel.addComponent(lblFromLineType, idx, 1);
        mainPanel.addComponent(cmbFromLineType, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(cmbToLineType, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllLineTypes, idx++, 7);

        mainPanel.addComponent(lblFromAccountManager, idx, 1);
        mainPanel.addComponent(cmbFromAccountManager, idx, 2, 2, 1);
        mainPanel.addComponent(new JLabel(res.getString("to_Text")), idx, 4);
        mainPanel.addComponent(cmbToAccountManager, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllAccountMangers, idx++, 7);

        mainPanel.addFilledComponent(lblMiscSelections, idx++, 1, 7, 1, 2);
        mainPanel.addComponent(cbPrintSelections, idx++, 1);
        mainPanel.addComponent(cbPreview, idx++, 1);

        // fillDefaults must run before addListeners. Otherwise its plant selections would already
        // reach checkPlantSelection.
        fillDefaults();
        addListeners();
    }

    /**
     * add the same listener to an "all" checkbox and its from/to combos
     */
    private static void addListenerToAllCheckBox(final JABSCheckBox cbAll, final JABSComboBox from, final JABSComboBox to) {
        // The handler reads the box's state after the click, so it sees the new tick.
        cbAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                if (!source.isSelected()) {
                    // Unticked: the range opens as wide as the lists allow. For example, with
                    // eight entries, from gets index 0 and to gets index 7.
                    from.setSelectedIndex(0);
                    to.setSelectedIndex(to.getModel().getSize() - 1);
                    from.setEnabled(true);
                    to.setEnabled(true);
                } else {
                    // Ticked: both ends are cleared and locked. actionOk then ignores them and
                    // sends its wide bounds.
                    from.clearField();
                    to.clearField();
                    from.setEnabled(false);
                    to.setEnabled(false);
                }
            }
        });
    }

    /**
     * This method provides checking for plant
     */
    public void checkPlantSelection() {
        // Does nothing while either plant combo is empty, which is the state fillDefaults leaves
        // them in.
        if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null) {
            // Plants are compared with equals. With the same plant at both ends, the business-unit
            // lists are narrowed to it and the user may untick "all". With different plants, both
            // lists are reloaded without a plant and business units are forced back to all with
            // the box locked.
            if (((Plant) cmbFromPlant.getSelectedItem()).equals(((Plant) cmbToPlant.getSelectedItem()))) {
                long plantID = ((Plant) cmbFromPlant.getSelectedItem()).getID();
                cmbFromBusinessUnit.refresh(plantID);
                cmbToBusinessUnit.refresh(plantID);
                cbAllBusinessUnits.setEnabled(true);
            } else {
                cmbFromBusinessUnit.refresh();
                cmbToBusinessUnit.refresh();
                cbAllBusinessUnits.setEnabled(false);
                cbAllBusinessUnits.setSelected(true);
            }
        }
    }

    /**
     * add listeners for all "all" checkboxes and the plant combos
     */
    protected void addListeners() {
        // Six of the seven "all" boxes get the generic handler. Products use search fields rather
        // than combos, so cbAllProducts relies on its own listener.
        addListenerToAllCheckBox(cbAllPlants, cmbFromPlant, cmbToPlant);
        addListenerToAllCheckBox(cbAllBusinessUnits, cmbFromBusinessUnit, cmbToBusinessUnit);
        addListenerToAllCheckBox(cbAllMarketSegments, cmbFromMarketSegment, cmbToMarketSegment);
        addListenerToAllCheckBox(cbAllProductGroups, cmbFromProductGroup, cmbToProductGroup);
        addListenerToAllCheckBox(cbAllLineTypes, cmbFromLineType, cmbToLineType);
        addListenerToAllCheckBox(cbAllAccountMangers, cmbFromAccountManager, cmbToAccountManager);
        // Any action on either plant combo rechecks whether a single plant is chosen.
        cmbFromPlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPlantSelection();
            }
        });
        cmbToPlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPlantSelection();
            }
        });
    }

    /**
     * Enabling/Disabling of MarketSegment Selection
     * <code>true</code> -> enabling of Market	Segment Selection
     * <code>false</code> -> disabling of Market Segment Selection
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled) {
        // Clearing comes before disabling, and the first/last selection comes after enabling. A
        // call with true therefore always resets an open range to its full extent; five segments,
        // for example, end at indices 0 and 4.
        if (!enabled) {
            cmbFromMarketSegment.clearField();
            cmbToMarketSegment.clearField();
        }
        cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);
        if (enabled) {
            cmbFromMarketSegment.setSelectedIndex(0);
            cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
        }
    }

    /**
     * Enabling/Disabling of Product GroupSelection
     * <code>true</code> -> enabling of Product Group Selection
     * <code>false</code> -> disabling of Product Group Selection
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        // Ticked "all": the selection is dropped with setSelectedItem(null) as well as clearField
        // before the combos are locked.
        if (!enabled) {
            cmbFromProductGroup.setSelectedItem(null);
            cmbFromProductGroup.clearField();
            cmbToProductGroup.setSelectedItem(null);
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        // As with market segments, opening selects the first and last group.
        if (enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * handle situation, when Product group selections set interconnection with Products
     */
    private void checkProductGroupSelection() {
        // Nothing changes while either end is empty.
        if (cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null) {
            // Example: from A and to A opens the product range with its "all" box unticked and
            // both search fields filtered to A's ID. From A to B clears and locks the product
            // fields and ticks cbAllProducts.
            if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())) {
                cbAllProducts.setSelected(false); //enable all products selection
                cbAllProducts.setEnabled(true);
                setProductSelectionEnabled(true); //enable products combos
                // Both fields use the from-end group's ID; the two ends are equal in this branch.
                srfFromProduct.setFilterForProductGroup(((ProductGroup)
                        cmbFromProductGroup.getSelectedItem()).getID());
                srfToProduct.setFilterForProductGroup(((ProductGroup)
                        cmbFromProductGroup.getSelectedItem()).getID());
            } else {
                cbAllProducts.setSelected(true); //disable all products selection
                cbAllProducts.setEnabled(false);
                setProductSelectionEnabled(false); //disable products combos
            }
        }
    }

    /**
     * Enabling/Disabling of Product Selection
     * <code>true</code> -> enabling of Product Selection
     * <code>false</code> -> disabling of Product Selection
     */
    private void setProductSelectionEnabled(boolean enabled) {
        // Unlike the combo ranges, enabling presets no product. The user must pick both ends, or
        // actionOk stops with an error.
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * Enabling/Disabling of LineType Selection
     * <code>true</code> -> enabling of LineType Selection
     * <code>false</code> -> disabling of LineType Selection
     */
    private void setLineTypeSelectionEnabled(boolean enabled) {
        // Enabling keeps the current, possibly empty, selection. When the user unticks the box,
        // the generic handler from addListenerToAllCheckBox also runs and fills the first and last
        // entries. A call from MyRBChangeListener fills nothing.
        if (!enabled) {
            cmbFromLineType.clearField();
            cmbToLineType.clearField();
        }
        cmbFromLineType.setEnabled(enabled);
        cmbToLineType.setEnabled(enabled);
    }

    /**
     * Enabling/Disabling of AccountManager Selection
     * <code>true</code> -> enabling of AccountManager Selection
     * <code>false</code> -> disabling of AccountManager Selection
     */
    private void setAccountManagerSelectionEnabled(boolean enabled) {
        // Same pattern as the line-type method. Enabling here presets no employee.
        if (!enabled) {
            cmbFromAccountManager.clearField();
            cmbToAccountManager.clearField();
        }
        cmbFromAccountManager.setEnabled(enabled);
        cmbToAccountManager.setEnabled(enabled);
    }

    /**
     * validate the selections and start the report
     */
    public boolean actionOk() {
        // PARAMETER 1 - fromDate TO toDate
        Date fromDate;
        Date toDate;
        // PARAMETER 2 - fromPlant TO toPlant
        String fromPlantCode;
        String toPlantCode;
        // PARAMETER 3 - fromBusinessUnit TO toBusinessUnit
        String fromBusinessUnitCode;
        String toBusinessUnitCode;
        // PARAMETER 4 - MarketSegment
        String fromMarketSegmentCode;
        String toMarketSegmentCode;
        // PARAMETER 5 - product group
        String fromProductGroup;
        String toProductGroup;
        // PARAMETER 6 - product
        String fromProduct;
        String toProduct;
        // PARAMETER 7 - LineType
        int fromLineType;
        int toLineType;
        // PARAMETER 8 - AccountManager
        long fromAccountManagerNumber;
        long toAccountManagerNumber;
        // report parameter
        boolean selections;
        boolean preview;
        int labelLayoutNo;
        // get value of the button for visualization the report level
        selections = cbPrintSelections.isSelected();
        preview = cbPreview.isSelected();
        labelLayoutNo = btnSelection.getSelectedValue();

        // check dates PARAMETER 1
        if (dfFromDate.getDate() == null) {
            // Each check shows one localized error and returns false at the first failure, before
            // any report thread exists. The order is dates, plants, business units, report level,
            // market segments, product groups, products, line types, then account managers.
            JOptionPane.showMessageDialog(this, res.getString("msgFrom_date"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        fromDate = dfFromDate.getSQLDate();
        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgTo_date"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        toDate = dfToDate.getSQLDate();
        // Equal dates pass; only a from date later than the to date is refused.
        if (fromDate.compareTo(toDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgFrom_date1"), res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check Plants PARAMETER 2
        if (!cbAllPlants.isSelected()) {
            if (cmbFromPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_plant_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Codes are compared with String.compareTo, character by character. So "P10" sorts
            // before "P9", and a range from P9 to P10 is refused.
            fromPlantCode = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
            if (cmbToPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgTo_plant_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toPlantCode = ((Plant) cmbToPlant.getSelectedItem()).getCode();
            if (fromPlantCode.compareTo(toPlantCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_plant_should1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // A single space and "ZZZZZZ" are the wide bounds sent when all plants are wanted. The
            // same pair stands for all business units, market segments and product groups.
            fromPlantCode = " ";
            toPlantCode = "ZZZZZZ";
        }

        // check BusinessUnits PARAMETER 3
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_BU_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgTo_BU_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            if (fromBusinessUnitCode.compareTo(toBusinessUnitCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_BU_should1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            fromBusinessUnitCode = " ";
            toBusinessUnitCode = "ZZZZZZ";
        }

        // check Report Level
        if (btnSelection.getSelectedValue() == -1) {
            JOptionPane.showMessageDialog(this, res.getString("msgSelectReportLevel"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check MarketSegment PARAMETER 4
        if (!cbAllMarketSegments.isSelected()) {
            if (cmbFromMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_MS_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromMarketSegmentCode = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
            if (cmbToMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgTo_MS_should_be"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toMarketSegmentCode = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
            if (fromMarketSegmentCode.compareTo(toMarketSegmentCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_MS_should1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            fromMarketSegmentCode = " ";
            toMarketSegmentCode = "ZZZZZZ";
        }
        //check Product Group PARAMETER 5
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFromProductGroup"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgToProductGroup"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            if (fromProductGroup.compareTo(toProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_ProductGroup1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            fromProductGroup = " ";
            toProductGroup = "ZZZZZZ";
        }

        // check Product PARAMETER 6
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_product"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgTo_product"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toProduct = srfToProduct.getSelectedProduct().getCode();
            if (fromProduct.compareTo(toProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_product1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            fromProduct = " ";
            // The all-products upper bound is twelve Z characters, twice as long as the bound used
            // for the other codes.
            toProduct = "ZZZZZZZZZZZZ";
        }

        //check LineType PARAMETER 7
        if (!cbAllLineTypes.isSelected()) {
            if (cmbFromLineType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_linetype"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromLineType = ((InvoiceLineType) cmbFromLineType.getSelectedItem()).getType();
            if (cmbToLineType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgTo_linetype"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toLineType = ((InvoiceLineType) cmbToLineType.getSelectedItem()).getType();
            // Line types compare as ints; when all are wanted, the range sent is 0 to 99.
            if (fromLineType > toLineType) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_linetype1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            fromLineType = 0;
            toLineType = 99;
        }

        //check AccountManger PARAMETER 8
        if (!cbAllAccountMangers.isSelected()) {
            if (cmbFromAccountManager.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFromAccountManager"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            fromAccountManagerNumber = ((Employee) cmbFromAccountManager.getSelectedItem()).getEmployeeNumber();
            if (cmbToAccountManager.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgToAccountManager"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            toAccountManagerNumber = ((Employee) cmbToAccountManager.getSelectedItem()).getEmployeeNumber();
            // Employee numbers compare as longs; when all are wanted, the range sent is 0 to
            // 999999.
            if (fromAccountManagerNumber > toAccountManagerNumber) {
                JOptionPane.showMessageDialog(this, res.getString("msgFrom_AccountManager1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            fromAccountManagerNumber = 0;
            toAccountManagerNumber = 999999;
        }

        try {
            // MyThread gets every value as an argument and reads no widget, so later changes in
            // the dialog do not reach the running report. true is returned once the thread starts,
            // before the report is built.
            new MyThread(fromDate, toDate,
                fromPlantCode, toPlantCode,
                fromBusinessUnitCode, toBusinessUnitCode,
                fromMarketSegmentCode, toMarketSegmentCode,
                fromProductGroup, toProductGroup,
                fromProduct, toProduct,
                fromLineType, toLineType,
                fromAccountManagerNumber, toAccountManagerNumber,
                selections, preview,
                labelLayoutNo).start();
            return true;
        } catch (Exception e) {
            // The MyThread constructor declares RemoteException. Any exception from creating or
            // starting the thread is reported, and the method returns false.
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * PropertyChangeListener for the report level radio buttons
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        /**
         * The source test guards only the switch. The five re-sync calls after it run for every
         * property change event this listener receives, whatever its property name.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnSelection) {
                // JCheckBox.setSelected fires no ActionEvent, so the handlers on the "all" boxes
                // do not run for the changes below. The calls after the switch apply each box's
                // state to its range fields instead. For a value outside 1 to 4, no box changes
                // and only those calls run.
                switch (btnSelection.getSelectedValue()) {
                    // Market-segment level: every other dimension is forced to all and locked.
                    // Only the market-segment box is unlocked, and it keeps its current tick.
                    case 1: { // for Market Segment

                        cbAllProductGroups.setSelected(true);
                        cbAllProducts.setSelected(true);
                        cbAllLineTypes.setSelected(true);
                        cbAllAccountMangers.setSelected(true);
                        cbAllMarketSegments.setEnabled(true);
                        cbAllProductGroups.setEnabled(false);
                        cbAllProducts.setEnabled(false);
                        cbAllLineTypes.setEnabled(false);
                        cbAllAccountMangers.setEnabled(false);
                        break;
                    }
                    // Product-group level: both the product-group and product boxes are unlocked
                    // and keep their ticks. Market segments, line types and account managers are
                    // forced to all.
                    case 2: { // for ProductGroup

                        cbAllMarketSegments.setSelected(true);
                        cbAllLineTypes.setSelected(true);
                        cbAllAccountMangers.setSelected(true);
                        cbAllMarketSegments.setEnabled(false);
                        cbAllProductGroups.setEnabled(true);
                        cbAllProducts.setEnabled(true);
                        cbAllLineTypes.setEnabled(false);
                        cbAllAccountMangers.setEnabled(false);
                        break;
                    }
                    // Line-type level: only the line-type box is unlocked; the other four boxes
                    // are ticked and locked.
                    case 3: { //for Linetype

                        cbAllMarketSegments.setSelected(true);
                        cbAllProductGroups.setSelected(true);
                        cbAllProducts.setSelected(true);
                        cbAllAccountMangers.setSelected(true);
                        cbAllMarketSegments.setEnabled(false);
                        cbAllProductGroups.setEnabled(false);
                        cbAllProducts.setEnabled(false);
                        cbAllLineTypes.setEnabled(true);
                        cbAllAccountMangers.setEnabled(false);
                        break;
                    }
                    // Account-manager level: only the account-manager box is unlocked; the other
                    // four boxes are ticked and locked.
                    case 4: { // for AccountManager

                        cbAllMarketSegments.setSelected(true);
                        cbAllProductGroups.setSelected(true);
                        cbAllProducts.setSelected(true);
                        cbAllLineTypes.setSelected(true);
                        cbAllMarketSegments.setEnabled(false);
                        cbAllProductGroups.setEnabled(false);
                        cbAllProducts.setEnabled(false);
                        cbAllLineTypes.setEnabled(false);
                        cbAllAccountMangers.setEnabled(true);
                        break;
                    }
                }// end case
            }//end if

            // set line type enable
            setLineTypeSelectionEnabled(!cbAllLineTypes.isSelected());
            // set productg group enable
            setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            //set product enable
            setProductSelectionEnabled(!cbAllProducts.isSelected());
            //set market segment enable
            setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
            //set account manager enable
            setAccountManagerSelectionEnabled(!cbAllAccountMangers.isSelected());
        }
    }

    /**
     * Thread
     */

    private static class MyThread extends Thread {

        /**
         * The values actionOk validated. None is assigned again after the constructor, and run
         * reads only these.
         */
        private String fromPlantCode;
        private String toPlantCode;
        private String fromBusinessUnitCode;
        private String toBusinessUnitCode;
        private String fromMarketSegmentCode;
        private String toMarketSegmentCode;
        private String fromProductGroup;
        private String toProductGroup;
        private String fromProduct;
        private String toProduct;
        private int fromLineType;
        private int toLineType;
        private long fromAccountManagerNumber;
        private long toAccountManagerNumber;
        private boolean selections;
        private boolean preview;
        private Date fromDate;
        private Date toDate;
        private int labelLayoutNo;

        /**
         * Stores each argument in its matching field and marks the thread as daemon. Nothing from
         * the dialog is kept.
         */
        public MyThread(Date fromDate, Date toDate,
                        String fromPlantCode, String toPlantCode,
                        String fromBusinessUnitCode, String toBusinessUnitCode,
                        String fromMarketSegmentCode, String toMarketSegmentCode,
                        String fromProductGroup, String toProductGroup,
                        String fromProduct, String toProduct, int
                                fromLineType, int toLineType,
                        long fromAccountManagerNumber, long toAccountManagerNumber,
                        boolean selections, boolean preview,
                        int labelLayoutNo) throws RemoteException {
            // A daemon thread does not keep the JVM alive on its own. setDaemon has to happen
            // before start(), which actionOk calls right after construction.
            this.setDaemon(true);

            this.fromDate = fromDate;
            this.toDate = toDate;
            this.fromPlantCode = fromPlantCode;
            this.toPlantCode = toPlantCode;
            this.fromBusinessUnitCode = fromBusinessUnitCode;
            this.toBusinessUnitCode = toBusinessUnitCode;
            this.fromMarketSegmentCode = fromMarketSegmentCode;
            this.toMarketSegmentCode = toMarketSegmentCode;
            this.fromProductGroup = fromProductGroup;
            this.toProductGroup = toProductGroup;
            this.fromProduct = fromProduct;
            this.toProduct = toProduct;
            this.fromLineType = fromLineType;
            this.toLineType = toLineType;
            this.fromAccountManagerNumber = fromAccountManagerNumber;
            this.toAccountManagerNumber = toAccountManagerNumber;
            this.selections = selections;
            this.preview = preview;
            this.labelLayoutNo = labelLayoutNo;
        }

        public void run() {
            // Level 2 uses the detail report file and level 4 the account-manager file; levels 1
            // and 3 share the general turnover file.
            try {
                // report file
                ReportEngineNew ren =
                    new ReportEngineNew(labelLayoutNo == 2 ? "TurnoverReportDetail.rpt" : (labelLayoutNo == 4 ? "TurnoverAccountManagerReport.rpt" : "TurnoverReport.rpt"));
                // parameters
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form. Numbers and
                // booleans go in as their decimal or true/false text.
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                ren.setParameter("{?PARAM_MIN_PLANTCODE}", fromPlantCode);
                ren.setParameter("{?PARAM_MAX_PLANTCODE}", toPlantCode);
                ren.setParameter("{?PARAM_MIN_BUCODE}", fromBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUCODE}", toBusinessUnitCode);
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENTCODE}", fromMarketSegmentCode);
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENTCODE}", toMarketSegmentCode);
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", fromProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", toProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", fromProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", toProduct);
                ren.setParameter("{?PARAM_MIN_LINETYPE}", String.valueOf(fromLineType));
                ren.setParameter("{?PARAM_MAX_LINETYPE}", String.valueOf(toLineType));
                ren.setParameter("{?PARAM_MIN_ACCOUNTMANAGER}", String.valueOf(fromAccountManagerNumber));
                ren.setParameter("{?PARAM_MAX_ACCOUNTMANAGER}", String.valueOf(toAccountManagerNumber));
                // selections comes from cbPrintSelections. The preview flag is not a report
                // parameter; it only chooses between print and preview.
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // The layout parameter repeats the level value, 1 to 4.
                ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(labelLayoutNo));

                // now pass to app server report parameter
                ReportParam rp = new ReportParam();
                // Only the date range is stored on the app server. The other bounds travel as
                // report parameters alone.
                rp.setDateValue1(fromDate);
                rp.setDateValue2(toDate);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // If creating the report parameters fails, the error is shown and the report is not
                // run.
                long reportRunID = -1;
                try {
                    // The run ID returned links the report to the stored date parameters. It is
                    // set on the report only after createReportParams succeeds.
                    reportRunID = ProxyAppServer.getInstance()
                        .getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                // preview false sends the report straight to print; true opens a preview through
                // the same PrintingEngineManager.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // print
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                // Any other failure in building, parameterizing or printing the report is reported
                // through ExceptionHandler on this worker thread. actionOk has already returned
                // true by then.
                ExceptionHandler.handle(e);
            }
        }// end run()
    }// end Thread
}
