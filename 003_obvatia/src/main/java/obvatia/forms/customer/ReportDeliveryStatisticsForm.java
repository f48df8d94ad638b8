/*
 * Collects the selection for a delivery statistics report in a dialog and hands it to the printing
 * engine on a background thread. initializeMainPanel builds the controls and wires their
 * listeners, and its last step is fillDefaults. fillDefaults loads the lowest and highest customer
 * from the app server and puts every range back to its "all" state. The from/to pairs are chained:
 * the customer pair decides whether cost centers can be chosen, the activity pair decides which
 * product groups are offered, and the product group pair decides whether products can be picked.
 * Each check method resets the level below it. actionOk validates the periods and ranges, turns
 * every "all" or empty side into an open bound, and starts MyThread, which sets the report
 * parameters and prints or previews.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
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
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDeliveryStatisticsForm extends ABSReportFormSelectionDialog
{
	/**
	 * Bundle for every label and message text. It is assigned only at the start of
	 * initializeMainPanel, so the layout button model and all listeners that read it depend on
	 * that having happened first.
	 */
	ABSResourceBundle res;
	/**
	 * Section headings, each placed across the width of the grid.
	 */
	JABSFaddingLabel lblWeekSelection, lblCustomerSelection, lblProductSelections, lblShowLevels, lblMiscellaneousSelection;
	private JLabel lblLayout;
    /**
     * Layout choice whose values come from LayoutRBBtnGroup: 1 is monthly and 2 is weekly. Every
     * test in this class compares against 2 to mean weekly.
     */
    private ABSRBBtnGroup btnLayout;
	private JLabel lblFromYear;
	private JABSSpinField dfFromYear;
	private JLabel lblToYear;
	private JABSSpinField dfToYear;
	private JLabel lblFromWeekMonth;
	/**
	 * Holds a week number (1..53) in the weekly layout or a month number (1..12) in the monthly
	 * layout. The layout listener switches the allowed range and the label.
	 */
	private JABSSpinField dfFromWeekMonth;
	private JLabel lblToWeek;
	private JABSSpinField dfToWeekMonth;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
    /**
     * While an "All" box like this one is ticked, actionOk ignores the matching from/to controls
     * and sends the open bounds for that range instead.
     */
    private JABSCheckBox cbAllCustomers;
	private JLabel lblFromCostCenter;
	/**
	 * Cost center combos have no listener of their own. Their choice is read only in actionOk, and
	 * setCostCenterSelectionEnabled fills them for the chosen customer.
	 */
	private CostCenterComboBox cmbFromCostCenter;
	private JLabel lblToCostCenter;
    private CostCenterComboBox cmbToCostCenter;
    private JABSCheckBox cbAllCostCenters;
	private JLabel lblFromActivity;
	private ActivityComboBox cmbFromActivity;
	private JLabel lblToActivity;
	private ActivityComboBox cmbToActivity;
    private JABSCheckBox cbAllActivitys;
    private JLabel lblTypeOfMerchandise;
    private JABSCheckBox cbGarments;
    private JABSCheckBox cbNonGarments;
    private JABSCheckBox cbEmblems;
    private JABSCheckBox cbSales;
    private JABSCheckBox cbAllMerchandiseTypes;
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
    private JABSCheckBox cbCostCenterLevel;
    private JABSCheckBox cbCustomerLevel; 
	private JABSCheckBox cbProductGroupLevel;
	private JABSCheckBox cbSize;
	/**
	 * Its text follows the layout: year/week in the weekly layout and year/month in the monthly
	 * layout. The report gets its state as PARAM_SHOW_YEARWEEKMONTH.
	 */
	private JABSCheckBox cbYearWeekMonth;
	private JABSCheckBox cbShowPackContents;
	private JABSCheckBox cbShowModels;
	/**
	 * cbCustomerLanguage controls cmbLanguage: the combo is enabled and required only while this
	 * box is ticked.
	 */
	private JABSCheckBox cbSelections, cbPagePerCustomer, cbPreview, cbCustomerLanguage;
    private LanguageComboBox cmbLanguage;
    /**
     * Report file opened by MyThread. fillDefaults passes the same file name as a literal when it
     * looks up the saved print configuration.
     */
    private static final String reportName = "DeliveryStatistics.rpt";
    
	/**
	 * Set by fillDefaults. The layout listener reuses it to reset both ends of the period whenever
	 * the layout changes.
	 */
	Date today;
    /**
     * Lowest and highest customer, fetched once in fillDefaults. They refill the customer fields
     * when "all customers" is unticked, and actionOk compares against them to detect the untouched
     * default range. They stay null if the lookup fails.
     */
    Customer minCustomer;
    Customer maxCustomer;
    
    /**
     * res is assigned only in initializeMainPanel, so the title lookup depends on that method
     * having run by the time super(f) returns.
     */
    public ReportDeliveryStatisticsForm(Frame f) throws Exception{
    	super(f);
        setTitle(res.getString("titleWeek_Report_Delivered"));
    }

    /**
     * All four type boxes are ticked in every case, and the flag only controls whether the user
     * can untick them. Unticking "all" therefore starts from all four ticked, and ticking it again
     * restores the full set.
     */
    private void setMerchandiseTypeSelectionEnabled(boolean enabled)
    {
        cbGarments.setSelected(true);
        cbNonGarments.setSelected(true);
        cbEmblems.setSelected(true);
        cbSales.setSelected(true);
        cbNonGarments.setEnabled(enabled);
        cbGarments.setEnabled(enabled);
        cbEmblems.setEnabled(enabled);
        cbSales.setEnabled(enabled);
    }
    
    /**
     * Puts the dialog into its start state: weekly layout, today's week at both ends, the full
     * customer range, and every other range set to "all". The cost center, activity, product
     * group, product and finishing method pickers are disabled.
     */
    private void fillDefaults(){
    	
    	btnLayout.setSelectedValue(2);
        today = new Date(System.currentTimeMillis());
        // Year and week come from the same ABSUtil week helpers, so both ends start on the week
        // that contains today.
        dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
        dfFromWeekMonth.setIntValue(ABSUtil.getWeekNumber(today));
        dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
        dfToWeekMonth.setIntValue(ABSUtil.getWeekNumber(today));
        
		try{
			// Both lookups are scoped to the current business unit. The fields show the result as
			// the initial customer range.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
        }
		catch (Exception e) { 
			// If a lookup fails, the error is reported and minCustomer/maxCustomer keep their
			// previous values, which are null on first use. The null checks below and in actionOk
			// then skip their special handling.
			ExceptionHandler.handle(e); 
		}   		
		
		// "All customers" starts unticked so the fetched min..max range is visible and can be
		// edited.
		cbAllCustomers.setSelected(false);
		cbAllCostCenters.setSelected(true);
		// A cost center range only applies to a single customer, so the "all cost centers" box is
		// enabled only when the lowest and highest customer are the same, for example a business
		// unit with one customer.
		cbAllCostCenters.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
    	setCostCenterSelectionEnabled(false);
    	
    	cbAllActivitys.setSelected(true);
    	cbAllActivitys.setEnabled(true);
    	setActivitySelectionEnabled(false);
    	
    	cbAllMerchandiseTypes.setSelected(true);
    	setMerchandiseTypeSelectionEnabled(false);
    	
    	cbAllProductGroups.setSelected(true);
    	// Product groups stay locked to "all" until checkActivitySelection finds the same activity
    	// at both ends and enables this box.
    	cbAllProductGroups.setEnabled(false);
    	setProductGroupSelectionEnabled(false);
    	
		// The finishing method lists are reloaded before their "all" box is applied, so a later
		// untick selects from current data.
		cmbFromFinishingMethod.refresh();
    	cmbToFinishingMethod.refresh();
    	cbAllFinishingMethods.setSelected(true);
    	setFinishingMethodSelectionEnabled(false);
    	
    	cbSelections.setSelected(true);
    	FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
    			hasPrintConfiguration("ReportDeliveryStatistics", "DeliveryStatistics.rpt", ABSSettings.getWorkstationSettings());
    	// Preview defaults to the saved workstation setting for this report. With no saved
    	// configuration it defaults to true.
    	cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    	cbPagePerCustomer.setSelected(false);
    	    	
    	cbCustomerLanguage.setSelected(false);
    	// The language combo may be empty and stays disabled until cbCustomerLanguage is ticked.
    	cmbLanguage.setNotNull(false);
    	cmbLanguage.setSelectedItem(null);
    	cmbLanguage.setEnabled(false);
    }

    /**
     * Disabling clears both group combos and forces products back to "all" with their box
     * disabled, because products can only be narrowed within one group. Enabling selects the first
     * and last entries and re-evaluates products. For example, with groups A, B and C, from
     * becomes A and to becomes C; because they differ, products stay locked to "all".
     */
    private void setProductGroupSelectionEnabled(boolean enabled)
    {
    	if(!enabled)
    	{
        	cmbFromProductGroup.clearField();
    		cmbToProductGroup.clearField();
            
    		cbAllProducts.setSelected(true);
        	cbAllProducts.setEnabled(false);
        	setProductSelectionEnabled(false);
    	}
    	cmbFromProductGroup.setEnabled(enabled);
    	cmbToProductGroup.setEnabled(enabled);
    	if(enabled)
    	{
    		 cmbFromProductGroup.setSelectedIndex(0);
    		 // Index 0 and size-1 select the first and last listed entries, so the range starts
    		 // out covering every group offered. checkProductGroupSelection returns early if
    		 // either end ends up empty.
    		 cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    		 checkProductGroupSelection();
    	}
    }
    
    /**
     * Enabling needs both product group ends to be chosen. If either is null the method returns at
     * once and the product fields keep their current state. Disabling removes the group filter
     * with -1L, clears both fields and locks them.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
    	if(enabled)
    	{
        	if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
        		return;
        	
        	// Both search fields are filtered by the group taken from the "from" product group
        	// combo.
        	srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
        	srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
        	srfFromProduct.setEnabled(true);
        	srfToProduct.setEnabled(true);
    	}
    	else
    	{
        	srfFromProduct.setFilterForProductGroup(-1L);
        	srfToProduct.setFilterForProductGroup(-1L); 
    		srfFromProduct.clearField();
    		srfToProduct.clearField();
        	srfFromProduct.setEnabled(false);
        	srfToProduct.setEnabled(false);
    	}
    }

    /**
     * The finishing method combos are not-null fields, so disabling clears them and enabling
     * selects the first and last entries to give the widest range.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled)
    {
    	if(!enabled)
    	{
        	cmbFromFinishingMethod.clearField();
    		cmbToFinishingMethod.clearField();
    	}
    	cmbFromFinishingMethod.setEnabled(enabled);
    	cmbToFinishingMethod.setEnabled(enabled);
    	if(enabled)
    	{
    		 cmbFromFinishingMethod.setSelectedIndex(0);
    		 cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
    	}
    }

    /**
     * Disabling empties both activity combos. Enabling calls checkActivitySelection, which returns
     * at once while either end is still empty, so product groups keep their state until both ends
     * are picked.
     */
    private void setActivitySelectionEnabled(boolean enabled)
    {
    	cmbFromActivity.setEnabled(enabled);
    	cmbToActivity.setEnabled(enabled);    	
    	if(!enabled)
    	{
    		cmbFromActivity.setSelectedItem(null);
    		cmbToActivity.setSelectedItem(null);
    	}
    	else
    		checkActivitySelection();
    }

    
    /**
     * Disabling clears both customer fields and locks cost centers to "all". Enabling restores the
     * min/max customers fetched in fillDefaults and then lets checkCustomerSelection decide
     * whether cost centers may be used.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
    	if(!enabled)
    	{
        	srfFromCustomer.clearField();
    		srfToCustomer.clearField();
    		
    		cbAllCostCenters.setSelected(true);
    		cbAllCostCenters.setEnabled(false);
    		setCostCenterSelectionEnabled(false);
    	}
    	srfFromCustomer.setEnabled(enabled);
    	srfToCustomer.setEnabled(enabled);    	
    	if(enabled)
    	{
    		srfFromCustomer.setPersistentObject(minCustomer);
        	srfToCustomer.setPersistentObject(maxCustomer);
        	checkCustomerSelection();
    	}
    }

    /**
     * Cost centers belong to a customer, so the lists are loaded by customer ID. If either
     * customer field is empty when enabling, the method returns with the combos enabled but not
     * reloaded.
     */
    private void setCostCenterSelectionEnabled(boolean enabled)
    {
    	if(!enabled)
    	{
    		cmbFromCostCenter.setSelectedItem(null);
    		cmbToCostCenter.setSelectedItem(null);
    	}
    	cmbFromCostCenter.setEnabled(enabled);
    	cmbToCostCenter.setEnabled(enabled);    	
    	if(enabled)
    	{
    		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
    			return;

			// Both lists are loaded for the "from" customer, and from/to select the first and last
			// entries.
			cmbFromCostCenter.refresh(srfFromCustomer.getSelectedCustomer().getID());	
			cmbFromCostCenter.setSelectedIndex(0);
			cmbToCostCenter.refresh(srfFromCustomer.getSelectedCustomer().getID());
    		cmbToCostCenter.setSelectedIndex(cmbFromCostCenter.getModel().getSize()-1);
    	}
    }

	/**
	 * Loads the bundle first, because every label and the layout model read it. It then creates
	 * and wires each control, places them in the grid, and finally calls fillDefaults, which
	 * expects every control to exist.
	 */
	@Override
	public void initializeMainPanel() throws Exception 
    {
        
		res = ABSResourceBundle.getBundle("ReportDeliveryStatisticsForm_Res");

        lblLayout = new JLabel();
        lblLayout.setText( res.getString("rbLayout") );
        btnLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
        // Reacts to any property change of the layout group by re-reading the selected value. It
        // relabels the period, resets the period range, and replaces both periods with today's
        // week or month.
        btnLayout.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                boolean weekly = (btnLayout.getSelectedValue() == 2);
                if( weekly )
                { 
                    lblFromWeekMonth.setText( res.getString("FromWeek") );
                    dfFromWeekMonth.setMinMaxValues(1,53);
                	dfToWeekMonth.setMinMaxValues(1,53);
                    cbYearWeekMonth.setText(res.getString("cbYearWeek"));
                    
                    // After switching to weekly layout we use default dates
                    if(today != null){
                        dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
                        dfFromWeekMonth.setIntValue(ABSUtil.getWeekNumber(today));
                        dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
                        dfToWeekMonth.setIntValue(ABSUtil.getWeekNumber(today));
                    }
                }
                else
                {
                    lblFromWeekMonth.setText( res.getString("FromMonth") );
                    // A value above 12 is lowered to 12 before the range is narrowed to 1..12; for
                    // example, week 40 becomes 12. The defaults set just below then replace it
                    // with today's month.
                    if(dfFromWeekMonth.getIntValue() > 12 ){
                    	dfFromWeekMonth.setIntValue(12);
                    }
                    dfFromWeekMonth.setMinMaxValues(1,12);
                    if(dfToWeekMonth.getIntValue() > 12){
                    	dfToWeekMonth.setIntValue(12);
                    }
                    dfToWeekMonth.setMinMaxValues(1,12);

                    cbYearWeekMonth.setText(res.getString("cbYearMonth"));
                    
                    // After switching to monthly layout we use default dates
                    dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
                    dfFromWeekMonth.setIntValue(ABSUtil.getMonthNumberOfWeek(today)); //in this case it's a month
                    dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
                    dfToWeekMonth.setIntValue(ABSUtil.getMonthNumberOfWeek(today)); //in this case it's a month
                }
            }
        });

    	lblWeekSelection = new JABSFaddingLabel();
    	lblWeekSelection.setText( res.getString("lblWeekSelection_Text") );

    	lblFromYear = new JLabel();
    	lblFromYear.setText( res.getString("FromYear") );
    	dfFromYear = new JABSSpinField();
    	// Years are limited to 1950..2099 at both ends. actionOk still treats 0 as an unfilled
    	// field.
    	dfFromYear.setMinMaxValues(1950,2099);
    	lblFromYear.setLabelFor(dfFromYear);

    	lblToYear = new JLabel();
    	lblToYear.setText( res.getString("Till") );
    	dfToYear = new JABSSpinField();
		dfToYear.setMinMaxValues(1950,2099);
    	lblToYear.setLabelFor(dfToYear);

    	lblFromWeekMonth = new JLabel();
    	lblFromWeekMonth.setText( res.getString("FromWeek") );
    	dfFromWeekMonth = new JABSSpinField();
    	// The initial 1..53 range matches the weekly layout that fillDefaults selects.
    	dfFromWeekMonth.setMinMaxValues(1,53);
    	lblFromWeekMonth.setLabelFor(dfFromWeekMonth);

    	lblToWeek = new JLabel();
    	lblToWeek.setText( res.getString("Till") );
    	dfToWeekMonth = new JABSSpinField();
    	dfToWeekMonth.setMinMaxValues(1,53);
    	lblToWeek.setLabelFor(dfToWeekMonth);

    	lblCustomerSelection = new JABSFaddingLabel();
    	lblCustomerSelection.setText( res.getString("lblCustomerSelection_Text") );
    	
    	lblFromCustomer = new JLabel();
    	lblFromCustomer.setText( res.getString("lblFromCustomer_Text") );
    	srfFromCustomer = new JABSCustomerSearchField();
    	srfFromCustomer.setSearchForNotExisting(true);
    	srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
    	srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	// Any change to either end re-runs checkCustomerSelection, which decides whether a cost
    	// center range can be chosen.
    	srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    			checkCustomerSelection();
    		}
    	});
    	
    	lblToCustomer = new JLabel();
    	lblToCustomer.setText( res.getString("lblToCustomer_Text") );
    	srfToCustomer = new JABSCustomerSearchField();
    	srfToCustomer.setSearchForNotExisting(true);
    	srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
    	srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    			checkCustomerSelection();
    		}
    	});
    	linkFromToField(srfFromCustomer, srfToCustomer);
    	
    	cbAllCustomers = new JABSCheckBox();
    	cbAllCustomers.setText( res.getString("lblAll") );
    	// Ticking disables and clears the customer range. Unticking restores the default min..max
    	// customers.
    	cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
    		}
    	});
    	
    	lblFromCostCenter = new JLabel();
    	lblFromCostCenter.setText( res.getString("lblFromCostCenter_Text") );
    	cmbFromCostCenter = CostCenterComboBox.createComboBox();
        cmbFromCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
    	lblToCostCenter = new JLabel();
    	lblToCostCenter.setText( res.getString("lblToCustomer_Text") );
    	cmbToCostCenter = CostCenterComboBox.createComboBox();
        cmbToCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	linkFromToField(cmbFromCostCenter, cmbToCostCenter);
    	
    	cbAllCostCenters = new JABSCheckBox();
    	cbAllCostCenters.setText( res.getString("lblAll") );
    	cbAllCostCenters.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setCostCenterSelectionEnabled(!cbAllCostCenters.isSelected());
    		}
    	});    	
    	
    	lblFromActivity = new JLabel();
    	lblFromActivity.setText( res.getString("lblFromActivity_Text") );
    	cmbFromActivity = ActivityComboBox.createComboBox();
        cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	// A change at either end re-runs checkActivitySelection, which reloads or empties the
    	// product group lists.
    	cmbFromActivity.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    			checkActivitySelection();
    		}
    	});    	
    	
    	lblToActivity = new JLabel();
    	lblToActivity.setText( res.getString("lblToCustomer_Text") );
    	cmbToActivity = ActivityComboBox.createComboBox();
    	cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	cmbToActivity.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    			checkActivitySelection();
    		}
    	});    	

    	linkFromToField(cmbFromActivity, cmbToActivity);
    	
    	cbAllActivitys = new JABSCheckBox();
    	cbAllActivitys.setText( res.getString("lblAll") );
    	cbAllActivitys.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setActivitySelectionEnabled(!cbAllActivitys.isSelected());
    		}
    	});    	
    	
    	lblProductSelections = new JABSFaddingLabel();
    	lblProductSelections.setText( res.getString("lblProductSelections_Text") );
    	
    	lblTypeOfMerchandise = new JLabel();
    	lblTypeOfMerchandise.setText( res.getString("lblType_Of_Merchandise_Text") );
    	
    	cbNonGarments = new JABSCheckBox();
    	cbNonGarments.setText( res.getString("cbNonGarments_Text") );
    	
    	cbGarments = new JABSCheckBox();
    	cbGarments.setText( res.getString("cbGarments_Text") );
    	
    	cbSales = new JABSCheckBox();
    	cbSales.setText( res.getString("cbSales_Text") );
    	
    	cbEmblems = new JABSCheckBox();
    	cbEmblems.setText( res.getString("cbEmblems_Text") );
    	
    	cbAllMerchandiseTypes = new JABSCheckBox();
    	cbAllMerchandiseTypes.setText( res.getString("lblAll") );
    	cbAllMerchandiseTypes.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
    		}
    	});    	
    	
    	lblShowLevels = new JABSFaddingLabel();
    	lblShowLevels.setText( res.getString("lblShowLevels_Text") );
    	    	
    	lblMiscellaneousSelection = new JABSFaddingLabel();
    	lblMiscellaneousSelection.setText( res.getString("lblMiscellaneousSelection_Text") );
    	    	
    	lblFromProductGroup = new JLabel();
    	lblFromProductGroup.setText( res.getString("lblFromProductGroup_Text") );
    	cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    	cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	// A change at either end re-runs checkProductGroupSelection, which decides whether
    	// products can be narrowed.
    	cmbFromProductGroup.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    	    	checkProductGroupSelection();
    		}
    	});    	
    	
    	lblToProductGroup = new JLabel();
    	lblToProductGroup.setText( res.getString("lblToCustomer_Text") );
    	cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    	cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	cmbToProductGroup.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
    	    	checkProductGroupSelection();
    		}
    	});
    	linkFromToField(cmbFromProductGroup, cmbToProductGroup);
    	
    	cbAllProductGroups = new JABSCheckBox();
    	cbAllProductGroups.setText( res.getString("lblAll") );
    	cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
    		}
    	});    	
    	
    	lblFromProduct = new JLabel();
    	lblFromProduct.setText( res.getString("lblFromProduct_Text") );
    	srfFromProduct = new JABSProductSearchField();
    	// The allowed merchandise types 1, 2, 4 and 3 are the same codes MyThread sends for the
    	// type boxes: 2 garments, 1 non-garments, 4 emblems and 3 sales.
    	srfFromProduct.setType('B');
    	srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    	srfFromProduct.setSearchForNotExisting(true);    	
    	srfFromProduct.setFilterForActive(false);
    	srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
    	lblToProduct = new JLabel();
    	lblToProduct.setText( res.getString("lblToCustomer_Text") );
    	srfToProduct = new JABSProductSearchField();
    	srfToProduct.setType('B');
    	srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    	srfToProduct.setSearchForNotExisting(true);    	
    	srfToProduct.setFilterForActive(false);
    	srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
    	linkFromToField(srfFromProduct, srfToProduct);

    	cbAllProducts = new JABSCheckBox();
    	cbAllProducts.setText( res.getString("lblAll") );
    	cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setProductSelectionEnabled(!cbAllProducts.isSelected());
    		}
    	});    	
    	
    	lblFromFinishingMethod = new JLabel();
    	lblFromFinishingMethod.setText( res.getString("lblFromFinishingMethod_Text") );
    	cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    	cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	// Finishing methods are not-null fields. Unlike the other combo ranges, actionOk rejects
    	// an empty side here rather than turning it into an open bound.
    	cmbFromFinishingMethod.setNotNull(true);
    	
    	lblToFinishingMethod = new JLabel();
    	lblToFinishingMethod.setText( res.getString("lblToCustomer_Text") );
    	cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    	cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	cmbToFinishingMethod.setNotNull(true);
    	linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
    	
    	cbAllFinishingMethods = new JABSCheckBox();
    	cbAllFinishingMethods.setText( res.getString("lblAll") );
    	cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
        		setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
    		}
    	});    	

    	cbCostCenterLevel = new JABSCheckBox();
    	cbCostCenterLevel.setText(res.getString("cbCostCenterLevel_Text"));
    	
    	cbCustomerLevel = new JABSCheckBox();
    	cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));
    	
    	cbProductGroupLevel = new JABSCheckBox();
    	cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));

    	cbSize = new JABSCheckBox();
    	cbSize.setText(res.getString("cbSize_Text"));
    	
    	cbYearWeekMonth = new JABSCheckBox();
    	cbYearWeekMonth.setText(res.getString("cbYearWeek"));
    	
    	cbShowPackContents = new JABSCheckBox();
    	cbShowPackContents.setText(res.getString("cbShowPackContents_Text"));
    	
    	cbShowModels = new JABSCheckBox();
    	cbShowModels.setText(res.getString("cbShowModels_Text"));
    	
    	cbSelections = new JABSCheckBox();
    	cbSelections.setText(res.getString("cbSelections_Text"));
    	
    	cbPagePerCustomer = new JABSCheckBox();
    	cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

    	cbPreview = new JABSCheckBox();
    	cbPreview.setText(res.getString("cbPreview_Text"));

    	cbCustomerLanguage = new JABSCheckBox();
    	cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
    	// Ticking enables and requires a language, reloads the full list, and preselects the
    	// user's current language when its descriptions are translated, otherwise the plant's
    	// language. actionOk applies the same rule when the box is unticked.
    	cbCustomerLanguage.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent e) {
                if (cbCustomerLanguage.isSelected()) {
                    cmbLanguage.setEnabled(true);
                    cmbLanguage.setNotNull(true);
                    cmbLanguage.refresh(new SelectionCriteria());
                    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
                    else
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
                } else {
                    cmbLanguage.setNotNull(false);
                    cmbLanguage.setSelectedItem(null);
                    cmbLanguage.setEnabled(false);
                }
    		}
        });
        // The listener above refers to cmbLanguage, but it only runs on user action, by which time
        // this assignment has been made.
        cmbLanguage = LanguageComboBox.createComboBox();
    	cmbLanguage.setNotNull(false);
    	cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
		// Each section heading spans across its section. The level boxes sit on the left and the
		// miscellaneous boxes on the right, in the rows after the two headings.
		mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 8, 1, 2);
        mainPanel.addComponent(lblLayout, 2, 1);
        mainPanel.addComponent(btnLayout.getRBButton(1), 2, 2);
        mainPanel.addComponent(btnLayout.getRBButton(2), 2, 3, 2, 1);
    	mainPanel.addComponent(lblFromYear, 3, 1);
    	mainPanel.addComponent(dfFromYear, 3, 2, 1, 1);
    	mainPanel.addComponent(lblToYear, 3, 3);
    	mainPanel.addComponent(dfToYear, 3, 4, 1, 1);
    	mainPanel.addComponent(lblFromWeekMonth, 4, 1);
    	mainPanel.addComponent(dfFromWeekMonth, 4, 2, 1, 1);
    	mainPanel.addComponent(lblToWeek, 4, 3);
    	mainPanel.addComponent(dfToWeekMonth, 4, 4, 1, 1);
    	
    	mainPanel.addFilledComponent(lblCustomerSelection, 5, 1, 8, 1, 2);    	
    	mainPanel.addComponent(lblFromCustomer, 6, 1);
    	mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
    	mainPanel.addComponent(lblToCustomer, 6, 5);
    	mainPanel.addComponent(srfToCustomer, 6, 6, 2, 1);
    	mainPanel.addComponent(cbAllCustomers, 6, 8, 1, 1);
    	mainPanel.addComponent(lblFromCostCenter, 7, 1);
    	mainPanel.addComponent(cmbFromCostCenter, 7, 2, 3, 1);
    	mainPanel.addComponent(lblToCostCenter, 7, 5);
    	mainPanel.addComponent(cmbToCostCenter, 7, 6, 2, 1);
    	mainPanel.addComponent(cbAllCostCenters, 7, 8, 1, 1);
    	mainPanel.addFilledComponent(lblProductSelections, 8, 1, 8, 1, 2);
    	mainPanel.addComponent(lblFromActivity, 9, 1);
    	mainPanel.addComponent(cmbFromActivity, 9, 2, 3, 1);
    	mainPanel.addComponent(lblToActivity, 9, 5);
    	mainPanel.addComponent(cmbToActivity, 9, 6, 2, 1);
    	mainPanel.addComponent(cbAllActivitys, 9, 8, 1, 1);
    	mainPanel.addComponent(lblFromProductGroup, 10, 1);
    	mainPanel.addComponent(cmbFromProductGroup, 10, 2, 3, 1);
    	mainPanel.addComponent(lblToProductGroup, 10, 5);
    	mainPanel.addComponent(cmbToProductGroup, 10, 6, 2, 1);
    	mainPanel.addComponent(cbAllProductGroups, 10, 8, 1, 1);
    	mainPanel.addComponent(lblFromProduct, 11, 1);
    	mainPanel.addComponent(srfFromProduct, 11, 2, 3, 1);
    	mainPanel.addComponent(lblToProduct, 11, 5);
    	mainPanel.addComponent(srfToProduct, 11, 6, 2, 1);
    	mainPanel.addComponent(cbAllProducts, 11, 8, 1, 1);
    	mainPanel.addComponent(lblFromFinishingMethod, 12, 1);
    	mainPanel.addComponent(cmbFromFinishingMethod, 12, 2, 3, 1);
    	mainPanel.addComponent(lblToFinishingMethod, 12, 5);
    	mainPanel.addComponent(cmbToFinishingMethod, 12, 6, 2, 1);
    	mainPanel.addComponent(cbAllFinishingMethods, 12, 8, 1, 1);
    	mainPanel.addComponent(lblTypeOfMerchandise, 13, 1);
    	mainPanel.addComponent(cbGarments, 13, 2, 2, 1);
    	mainPanel.addComponent(cbNonGarments, 13, 4, 2, 1);
    	mainPanel.addComponent(cbEmblems, 13, 6, 1, 1);
    	mainPanel.addComponent(cbSales, 13, 7, 1, 1);
    	mainPanel.addComponent(cbAllMerchandiseTypes, 13, 8, 1, 1);
    	mainPanel.addFilledComponent(lblShowLevels, 14, 1, 5, 1, 2);
    	mainPanel.addFilledComponent(lblMiscellaneousSelection, 14, 6, 3, 1, 2);
    	mainPanel.addComponent(cbCustomerLevel, 15, 1, 2, 1);
    	mainPanel.addComponent(cbCostCenterLevel, 16, 1, 2, 1);
    	mainPanel.addComponent(cbProductGroupLevel, 17, 1, 2, 1);
    	mainPanel.addComponent(cbSize, 18, 1, 2, 1);
    	mainPanel.addComponent(cbYearWeekMonth, 19, 1, 2, 1);
    	mainPanel.addComponent(cbSelections, 15, 6, 2, 1);
    	mainPanel.addComponent(cbPreview, 16, 6, 2, 1);
    	mainPanel.addComponent(cbPagePerCustomer, 17, 6, 2, 1);
    	mainPanel.addComponent(cbCustomerLanguage, 18, 6, 2, 1);
    	mainPanel.addComponent(cmbLanguage, 19, 6, 2, 1);
        
    	// Called last, because it writes to nearly every control created above and reads res.
    	fillDefaults();
	}
	
	@Override
	public boolean actionOk() {

        boolean weekly = (btnLayout.getSelectedValue() == 2);
        int fromYear, toYear;
        int fromWeekMonth;
        int toWeekMonth;
    	String minCostCenterCode, maxCostCenterCode, minActivityCode, maxActivityCode, minProduct, maxProduct, minProductGroup, maxProductGroup, minFinishingMethod, maxFinishingMethod;
    	long minCustomerNo, maxCustomerNo;
    	boolean costCenterLevel, customerLevel, productGroupLevel, showPackContents, showModels, size, yearWeekMonth, selections, preview, isPagePerCustomer, useCustomerLanguage;
    	boolean type_Garments, type_NonGarments, type_Emblems, type_Sales;
        String languageCode;
        
        fromYear = dfFromYear.getIntValue();
        // A value of 0 is read as an unfilled spin field.
        if (fromYear == 0) {
        	JOptionPane.showMessageDialog(this, res.getString("msgFYear_should_be_filled"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        toYear = dfToYear.getIntValue();
        if (toYear == 0) {
        	JOptionPane.showMessageDialog(this, res.getString("msgTYear_should_be_filled"), 
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        fromWeekMonth = dfFromWeekMonth.getIntValue();
        if (fromWeekMonth == 0) {
        	JOptionPane.showMessageDialog(this, 
        			(weekly ? res.getString("msgFWeek_should_be_filled"):res.getString("msgFMonth_should_be_filled")),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        toWeekMonth = dfToWeekMonth.getIntValue();
        if (toWeekMonth == 0) {
        	JOptionPane.showMessageDialog(this, 
        			(weekly ? res.getString("msgTWeek_should_be_filled"):res.getString("msgTMonth_should_be_filled")),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        boolean datesOK = true;
        Date fromDate = null;
        Date toDate = null;
        
        if(weekly){
            // Each end is turned into the first day of its week and the ends are compared, so the
            // range may span years. For example, 2024 week 10 to 2024 week 9 gives a to-date
            // before the from-date and is rejected. A null date from the helper is rejected as
            // well.
            fromDate = ABSUtil.getDateFromYearWeekDay(fromYear,fromWeekMonth,1);
            toDate = ABSUtil.getDateFromYearWeekDay(toYear,toWeekMonth,1);
            
            if(fromDate == null || toDate == null  || ABSUtil.compareSQLDates(toDate, fromDate) < 0){
            	datesOK = false;
            }
        }else{
            // Each end is turned into the first day of its month. For example, 2023 month 12 to
            // 2024 month 1 passes because the to-date is later.
            fromDate = ABSUtil.getDateFromYearMonthDay(fromYear,fromWeekMonth,1);
            toDate = ABSUtil.getDateFromYearMonthDay(toYear,toWeekMonth,1);
            
            if(fromDate == null || toDate == null || ABSUtil.compareSQLDates(toDate, fromDate) < 0){
            	datesOK = false;
            }           
        }
        
        if(!datesOK){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidDates"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // With "all customers" unticked, both ends must name a customer, and the range is compared
        // by customer number rather than by the customer objects.
        if(!cbAllCustomers.isSelected()){
	        if(srfFromCustomer.getSelectedCustomer() == null){
	            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        
	        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

	        if(srfToCustomer.getSelectedCustomer() == null){
	            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        
	        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
	        
	        //if default selected: select all
	        if (minCustomer != null && maxCustomer != null && minCustomerNo==minCustomer.getNumber() && maxCustomerNo==maxCustomer.getNumber()) {
	        	// The untouched default range is sent with the same bounds used when "all
	        	// customers" is ticked.
	        	minCustomerNo = 0;
	        	maxCustomerNo = 999999999999l;
	        }
        }else{
        	minCustomerNo = 0;
        	maxCustomerNo = 999999999999l;
        }
        
        // Only a hand-picked range can fail here. For example, from 500 to 100 is rejected.
        if(minCustomerNo > maxCustomerNo){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidCust"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An empty side becomes an open bound: a single space below and "ZZZZZZ" above. The same
        // pair is used when the "all" box is ticked.
        if(!cbAllCostCenters.isSelected()){
            if(cmbFromCostCenter.getSelectedItem() != null)
                minCostCenterCode = ((CostCenter)cmbFromCostCenter.getSelectedItem()).getCode();
            else
                minCostCenterCode = " ";
            if(cmbToCostCenter.getSelectedItem() != null)
                maxCostCenterCode = ((CostCenter)cmbToCostCenter.getSelectedItem()).getCode();
            else
                maxCostCenterCode = "ZZZZZZ";
        }else{
            minCostCenterCode = " ";
            maxCostCenterCode = "ZZZZZZ";
        }
        
        // The comparison ignores case. For example, from "ab" to "AA" is rejected because
        // "AA".compareToIgnoreCase("ab") is negative, while the default " " to "ZZZZZZ" passes.
        if(maxCostCenterCode.compareToIgnoreCase(minCostCenterCode) < 0){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidCc"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(!cbAllActivitys.isSelected()){
            if(cmbFromActivity.getSelectedItem() != null)
                minActivityCode = ((Activity)cmbFromActivity.getSelectedItem()).getCode();
            else
                minActivityCode = " ";
            if(cmbToActivity.getSelectedItem() != null)
                maxActivityCode = ((Activity)cmbToActivity.getSelectedItem()).getCode();
            else
                maxActivityCode = "ZZZZZZ";
        }else{
            minActivityCode = " ";
            maxActivityCode = "ZZZZZZ";
        }
        
        if(maxActivityCode.compareToIgnoreCase(minActivityCode) < 0){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidAct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //at least one type of merchandise must be selected
        if(!cbAllMerchandiseTypes.isSelected()){

        	// The individual boxes are read only while "all types" is unticked. Otherwise all four
        	// are sent as selected.
        	type_Garments = cbGarments.isSelected();
        	type_NonGarments = cbNonGarments.isSelected();
        	type_Emblems = cbEmblems.isSelected();
        	type_Sales = cbSales.isSelected();

        	if(!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales){
                JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }else{
        	type_Garments = true;
        	type_NonGarments = true;
        	type_Emblems = true;
        	type_Sales = true;
        }

        if(!cbAllProductGroups.isSelected()){
            if(cmbFromProductGroup.getSelectedItem() != null)
                minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            else
                minProductGroup = " ";
            if(cmbToProductGroup.getSelectedItem() != null)
                maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            else
                maxProductGroup = "ZZZZZZ";
        }else{
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        
        if(maxProductGroup.compareToIgnoreCase(minProductGroup) < 0){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidPg"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Products use the same open lower bound as the other ranges but a longer run of Z as the
        // upper bound.
        if(!cbAllProducts.isSelected()){
            if(srfFromProduct.getSelectedProduct() != null)
                minProduct = srfFromProduct.getSelectedProduct().getCode();
            else
                minProduct = " ";
            if(srfToProduct.getSelectedProduct() != null)
                maxProduct = srfToProduct.getSelectedProduct().getCode();
            else
                maxProduct = "ZZZZZZZZZZZZ";
        }else{
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        
        if(maxProduct.compareToIgnoreCase(minProduct) < 0){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidPr"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Both ends are required here. An empty finishing method is an error rather than an open
        // bound.
        if(!cbAllFinishingMethods.isSelected()){
	        if(cmbFromFinishingMethod.getSelectedItem() == null){
	            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        
	        minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();

	        if(cmbToFinishingMethod.getSelectedItem() == null){
	            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
        }else{
        	minFinishingMethod = " ";
        	maxFinishingMethod = "ZZZZZZ";
        }
        
        if(maxFinishingMethod.compareToIgnoreCase(minFinishingMethod) < 0){
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidFm"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        showPackContents = cbShowPackContents.isSelected();
        showModels = cbShowModels.isSelected();
        costCenterLevel = cbCostCenterLevel.isSelected();
        customerLevel = cbCustomerLevel.isSelected();
        productGroupLevel = cbProductGroupLevel.isSelected();
        size = cbSize.isSelected();
        yearWeekMonth = cbYearWeekMonth.isSelected();
        selections = cbSelections.isSelected();
        isPagePerCustomer = cbPagePerCustomer.isSelected();
        preview = cbPreview.isSelected();
        useCustomerLanguage = cbCustomerLanguage.isSelected();
        // When the customer-language box is ticked, the chosen language is required. When it is
        // unticked, the code comes from the same current-or-plant language rule the checkbox
        // listener uses, reloaded through the customer manager before its code is read.
        if(cbCustomerLanguage.isSelected()){
            if (cmbLanguage.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
        }else{
            Language language = null;
            if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                language = ABSSettings.getCurrentLanguage();
            else
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            try {
                language = ( Language )ProxyAppServer.getInstance().
                    getCustomerMgr().genericLoad(language.getID(), Language.class );
            }catch(Exception e){
                //TODO handle exception
            }
            languageCode = language.getCode();
        }
        try {
        	// Every value is read from the controls here, on the calling thread, and passed to the
        	// thread as plain values, so run works only from this snapshot.
        	MyThread workingLabelThread = new MyThread(
                weekly, fromYear, fromWeekMonth, toYear, toWeekMonth, minCustomerNo, maxCustomerNo, minCostCenterCode, maxCostCenterCode,
                minActivityCode, maxActivityCode, minProductGroup, maxProductGroup, minProduct, maxProduct, costCenterLevel, customerLevel,
                productGroupLevel, size, yearWeekMonth, selections, preview, isPagePerCustomer, useCustomerLanguage, languageCode,
                type_Garments, type_NonGarments, type_Emblems, type_Sales, minFinishingMethod, maxFinishingMethod, showPackContents, showModels);
        	// Success means only that the thread started. Errors raised while the report builds or
        	// prints are handled inside run and do not reach this method's result.
        	workingLabelThread.start();
        	return true;
        }
        catch (Exception e) { 
        	ExceptionHandler.handle(e); 
        	return false;
        }
	}
	
	/**
	 * Decides how product groups can be used. If either activity is empty, nothing changes. The
	 * same activity at both ends reloads both group lists for that activity and offers the "all"
	 * box. Different activities empty the lists and lock groups to "all", so a group range is only
	 * possible within a single activity.
	 */
	public void checkActivitySelection(){
		if(cmbFromActivity.getSelectedItem() == null || cmbToActivity.getSelectedItem() == null)
			return;
		
		if(cmbFromActivity.getSelectedItem().equals(cmbToActivity.getSelectedItem())){
			//same activity: offer only the product groups of that activity
			cmbFromProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
			cmbToProductGroup.refreshForActivity(((Activity)cmbFromActivity.getSelectedItem()).getID());
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(true);
			setProductGroupSelectionEnabled(false);
		}else{
			//empty the from and to product groups
			cmbFromProductGroup.removeAllItems();
			cmbToProductGroup.removeAllItems();
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(false);
			setProductGroupSelectionEnabled(false);
		}
		
	}

	/**
	 * Decides whether products can be narrowed. The same group at both ends offers the "all
	 * products" box, and unticking it runs setProductSelectionEnabled(true), which applies that
	 * group's filter. Different groups remove the filter and lock products to "all". Nothing
	 * changes while either end is empty.
	 */
	public void checkProductGroupSelection(){
		if(cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
			return;
		
		if(cmbFromProductGroup.getSelectedItem().equals( cmbToProductGroup.getSelectedItem())){
			//same product group: filter the products on that product group
	    	srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
	    	srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(true);
			setProductSelectionEnabled(false);
		}else{
	    	srfFromProduct.setFilterForProductGroup(-1L);
	    	srfToProduct.setFilterForProductGroup(-1L);
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
		
	}
	
	/**
	 * Only a single customer, with the same customer at both ends, makes the "all cost centers"
	 * box available. In both branches the cost center combos are reset to "all" and disabled.
	 */
	public void checkCustomerSelection(){
		if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			return;
		if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())){
			//same customer: cost center selection may be used
			cbAllCostCenters.setSelected(true);
			cbAllCostCenters.setEnabled(true);
			setCostCenterSelectionEnabled(false);
		}else{
			cbAllCostCenters.setSelected(true);
			cbAllCostCenters.setEnabled(false);
			setCostCenterSelectionEnabled(false);
		}
	}
	
    /**
     * Thread that builds and prints the report from the snapshot taken in actionOk. It touches no
     * form controls; it reads only its own fields, reportName and the global settings.
     */
    private class MyThread extends Thread {

        boolean weekly;
        
    	int fromYear;
        int fromWeekMonth;
        int toYear;
        int toWeekMonth;
    	long minCustomerNo;
        long maxCustomerNo;
        String minCostCenterCode;
        String maxCostCenterCode;
        String minActivityCode;
        String maxActivityCode;
        String minProduct;
        String maxProduct;
        String minProductGroup;
        String maxProductGroup;
    	boolean costCenterLevel;
        boolean customerLevel;
        boolean productGroupLevel;
        boolean size;
        boolean yearWeekMonth;
        boolean selections;
        boolean preview;
        boolean isPagePerCustomer;
        boolean useCustomerLanguage;
        String languageCode;
        
        boolean type_Garments;
        boolean type_NonGarments;
        boolean type_Emblems;
        boolean type_Sales;
        
        String minFinishingMethod;
        String maxFinishingMethod;
		
		MyThread(boolean weekly, int fromYear, int fromWeekMonth, int toYear, int toWeekMonth, long minCustomerNo, long maxCustomerNo, String minCostCenterCode, String maxCostCenterCode, String minActivityCode, String maxActivityCode, String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, boolean costCenterLevel, boolean customerLevel, boolean productGroupLevel, boolean size, boolean yearWeekMonth, boolean selections, boolean preview, boolean isPagePerCustomer, boolean useCustomerLanguage, String languageCode, boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, String minFinishingMethod, String maxFinishingMethod, boolean showPackContents, boolean showModels)
			throws RemoteException {
			// As a daemon thread, a report still running does not keep the JVM alive on exit.
			setDaemon(true);
			this.fromYear=fromYear;
			this.fromWeekMonth=fromWeekMonth;
			this.toYear=toYear;
			this.toWeekMonth=toWeekMonth;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.minCostCenterCode=minCostCenterCode;
			this.maxCostCenterCode=maxCostCenterCode;
			this.minActivityCode=minActivityCode;
			this.maxActivityCode=maxActivityCode;			
			this.minProductGroup=minProductGroup;
			this.maxProductGroup=maxProductGroup;
			this.minProduct=minProduct;
			this.maxProduct=maxProduct;			
			this.costCenterLevel=costCenterLevel;
			this.customerLevel=customerLevel;
			this.productGroupLevel=productGroupLevel;
			this.size=size;
			this.yearWeekMonth=yearWeekMonth;
			this.selections=selections;
			this.preview=preview;
			this.isPagePerCustomer=isPagePerCustomer;
			this.useCustomerLanguage=useCustomerLanguage;
			this.languageCode=languageCode;
			this.type_NonGarments=type_NonGarments;
			this.type_Garments=type_Garments;
			this.type_Sales=type_Sales;
			this.type_Emblems=type_Emblems;			
			this.minFinishingMethod=minFinishingMethod;
			this.maxFinishingMethod=maxFinishingMethod;
			this.weekly=weekly;
		}
		/**
		 * Opens the report file, sets every parameter as a string, and then either prints or
		 * previews through the printing engine. Any exception is passed to ExceptionHandler on
		 * this thread.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_PLANT}", 
                        ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                // The report takes a month flag, which is the negation of the weekly choice.
                ren.setParameter("{?PARAM_MONTH_LAYOUT}", Boolean.toString(!weekly));
                ren.setParameter("{?PARAM_SHOW_YEARWEEKMONTH}", Boolean.toString(yearWeekMonth));
                ren.setParameter("{?PARAM_SHOW_SIZE}", Boolean.toString(size));
                ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(fromYear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(toYear));
                ren.setParameter("{?PARAM_MIN_WEEKMONTH}", String.valueOf(fromWeekMonth));
                ren.setParameter("{?PARAM_MAX_WEEKMONTH}", String.valueOf(toWeekMonth));
                // Customer bounds are sent as decimal strings. "All" sends 0 and 999999999999.
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_COSTCENTER}", minCostCenterCode);
                ren.setParameter("{?PARAM_MAX_COSTCENTER}", maxCostCenterCode);
                ren.setParameter("{?PARAM_MIN_ACTIVITY}", String.valueOf(minActivityCode));
                ren.setParameter("{?PARAM_MAX_ACTIVITY}", String.valueOf(maxActivityCode));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
                
                // The report gets every selected type, comma separated, e.g. "2,1,4,3" with all
                // four types on; at least one is selected.
                String types = "";
                if (type_Garments) {
                	types += ",2";
                }
                if (type_NonGarments) {
                	types += ",1";
                }
                if (type_Emblems) {
                    types += ",4";
                }
                if (type_Sales) {
                	types += ",3";
                }
                // substring(1) drops the leading comma; for example, with only emblems and sales
                // set, ",4,3" becomes "4,3".
                ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));

                ren.setParameter("{?PARAM_SHOW_CUSTOMERS}",String.valueOf(customerLevel));
                ren.setParameter("{?PARAM_SHOW_COSTCENTERS}",String.valueOf(costCenterLevel));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}",String.valueOf(isPagePerCustomer));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}",String.valueOf(productGroupLevel));
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",String.valueOf(useCustomerLanguage));
                // The current business unit ID is sent alongside the selection, read when the
                // thread runs.
                ren.setParameter("{?PARAM_CURRENT_BU}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));                
                // The preview box chooses between previewing on screen and printing directly.
                if(!preview)
                	PrintingEngineManager.getInstance().print(ren);
                else
                	PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
            	ExceptionHandler.handle(e);
            }

		}
	}	

    /**
     * Two-option model for btnLayout: value 1 is monthly and value 2 is weekly. It reads res in
     * its constructor, so it must be created after the bundle is loaded, as initializeMainPanel
     * does.
     */
    private class LayoutRBBtnGroup extends ABSRBBtnGroupModel
    {
        LayoutRBBtnGroup()
        {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1; optionText[0] = res.getString("rbMonthly");
            optionValues[1] = 2; optionText[1] = res.getString("rbWeekly");
        }
    }

}
