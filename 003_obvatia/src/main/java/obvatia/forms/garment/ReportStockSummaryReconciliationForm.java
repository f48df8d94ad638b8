/*
 * Collects the selections for a stock summary reconciliation report and prints or previews it on a
 * background thread. initializeMainPanel builds and places every field, wires the listeners and
 * ends with fillDefaults. The listeners keep dependent fields in step: stockroom lists follow the
 * business unit range, the customer field follows the stock type, date or year/week fields follow
 * the layout, and the price list boxes follow the price type. actionOk validates each range, turns
 * ticked 'All' boxes into wide string bounds, picks the report language and hands every value to
 * MyThread. MyThread picks one of two report files, sets the values as engine parameters, stores a
 * ReportParam row whose run ID it also passes, then prints or previews.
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Subclass of the report selection dialog. res is assigned only in initializeMainPanel, so any
 * code that reads labels through it depends on that method having run first.
 */
public class ReportStockSummaryReconciliationForm extends ABSReportFormSelectionDialog{
	/**
	 * Shared resource bundle for labels and error messages; null until initializeMainPanel assigns
	 * it.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblTitleReportLayout;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    /**
     * Each range is a from box, a to box and an 'All' check box; the same pattern repeats for
     * stockrooms, product groups and products, and actionOk reads all four the same way.
     */
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    
    private JLabel lblFromStockroom;
    /**
     * Stockroom boxes start empty and are filled only by checkBUSelection when a single business
     * unit is chosen.
     */
    private StockRoomComboBox cmbFromStockroom;
    private JLabel lblToStockroom;
    private StockRoomComboBox cmbToStockroom;
    private JABSCheckBox cbAllStockrooms; 
    
    private JLabel lblFromProductGroup ;
    private JLabel lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup; 
    private JABSCheckBox cbAllProductGroups;    
    
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct; 
    private JABSCheckBox cbAllProducts;
   
    /**
     * Layout, stock type, price and products groups return the option values set in the button
     * group models below, and the switches in this form test those values.
     */
    private ABSRBBtnGroup btnGroupReportLayout;
    private JLabel lblReportLayout;
    
    private JLabel lblStockType;
    private ABSRBBtnGroup btnGroupStockType;
    
    private JLabel lblFromDate;
    private JLabel lblToDate;
    /**
     * Date pair used only by the transaction layout; the year/week spinners below serve the value
     * layout.
     */
    private JABSDateField dfToDate;
    private JABSDateField dfFromDate;

    private JLabel lblFromYearWeek;
    private JLabel lblToYearWeek;
    private JABSSpinField sfFromYear;
    private JABSSpinField sfFromWeek;
    private JABSSpinField sfToYear;
    private JABSSpinField sfToWeek;
    
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    
    private JLabel lblProducts;
    private ABSRBBtnGroup btnGroupProducts;
    
    private JLabel lblPrice;
    private ABSRBBtnGroup btnGroupPrice;
    
    private JLabel lblShowProductLevels;
    private JABSCheckBox cbShowProductLevel;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    
    /**
     * Only one of these two boxes is enabled at a time, chosen by the price option in
     * setPriceTypeSelectionEnabled.
     */
    private GeneralPriceListComboBox cmbReplacementPriceList;
    private GeneralPriceListComboBox cmbSalesPriceList;
   
    /**
     * Last price option handled by setPriceTypeSelectionEnabled. It starts at -1, which is not one
     * of the price option values 1 to 3, so the first real price selection passes the guard there
     * and sets up the boxes.
     */
    private int prevPriceTypeValue = -1;

    /**
     * File of the value layout report; also the key fillDefaults uses to look up a stored print
     * configuration. The transaction layout uses a second file named in MyThread.run.
     */
    private static final String reportName = "StockSummaryReconciliationValue.rpt";
    
    public ReportStockSummaryReconciliationForm(Frame f) throws Exception{
		super(f);
		// Reads res, so the bundle must already be loaded by initializeMainPanel by the time
		// super(f) returns.
		setTitle(res.getString("titleStockSummaryReconciliation"));
	}
	
