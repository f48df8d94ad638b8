/*
 * Gathers the parameters for the customers-on-hold report (a week range, a business unit,
 * customer, product-group and product ranges, and display flags), checks them when OK is pressed,
 * and runs the report on a background thread that either prints or previews it.
 * initializeMainPanel builds the widgets, wires their listeners and lays them out, then calls
 * fillDefaults, which needs every widget to exist already. The range selectors form a cascade. The
 * customer range decides whether the product-group range may be chosen, and the product-group
 * range decides whether the product range may be chosen. actionOk turns the widget state into
 * plain values that MyThread carries to the report engine.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A form that holds all parameters for the customers on hold report.
 */
public class ReportCustomersOnHoldForm extends ABSReportFormSelectionDialog
{

	/**
	 * Transient, so the bundle is left out when the dialog is serialized. It is loaded in
	 * initializeMainPanel, and every label and message text in the form is read from it.
	 */
	transient ABSResourceBundle res;
	/**
	 * generated components
	 */
	JABSFaddingLabel lblWeekSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblToWeek;
	private JABSSpinField dfMaxWeek;
	private JLabel lblBusinessUnit;
	private BusinessUnitComboBox cmbBusinessUnit;
	private JLabel lblCustomerSelection1;
	
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblDataSelection;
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
	
	private JABSCheckBox cbWearerLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPagePerCustomer;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbDetailed;

	/**
	 * Lowest and highest customer, loaded in fillDefaults for the current business unit. They stay
	 * null if that load fails. setCustomerSelectionEnabled puts them back into the customer fields
	 * when "all customers" is unticked.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * Used both to open the report in MyThread and to look up the workstation's stored print
	 * configuration in fillDefaults.
	 */
	private static final String reportName = "CustomersOnHold.rpt";
	/**
	 * Method to set some default values at the beginning and after a reset
	 */
	private void fillDefaults(){
		//fills in the logical dates as default values
		Calendar calMax = Calendar.getInstance();
		// The week fields get the weeks of the dates one and two weeks before today. For example,
		// if today falls in week 10, the maximum becomes week 9 and the minimum week 8.
		Date now = new Date(calMax.getTime().getTime());
		calMax.setTime(ABSUtil.getDatePlusWeeks(now,-1));
		dfMaxWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
		Calendar calMin = Calendar.getInstance();
		calMin.setTime(ABSUtil.getDatePlusWeeks(now, -2));
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(calMin.getTime()));

		cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		
		// Customer selection starts as an explicit range from the lowest to the highest customer,
		// not as "all".
		cbAllCustomers.setSelected(false);
		// set minimum and maximum customer numbers 
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		cbAllProductGroups.setSelected(true);
	  // Choosing a product group is only allowed when the range covers a single customer. If
	  // either bound failed to load, the checkbox stays disabled.
	  cbAllProductGroups.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
	  // Both product levels start at "all" with their range fields disabled and cleared.
	  setProductGroupSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbSelections.setSelected(true);
		cbDetailed.setSelected(false);
		cbWearerLevel.setSelected(false);
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCustomersOnHold", reportName, ABSSettings.getWorkstationSettings());
		// When no print configuration is stored, the form defaults to preview, so the report is
		// shown on screen.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		cbPagePerCustomer.setSelected(false);
	}
	
  /**
   * Called when "all customers" is toggled, with enabled = not all. Any change to the customer
   * choice first resets product groups and products to "all" so that no selection from another
   * customer is left behind. Disabling also clears the customer fields and locks the product-group
   * checkbox. Enabling refills the fields with the cached min and max customers and unlocks the
   * product-group checkbox only if both are the same customer. If either is null, it returns and
   * the checkbox keeps the state set above.
   */
  private void setCustomerSelectionEnabled(boolean enabled)
  {
  	cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);
    
  	cbAllProducts.setSelected(true);
  	cbAllProducts.setEnabled(false);
    setProductSelectionEnabled(false);
  	
  	if(!enabled)
  	{
  		srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllProductGroups.setEnabled(false);
  	}
  	srfFromCustomer.setEnabled(enabled);
  	srfToCustomer.setEnabled(enabled);
  	if(enabled)
  	{
  		srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      
  		if(maxCustomer == null || minCustomer == null)
  			return;
      cbAllProductGroups.setEnabled(minCustomer.equals(maxCustomer));
  	}
  }
  
  /**
   * Enabling refills both combo boxes for the selected customer and selects the first and the last
   * entry, so the initial range spans the whole list. For example, with 5 groups the indexes
   * chosen are 0 and 4. Disabling clears both combos. The early return when a customer field is
   * empty skips the checkProductGroupSelection call at the end.
   */
  private void setProductGroupSelectionEnabled(boolean enabled)
  {
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		if(enabled)
		{
		  //reinitialize comboboxes from customer
			if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
				return;
		  cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
		  cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
		  cmbFromProductGroup.setSelectedIndex(0);
		  cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
		// Re-evaluates whether a product range is allowed for the new group state.
		checkProductGroupSelection();
  }
  
  /**
   * Enabling narrows both product search fields to the chosen product group. The fields are
   * enabled before the null checks, so they stay enabled even when the return leaves the filter
   * unset. Disabling clears both fields, so actionOk falls back to the open product bounds.
   */
  private void setProductSelectionEnabled(boolean enabled)
  {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if(enabled)
		{
			if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null ||
				 cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
				return;
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
		}
		else
		{
			srfFromProduct.clearField();
	    srfToProduct.clearField();
	    srfFromProduct.setEnabled(false);
	    srfToProduct.setEnabled(false);
		}
  }
  
	@Override
  public void initializeMainPanel()throws Exception
	{
    // Builds all widgets before fillDefaults runs at the end, because fillDefaults writes into
    // them.
    res = ABSResourceBundle.getBundle("ReportAverageDeliveryPerDayForm_Res"); //$NON-NLS-1$
    //generated components initialization
		lblWeekSelection = new JABSFaddingLabel();
		lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));  //$NON-NLS-1$
		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("lblFromWeek_Text"));  //$NON-NLS-1$
		dfMinWeek = new JABSSpinField();
		// Week numbers run from 1 to 53 in both spin fields.
		dfMinWeek.setMinMaxValues(1, 53);
		lblFromWeek.setLabelFor(dfMinWeek);
		lblToWeek = new JLabel();
		lblToWeek.setText(res.getString("lblToYear_Text"));  //$NON-NLS-1$
		dfMaxWeek = new JABSSpinField();
		dfMaxWeek.setMinMaxValues(1, 53);
		lblToWeek.setLabelFor(dfMaxWeek);
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));  //$NON-NLS-1$
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setNotNull(true);
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		lblCustomerSelection1 = new JLabel();
		lblCustomerSelection1.setText(res.getString("lblCustomerSelection_Text"));  //$NON-NLS-1$
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));  //$NON-NLS-1$
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));  //$NON-NLS-1$
		srfFromCustomer = new JABSCustomerSearchField();
		// Search options for both customer fields: they can search for customers that do not
		// exist, inactive customers are not filtered out, and results are filtered by processed or
		// default business unit.
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either end of the customer range re-runs the cascade, which may unlock or
		// lock the product-group selection.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  checkCustomerSelection();
			}
	  });
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToYear_Text"));  //$NON-NLS-1$
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting(true);;
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));  //$NON-NLS-1$
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  // Ticking "all" disables the customer fields, and unticking enables them again.
			  setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));  //$NON-NLS-1$
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));  //$NON-NLS-1$
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));  //$NON-NLS-1$
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));  //$NON-NLS-1$
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Changing either product-group bound decides again whether a single-group product range
		// is possible.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  checkProductGroupSelection();
			}
		});
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblToYear_Text"));  //$NON-NLS-1$
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));  //$NON-NLS-1$
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unticking "all product groups" enables and prefills the group combos for the
				// selected customer.
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		lblDataSelection = new JLabel();
		lblDataSelection.setText(res.getString("lblDataSelection_Text"));  //$NON-NLS-1$
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));  //$NON-NLS-1$
		srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToYear_Text"));  //$NON-NLS-1$
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
    srfToProduct.setSearchForNotExisting(true);
    // Only the "to" product field restricts the allowed merchandise types.
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));  //$NON-NLS-1$
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		cbWearerLevel = new JABSCheckBox();
		cbWearerLevel.setText(res.getString("cbWearerLevel_Text"));  //$NON-NLS-1$
		cbWearerLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A wearer-level report is always detailed, so ticking it also ticks "detailed".
				// Unticking it leaves "detailed" as it is.
				if(cbWearerLevel.isSelected())
					cbDetailed.setSelected(true);
			}
		});
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));  //$NON-NLS-1$
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));  //$NON-NLS-1$
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));  //$NON-NLS-1$
		cbDetailed = new JABSCheckBox();
		cbDetailed.setText(res.getString("cbDetailed_Text"));  //$NON-NLS-1$
		//gui panel creation
    mainPanel = new ABSGridBagPanel();
    // i is the current grid row, and it moves down one row after each logical line. The columns
    // follow a fixed pattern: the from-label in column 1, the from-field over columns 2–4, the
    // to-label in column 5, the to-field over columns 6–8, and the "all" checkbox in column 9.
    // Section headers span all 9 columns.
    int i = 1;
    mainPanel.addFilledComponent(lblWeekSelection, i, 1, 9, 1, JLabel.LEFT);i++;
    mainPanel.addComponent(lblFromWeek, i, 1);
    mainPanel.addComponent(dfMinWeek, i, 2, 1, 1); 
    mainPanel.addComponent(lblToWeek, i, 5);
    mainPanel.addComponent(dfMaxWeek, i, 6, 1, 1); i++;
    mainPanel.addComponent(lblBusinessUnit, i, 1);
    mainPanel.addComponent(cmbBusinessUnit, i, 2, 3, 1); i++;
    mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, JLabel.LEFT);i++;
    mainPanel.addComponent(lblFromCustomer, i, 1);
    mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, i, 5);
    mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1); i++;
    mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, JLabel.LEFT);i++;
    mainPanel.addComponent(lblFromProductGroup, i, 1);
    mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
    mainPanel.addComponent(lblToProductGroup, i, 5);
    mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, i, 9, 1, 1); i++;
    mainPanel.addComponent(lblFromProduct, i, 1);
    mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, i, 5);
    mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, i, 9, 1, 1); i++;
    // This row holds two side-by-side section headers. The show-levels options go in the left
    // columns below it, and the miscellaneous options in the right columns.
    mainPanel.addFilledComponent(lblShowLevels, i, 1, 5, 1, JLabel.LEFT);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1, JLabel.LEFT);i++;
    mainPanel.addComponent(cbDetailed, i, 1, 2, 1);
    mainPanel.addComponent(cbSelections, i, 6, 2, 1); i++;
    mainPanel.addComponent(cbWearerLevel, i, 1, 2, 1);
    mainPanel.addComponent(cbPreview, i, 6, 2, 1); i++;
    mainPanel.addComponent(cbPagePerCustomer, i, 6, 2, 1);
    
    // Runs last, once every widget exists and is placed.
    fillDefaults();
     
	}

	@Override
  public boolean actionOk()
	{

		// The checks run in this order: minimum week, maximum week, their order, business unit,
		// then customers. The first one that fails shows an error and returns false, which keeps
		// the dialog open.
		int minweek = dfMinWeek.getIntValue();
		int maxweek = dfMaxWeek.getIntValue();
  
		// A week value of 0 means the field was not filled in.
		if(minweek == 0){
		  JOptionPane.showMessageDialog(this, res.getString("msgMinimum_week_should"),res.getString("msgError"),   //$NON-NLS-1$//$NON-NLS-2$
		                      JOptionPane.ERROR_MESSAGE);
		   return false;
		}
		if(maxweek == 0){
			  JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should"),res.getString("msgError"),   //$NON-NLS-1$//$NON-NLS-2$
			                      JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		// Weeks are compared only as numbers, so, for example, 50 to 2 is rejected even though it
		// could mean a range across the turn of a year.
		if(minweek > maxweek){
			JOptionPane.showMessageDialog(this, res.getString("msgMin_Week_Greater"),res.getString("msgError"),  //$NON-NLS-1$//$NON-NLS-2$
                      JOptionPane.ERROR_MESSAGE);
		     return false;
		}
    
		// choose a businessunit
		if (cmbBusinessUnit.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),res.getString("msgError"),   //$NON-NLS-1$//$NON-NLS-2$
					                  JOptionPane.ERROR_MESSAGE);
			return false;
		}
    String buCode = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getCode();
    // choose a start customer
    long minCustomerNo, maxCustomerNo;
    // With explicit customers, both ends must be selected and their customer numbers are sent.
    // With "all", the range 0 to 999999999999 is sent instead.
    if (!cbAllCustomers.isSelected())
    {
      if (srfFromCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"),  //$NON-NLS-1$//$NON-NLS-2$
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      
      // choose an end customer
      if (srfToCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"),   //$NON-NLS-1$//$NON-NLS-2$
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
    }
    else
    {
      minCustomerNo =  0;
      maxCustomerNo =  999999999999L;
    }
    // choose a min and max product group
    String minProductGroup, maxProductGroup;
    // An empty product-group bound falls back to the open bounds " " and "ZZZZZZ", which are also
    // used when all groups are selected. This means a missing bound does not block the report.
    if (!cbAllProductGroups.isSelected())
    {
    	if (cmbFromProductGroup.getSelectedItem() != null)
    		minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
    	else
    		minProductGroup = " ";

    	if (cmbToProductGroup.getSelectedItem() != null)
    		maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
    	else
    		maxProductGroup = "ZZZZZZ";
    }
    else
    {
    	minProductGroup = " ";
    	maxProductGroup = "ZZZZZZ";
    }
    // choose a min and max product
		String minProduct, maxProduct;
		// The same open-bound rule applies to products, with a longer upper bound of twelve Z's.
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct()!=null)
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			else
				minProduct = " ";
			
			if (srfToProduct.getSelectedProduct()!=null)
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			else
				maxProduct = "ZZZZZZZZZZZZ";
		}
		else
		{
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		boolean wearerLevel = cbWearerLevel.isSelected();
		boolean detailed = cbDetailed.isSelected(); 
		boolean selections = cbSelections.isSelected();
		boolean PagePerCustomer = cbPagePerCustomer.isSelected();
		boolean preview = cbPreview.isSelected();
		// The report language is the user's current language when that language translates
		// descriptions. Otherwise it is the language of the current business unit's plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		try 
		{
			// Reloads the language from the server. If the load fails, the object chosen above is
			// kept and its code is still used.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch (Exception e) {}
		String languageCode = language.getCode();

	    // initialise and start Thread
		try
		{
		  // Every value is copied into the thread here, so the report runs without reading any
		  // Swing widget off the event thread. Returning true lets the dialog close while the
		  // report is still being produced.
		  MyThread mt = new MyThread(minweek, maxweek, buCode, minCustomerNo, maxCustomerNo, minProductGroup, maxProductGroup, minProduct, maxProduct, wearerLevel, detailed, selections, preview, PagePerCustomer, languageCode);
      mt.start();
      return true;
    }catch (Exception e)
		{
      ExceptionHandler.handle(e);
      return false;
    }
	}
  /**
   * Check product group selection.
   * Only if same product group is selected for min- and max values, the range of products can be chosen
   */
  public void checkProductGroupSelection()
  {
    if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
      return;
    if (!cbAllProductGroups.isSelected() && cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
    {
      srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
      srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
      cbAllProducts.setSelected(true);
      cbAllProducts.setEnabled(true);
      setProductSelectionEnabled(false);
    }
    else
    {
      srfFromProduct.setFilterForProductGroup(-1);
      srfToProduct.setFilterForProductGroup(-1);
      cbAllProducts.setSelected(true);
      cbAllProducts.setEnabled(false);
      setProductSelectionEnabled(false);
    }
  }


  /**
   * Check customer selection.
   * Only if same customer is selected for min- and max values, the product group selection can be enabled
   */
  public void checkCustomerSelection()
  {
    if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
      return;
    if (!cbAllCustomers.isSelected() && srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
    {
      cbAllProductGroups.setSelected(true);
      setProductGroupSelectionEnabled(false);
      cbAllProductGroups.setEnabled(true);
      
      cbAllProducts.setSelected(true);
      cbAllProducts.setEnabled(false);
      setProductSelectionEnabled(false);
    }
    else
    {
      cbAllProductGroups.setSelected(true);
      setProductGroupSelectionEnabled(false);
      cbAllProductGroups.setEnabled(false);
      
      cbAllProducts.setSelected(true);
      cbAllProducts.setEnabled(false);
      setProductSelectionEnabled(false);
      cmbFromProductGroup.refresh();
      cmbToProductGroup.refresh();
      srfFromProduct.setFilterForCustomer(-1);
      srfToProduct.setFilterForCustomer(-1);            
    }
  }

  /**
   * A daemon thread, so an unfinished report does not keep the application alive. It holds an
   * immutable snapshot of the validated selection and passes it to the report engine as string
   * parameters. The thread then either sends the report straight to the printer or opens a
   * preview, depending on the preview flag. Any failure while building or printing the report goes
   * to ExceptionHandler, because actionOk has already returned by then.
   */
  private class MyThread extends Thread
  {
    int minweek;
    int maxweek;
    String buCode;
    long minCustomerNo;
    long maxCustomerNo;
    String minProduct;
    String maxProduct;
    String minProductGroup;
    String maxProductGroup;
    boolean wearerLevel; 
    boolean detailed;
    boolean selections;
    boolean preview;
    boolean PagePerCustomer;
    String languageCode;

    MyThread(int minweek, int maxweek, String buCode, long minCustomerNo, long maxCustomerNo, String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, boolean wearerLevel, boolean detailed, boolean selections, boolean preview, boolean PagePerCustomer, String languageCode) throws RemoteException
    {
      setDaemon(true);
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.buCode = buCode;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.wearerLevel = wearerLevel; 
      this.detailed = detailed;
      this.selections = selections;
      this.preview = preview;
      this.PagePerCustomer = PagePerCustomer;
      this.languageCode = languageCode;
    }

    @Override
    public void run()
    {
		  try
		  {
		    //Open report
		    ReportEngineNew ren = new ReportEngineNew(reportName);
		    //set the parameters
		    ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
		    // All values are sent as text. Numbers and booleans are converted with String.valueOf,
		    // so, for example, the flags arrive as "true" or "false".
		    ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
		    ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
		    ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
		    ren.setParameter("{?PARAM_BUSINESSUNIT}", String.valueOf(buCode));
		    ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
		    ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
		    ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
		    ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
		    ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
		    ren.setParameter("{?PARAM_DETAIL}", String.valueOf(detailed));
		    ren.setParameter("{?PARAM_WEARER_LEVEL}", String.valueOf(wearerLevel));
		    ren.setParameter("{?PARAM_NEW_PAGE}", String.valueOf(PagePerCustomer));
		    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		    
		    // The preview flag decides between sending the report straight to the printer and
		    // showing it on screen first.
		    if (!preview)
		      PrintingEngineManager.getInstance().print(ren);
		    else
		      PrintingEngineManager.getInstance().printPreview(ren);   
		  }
		  catch(Exception e)
		  {
		    ExceptionHandler.handle(e);
		  }
		}
  }
  

  /**
   * The title text comes from the res bundle field.
   */
  public ReportCustomersOnHoldForm(Frame f) throws Exception
  {
    super(f);
    //set title
    this.setTitle(res.getString("titleReport_Average_Delivery_Per_Day"));  //$NON-NLS-1$
  }

  
}
