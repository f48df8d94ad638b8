/*
 * Builds a selection dialog for a purchase amounts report, collects range filters from it and runs
 * the report on a background thread. initializeMainPanel creates the widgets, wires each "All"
 * checkbox and each combo to the enable and check helpers, lays everything out and ends with
 * fillDefaults. The helpers cascade: one chosen business unit unlocks stockroom filtering, and one
 * chosen product group unlocks product filtering. actionOk validates every range, replaces ticked
 * "All" choices with fixed bounds, picks the report language and hands all values to MyThread,
 * which sets the report parameters and then prints or previews.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The widget fields are created in initializeMainPanel, not in the constructor, so none of the
 * helpers below may run before that method has built them.
 */
public class ReportPurchaseAmntsPerProdPerSupplForm extends ABSReportFormSelectionDialog {
    /**
     * Bundle for every label and message. It is assigned only in initializeMainPanel and is also
     * read by SelectionLevelRBBtnGroup, which is why that group is an inner class of this dialog.
     */
    ABSResourceBundle res;
    
    /**
     * Section headings placed across the whole grid width, one above the filters and one above the
     * options.
     */
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
	
    private JLabel lblFromBusinessUnit, lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;
    /**
     * Ticked means no business unit range is sent; unticked enables the from and to combos.
     */
    private JABSCheckBox cbAllBusinessUnits;
    
    private JLabel lblFromStockroom, lblToStockroom;
    private StockRoomComboBox cmbFromStockroom, cmbToStockroom;
    /**
     * Starts ticked and disabled; checkBUSelection only enables it while one business unit is
     * chosen.
     */
    private JABSCheckBox cbAllStockrooms;
    
    /**
     * The month and year spinners give the last month of the report window; run derives the first
     * month from them.
     */
    private JLabel lblTillYear;
    private JABSSpinField dfTillYear;
    
    private JLabel lblTillMonth;
    private JABSSpinField dfTillMonth;
    
    private JLabel lblFromSupplier, lblToSupplier;
    private SupplierComboBox cmbFromSupplier, cmbToSupplier;
    private JABSCheckBox cbAllSuppliers;
    
    private JLabel lblFromProductGroup, lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup, cmbToProductGroup;
    /**
     * Starts unticked, so the product group range is active by default.
     */
    private JABSCheckBox cbAllProductGroups;
    
    private JLabel lblFromProduct, lblToProduct;
    private JABSProductSearchField srfFromProduct, srfToProduct;
    /**
     * Starts ticked and disabled; checkProductGroupSelection only enables it while one product
     * group is chosen.
     */
    private JABSCheckBox cbAllProducts;
    
    private JLabel lblTypeOfMerchandise;
    private JABSCheckBox cbGarments,cbNonGarments,cbEmblems, cbSales, cbAllMerchandiseTypes;
    
    /**
     * Holds the values 1, 2 and 3 defined in SelectionLevelRBBtnGroup, which are passed unchanged
     * as the selection level parameter.
     */
    private ABSRBBtnGroup rbSelectionLevel;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    
    /**
     * Serves both as the key for the stored print configuration in fillDefaults and as the report
     * that ReportEngineNew loads in run, so the two always refer to the same report.
     */
    private static final String reportName = "PurchaseAmountsPerProductPerSupplier.rpt";
	
