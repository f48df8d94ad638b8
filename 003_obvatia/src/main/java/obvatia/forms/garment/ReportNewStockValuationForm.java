/*
 * Collects ranges and options for a stock valuation report and starts that report on a background
 * thread. initializeMainPanel builds the widgets and wires listeners so that choosing business
 * units rebuilds the stockroom lists, changing product groups resets the product range, and the
 * owner and price-type radio groups enable only the customer field or price list that belongs to
 * the chosen option; fillDefaults then sets the starting state. actionOk checks each from/to pair,
 * turns a ticked All box into a wide bound pair, resolves the report language and hands every
 * value to MyThread. MyThread fills the report parameters, stores a ReportParam row on the
 * application server to get a run ID, and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.GeneralPriceListComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Report selection dialog for NewStockValuation.rpt. Its widgets are created in
 * initializeMainPanel, not in the constructor, so every method that touches a field relies on that
 * method having run.
 */
public class ReportNewStockValuationForm extends ABSReportFormSelectionDialog {
    /**
     * Resource bundle for all label, title and message texts. It is assigned only in
     * initializeMainPanel.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMainSelection;

    JABSFaddingLabel lblMiscellaneousSelection;

    private javax.swing.JLabel lblFromBusinessUnit;

    private javax.swing.JLabel lblToBusinessUnit;

    private obvatia.forms.plant.BusinessUnitComboBox cmbFromBusinessUnit;

    private obvatia.forms.plant.BusinessUnitComboBox cmbToBusinessUnit;

    private JABSCheckBox cbAllBusinessUnits;

    private javax.swing.JLabel lblFromStockroom;

    private javax.swing.JLabel lblToStockroom;

    private StockRoomComboBox cmbFromStockroom;

    private StockRoomComboBox cmbToStockroom;

    private JABSCheckBox cbAllStockrooms;

    private javax.swing.JLabel lblFromProductGroup;

    private javax.swing.JLabel lblToProductGroup;

    private ProductGroupComboBox cmbFromProductGroup;

    private ProductGroupComboBox cmbToProductGroup;

    private JABSCheckBox cbAllProductGroups;

    private javax.swing.JLabel lblFromProduct;

    private javax.swing.JLabel lblToProduct;

    private obvatia.forms.product.JABSProductSearchField srfFromProduct;

    private obvatia.forms.product.JABSProductSearchField srfToProduct;

    private JABSCheckBox cbAllProducts;

    private javax.swing.JLabel lblOwner;

    private ABSRBBtnGroup btnGroupOwner;

    private obvatia.forms.customer.JABSCustomerSearchField srfCustomerRelated;

    private obvatia.forms.customer.JABSCustomerSearchField srfCustomerOwned;

    /**
     * Last owner option applied by setCustomerSelectionEnabled. Starting at -1, which is none of
     * the option values 1 to 3, makes the first call always apply the enable states.
     */
    private int prevOwnerValue = -1;

    private javax.swing.JLabel lblPrices;

    private ABSRBBtnGroup btnGroupPriceType;

    private GeneralPriceListComboBox cmbReplacementPriceList;

    private GeneralPriceListComboBox cmbSalesPriceList;

    /**
     * Last price type applied by setPriceTypeSelectionEnabled. Like prevOwnerValue, -1 forces the
     * first call to apply its states.
     */
    private int prevPriceTypeValue = -1;

    private javax.swing.JLabel lblShowLevels;

    private JABSCheckBox cbShowProductGroup;

    private JABSCheckBox cbShowSize;

    private JABSCheckBox cbSelections;

    private JABSCheckBox cbPreview;

    /**
     * Passed to ReportEngineNew in MyThread, and used with the form key in fillDefaults to look up
     * a stored print configuration.
     */
    private final static String reportName = "NewStockValuation.rpt";

    /**
     * setTitle reads res, and res is assigned only in initializeMainPanel, so that method must
     * already have run when this line executes, or the lookup has no bundle.
     */
    public ReportNewStockValuationForm(java.awt.Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleNewStockValuationReport"));
    }

