/*
 * Builds a dialog for a delivery comparison report and runs it in the background.
 * initializeMainPanel creates the date, route, customer, product group, product and display-option
 * controls and lays them on a grid. It then calls fillDefaults, which needs every control to exist
 * already. Each "All" check box drives a set...SelectionEnabled method that either clears and
 * disables its from/to pair or re-enables it with a fresh range, and changing the date reloads the
 * route lists for that weekday. actionOk validates the choices, turns "All" into wide sentinel
 * bounds, derives a 13-week window ending at the chosen date's week and hands copies of everything
 * to a daemon thread, which fills the report's named parameters, registers a report run on the
 * server and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDeliveryComparisonForm extends ABSReportFormSelectionDialog
{
	/**
	 * Resource bundle for every label and message. It is assigned at the top of
	 * initializeMainPanel, and every getString call, including the constructor's title and the
	 * radio-group models, depends on that having run first.
	 */
	ABSResourceBundle res;
	private JLabel lblDate;
	/**
	 * Report date: actionOk uses its week as the end of the 13-week window, and the route combos
	 * are filtered by its weekday.
	 */
	private JABSDateField dfDate;	
	private JABSRedisplayDate rdDate;
	
	//Customer
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * When checked, the customer fields are cleared and disabled and actionOk sends the range 0 to
	 * 999999999.
	 */
	private JABSCheckBox cbAllCustomers;

	//Route
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	/**
	 * When checked, the route combos are cleared and disabled and actionOk sends routes 0 to
	 * 999999.
	 */
	private JABSCheckBox  cbAllRoutes;

	//Product Group
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox  cmbFromProductGroup;
	private ProductGroupComboBox  cmbToProductGroup;
	/**
	 * When checked, actionOk sends product groups " " to "ZZZZZZ".
	 */
	private JABSCheckBox  cbAllProductGroups;

	//Product
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	/**
	 * When checked, actionOk sends products " " to "ZZZZZZZZZZZZ".
	 */
	private JABSCheckBox  cbAllProducts;

	//Miscellaneous Selection
	private JLabel lblShowDeviation;
	/**
	 * Mark-or-deviation choice. actionOk reads it only while cbDeviation is checked; otherwise
	 * showDeviation is 0.
	 */
	private ABSRBBtnGroup btnGroupShowDeviation;
	private JLabel lblShowLevel;
	/**
	 * Route or customer level. Passed as PARAM_SHOWLEVEL and also used to build the ReportParam
	 * stored on the server.
	 */
	private ABSRBBtnGroup btnGroupShowLevel;
	private JABSCheckBox cbShowPrice;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	
    private JABSCheckBox cbDeviation;
	/**
	 * Deviation percentage. It is enabled only while cbDeviation is checked and is reset to 5.0
	 * each time that box is checked.
	 */
	private JABSRealTextField rtPercentage;
	private JLabel lblPercRetention;
	
	// Variables
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Number format fixed to exactly one fraction digit, e.g. 5 is formatted as 5.0; configured in
	 * the constructor.
	 */
	NumberFormat nf;
	/**
	 * Report file opened by the print thread. It is also part of the key under which fillDefaults
	 * looks up this workstation's print configuration.
	 */
	private static final String reportName = "DeliveryComparison.rpt";
	

	/**
	 * Builds the dialog through the superclass, then sets its title from res. res must already be
	 * assigned by initializeMainPanel at that point, otherwise getString is called on null.
	 */
	public ReportDeliveryComparisonForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleDeliveryComparison"));
		
		if (nf == null) {
			nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(1);
			nf.setMaximumFractionDigits(1);
		}
	}

   
	/**
	 * Radio-button model for how deviations are shown: value 1 for mark, 2 for deviation. It reads
	 * res, so it can only be built after initializeMainPanel has loaded the bundle.
	 */
	private class showDeviationRBBtnGroup extends ABSRBBtnGroupModel
	{ 	
		showDeviationRBBtnGroup()
		{
			optionValues = new int[2];
			optionText   = new String[2];
			
			optionValues[0] = 1;
			optionText[0]   = res.getString("rbShowMark");
			
			optionValues[1] = 2;
			optionText[1]   = res.getString("rbShowDeviation");
			
		}
	}


	/**
	 * Radio-button model for the report's grouping level: value 0 for route, 1 for customer.
	 * actionOk passes the chosen value on unchanged.
	 */
	private class showLevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		showLevelRBBtnGroup()
		{
			optionValues = new int[3];
			optionText   = new String[3];

			optionValues[0] = 0;
			optionText[0]   = res.getString("rbShowRoute");

			optionValues[1] = 1;
			optionText[1]   = res.getString("rbShowCustomer");
		}
	}
	 
	/**
	 * Puts every control into its starting state, so it must run after all components exist; that
	 * is why initializeMainPanel calls it last. Defaults are: date tomorrow, all customers, a full
	 * route range for tomorrow's weekday, all product groups and products, prices and selections
	 * printed, deviation off.
	 */
	private void fillDefaults()
	{
		// Today plus one day. A run on a Monday proposes Tuesday, so the route combos below load
		// Tuesday's routes.
		Date tomorrow = new java.sql.Date(System.currentTimeMillis());
		tomorrow = ABSUtil.getDatePlusDays(tomorrow, 1);
		dfDate.setDate(tomorrow);
		
		//Customer
		try
		{
			// A failure here is reported and skipped, leaving the customer fields and
			// minCustomer/maxCustomer unchanged, so the remaining defaults are still applied.
			minCustomer = ((Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0l, false, null));
			maxCustomer = ((Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0l, false, null));

			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		// doClick toggles the box and fires its action listener, so unlike setSelected it also
		// runs setCustomerSelectionEnabled. If the box starts unchecked, it ends checked and the
		// customer fields just filled are cleared and disabled.
		cbAllCustomers.doClick();
		
		//Route
		cmbFromRoute.refreshOnDayPlant(new Day(ABSUtil.getABSDayOfWeek(dfDate.getSQLDate())), ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToRoute.refreshOnDayPlant(new Day(ABSUtil.getABSDayOfWeek(dfDate.getSQLDate())), ABSSettings.getCurrentBusinessUnit().getPlant().getID());

		cbAllRoutes.setSelected(false);
		// Enabling selects the first route in the from combo and the last in the to combo, giving
		// the full range while still letting the user narrow it.
		setRouteSelectionEnabled(true);
			
		//Product Group
		cbAllProductGroups.setSelected(true);
		
		cbAllProductGroups.setEnabled(true);
		// setSelected does not fire the action listener, so the matching disable-and-clear is
		// called directly here to agree with the checked box.
		setProductGroupSelectionEnabled(false);

		//Product
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
			
		//Miscellaneous Selection
		cbShowPrice.setSelected(true);
		cbSelections.setSelected(true);
		cbDeviation.setSelected(false);
		rtPercentage.setEnabled(false);
		// The deviation radio buttons and the percentage stay disabled until cbDeviation is
		// checked, mirroring what that box's listener does when unchecked.
		btnGroupShowDeviation.getRBButton(1).setEnabled(false);
		btnGroupShowDeviation.getRBButton(2).setEnabled(false);
		btnGroupShowDeviation.setSelectedValue(0);
		btnGroupShowLevel.setSelectedValue(1);
		
		// Preview follows the saved print configuration for this form and report on this
		// workstation. If none is saved, preview is on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDeliveryComparison", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected((fpc != null ? fpc.isPreview() : true));
	}
	
		 
	/**
	 * Disabling clears both combos before disabling them. Enabling selects the first and last
	 * entries, so the from/to pair spans the whole list.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if (enabled == false)
		{
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled)
		{
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
    }

	
    /**
     * Same pattern for products, except that enabling leaves the search fields empty. The user
     * must then pick both ends before actionOk accepts the range.
     */
    private void setProductSelectionEnabled(boolean enabled)
	{
		if (enabled == true)
		{
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
        else
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
    }


	/**
	 * Enabling reloads minCustomer and maxCustomer into the fields, not the user's last choice.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if (enabled == false)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}    		

		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled)
		{	srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}
	

	/**
	 * The route lists are reloaded for dfDate's weekday and the current plant on every call, even
	 * when disabling, so they match the date whenever they are next enabled. After an enable, the
	 * range is reset to the first through the last route.
	 */
	private void setRouteSelectionEnabled(boolean enabled)
	{
		if (enabled == false)
		{
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
		}
		
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		
		cmbFromRoute.refreshOnDayPlant(new Day(ABSUtil.getABSDayOfWeek(dfDate.getSQLDate())), ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToRoute.refreshOnDayPlant(new Day(ABSUtil.getABSDayOfWeek(dfDate.getSQLDate())), ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		if (enabled == true)
		{
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
		}
			
	}
   

    /**
     * Called by dfDate's property listener. When specific routes are chosen, a date change reloads
     * the lists for the new weekday and resets the range. With All checked nothing happens here,
     * because unchecking All reloads the lists anyway.
     */
    private void setDateSelection()
	{
		// reevaluate selection when Date is changed
		if (cbAllRoutes.isSelected() == false)
			setRouteSelectionEnabled(true);
    }


	@Override
	public void initializeMainPanel() throws Exception
	{
		// Loaded first: every getString below, and both radio-group models, need it.
		res = ABSResourceBundle.getBundle("ReportDeliveryComparisonForm_Res");
		
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		// today until fillDefaults sets the default date: the date's listener reads it while the panel is laid out
		dfDate = new JABSDateField(Calendar.getInstance());
		dfDate.setNotNull(true);
		// Any property change on the field, not only a new date, triggers the route reevaluation.
		dfDate.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				setDateSelection();
			}
		});

		rdDate = new JABSRedisplayDate();
		rdDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdDate.setRedisplayFor(dfDate);
		
	//Customer
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromCustomer, srfToCustomer);
    	
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Checked means "all", so the range fields are enabled only while the box is
					// unchecked. The other three All boxes follow the same pattern.
					setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				}
			}
		);
		
		//Route 
		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		cmbFromRoute = RouteComboBox.createComboBox();
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRoute.setNotNull(true);
		        
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("to"));
		cmbToRoute = RouteComboBox.createComboBox();
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRoute.setNotNull(true);

		linkFromToField(cmbFromRoute, cmbToRoute);

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("All"));
		cbAllRoutes.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setRouteSelectionEnabled(!cbAllRoutes.isSelected());
				}
			}
		);

	//Product Group
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections"));
		
    	lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);

    	lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("All"));
		cbAllProductGroups.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
				}
			}
		);

	// Product
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setAllowedTypesOfMerchandize(1, 3);
		srfFromProduct.setType('B');
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
    		srfToProduct = new JABSProductSearchField();
    		srfToProduct.setNotNull(true);
    		srfToProduct.setAllowedTypesOfMerchandize(1, 3);
    		srfToProduct.setType('B');
    		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    		
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setProductSelectionEnabled(!cbAllProducts.isSelected());
				}
			}
		);

	//Miscellaneous Selection
    	lblMiscellaneousSelection = new JABSFaddingLabel();
    	lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));

		cbShowPrice = new JABSCheckBox();
		cbShowPrice.setText(res.getString("cbShowPrice"));

		cbDeviation = new JABSCheckBox();
		cbDeviation.setText(res.getString("cbDeviation"));
		
		rtPercentage = new JABSRealTextField(5,2);
		rtPercentage.setPositive(true);
		
		lblPercRetention = new JLabel();
		lblPercRetention.setText(res.getString("lblPercRetention"));

		cbDeviation.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					if (cbDeviation.isSelected() == true)
					{
						btnGroupShowDeviation.getRBButton(1).setEnabled(true);
						btnGroupShowDeviation.getRBButton(2).setEnabled(true);
						rtPercentage.setEnabled(true);
						// Checking the box always resets the percentage to 5.0, overwriting any
						// earlier value. Unchecking only disables the field without clearing it.
						rtPercentage.setValue(5.0);
					}
					else
					{
						btnGroupShowDeviation.getRBButton(1).setEnabled(false);
						btnGroupShowDeviation.getRBButton(2).setEnabled(false);
						rtPercentage.setEnabled(false);
					}
				}
			}
		);		

		lblShowDeviation = new JLabel();
		lblShowDeviation.setText(res.getString("lblShowDeviation"));
		btnGroupShowDeviation = (new showDeviationRBBtnGroup()).createABSRBBtnGroup();		
		
		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevel"));
		btnGroupShowLevel = (new showLevelRBBtnGroup()).createABSRBBtnGroup();

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview"));

		mainPanel = new ABSGridBagPanel();
		// Grid rows start at 1, and the last component placed on each row uses line++ so the next
		// row begins below it. Column 1 holds the label, 2-4 the "from" field, 5 the "to" label,
		// 6-8 the "to" field and 9 the All box.
		int line = 1; 
		        
		mainPanel.addComponent(lblDate, line, 1); mainPanel.addComponent(dfDate, line, 2, 1, 1); mainPanel.addComponent(rdDate, line++, 3, 2, 1);
		
		mainPanel.addComponent(lblFromRoute, line, 1); mainPanel.addComponent(cmbFromRoute, line, 2, 3, 1); mainPanel.addComponent(lblToRoute, line, 5); mainPanel.addComponent(cmbToRoute, line, 6, 3, 1); mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);
		mainPanel.addComponent(lblFromCustomer, line, 1); mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1); mainPanel.addComponent(lblToCustomer, line, 5); mainPanel.addComponent(srfToCustomer, line, 6, 3, 1); mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
		
		mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromProductGroup, line, 1); mainPanel.addComponent(cmbFromProductGroup, line, 2, 3, 1); mainPanel.addComponent(lblToProductGroup, line, 5); mainPanel.addComponent(cmbToProductGroup, line, 6, 3, 1); mainPanel.addComponent(cbAllProductGroups, line++, 9);
		mainPanel.addComponent(lblFromProduct, line, 1); mainPanel.addComponent(srfFromProduct, line, 2, 3, 1); mainPanel.addComponent(lblToProduct, line, 5); mainPanel.addComponent(srfToProduct, line, 6, 3, 1); mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
		//Miscellaneous Selection
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
	    mainPanel.addComponent(lblShowDeviation, line, 1, 1, 1); 
	    mainPanel.addComponent(cbDeviation, line, 2, 1, 1); 
	    mainPanel.addComponent(rtPercentage, line, 3, 1, 1);
	    mainPanel.addAnchoredComponent(lblPercRetention, line, 4, 1, 1, GridBagConstraints.WEST);
        mainPanel.addComponent(cbShowPrice, line++, 6, 3, 1);
		// Both deviation radio buttons sit under cbDeviation in column 2, sharing their rows with
		// the selections and preview boxes in column 6.
		mainPanel.addComponent(btnGroupShowDeviation.getRBButton(1), line, 2, 3, 1); mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(btnGroupShowDeviation.getRBButton(2), line, 2, 3, 1); mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
		mainPanel.addComponent(lblShowLevel, line, 1, 1, 1); mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), line++, 2, 2, 1);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), line++, 2, 2, 1);

		// Runs last because fillDefaults touches every component created above.
		fillDefaults();
	}


	/**
	 * Validates the form and starts the report in the background. Returning false after an error
	 * message leaves the choices for the user to correct. Returning true means only that the
	 * thread was started, not that the report succeeded.
	 */
	@Override
	public boolean actionOk()
	{
		long minCustomerNo, maxCustomerNo, minRoute, maxRoute, showDeviation;
		int minWeek, maxWeek, minYear, maxYear, weeksInYear, showLevel;
		String minProductGroup, maxProductGroup, minProductCode, maxProductCode;
		Date date = null;
		
		//Date 
		if (dfDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		date = dfDate.getSQLDate();
		int maxWeek1 = ABSUtil.getWeekNumber(date);
		int maxYear1 = ABSUtil.getYearNumber(date);
		int minWeek1;	
		int minYear1;	
		int weeksInYear1;
		// The window covers 13 weeks ending with the date's week. Week 20 gives 20-13=7, so weeks
		// 8 to 20 of the same year. Week 13 gives 0, so weeks 1 to 13.
		if ((maxWeek1 - 13) >= 0) {
				minWeek1 = (maxWeek1 - 13) + 1; 
				minYear1 = maxYear1;
				weeksInYear1 = ABSUtil.getWeeksInYear(minYear1);
			} else {
				// Early weeks roll back into the previous year. For week 5 with a 52-week previous
				// year, 5-13+52+1 = 45, giving weeks 45 to 52 of that year plus 1 to 5 of this
				// one, again 13 weeks. weeksInYear always belongs to minYear.
				minYear1 = maxYear1 - 1;
				weeksInYear1 = ABSUtil.getWeeksInYear(minYear1);
				minWeek1 = ((maxWeek1 - 13) + weeksInYear1) + 1; 
			}
		
		maxWeek = maxWeek1;
		maxYear = maxYear1;
		minWeek = minWeek1;
		minYear = minYear1;
		weeksInYear = weeksInYear1;
		
		// Customer
		if (cbAllCustomers.isSelected() == false) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else 
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

				// Equal numbers are accepted and select a single customer.
				if (maxCustomerNo < minCustomerNo) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		} else {
			// Sentinel bounds used when All is checked, wide enough to cover the customer numbers.
			minCustomerNo = 0;
			maxCustomerNo = 999999999;
		}
				
		// Route

		if (cbAllRoutes.isSelected() == false) {
			if (cmbFromRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();

				if (cmbToRoute.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				} else{
					maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();

					// Routes are compared by route number, not by their position in the combo.
					if (maxRoute < minRoute) {
						JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			minRoute = 0;
			maxRoute = 999999;
		}
				
		// Product Group
		if (cbAllProductGroups.isSelected() == false) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

				if (cmbToProductGroup.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();

					// Codes are compared as strings, lexicographically, so "10" sorts before "9".
					if (minProductGroup.compareTo(maxProductGroup) > 0) {
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			// A single space sorts below digits and letters, and "ZZZZZZ" sorts at or above any
			// code of up to six digits and uppercase letters, so this pair spans such codes.
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		// Product 
		if (cbAllProducts.isSelected() == false) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minProductCode = srfFromProduct.getSelectedProduct().getCode();

				if (srfToProduct.getSelectedProduct() == null) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				} else {
					maxProductCode = srfToProduct.getSelectedProduct().getCode();

					if (minProductCode.compareTo(maxProductCode) > 0) {
						JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} else {
			// Same idea for product codes, using twelve Z's.
			minProductCode = " ";
			maxProductCode = "ZZZZZZZZZZZZ";
		}

		showLevel = btnGroupShowLevel.getSelectedValue();
		
		double deviationPercentage;
		// showDeviation is 0 when deviation is off; otherwise it is the selected option value, 1
		// for mark or 2 for deviation.
		if (cbDeviation.isSelected() == false) {
			showDeviation = 0;
		} else {
			showDeviation = btnGroupShowDeviation.getSelectedValue();
			deviationPercentage = rtPercentage.getValue();
		} 
		// Read again unconditionally, so the report also receives the field's value when
		// showDeviation is 0. This also gives the variable a definite value on both paths.
		deviationPercentage = rtPercentage.getValue();;
		
		boolean showPrices = cbShowPrice.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();
		
		try
		{			
			// The thread gets copies of every value, so it does not read the Swing controls while
			// it runs.
			MyThread t = new MyThread(date, minWeek, maxWeek, minYear, maxYear, weeksInYear,
					minCustomerNo, maxCustomerNo, minRoute, maxRoute, 
					minProductGroup, maxProductGroup, minProductCode, maxProductCode, 
					showLevel, showDeviation, deviationPercentage, showPrices, preview, selections);
			
			t.start();
			// Returns true as soon as the thread starts. Later printing failures surface only
			// through ExceptionHandler inside run.
			return true;
			
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		return false;
	}
	
	 /**
	  * Background job that turns the collected values into report parameters and prints or
	  * previews. It holds plain copies of the values, so it does not depend on the dialog's
	  * controls.
	  */
	 private class MyThread extends Thread {
		 
		Date date = null;	
	 	int minWeek;
		int maxWeek;
		int minYear;
		int maxYear;
		int weeksInYear;

		long minCustomerNo;
		long maxCustomerNo;
		long minRoute;
		long maxRoute;
		String minProductGroup;
		String maxProductGroup;
		String minProductCode;
		String maxProductCode;

	 	int showLevel;
	 	long showDeviation;
	 	double deviationPercentage;
	 	boolean showPrices;
	 	boolean preview;
	 	boolean selections;

		MyThread(Date date, int minWeek, int maxWeek, int minYear, int maxYear, int weeksInYear, long minCustomerNo, long maxCustomerNo,
				long minRoute, long maxRoute, String minProductGroup, String maxProductGroup, String minProductCode, String maxProductCode,
				int showLevel, long showDeviation, double deviationPercentage, boolean showPrices, boolean preview, boolean selections) throws RemoteException
		{
			// setDaemon must be called before start(). actionOk starts the thread only after this
			// constructor returns.
			setDaemon(true);	//otherwise the application would not shut down
			
			this.date = date;
			this.minWeek = minWeek;
			this.maxWeek = maxWeek;
			this.minYear = minYear;
			this.maxYear = maxYear;
			this.weeksInYear = weeksInYear;
			this.minCustomerNo  = minCustomerNo;
			this.maxCustomerNo  = maxCustomerNo;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProductCode = minProductCode;
			this.maxProductCode = maxProductCode;
			this.showLevel = showLevel;
			this.showDeviation = showDeviation;
			this.deviationPercentage = deviationPercentage;
			this.showPrices = showPrices;
			this.preview = preview;
			this.selections = selections;
		}
		
		/**
		 * Sets the parameters, registers a report run, resolves the language, then prints or
		 * previews. Any exception ends the run and goes to ExceptionHandler, including the
		 * NullPointerException raised if no language is found.
		 */
		@Override
		public void run()
		{
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);

            	// java.sql.Date prints as yyyy-mm-dd. Numbers and booleans go through
            	// String.valueOf, e.g. "5.0" and "true".
            	ren.setParameter("{?PARAM_DEL_DATE}", String.valueOf(date));
            	ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
            	ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));
            	ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minYear));
            	ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxYear));
            	ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksInYear));
            	ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
            	ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
            	ren.setParameter("{?PARAM_MIN_ROUTE}",String.valueOf(minRoute));
            	ren.setParameter("{?PARAM_MAX_ROUTE}",String.valueOf(maxRoute));
            	ren.setParameter("{?PARAM_MIN_PRODGROUP}", String.valueOf(minProductGroup));
            	ren.setParameter("{?PARAM_MAX_PRODGROUP}", String.valueOf(maxProductGroup));
            	ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProductCode));
            	ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProductCode));
            	ren.setParameter("{?PARAM_SHOWDEVIATION}", String.valueOf(showDeviation));
            	ren.setParameter("{?PARAM_DEVIATIONPERCENTAGE}", String.valueOf(deviationPercentage));
            	ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
            	ren.setParameter("{?PARAM_SHOWPRICES}", String.valueOf(showPrices));
            	ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
            	
            	// Business unit and plant come from the current settings when the thread runs, not
            	// from the dialog.
            	ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
            	ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            	
           	// The server stores the ReportParam, built from showLevel and carrying the date, and
           	// returns an id that is passed to the report as PARAM_REPORT_RUN_ID.
           	ArrayList parameters = new ArrayList();
            	ReportParam rp = new ReportParam(showLevel);
            	rp.setDateValue1(date);
            	parameters.add(rp);
            	long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            	
            	// Uses the user's current language if it translates descriptions; otherwise uses
            	// the plant's language.
            	Language language = null;
            	if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            		language = ABSSettings.getCurrentLanguage();
            	else
            		language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

            	// Reloads the full Language from the server. On failure, the exception is
            	// swallowed and the object already held is used as is.
            	try {
            		language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            	} catch (Exception ex) {
            	}
            	String languageCode = language.getCode();
            	ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
			           	
            	// cbPreview decides between sending the report straight to the printer and opening
            	// a preview.
            	if (preview == false)
					PrintingEngineManager.getInstance().print
							(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			
			} catch (Exception ex) {
				ExceptionHandler.handle(ex); 
			}
		}
	}
}
