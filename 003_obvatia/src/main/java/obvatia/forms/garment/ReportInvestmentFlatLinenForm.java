/*
 * Builds a selection dialog for an investment report on flat linen: the user picks an issue-date
 * range and ranges of customers, product groups, products and reason codes, plus a price type, a
 * totals type and print options. initializeMainPanel creates, wires and lays out the widgets, then
 * calls fillDefaults, which checks every "All" box. The "All" boxes drive the
 * set...SelectionEnabled helpers, which clear, reset or refill the paired from/to fields. actionOk
 * checks each range, swaps "All" choices for wide fixed bounds, works out a language code and
 * starts a daemon worker thread with a copy of those values. The thread picks one of two report
 * files by totals type, sets the report parameters, stores a ReportParam row on the application
 * server to get a run ID, then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report dialog that overrides initializeMainPanel to build its own panel and actionOk to check
 * the input and start the report.
 */
public class ReportInvestmentFlatLinenForm extends ABSReportFormSelectionDialog {

	/**
	 * Loaded in initializeMainPanel; the constructor reads the title from it right after super(f),
	 * so it must already be set by then.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelection;	
	JABSFaddingLabel lblPriceSelection;
	JABSFaddingLabel lblMiscellaneousSelection;	

	private JLabel lblFromDate; 
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	/**
	 * Set once in fillDefaults, when the dialog is filled rather than when the report runs; the
	 * worker thread sends it as the second date of the ReportParam row.
	 */
	private Date today;

	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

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

	private JLabel lblFromReason;
	private JLabel lblToReason;
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	private JABSCheckBox cbAllReasons;

    private ABSRBBtnGroup btnGroupPriceType;
    private ABSRBBtnGroup btnGroupTotalsType;
	private JABSCheckBox cbConsolidateReport;	
	private JABSCheckBox cbShowZeroLines;
	private JABSCheckBox cbPagePerCustomer;
	private JABSCheckBox cbCustomerLanguage;
	private LanguageComboBox cmbLanguage;

	private JABSCheckBox cbSelections;	
	private JABSCheckBox cbPreview;	

	/**
	 * Lowest and highest customer, loaded once in fillDefaults; used to refill the customer fields
	 * when they are enabled again and to spot in actionOk that the full range was picked.
	 */
	Customer minCustomerNo;
	Customer maxCustomerNo;

	public ReportInvestmentFlatLinenForm(Frame f) throws Exception{
		super(f);
		setTitle(res.getString("titleReport"));
    }