    /**
     * Puts every selection back to its start state: each range ticked as 'All' with its from/to
     * fields disabled and emptied, transaction layout, stock type 1, products option 3,
     * replacement price list, and the two extra report options off.
     */
    private void fillDefaults() {
        setBusinessUnitSelectionEnabled(false);
        cbAllBusinessUnits.setSelected(true);
        
        // setBusinessUnitSelectionEnabled(false) above already reaches checkBUSelection, which
        // ticks this box and disables the stockroom boxes; these lines set the same state
        // directly.
        cbAllStockrooms.setSelected(true);
        setStockroomSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        // setProductSelectionEnabled never touches the check box, so it is enabled here on its
        // own.
        cbAllProducts.setEnabled(true);
        // Layout 1 is stock transactions, stock type 1 is general, products 3 is both new and
        // used, and price 1 is the replacement price list, per the option models below.
        btnGroupReportLayout.setSelectedValue(1);
        btnGroupStockType.setSelectedValue(1);
        btnGroupProducts.setSelectedValue(3);
        btnGroupPrice.setSelectedValue(1);
        cbShowProductLevel.setSelected(false);
        cbSelections.setSelected(false);
        
        // The preview box starts from the print configuration saved for this form and report on
        // this workstation; when no configuration exists, preview is ticked.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockSummaryReconciliation", 
                reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        
    }
	
