/*
 * Collects the selection criteria for a stockroom inventory report in a dialog and runs that
 * report on a background thread. initializeMainPanel builds each from/to pair with its "all" check
 * box and the stock-type radio group, then calls fillDefaults. The check-box listeners and the
 * radio listener turn each range on or off through the matching set…SelectionEnabled helper.
 * actionOk validates every active range, replaces each inactive range with a wide fixed range,
 * works out the report language, and hands plain copies of the values to MyThread. MyThread stores
 * a ReportParam record on the server, passes the returned id and the criteria to the report
 * engine, and then prints or previews the report.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.ColorComboBox;
import obvatia.forms.product.FabricComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.product.SupplierComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report dialog built on ABSReportFormSelectionDialog. This class fills mainPanel in
 * initializeMainPanel and starts the report from actionOk, which returns true once the report
 * thread has started.
 */
public class ReportStockroomInventoryForm extends ABSReportFormSelectionDialog
{
    /**
     * Resource bundle for every text in the dialog. It is assigned only in initializeMainPanel.
     * The field has no initializer, so a value assigned while the superclass constructor runs is
     * not reset afterwards.
     */
    ABSResourceBundle res;

    /**
     * Section headings for the layout. Each is placed with addFilledComponent over several
     * columns.
     */
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblShowLevelsSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel          lblFromStockroom;
    /**
     * The only stockroom selector, and a required criterion. actionOk refuses to run without a
     * selection, and choosing an entry reloads both supplier combos for that stockroom.
     */
    private StockRoomComboBox cmbFromStockroom;

    private JLabel           lblFromSupplier;
    private JLabel           lblToSupplier;
    private SupplierComboBox      cmbFromSupplier;
    private SupplierComboBox      cmbToSupplier;
    /**
     * When checked, the supplier combos are cleared and disabled, and actionOk uses the range
     * 0..999999 instead of the selected suppliers.
     */
    private JABSCheckBox        cbAllSuppliers;

    private JLabel                  lblFromProductGroup;
    private JLabel                  lblToProductGroup;
    private ProductGroupComboBox    cmbFromProductGroup;
    private ProductGroupComboBox    cmbToProductGroup;
    private JABSCheckBox            cbAllProductGroups;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblFromFabric;
    private JLabel lblToFabric;
    private FabricComboBox cmbFromFabric;
    private FabricComboBox cmbToFabric;
    private JABSCheckBox cbAllFabrics;

    private JLabel lblFromColor;
    private JLabel lblToColor;
    private ColorComboBox cmbFromColor;
    private ColorComboBox cmbToColor;
    private JABSCheckBox cbAllColors;

    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;

    private JLabel lblStockType;
    /**
     * Stock-type choice with values 1, 2 and 3. Value 1 forces the full customer range, while 2
     * and 3 enable the customer range fields. The selected value is also sent to the report as
     * PARAM_STOCKTYPE.
     */
    private ABSRBBtnGroup btnGroupLaundryCustomerOwned;

    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    /**
     * Passed to the report as the PARAM_SHOW_SIZE string and also stored in the parameter record's
     * STRINGVALUE8 slot.
     */
    private JABSCheckBox cbShowSizeLevel;
    private JABSCheckBox cbSelections;
    /**
     * Chooses printPreview over print in MyThread. Its default comes from the workstation print
     * configuration for this report.
     */
    private JABSCheckBox cbPreview;

    /**
     * Used both to look up the saved print configuration in fillDefaults and to create the report
     * engine in MyThread, so both refer to the same report file.
     */
    private static final String reportName ="StockroomInventory.rpt";

    /**
     * Reads res right after super(f) returns. res is only set in initializeMainPanel, so that
     * method must already have run by then, or this line fails with a null res.
     */
    public ReportStockroomInventoryForm(Frame f) throws Exception
    {
        super(f);
        setTitle(res.getString("titleStockroomInventory"));
    }

    /**
     * Radio-group model that supplies three option values with their localized labels. It loads
     * its own copy of the bundle as a field initializer because it is created before the outer
     * form's texts are otherwise used by it.
     */
    private class LaundryCustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel
    {
    	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockroomInventoryForm_Res");