    /**
     * Maps option values 1, 2 and 3 to purchase, sales and replacement price. The chosen value
     * goes to the report both as PARAM_PRICETYPE and as number 1 of the ReportParam row.
     */
    private class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
    	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInvestmentFlatLinenForm_Res");
    	PriceTypeRBBtnGroup() {
    		optionValues = new int[3];
    		optionText = new String[3];
    		optionValues[0] = 1;
    		optionText[0] = res.getString("rbPurchasePrice");
    		optionValues[1] = 2;
    		optionText[1] = res.getString("rbSalesPrice");
    		optionValues[2] = 3;
    		optionText[2] = res.getString("rbReplacementPrice");
    	}
    }

    /**
     * Option 1 is customer totals and option 2 is depot totals; in the worker thread, value 1
     * picks InvestmentFlatLinen.rpt and any other value picks the depot report.
     */
    private class TotalsTypeRBBtnGroup extends ABSRBBtnGroupModel {

    	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInvestmentFlatLinenForm_Res");
    	TotalsTypeRBBtnGroup() {
    		optionValues = new int[3];
    		optionText = new String[3];
    		optionValues[0] = 1;
    		optionText[0] = res.getString("rbCustomerTotals");
    		optionValues[1] = 2;
    		optionText[1] = res.getString("rbDepotTotals");
    	}
    }

	/**
	 * Puts every control into its start state: all ranges on "All", price type and totals type on
	 * option 1, selections, preview and page per customer checked, and the language filter off. A
	 * failed customer lookup is passed to ExceptionHandler and the remaining defaults are still
	 * applied.
	 */
	private void fillDefaults() {
		try {
			minCustomerNo = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,false,0,false,null);
    		maxCustomerNo = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,false,0,false,null);
    		srfFromCustomer.setPersistentObject(minCustomerNo);
	         srfToCustomer.setPersistentObject(maxCustomerNo);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		today = new Date(System.currentTimeMillis());
		cbAllCustomers.setSelected(true);
		// This clears the customer fields that were just filled above; they are filled again from
		// the cached bounds when the user unchecks "All".
		setCustomerSelectionEnabled(false);
		btnGroupPriceType.setSelectedValue(1);
		cbAllProductGroups.setSelected(true);
		cbAllProductGroups.setEnabled(true);
		// Turning off the group range also checks "All" for products and locks that box, because
		// the product range is only offered for a single group.
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		btnGroupTotalsType.setSelectedValue(1);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
		cbPagePerCustomer.setSelected(true);
		cbCustomerLanguage.setSelected(false);
		// Same state the language listener sets on uncheck: optional, empty and disabled.
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
    }

    /**
     * Off clears both customer fields before disabling them. On enables them and refills them with
     * the cached lowest and highest customer, so the fields start out showing the full range.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
	    srfFromCustomer.setEnabled(enabled);
	    srfToCustomer.setEnabled(enabled);
	    if(enabled){
	    	srfFromCustomer.setPersistentObject(minCustomerNo);
	        srfToCustomer.setPersistentObject(maxCustomerNo);
	    	
	    }
    }

	/**
	 * Off clears both group combos and forces products back to a locked "All". On selects the
	 * first and last group, so the range covers the whole list, then lets
	 * checkProductGroupSelection decide if a product range can be used.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled)
		{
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
        	checkProductGroupSelection();
        }
	}

	/**
	 * Enabling needs a selection in both group combos; if either is empty it returns and changes
	 * nothing. Both product searches are limited to the from group's ID. Disabling removes the
	 * filter with -1, clears both fields and disables them.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if(enabled){
		    if(cmbFromProductGroup.getSelectedItem()==null || cmbToProductGroup.getSelectedItem()==null) return;
			srfFromProduct.setFilterForProductGroup(((ProductGroup)(cmbFromProductGroup.getSelectedItem())).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)(cmbFromProductGroup.getSelectedItem())).getID());
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else {
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
			srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	/**
	 * On selects the first and last reason, so the default range is the whole filtered list; off
	 * clears both combos.
	 */
	private void setReasonSelectionEnabled(boolean enabled) {
	    cmbFromReason.setEnabled(enabled);
	    cmbToReason.setEnabled(enabled);
	    if(!enabled){
	    	cmbFromReason.clearField();
        	cmbToReason.clearField();
	    }
	    if(enabled){
        	cmbFromReason.setSelectedIndex(0);
        	cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize()-1);
        	
        }
	}

	/**
	 * A product range is only allowed when both combos name the same group. For example, from B to
	 * B limits both product searches to B and unlocks "All"; from A to C removes the filter and
	 * keeps "All" checked and locked. Either way "All" ends up checked and the product fields
	 * disabled, until the user unchecks the box. It returns early when either combo is empty.
	 */
	public void checkProductGroupSelection(){
	    if(cmbFromProductGroup.getSelectedItem()==null || cmbToProductGroup.getSelectedItem()==null) return;
		if(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())){
			srfFromProduct.setFilterForProductGroup(((ProductGroup)(cmbFromProductGroup.getSelectedItem())).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)(cmbFromProductGroup.getSelectedItem())).getID());
	        cbAllProducts.setSelected(true);
	        cbAllProducts.setEnabled(true);
	        setProductSelectionEnabled(false);
	    } else {
			srfFromProduct.setFilterForProductGroup(-1);
			srfToProduct.setFilterForProductGroup(-1);
	        cbAllProducts.setSelected(true);
	        cbAllProducts.setEnabled(false);
	        setProductSelectionEnabled(false);
	    }
	}

    /**
     * Creates each widget, adds the listeners, places everything on an ABSGridBagPanel and calls
     * fillDefaults last. The defaults and the helpers they call touch almost every field, so every
     * field has to exist first.
     */
    @Override
    public void initializeMainPanel() throws Exception{
		res = ABSResourceBundle.getBundle("ReportInvestmentFlatLinenForm_Res");
        lblDateSelection = new JABSFaddingLabel();
        lblDateSelection.setText(res.getString("lblDateSelection_Text"));
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        // Both dates are required; actionOk also rejects an empty date.
        dfFromDate.setNotNull(true);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        btnGroupPriceType = new PriceTypeRBBtnGroup().createABSRBBtnGroup();

        lblCustomerSelection = new JABSFaddingLabel();
		lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setFilterForBusinessUnit(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(true);
		srfToCustomer.setFilterForBusinessUnit(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromCustomer,srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("cbAll"));
        // Checking "All" disables and clears the customer range; unchecking it refills the range
        // with the lowest and highest customer.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
    	   }
        });

        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection_Text"));
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both group combos run the same check on every change, so whether a product range is
		// allowed always follows the current pair.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup,cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("cbAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
    	   }
        });
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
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
        linkFromToField(srfFromProduct,srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		setProductSelectionEnabled(!cbAllProducts.isSelected());
    	   }
        });
        lblFromReason = new JLabel();
        lblFromReason.setText(res.getString("lblFromReason_Text"));
        cmbFromReason = ReasonCodeComboBox.createComboBox();
        // One criteria object is used to refresh both reason combos, so the from and to lists hold
        // the same reason codes.
        SelectionCriteria sc = new SelectionCriteria();
    	sc.addCondition("investmentReport", 1, "Y", 9);
       	cmbFromReason.refresh(sc);
       	cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
       	cmbFromReason.setNotNull(true);
        lblToReason = new JLabel();
        lblToReason.setText(res.getString("lblTo"));
        cmbToReason = ReasonCodeComboBox.createComboBox();
        cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToReason.setNotNull(true);
        cmbToReason.refresh(sc);
        linkFromToField(cmbFromReason,cmbToReason);
        cbAllReasons = new JABSCheckBox();
        cbAllReasons.setText(res.getString("cbAll"));
        cbAllReasons.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	setReasonSelectionEnabled(!cbAllReasons.isSelected());
    	   }
        });


        lblPriceSelection = new JABSFaddingLabel();
        lblPriceSelection.setText(res.getString("lblPriceSelection_Text"));

		lblMiscellaneousSelection = new JABSFaddingLabel();
	    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

	    btnGroupTotalsType = new TotalsTypeRBBtnGroup().createABSRBBtnGroup();

	    cbPagePerCustomer = new JABSCheckBox();
	    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

	    cbCustomerLanguage = new JABSCheckBox();
	    cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
	    // When checked, the language becomes required, all languages are reloaded and one is
	    // preselected: the user's current language if it translates descriptions, else the
	    // language of the current plant. When unchecked, it goes back to optional, empty and
	    // disabled. cmbLanguage is created below, but the listener reads the field only when the
	    // user clicks.
	    cbCustomerLanguage.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		if (cbCustomerLanguage.isSelected())
	    		{
	    			cmbLanguage.setEnabled(true);
	    			cmbLanguage.setNotNull(true);
	    			cmbLanguage.refresh(new SelectionCriteria());
	    			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
	    			{
		    			cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
	    			}
	    			else
	    			{
		    			cmbLanguage.setSelectedItem(
		    					ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
	    			}
	    		}
	    		else
	    		{
	    			cmbLanguage.setNotNull(false);
	    			cmbLanguage.setSelectedItem(null);
	    			cmbLanguage.setEnabled(false);
	    		}
	        }
		 });		    

        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(false);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

	    cbConsolidateReport = new JABSCheckBox();
	    cbConsolidateReport.setText(res.getString("cbConsolidateReport_Text"));

	    cbShowZeroLines = new JABSCheckBox();
	    cbShowZeroLines.setText(res.getString("cbShowZeroLines_Text"));
	    
	    cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));	

	    cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));	
		
		mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblDateSelection,1,1,9,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromDate,2,1);
	 	mainPanel.addComponent(dfFromDate,2,2,3,1);
        mainPanel.addComponent(lblToDate,2,5);
	 	mainPanel.addComponent(dfToDate,2,6,3,1);
        mainPanel.addFilledComponent(lblCustomerSelection,3,1,9,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromCustomer,4,1);
        mainPanel.addComponent(srfFromCustomer,4,2,3,1);
        mainPanel.addComponent(lblToCustomer,4,5);
	 	mainPanel.addComponent(srfToCustomer,4,6,3,1);
	 	mainPanel.addComponent(cbAllCustomers,4,9,1,1);

        mainPanel.addFilledComponent(lblProductSelection,5,1,9,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromProductGroup,6,1);
        mainPanel.addComponent(cmbFromProductGroup,6,2,3,1);
        mainPanel.addComponent(lblToProductGroup,6,5);
	 	mainPanel.addComponent(cmbToProductGroup,6,6,3,1);
	 	mainPanel.addComponent(cbAllProductGroups,6,9,1,1);
        mainPanel.addComponent(lblFromProduct,7,1);
        mainPanel.addComponent(srfFromProduct,7,2,3,1);
        mainPanel.addComponent(lblToProduct,7,5);
	 	mainPanel.addComponent(srfToProduct,7,6,3,1);
	 	mainPanel.addComponent(cbAllProducts,7,9,1,1);
        mainPanel.addComponent(lblFromReason,8,1);
        mainPanel.addComponent(cmbFromReason,8,2,3,1);
        mainPanel.addComponent(lblToReason,8,5);
	 	mainPanel.addComponent(cmbToReason,8,6,3,1);
	 	mainPanel.addComponent(cbAllReasons,8,9,1,1);

        mainPanel.addFilledComponent(lblPriceSelection,10,1,9,1,GridBagConstraints.HORIZONTAL);
        // Buttons are fetched by the option values defined in PriceTypeRBBtnGroup, so each of 1 to
        // 3 must exist in that model.
        mainPanel.addComponent(btnGroupPriceType.getRBButton(1),11,2,3,1);
        mainPanel.addComponent(btnGroupPriceType.getRBButton(2),12,2,3,1);
        mainPanel.addComponent(btnGroupPriceType.getRBButton(3),13,2,3,1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection,14, 1,9,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(btnGroupTotalsType.getRBButton(1),15, 2,3,1);
        mainPanel.addComponent(btnGroupTotalsType.getRBButton(2),16, 2,3,1);
        mainPanel.addComponent(cbConsolidateReport,17, 2,3,1);
        mainPanel.addComponent(cbSelections, 15, 6,3,1);        
        mainPanel.addComponent(cbShowZeroLines,19, 2,3,1);       
        mainPanel.addComponent(cbPreview, 16, 6,3,1);        
        mainPanel.addComponent(cbPagePerCustomer,18, 2,3,1);
        mainPanel.addComponent(cbCustomerLanguage,17, 6,3,1);
        mainPanel.addComponent(cmbLanguage,18, 6,3,1);

		// Must stay last: the defaults call the enable helpers, which use the combos, search
		// fields and check boxes created above.
		fillDefaults();
    }

    /**
     * Checks dates, customers, product groups, products, reasons and language, in that order. The
     * first failure shows an error dialog and returns false. It returns true as soon as the worker
     * thread is started, so errors while building or printing the report reach ExceptionHandler,
     * not the caller.
     */
    @Override
    public boolean actionOk() 
    {
		if(dfFromDate.getDate()==null){
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The SQL dates are used both for the order check below and as the values passed to the
		// report.
		java.sql.Date minDate = dfFromDate.getSQLDate();
		if(dfToDate.getDate()==null){
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date maxDate = dfToDate.getSQLDate();
 		// Equal dates pass; only a from date after the to date is rejected.
 		if(minDate.compareTo(maxDate)>0){
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
        
 		int priceType = btnGroupPriceType.getSelectedValue();

 		long minCustomer, maxCustomer;
		// With a manual range, both customers are required and their numbers become the bounds.
		if(!cbAllCustomers.isSelected()){
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
			// Picking exactly the lowest and highest customer counts as "All". For example, if
			// they are 100 and 9000, the range sent is 0 to 999999999999, the same as with the box
			// checked.
			if (minCustomer==minCustomerNo.getNumber() && maxCustomer==maxCustomerNo.getNumber()){
				   minCustomer=0;
				   maxCustomer=999999999999L;
			}
		}
		else{
           minCustomer=0;
           maxCustomer=999999999999L;
		}
		// Can only fail with a manual range, for example from 500 to 200.
		if(minCustomer>maxCustomer){
			JOptionPane.showMessageDialog(this, res.getString("msgInvalidCust"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String minProductGroup, maxProductGroup;
		// An empty group combo falls back to the wide bound for that side only, so a one-sided
		// group range is allowed.
		if(!cbAllProductGroups.isSelected()){
			if(cmbFromProductGroup.getSelectedItem()!=null){
				minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			}
			else{
				minProductGroup=" ";
			}
			if(cmbToProductGroup.getSelectedItem()!=null){
				maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			}
			else{
				maxProductGroup="ZZZZZZ";
			}
		}
		else{
			minProductGroup=" ";
			maxProductGroup="ZZZZZZ";
		}
		// The check ignores case, unlike the product and reason checks. For example, from "B" to
		// "a" is rejected because "a" sorts before "B" when case is ignored.
		if(maxProductGroup.compareToIgnoreCase(minProductGroup)<0){
			JOptionPane.showMessageDialog(this, res.getString("msgInvalidPg"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String minProduct, maxProduct;
		// Both product fields are required when "All" is off, and their codes are compared with
		// case.
		if(!cbAllProducts.isSelected()){
			if(srfFromProduct.getSelectedProduct()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if(srfToProduct.getSelectedProduct()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if(minProduct.compareTo(maxProduct)>0){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			// The catch-all range runs from a single space to a longer run of Z characters than
			// the group and reason bounds use.
			minProduct=" ";
			maxProduct="ZZZZZZZZZZZZ";
		}

		String minReason, maxReason;
		// Same pattern as products: both reasons are required and their codes are compared with
		// case.
		if(!cbAllReasons.isSelected()){
			if(cmbFromReason.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();
			if(cmbToReason.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if(minReason.compareTo(maxReason)>0){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			minReason=" ";
			maxReason="ZZZZZZ";
		}

		if(!cbAllReasons.isSelected()){
			if(cmbFromReason.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();
			if(cmbToReason.getSelectedItem()==null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if(minReason.compareTo(maxReason)>0){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			minReason=" ";
			maxReason="ZZZZZZ";
		}

		// The remaining options are read straight from the check boxes and the totals group; they
		// need no checks.
		boolean consolidateReport = cbConsolidateReport.isSelected();
		boolean showZeroLines = cbShowZeroLines.isSelected();
		int totalsType = btnGroupTotalsType.getSelectedValue();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean pagePerCustomer = cbPagePerCustomer.isSelected();
		boolean customerWithLanguage = cbCustomerLanguage.isSelected();
		String languageCode;
		// With the customer-language filter on, the chosen language is required. With it off, the
		// code comes from the user's current language if it translates descriptions, else from the
		// plant's language.
		if (cbCustomerLanguage.isSelected())
		{
			if (cmbLanguage.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			languageCode = ((Language) cmbLanguage.getSelectedItem()).getCode();
		}
		else
		{
   			Language language = null;
   			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
   			{
   				language = (Language)ABSSettings.getCurrentLanguage();
   			}
   			else
   			{
   				language = (Language)ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
   			}

       		try {
				// Reloads the language by ID through the customer manager before reading its code.
				// If the load fails, the error goes to ExceptionHandler and the language object
				// that was not reloaded is used.
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
	        languageCode = ((Language)language).getCode();
		}
	        
	   	// The thread's constructor declares RemoteException; any exception here is handled and
	   	// keeps the dialog from reporting success.
	   	try {
			
			new MyThread(minDate, maxDate, 
						 minCustomer, maxCustomer, minProductGroup, maxProductGroup, minProduct, 
						 maxProduct, minReason, maxReason, priceType, totalsType, pagePerCustomer, 
						 consolidateReport, showZeroLines, selections, preview, customerWithLanguage, languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
    }

    /**
     * Carries a copy of the checked values, so the report is built off the Swing event thread and
     * does not depend on later changes to the dialog.
     */
    private class MyThread extends Thread
    {
    	Date minDate;
    	Date maxDate;
 		long minCustomer, maxCustomer;
		String minProductGroup, maxProductGroup;
		String minProduct, maxProduct;
		String minReason, maxReason;
		int priceType;
		int totalsType;
		boolean consolidateReport;
		boolean showZeroLines;
		boolean selections;
		boolean preview;
		boolean pagePerCustomer;
		boolean customerWithLanguage;
		String languageCode;

    	MyThread(Date minDate, Date maxDate, 
				 long minCustomer, long maxCustomer, String minProductGroup, String maxProductGroup, String minProduct, 
				 String maxProduct, String minReason, String maxReason, int priceType, int totalsType, boolean pagePerCustomer,
				 boolean consolidateReport, boolean showZeroLines, boolean selections, boolean preview, boolean customerWithLanguage, String languageCode) throws RemoteException {
    		// Must be set before start(); a daemon thread does not keep the JVM running if the
    		// application exits while a report is being built.
    		setDaemon(true);
    		this.minDate = minDate;
    	    this.maxDate = maxDate;
    	 	this.minCustomer = minCustomer;
    		this.maxCustomer = maxCustomer;
    	 	this.minProductGroup = minProductGroup;
    	 	this.maxProductGroup = maxProductGroup;
    	 	this.minProduct = minProduct;
    	 	this.maxProduct = maxProduct;
    	 	this.minReason = minReason;
    	 	this.maxReason = maxReason;
    		this.priceType = priceType;
    		this.totalsType = totalsType;
    		this.consolidateReport = consolidateReport;
    		this.showZeroLines = showZeroLines;
    		this.selections = selections;
    		this.preview = preview;
    		this.pagePerCustomer = pagePerCustomer;
    		this.customerWithLanguage = customerWithLanguage;
    		this.languageCode = languageCode;
    		
    	    }
    	/**
    	 * Picks the report file, sets the filter parameters, stores the ReportParam row to get a
    	 * run ID, adds the run ID and language code, then prints or previews. Any failure is
    	 * passed to ExceptionHandler; the dialog gets no result.
    	 */
    	public void run() 
    	{
    		try {
    			ReportEngineNew ren = null;
    			if (totalsType == 1)	// customer totals
    			{
    				ren = new ReportEngineNew("InvestmentFlatLinen.rpt");
    			}
    			else	// depot totals
    			{
    				ren = new ReportEngineNew("InvestmentFlatLinenDepot.rpt");
    			}
	            // The plant name and the business unit ID are read from ABSSettings when the
	            // thread runs, not from the copy taken when the dialog closed.
	            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
	            // java.sql.Date.toString gives yyyy-mm-dd, and the booleans below become "true" or
	            // "false".
	            ren.setParameter("{?PARAM_MIN_ISSUEDATE}", String.valueOf(minDate));
	            ren.setParameter("{?PARAM_MAX_ISSUEDATE}", String.valueOf(maxDate));
	            ren.setParameter("{?PARAM_MIN_CUSTOMERNUMBER}", String.valueOf(minCustomer));
	            ren.setParameter("{?PARAM_MAX_CUSTOMERNUMBER}", String.valueOf(maxCustomer));
	            ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
	            ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
	            ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
	            ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
	            ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReason));
	            ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReason));
	            ren.setParameter("{?PARAM_PRICETYPE}", String.valueOf(priceType));
	            ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
	            ren.setParameter("{?PARAM_PAGEBREAK}",String.valueOf(pagePerCustomer));
	            ren.setParameter("{?PARAM_CONSOLIDATEREPORT}",String.valueOf(consolidateReport));
	            ren.setParameter("{?PARAM_SHOWZEROLINES}",String.valueOf(showZeroLines));
	            ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",String.valueOf(customerWithLanguage));
	            ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

	            // The row holds the to date, the dialog's today date, the price type, and
	            // consolidation as 1 or 0. The server returns an ID for the stored list, which the
	            // report receives as PARAM_REPORT_RUN_ID.
	            ReportParam rp = new ReportParam();
				rp.setDateValue1(maxDate);
				rp.setDateValue2(today);
				rp.setNumber1Value(priceType);
				if (consolidateReport)
					rp.setNumber2Value(1);
				else
					rp.setNumber2Value(0);
	            ArrayList parameters = new ArrayList();
	            parameters.add(rp);	            
	            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
	            	            
				// Preview is checked by default in fillDefaults, so a direct print only happens
				// when the user unchecks it.
				if (!preview)
				{
		            PrintingEngineManager.getInstance().print(ren);
				}
				else
				{
		            PrintingEngineManager.getInstance().printPreview(ren);
				}
    		} catch (Exception e) {
    			ExceptionHandler.handle(e);
    	    }
    	}
    }
}
