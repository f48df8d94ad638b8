/*
 * Edits a StockDefinitionPerItem for one product size in a stockroom, adding supplier data to the
 * stock-quantity form. Without the ADVANCEDPURCHASING module the form offers a single default
 * supplier combo. With it, that combo is hidden and a panel of back-order supply chain rules is
 * shown instead, with one tab for all grade categories (0) and one each for grade categories 1 and
 * 2. load picks the record from the row selected in the parent dialog, mapObjectToScreen fills the
 * fields and tabs, mapScreenToObject turns the tabs back into three SupplyChainRules with database
 * flags, and store saves the record and then the three InternalSupplyChainTable panels. The
 * supplyChainRules field links the two mapping steps, and the listener methods keep the enabled,
 * required and selected state of the controls in step with the two check boxes and the radio
 * groups.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.InternalSupplyChain;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.product.Supplier;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Builds on inherited members: the resource bundle res, the stock text fields and spinners, and
 * the idSupplier and dummy values set in load.
 */
public class JStockQtyProdSizeSupplier extends JStockQuantitiesPerProductSize
{
    /**
     * Default-supplier controls, used only when ADVANCEDPURCHASING is absent; mapObjectToScreen
     * hides them when the module is present.
     */
    JLabel lblSupplier;
    SupplierComboBox cmbSupplier;

    /**
     * Holds the header with both mode check boxes and the three-tab pane. It is built in every
     * case, but jbInit adds it to the form only with ADVANCEDPURCHASING.
     */
    private JPanel panelSuppyChainRuleForBackOrder;
    private JTabbedPane tabbedPanelSupplyChainRuleForBackOrders;
    private JABSFaddingLabel titleSupplyChainRulesForBackOrders;

    /**
     * When ticked, separate rules are kept for grade categories 1 and 2 on tabs 1 and 2. When
     * clear, one rule for grade category 0 on tab 0 applies.
     */
    private JABSCheckBox cbSupplyChainRulePerGradeCategory;

    // panel AllGradeCategories
    private JPanel panelAllGradeCategories;
    /**
     * Controls of tab 0. The suffixes 1, 2 and 3 pair each control with tab 0, 1 or 2 and with
     * grade category 0, 1 or 2, and the three sets are handled by parallel code, so a change to
     * one set usually needs the same change to the other two.
     */
    private JLabel lblPurchasingStockroom1;
    private ABSRBBtnGroup rbPurchasingStockroom1;
    private SupplierComboBox cmbInternalPreferredSupplier1;
    private JABSCheckBox cbFixedInternalPreferredSupplier1;
    private JLabel lblExternalSupplier1;
    private SupplierComboBox cmbExternalPreferredSupplier1;
    private JABSCheckBox cbFixedExternalPreferredSupplier1;
    private JLabel lblSupplyChain1;
    private JLabel lblSupplyChain2;
    private JLabel lblSupplyChain3;
    private ABSRBBtnGroup rbSpecificRuleLevel1;
    private ABSRBBtnGroup rbSpecificRuleLevel2;
    private ABSRBBtnGroup rbSpecificRuleLevel3;

    /**
     * Internal supply chain rows for grade category 0 at definition level 3. Its add button is
     * usable only while rbSpecificRuleLevel1 is at value 3.
     */
    private InternalSupplyChainTable internalSuppChainTableAll;

    // panel CategoryNew
    private JPanel panelCategoryNew;
    private JLabel lblPurchasingStockroom2;
    private ABSRBBtnGroup rbPurchasingStockroom2;
    private SupplierComboBox cmbInternalPreferredSupplier2;
    private JABSCheckBox cbFixedInternalPreferredSupplier2;
    private JLabel lblExternalSupplier2;
    private SupplierComboBox cmbExternalPreferredSupplier2;
    private JABSCheckBox cbFixedExternalPreferredSupplier2;

    /**
     * Internal supply chain rows for grade category 1 at definition level 3, driven by
     * rbSpecificRuleLevel2.
     */
    private InternalSupplyChainTable internalSuppChainTableNew;

    // panel CategoryUsed
    private JPanel panelCategoryUsed;
    private JLabel lblPurchasingStockroom3;
    private ABSRBBtnGroup rbPurchasingStockroom3;
    private SupplierComboBox cmbInternalPreferredSupplier3;
    private JABSCheckBox cbFixedInternalPreferredSupplier3;
    private JLabel lblExternalSupplier3;
    private SupplierComboBox cmbExternalPreferredSupplier3;
    private JABSCheckBox cbFixedExternalPreferredSupplier3;

    /**
     * Internal supply chain rows for grade category 2 at definition level 3, driven by
     * rbSpecificRuleLevel3.
     */
    private InternalSupplyChainTable internalSuppChainTableUsed;

    // Enables the definition of supply chain rules for back orders
    private JABSCheckBox cbSupplyChainDefinition;

    /**
     * Rules read from the record by mapSupplyChainRule. mapScreenToObject compares the screen
     * against them to choose each rule's database flag and to reuse their IDs. The list starts
     * empty, so a form that was never mapped with ADVANCEDPURCHASING treats every grade category
     * as having no stored rule.
     */
    ArrayList<SupplyChainRules> supplyChainRules = new ArrayList<SupplyChainRules>();
    /**
     * Value of the DEFSUPPLIERPERPRODUCTSIZE setting. Only a value of 1 leaves the
     * default-supplier combo editable.
     */
    int defSupplierPerProductSize;

    /**
     * True when the current plant has the BDE module. In that case actionCmbSupplierSelected skips
     * its supplier-product check.
     */
    boolean hasBDE;
    /**
     * Set in jbInit rather than in the constructor. It decides between the single supplier combo
     * and the supply chain rule panel, both when mapping data and when building the layout.
     */
    boolean hasADVANCEDPURCHASING;
    /**
     * Suppliers of the record's stockroom. load fetches them only with ADVANCEDPURCHASING and only
     * for a stored record. When this is null or empty, no preferred supplier combo is marked
     * required.
     */
    ArrayList<StockRoomSupplier> stockRoomSuppliers;

