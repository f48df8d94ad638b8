package obvatia.forms.garment;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.product.Supplier;
import obvatia.forms.product.SupplierComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JStockRoom extends JABSPresentationObject {
    private transient ABSResourceBundle res;


    StockRoomSupplierTable suppliersTable;



    /**
     * Supply chain panel components
     */
    private JTabbedPane tabbedPanelSupplyChainRuleForBackOrders;
    private JPanel panelAllGradeCategories;
    private JABSCheckBox cbSupplyChainRulePerGradeCategory;

    private ABSRBBtnGroup rbPurchasingStockroom1;
    private SupplierComboBox cmbInternalPreferredSupplier1;
    private JABSCheckBox cbFixedInternalPreferredSupplier1;
    private SupplierComboBox cmbExternalPreferredSupplier1;
    private JABSCheckBox cbFixedExternalPreferredSupplier1;

    private JPanel panelCategoryNew;
    private JLabel lblPurchasingStockroom2;
    private ABSRBBtnGroup rbPurchasingStockroom2;
    private SupplierComboBox cmbInternalPreferredSupplier2;
    private JABSCheckBox cbFixedInternalPreferredSupplier2;
    private JLabel lblExternalSupplier2;
    private SupplierComboBox cmbExternalPreferredSupplier2;
    private JABSCheckBox cbFixedExternalPreferredSupplier2;
    private InternalSupplyChainTable internalSuppChainTableNew;

    private JPanel panelCategoryUsed;
    private JLabel lblPurchasingStockroom3;
    private ABSRBBtnGroup rbPurchasingStockroom3;
    private SupplierComboBox cmbInternalPreferredSupplier3;
    private JABSCheckBox cbFixedInternalPreferredSupplier3;
    private JLabel lblExternalSupplier3;
    private SupplierComboBox cmbExternalPreferredSupplier3;
    private JABSCheckBox cbFixedExternalPreferredSupplier3;
    private InternalSupplyChainTable internalSuppChainTableUsed;

    /**
     * Holds the rule list most recently read from the stockroom. It is replaced, not merged, on
     * each load.
     */
    ArrayList<SupplyChainRules> supplyChainRules = new ArrayList<SupplyChainRules>();

    /**
     * Lays out the grade category "New" tab. Row 1 holds the label, the two purchasing-stockroom
     * radio buttons, the internal supplier combo (columns 4–5) and its fixed checkbox. Row 2 holds
     * the external supplier combo and its fixed checkbox in the same columns. The internal supply
     * chain table fills the rest of the panel.
     */
    public void jbInitTabCategoryNew() {
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();

        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom2, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom2.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom2.getRBButton(2), line, 3, 1, 1);

        gridPanel.addFilledComponent(cmbInternalPreferredSupplier2, line, 4, 2, 1, 2);
        // The post-increment moves to the next grid row only after the last component of the
        // current row is placed.
        gridPanel.addComponent(cbFixedInternalPreferredSupplier2, line++, 6);

        gridPanel.addComponent(lblExternalSupplier2, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier2, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier2, line++, 6);

        panelCategoryNew.setLayout(new BorderLayout());
        panelCategoryNew.add(gridPanel, BorderLayout.NORTH);
        panelCategoryNew.add(internalSuppChainTableNew, BorderLayout.CENTER);


    }

    /**
     * Lays out the "Used" tab with the same grid as jbInitTabCategoryNew, using the set-3
     * components.
     */
    public void jbInitTabCategoryUsed() {
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();

        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom3, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom3.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom3.getRBButton(2), line, 3, 1, 1);

        gridPanel.addFilledComponent(cmbInternalPreferredSupplier3, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedInternalPreferredSupplier3, line++, 6);

        gridPanel.addComponent(lblExternalSupplier3, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier3, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier3, line++, 6);

        panelCategoryUsed.setLayout(new BorderLayout());
        panelCategoryUsed.add(gridPanel, BorderLayout.NORTH);
        panelCategoryUsed.add(internalSuppChainTableUsed, BorderLayout.CENTER);


    }

    /**
     * Radio model for the purchasing stockroom. Option value 1 is this stockroom and 2 is another
     * stockroom, and enableCmbSupplier and the rule loading compare against exactly these values.
     */
    protected class PurchasingStockroomRBBtnGroup extends ABSRBBtnGroupModel {

        PurchasingStockroomRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            // Reads the resource bundle through the outer instance, so res must be set before this
            // model is built.
            optionText[0] = JStockRoom.this.res.getString("thisStockroom");

            optionValues[1] = 2;
            optionText[1] = JStockRoom.this.res.getString("otherStockroom");

        }
    }

    public void actionNonBusinessDays() {
        new StockroomNonBusinessDaysForm(getAccessLevel(), (StockRoom) currentObject);
    }

    /**
     * Loads the supply chain rules of the stockroom onto the screen. Tab 0 holds the
     * all-categories rule and tabs 1 and 2 hold the per-grade-category rules. Only one side is
     * enabled, depending on the per-category flag.
     */
    private void mapObjectToScreenSupplyChainRule(StockRoom sr) {
        Component[] c;

        cbSupplyChainRulePerGradeCategory.setSelected(sr.getSupplyChainPerGradeCategory() == 1);

        if (cbSupplyChainRulePerGradeCategory.isSelected()) {
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, false);
            // Assumes the first child of panelAllGradeCategories is its ABSGridBagPanel. If
            // another component is added before it, this cast fails.
            ABSGridBagPanel gridPanel = (ABSGridBagPanel) panelAllGradeCategories.getComponent(0);
            c = gridPanel.getComponents();
            for (Component value : c) {
                value.setEnabled(false);
            }
            tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(1);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, true);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, true);


        } else {
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, true);

            ABSGridBagPanel gridPanel = (ABSGridBagPanel) panelAllGradeCategories.getComponent(0);
            c = gridPanel.getComponents();
            for (Component value : c) {
                value.setEnabled(true);
            }

            tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(0);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, false);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, false);

        }

        // Type 0 fills the external combos and type 1 fills the internal ones, both from the rows
        // currently in the supplier table. The combos are refilled before the rule values are
        // selected, so the saved suppliers can be found in the lists.
        cmbExternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(0, suppliersTable.getTableModel().getDataArray());
        cmbExternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(0, suppliersTable.getTableModel().getDataArray());
        cmbExternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(0, suppliersTable.getTableModel().getDataArray());
        cmbInternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(1, suppliersTable.getTableModel().getDataArray());
        cmbInternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(1, suppliersTable.getTableModel().getDataArray());
        cmbInternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(1, suppliersTable.getTableModel().getDataArray());


        // Grade category 0 maps to set 1 (all categories), 1 maps to set 2 (tab "New") and 2 maps
        // to set 3 (tab "Used"). Any other category value is ignored. If two rules share a
        // category, the later one in the list wins.
        supplyChainRules = sr.getAllSupplyChainRules();
        if (supplyChainRules != null && supplyChainRules.size() > 0) {
            for (SupplyChainRules supplyChainRule : supplyChainRules) {
                if (supplyChainRule.getGradeCategory() == 0) {
                    // Both buttons are set from the same value. If the stored value is neither 1
                    // nor 2, both get setSelected(false).
                    rbPurchasingStockroom1.getRBButton(1).setSelected(supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom1.getRBButton(2).setSelected(supplyChainRule.getPurchasingStockroom() == 2);

                    cmbInternalPreferredSupplier1.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier1.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);

                    cmbExternalPreferredSupplier1.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier1.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
                if (supplyChainRule.getGradeCategory() == 1) {
                    rbPurchasingStockroom2.getRBButton(1).setSelected(supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom2.getRBButton(2).setSelected(supplyChainRule.getPurchasingStockroom() == 2);

                    cmbInternalPreferredSupplier2.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier2.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);

                    cmbExternalPreferredSupplier2.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier2.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
                if (supplyChainRule.getGradeCategory() == 2) {
                    rbPurchasingStockroom3.getRBButton(1).setSelected(supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom3.getRBButton(2).setSelected(supplyChainRule.getPurchasingStockroom() == 2);

                    cmbInternalPreferredSupplier3.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier3.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);

                    cmbExternalPreferredSupplier3.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier3.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
            }
        } else {
            // With no stored rules, every set defaults to option 1 (this stockroom). The supplier
            // combos and fixed flags keep whatever they held before.
            rbPurchasingStockroom1.getRBButton(1).setSelected(true);
            rbPurchasingStockroom2.getRBButton(1).setSelected(true);
            rbPurchasingStockroom3.getRBButton(1).setSelected(true);
        }

        // This must run after the radio buttons are set, because the enabled state of each combo
        // is derived from the selected option.
        enableCmbSupplier();

    }


    /**
     * Syncs the preferred-supplier combos with the purchasing-stockroom choice for whichever rule
     * set is active. Option 2 (other stockroom) enables only the internal supplier combo, option 1
     * (this stockroom) only the external one. A disabled combo is cleared and its fixed flag
     * unchecked, so no leftover value stays selected behind a disabled field.
     */
    private void enableCmbSupplier() {
        boolean hasSuppliers = suppliersTable.getTableModel().getDataArray() != null && suppliersTable.getTableModel().getDataArray().size() > 0;

        if (!cbSupplyChainRulePerGradeCategory.isSelected()) {

            cmbInternalPreferredSupplier1.setEnabled(rbPurchasingStockroom1.getSelectedValue() == 2);
            // The combo is made mandatory only when it is enabled and the supplier table has at
            // least one row. With an empty supplier list, an enabled combo still stays optional,
            // since nothing could be chosen.
            cmbInternalPreferredSupplier1.setNotNull(hasSuppliers && cmbInternalPreferredSupplier1.isEnabled());
            cmbExternalPreferredSupplier1.setEnabled(rbPurchasingStockroom1.getSelectedValue() == 1);
            cmbExternalPreferredSupplier1.setNotNull(hasSuppliers && cmbExternalPreferredSupplier1.isEnabled());
            cbFixedInternalPreferredSupplier1.setEnabled(cmbInternalPreferredSupplier1.isEnabled());
            cbFixedExternalPreferredSupplier1.setEnabled(cmbExternalPreferredSupplier1.isEnabled());

            if (!cmbInternalPreferredSupplier1.isEnabled()) {
                cmbInternalPreferredSupplier1.setSelectedNullItem();
                cbFixedInternalPreferredSupplier1.setSelected(false);
            }

            if (!cmbExternalPreferredSupplier1.isEnabled()) {
                cmbExternalPreferredSupplier1.setSelectedNullItem();
                cbFixedExternalPreferredSupplier1.setSelected(false);
            }

            // The per-category combos are hidden from this rule set, so their not-null flags are
            // dropped. Otherwise they could still count as required while their tabs are disabled.
            cmbInternalPreferredSupplier2.setNotNull(false);
            cmbExternalPreferredSupplier2.setNotNull(false);
            cmbInternalPreferredSupplier3.setNotNull(false);
            cmbExternalPreferredSupplier3.setNotNull(false);
        } else {

            cmbInternalPreferredSupplier2.setEnabled(rbPurchasingStockroom2.getSelectedValue() == 2);
            cmbInternalPreferredSupplier2.setNotNull(hasSuppliers && cmbInternalPreferredSupplier2.isEnabled());
            cmbExternalPreferredSupplier2.setEnabled(rbPurchasingStockroom2.getSelectedValue() == 1);
            cmbExternalPreferredSupplier2.setNotNull(hasSuppliers && cmbExternalPreferredSupplier2.isEnabled());
            cbFixedInternalPreferredSupplier2.setEnabled(cmbInternalPreferredSupplier2.isEnabled());
            cbFixedExternalPreferredSupplier2.setEnabled(cmbExternalPreferredSupplier2.isEnabled());

            if (!cmbInternalPreferredSupplier2.isEnabled()) {
                cmbInternalPreferredSupplier2.setSelectedNullItem();
                cbFixedInternalPreferredSupplier2.setSelected(false);
            }

            if (!cmbExternalPreferredSupplier2.isEnabled()) {
                cmbExternalPreferredSupplier2.setSelectedNullItem();
                cbFixedExternalPreferredSupplier2.setSelected(false);
            }

            cmbInternalPreferredSupplier3.setEnabled(rbPurchasingStockroom3.getSelectedValue() == 2);
            cmbInternalPreferredSupplier3.setNotNull(hasSuppliers && cmbInternalPreferredSupplier3.isEnabled());
            cmbExternalPreferredSupplier3.setEnabled(rbPurchasingStockroom3.getSelectedValue() == 1);
            cmbExternalPreferredSupplier3.setNotNull(hasSuppliers && cmbExternalPreferredSupplier3.isEnabled());
            cbFixedInternalPreferredSupplier3.setEnabled(cmbInternalPreferredSupplier3.isEnabled());
            cbFixedExternalPreferredSupplier3.setEnabled(cmbExternalPreferredSupplier3.isEnabled());

            if (!cmbInternalPreferredSupplier3.isEnabled()) {
                cmbInternalPreferredSupplier3.setSelectedNullItem();
                cbFixedInternalPreferredSupplier3.setSelected(false);
            }

            if (!cmbExternalPreferredSupplier3.isEnabled()) {
                cmbExternalPreferredSupplier3.setSelectedNullItem();
                cbFixedExternalPreferredSupplier3.setSelected(false);
            }

            // The same applies the other way round: the all-categories combos are released from
            // not-null while per-category rules are in use.
            cmbInternalPreferredSupplier1.setNotNull(false);
            cmbExternalPreferredSupplier1.setNotNull(false);
        }


    }


    @Override
    public void actionDestroy() {
        // Detaches from the supplier table before the base teardown, so table changes can no
        // longer reach this form after it is destroyed.
        suppliersTable.removePropertyChangeListener(this);
        super.actionDestroy();
    }

    /**
     * Refills all six supplier combos after the supplier table changes. The previous selection is
     * kept only if that supplier is still in the refilled list. Otherwise the refill decides what
     * is shown. The external combos take type 0 and the internal ones type 1, matching
     * mapObjectToScreenSupplyChainRule.
     */
    private void refreshSupplyChainSuppliers() {
        ArrayList<StockRoomSupplier> suppliers;
        Supplier selectedSupplier;

        suppliers = suppliersTable.getTableModel().getDataArray();

        selectedSupplier = (Supplier) cmbExternalPreferredSupplier1.getSelectedItem();
        cmbExternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(0, suppliers);
        if (cmbExternalPreferredSupplier1.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbExternalPreferredSupplier1.setSelectedItem(selectedSupplier);
        }
        selectedSupplier = (Supplier) cmbExternalPreferredSupplier2.getSelectedItem();
        cmbExternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(0, suppliers);
        if (cmbExternalPreferredSupplier2.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbExternalPreferredSupplier2.setSelectedItem(selectedSupplier);
        }
        selectedSupplier = (Supplier) cmbExternalPreferredSupplier3.getSelectedItem();
        cmbExternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(0, suppliers);
        if (cmbExternalPreferredSupplier3.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbExternalPreferredSupplier3.setSelectedItem(selectedSupplier);
        }


        selectedSupplier = (Supplier) cmbInternalPreferredSupplier1.getSelectedItem();
        cmbInternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(1, suppliers);
        if (cmbInternalPreferredSupplier1.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbInternalPreferredSupplier1.setSelectedItem(selectedSupplier);
        }

        selectedSupplier = (Supplier) cmbInternalPreferredSupplier2.getSelectedItem();
        cmbInternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(1, suppliers);
        if (cmbInternalPreferredSupplier2.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbInternalPreferredSupplier2.setSelectedItem(selectedSupplier);
        }
        selectedSupplier = (Supplier) cmbInternalPreferredSupplier3.getSelectedItem();
        cmbInternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(1, suppliers);
        if (cmbInternalPreferredSupplier3.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbInternalPreferredSupplier3.setSelectedItem(selectedSupplier);
        }
    }
}