    /**
     * Option model for stock type, built as parallel value and label arrays. Values 2 and 3 make
     * the customer field required, both in the listener and in actionOk.
     */
    private class StockTypeRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * Each option model loads its own copy of the bundle; inside the class this field shadows
         * the form's res.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockSummaryReconciliationForm_Res");
        StockTypeRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("General");
            optionValues[1] = 2;
            optionText[1] = res.getString("Customer_Related");
            optionValues[2] = 3;
            optionText[2] = res.getString("Customer_Owned");
        }
    }
    
    /**
     * Option model for layout: value 1 picks the transaction report and the date range, value 2
     * the value report and the year/week range.
     */
    private class ReportLayoutRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockSummaryReconciliationForm_Res");
        ReportLayoutRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Stock_Transactions");
            optionValues[1] = 2;
            optionText[1] = res.getString("Stock_Value");            
        }
    }    
        
    /**
     * Option model for price: 1 and 2 each require a list from their own price list box in
     * actionOk, while 3 uses no list and sends -1 with empty code and description.
     */
    private class PriceRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockSummaryReconciliationForm_Res");
        PriceRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("Replacement_Price_List");
            optionValues[1] = 2;
            optionText[1] = res.getString("Sales_Price_List");
            optionValues[2] = 3;
            optionText[2] = res.getString("Purchase_Price_Default_Supplier");
        }
   }

    /**
     * Option model for product type; the chosen value goes to the report unchanged as
     * PARAM_PRODUCT_TYPE and as the third string of the stored ReportParam.
     */
    private class ProductsRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockSummaryReconciliationForm_Res");
        ProductsRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("New");
            optionValues[1] = 2;
            optionText[1] = res.getString("Used");
            optionValues[2] = 3;
            optionText[2] = res.getString("Both");
        }
   }

    /**
     * Enables only the price list box the chosen price option needs and clears both boxes.
     * Comparing with prevPriceTypeValue skips events that repeat the same option, so a list the
     * user already picked is not wiped. Example: moving from 1 to 2 clears both boxes, disables
     * the replacement list and enables the sales list; a second event still on 2 changes nothing.
     */
    private void setPriceTypeSelectionEnabled(){
    	if(btnGroupPrice.getSelectedValue() != prevPriceTypeValue){
	    	cmbReplacementPriceList.clearField();
	    	cmbSalesPriceList.clearField();	    	
	    	switch(btnGroupPrice.getSelectedValue()){
	    	case 1: cmbReplacementPriceList.setEnabled(true);
	    			cmbSalesPriceList.setEnabled(false);
	    			break;
	    	case 2: cmbReplacementPriceList.setEnabled(false);
	    			cmbSalesPriceList.setEnabled(true);
	    			break;
	    	case 3: cmbReplacementPriceList.setEnabled(false);
	    			cmbSalesPriceList.setEnabled(false);
	    			break;
	    	}
	    	// Recorded after the switch so the next call can tell a real change of option from a
	    	// repeat.
	    	prevPriceTypeValue = btnGroupPrice.getSelectedValue();
		}
    }

    /**
     * Disabling clears both boxes so no stale range remains; enabling selects the first and last
     * entries, the widest range. Example: with 5 groups the from box gets index 0 and the to box
     * index 4.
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
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
        }
    }
    
    /**
     * A separate instance is registered on the layout, stock type and price groups. The event
     * source decides which block runs, and only one block matches any given event.
     */
    private class MyRBChangeListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent evt) {
        	// Stock type 1 makes the customer optional, empties it and disables it; types 2 and 3
        	// empty it, make it required and enable it, matching the customer check in actionOk.
        	if (evt.getSource() == btnGroupStockType){
	        	switch (btnGroupStockType.getSelectedValue()){   
	        	case 1: srfCustomer.setNotNull(false);
	        			srfCustomer.clearField();
	        			srfCustomer.setPersistentObject(null);
		                srfCustomer.setEnabled(false);
		                break;
	        	case 2: srfCustomer.clearField();
					    srfCustomer.setNotNull(true);
			    	    srfCustomer.setPersistentObject(null);
			    	    srfCustomer.setEnabled(true);
			    	    break;   	
	        	case 3: srfCustomer.clearField();
			    	    srfCustomer.setNotNull(true);
			    	    srfCustomer.setPersistentObject(null);
			    	    srfCustomer.setEnabled(true);
			    	    break;   	
	        	}
	        }
	            
            // Layout 1 enables the date pair and disables the four year/week spinners; layout 2
            // does the reverse. actionOk checks only the pair that is active here but still passes
            // both pairs to the report.
            if(evt.getSource() == btnGroupReportLayout){
                switch(btnGroupReportLayout.getSelectedValue()){
                case 1: sfFromYear.setEnabled(false);
                		sfToYear.setEnabled(false);
	                    sfFromWeek.setEnabled(false);
	                    sfToWeek.setEnabled(false);
                        dfFromDate.setEnabled(true);
                        dfToDate.setEnabled(true);
                        break;
                case 2: sfFromYear.setEnabled(true);
                		sfToYear.setEnabled(true);
                		sfFromWeek.setEnabled(true);
		                sfToWeek.setEnabled(true);
                        dfFromDate.setEnabled(false);
                        dfToDate.setEnabled(false);
                        break;
                }
            }  
            
            // Goes through the guarded method so a repeated event for the same price option leaves
            // the chosen list untouched.
            if(evt.getSource() == btnGroupPrice){
            	setPriceTypeSelectionEnabled();
            }
        }
    }
    
    /**
     * Same clear-or-widest-range behaviour as the product group helper, followed by a recompute of
     * the stockroom row, which depends on the business unit range.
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
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
        }
        // Called last so the stockroom lists are rebuilt from whatever business unit selection the
        // steps above left.
        checkBUSelection();
    }

    // Stockrooms can only be selected when a single business unit is chosen
    public void checkBUSelection() {
    	// Every branch ticks 'All stockrooms' and disables the stockroom boxes, so any change to
    	// either business unit resets the stockroom range. Only when both boxes hold an equal unit
    	// are the stockroom lists refilled and the 'All' box left usable; otherwise the lists are
    	// emptied and the box locked ticked, and actionOk then sends the full stockroom range.
    	if(cmbFromBusinessUnit.getSelectedItem() != null && cmbToBusinessUnit.getSelectedItem() != null){
	        if(cmbFromBusinessUnit.getSelectedItem().equals(cmbToBusinessUnit.getSelectedItem())){
	        	// Both lists are filled from the from-unit, which equals the to-unit in this
	        	// branch.
	        	cmbFromStockroom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
	        	cmbToStockroom.refreshServicedByBU((BusinessUnit) cmbFromBusinessUnit.getSelectedItem());
	        	
	            cbAllStockrooms.setSelected(true);
	            cbAllStockrooms.setEnabled(true);
	            setStockroomSelectionEnabled(false);
	        }else{
	        	cmbFromStockroom.removeAllItems();
	        	cmbToStockroom.removeAllItems();
	        	
	            cbAllStockrooms.setSelected(true);
	            cbAllStockrooms.setEnabled(false);
	            setStockroomSelectionEnabled(false);
	        }
    	}else{
        	// A missing selection in either box counts as no single unit, so stockrooms cannot be
        	// narrowed.
        	cmbFromStockroom.removeAllItems();
        	cmbToStockroom.removeAllItems();

            cbAllStockrooms.setSelected(true);
            cbAllStockrooms.setEnabled(false);
            setStockroomSelectionEnabled(false);
    	}
    }
    
    /**
     * Enabling selects the first and last stockroom as the widest range; disabling empties both
     * boxes. Both boxes change together, so the range never has one end enabled and the other not.
     */
    private void setStockroomSelectionEnabled(boolean enabled){
        cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);
        if (!enabled) {
        	cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
        }
        if (enabled){
        	cmbFromStockroom.setSelectedIndex(0);
        	cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize()-1);
        }
    }

    /**
     * Unlike the other range helpers, both product fields are emptied on enable as well as on
     * disable, so unticking 'All' starts from an empty range and actionOk rejects it until both
     * products are chosen.
     */
    private void setProductSelectionEnabled(boolean enabled){
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
        srfFromProduct.setPersistentObject(null);
        srfToProduct.setPersistentObject(null);
    }

    /**
     * Keeps each week spinner's maximum in step with its year through ABSUtil.getWeeksInYear, so a
     * week number that exists in one year cannot stay selectable for a year with fewer weeks.
     */
    private class YearChangeListener implements ChangeListener {

    	public void stateChanged(ChangeEvent e) {
            // The year spinners receive this listener and their first value before either week
            // spinner is built; an event at that point finds the week fields null and returns, and
            // each week spinner then sets its own range when it is created.
            if(e == null){
                return;
            }
            JABSSpinField spinField = (JABSSpinField)e.getSource();     
            if(spinField == null){
                return;
            }
            if(sfToWeek == null){
                return;
            }
            if(sfFromWeek == null){
                return;
            }
            // One listener class serves both year spinners; the source decides which week spinner
            // is adjusted.
            if (spinField == sfFromYear){
                sfFromWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spinField.getIntValue()));
            }
            if (spinField == sfToYear){
                sfToWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spinField.getIntValue()));
            }
       }

    }
    
	/**
	 * Builds every field, attaches the listeners, places everything on mainPanel and applies
	 * defaults. res is loaded first because every label reads it, and fillDefaults stays last
	 * because it calls into fields and listeners created here.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportStockSummaryReconciliationForm_Res");
		
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        // Both business unit lists hold the units returned for the current system user, and a
        // change in either box reruns checkBUSelection so the stockroom row follows.
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	checkBUSelection();
            }
        });
        
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	checkBUSelection();
            }
        });        
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Unticking 'All' enables the range with the widest span preselected; ticking it clears
        // and disables the range.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        // Created empty; checkBUSelection fills them with one business unit's stockrooms when a
        // single unit is chosen.
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("lblTo"));
        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromStockroom, cmbToStockroom);
        
        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("lblAll"));
        cbAllStockrooms.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // The stockroom 'All' box only changes the two boxes; it does not reload their
                // lists, which checkBUSelection owns.
                setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
            }
        });
        
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        // Both product group boxes are created the same way so their lists line up for the from/to
        // range.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });
           
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        // The from and to product fields get identical settings so both searches offer the same
        // set of products.
        srfFromProduct = new JABSProductSearchField();          
        srfFromProduct.setType('B');  
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3); 
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
       
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();           
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3); 
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	// Products have no preselected span: unticking 'All' leaves both fields empty.
            	setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
           
        lblTitleReportLayout = new JABSFaddingLabel();
        lblTitleReportLayout.setText(res.getString("lblReportLayout_Text"));     
     
        lblReportLayout = new JLabel();
        lblReportLayout.setText(res.getString("lblReportLayout_Text"));
        // The layout, stock type and price groups each get a listener; the products group gets
        // none because no field depends on it.
        btnGroupReportLayout = new ReportLayoutRBBtnGroup().createABSRBBtnGroup();
        btnGroupReportLayout.addPropertyChangeListener(new MyRBChangeListener());
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
	    dfFromDate = new JABSDateField();
	    // Both dates are required fields even though only layout 1 uses them.
	    dfFromDate.setNotNull(true);
        
	    lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        lblFromYearWeek = new JLabel();
        lblFromYearWeek.setText(res.getString("lblFromYearWeek_Text"));
        
        sfFromYear = new JABSSpinField();
        sfFromYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        sfFromYear.setNotNull(true);
        // Years are limited to 1950 through 2099 and start at the current year; the week range is
        // then derived from that year.
        sfFromYear.setMinMaxValues(1950,2099);
        sfFromYear.addChangeListener(new YearChangeListener());
        // One timestamp feeds both year spinners so they start on the same year.
        Date currentDate = new Date(System.currentTimeMillis());
        sfFromYear.setIntValue(ABSUtil.getYearNumber(currentDate));     
        
        sfFromWeek = new JABSSpinField();
        sfFromWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        sfFromWeek.setNotNull(true);
        // Set directly here because the year listener could not reach this field before it
        // existed.
        sfFromWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(sfFromYear.getIntValue()));
        
        lblToYearWeek = new JLabel();
        lblToYearWeek.setText(res.getString("lblTo"));
        
        sfToYear = new JABSSpinField();
        sfToYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        sfToYear.setNotNull(true);
        sfToYear.setMinMaxValues(1950,2099);
        sfToYear.addChangeListener(new YearChangeListener());
        sfToYear.setIntValue(ABSUtil.getYearNumber(currentDate)); 
        
        sfToWeek = new JABSSpinField();
        sfToWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        sfToWeek.setNotNull(true);
        sfToWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(sfToYear.getIntValue()));        
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
        lblStockType = new JLabel();
        lblStockType.setText(res.getString("lblStockType_Text"));
        btnGroupStockType = new StockTypeRBBtnGroup().createABSRBBtnGroup();
        btnGroupStockType.addPropertyChangeListener(new MyRBChangeListener());
        
        lblCustomer= new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();  
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForCustomerRelated(1);

        lblPrice = new JLabel();
        lblPrice.setText(res.getString("lblPrice_Text"));
        btnGroupPrice = new PriceRBBtnGroup().createABSRBBtnGroup();
        btnGroupPrice.addPropertyChangeListener(new MyRBChangeListener());
        
        // Each price list box is filled with its own filtered set of general price lists; which
        // box is enabled is decided by setPriceTypeSelectionEnabled.
        cmbReplacementPriceList = GeneralPriceListComboBox.createComboBox();
        cmbReplacementPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReplacementPriceList.refresh(true, 3);

        cmbSalesPriceList = GeneralPriceListComboBox.createComboBox();
        cmbSalesPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSalesPriceList.refresh(true, 4);
          
        lblProducts = new JLabel();
        lblProducts.setText(res.getString("lblProducts_Text"));  
        btnGroupProducts = new ProductsRBBtnGroup().createABSRBBtnGroup();
                      
        cbShowProductLevel = new JABSCheckBox();
        cbShowProductLevel.setText(res.getString("lblShowLevels_Text"));
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
          
        // Rows follow the dialog order: the four ranges, the layout title, each layout option
        // followed by its date or year/week pair, the miscellaneous title, then stock type with
        // customer, price type with its lists, and product type beside the three check boxes.
        mainPanel = new ABSGridBagPanel();
        
        mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 2, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 2, 5);
        mainPanel.addComponent(cmbToBusinessUnit, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 2, 9, 1, 1);
        
        mainPanel.addComponent(lblFromStockroom, 3, 1);
        mainPanel.addComponent(cmbFromStockroom, 3, 2, 3, 1);
        mainPanel.addComponent(lblToStockroom, 3, 5);
        mainPanel.addComponent(cmbToStockroom, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllStockrooms, 3, 9, 1, 1);
        
        mainPanel.addComponent(lblFromProductGroup , 4, 1);
        mainPanel.addComponent(cmbFromProductGroup, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup , 4, 5);
        mainPanel.addComponent(cmbToProductGroup, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 4, 9, 1, 1);
        
        mainPanel.addComponent(lblFromProduct , 5, 1);
        mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct , 5, 5);
        mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);
        
        mainPanel.addFilledComponent(lblTitleReportLayout, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblReportLayout, 7, 1);
        mainPanel.addComponent(btnGroupReportLayout.getRBButton(1), 7, 2, 3, 1);
        
        // The left inset of 20 indents the date label under the layout option it belongs to; the
        // year/week label below uses the same inset.
        mainPanel.addComponent(lblFromDate, 8, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0));
        mainPanel.addComponent(dfFromDate, 8, 3, 2, 1);
        mainPanel.addComponent(lblToDate, 8, 5, 1, 1);
        mainPanel.addComponent(dfToDate, 8, 6, 2, 1);
        
        mainPanel.addComponent(btnGroupReportLayout.getRBButton(2), 9, 2, 3, 1);

        mainPanel.addComponent(lblFromYearWeek, 10, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0));
        mainPanel.addComponent(sfFromYear, 10, 3, 1, 1);
        mainPanel.addComponent(sfFromWeek, 10, 4);
        mainPanel.addComponent(lblToYearWeek, 10, 5, 1, 1);
        mainPanel.addComponent(sfToYear, 10, 6, 1, 1);
        mainPanel.addComponent(sfToWeek, 10, 7);
        
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1, GridBagConstraints.HORIZONTAL);
                
        mainPanel.addComponent(lblStockType, 12, 1);        
        mainPanel.addComponent(btnGroupStockType.getRBButton(1), 12, 2, 3, 1);
        mainPanel.addComponent(btnGroupStockType.getRBButton(2), 13, 2, 2, 1);
        mainPanel.addComponent(btnGroupStockType.getRBButton(3), 14, 2, 3, 1);

        // The customer field sits on the same row as stock type option 2, beside the options that
        // require it.
        mainPanel.addAnchoredComponent(lblCustomer, 13, 4, 2, 1, GridBagConstraints.EAST);
        mainPanel.addComponent(srfCustomer, 13, 6, 2, 1);
        
        mainPanel.addComponent(lblPrice, 15, 1);        
        mainPanel.addComponent(btnGroupPrice.getRBButton(1), 15, 2, 3, 1);
        mainPanel.addComponent(btnGroupPrice.getRBButton(2), 16, 2, 3, 1);
        mainPanel.addComponent(btnGroupPrice.getRBButton(3), 17, 2, 3, 1);

        mainPanel.addComponent(cmbReplacementPriceList, 15, 6, 3, 1);
        mainPanel.addComponent(cmbSalesPriceList, 16, 6, 3, 1);
        
        mainPanel.addComponent(lblProducts, 18, 1);        
        mainPanel.addComponent(btnGroupProducts.getRBButton(1), 18, 2, 3, 1);
        mainPanel.addComponent(btnGroupProducts.getRBButton(2), 19, 2, 3, 1);
        mainPanel.addComponent(btnGroupProducts.getRBButton(3), 20, 2, 3, 1);
        
        mainPanel.addComponent(cbShowProductLevel, 18, 6, 2, 1);
        mainPanel.addComponent(cbSelections, 19, 6, 2, 1);
        mainPanel.addComponent(cbPreview, 20, 6, 2, 1);

        // Runs after every field and listener exists, since it touches nearly all of them.
        fillDefaults();
	}
    
	@Override
    public boolean actionOk() {
		String minStockroom;
		String maxStockroom;
		String minBusinessUnit;
		String maxBusinessUnit;
		String minProductGroup;
		String maxProductGroup;
		Date fromDate;
		Date toDate;
		int fromYear;
		int toYear;
		int fromWeek;
		int toWeek;
		String minProduct; 
		String maxProduct;
		long customerID;
		long priceListID;
		int priceType;
		int productType;
		String priceListCode;
		String priceListDesc;
		boolean showLevels;
		boolean selections;
		boolean preview;
		Language lang = null;
		
        // With 'All' unticked, both ends must be chosen and the from code must not sort after the
        // to code. Codes compare as strings, so a range from 'B9' to 'B10' is rejected because
        // 'B10' sorts before 'B9'. With 'All' ticked, a single space and a run of Z's are sent as
        // the lowest and highest bounds.
        if (!cbAllStockrooms.isSelected()) {
        	if (cmbFromStockroom.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
            if (cmbToStockroom.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
            if (minStockroom.compareTo(maxStockroom) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgCompare_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
			minStockroom = " ";
			maxStockroom = "ZZZZZZZZZZZZ";
		}
		
        // Same rules as the stockroom range, applied to business unit codes.
        if (!cbAllBusinessUnits.isSelected()) {
        	if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgCompare_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
			minBusinessUnit = " ";
			maxBusinessUnit = "ZZZZZZZZZZZZ";
		}
		
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgCompareProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
        	// Product groups use a six-character upper bound, shorter than the twelve Z's of the
        	// other ranges.
        	minProductGroup = " ";
        	maxProductGroup = "ZZZZZZ";
        }	
        
        // Product codes come from the chosen product objects, not from the field text, so a typed
        // but unresolved product counts as missing.
        if (!cbAllProducts.isSelected()){
        	if (srfFromProduct.getSelectedProduct() ==null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
        	minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() ==null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgCompare_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
        } else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
        
        // Stock types 2 and 3 require a customer, matching the required flag the listener sets;
        // type 1 sends -1 as the customer ID.
        int owner = btnGroupStockType.getSelectedValue();
        long customerNumber;
    	if (owner == 2 || owner == 3){ 
    		if (srfCustomer.getSelectedCustomer() ==null) {
				JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
    		customerID = srfCustomer.getSelectedCustomer().getID();
    		customerNumber = srfCustomer.getSelectedCustomer().getNumber();
    	} else {
    		customerID = -1;
    		customerNumber = -1;
    	}
		
        // Options 1 and 2 read ID, code and description from their own price list box; any other
        // option sends -1 and empty strings. Code and description reach the report only through
        // the stored ReportParam.
        priceType = btnGroupPrice.getSelectedValue();
        switch(priceType){
        case 1: if (cmbReplacementPriceList.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgReplacementPriceList"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                priceListID = ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getID();
                priceListCode = ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getCode();
        		priceListDesc = ((GeneralPriceList) cmbReplacementPriceList.getSelectedItem()).getDescription(); 
        		break;
        case 2: if (cmbSalesPriceList.getSelectedItem() == null) {
        		JOptionPane.showMessageDialog(this, res.getString("msgSalesPriceList"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
        	}
        	priceListID = ((GeneralPriceList) cmbSalesPriceList.getSelectedItem()).getID();
        	priceListCode = ((GeneralPriceList) cmbSalesPriceList.getSelectedItem()).getCode();
            priceListDesc = ((GeneralPriceList) cmbSalesPriceList.getSelectedItem()).getDescription();
        	break;
        default:
        	priceListID = -1;
        	priceListCode = "";
            priceListDesc = ""; 
        	break;
        } 
        
        productType = btnGroupProducts.getSelectedValue();
        
        // All six date and week values are read whatever the layout, but only the active pair is
        // checked. Year/week example: year N week 50 to year N+1 week 2 passes because the years
        // differ, while year N week 10 to year N week 5 fails.
        int reportLayoutType = btnGroupReportLayout.getSelectedValue();
		fromDate = dfFromDate.getSQLDate();
		toDate = dfToDate.getSQLDate();
		fromWeek = sfFromWeek.getIntValue();
		toWeek = sfToWeek.getIntValue();
		fromYear = sfFromYear.getIntValue();
		toYear = sfToYear.getIntValue(); 
        if (reportLayoutType == 1){
			if (fromDate.compareTo(toDate) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else if (reportLayoutType == 2){
			if ((fromYear > toYear) || ((fromYear == toYear) && (toWeek < fromWeek))) {
				JOptionPane.showMessageDialog(this, res.getString("msgWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
        
        showLevels = cbShowProductLevel.isSelected();
        selections = cbSelections.isSelected();
        preview = cbPreview.isSelected();
        
        // Uses the current language when it translates descriptions, otherwise the language of the
        // current business unit's plant, then reloads it by ID from the server. If that load
        // throws, the handler reports it and the code is read from the object chosen here.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
        	lang = ABSSettings.getCurrentLanguage();
        }else{
        	lang = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	
        }       
        try {
        	lang = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(lang.getID(), Language.class);
        }
        catch (Exception ex) {
        	ExceptionHandler.handle(ex);	
        }
        String languageCode = lang.getCode();

        // Only thread creation or start failing after validation makes actionOk return false here;
        // errors while the report runs are handled inside the thread.
        try{
	   		new MyThread(minBusinessUnit,
	   					 maxBusinessUnit,
	   					 minStockroom,
	   				 	 maxStockroom,
	   					 minProductGroup,
	   					 maxProductGroup,
	   					 minProduct,
					     maxProduct,
					     reportLayoutType,
					     fromDate,
					     toDate,
					     fromYear,
					     toYear,
					     fromWeek,
					     toWeek,
					     owner,
					     customerID,
					     priceType,
					     priceListID,
					     priceListCode,
					     priceListDesc,
					     productType,
					     showLevels,
					     selections,
					     preview,
					     languageCode).start();
   		}catch(Exception ex){
   			ExceptionHandler.handle(ex);
			return false;
   		}
   		return true;
    }
	
	/**
	 * Carries a snapshot of the validated selections to a separate thread so the report is built
	 * and printed off the event thread. Fields are set once in the constructor and only read in
	 * run.
	 */
	private class MyThread extends Thread{
		String minBusinessUnit;
		String maxBusinessUnit;
		String minStockroom;
		String maxStockroom;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		int reportLayoutType;
		Date fromDate;
		Date toDate;
		int fromYear;
		int toYear;
		int fromWeek;
		int toWeek;
		int owner;
		long customerID;
		int priceType;
		long priceListID;
		String priceListCode;
		String priceListDesc;
		int productType;
		boolean showLevels;
		boolean selections;
		boolean preview;
		String languageCode;
		
		MyThread(String minBusinessUnit,
    			 String maxBusinessUnit,
    			 String minStockroom,
    			 String maxStockroom,
    			 String minProductGroup,
    			 String maxProductGroup,
    			 String minProduct,
    			 String maxProduct,
    			 int reportLayoutType,
    			 Date fromDate,
    			 Date toDate,
    			 int fromYear,
    			 int toYear,
    			 int fromWeek,
    			 int toWeek,
    			 int owner,
    			 long customerID,
    			 int priceType,
    			 long priceListID,
    			 String priceListCode,
    			 String priceListDesc,
    			 int productType,
    			 boolean showLevels,
    			 boolean selections,
    			 boolean preview,
    			 String languageCode) throws RemoteException{
			// Must be set before start, as Thread rejects a daemon change on a started thread; as
			// a daemon it does not keep the JVM alive on exit.
			setDaemon(true);			
			this.minBusinessUnit = minBusinessUnit;
			this.maxBusinessUnit = maxBusinessUnit;
			this.minStockroom = minStockroom;
			this.maxStockroom = maxStockroom;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;			
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.reportLayoutType = reportLayoutType;
			this.fromDate = fromDate;
			this.toDate = toDate;
            this.fromYear = fromYear;
			this.toYear = toYear;
			this.fromWeek = fromWeek;
			this.toWeek = toWeek;
			this.owner = owner;
			this.customerID = customerID;
			this.priceType = priceType;
			this.priceListID = priceListID;
			this.priceListCode = priceListCode;
			this.priceListDesc = priceListDesc;
			this.productType = productType;
			this.showLevels = showLevels;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}
		@SuppressWarnings({ "unchecked" })
		public void run() {
			try {
				ReportEngineNew ren = null;
				if(reportLayoutType == 1){
	        		ren = new ReportEngineNew("StockSummaryReconciliationTrans.rpt");
	        	}else{
	        		ren = new ReportEngineNew(reportName);
	        	}
				
				// The plant name is read when the thread runs, from the current business unit, not
				// from the snapshot taken in actionOk.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnit);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnit);
				ren.setParameter("{?PARAM_MIN_STOCKROOM}", minStockroom);
				ren.setParameter("{?PARAM_MAX_STOCKROOM}", maxStockroom);
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
			    // A java.sql.Date becomes yyyy-mm-dd text through String.valueOf; the booleans
			    // below become true or false.
			    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
		        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
		        ren.setParameter("{?PARAM_FROM_YEAR}", String.valueOf(fromYear));
		        ren.setParameter("{?PARAM_TO_YEAR}", String.valueOf(toYear));
		        ren.setParameter("{?PARAM_FROM_WEEK}", String.valueOf(fromWeek));
		        ren.setParameter("{?PARAM_TO_WEEK}", String.valueOf(toWeek));
				ren.setParameter("{?PARAM_STOCK_TYPE}", String.valueOf(owner));
				ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerID));
				ren.setParameter("{?PARAM_PRICE_TYPE}", String.valueOf(priceType));
				ren.setParameter("{?PARAM_PRICE_LIST_ID}", String.valueOf(priceListID));
				ren.setParameter("{?PARAM_PRODUCT_TYPE}", String.valueOf(productType));
		        ren.setParameter("{?PARAM_SHOW_PRODUCT_LEVEL}", String.valueOf(showLevels));
		        ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
		        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
			
	       		// The same values are also stored as one ReportParam row; the number slots hold
	       		// price type, price list ID, from year, from week, to year and to week in that
	       		// order, so the report must read them from those slots.
	       		ReportParam rp = new ReportParam();
	       		rp.setNumber1Value(priceType);
	       		rp.setNumber2Value(priceListID);
	       		rp.setDateValue1(fromDate);
	       		rp.setDateValue2(toDate);
	       		rp.setNumber3Value(fromYear);	
	       		rp.setNumber4Value(fromWeek);
	       		rp.setNumber5Value(toYear);
	       		rp.setNumber6Value(toWeek);
	       		rp.setStringValue1(priceListCode);
	       		rp.setStringValue2(priceListDesc);
	       		rp.setStringValue3(String.valueOf(productType));
	       		ArrayList parameters = new ArrayList();
	       		parameters.add(rp);
	       	
	       		// The returned ID is the report's only link to the stored row.
	       		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	       		ren.setParameter("{?PARAM_REPORT_RUN_ID}" , String.valueOf(reportRunID)); 
			
				// The preview flag from the dialog chooses between printing directly and opening a
				// print preview.
				if(preview == false){
					PrintingEngineManager.getInstance().print(ren);
				}else{
				    PrintingEngineManager.getInstance().printPreview(ren);
				}
			}catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
	
}