    /**
     * Sets the starting state of the dialog. Order matters: both business unit combos are loaded
     * and given a selection before setStockroomSelectionEnabled runs, because that method reads
     * the selected units. The product groups are then disabled, which also resets the product
     * range through checkProductGroupSelection.
     */
    private void fillDefaults() {
        // Both combos load the business units of the current plant, so the default range covers
        // that plant only.
        cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cbAllBusinessUnits.setSelected(false);
        // Enabling selects the first entry in the from combo and the last entry in the to combo,
        // so the default range spans every loaded unit.
        setBusinessUnitSelectionEnabled(true);
        cbAllStockrooms.setSelected(false);
        // Needs a non-null from business unit, because the method calls equals on it. The previous
        // lines provide one when the plant has at least one unit.
        setStockroomSelectionEnabled(true);
        cbAllProductGroups.setSelected(true);
        // Disabling clears both group combos. checkProductGroupSelection then finds no groups and
        // returns before it touches cbAllProducts' enabled state.
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        // This line is needed because checkProductGroupSelection leaves this box as it is while
        // the groups are empty.
        cbAllProducts.setEnabled(false);
        // Option 1 disables both customer search fields. Because prevOwnerValue is still -1 at
        // this point, the next call applies that state.
        btnGroupOwner.setSelectedValue(1);
        setCustomerSelectionEnabled();
        // Option 1 enables only the replacement price list.
        btnGroupPriceType.setSelectedValue(1);
        setPriceTypeSelectionEnabled();
        cbSelections.setSelected(true);
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportNewStockValuation", reportName,
                ABSSettings.getWorkstationSettings());
        // With no stored configuration for this form and report on this workstation, preview
        // starts ticked. Otherwise the stored preview flag is used.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Unticking All re-enables both combos and selects the whole span again, first entry to last.
     * For example, with four units the range is set to index 0 through index 3. Ticking All clears
     * both combos before disabling them, so actionOk never reads a stale unit.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if (enabled) {
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * When enabled, rebuilds both stockroom lists from the selected business units. With one unit
     * on both sides, its rooms are loaded once and given to both combos. With two different units,
     * each combo loads its own unit's rooms, and the two lists are joined, from-unit rooms first.
     * Example: unit A has R1 and R2 and unit B has R3, so both combos offer R1, R2, R3, with R1
     * selected as from and R3 as to. Only the two end units contribute rooms.
     */
    private void setStockroomSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
        }
        cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);
        if (enabled) {
            BusinessUnit fromBu = (BusinessUnit) cmbFromBusinessUnit.getSelectedItem();
            BusinessUnit toBu = (BusinessUnit) cmbToBusinessUnit.getSelectedItem();
            // fromBu must not be null here, since equals is called on it.
            if (fromBu.equals(toBu)) {
                cmbFromStockroom.refreshManagedByBU(fromBu);
                cmbToStockroom.setDataArray(cmbFromStockroom.getDataArray());
            } else {
                cmbFromStockroom.refreshManagedByBU(fromBu);
                // If no to unit is selected, the to combo keeps its previous list, and that list
                // is still appended to the combined one below.
                if (toBu != null) {
                    cmbToStockroom.refreshManagedByBU(toBu);
                }
                // The combined list is built before either combo is reset, because both
                // getDataArray calls must still return the per-unit lists.
                ArrayList<StockRoom> dataArray = new ArrayList<StockRoom>();
                dataArray.addAll(cmbFromStockroom.getDataArray());
                dataArray.addAll(cmbToStockroom.getDataArray());
                cmbFromStockroom.setDataArray(dataArray);
                cmbToStockroom.setDataArray(dataArray);
            }
            // As with business units, the default stockroom range runs from the first to the last
            // entry of the combined list.
            cmbFromStockroom.setSelectedIndex(0);
            cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
        }
    }

    /**
     * Enabling selects the full group span, first to last. Both branches end in
     * checkProductGroupSelection, so any change here resets the product range to All.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if (enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
        checkProductGroupSelection();
    }

    /**
     * Every change of either product group resets the product range to All. cbAllProducts is
     * enabled only while both groups are the same; with a group empty it keeps its state, so
     * fillDefaults disables it explicitly.
     */
    public void checkProductGroupSelection() {
        // The product range is disabled and cleared before the group check, so a range picked
        // under the old groups cannot survive a group change.
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        setProductSelectionEnabled(false);
        if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null) {
            return;
        } else {
            // A product range is only offered inside a single group. For example, from G1 to G1
            // enables the All box, but from G1 to G3 disables it while it stays ticked.
            cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
        }
    }

    /**
     * Enabling does nothing while either group combo is empty, so the fields stay disabled. Both
     * search fields are filtered by the ID of the from group.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (enabled) {
            if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null) {
                return;
            }
            srfFromProduct.setFilterForProductGroup(
                    ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
            srfToProduct.setFilterForProductGroup(
                    ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        } else {
            // Disabling resets the group filter to -1 and clears both fields, so a disabled
            // product range carries no product into actionOk.
            srfFromProduct.setFilterForProductGroup(-1);
            srfToProduct.setFilterForProductGroup(-1);
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }

    }

    /**
     * Runs only when the selected option differs from the last one applied, so repeated change
     * events for the same option do not wipe a chosen price list. On a real change, both lists are
     * cleared. Then option 1 enables the replacement list, option 2 enables neither (actionOk then
     * sends -1), and option 3 enables the sales list.
     */
    private void setPriceTypeSelectionEnabled() {
        if (btnGroupPriceType.getSelectedValue() != prevPriceTypeValue) {
            cmbReplacementPriceList.clearField();
            cmbSalesPriceList.clearField();
            switch (btnGroupPriceType.getSelectedValue()) {
            case 1:
                cmbReplacementPriceList.setEnabled(true);
                cmbSalesPriceList.setEnabled(false);
                break;
            case 2:
                cmbReplacementPriceList.setEnabled(false);
                cmbSalesPriceList.setEnabled(false);
                break;
            case 3:
                cmbReplacementPriceList.setEnabled(false);
                cmbSalesPriceList.setEnabled(true);
                break;
            }
            // Recorded after the switch so that the comparison above works on the next event.
            prevPriceTypeValue = btnGroupPriceType.getSelectedValue();
        }
    }

    /**
     * Same pattern as the price type. On a real change, both customer fields are cleared. Then
     * option 1 enables neither, option 2 enables the related-customer field, and option 3 enables
     * the owned-customer field.
     */
    private void setCustomerSelectionEnabled() {
        if (btnGroupOwner.getSelectedValue() != prevOwnerValue) {
            srfCustomerRelated.clearField();
            srfCustomerOwned.clearField();
            switch (btnGroupOwner.getSelectedValue()) {
            case 1:
                srfCustomerRelated.setEnabled(false);
                srfCustomerOwned.setEnabled(false);
                break;
            case 2:
                srfCustomerRelated.setEnabled(true);
                srfCustomerOwned.setEnabled(false);
                break;
            case 3:
                srfCustomerRelated.setEnabled(false);
                srfCustomerOwned.setEnabled(true);
                break;
            }
            prevOwnerValue = btnGroupOwner.getSelectedValue();
        }
    }

    public void initializeMainPanel() throws Exception {
        // Loaded first, because every text set below comes from this bundle.
        res = ABSResourceBundle.getBundle("ReportNewStockValuationForm_Res");
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));
        lblFromBusinessUnit = new javax.swing.JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of either business unit rebuilds both stockroom lists and reselects their
        // full span.
        cmbFromBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setStockroomSelectionEnabled(true);
            }
        });
        lblToBusinessUnit = new javax.swing.JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        cmbToBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setStockroomSelectionEnabled(true);
            }
        });
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // The stockroom lists are not rebuilt here; they are rebuilt when the combo selections
        // change or when the stockroom All box is unticked.
        cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });
        lblFromStockroom = new javax.swing.JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setNotNull(true);
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToStockroom = new javax.swing.JLabel();
        lblToStockroom.setText(res.getString("lblTo"));
        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setNotNull(true);
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromStockroom, cmbToStockroom);
        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("lblAll"));
        cbAllStockrooms.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
            }
        });
        lblFromProductGroup = new javax.swing.JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Changing either group resets the product range to All and re-decides whether the product
        // All box may be unticked.
        cmbFromProductGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkProductGroupSelection();
            }
        });
        lblToProductGroup = new javax.swing.JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkProductGroupSelection();
            }
        });
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });
        lblFromProduct = new javax.swing.JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProduct = new javax.swing.JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        lblOwner = new javax.swing.JLabel();
        lblOwner.setText(res.getString("lblOwner_Text"));
        // Both radio groups are built from the inner models below and share one listener class
        // that dispatches on the event source.
        btnGroupOwner = new OwnerRBBtnGroup().createABSRBBtnGroup();
        btnGroupOwner.addPropertyChangeListener(new MyRBChangeListener());
        srfCustomerRelated = new JABSCustomerSearchField();
        srfCustomerRelated.setNotNull(true);
        srfCustomerRelated.setFilterForBusinessUnit(true);
        srfCustomerRelated.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomerRelated.setFilterForCustomerRelated(1);
        srfCustomerOwned = new JABSCustomerSearchField();
        srfCustomerOwned.setNotNull(true);
        srfCustomerOwned.setFilterForBusinessUnit(true);
        srfCustomerOwned.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomerOwned.setFilterForCustomerRelated(1);
        lblPrices = new javax.swing.JLabel();
        lblPrices.setText(res.getString("lblPrices_Text"));
        btnGroupPriceType = new PriceTypeRBBtnGroup().createABSRBBtnGroup();
        btnGroupPriceType.addPropertyChangeListener(new MyRBChangeListener());
        cmbReplacementPriceList = GeneralPriceListComboBox.createComboBox();
        cmbReplacementPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each price list combo loads its list once here. Switching the price type later only
        // clears and enables the combos; it never reloads them.
        cmbReplacementPriceList.refresh(true, 3);
        cmbSalesPriceList = GeneralPriceListComboBox.createComboBox();
        cmbSalesPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSalesPriceList.refresh(true, 4);
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        lblShowLevels = new javax.swing.JLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        cbShowProductGroup = new JABSCheckBox();
        cbShowProductGroup.setText(res.getString("cbShowProductGroup_Text"));
        cbShowSize = new JABSCheckBox();
        cbShowSize.setText(res.getString("cbShowSize_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 2, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 2, 5, 1, 1);
        mainPanel.addComponent(cmbToBusinessUnit, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 2, 9, 1, 1);
        mainPanel.addComponent(lblFromStockroom, 3, 1);
        mainPanel.addComponent(cmbFromStockroom, 3, 2, 3, 1);
        mainPanel.addComponent(lblToStockroom, 3, 5);
        mainPanel.addComponent(cmbToStockroom, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllStockrooms, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromProductGroup, 4, 1);
        mainPanel.addComponent(cmbFromProductGroup, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 4, 5);
        mainPanel.addComponent(cmbToProductGroup, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 4, 9, 1, 1);
        mainPanel.addComponent(lblFromProduct, 5, 1);
        mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 5, 5);
        mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);
        mainPanel.addComponent(lblOwner, 6, 1);
        mainPanel.addComponent(btnGroupOwner.getRBButton(1), 6, 2, 3, 1);
        mainPanel.addComponent(btnGroupOwner.getRBButton(2), 7, 2, 3, 1);
        mainPanel.addComponent(srfCustomerRelated, 7, 6, 3, 1);
        mainPanel.addComponent(btnGroupOwner.getRBButton(3), 8, 2, 3, 1);
        mainPanel.addComponent(srfCustomerOwned, 8, 6, 3, 1);
        mainPanel.addComponent(lblPrices, 9, 1);
        mainPanel.addComponent(btnGroupPriceType.getRBButton(1), 9, 2, 3, 1);
        mainPanel.addComponent(cmbReplacementPriceList, 9, 6, 3, 1);
        mainPanel.addComponent(btnGroupPriceType.getRBButton(2), 10, 2, 3, 1);
        mainPanel.addComponent(btnGroupPriceType.getRBButton(3), 11, 2, 3, 1);
        mainPanel.addComponent(cmbSalesPriceList, 11, 6, 3, 1);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, 2);
        mainPanel.addComponent(lblShowLevels, 13, 1);
        mainPanel.addComponent(cbShowProductGroup, 13, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 13, 6, 3, 1);
        mainPanel.addComponent(cbShowSize, 14, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 14, 6, 3, 1);
        // Runs last, because it touches nearly every widget created above.
        fillDefaults();
    }

    /**
     * Validates the inputs in a fixed order: business units, stockrooms, groups, products,
     * customer, then price list. On the first failure it shows an error and returns false. It
     * returns true once the report thread has started. Range ends are compared as code strings,
     * not numbers. For example, from "9" to "10" is rejected, because '1' sorts before '9'.
     */
    public boolean actionOk() {
        //selection group
        //bussiness unit
        long customerID = -1;
        long customerNumber = -1;
        String customerName = "";
        String minBU;
        String maxBU;
        // With All unticked, both ends must be chosen and the from code must not sort after the to
        // code.
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBU = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            if (minBU.compareTo(maxBU) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // A ticked All box still sends a bound pair rather than an empty value. In character
            // order, a space sorts before digits and letters.
            minBU = " ";
            maxBU = "ZZZZZZ";
        }
        //Stockroom
        String minStockroom;
        String maxStockroom;
        if (!cbAllStockrooms.isSelected()) {
            if (cmbFromStockroom.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minStockroom = ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();
            if (cmbToStockroom.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxStockroom = ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();
            if (minStockroom.compareTo(maxStockroom) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Stockroom and product upper bounds are twelve characters long; business unit and
            // group bounds are six.
            minStockroom = " ";
            maxStockroom = "ZZZZZZZZZZZZ";
        }
        //Product Group
        String minProductGroup;
        String maxProductGroup;
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        //Product
        String minProduct;
        String maxProduct;
        // Product codes come from the search fields, not from combos, but follow the same from/to
        // rule.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        //Owner
        int owner = btnGroupOwner.getSelectedValue();

        //Customer Id
        switch (owner) {
        // With no customer chosen, the report receives -1 for the ID and number and an empty name.
        case 1:
            customerID = -1;
            customerNumber = -1;
            customerName = "";
            break;
        case 2:
            // Options 2 and 3 each require a pick in their own search field. The other field is
            // ignored, and setCustomerSelectionEnabled keeps it cleared.
            if (srfCustomerRelated.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            customerID = srfCustomerRelated.getSelectedCustomer().getID();
            customerNumber = srfCustomerRelated.getSelectedCustomer().getNumber();
            customerName = srfCustomerRelated.getSelectedCustomer().getName();
            break;
        case 3:
            if (srfCustomerOwned.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            customerID = srfCustomerOwned.getSelectedCustomer().getID();
            customerNumber = srfCustomerOwned.getSelectedCustomer().getNumber();
            customerName = srfCustomerOwned.getSelectedCustomer().getName();
            break;
        }

        //Prices
        int priceType = btnGroupPriceType.getSelectedValue();
        long priceListID;
        // Only options 1 and 3 need a price list. Option 2 and any other value send -1.
        switch (priceType) {
        case 1:
            if (cmbReplacementPriceList.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgPriceList"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            priceListID = ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getID();
            break;
        case 2:
            priceListID = -1;
            break;
        case 3:
            if (cmbSalesPriceList.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgPriceList"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            priceListID = ((GeneralPriceList) cmbSalesPriceList.getSelectedItem()).getID();
            break;
        default:
            priceListID = -1;
        }

        boolean showProductGroup = cbShowProductGroup.isSelected();
        boolean showSize = cbShowSize.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        
        // Uses the user's current language when it translates descriptions, and otherwise the
        // language of the current plant.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

        try {
            // Reloads the language by its ID from the server. If that fails, the error is reported
            // and the language object chosen above is used for the code.
            language = (Language) obvatia.proxy.ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), obvatia.bl.customer.Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        String languageCode = language.getCode();        
        
        try {
            // The report is built on its own thread, so this handler returns without waiting for
            // printing. A failure while creating the thread shows the error and keeps the dialog
            // open by returning false.
            new MyThread(minBU, maxBU, minStockroom, maxStockroom, minProductGroup, maxProductGroup, minProduct,
                    maxProduct, owner, customerID, customerNumber, customerName, priceType, priceListID, showProductGroup, showSize,
                    selections, preview, languageCode).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }

    /**
     * Radio model for the owner choice, with values 1, 2 and 3 in display order. The field
     * initializer runs before the constructor body, so res is loaded when the texts are read. This
     * res is the model's own and shadows the dialog's.
     */
    private class OwnerRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportNewStockValuationForm_Res");

        OwnerRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbLaundryOwned");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbLaundryOwnedCustomerRelated");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbCustomerOwned");
        }
    }

    /**
     * Radio model for the price source, with values 1 to 3 matching the switch cases in
     * setPriceTypeSelectionEnabled and actionOk.
     */
    private class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportNewStockValuationForm_Res");

        PriceTypeRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbReplacementPriceList");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbActualPurchasePriceFromDefaultSupplier");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbSalesPrice");
        }
    }

    /**
     * Each property change from either group is routed by its source. The prev-value checks in the
     * called methods ignore events that do not change the option.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupOwner) {
                setCustomerSelectionEnabled();
            }
            if (evt.getSource() == btnGroupPriceType) {
                setPriceTypeSelectionEnabled();
            }
        }
    }

    /**
     * Holds a snapshot of the values validated in actionOk, so later edits in the dialog do not
     * affect a report that is already running.
     */
    private class MyThread extends Thread {
        String minBU;

        String maxBU;

        String minStockroom;

        String maxStockroom;

        String minProductGroup;

        String maxProductGroup;

        String minProduct;

        String maxProduct;

        int owner;

        long customerID;
        
        long customerNumber;
        
        String customerName;

        int priceType;

        long priceListID;

        boolean showProductGroup;

        boolean showSize;        

        boolean selections;

        boolean preview;
        
        String languageCode;

        MyThread(String minBU, String maxBU, String minStockroom, String maxStockroom,
                String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
                int owner, long customerID,long customerNumber, String customerName, int priceType, long priceListID, boolean showProductGroup,
                boolean showSize, boolean selections, boolean preview, String languageCode) throws java.rmi.RemoteException {
            // As a daemon thread, a running report does not keep the JVM alive on exit.
            setDaemon(true);
            this.minBU = minBU;
            this.maxBU = maxBU;
            this.minStockroom = minStockroom;
            this.maxStockroom = maxStockroom;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.owner = owner;
            this.customerID = customerID;
            this.customerNumber = customerNumber;
            this.customerName = customerName;
            this.priceType = priceType;
            this.priceListID = priceListID;
            this.showProductGroup = showProductGroup;
            this.showSize = showSize;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
                ren.setParameter("{?PARAM_MIN_STOCKROOM}", String.valueOf(minStockroom));
                ren.setParameter("{?PARAM_MAX_STOCKROOM}", String.valueOf(maxStockroom));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));                
                // The plant name, plant code and currency are read from the current settings when
                // the thread runs, not when OK was pressed.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(showProductGroup));
                ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSize));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_OWNED_TYPE}", String.valueOf(owner));
                ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerID));
                ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", String.valueOf(customerNumber));
                ren.setParameter("{?PARAM_CUSTOMER_NAME}", String.valueOf(customerName));
                ren.setParameter("{?PARAM_PRICE_TYPE}", String.valueOf(priceType));              
                ren.setParameter("{?PARAM_PLANTCODE}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()));                                             
                ren.setParameter("{?PARAM_CURRENCY_CODE}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getCode()));                
                ren.setParameter("{?PARAM_DECIMALS}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getDecimals()));                
                // The price list ID does not go to the report as a direct parameter. It is stored
                // with the price type and today's date in a ReportParam row, and the server
                // returns a run ID that the report receives below.
                ReportParam rp = new ReportParam(priceType);
                rp.setNumber1Value(priceListID);
                rp.setDateValue1(new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime()));
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // The preview flag chooses between a direct print and a preview.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Errors here are reported through ExceptionHandler only. actionOk has already
                // returned true by this point.
                ExceptionHandler.handle(e);
            }
        }
    }
}