    public ReportPurchaseAmntsPerProdPerSupplForm(Frame f) throws Exception{
	super(f);
	// res is assigned only in initializeMainPanel, so this line needs that method to have run
	// already, or getString would be called on a null bundle.
	setTitle(res.getString("titleReportPurchaseAmntsPerProdPerSuppl"));
    }
    
	
    /**
     * Puts every filter into its starting state. Business units and product groups start as
     * enabled ranges that span their whole lists, while stockrooms, suppliers, products and
     * merchandise types start on "All". The stockroom and product "All" boxes also start disabled,
     * because they unlock only when one business unit or one product group is chosen.
     */
    private void fillDefaults(){
    	// The business unit combos are reloaded before setBusinessUnitSelectionEnabled picks the
    	// first and last entries, so those indexes point into the fresh lists.
    	cmbFromBusinessUnit.refresh(null);
        cmbToBusinessUnit.refresh(null);
        cbAllBusinessUnits.setSelected(false);
        setBusinessUnitSelectionEnabled(true);
        cbAllStockrooms.setSelected(true);
        cbAllStockrooms.setEnabled(false);
        setStockroomSelectionEnabled(false);
        
        // The window end defaults to the current month and year, so the report covers the twelve
        // months up to and including this month.
        int m = ABSUtil.getMonthNumber(Calendar.getInstance().getTime());
		int y = ABSUtil.getYearNumber(Calendar.getInstance().getTime());
		dfTillYear.setIntValue(y);
		dfTillMonth.setIntValue(m);
        
        // The supplier lists are loaded here even though they start disabled, because
        // setSupplierSelectionEnabled only selects entries and does not reload the lists.
        cmbFromSupplier.refresh();
        cmbToSupplier.refresh();
        cbAllSuppliers.setSelected(true);
        setSupplierSelectionEnabled(false);
        
        // Enabling the group range also runs checkProductGroupSelection, which keeps the product
        // row locked unless the first and last groups are equal.
        cbAllProductGroups.setSelected(false);
        setProductGroupSelectionEnabled(true);
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(false);
        setProductSelectionEnabled(false);
        
        
        cbAllMerchandiseTypes.setSelected(true);
        setMerchandiseTypeSelectionEnabled(false);
        
        // Selects the product level, the first value defined in SelectionLevelRBBtnGroup.
        rbSelectionLevel.setSelectedValue(1);
        cbSelections.setSelected(true);
        
        // Preview follows the print configuration saved for this report and workstation; if none
        // is saved, preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportPurchaseAmntsPerProdPerSuppl",reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc!=null?fpc.isPreview():true); 

    }
    
    /**
     * Turning the range off clears both ends and forces the stockroom row back to "All", because
     * stockroom filtering depends on a business unit choice. Turning it on selects the first and
     * last list entries, the widest range in list order. checkBUSelection then recomputes whether
     * stockrooms may be filtered.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled){
        if(!enabled){
        	cmbFromBusinessUnit.clearField();
        	cmbToBusinessUnit.clearField();
        	cbAllStockrooms.setSelected(true);
        	cbAllStockrooms.setEnabled(false);
            setStockroomSelectionEnabled(false);
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        
        if(enabled){
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
        }
        checkBUSelection();
    }
    
    /**
     * Runs on every action of either business unit combo. It always resets the stockroom row to
     * "All", locked and cleared, and re-enables only the "All" box when both ends hold equal
     * items. Example: from A to A unlocks the box, while from A to B keeps it locked. If either
     * end is null it returns with stockrooms locked.
     */
    public void checkBUSelection() {
        cbAllStockrooms.setSelected(true);
        cbAllStockrooms.setEnabled(false);

    	setStockroomSelectionEnabled(false);
		setStockroomSelectionEnabled(false);
        if (cmbFromBusinessUnit.getSelectedItem() == null || cmbToBusinessUnit.getSelectedItem() == null) {
            return;
        } else {
            // equals is called on the from item, which the null check above guarantees is present.
            if (cmbFromBusinessUnit.getSelectedItem().equals(cmbToBusinessUnit.getSelectedItem())) {
            	cbAllStockrooms.setEnabled(true);
            }
        }
    }
    