        LaundryCustomerOwnedRBBtnGroup()
        {
            // optionValues and optionText are parallel arrays, so index i pairs value i+1 with its
            // label. The values 1 to 3 are the ones the listener and actionOk switch on.
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbLaundry_Owned_N");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbLaundry_Owned_Y");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbCustomer_Owned");
        }
    }
    
    /**
     * Resets every criterion to its starting state. It must run after all widgets exist, because
     * it touches each of them. Suppliers and product groups start as an explicit range that spans
     * the whole list. Products, fabrics, colours and sizes start as "all". Stock type starts at 1
     * with customers disabled.
     */
    private void fillDefaults()
    {
        // When this server setting is true, the stockroom combo lists stockrooms without the
        // business-unit filter. Otherwise it is limited to stockrooms whose managedByBU matches
        // the current business unit's id.
        boolean inquiryStockSelection = ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSELECTIONS");
        
        SelectionCriteria sc = new SelectionCriteria();
        if(!inquiryStockSelection)
            sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);

        cmbFromStockroom.refresh(sc);

        // Unchecking "all" and enabling the range selects the first entry in From and the last in
        // To. The initial supplier range therefore covers every loaded supplier.
        cbAllSuppliers.setSelected(false);
        setSupplierSelectionEnabled(true);
        cbAllProductGroups.setSelected(false);
        setProductGroupSelectionEnabled(true);
        // Checked "all" boxes are paired with disabled, cleared fields, so actionOk uses the wide
        // fixed ranges for these criteria.
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbAllFabrics.setSelected(true);
        setFabricSelectionEnabled(false);
        cbAllColors.setSelected(true);
        setColorSelectionEnabled(false);
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);

        // Stock type 1 is the state in which the customer range is not used. The customer search
        // fields are cleared and disabled to match.
        btnGroupLaundryCustomerOwned.setSelectedValue(1);
        setCustomerSelectionEnabled(false);

        cbShowSizeLevel.setSelected(false);
        cbSelections.setSelected(false);

        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockroomInventory", reportName, ABSSettings.getWorkstationSettings());
        // When no print configuration is stored for this report and workstation, preview defaults
        // to on.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Keeps the customer controls consistent with the chosen stock type. Only events from
     * btnGroupLaundryCustomerOwned are handled, and values other than 1 to 3 change nothing.
     */
    private class MyRBChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if(evt.getSource() == btnGroupLaundryCustomerOwned)
            {
                switch(btnGroupLaundryCustomerOwned.getSelectedValue())
                {
                    // Stock type 1 never uses a customer range. The "all customers" box is checked
                    // and locked, and the search fields are cleared, so the user cannot enter a
                    // range that actionOk would ignore.
                    case 1:
                        cbAllCustomers.setSelected(true);
                        cbAllCustomers.setEnabled(false);
                        setCustomerSelectionEnabled(false);
                        break;
                    // Types 2 and 3 behave the same way. The "all" box is unlocked and unchecked,
                    // and both customer fields are enabled, so the user starts by entering an
                    // explicit customer range.
                    case 2:
                        cbAllCustomers.setSelected(false);
                        cbAllCustomers.setEnabled(true);
                        setCustomerSelectionEnabled(true);
                        break;
                    case 3:
                        cbAllCustomers.setSelected(false);
                        cbAllCustomers.setEnabled(true);
                        setCustomerSelectionEnabled(true);
                        break;
                }
            }
        }
    }

    /**
     * Switches the supplier range on or off. Disabling clears both combos first, so no stale
     * selection stays visible. Enabling selects index 0 in From and the last index in To. For
     * example, with 5 suppliers loaded it selects 0 and 4, a range over all of them.
     */
    private void setSupplierSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromSupplier.clearField();
            cmbToSupplier.clearField();
        }
        cmbFromSupplier.setEnabled(enabled);
        cmbToSupplier.setEnabled(enabled);
        if(enabled)
        {
            cmbFromSupplier.setSelectedIndex(0);
            cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize()-1);
        }
    }

    /**
     * Same pattern as the supplier range, applied to the product group combos: clear when
     * disabled, and select the first and last entries when enabled.
     */
    private void setProductGroupSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if(enabled)
        {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
        }
    }

    /**
     * Search fields have no list to preselect. Disabling empties them by setting a null object,
     * and enabling leaves them empty, so the user must search for both ends.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            srfFromProduct.setPersistentObject(null);
            srfToProduct.setPersistentObject(null);
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * Same clear-or-span pattern as the supplier range, for the fabric combos.
     */
    private void setFabricSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromFabric.clearField();
            cmbToFabric.clearField();
        }
        cmbFromFabric.setEnabled(enabled);
        cmbToFabric.setEnabled(enabled);
        if(enabled)
        {
            cmbFromFabric.setSelectedIndex(0);
            cmbToFabric.setSelectedIndex(cmbToFabric.getModel().getSize()-1);
        }
    }

    /**
     * Same clear-or-span pattern as the supplier range, for the colour combos.
     */
    private void setColorSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            cmbFromColor.clearField();
            cmbToColor.clearField();
        }
        cmbFromColor.setEnabled(enabled);
        cmbToColor.setEnabled(enabled);
        if(enabled)
        {
            cmbFromColor.setSelectedIndex(0);
            cmbToColor.setSelectedIndex(cmbToColor.getModel().getSize()-1);
        }
    }

    /**
     * Unlike the other combo helpers, this one changes the enabled state before clearing. A
     * disabled range still ends with both combos cleared, and an enabled range still spans the
     * first to the last entry.
     */
    private void setSizeSelectionEnabled(boolean enabled)
    {
        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);
        if(!enabled)
        {
    		cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        if(enabled)
        {
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
        }
    }

    /**
     * Same as the product helper: a disabled customer range holds no customers, and enabling
     * leaves both search fields for the user to fill in.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
    }
    
    
    /**
     * Builds every widget and its listener, lays them out in mainPanel, and finally applies the
     * defaults. res is assigned first because every label text below comes from it.
     */
    public void initializeMainPanel() throws Exception
    {
    	res = ABSResourceBundle.getBundle("ReportStockroomInventoryForm_Res");
    	
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromStockroom.setNotNull(true);
        // Each stockroom change reloads the supplier lists, because the suppliers offered depend
        // on the selected stockroom.
        cmbFromStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes -1 when nothing is selected. loadSupplierForStockRoom then refreshes the
                // supplier combos with that id instead of failing on a null item.
                loadSupplierForStockRoom(cmbFromStockroom.getSelectedItem() != null ? ((StockRoom) cmbFromStockroom.getSelectedItem()).getID() : -1);
            }
        });

        lblFromSupplier = new JLabel();
        lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
        cmbFromSupplier =  SupplierComboBox.createComboBox();
        cmbFromSupplier.setNotNull(true);
        cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToSupplier = new JLabel();
        lblToSupplier.setText(res.getString("lblToSupplier_Text"));
        cmbToSupplier =  SupplierComboBox.createComboBox();
        cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cmbToSupplier.setNotNull(true);
        // Ties the From and To supplier combos together through the base-class helper. The same
        // call follows every range pair below.
        linkFromToField(cmbFromSupplier, cmbToSupplier);

        cbAllSuppliers = new JABSCheckBox();
        cbAllSuppliers.setText(res.getString("cbAllSuppliers_Text"));
        cbAllSuppliers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
            }
        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);

        lblToProductGroup = new JLabel();
        // The To labels and every "all" check box reuse the supplier bundle keys
        // (lblToSupplier_Text and cbAllSuppliers_Text), so they all show the same texts.
        lblToProductGroup.setText(res.getString("lblToSupplier_Text"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);

        linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("cbAllSuppliers_Text"));
        cbAllProductGroups.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        // A single criteria object, requiring recordPassiveStock to be "Y", is shared by both
        // product search fields, so both ends of the range search the same product set.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("recordPassiveStock", 1, "Y", 9);

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // Both product fields are configured identically with type 'B' and the same allowed
        // merchandise types, so From and To can select from the same products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setAdditionalSelectionCriteria(sc);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblToSupplier_Text"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setAdditionalSelectionCriteria(sc);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAllSuppliers_Text"));
        cbAllProducts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromFabric = new JLabel();
        lblFromFabric.setText(res.getString("lblFromFabric_Text"));
        cmbFromFabric = FabricComboBox.createComboBox();
        cmbFromFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFabric.setNotNull(true);
        // The fabric, colour and size combos load their lists when they are created. Their models
        // are therefore filled before fillDefaults or a check-box change tries to select the first
        // and last entries.
        cmbFromFabric.refresh();

        lblToFabric = new JLabel();
        lblToFabric.setText(res.getString("lblToSupplier_Text"));
        cmbToFabric = FabricComboBox.createComboBox();
        cmbToFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFabric.setNotNull(true);
        cmbToFabric.refresh();

        linkFromToField(cmbFromFabric, cmbToFabric);

        cbAllFabrics = new JABSCheckBox();
        cbAllFabrics.setText(res.getString("cbAllSuppliers_Text"));
        cbAllFabrics.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setFabricSelectionEnabled(!cbAllFabrics.isSelected());
            }
        });

        lblFromColor = new JLabel();
        lblFromColor.setText(res.getString("lblFromColor_Text"));
        cmbFromColor = ColorComboBox.createComboBox();
        cmbFromColor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromColor.setNotNull(true);
        cmbFromColor.refresh();

        lblToColor = new JLabel();
        lblToColor.setText(res.getString("lblToSupplier_Text"));
        cmbToColor = ColorComboBox.createComboBox();
        cmbToColor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToColor.setNotNull(true);
        cmbToColor.refresh();

        linkFromToField(cmbFromColor, cmbToColor);

        cbAllColors = new JABSCheckBox();
        cbAllColors.setText(res.getString("cbAllSuppliers_Text"));
        cbAllColors.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setColorSelectionEnabled(!cbAllColors.isSelected());
            }
        });

        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);
        cmbFromSize.refresh();

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblToSupplier_Text"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);
        cmbToSize.refresh();

        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("cbAllSuppliers_Text"));
        cbAllSizes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        lblStockType = new JLabel();
        lblStockType.setText(res.getString("lblStockType_Text"));
        // The model builds the actual button group. Buttons 1 to 3 are fetched by their option
        // value when laying out the panel.
        btnGroupLaundryCustomerOwned = new LaundryCustomerOwnedRBBtnGroup().createABSRBBtnGroup();
        // Without this listener, changing the stock type would leave the customer controls in
        // their previous state.
        btnGroupLaundryCustomerOwned.addPropertyChangeListener(new MyRBChangeListener());

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer =  new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both customer fields use the same related-customer filter value, so From and To search
        // the same customer set.
        srfFromCustomer.setFilterForCustomerRelated(1);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToSupplier_Text"));
        srfToCustomer =  new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForCustomerRelated(1);


        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("cbAllSuppliers_Text"));
        cbAllCustomers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblShowLevelsSelection = new JABSFaddingLabel();
        lblShowLevelsSelection.setText(res.getString("lblShowLevels_Text"));

        cbShowSizeLevel = new JABSCheckBox();
        cbShowSizeLevel.setText(res.getString("cbShowSizeLevel_Text"));

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));



        // Layout grid: each criterion occupies one row, with From at column 2, To at column 6 and
        // its "all" box at column 9. The stock-type buttons stack in rows 9 to 11.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromStockroom, 2, 1);
        mainPanel.addComponent(cmbFromStockroom, 2, 2, 3, 1);

        mainPanel.addComponent(lblFromSupplier, 3, 1);
        mainPanel.addComponent(cmbFromSupplier, 3, 2, 3, 1);
        mainPanel.addComponent(lblToSupplier, 3, 5);
        mainPanel.addComponent(cmbToSupplier, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllSuppliers, 3, 9, 1, 1);

        mainPanel.addComponent(lblFromProductGroup, 4, 1);
        mainPanel.addComponent(cmbFromProductGroup, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 4, 5);
        mainPanel.addComponent(cmbToProductGroup, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 4, 9);

        mainPanel.addComponent(lblFromProduct, 5, 1);
        mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 5, 5);
        mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromFabric, 6, 1);
        mainPanel.addComponent(cmbFromFabric, 6, 2, 3, 1);
        mainPanel.addComponent(lblToFabric, 6, 5);
        mainPanel.addComponent(cmbToFabric, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllFabrics, 6, 9, 1, 1);

        mainPanel.addComponent(lblFromColor, 7, 1);
        mainPanel.addComponent(cmbFromColor, 7, 2, 3, 1);
        mainPanel.addComponent(lblToColor, 7, 5);
        mainPanel.addComponent(cmbToColor, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllColors, 7, 9, 1, 1);

        mainPanel.addComponent(lblFromSize, 8, 1);
        mainPanel.addComponent(cmbFromSize, 8, 2, 3, 1);
        mainPanel.addComponent(lblToSize, 8, 5);
        mainPanel.addComponent(cmbToSize, 8, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes, 8, 9, 1, 1);

        mainPanel.addComponent(lblStockType, 9, 1);
        mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(1),  9, 2, 3, 1);
        mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(2), 10, 2, 3, 1);
        mainPanel.addComponent(btnGroupLaundryCustomerOwned.getRBButton(3), 11, 2, 3, 1);

        mainPanel.addComponent(lblFromCustomer, 12, 1);
        mainPanel.addComponent(srfFromCustomer, 12, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 12, 5);
        mainPanel.addComponent(srfToCustomer, 12, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 12, 9, 1, 1);

        // The "show levels" and "miscellaneous" sections share row 13, side by side, with the
        // size-level box under the first and the selection and preview boxes under the second.
        mainPanel.addFilledComponent(lblShowLevelsSelection, 13, 1, 4, 1, 2);
        mainPanel.addComponent(cbShowSizeLevel, 14, 2, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 13, 5, 5, 1, 2);
        mainPanel.addComponent(cbSelections, 14, 6, 2, 1);
        mainPanel.addComponent(cbPreview, 15, 6, 2, 1);

        // Called last because it reads and sets widgets created above. It also needs
        // cmbFromStockroom to exist before it refreshes the stockroom list.
        fillDefaults();
    }
 
    /**
     * Validates the criteria in a fixed order (stockroom, supplier, product group, product, size,
     * fabric, colour, customer). It shows the first error found and returns false. On success it
     * converts every range to a pair of bounds, starts MyThread and returns true.
     */
    public boolean actionOk()
    {
        // The stockroom has no "all" option. A missing stockroom always stops the report.
        if(cmbFromStockroom.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgStockroom"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The report receives the stockroom code, not its id. The id is used only to load
        // suppliers.
        String stockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();

        int minSupplier;
        int maxSupplier;
        // For an explicit range, both ends are required and From must not exceed To. Supplier
        // numbers are compared as integers, so 12 to 100 is accepted.
        if(!cbAllSuppliers.isSelected())
        {
            // minSupplier
            if(cmbFromSupplier.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Supplier"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSupplier = ((Supplier)cmbFromSupplier.getSelectedItem()).getSupplierNumber();

            // maxSupplier
            if(cmbToSupplier.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Supplier"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSupplier = ((Supplier)cmbToSupplier.getSelectedItem()).getSupplierNumber();

            if(maxSupplier < minSupplier)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Supplier1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With "all" suppliers checked, the fixed bounds 0 and 999999 are sent instead of the
            // combo values.
            minSupplier = 0;
            maxSupplier = 999999;
        }

        String minProductGroup;
        String maxProductGroup;
        if(!cbAllProductGroups.isSelected())
        {
            // minProductGroup
            if(cmbFromProductGroup.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

            // maxProductGroup
            if(cmbToProductGroup.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();

            // Codes are compared with String.compareTo, which works character by character. For
            // example, From "A9" and To "A10" is rejected because '9' sorts after '1'.
            if(minProductGroup.compareTo(maxProductGroup) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With "all" checked, the code range becomes " " to "ZZZZZZ". A space sorts before
            // digits and letters. Product, size and colour use twelve Z characters, while product
            // group and fabric use six.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        String minProduct;
        String maxProduct;
        if(!cbAllProducts.isSelected())
        {
            // minProduct
            if(srfFromProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();

            // maxProduct
            if(srfToProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();

            if(minProduct.compareTo(maxProduct) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        String minSize;
        String maxSize;
        // Sizes are validated before fabrics, so a bad size range is reported first even though
        // the fabric row appears above it in the dialog.
        if(!cbAllSizes.isSelected())
        {
            // minSize
            if(cmbFromSize.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Size"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();

            // maxSize
            if(cmbToSize.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Size"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();

            if(minSize.compareTo(maxSize) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Size1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }

        String minFabric;
        String maxFabric;
        if(!cbAllFabrics.isSelected())
        {
            // minFabric
            if(cmbFromFabric.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Fabric"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFabric = ((Fabric)cmbFromFabric.getSelectedItem()).getCode();

            // maxFabric
            if(cmbToFabric.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Fabric"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxFabric = ((Fabric)cmbToFabric.getSelectedItem()).getCode();

            if(minFabric.compareTo(maxFabric) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Fabric1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minFabric = " ";
            maxFabric = "ZZZZZZ";
        }

        String minColor;
        String maxColor;
        if(!cbAllColors.isSelected())
        {
            // minColor
            if(cmbFromColor.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Color"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minColor = ((Color)cmbFromColor.getSelectedItem()).getCode();

            // maxColor
            if(cmbToColor.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Color"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxColor = ((Color)cmbToColor.getSelectedItem()).getCode();

            if(minColor.compareTo(maxColor) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Color1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minColor = " ";
            maxColor = "ZZZZZZZZZZZZ";
        }

        int stockType = btnGroupLaundryCustomerOwned.getSelectedValue();

        long minCustomer;
        long maxCustomer;
        // Only stock types 2 and 3 read the customer fields. Customer numbers are compared
        // numerically, like suppliers.
        if(stockType == 2
            || stockType == 3)
        {
            if(!cbAllCustomers.isSelected())
            {
                // minCustomer
                if(srfFromCustomer.getSelectedCustomer() == null)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Customer"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();

                // maxCustomer
                if(srfToCustomer.getSelectedCustomer() == null)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();

                if(maxCustomer < minCustomer)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer1"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            else
            {
                minCustomer = 0;
                maxCustomer = 999999999l;
            }
        }
        else
        {
            // Stock type 1 always sends the full customer range 0..999999999, whatever the
            // customer fields hold.
            minCustomer = 0;
            maxCustomer = 999999999l;
        }

        boolean showSize = cbShowSizeLevel.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        
        Language language = null;

        // recupero lingua
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try{
            // Reloads the language from the server before reading its code. Any exception is
            // ignored, so the code then comes from the object chosen above.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }catch (Exception e) {}
        String languageCode = language.getCode();
        
        try
        {
            // Only plain values are passed to the thread, so run never reads the dialog's widgets.
            new MyThread(stockroom, minSupplier, maxSupplier, minProductGroup, maxProductGroup, minProduct, maxProduct, minSize, maxSize, 
            		minFabric, maxFabric, minColor, maxColor, stockType, minCustomer, maxCustomer, showSize, selections, preview, languageCode).start();
            return true;
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }

        // Reached only when creating or starting the thread throws. The error has already been
        // handed to ExceptionHandler, and the dialog reports failure.
        return false;
    }

    /**
     * Reloads both supplier combos for the given stockroom id. It then selects the first entry in
     * From and the last in To, so the new list is covered end to end.
     */
    public void loadSupplierForStockRoom(long stockroomID){
        cmbFromSupplier.refresh(stockroomID);
        // The count checks skip the selection when the stockroom has no suppliers, which avoids
        // selecting an index that does not exist.
        if(cmbFromSupplier.getItemCount() > 0){
            cmbFromSupplier.setSelectedIndex(0);
        }
        cmbToSupplier.refresh(stockroomID);
        if(cmbToSupplier.getItemCount() > 0){
            cmbToSupplier.setSelectedIndex(cmbToSupplier.getItemCount()-1);
        }
    }

    /**
     * Runs the report off the calling thread. It holds a copy of every validated criterion taken
     * when actionOk started it.
     */
    private class MyThread extends Thread
    {
        String stockroom;
        int minSupplier;
        int maxSupplier;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        String minSize;
        String maxSize;
        String minFabric;
        String maxFabric;
        String minColor;
        String maxColor;
        int stockType;
        long minCustomer;
        long maxCustomer;
        boolean showSize;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread(String stockroom, int minSupplier, int maxSupplier, String minProductGroup, String maxProductGroup, 
        		String minProduct, String maxProduct, 
        		String minSize, String maxSize, 
        		String minFabric, String maxFabric, 
        		String minColor, String maxColor, 
        		int stockType, long minCustomer, long maxCustomer, boolean showSize, boolean selections, boolean preview, 
        		String languageCode) throws RemoteException
        {
            // As a daemon thread, a report still running does not keep the JVM alive on shutdown.
            setDaemon(true);
            this.stockroom = stockroom;
            this.minSupplier = minSupplier;
            this.maxSupplier = maxSupplier;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minFabric = minFabric;
            this.maxFabric = maxFabric;
            this.minColor = minColor;
            this.maxColor = maxColor;
            this.stockType = stockType;
            this.minCustomer = minCustomer;
            this.maxCustomer = maxCustomer;
            this.showSize = showSize;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Sets the engine parameters, stores a ReportParam record on the server, passes its run id
         * to the engine, and then prints or previews. Any exception, including one from the
         * user-profile load, goes to ExceptionHandler.
         */
        public void run()
        {
          try
          {
            ReportEngineNew ren = new ReportEngineNew(reportName);

            // All engine parameters are strings. Booleans become "true" or "false", and numbers
            // are written in decimal, so 999999 is sent as "999999".
            ren.setParameter("{?PARAM_STOCKROOM}", String.valueOf(stockroom));
            ren.setParameter("{?PARAM_MIN_SUPPLIER}", String.valueOf(minSupplier));
            ren.setParameter("{?PARAM_MAX_SUPPLIER}", String.valueOf(maxSupplier));
            ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
            ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
            ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
            ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
            ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
            ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
            ren.setParameter("{?PARAM_MIN_FABRIC}", String.valueOf(minFabric));
            ren.setParameter("{?PARAM_MAX_FABRIC}", String.valueOf(maxFabric));
            ren.setParameter("{?PARAM_MIN_COLOR}", String.valueOf(minColor));
            ren.setParameter("{?PARAM_MAX_COLOR}", String.valueOf(maxColor));
            ren.setParameter("{?PARAM_STOCKTYPE}", String.valueOf(stockType));
            ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomer));
            ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomer));
            ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSize));
            ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
            // The plant name is read from the current business unit at run time, not captured by
            // actionOk.
            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

            // Only part of the criteria is stored in the record. Product group and colour bounds
            // reach the report only through the engine parameters set above.
            ReportParam rp = new ReportParam(0L);
            rp.setNumberValue(stockType); //NUMBERVALUE
            rp.setNumber1Value(minSupplier); //NUMBER1VALUE
            rp.setNumber2Value(maxSupplier); //NUMBER2VALUE
            rp.setNumber3Value(minCustomer); //NUMBER3VALUE
            rp.setNumber4Value(maxCustomer); //NUMBER4VALUE
            // Loads the current user's profile from the server to store the id of that user's
            // group. If the load fails, the outer catch handles it and no report runs.
            rp.setNumber8Value(((SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class)).getUserGroup().getID());
            // Stores the current business unit's id in the numeric slot after the user-group id.
            rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
            rp.setStringValue(languageCode); //STRINGVALUE
            rp.setStringValue1(minProduct); //STRINGVALUE1
            rp.setStringValue2(maxProduct); //STRINGVALUE2
            rp.setStringValue3(minSize); //STRINGVALUE3
            rp.setStringValue4(maxSize); //STRINGVALUE4
            rp.setStringValue5(minFabric); //STRINGVALUE5
            rp.setStringValue6(maxFabric); //STRINGVALUE6
            rp.setStringValue7(stockroom); //STRINGVALUE7
            rp.setStringValue8(String.valueOf(showSize)); //STRINGVALUE8
            // createReportParams takes a list, here holding the single record for this run.
            ArrayList parameters = new ArrayList();
            parameters.add(rp);
            // If saving the parameters fails, the error is reported and the report is not run.
            long reportRunID = -1;
            try{
                reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            }catch(Exception e){
                ExceptionHandler.handle(e);
                return;
            }
            // The id returned by the server is passed to the report. When storing fails, run has
            // already returned, so this line is never reached with -1.
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

            // The preview flag captured from the check box decides between direct printing and a
            // preview window.
            if(!preview)
                PrintingEngineManager.getInstance().print(ren);
            else
                PrintingEngineManager.getInstance().printPreview(ren);
          }
          catch(Exception e)
          {
            // Handles any other failure while building or running the report. The thread then ends
            // without a report.
            ExceptionHandler.handle(e);
          }
        }
    }
}
