/*
 * Collects a reporting period and from/to ranges for business units, stockrooms, product groups,
 * products and market segments, checks them, and prints the grading summary report with them.
 * initializeMainPanel builds every widget, ties each "All" checkbox to a helper that enables or
 * clears its range, lays out the grid and then applies fillDefaults. Changing either business-unit
 * combo runs checkBusinessUnitSelection, which reloads both stockroom lists. actionOk checks each
 * range in turn, replaces "All" ranges with wide bound strings and picks a language code. It then
 * hands everything to MyThread, which derives four earlier periods and fills the report parameters
 * on a background thread.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.MarketSegmentComboBox;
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
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportGradingSummaryForm
    extends ABSReportFormSelectionDialog
{
  /**
   * Bundle for all labels, titles and error texts; it stays null until initializeMainPanel loads
   * it.
   */
  private ABSResourceBundle res;
  
  /**
   * User group of the logged-in user, read in initializeMainPanel; stockroom lists are loaded for
   * it whenever the two selected business units differ.
   */
  long userGroupID;
  
	/**
	 * Each JABSRedisplayDate is bound to the date field beside it through setRedisplayFor.
	 */
	JLabel lblFromDate;
	JLabel lblToDate;
	JABSDateField dfFromDate;
	JABSDateField dfToDate;
	JABSRedisplayDate rdFromDate;
	JABSRedisplayDate rdToDate;
	
  private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
  private BusinessUnitComboBox cmbToBusinessUnit;
  /**
   * When checked, the business-unit combos are disabled and cleared, and actionOk sends the bounds
   * " " and "ZZZZZZ" instead of unit codes.
   */
  private JABSCheckBox cbAllBusinessUnits;
  
  private JLabel lblFromStockroom;
  private JLabel lblToStockroom;
  private StockRoomComboBox cmbFromStockroom;
  private StockRoomComboBox cmbToStockroom;
  private JABSCheckBox cbAllStockrooms;
  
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

  // market segments
  private JLabel lblFromMarketSegment;
  private JLabel lblToMarketSegment;
  private MarketSegmentComboBox cmbFromMarketSegment;
  private MarketSegmentComboBox cmbToMarketSegment;
  private JABSCheckBox cbAllMarketSegments;
  
  /**
   * Heading row that spans the whole grid width, between the range rows and the output options.
   */
  private JABSFaddingLabel lblMiscellaneousSelection;
  
	private JLabel lblShowLevel;
  /**
   * Four choices whose values 0 to 3 come from ShowLevelRBBtnGroup; the selected value is sent as
   * PARAM_SHOWLEVEL.
   */
  private ABSRBBtnGroup btnShowLevel;
  
  private JABSCheckBox cbSelections;
  /**
   * Chooses between printPreview and print in MyThread.run.
   */
  private JABSCheckBox cbPreview;
  
	/**
	 * Report file that ReportEngineNew opens in MyThread.run.
	 */
	private static final String reportName = "GradingSummary.rpt";
  
  public ReportGradingSummaryForm(Frame f)
      throws Exception
  {
    super(f);
    // res is assigned only in initializeMainPanel, so that method must already have run when this
    // line executes; otherwise getString is called on a null bundle.
    this.setTitle(res.getString("titleGradingSummary"));
  }
  
	/**
   * method to fill the date fields, checkboxes and combos with default values when the form is shown
   */
  private void fillDefaults()
  {
        // Both dates start as today, so the default period is a single day and each earlier period
        // is then one day long as well.
        java.sql.Date now = new java.sql.Date ( System.currentTimeMillis() );
        /* Fill the date fields, checkboxes and combo boxes with default values. */
        dfFromDate.setDate(now);
        dfToDate.setDate(now);
        // Each helper is called directly after its checkbox is checked, so the disabled and
        // cleared state of the range fields matches the checked "All" boxes.
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);
        cbAllStockrooms.setSelected(true);
        setStockroomsSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbAllMarketSegments.setSelected(true);
        setMarketSegmentSelectionEnabled(false);
        
        // Value 0 is the first option of ShowLevelRBBtnGroup, the one labelled by rbPlant_Text.
        btnShowLevel.setSelectedValue(0);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
  }
 
	/**
	 * Disabling clears both product-group combos. Enabling selects the first entry in "from" and
	 * the last entry in "to", so the range starts out covering the whole list; with five groups,
	 * indexes 0 and 4.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if(!enabled){
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    //preselect the first and the last entry
    if (enabled)
    {
    	cmbFromProductGroup.setSelectedIndex(0);
    	cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    }
	}

  /**
   * Enabling selects the first and last market segment, the same as for product groups. Disabling
   * sets both selections to null, which is what actionOk would report as a missing bound if the
   * "All" box were unchecked.
   */
  private void setMarketSegmentSelectionEnabled(boolean enabled)
  {
    cmbFromMarketSegment.setEnabled(enabled);
    cmbToMarketSegment.setEnabled(enabled);
    if (!enabled){
      cmbFromMarketSegment.setSelectedItem(null);
      cmbToMarketSegment.setSelectedItem(null);
    }
    //preselect the first and the last entry
    if (enabled)
    {
      cmbFromMarketSegment.setSelectedIndex(0);
      cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize()-1);
    }
  }
	
	/**
	 * Disabling sets both selections to null before turning the combos off. Enabling puts the
	 * current business unit into both, so the range starts as that single unit. Because the two
	 * selections are then equal, checkBusinessUnitSelection, registered as their action listener,
	 * narrows the stockroom lists to that unit.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled)
	{
    if (!enabled)
    {
      cmbFromBusinessUnit.setSelectedItem(null);
      cmbToBusinessUnit.setSelectedItem(null);
    }

    cmbFromBusinessUnit.setEnabled(enabled);
    cmbToBusinessUnit.setEnabled(enabled);
    
    if (enabled)
    {
      cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
      cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    }
	}

  /**
   * Product search fields are only cleared and toggled; unlike the combos, enabling them
   * preselects nothing, so the user must choose both products before actionOk accepts the range.
   */
  private void setProductSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      srfFromProduct.clearField();
      srfToProduct.clearField();
    }

    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);
  }
	
	/**
	 * Enabling selects the first and last stockroom of whatever list checkBusinessUnitSelection
	 * last loaded. Disabling clears both combos before turning them off.
	 */
	private void setStockroomsSelectionEnabled(boolean enabled)
	{
		if (enabled)
		{
			cmbFromStockroom.setEnabled(true);
			cmbToStockroom.setEnabled(true);
			cmbFromStockroom.setSelectedIndex(0);
			cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize()-1);
		}
		else
		{
			cmbFromStockroom.clearField();
			cmbToStockroom.clearField();
			cmbFromStockroom.setEnabled(false);
			cmbToStockroom.setEnabled(false);
		}
	}
  
  /**
   * This method checks if the first Business Unit selected is equal to the second one. If they
   * are, it fills the dropdowns of the to/from stockrooms with those of that Business Units
   * managed stockrooms.
   */
  public void checkBusinessUnitSelection()
  {
    if (cmbFromBusinessUnit.getSelectedItem() != null &&
        cmbToBusinessUnit.getSelectedItem() != null &&
        cmbFromBusinessUnit.getSelectedItem().equals(cmbToBusinessUnit.getSelectedItem()))
        
    {
      cmbFromStockroom.refreshForManagedBU(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID());
      cmbToStockroom.refreshForManagedBU(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID());      
    }
    else
    {
      cmbFromStockroom.refreshManagedBuForUserGroup(userGroupID);
      cmbToStockroom.refreshManagedBuForUserGroup(userGroupID);
    }

    // The stockroom range is reset to "All" after every reload, so a stockroom chosen from the
    // previous list is dropped and never sent with a business-unit range it was not loaded for.
    cbAllStockrooms.setSelected(true);
    setStockroomsSelectionEnabled(false);
  }
  
  /**
   * method to initialize form contents
   * @see obvatia.forms.ABSReportFormSelectionDialog#initializeMainPanel()
   */
  @Override
  public void initializeMainPanel()
	throws Exception
	{
		// res is loaded first because every label created below reads its text from it.
		res = ABSResourceBundle.getBundle( "ReportGradingSummaryForm_Res" );
    
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);
    rdFromDate = new JABSRedisplayDate(0);
    rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdFromDate.setRedisplayFor(dfFromDate);
    
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    rdToDate = new JABSRedisplayDate(0);
    rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdToDate.setRedisplayFor(dfToDate);
    
    linkFromToField(dfFromDate, dfToDate);
    
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    cmbFromBusinessUnit.setNotNull(true);
    // Both business-unit combos list only the units offered for the current system user.
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Both combos share the same listener, so a change on either side re-evaluates whether the two
    // units are equal and reloads the stockroom lists.
    cmbFromBusinessUnit.addActionListener(new ActionListener(){
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
        checkBusinessUnitSelection();
      }
    });
    
    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("lblTo"));
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToBusinessUnit.addActionListener(new ActionListener(){
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
        checkBusinessUnitSelection();
      }
    });
    
    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
    
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));
    cbAllBusinessUnits.addActionListener(new ActionListener(){
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
    		setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
      }
    });
    
    // The user group must be read before the stockroom combos are created, because their first
    // load below and every later unequal-units reload in checkBusinessUnitSelection use it.
    userGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
    lblFromStockroom = new JLabel();
    lblFromStockroom.setText(res.getString("From_Stockroom"));
    cmbFromStockroom = StockRoomComboBox.createComboBox();
    cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromStockroom.setNotNull(true);
    // The initial stockroom lists are those for the user group, matching the "units differ or
    // unset" case of checkBusinessUnitSelection.
    cmbFromStockroom.refreshManagedBuForUserGroup(userGroupID);
    
    lblToStockroom = new JLabel();
    lblToStockroom.setText(res.getString("lblTo"));
    cmbToStockroom = StockRoomComboBox.createComboBox();
    cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToStockroom.refreshManagedBuForUserGroup(userGroupID);
    cmbToStockroom.setNotNull(true);
    
    linkFromToField(cmbFromStockroom, cmbToStockroom);
    
    cbAllStockrooms = new JABSCheckBox();
    cbAllStockrooms.setText(res.getString("lblAll"));
    cbAllStockrooms.addActionListener(new ActionListener(){
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
    		setStockroomsSelectionEnabled(!cbAllStockrooms.isSelected());
      }
    });
    
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    // Each product-group combo is created by its own factory call, so "from" and "to" have
    // separate combo objects.
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromProductGroup.setNotNull(true);
    
    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblTo"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToProductGroup.setNotNull(true);
    
    linkFromToField(cmbFromProductGroup, cmbToProductGroup);
    
    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
    cbAllProductGroups.addActionListener(new ActionListener(){
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
    		setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
      }
    });
    
    
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2);
    // Both product search fields get identical type, merchandise and active-filter settings, so
    // both ends of the range are looked up the same way.
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(srfFromProduct, srfToProduct);
    
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll"));
    cbAllProducts.addActionListener(new ActionListener(){
    	@Override        
    	public void actionPerformed(ActionEvent e)
    	{
    		setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });

    lblFromMarketSegment = new JLabel();
    lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
    cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
    cmbFromMarketSegment.setNotNull(true);
    cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToMarketSegment = new JLabel();
    lblToMarketSegment.setText(res.getString("lblTo"));
    cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
    cmbToMarketSegment.setNotNull(true);
    cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
    
    cbAllMarketSegments = new JABSCheckBox();
    cbAllMarketSegments.setText(res.getString("lblAll"));
    cbAllMarketSegments.addActionListener(new ActionListener(){
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
        setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
      }
    });
    
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    
    lblShowLevel = new JLabel();
    lblShowLevel.setText(res.getString("lblShowLevel_Text"));
    
    // The button group is built from a ShowLevelRBBtnGroup model, which supplies four values and
    // their labels.
    btnShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    
    // i is the current grid row: the last call of each row uses i++ to move on. Columns are label
    // 1, "from" field 2 to 4, label 5, "to" field 6 to 8 and the "All" box 9. Tracing it gives
    // dates on row 1, business units on 2, stockrooms on 3, product groups on 4, products on 5 and
    // market segments on 6.
    mainPanel = new ABSGridBagPanel();
    int i = 1;
    mainPanel.addComponent(lblFromDate, i, 1);
    mainPanel.addComponent(dfFromDate, i, 2, 2, 1);
    mainPanel.addComponent(rdFromDate, i, 4);
    mainPanel.addComponent(lblToDate, i, 5);
    mainPanel.addComponent(dfToDate, i, 6, 2, 1);
    mainPanel.addComponent(rdToDate, i++, 8);
    
    mainPanel.addComponent(lblFromBusinessUnit, i, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, i, 2, 3, 1);
    mainPanel.addComponent(lblToBusinessUnit, i, 5);
    mainPanel.addComponent(cmbToBusinessUnit, i, 6, 3, 1);
    mainPanel.addComponent(cbAllBusinessUnits, i++, 9, 1, 1);
    
    mainPanel.addComponent(lblFromStockroom, i, 1);
    mainPanel.addComponent(cmbFromStockroom, i, 2, 3, 1);
    mainPanel.addComponent(lblToStockroom, i, 5);
    mainPanel.addComponent(cmbToStockroom, i, 6, 3, 1);
    mainPanel.addComponent(cbAllStockrooms, i++, 9, 1, 1);
    
    mainPanel.addComponent(lblFromProductGroup, i, 1);
    mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
    mainPanel.addComponent(lblToProductGroup, i, 5);
    mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, i++, 9, 1, 1);
    
    mainPanel.addComponent(lblFromProduct, i, 1);
    mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, i, 5);
    mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, i++, 9, 1, 1);
    
    // market segments
    mainPanel.addComponent(lblFromMarketSegment, i, 1);
    mainPanel.addComponent(cmbFromMarketSegment, i, 2, 3, 1);
    mainPanel.addComponent(lblToMarketSegment, i, 5);
    mainPanel.addComponent(cmbToMarketSegment, i, 6, 3, 1);
    mainPanel.addComponent(cbAllMarketSegments, i++, 9, 1, 1);
    
    // The heading takes row 7 and spans ten columns from column 1.
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i++, 1, 10, 1, 2);
    
    // Show-level buttons 0 to 3 stack on rows 8 to 11 in columns 2 to 4. The selections and
    // preview boxes share rows 8 and 9 in column 6, so i only advances on their calls and on the
    // last two buttons.
    mainPanel.addComponent(lblShowLevel, i, 1);
    mainPanel.addComponent(btnShowLevel.getRBButton(0), i, 2, 3, 1);
    mainPanel.addComponent(cbSelections, i++, 6, 3, 1);
    mainPanel.addComponent(btnShowLevel.getRBButton(1), i, 2, 3, 1);
    mainPanel.addComponent(cbPreview, i++, 6, 3, 1);
    mainPanel.addComponent(btnShowLevel.getRBButton(2), i++, 2, 3, 1);
    mainPanel.addComponent(btnShowLevel.getRBButton(3), i++, 2, 3, 1);
    
    // Defaults go last because fillDefaults touches every widget created above; calling it earlier
    // would dereference fields that are still null.
    fillDefaults();

   }
  /**
   * abstract method implementation
   * @see obvatia.forms.ABSReportFormSelectionDialog#actionOk()
   */
  @Override
  public boolean actionOk()
  {
    // Checks run in the order dates, business units, stockrooms, product groups, products, market
    // segments. The first failure shows an error dialog and returns false. On success, the report
    // thread is started and true is returned at once, before the report is built.
    Date minDate = null;
    Date maxDate = null;
    
    // getDate is only used for the null check; the value kept is getSQLDate, because the report
    // parameters are built from java.sql.Date.
    if (dfFromDate.getDate() == null){
      JOptionPane.showMessageDialog(this,res.getString("Min_Date_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
      return false;
    }else{
      minDate = dfFromDate.getSQLDate();
    }
    
    if (dfToDate.getDate() == null){
      JOptionPane.showMessageDialog(this,res.getString("Max_date_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
      return false;    
    }else{
      maxDate = dfToDate.getSQLDate();
    }
    
    // Only a start date after the end date is rejected; equal dates give a valid one-day period.
    if (minDate.compareTo(maxDate) > 0){
      JOptionPane.showMessageDialog(this,res.getString("Max_date_should_be1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
      return false;
    }
      
    String minBusinessUnit;
    String maxBusinessUnit;
    
    // Unit codes are compared as strings, so the order is lexicographic. For example, "B10" sorts
    // before "B9", so choosing from B9 to B10 is rejected.
    if (!cbAllBusinessUnits.isSelected())
    {
      if (cmbFromBusinessUnit.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
      }
      
      if (cmbToBusinessUnit.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
        
        if (minBusinessUnit.compareTo(maxBusinessUnit) > 0)
        {
          JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    else
    {
      // With "All" checked, these bound strings replace real codes; the combos are not read at
      // all.
      minBusinessUnit = " ";
      maxBusinessUnit = "ZZZZZZ";
    }
    
    String minStockroom;
    String maxStockroom;
    
    // Same checks as for business units, on stockroom codes; the "All" upper bound here is twelve
    // Z characters rather than six.
    if (!cbAllStockrooms.isSelected())
    {
      if (cmbFromStockroom.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinStockroom"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
      }
      
      if (cmbToStockroom.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxStockroom"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
        
        if (minStockroom.compareTo(maxStockroom) > 0)
        {
          JOptionPane.showMessageDialog(this,res.getString("msgMaxStockroom1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    else
    {
      minStockroom = " ";
      maxStockroom = "ZZZZZZZZZZZZ";
    }
    
    String minProductGroup;
    String maxProductGroup;
    
    // Product groups follow the same pattern, with a six-character upper bound for "All".
    if (!cbAllProductGroups.isSelected())
    {
      if (cmbFromProductGroup.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
      }
      
      if (cmbToProductGroup.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
        
        if (minProductGroup.compareTo(maxProductGroup) > 0)
        {
          JOptionPane.showMessageDialog(this,res.getString("msgMaxProductGroup1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    else
    {
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
    }
    
    String minProduct;
    String maxProduct;
    
    // Products are read with getSelectedProduct from the search fields rather than from a combo,
    // and the error titles use the "Error" key. The "All" upper bound is twelve Z characters, as
    // for stockrooms.
    if (!cbAllProducts.isSelected())
    {
      if (srfFromProduct.getSelectedProduct() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinProduct"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minProduct = srfFromProduct.getSelectedProduct().getCode();
      }
      
      if (srfToProduct.getSelectedProduct() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        maxProduct = srfToProduct.getSelectedProduct().getCode();
        
        if (minProduct.compareTo(maxProduct) > 0)
        {
          JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    else
    {
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }

    // market segments
    String minMarketSegment;
    String maxMarketSegment;
    
    // Market segments use the same checks and the same six-character upper bound for "All".
    if (!cbAllMarketSegments.isSelected())
    {
      if (cmbFromMarketSegment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinMarketSegment"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minMarketSegment = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
      }
      
      if (cmbToMarketSegment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
        
        if (minMarketSegment.compareTo(maxMarketSegment) > 0)
        {
          JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    else
    {
      minMarketSegment = " ";
      maxMarketSegment = "ZZZZZZ";
    }
    
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();
    
    int showLevel = btnShowLevel.getSelectedValue();
    
    // The user's current language is used only if it translates descriptions; otherwise the
    // language of the current business unit's plant is used.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription())
    {
    	language = ABSSettings.getCurrentLanguage();
    }
    else
    {
    	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
    
    // The language is reloaded from the server by its ID. If that fails, the error is handled and
    // the object chosen above is kept, so its code is still sent.
    try{
    	language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    }catch(Exception ex){ExceptionHandler.handle(ex);}
    String languageCode = language.getCode();
    
    try
    {
      // Building MyThread already derives the earlier periods; an exception there is handled and
      // returns false. Once start is called, report errors surface only inside the thread and
      // cannot change the true returned here.
      new MyThread(minDate,maxDate,minBusinessUnit,maxBusinessUnit,minStockroom,maxStockroom,minProductGroup,maxProductGroup,minProduct,maxProduct,minMarketSegment,maxMarketSegment,selections,preview,showLevel,languageCode).start();
      return true;
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }
  }

	/**
	 * Four show-level options whose values equal their indexes, labelled by the keys rbPlant_Text,
	 * rbStockroom_Text, rbProductGroup_Text and rbProduct_Text. The model loads its own copy of
	 * the bundle in a field initializer, which hides the outer res.
	 */
	private class ShowLevelRBBtnGroup
		extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle( "ReportGradingSummaryForm_Res" );

		ShowLevelRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];
		
			optionValues[0] = 0;
			optionText[0] = res.getString("rbPlant_Text");

			optionValues[1] = 1;
			optionText[1] = res.getString("rbStockroom_Text");
			
			optionValues[2] = 2;
			optionText[2] = res.getString("rbProductGroup_Text");
			
			optionValues[3] = 3;
			optionText[3] = res.getString("rbProduct_Text");

		}
	}

	/**
	 * Holds the values that actionOk has already checked and sends them to the report on a
	 * separate thread. It is a daemon thread, so a running report does not keep the JVM alive on
	 * its own.
	 */
	private class MyThread	extends Thread
  {
  	Date minDate;
    Date maxDate;
    // four preceding periods of the same length as the selected one
    Date prevMinDate;
    Date prevMaxDate;
    Date prevMinDate2;
    Date prevMaxDate2;
    Date prevMinDate3;
    Date prevMaxDate3;
    Date prevMinDate4;
    Date prevMaxDate4;
    String minBusinessUnit;
    String maxBusinessUnit;
    String minStockroom;
    String maxStockroom;
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
  	String minMarketSegment;
    String maxMarketSegment;
    boolean selections;
    boolean preview;
    int showLevel;
    String languageCode;

    
    MyThread (Date minDate, Date maxDate,String minBusinessUnit, String maxBusinessUnit,
              String minStockroom, String maxStockroom,
              String minProductGroup, String maxProductGroup,
              String minProduct, String maxProduct,
              String minMarketSegment, String maxMarketSegment,
              boolean selections, boolean preview,
              int showLevel, String languageCode)
    	throws RemoteException
    {
      setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minBusinessUnit = minBusinessUnit;
      this.maxBusinessUnit = maxBusinessUnit;
      this.minStockroom = minStockroom;
      this.maxStockroom = maxStockroom;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minMarketSegment = minMarketSegment;
	    this.maxMarketSegment = maxMarketSegment;
      this.showLevel = showLevel;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
      // Let n be getDaysBetween(maxDate, minDate). The previous period starts n + 1 days before
      // minDate and ends the day before minDate. If n counts from the first to the last day, then
      // days 8 to 14 give n = 6, and the previous period is days 1 to 7. Each later pair repeats
      // this from the pair before it, giving four back-to-back periods before the selected one.
      this.prevMinDate = ABSUtil.getDatePlusDays(this.minDate, -ABSUtil.getDaysBetween(maxDate, minDate) - 1);
      this.prevMaxDate = ABSUtil.getDatePlusDays(this.minDate, -1);
      this.prevMinDate2 = ABSUtil.getDatePlusDays(prevMinDate, -ABSUtil.getDaysBetween(this.prevMaxDate, prevMinDate) - 1);
      this.prevMaxDate2 = ABSUtil.getDatePlusDays(prevMinDate, -1);
      this.prevMinDate3 = ABSUtil.getDatePlusDays(this.prevMinDate2, -ABSUtil.getDaysBetween(this.prevMaxDate2, this.prevMinDate2) - 1);
      this.prevMaxDate3 = ABSUtil.getDatePlusDays(this.prevMinDate2, -1);
      this.prevMinDate4 = ABSUtil.getDatePlusDays(this.prevMinDate3, -ABSUtil.getDaysBetween(this.prevMaxDate3, this.prevMinDate3) - 1);
      this.prevMaxDate4 = ABSUtil.getDatePlusDays(this.prevMinDate3, -1);
    }
    
    @Override
    public void run()
    {
    	try
    	{
    		ReportEngineNew ren = new ReportEngineNew(reportName);
        
        // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form. Note the shift in
        // numbering: the selected period is DATE, and prevMinDate/prevMaxDate become DATE2, up to
        // prevMinDate4/prevMaxDate4 as DATE5.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_MIN_DATE2}", String.valueOf(prevMinDate));
        ren.setParameter("{?PARAM_MAX_DATE2}", String.valueOf(prevMaxDate));     
        ren.setParameter("{?PARAM_MIN_DATE3}", String.valueOf(prevMinDate2));
        ren.setParameter("{?PARAM_MAX_DATE3}", String.valueOf(prevMaxDate2));
        ren.setParameter("{?PARAM_MIN_DATE4}", String.valueOf(prevMinDate3));
        ren.setParameter("{?PARAM_MAX_DATE4}", String.valueOf(prevMaxDate3));
        ren.setParameter("{?PARAM_MIN_DATE5}", String.valueOf(prevMinDate4));
        ren.setParameter("{?PARAM_MAX_DATE5}", String.valueOf(prevMaxDate4));
        // Range bounds are either the chosen codes or the "All" bound strings from actionOk; the
        // stockroom, product group and product values are passed through without String.valueOf.
        ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
        ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
        ren.setParameter("{?PARAM_MIN_STOCKROOM}", minStockroom);
        ren.setParameter("{?PARAM_MAX_STOCKROOM}", maxStockroom);
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
          ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
        ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
        ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
        ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
        
        // The business unit and user IDs are read when the thread runs, from the current settings,
        // not when the user pressed OK.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
        
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        
        if(preview)
          PrintingEngineManager.getInstance().printPreview(ren);
        else
          PrintingEngineManager.getInstance().print(ren);
    	}
    	catch(Exception e)
    	{
    		// Any failure while building, previewing or printing the report is handled here, on
    		// the report thread; actionOk has already returned true by then.
    		ExceptionHandler.handle(e);
    	}
    }
  }
  
}