    public JStockQtyProdSizeSupplier()
    {
        super();
        // If either server call fails, the error is reported and any value not yet read keeps its
        // default. For example, a failure before the setting is read leaves
        // defSupplierPerProductSize at 0, which keeps the supplier combo disabled, and leaves
        // hasBDE false.
        try
        {
            defSupplierPerProductSize = ProxyAppServer.getInstance().getIntegerSettingValue("DEFSUPPLIERPERPRODUCTSIZE");
            hasBDE = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    // We override it and load supplier as well
    @Override
    public PersistentObject load(long id) throws Exception
    {
        JABSTable table = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTable();
        IABSTableModel tableModel = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTableModel();

        // The stored record ID sits in column 25 of the row selected in the parent dialog's table.
        // The view row is converted to a model row before the lookup. The id argument is used only
        // in the dummy branch below.
        long sdiID = ((Long) ((ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()))).get(25)).longValue();
        // A supplier already chosen in a JDefineStockroomSuppPerProdSize parent takes priority.
        // Otherwise idSupplier starts at 0 and may be filled below from the record's default
        // supplier.
        if (getParentPresObj() instanceof JDefineStockroomSuppPerProdSize
                && ((JDefineStockroomSuppPerProdSize) getParentPresObj()).cmbSupplier.getSelectedItem() != null)
        {
            idSupplier = ((Supplier) ((JDefineStockroomSuppPerProdSize) getParentPresObj()).cmbSupplier.getSelectedItem()).getID();
        }
        else
        {
            idSupplier = 0;
        }

        // A row ID of 0 or less marks a row that has no stored definition yet.
        dummy = (sdiID <= 0);

        if (!dummy)
        {
            // Loads the stored definition. Its default supplier is used only when the parent gave
            // none.
            StockDefinitionPerItem sdi = (StockDefinitionPerItem) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(sdiID, StockDefinitionPerItem.class);
            if (idSupplier == 0 && sdi.getDefaultSupplier() != null)
            {
                idSupplier = sdi.getDefaultSupplier().getID();
            }
            if (hasADVANCEDPURCHASING)
            {
                // Kept for enableCmbSupplier, which marks the preferred supplier combos as
                // required only when this list is non-empty.
                stockRoomSuppliers = ProxyAppServer.getInstance().getStockRoomMgr().getAllSuppliers(sdi.getStockRoom().getID());
            }
            return sdi;
        }
        else
        {
            // For a row without a stored definition, the parent builds one from id and the
            // parent's selected supplier becomes its default. The unconditional cast requires the
            // parent to be a JDefineStockroomSuppPerProdSize on this path. stockRoomSuppliers is
            // not loaded here.
            StockDefinitionPerItem sdiDummy = ((JDefineStockroomSuppPerProdSize) getParentPresObj()).getDummyStockDefinitionPerItem(id);
            sdiDummy.setDefaultSupplier((Supplier) ((JDefineStockroomSuppPerProdSize) getParentPresObj()).cmbSupplier.getSelectedItem());
            return sdiDummy;
        }
    }

    // We override it in order to store internal supply chain data into DB
    @Override
    public void store() throws Exception
    {
        // The record is stored first. The three tables then save their rows under its ID, and they
        // save only when that ID is positive.
        super.store();
        StockDefinitionPerItem sdi = (StockDefinitionPerItem) getCurrentObject();
        if (sdi.getID() > 0)
        {
            // All three tables are saved whatever the grade-category mode. The trailing 3 matches
            // the definition level each table was given when it was created.
            internalSuppChainTableAll.actionSave(-1, -1, sdi.getID(), 3);
            internalSuppChainTableNew.actionSave(-1, -1, sdi.getID(), 3);
            internalSuppChainTableUsed.actionSave(-1, -1, sdi.getID(), 3);
        }
    }

    // We override it first to map supplier
    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {
        StockDefinitionPerItem sdi = (StockDefinitionPerItem) po;
        // Nothing is shown for a definition without a stockroom, because every later step reads
        // the stockroom.
        if (sdi.getStockRoom() == null)
        {
            return;
        }
        txtStockroom.setText(sdi.getStockRoom().getCode(), sdi.getStockRoom().getName());
        // txtOwned is shown only for a customer-owned definition that has a customer. Without a
        // customer, a text from the bundle stands in the customer field and txtOwned is hidden.
        if (sdi.getCustomer() != null)
        {
            txtCustomer.setText(String.valueOf(sdi.getCustomer().getNumber()), sdi.getCustomer().getName());
            if (sdi.isCustomerOwned())
            {
                txtOwned.setVisible(true);
                txtOwned.setText(res.getString("txtOwned_Text1"));
            }
            else
            {
                txtOwned.setVisible(false);
            }
        }
        else
        {
            txtOwned.setVisible(false);
            txtCustomer.setText(res.getString("txtCustomer_Text1"));
        }
        // A description missing in the current language is shown as an empty string, which avoids
        // a null dereference. The same pattern is used for size, color and fabric.
        txtProduct.setText(sdi.getProduct().getCode(), (sdi.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : sdi.getProduct().getDescription(
                ABSSettings.getCurrentLanguage()).getDescription()));
        txtSize.setText(sdi.getSizeDefinition().getCode(),
                (sdi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : sdi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription()));
        txtColor.setText(sdi.getProduct().getColor().getCode(),
                (sdi.getProduct().getColor().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : sdi.getProduct().getColor().getDescription(ABSSettings.getCurrentLanguage()).getDescription()));
        txtFabric.setText(sdi.getProduct().getFabric().getCode(),
                (sdi.getProduct().getFabric().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" : sdi.getProduct().getFabric().getDescription(ABSSettings.getCurrentLanguage()).getDescription()));

        // Quantities are cast to int for the spinner fields.
        sfMinNew.setIntValue((int) sdi.getMinQtyNew());
        sfMinUsed.setIntValue((int) sdi.getMinQtyUsed());
        sfMaxNew.setIntValue((int) sdi.getMaxQtyNew());
        sfMaxUsed.setIntValue((int) sdi.getMaxQtyUsed());

        // Consumption type 1 is shown as option 1, and any other value as option 3. A ranking of 1
        // reads as slow mover, and any other value as fast mover.
        rbConsumptionType.setSelectedValue(sdi.getProductConsumptionType() == 1 ? 1 : 3);
        txtConsumptionRanking.setText(sdi.getProductConsumptionRanking() == 1 ? res.getString("SlowMover") : res.getString("FastMover"));

        // With ADVANCEDPURCHASING the single supplier combo is hidden and the rule panel is filled
        // instead.
        if (hasADVANCEDPURCHASING)
        {
            lblSupplier.setVisible(false);
            cmbSupplier.setVisible(false);

            // Each table receives the stockroom and the record before populate is called, so the
            // rows it loads belong to this definition.
            internalSuppChainTableAll.setStockroom(sdi.getStockRoom());
            internalSuppChainTableNew.setStockroom(sdi.getStockRoom());
            internalSuppChainTableUsed.setStockroom(sdi.getStockRoom());
            internalSuppChainTableAll.setSdi(sdi);
            internalSuppChainTableNew.setSdi(sdi);
            internalSuppChainTableUsed.setSdi(sdi);
            internalSuppChainTableAll.populate();
            internalSuppChainTableNew.populate();
            internalSuppChainTableUsed.populate();

            // Stored flags use 1 for ticked, and any other value leaves the box clear.
            cbSupplyChainDefinition.setSelected(sdi.getSupplyChainDefinition() == 1);
            cbSupplyChainRulePerGradeCategory.setSelected(sdi.getSupplyChainPerGradeCategory() == 1);
            // External combos list suppliers linked to this stockroom, product and size. Internal
            // combos list suppliers of type 1 for the stockroom. Both are refreshed before
            // mapSupplyChainRule so that the stored preferred suppliers can be selected from the
            // fresh lists.
            cmbExternalPreferredSupplier1.refreshForExternalSupplierWithLinkedSupplierProducts(sdi.getStockRoom().getID(), sdi.getProduct().getID(),
                    sdi.getSizeDefinition().getID());
            cmbExternalPreferredSupplier2.refreshForExternalSupplierWithLinkedSupplierProducts(sdi.getStockRoom().getID(), sdi.getProduct().getID(),
                    sdi.getSizeDefinition().getID());
            cmbExternalPreferredSupplier3.refreshForExternalSupplierWithLinkedSupplierProducts(sdi.getStockRoom().getID(), sdi.getProduct().getID(),
                    sdi.getSizeDefinition().getID());

            cmbInternalPreferredSupplier1.refreshForSpecificSupplierType(sdi.getStockRoom().getID(), 1);
            cmbInternalPreferredSupplier2.refreshForSpecificSupplierType(sdi.getStockRoom().getID(), 1);
            cmbInternalPreferredSupplier3.refreshForSpecificSupplierType(sdi.getStockRoom().getID(), 1);

            mapSupplyChainRule(sdi);
        }
        else
        {
            // Without ADVANCEDPURCHASING, the combo lists the stockroom's suppliers, shows the
            // stored default, and is editable only when DEFSUPPLIERPERPRODUCTSIZE is 1.
            cmbSupplier.refresh(sdi.getStockRoom().getID());
            cmbSupplier.setSelectedItem(sdi.getDefaultSupplier());

            cmbSupplier.setEnabled(defSupplierPerProductSize == 1);
        }
    }

    // We override it also to arrange supplier
    @Override
    protected void jbInit()
    {
        // The controls are created before the layout code below places them. The supply chain
        // controls are built even without ADVANCEDPURCHASING, because mapScreenToObject,
        // enableCmbSupplier and the listeners read them in every case.
        initialize();

        initializeTabSupplyChainRuleForBackOrder();

        try
        {
            // The module flag is read here. On failure the error is reported, the flag stays
            // false, and the form uses the single supplier combo.
            hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("Supplier"));
        cmbSupplier = SupplierComboBox.createComboBox();
        // The combo is required only when it is the form's only supplier input.
        cmbSupplier.setNotNull(!hasADVANCEDPURCHASING);
        cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Every selection is checked against the supplier's products by actionCmbSupplierSelected.
        cmbSupplier.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                actionCmbSupplierSelected();
            }
        });
        lblSupplier.setLabelFor(cmbSupplier);

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblStockroom, 1, 1);
        gridBagPanel.addFilledComponent(txtStockroom, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblCustomer, 2, 1);
        gridBagPanel.addFilledComponent(txtCustomer, 2, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(txtOwned, 2, 6, 1, 1);
        gridBagPanel.addComponent(lblProduct, 3, 1);
        gridBagPanel.addFilledComponent(txtProduct, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addFilledComponent(txtSize, 3, 5, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblColorFabric, 4, 1);
        gridBagPanel.addFilledComponent(txtColor, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addFilledComponent(txtFabric, 4, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblMinimum, 2, 9, 1, 1);
        gridBagPanel.addComponent(lblMaximum, 2, 10, 1, 1);
        gridBagPanel.addComponent(lblNew, 3, 8, 1, 1);
        gridBagPanel.addComponent(sfMinNew, 3, 9, 1, 1);
        gridBagPanel.addComponent(sfMaxNew, 3, 10, 1, 1);
        gridBagPanel.addComponent(lblUsed, 4, 8, 1, 1);
        gridBagPanel.addComponent(sfMinUsed, 4, 9, 1, 1);
        gridBagPanel.addComponent(sfMaxUsed, 4, 10, 1, 1);
        gridBagPanel.addComponent(lblConsumptionRanking, 1, 7);
        // Consumption option 3 is placed above option 1 in column 7.
        gridBagPanel.addComponent(rbConsumptionType.getRBButton(3), 2, 7);
        gridBagPanel.addComponent(rbConsumptionType.getRBButton(1), 3, 7);
        gridBagPanel.addFilledComponent(txtConsumptionRanking, 4, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblSupplier, 5, 1);
        gridBagPanel.addComponent(cmbSupplier, 5, 2, 2, 1);

        // The grid is held at the top of a wrapper panel so that, with ADVANCEDPURCHASING, the
        // rule panel can take the centre below it.
        JPanel dummyPanel = new JPanel();
        setLayout(new BorderLayout());
        dummyPanel.setLayout(new BorderLayout());
        dummyPanel.add(gridBagPanel, BorderLayout.NORTH);

        // The rule panel is laid out in every case but attached only with ADVANCEDPURCHASING.
        jbInitTabSupplyChainRuleForBackOrder();

        if (hasADVANCEDPURCHASING)
        {
            dummyPanel.add(panelSuppyChainRuleForBackOrder, BorderLayout.CENTER);
        }

        add(dummyPanel, BorderLayout.NORTH);
    }

    // We override it also to arrange supplier
    @Override
    protected void mapScreenToObject(PersistentObject po)
    {
        // The inherited mapping runs first for the common fields.
        super.mapScreenToObject(po);
        StockDefinitionPerItem sdi = (StockDefinitionPerItem) po;
        // With ADVANCEDPURCHASING the default supplier is cleared, and the preferred suppliers are
        // written into the rules below instead.
        if (hasADVANCEDPURCHASING)
        {
            sdi.setDefaultSupplier(null);
        }
        else
        {
            sdi.setDefaultSupplier((Supplier) cmbSupplier.getSelectedItem());
        }
        // Both check boxes are written in every mode, as 1 for ticked and 0 for clear.
        sdi.setSupplyChainDefinition(cbSupplyChainDefinition.isSelected() ? 1 : 0);
        sdi.setSupplyChainPerGradeCategory(cbSupplyChainRulePerGradeCategory.isSelected() ? 1 : 0);

        // Exactly three rules are built, for grade categories 0, 1 and 2, each starting with ID
        // -1. Only the one or two rules that match the current mode receive field values; the
        // others carry only an ID and a flag.
        ArrayList<SupplyChainRules> newSupplyChainRules = new ArrayList<SupplyChainRules>();

        SupplyChainRules supplyChainRule = new SupplyChainRules(-1);
        SupplyChainRules supplyChainRuleNew = new SupplyChainRules(-1);
        SupplyChainRules supplyChainRuleUsed = new SupplyChainRules(-1);

        // Per-grade box clear: the tab 0 controls fill the category-0 rule at definition level 3.
        if (!cbSupplyChainRulePerGradeCategory.isSelected())
        {
            supplyChainRule.setStockDefinitionPerItem(new StockDefinitionPerItem(sdi.getID()));
            supplyChainRule.setDefinitionLevel(3);
            supplyChainRule.setGradeCategory(0);
            supplyChainRule.setPurchasingStockroom(rbPurchasingStockroom1.getSelectedValue());
            supplyChainRule.setPreferredInternalSupplier((Supplier) cmbInternalPreferredSupplier1.getSelectedItem());
            supplyChainRule.setFixedInternalSupplier(cbFixedInternalPreferredSupplier1.isSelected() ? 1 : 0);
            supplyChainRule.setPreferredExternalSupplier((Supplier) cmbExternalPreferredSupplier1.getSelectedItem());
            supplyChainRule.setFixedExternalSupplier(cbFixedExternalPreferredSupplier1.isSelected() ? 1 : 0);
            supplyChainRule.setSpecificRuleLevel(rbSpecificRuleLevel1.getSelectedValue());
        }
        else
        {
            // Per-grade box ticked: tabs 1 and 2 fill the category-1 and category-2 rules, also at
            // definition level 3.
            supplyChainRuleNew.setStockDefinitionPerItem(new StockDefinitionPerItem(sdi.getID()));
            supplyChainRuleNew.setDefinitionLevel(3);
            supplyChainRuleNew.setGradeCategory(1);
            supplyChainRuleNew.setPurchasingStockroom(rbPurchasingStockroom2.getSelectedValue());
            supplyChainRuleNew.setPreferredInternalSupplier((Supplier) cmbInternalPreferredSupplier2.getSelectedItem());
            supplyChainRuleNew.setFixedInternalSupplier(cbFixedInternalPreferredSupplier2.isSelected() ? 1 : 0);
            supplyChainRuleNew.setPreferredExternalSupplier((Supplier) cmbExternalPreferredSupplier2.getSelectedItem());
            supplyChainRuleNew.setFixedExternalSupplier(cbFixedExternalPreferredSupplier2.isSelected() ? 1 : 0);
            supplyChainRuleNew.setSpecificRuleLevel(rbSpecificRuleLevel2.getSelectedValue());

            supplyChainRuleUsed.setStockDefinitionPerItem(new StockDefinitionPerItem(sdi.getID()));
            supplyChainRuleUsed.setDefinitionLevel(3);
            supplyChainRuleUsed.setGradeCategory(2);
            supplyChainRuleUsed.setPurchasingStockroom(rbPurchasingStockroom3.getSelectedValue());
            supplyChainRuleUsed.setPreferredInternalSupplier((Supplier) cmbInternalPreferredSupplier3.getSelectedItem());
            supplyChainRuleUsed.setFixedInternalSupplier(cbFixedInternalPreferredSupplier3.isSelected() ? 1 : 0);
            supplyChainRuleUsed.setPreferredExternalSupplier((Supplier) cmbExternalPreferredSupplier3.getSelectedItem());
            supplyChainRuleUsed.setFixedExternalSupplier(cbFixedExternalPreferredSupplier3.isSelected() ? 1 : 0);
            supplyChainRuleUsed.setSpecificRuleLevel(rbSpecificRuleLevel3.getSelectedValue());

        }
        // Each rule's flag depends on two things: whether a rule for its grade category was read
        // at load time, and whether the current mode uses that category. If supplyChainRules is
        // null, neither branch runs and the rules keep their initial flags.
        if (supplyChainRules != null && supplyChainRules.isEmpty())
        {
            // In this case, there were no supply chain rules defined, so I insert with grade category = 0 the selected one
            // or with grade category = 1 or 2 the two selected for 1, depending on whether I selected all the grade
            // categories or not.
            if (!cbSupplyChainRulePerGradeCategory.isSelected())
            {
                supplyChainRule.setDbFlag('I');
                // Rules the current mode does not use get 'X' when nothing was stored for them.
                supplyChainRuleNew.setDbFlag('X');
                supplyChainRuleUsed.setDbFlag('X');
            }
            else
            {
                supplyChainRule.setDbFlag('X');
                supplyChainRuleNew.setDbFlag('I');
                supplyChainRuleUsed.setDbFlag('I');
            }
        }
        else if (supplyChainRules != null)
        {
            // Supply chain rules already existed, I check for each grade category if there that already exists
            boolean existsRuleAllCategory = false;
            boolean existsRuleCategoryNew = false;
            boolean existsRuleCategoryUsed = false;
            // Matching stored rules lend their IDs, so the flags set below apply to the stored
            // rows. If two stored rules share a grade category, the later one's ID is kept.
            for (SupplyChainRules s : supplyChainRules)
            {
                if (s.getGradeCategory() == 0)
                {
                    existsRuleAllCategory = true;
                    supplyChainRule.setID(s.getID());
                }
                if (s.getGradeCategory() == 1)
                {
                    existsRuleCategoryNew = true;
                    supplyChainRuleNew.setID(s.getID());
                }
                if (s.getGradeCategory() == 2)
                {
                    existsRuleCategoryUsed = true;
                    supplyChainRuleUsed.setID(s.getID());
                }
            }
            // Example: rules for categories 0 and 1 were loaded and the per-grade box is clear.
            // Category 0 gets 'U' with its stored ID, category 1 gets 'D' with its stored ID, and
            // category 2, never stored, gets 'X' with ID -1.
            if (!cbSupplyChainRulePerGradeCategory.isSelected())
            {
                supplyChainRule.setDbFlag(existsRuleAllCategory ? 'U' : 'I');
                supplyChainRuleNew.setDbFlag(existsRuleCategoryNew ? 'D' : 'X');
                supplyChainRuleUsed.setDbFlag(existsRuleCategoryUsed ? 'D' : 'X');
            }
            else
            {
                // Per-grade mode mirrors the case above: categories 1 and 2 get 'U' if stored or
                // 'I' if not, while category 0 gets 'D' if stored or 'X' if not.
                supplyChainRuleNew.setDbFlag(existsRuleCategoryNew ? 'U' : 'I');
                supplyChainRuleUsed.setDbFlag(existsRuleCategoryUsed ? 'U' : 'I');
                supplyChainRule.setDbFlag(existsRuleAllCategory ? 'D' : 'X');
            }
        }
        // The order is always all, new, used. All three rules go to the record, including those
        // flagged 'X'.
        newSupplyChainRules.add(supplyChainRule);
        newSupplyChainRules.add(supplyChainRuleNew);
        newSupplyChainRules.add(supplyChainRuleUsed);

        sdi.setAllSupplyChainRules(newSupplyChainRules);
    }

    // INTERNAL SUPPLY CHAIN DETAILS
    public void initializeTabSupplyChainRuleForBackOrder()
    {
        // Creates the title, the two mode check boxes with their listeners, and the controls of
        // the three tabs. Placing them on panels is left to jbInitTabSupplyChainRuleForBackOrder.
        titleSupplyChainRulesForBackOrders = new JABSFaddingLabel();
        titleSupplyChainRulesForBackOrders.setText(res.getString("SupplyChainRuleForBackOrders"));

        cbSupplyChainDefinition = new JABSCheckBox();
        cbSupplyChainDefinition.setText(res.getString("cbSupplyChainDefinition"));
        // Ticking always passes. Unticking asks for confirmation, and only a confirmed untick goes
        // on to update the rest of the panel, after emptySupplyChainRules has cleared it.
        cbSupplyChainDefinition.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                boolean result = checkSupplyChainDefinitionSelected();
                if (result)
                {
                    cbSupplyChainRulePerGradeCategory.setEnabled(cbSupplyChainDefinition.isSelected());
                    enableSupplyChainRuleForBackOrders();
                    enableCmbSupplier();
                }
            }
        });