    /**
     * Disabling clears both stockroom ends. Enabling loads the stockrooms filtered by the from
     * business unit's ID; since the "All" box is only unlocked when both ends are equal, that ID
     * is the one chosen unit. If either business unit end is null, the combos are enabled but not
     * reloaded.
     */
    private void setStockroomSelectionEnabled(boolean enabled){
    	if(!enabled){
    		cmbFromStockroom.clearField();
    		cmbToStockroom.clearField();
    	}	
    	cmbFromStockroom.setEnabled(enabled);
    	cmbToStockroom.setEnabled(enabled);
    	
    	if(enabled){
    		
    		if (cmbFromBusinessUnit.getSelectedItem() == null || cmbToBusinessUnit.getSelectedItem() == null) return;
            
    		SelectionCriteria sc = new SelectionCriteria();
    		sc.addCondition("managedByBU", 1, Long.valueOf(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID()), 9);	
    		cmbFromStockroom.refresh(sc);
    		cmbToStockroom.refresh(sc);
    		// The default stockroom range is the whole filtered list, from its first entry to its
    		// last.
    		cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize()-1);
    	}
    }
    
    /**
     * Follows the same pattern as the business units but has no dependent row: off clears both
     * ends, and on spans the list from the first entry to the last.
     */
    private void setSupplierSelectionEnabled(boolean enabled){
        if(!enabled){
        	cmbFromSupplier.clearField();
        	cmbToSupplier.clearField();
        }
        cmbFromSupplier.setEnabled(enabled);
        cmbToSupplier.setEnabled(enabled);
        
        if(enabled){
            cmbFromSupplier.setSelectedIndex(0);
            cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize()-1);
        }
    }
    
    /**
     * Mirrors setBusinessUnitSelectionEnabled for product groups. The dependent row is the product
     * row, which is reset to "All" and locked when the group range is turned off.
     */
    private void setProductGroupSelectionEnabled(boolean enabled){
        if(!enabled){
        	cmbFromProductGroup.clearField();
        	cmbToProductGroup.clearField();
        	cbAllProducts.setSelected(true);
        	cbAllProducts.setEnabled(false);
            setProductSelectionEnabled(false);
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        
        if(enabled){
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
        }
        checkProductGroupSelection();
    }
    
    /**
     * Product counterpart of checkBUSelection, run on every product group combo action. Any group
     * change resets the product row to "All" and clears it, and its "All" box unlocks only when
     * both group ends hold the same group.
     */
    public void checkProductGroupSelection() {
    	 cbAllProducts.setSelected(true);
    	 cbAllProducts.setEnabled(false);
    	 setProductSelectionEnabled(false);
		 setProductSelectionEnabled(false);
         if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null) {
             return;
         } else {
             if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())) {
             	cbAllProducts.setEnabled(true);
             }
         }
    }
    
    /**
     * Enabling limits both product search fields to the from group's ID, which equals the to group
     * whenever the product "All" box could be unticked, and it does nothing if either group end is
     * null. Disabling passes -1L to both filters, then clears and disables both fields.
     */
    private void setProductSelectionEnabled(boolean enabled){
    	
    	if(enabled){
    		if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null) return;
    		srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
        	srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
    	}else {
    		srfFromProduct.setFilterForProductGroup(-1L);
            srfToProduct.setFilterForProductGroup(-1L);
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
    	}
    }
        
    /**
     * Re-ticks all four types whichever way it is called, so unticking "All" starts with every
     * type checked and the user removes the unwanted ones. Ticking "All" again restores all four
     * and locks them.
     */
    private void setMerchandiseTypeSelectionEnabled(boolean enabled){
        cbGarments.setSelected(true);
        cbNonGarments.setSelected(true);
        cbEmblems.setSelected(true);
        cbSales.setSelected(true);
        cbNonGarments.setEnabled(enabled);
        cbGarments.setEnabled(enabled);
        cbEmblems.setEnabled(enabled);
        cbSales.setEnabled(enabled);
        
    }
    
    @Override
    public void initializeMainPanel() throws Exception{
        // The bundle is loaded first because every label below and the selection level group read
        // it.
        res = ABSResourceBundle.getBundle("ReportPurchaseAmntsPerProdPerSupplForm_Res");
        
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));
        
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A change to either end re-checks whether the stockroom row may unlock.
        cmbFromBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkBUSelection();
            }
        });

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkBUSelection();
            }
        });
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Ticking "All" disables the range and unticking enables it, through the negated flag.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });
        
        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setNotNull(true);
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("lblTo"));
        
        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setNotNull(true);
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromStockroom, cmbToStockroom);
         
        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("lblAll"));
        cbAllStockrooms.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Unticking loads the stockrooms of the chosen business unit; ticking clears and
            	// locks both ends.
            	setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
            }
        });
               
        lblTillYear = new JLabel();
        lblTillYear.setText(res.getString("lblTillYear_Text"));
        
        dfTillYear = new JABSSpinField();
        dfTillYear.setMinMaxValues(1980, 2099);
        lblTillYear.setLabelFor(dfTillYear);
		
        dfTillMonth = new JABSSpinField();
        // The month limits match the wrap-around in run, where only month 12 is handled as a
        // special case.
        dfTillMonth.setMinMaxValues(1, 12);
        
        lblFromSupplier = new JLabel();
        lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
        
        cmbFromSupplier = SupplierComboBox.createComboBox();
        cmbFromSupplier.setNotNull(true);
        cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToSupplier = new JLabel();
        lblToSupplier.setText(res.getString("lblTo"));
        
        cmbToSupplier = SupplierComboBox.createComboBox();
        cmbToSupplier.setNotNull(true);
        cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromSupplier , cmbToSupplier);
        
        cbAllSuppliers = new JABSCheckBox();
        cbAllSuppliers.setText(res.getString("lblAll"));
        cbAllSuppliers.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Suppliers have no dependent row, so this only toggles the two supplier combos.
            	setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
            }
        });
        
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // As with the business unit listeners, a change to either group end may lock or unlock the
        // product row.
        cmbFromProductGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	 checkProductGroupSelection();
            }
        });
        
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	 checkProductGroupSelection();
            }
        });
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Unticking "All" here makes the group range span the whole list and re-checks the
            	// product row.
            	setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });
         
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // Both product fields accept the same four merchandise type codes that run can send in the
        // type parameter.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
               
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Unticking filters both product fields by the chosen group; ticking clears them.
            	setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

		lblTypeOfMerchandise = new JLabel();
        lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
        
        cbNonGarments = new JABSCheckBox();
        cbNonGarments.setText(res.getString("cbNonGarments_Text"));
        
        cbGarments = new JABSCheckBox();
        cbGarments.setText(res.getString("cbGarments_Text"));
        
        cbSales = new JABSCheckBox();
        cbSales.setText(res.getString("cbSales_Text"));
        
        cbEmblems= new JABSCheckBox();
        cbEmblems.setText(res.getString("cbEmblems_Text"));
         
        cbAllMerchandiseTypes = new JABSCheckBox();
        cbAllMerchandiseTypes.setText(res.getString("lblAll"));
        cbAllMerchandiseTypes.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Ticking "All" re-ticks and locks the four type boxes; unticking unlocks them,
            	// still ticked.
            	setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
            }
        });

        
        //----Selection Level----//
        rbSelectionLevel = new ReportPurchaseAmntsPerProdPerSupplForm.SelectionLevelRBBtnGroup().createABSRBBtnGroup();
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        // Grid rows follow the order in which actionOk validates the filters, with one row per
        // criterion and its "All" box in the last column.
        mainPanel = new ABSGridBagPanel();
        
        //------Main Selection-----//
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 2, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 2, 5, 1, 1);
        mainPanel.addComponent(cmbToBusinessUnit , 2, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 2, 9, 1, 1);
              
        mainPanel.addComponent(lblFromStockroom, 3, 1);
        mainPanel.addComponent(cmbFromStockroom, 3, 2 , 3, 1);
        mainPanel.addComponent(lblToStockroom, 3, 5);
        mainPanel.addComponent(cmbToStockroom , 3, 6 , 3, 1);
        mainPanel.addComponent(cbAllStockrooms, 3, 9, 1, 1);
        
        mainPanel.addComponent(lblTillYear, 4, 1);
        // Month comes before year, and both fields share the single year label.
        mainPanel.addComponent(dfTillMonth, 4, 2, 1, 1);
        mainPanel.addComponent(dfTillYear, 4, 3, 1, 1);
     
        mainPanel.addComponent(lblFromSupplier, 5, 1);
        mainPanel.addComponent(cmbFromSupplier, 5, 2, 3, 1);
        mainPanel.addComponent(lblToSupplier, 5, 5);
        mainPanel.addComponent(cmbToSupplier , 5, 6 , 3, 1);
        mainPanel.addComponent(cbAllSuppliers, 5, 9, 1, 1);
        
        mainPanel.addComponent(lblFromProductGroup, 6, 1);
        mainPanel.addComponent(cmbFromProductGroup, 6, 2 , 3, 1);
        mainPanel.addComponent(lblToProductGroup, 6, 5);
        mainPanel.addComponent(cmbToProductGroup , 6, 6 , 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 6, 9, 1, 1);
        
        mainPanel.addComponent(lblFromProduct, 7, 1);
        mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 7, 5);
        mainPanel.addComponent(srfToProduct , 7, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);
        
        mainPanel.addComponent(lblTypeOfMerchandise, 8, 1);
        mainPanel.addComponent(cbNonGarments, 8, 2, 1, 1);
        mainPanel.addComponent(cbGarments, 8 , 3 , 1, 1);
        mainPanel.addComponent(cbSales, 8 , 6 , 2, 1);
        mainPanel.addComponent(cbEmblems, 8 , 8 , 1, 1);
        mainPanel.addComponent(cbAllMerchandiseTypes, 8, 9, 1, 1);


      //-----Selection Level-----//
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 9, 1, 9, 1, 2);
        // The three selection level buttons are stacked beside the selections and preview boxes.
        mainPanel.addComponent(rbSelectionLevel.getRBButton(1), 10, 2);
        mainPanel.addComponent(rbSelectionLevel.getRBButton(2), 11, 2);
        mainPanel.addComponent(rbSelectionLevel.getRBButton(3), 12, 2);
        mainPanel.addComponent(cbSelections, 10, 6, 3, 1);
        mainPanel.addComponent(cbPreview, 11, 6, 3, 1);

        
        // Defaults are applied last, because they call the enable helpers, which touch every
        // widget and trigger logic that needs the listeners to exist.
        fillDefaults();        
	}
	
    @Override
    public boolean actionOk() {
    	String minBU;
		String maxBU;
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			} else {
				minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			}
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			} else {
				maxBU = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			}
			// Codes are compared as strings, so a range from "B10" to "B9" passes this check
			// because "B10" sorts first.
			if (minBU.compareTo(maxBU) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		} else {
			// When "All" is ticked these fixed strings replace real codes, and the report receives
			// them exactly as it receives chosen codes.
			minBU = " ";
			maxBU = "ZZZZZZ";
		}
		
		String minStockroom;
		String maxStockroom;
		// Stockroom ends can only be set when one business unit is chosen, so any stockroom range
		// always lies within that unit.
		if (!cbAllStockrooms.isSelected()) {
			if (cmbFromStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			} else {
				minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
			}
			 
			if (cmbToStockroom.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			} else {
				maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
			}
			if (minStockroom.compareTo(maxStockroom) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		} else {
			minStockroom = " ";
			maxStockroom = "ZZZZZZZZZZZZ";
		}
      
        // Month and year are read without further checks; the spinner limits are their only
        // bounds.
        int year = dfTillYear.getIntValue();
        int month = dfTillMonth.getIntValue();
      
        int minSupplierCode;
        int maxSupplierCode;
        if(!cbAllSuppliers.isSelected()){

            if(cmbFromSupplier.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSupplier"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else minSupplierCode = ((Supplier)cmbFromSupplier.getSelectedItem()).getSupplierNumber();
            if(cmbToSupplier.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else maxSupplierCode = ((Supplier)cmbToSupplier.getSelectedItem()).getSupplierNumber();
            // Suppliers are compared by number rather than as strings, unlike the other ranges.
            if(minSupplierCode > maxSupplierCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }else{
            // These fixed numbers take the place of supplier numbers when "All" is ticked.
            minSupplierCode = 0;
            maxSupplierCode = 999999;
        }
        
        String minProductGroup;
        String maxProductGroup;
        if(!cbAllProductGroups.isSelected()){

            if(cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            if(cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            } else maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            if(minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }else{
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
		
        String minProduct;
		String maxProduct;
		// Products are read from the search fields instead of combos, but they follow the same
		// both-ends-required and ordering rules.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			} else {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			}
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			} else {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			}
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
        
        
        boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
        boolean type_Sales;
				
		// At least one type must stay ticked. This guarantees that run always builds a non-empty
		// type list before it strips the leading comma.
		if (!cbAllMerchandiseTypes.isSelected()) 
		{
			type_Garments = cbGarments.isSelected();
			type_NonGarments = cbNonGarments.isSelected();
			type_Emblems = cbEmblems.isSelected();
            type_Sales = cbSales.isSelected();
			
			if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
				return false;
			}
					
		} else 
		{
			type_Garments = true;
			type_NonGarments = true;
			type_Emblems = true;
            type_Sales = true;
		} 		
		
		// Both flags are read here on the dialog thread so the background thread gets fixed
		// values.
		boolean selections = cbSelections.isSelected(); 
		boolean preview = cbPreview.isSelected(); 
	   
		//----Get the language-----//
		Language language = null;
		// Descriptions use the user's current language when it is marked for translation;
		// otherwise they use the language of the current business unit's plant.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
			language = ABSSettings.getCurrentLanguage();
		}else{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	
		}

		try{
			// The language is reloaded by ID through the customer manager. If that fails, the
			// error is handled and the object from the settings is kept, so its code is still
			// sent.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		String languageCode = language.getCode();
        // The thread is started but not joined, so the dialog does not wait for the report. This
        // catch only sees failures while building or starting the thread.
        try {
			new MyThread(
					minBU,
					maxBU,
				    minStockroom, maxStockroom,
					year, month,
					minSupplierCode, maxSupplierCode,
					minProductGroup, maxProductGroup,
					minProduct, maxProduct,
					type_Garments, type_NonGarments,type_Emblems, type_Sales, 
					rbSelectionLevel.getSelectedValue(),
                    selections, preview, languageCode).start();
		}catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		} 
		
		return true;
    }
    
    /**
     * Defines the three selection levels in array order: 1 for product, 2 for product group and 3
     * for supplier. Only the value reaches the report; the text is the button label from res.
     */
    public class SelectionLevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		public SelectionLevelRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1; 	optionText[0] = res.getString("rbProductLevel");
			optionValues[1] = 2; 	optionText[1] = res.getString("rbProductGroupLevel");
			optionValues[2] = 3; 	optionText[2] = res.getString("rbSupplierLevel");
		}
	};
	
	/**
	 * Keeps its own copy of every value read from the dialog, so run never reads the widgets from
	 * this background thread. Apart from these copies it reads only ABSSettings, for the plant
	 * name.
	 */
	private class MyThread extends Thread {	
		String minBU;
		String maxBU;
		String minStockroom;
		String maxStockroom;
		int year;
		int month;
		int minSupplierCode;
		int maxSupplierCode;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
        boolean type_Sales;
		
		int selectionLevel;
        boolean selections;
        boolean preview;
        String languageCode;
		
		 MyThread(
				String minBU, String maxBU,
                String minStockroom, String maxStockroom, int year, int month,
                int minSupplierCode, int maxSupplierCode,
                String minProductGroup, String maxProductGroup,
                String minProduct, String maxProduct,
                boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, 
				int selectionLevel, boolean selections, boolean preview, String languageCode) throws RemoteException {
				// Runs as a daemon thread, so an unfinished report does not keep the JVM alive
				// when the application exits.
				setDaemon(true);
				this.minBU = minBU;
				this.maxBU = maxBU;
				this.minStockroom = minStockroom;
				this.maxStockroom = maxStockroom;
				this.year = year;
				this.month = month;
				this.minSupplierCode = minSupplierCode;
				this.maxSupplierCode = maxSupplierCode;
				this.minProductGroup = minProductGroup;
				this.maxProductGroup = maxProductGroup;
				this.minProduct = minProduct;
				this.maxProduct = maxProduct;
				
				this.type_Emblems = type_Emblems;
				this.type_Garments = type_Garments; 
				this.type_NonGarments = type_NonGarments;
                this.type_Sales = type_Sales;
				
				this.selectionLevel = selectionLevel;
				this.selections = selections;
			    this.preview = preview;
				this.languageCode = languageCode;
		}
		
		/**
		 * Loads the report named by reportName, sets each range as a pair of string parameters,
		 * then prints or previews according to the preview flag. Any failure goes to
		 * ExceptionHandler, and nothing is reported back to the dialog.
		 */
		public void run() {				
			try {	
				ReportEngineNew ren = new ReportEngineNew(reportName);
					
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}",String.valueOf(minBU));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}",String.valueOf(maxBU));
				ren.setParameter("{?PARAM_MIN_STOCKROOM}",String.valueOf(minStockroom));
				ren.setParameter("{?PARAM_MAX_STOCKROOM}",String.valueOf(maxStockroom));
				
				// For months 1 to 11 the window starts one month later in the previous year. For
				// example, month 5 of year Y gives month 6 of year Y-1 up to month 5 of year Y,
				// which is twelve months in total.
				int minMonth = 0;
				// December wraps to January instead of month 13. The lower year then stays the
				// same year, so month 12 of year Y gives month 1 of year Y up to month 12 of year
				// Y.
				if(month == 12){
					minMonth = 1;
				}else{
					minMonth = month +1;				
				}
				int minYear =  month == 12 ? year : year - 1;
								
				// Year and month are sent as separate bounds, so the report receives both pairs
				// and combines them itself.
				ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minYear));
				ren.setParameter("{?PARAM_MAX_YEAR}",String.valueOf(year));
				ren.setParameter("{?PARAM_MIN_MONTH}",String.valueOf(minMonth));
				ren.setParameter("{?PARAM_MAX_MONTH}",String.valueOf(month));
				
				ren.setParameter("{?PARAM_MIN_SUPPLIER}",String.valueOf(minSupplierCode));
				ren.setParameter("{?PARAM_MAX_SUPPLIER}",String.valueOf(maxSupplierCode));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(maxProduct));
				
				// Builds a comma-separated list in a fixed order (garments 2, non-garments 1,
				// emblems 4, sales 3), each entry with a leading comma. With garments and sales
				// ticked, types becomes ",2,3" and substring(1) sends "2,3".
				String types = "";
				if(type_Garments){				
					types += ",2";
				} 	
				if (type_NonGarments) {			
					types += ",1";
				} 	
				if(type_Emblems){				
					types += ",4";
				}
                if(type_Sales){				
					types += ",3";
				}
				ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
				
				// The plant name is read from the current settings when the thread runs, not from
				// the values captured in actionOk.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SELECTION_LEVEL}",String.valueOf(selectionLevel));	
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));	
				// The language code chosen and reloaded in actionOk lets the report pick its
				// description texts.
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				// An unticked preview box sends the report to PrintingEngineManager.print; a
				// ticked one opens printPreview.
				if (!preview)								
					PrintingEngineManager.getInstance().print(ren);	
				else
					PrintingEngineManager.getInstance().printPreview(ren);
				
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}	
	}
    
	}

/** END of Class ReportPurchaseAmntsPerProdPerSupplForm */