        cbSupplyChainRulePerGradeCategory = new JABSCheckBox();
        cbSupplyChainRulePerGradeCategory.setText(res.getString("cbSupplyChainRulePerGradeCategory"));
        // Switching mode clears the table of the mode being left and reloads the tables of the
        // mode being entered. Reloading happens only once a record is loaded.
        cbSupplyChainRulePerGradeCategory.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (cbSupplyChainRulePerGradeCategory.isSelected())
                {
                    internalSuppChainTableAll.clearTable();

                    if (getObject() != null)
                    {
                        internalSuppChainTableNew.populate();
                        internalSuppChainTableUsed.populate();
                    }
                }
                else
                {
                    // Returning to single-rule mode shows tab 0, the only tab
                    // enableSupplyChainRuleForBackOrders leaves enabled in that mode.
                    tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(0);
                    internalSuppChainTableUsed.clearTable();
                    internalSuppChainTableNew.clearTable();

                    if (getObject() != null)
                        internalSuppChainTableAll.populate();
                }
                // setSupplyChainSelection looks only at category-0 rows, so it may switch tab 0 to
                // rule level 3 whichever mode was chosen.
                if (getObject() != null)
                    setSupplyChainSelection((StockDefinitionPerItem) getObject());

                // Enablement is recomputed last, once the tables and the rule level are settled.
                enableSupplyChainRuleForBackOrders();
                enableCmbSupplier();
            }
        });

        // Each panel exists before its init method runs, but these methods only create controls.
        // The panels receive layouts and contents in the jbInitTab methods.
        panelAllGradeCategories = new JPanel();
        initializeTabAllGradeCategories();

        panelCategoryNew = new JPanel();
        initializeTabCategoryNew();

        panelCategoryUsed = new JPanel();
        initializeTabCategoryUsed();
    }

    /**
     * Creates the tab 0 controls. initializeTabCategoryNew and initializeTabCategoryUsed repeat
     * the same steps for tabs 1 and 2 with suffixes 2 and 3.
     */
    public void initializeTabAllGradeCategories()
    {
        // Tab "All Grade Categories"
        lblPurchasingStockroom1 = new JLabel();
        lblPurchasingStockroom1.setText(res.getString("lblPurchasingStockroom"));
        rbPurchasingStockroom1 = new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
        // Choosing another stockroom (value 2) needs at least one internal supplier in the combo.
        // With none, the choice falls back to this stockroom (1), the combo is cleared and an
        // error dialog is shown.
        rbPurchasingStockroom1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (rbPurchasingStockroom1.getRBButton(2).isSelected()
                        && cmbInternalPreferredSupplier1.getItemCount() <= 0)
                {
                    rbPurchasingStockroom1.getRBButton(1).setSelected(true);
                    cmbInternalPreferredSupplier1.setSelectedNullItem();
                    JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNoSuppliersForSupplyChainRule"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }

                enableCmbSupplier();
            }
        });

        cmbInternalPreferredSupplier1 = SupplierComboBox.createComboBox();
        lblPurchasingStockroom1.setLabelFor(cmbInternalPreferredSupplier1);
        cbFixedInternalPreferredSupplier1 = new JABSCheckBox();
        cbFixedInternalPreferredSupplier1.setText(res.getString("lblFixed"));
        lblExternalSupplier1 = new JLabel();
        lblExternalSupplier1.setText(res.getString("lblExternalSupplier"));
        cmbExternalPreferredSupplier1 = SupplierComboBox.createComboBox();
        cmbExternalPreferredSupplier1.setName("cmbExternalPreferredSupplier1");
        lblExternalSupplier1.setLabelFor(cmbExternalPreferredSupplier1);
        cbFixedExternalPreferredSupplier1 = new JABSCheckBox();
        cbFixedExternalPreferredSupplier1.setText(res.getString("lblFixed"));
        lblSupplyChain1 = new JLabel();
        lblSupplyChain1.setText(res.getString("lblSupplyChain"));
        rbSpecificRuleLevel1 = new SpecificRuleLevelRBBtnGroup().createABSRBBtnGroup();
        // Only rule level 3 keeps internal supply chain rows on screen and allows adding new ones.
        // Levels 1 and 2 clear the table.
        rbSpecificRuleLevel1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (rbSpecificRuleLevel1.getSelectedValue() != 3)
                {
                    internalSuppChainTableAll.clearTable();
                }
                else
                {
                    internalSuppChainTableAll.populate();
                }
                internalSuppChainTableAll.setEnabledAddButton(rbSpecificRuleLevel1.getSelectedValue() == 3);
                enableCmbSupplier();
            }
        });

        // The table takes this form as owner and is fixed to grade category 0 and definition level
        // 3, the same values mapScreenToObject writes for this tab.
        internalSuppChainTableAll = new InternalSupplyChainTable(this);
        internalSuppChainTableAll.setGradeCategory(0);
        internalSuppChainTableAll.setDefinitionLevel(3);
    }

    /**
     * Same steps as tab 0, for grade category 1 with suffix 2.
     */
    public void initializeTabCategoryNew()
    {
        // Tab "Category New"

        lblPurchasingStockroom2 = new JLabel();
        lblPurchasingStockroom2.setText(res.getString("lblPurchasingStockroom"));
        rbPurchasingStockroom2 = new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
        // Same fallback as on tab 0: with no internal suppliers, another stockroom cannot be
        // chosen.
        rbPurchasingStockroom2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (rbPurchasingStockroom2.getRBButton(2).isSelected()
                        && cmbInternalPreferredSupplier2.getItemCount() <= 0)
                {
                    rbPurchasingStockroom2.getRBButton(1).setSelected(true);
                    cmbInternalPreferredSupplier2.setSelectedNullItem();
                    JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNoSuppliersForSupplyChainRule"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
                enableCmbSupplier();
            }
        });

        cmbInternalPreferredSupplier2 = SupplierComboBox.createComboBox();
        lblPurchasingStockroom2.setLabelFor(cmbInternalPreferredSupplier2);
        cbFixedInternalPreferredSupplier2 = new JABSCheckBox();
        cbFixedInternalPreferredSupplier2.setText(res.getString("lblFixed"));
        lblExternalSupplier2 = new JLabel();
        lblExternalSupplier2.setText(res.getString("lblExternalSupplier"));
        cmbExternalPreferredSupplier2 = SupplierComboBox.createComboBox();
        cmbExternalPreferredSupplier2.setName("cmbExternalPreferredSupplier2");
        lblExternalSupplier2.setLabelFor(cmbExternalPreferredSupplier2);
        cbFixedExternalPreferredSupplier2 = new JABSCheckBox();
        cbFixedExternalPreferredSupplier2.setText(res.getString("lblFixed"));
        lblSupplyChain2 = new JLabel();
        lblSupplyChain2.setText(res.getString("lblSupplyChain"));
        rbSpecificRuleLevel2 = new SpecificRuleLevelRBBtnGroup().createABSRBBtnGroup();
        // Rule level 3 shows and allows adding category-1 rows; other levels clear them.
        rbSpecificRuleLevel2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (rbSpecificRuleLevel2.getSelectedValue() != 3)
                {
                    internalSuppChainTableNew.clearTable();
                }
                else
                {
                    internalSuppChainTableNew.populate();
                }
                internalSuppChainTableNew.setEnabledAddButton(rbSpecificRuleLevel2.getSelectedValue() == 3);
                enableCmbSupplier();
            }
        });

        // Fixed to grade category 1 and definition level 3, matching supplyChainRuleNew in
        // mapScreenToObject.
        internalSuppChainTableNew = new InternalSupplyChainTable(this);
        internalSuppChainTableNew.setGradeCategory(1);
        internalSuppChainTableNew.setDefinitionLevel(3);
    }

    /**
     * Same steps as tab 0, for grade category 2 with suffix 3.
     */
    public void initializeTabCategoryUsed()
    {
        // Tab "Category Used"
        lblPurchasingStockroom3 = new JLabel();
        lblPurchasingStockroom3.setText(res.getString("lblPurchasingStockroom"));
        rbPurchasingStockroom3 = new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
        // Same fallback as on tab 0, for the category-2 controls.
        rbPurchasingStockroom3.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (rbPurchasingStockroom3.getRBButton(2).isSelected()
                        && cmbInternalPreferredSupplier3.getItemCount() <= 0)
                {
                    rbPurchasingStockroom3.getRBButton(1).setSelected(true);
                    cmbInternalPreferredSupplier3.setSelectedNullItem();
                    JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNoSuppliersForSupplyChainRule"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
                enableCmbSupplier();
            }
        });

        cmbInternalPreferredSupplier3 = SupplierComboBox.createComboBox();
        lblPurchasingStockroom3.setLabelFor(cmbInternalPreferredSupplier3);
        cbFixedInternalPreferredSupplier3 = new JABSCheckBox();
        cbFixedInternalPreferredSupplier3.setText(res.getString("lblFixed"));
        lblExternalSupplier3 = new JLabel();
        lblExternalSupplier3.setText(res.getString("lblExternalSupplier"));
        cmbExternalPreferredSupplier3 = SupplierComboBox.createComboBox();
        cmbExternalPreferredSupplier3.setName("cmbExternalPreferredSupplier3");
        lblExternalSupplier3.setLabelFor(cmbExternalPreferredSupplier3);
        cbFixedExternalPreferredSupplier3 = new JABSCheckBox();
        cbFixedExternalPreferredSupplier3.setText(res.getString("lblFixed"));
        lblSupplyChain3 = new JLabel();
        lblSupplyChain3.setText(res.getString("lblSupplyChain"));
        rbSpecificRuleLevel3 = new SpecificRuleLevelRBBtnGroup().createABSRBBtnGroup();
        // Rule level 3 shows and allows adding category-2 rows; other levels clear them.
        rbSpecificRuleLevel3.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (rbSpecificRuleLevel3.getSelectedValue() != 3)
                {
                    internalSuppChainTableUsed.clearTable();
                }
                else
                {
                    internalSuppChainTableUsed.populate();
                }

                internalSuppChainTableUsed.setEnabledAddButton(rbSpecificRuleLevel3.getSelectedValue() == 3);
                enableCmbSupplier();
            }
        });

        // Fixed to grade category 2 and definition level 3, matching supplyChainRuleUsed in
        // mapScreenToObject.
        internalSuppChainTableUsed = new InternalSupplyChainTable(this);
        internalSuppChainTableUsed.setGradeCategory(2);
        internalSuppChainTableUsed.setDefinitionLevel(3);
    }

    /**
     * Lays out the rule panel with a header of title and both check boxes on top and the tab pane
     * below. Tabs are added in the order 0 all, 1 new, 2 used. The index-based code in
     * enableSupplyChainRuleForBackOrders, mapSupplyChainRule and the per-grade listener depends on
     * that order.
     */
    public void jbInitTabSupplyChainRuleForBackOrder()
    {
        panelSuppyChainRuleForBackOrder = new JPanel();
        tabbedPanelSupplyChainRuleForBackOrders = new JTabbedPane();

        JPanel dummyPanel = new JPanel();
        ABSGridBagPanel dummyGridPanel = new ABSGridBagPanel();

        // line counts grid rows, and each post-increment moves the next control to a new row.
        int line = 1;
        dummyGridPanel.addFilledComponent(titleSupplyChainRulesForBackOrders, line++, 1, 6, 1, GridBagConstraints.HORIZONTAL);
        dummyGridPanel.addComponent(cbSupplyChainDefinition, line++, 1);
        dummyGridPanel.addComponent(cbSupplyChainRulePerGradeCategory, line, 1);

        dummyPanel.setLayout(new BorderLayout());

        dummyPanel.add(dummyGridPanel, BorderLayout.NORTH);

        // Each tab panel is filled before it is added to the pane.
        jbInitTabAllGradeCategories();

        jbInitTabCategoryNew();

        jbInitTabCategoryUsed();

        tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("AllGradeCategories"), panelAllGradeCategories);
        tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("CategoryNew"), panelCategoryNew);
        tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("CategoryUsed"), panelCategoryUsed);

        panelSuppyChainRuleForBackOrder.setLayout(new BorderLayout());
        panelSuppyChainRuleForBackOrder.add(dummyPanel, BorderLayout.NORTH);
        panelSuppyChainRuleForBackOrder.add(tabbedPanelSupplyChainRuleForBackOrders, BorderLayout.CENTER);

    }

    public void jbInitTabAllGradeCategories()
    {
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();
        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom1, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom1.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom1.getRBButton(2), line, 3, 1, 1);
        gridPanel.addFilledComponent(cmbInternalPreferredSupplier1, line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cbFixedInternalPreferredSupplier1, line++, 6);
        gridPanel.addComponent(lblExternalSupplier1, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier1, line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier1, line++, 6);
        gridPanel.addComponent(lblSupplyChain1, line, 1);
        gridPanel.addComponent(rbSpecificRuleLevel1.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbSpecificRuleLevel1.getRBButton(2), line, 3, 1, 1);
        gridPanel.addComponent(rbSpecificRuleLevel1.getRBButton(3), line++, 4, 1, 1);

        panelAllGradeCategories.setLayout(new BorderLayout());

        panelAllGradeCategories.add(gridPanel, BorderLayout.NORTH);
        panelAllGradeCategories.add(internalSuppChainTableAll, BorderLayout.CENTER);
    }

    /**
     * Same grid as tab 0, built from the suffix-2 controls and the category-1 table.
     */
    public void jbInitTabCategoryNew()
    {
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();
        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom2, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom2.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom2.getRBButton(2), line, 3, 1, 1);
        gridPanel.addFilledComponent(cmbInternalPreferredSupplier2, line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cbFixedInternalPreferredSupplier2, line++, 6);
        gridPanel.addComponent(lblExternalSupplier2, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier2, line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier2, line++, 6);
        gridPanel.addComponent(lblSupplyChain2, line, 1);
        gridPanel.addComponent(rbSpecificRuleLevel2.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbSpecificRuleLevel2.getRBButton(2), line, 3, 1, 1);
        gridPanel.addComponent(rbSpecificRuleLevel2.getRBButton(3), line++, 4, 1, 1);

        panelCategoryNew.setLayout(new BorderLayout());

        panelCategoryNew.add(gridPanel, BorderLayout.NORTH);
        panelCategoryNew.add(internalSuppChainTableNew, BorderLayout.CENTER);
    }

    /**
     * Same grid as tab 0, built from the suffix-3 controls and the category-2 table.
     */
    public void jbInitTabCategoryUsed()
    {
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();
        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom3, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom3.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom3.getRBButton(2), line, 3, 1, 1);
        gridPanel.addFilledComponent(cmbInternalPreferredSupplier3, line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cbFixedInternalPreferredSupplier3, line++, 6);
        gridPanel.addComponent(lblExternalSupplier3, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier3, line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier3, line++, 6);
        gridPanel.addComponent(lblSupplyChain3, line, 1);
        gridPanel.addComponent(rbSpecificRuleLevel3.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbSpecificRuleLevel3.getRBButton(2), line, 3, 1, 1);
        gridPanel.addComponent(rbSpecificRuleLevel3.getRBButton(3), line++, 4, 1, 1);

        panelCategoryUsed.setLayout(new BorderLayout());

        panelCategoryUsed.add(gridPanel, BorderLayout.NORTH);
        panelCategoryUsed.add(internalSuppChainTableUsed, BorderLayout.CENTER);
    }

    /**
     * Values are stored as a rule's purchasing stockroom: 1 for this stockroom and 2 for another.
     * enableCmbSupplier enables the external combo for 1 and the internal combo for 2.
     */
    protected class PurchasingStockroomRBBtnGroup extends ABSRBBtnGroupModel
    {
        PurchasingStockroomRBBtnGroup()
        {
            int opts = 2;
            optionValues = new int[opts];
            optionText = new String[opts];
            optionValues[0] = 1;
            optionText[0] = res.getString("thisStockroom");
            optionValues[1] = 2;
            optionText[1] = res.getString("otherStockroom");
        }
    }

    /**
     * Values are stored as a rule's specific rule level, from 1 to 3. Only 3 shows internal supply
     * chain rows, and button 2 is kept disabled by enableSupplyChainRuleForBackOrders.
     */
    protected class SpecificRuleLevelRBBtnGroup extends ABSRBBtnGroupModel
    {
        SpecificRuleLevelRBBtnGroup()
        {
            int opts = 3;
            optionValues = new int[opts];
            optionText = new String[opts];
            optionValues[0] = 1;
            optionText[0] = res.getString("FromStockroom");
            optionValues[1] = 2;
            optionText[1] = res.getString("FromProductsPerStockroom");
            optionValues[2] = 3;
            optionText[2] = res.getString("SpecificForThisProductSize");
        }
    }

    /**
     * Copies the record's rules onto the three tabs and keeps them in supplyChainRules for
     * mapScreenToObject.
     */
    private void mapSupplyChainRule(StockDefinitionPerItem sdi)
    {
        cbSupplyChainRulePerGradeCategory.setSelected(sdi.getSupplyChainPerGradeCategory() == 1);

        // Per-grade mode opens on tab 1. Otherwise tab 0 is shown, its table is cleared, and
        // setSupplyChainSelection may refill it if category-0 rows exist.
        if (cbSupplyChainRulePerGradeCategory.isSelected())
        {
            tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(1);
        }
        else
        {
            tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(0);
            internalSuppChainTableAll.clearTable();
            setSupplyChainSelection(sdi);
        }

        // Every tab starts at rule level 1, and a stored rule for the same grade category
        // overrides it in the loop below.
        rbSpecificRuleLevel1.setSelectedValue(1);
        rbSpecificRuleLevel2.setSelectedValue(1);
        rbSpecificRuleLevel3.setSelectedValue(1);

        supplyChainRules = sdi.getAllSupplyChainRules();
        // With no stored rules, all tabs default to this stockroom (1). Suppliers and fixed boxes
        // are not reset here.
        if (supplyChainRules == null || supplyChainRules.isEmpty())
        {
            rbPurchasingStockroom1.getRBButton(1).setSelected(true);
            rbPurchasingStockroom2.getRBButton(1).setSelected(true);
            rbPurchasingStockroom3.getRBButton(1).setSelected(true);
        }
        else
        {
            // Rules are matched by grade category. Values other than 0, 1 or 2 are ignored, and a
            // later rule for the same category overwrites an earlier one on screen.
            for (SupplyChainRules supplyChainRule : supplyChainRules)
            {
                if (supplyChainRule.getGradeCategory() == 0)
                {
                    rbSpecificRuleLevel1.setSelectedValue(supplyChainRule.getSpecificRuleLevel());
                    rbPurchasingStockroom1.getRBButton(1).setSelected(
                            supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom1.getRBButton(2).setSelected(
                            supplyChainRule.getPurchasingStockroom() == 2);
                    cmbInternalPreferredSupplier1.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier1.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);
                    cmbExternalPreferredSupplier1.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier1.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
                if (supplyChainRule.getGradeCategory() == 1)
                {
                    rbSpecificRuleLevel2.setSelectedValue(supplyChainRule.getSpecificRuleLevel());
                    rbPurchasingStockroom2.getRBButton(1).setSelected(
                            supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom2.getRBButton(2).setSelected(
                            supplyChainRule.getPurchasingStockroom() == 2);
                    cmbInternalPreferredSupplier2.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier2.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);
                    cmbExternalPreferredSupplier2.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier2.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
                if (supplyChainRule.getGradeCategory() == 2)
                {
                    rbSpecificRuleLevel3.setSelectedValue(supplyChainRule.getSpecificRuleLevel());
                    rbPurchasingStockroom3.getRBButton(1).setSelected(
                            supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom3.getRBButton(2).setSelected(
                            supplyChainRule.getPurchasingStockroom() == 2);
                    cmbInternalPreferredSupplier3.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier3.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);
                    cmbExternalPreferredSupplier3.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier3.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
            }
        }
        // Enablement is recomputed after all selections are set, since it reads the check boxes
        // and the radio values.
        enableSupplyChainRuleForBackOrders();
        enableCmbSupplier();
    }

    /**
     * Enables each preferred supplier combo from its tab's purchasing stockroom value: 2 enables
     * the internal combo and 1 the external one, so at most one per tab is usable. A disabled
     * combo is cleared together with its fixed box. A combo is required only when it is enabled
     * and the stockroom has suppliers.
     */
    private void enableCmbSupplier()
    {
        boolean enable = cbSupplyChainDefinition.isSelected();
        boolean hasSuppliers = (stockRoomSuppliers != null && stockRoomSuppliers.size() > 0);
        // Tab 0 also needs cbSupplyChainDefinition ticked. Tabs 1 and 2 below follow their radios
        // alone.
        if (!cbSupplyChainRulePerGradeCategory.isSelected())
        {
            cmbInternalPreferredSupplier1.setEnabled(enable
                    && rbPurchasingStockroom1.getSelectedValue() == 2);
            // Example: stockRoomSuppliers holds two suppliers, the definition box is ticked and
            // the tab 0 radio is at 2. The internal combo is enabled and required, while the
            // external combo is disabled, not required and cleared.
            cmbInternalPreferredSupplier1.setNotNull(hasSuppliers && cmbInternalPreferredSupplier1.isEnabled());
            cmbExternalPreferredSupplier1.setEnabled(enable
                    && rbPurchasingStockroom1.getSelectedValue() == 1);
            cmbExternalPreferredSupplier1.setNotNull(hasSuppliers && cmbExternalPreferredSupplier1.isEnabled());

            cbFixedInternalPreferredSupplier1.setEnabled(cmbInternalPreferredSupplier1.isEnabled());
            cbFixedExternalPreferredSupplier1.setEnabled(cmbExternalPreferredSupplier1.isEnabled());
            if (!cmbInternalPreferredSupplier1.isEnabled())
            {
                cmbInternalPreferredSupplier1.setSelectedNullItem();
                cbFixedInternalPreferredSupplier1.setSelected(false);
            }
            if (!cmbExternalPreferredSupplier1.isEnabled())
            {
                cmbExternalPreferredSupplier1.setSelectedNullItem();
                cbFixedExternalPreferredSupplier1.setSelected(false);
            }
            // Combos on the tabs not in use are released from the required flag.
            cmbInternalPreferredSupplier2.setNotNull(false);
            cmbExternalPreferredSupplier2.setNotNull(false);
            cmbInternalPreferredSupplier3.setNotNull(false);
            cmbExternalPreferredSupplier3.setNotNull(false);

        }
        else
        {
            cmbInternalPreferredSupplier2.setEnabled(rbPurchasingStockroom2.getSelectedValue() == 2);
            cmbInternalPreferredSupplier2.setNotNull(hasSuppliers && cmbInternalPreferredSupplier2.isEnabled());
            cmbExternalPreferredSupplier2.setEnabled(rbPurchasingStockroom2.getSelectedValue() == 1);
            cmbExternalPreferredSupplier2.setNotNull(hasSuppliers && cmbExternalPreferredSupplier2.isEnabled());

            cbFixedInternalPreferredSupplier2.setEnabled(cmbInternalPreferredSupplier2.isEnabled());
            cbFixedExternalPreferredSupplier2.setEnabled(cmbExternalPreferredSupplier2.isEnabled());
            if (!cmbInternalPreferredSupplier2.isEnabled())
            {
                cmbInternalPreferredSupplier2.setSelectedNullItem();
                cbFixedInternalPreferredSupplier2.setSelected(false);
            }
            if (!cmbExternalPreferredSupplier2.isEnabled())
            {
                cmbExternalPreferredSupplier2.setSelectedNullItem();
                cbFixedExternalPreferredSupplier2.setSelected(false);
            }

            cmbInternalPreferredSupplier3.setEnabled(rbPurchasingStockroom3.getSelectedValue() == 2);
            cmbInternalPreferredSupplier3.setNotNull(hasSuppliers && cmbInternalPreferredSupplier3.isEnabled());
            cmbExternalPreferredSupplier3.setEnabled(rbPurchasingStockroom3.getSelectedValue() == 1);
            cmbExternalPreferredSupplier3.setNotNull(hasSuppliers && cmbExternalPreferredSupplier3.isEnabled());

            cbFixedInternalPreferredSupplier3.setEnabled(cmbInternalPreferredSupplier3.isEnabled());
            cbFixedExternalPreferredSupplier3.setEnabled(cmbExternalPreferredSupplier3.isEnabled());
            if (!cmbInternalPreferredSupplier3.isEnabled())
            {
                cmbInternalPreferredSupplier3.setSelectedNullItem();
                cbFixedInternalPreferredSupplier3.setSelected(false);
            }
            if (!cmbExternalPreferredSupplier3.isEnabled())
            {
                cmbExternalPreferredSupplier3.setSelectedNullItem();
                cbFixedExternalPreferredSupplier3.setSelected(false);
            }

            // In per-grade mode, the tab 0 combos are released from the required flag.
            cmbInternalPreferredSupplier1.setNotNull(false);
            cmbExternalPreferredSupplier1.setNotNull(false);

        }
        // Add buttons follow rule level 3 on every tab, whatever the mode.
        internalSuppChainTableAll.setEnabledAddButton(rbSpecificRuleLevel1.getSelectedValue() == 3);
        internalSuppChainTableNew.setEnabledAddButton(rbSpecificRuleLevel2.getSelectedValue() == 3);
        internalSuppChainTableUsed.setEnabledAddButton(rbSpecificRuleLevel3.getSelectedValue() == 3);
    }

    /**
     * Runs only for a stored record. If any internal supply chain row exists for it at definition
     * level 3 and grade category 0, tab 0 switches to rule level 3 and its table is filled. A
     * failed query is reported and treated as finding no rows.
     */
    private void setSupplyChainSelection(StockDefinitionPerItem sdi)
    {
        if (sdi.getID() > 0)
        {
            ArrayList<InternalSupplyChain> iscList = null;
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockDefinitionPerItem", 1, Long.valueOf(sdi.getID()), 9);
            sc.addCondition("definitionlevel", 1, Integer.valueOf(3), 9);
            sc.addCondition("gradecategory", 1, Integer.valueOf(0), 9);
            try
            {
                iscList = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, InternalSupplyChain.class);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }
            if (iscList != null && !iscList.isEmpty())
            {
                rbSpecificRuleLevel1.setSelectedValue(3);
                internalSuppChainTableAll.populate();
            }
        }
    }

    /**
     * Tab 0 is usable only while the definition box is ticked and the per-grade box is clear; tabs
     * 1 and 2 only while both boxes are ticked. Only tab 0's radio groups follow their tab here.
     * Button 2 of every rule-level group stays disabled, so option 2 cannot be picked directly.
     */
    private void enableSupplyChainRuleForBackOrders()
    {
        boolean enable = cbSupplyChainDefinition.isSelected();
        cbSupplyChainRulePerGradeCategory.setEnabled(enable);
        tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, enable && !cbSupplyChainRulePerGradeCategory.isSelected());
        tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, enable && cbSupplyChainRulePerGradeCategory.isSelected());
        tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, enable && cbSupplyChainRulePerGradeCategory.isSelected());
        rbPurchasingStockroom1.setEnabled(tabbedPanelSupplyChainRuleForBackOrders.isEnabledAt(0));
        rbSpecificRuleLevel1.setEnabled(tabbedPanelSupplyChainRuleForBackOrders.isEnabledAt(0));
        rbSpecificRuleLevel1.getRBButton(2).setEnabled(false);
        rbSpecificRuleLevel2.getRBButton(2).setEnabled(false);
        rbSpecificRuleLevel3.getRBButton(2).setEnabled(false);
    }

    /**
     * Checks that a newly chosen supplier has this definition's product. The check is skipped when
     * nothing is selected, when the supplier type is not 0, and when the plant has BDE.
     */
    private void actionCmbSupplierSelected()
    {
        if (cmbSupplier.getSelectedItem() == null ||
                ((Supplier) cmbSupplier.getSelectedItem()).getSupplierType() != 0
                || hasBDE)
        {
            return;
        }
        // If the server call throws, result stays false, so the error dialog is shown and the
        // selection is cleared as if no product were defined.
        boolean result = false;
        try
        {
            result = ProxyAppServer.getInstance().getStockRoomMgr().supplierProductDefined(((Supplier) cmbSupplier.getSelectedItem()).getID(),
                    ((StockDefinitionPerItem) getCurrentObject()).getProduct().getID());
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        if (!result)
        {
            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNoSupplierProduct"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            // If clearing the selection fires this listener again, the null check above ends it at
            // once.
            cmbSupplier.setSelectedItem(null);
        }
    }

    /**
     * Returns true when the box is now ticked. When unticking, it asks the user and returns true
     * only for Yes, after clearing all rules. On No it returns false, and the caller skips the
     * enablement update.
     */
    private boolean checkSupplyChainDefinitionSelected()
    {
        boolean result = cbSupplyChainDefinition.isSelected();
        if (!result)
        {
            result = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, res.getString("msgSupplyChainDefUnselected"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION));
            if (result)
            {
                emptySupplyChainRules();
            }
        }
        return result;
    }

    /**
     * Resets every tab: per-grade mode off, all preferred suppliers and fixed boxes cleared, all
     * radio groups disabled and all three tables emptied. The radio selections themselves are left
     * unchanged.
     */
    private void emptySupplyChainRules()
    {
        cbSupplyChainRulePerGradeCategory.setSelected(false);

        cmbInternalPreferredSupplier1.setSelectedNullItem();
        cbFixedInternalPreferredSupplier1.setSelected(false);
        cmbExternalPreferredSupplier1.setSelectedNullItem();
        cbFixedExternalPreferredSupplier1.setSelected(false);
        cmbInternalPreferredSupplier2.setSelectedNullItem();
        cbFixedInternalPreferredSupplier2.setSelected(false);
        cmbExternalPreferredSupplier2.setSelectedNullItem();
        cbFixedExternalPreferredSupplier2.setSelected(false);
        cmbInternalPreferredSupplier3.setSelectedNullItem();
        cbFixedInternalPreferredSupplier3.setSelected(false);
        cmbExternalPreferredSupplier3.setSelectedNullItem();
        cbFixedExternalPreferredSupplier3.setSelected(false);

        // Disabling the radio groups on all three tabs is needed here because
        // enableSupplyChainRuleForBackOrders only toggles the tab 0 groups.
        rbPurchasingStockroom1.setEnabled(false);
        rbPurchasingStockroom2.setEnabled(false);
        rbPurchasingStockroom3.setEnabled(false);

        rbSpecificRuleLevel1.setEnabled(false);
        rbSpecificRuleLevel2.setEnabled(false);
        rbSpecificRuleLevel3.setEnabled(false);

        internalSuppChainTableAll.clearTable();
        internalSuppChainTableNew.clearTable();
        internalSuppChainTableUsed.clearTable();

    }
}
