/*
 * Builds a Swing dialog that collects a year, a week, a layout and ranges of departments, clients,
 * product groups, products and finishing methods, then prints or previews a delivered-pieces
 * report on a background thread. initializeMainPanel loads the resource bundle, creates and lays
 * out every control, and then calls fillDefaults. The "All" check boxes switch each range pair
 * between fixed whole-range sentinels and user-chosen bounds. Choosing a customer resets the
 * department and client ranges and re-filters the product lists. actionOk validates the inputs in
 * a fixed order, turns them into report parameters and hands them to a daemon thread that drives
 * ReportEngineNew.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.pwb.Client;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.pwb.JABSClientSearchField;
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

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Holds the selection controls as fields so the enable/disable helpers, the customer listener and
 * actionOk all read and change the same widgets; none of them is usable before initializeMainPanel
 * has created it.
 */
public class ReportDeliveredPiecesPerClientForm extends ABSReportFormSelectionDialog 
{

	/**
	 * Localised texts for this form; every label, message and layout option reads from it, so it
	 * must be loaded before any of them are built.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblWeek;
	private JABSSpinField dfWeek;
	private JLabel lblLayout;
	private ABSRBBtnGroup btnGroupLayout;
	
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	
	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	
	private JLabel lblFromClient;
	private JLabel lblToClient;
	private JABSClientSearchField srfFromClient;
	private JABSClientSearchField srfToClient;
	private JABSCheckBox cbAllClients;
	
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
	
	private  JLabel lblShowLevel;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbProductGroupLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Report file handed to ReportEngineNew; fillDefaults also uses it to look up a stored print
	 * configuration for the preview default.
	 */
	private static final String reportName = "DeliveredPiecesPerClient.rpt"; 
	
	/**
	 * Customer preselected by fillDefaults; when it stays null, the all-departments and
	 * all-clients boxes start disabled.
	 */
	Customer minCustomer;
	/**
	 * Bounds put back into the client search fields whenever client range selection is enabled
	 * with a customer chosen.
	 */
	private Client minClient;
	private Client maxClient;
	
	/**
	 * Builds the dialog through the superclass and then titles it from the bundle.
	 */
	public ReportDeliveredPiecesPerClientForm(Frame f) throws Exception
	{
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run when
		// setTitle is reached.
		setTitle(res.getString("titleDelivered_Pieces_Per_Client"));
	}

	/**
	 * Puts every control into its starting state: the current week, the one-week layout, a
	 * preselected customer, all ranges set to "All" with their bound fields disabled, every level
	 * check box on, and preview taken from the saved print configuration.
	 */
	private void fillDefaults()
	{
		// Today's date converted to java.sql.Date, because that is the type the ABSUtil week
		// helpers take here.
		Calendar cal = Calendar.getInstance();
		Date today = new Date(cal.getTime().getTime());
		
		// Year and week come from two helpers applied to the same date, so both fields describe
		// the week containing today.
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
		dfWeek.setIntValue(ABSUtil.getWeekNumber(today));
		
		//Select 1 week layout
		btnGroupLayout.setSelectedValue(1);
		
		try
		{
			// If this lookup throws, the error is reported and minCustomer keeps its previous
			// value, which is null the first time.
			minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
			srfFromCustomer.setPersistentObject(minCustomer);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		// Department and client ranges depend on a customer, so their "All" boxes stay locked on
		// when no customer could be preselected.
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(minCustomer != null);
		setDepartmentSelectionEnabled(false);
		
		cbAllClients.setSelected(true);
		cbAllClients.setEnabled(minCustomer != null);
		setClientSelectionEnabled(false);

		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		// The finishing method lists are loaded here, before the range is disabled, so that a
		// later enable can select the first and last entries.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
	
		cbDepartmentLevel.setSelected(true);
		cbProductGroupLevel.setSelected(true);
		cbSelections.setSelected(true);
		
		// The saved configuration is keyed by this form's name, the report file and the
		// workstation settings.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportDeliveredPiecesPerClient", reportName, ABSSettings.getWorkstationSettings());
		
		// With no saved configuration, preview defaults to on.
		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
		
	}
	
	/**
	 * Turning off clears the customer and forces departments back to "All"; turning on restores
	 * minCustomer and reruns checkCustomerSelection so the dependent lists match it.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			srfFromCustomer.clearField();
		
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		
		if(enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			checkCustomerSelection();
		}
	}
	
	/**
	 * Disabling clears both department bounds; enabling loads the departments of the chosen
	 * customer and selects the first and last entry so the default range covers the whole list.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		if(enabled)
		{
			// With no customer the combos stay enabled but are not refreshed, since there is no ID
			// to load departments for.
			if(srfFromCustomer.getSelectedCustomer() == null)
				return;
			
			// Both combos are refreshed from the same customer ID, so their lists are meant to
			// hold the same entries.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
	
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			// The "to" combo gets the last index, so with five departments the range runs from
			// index 0 to index 4.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Disabling clears both client bounds; enabling restricts both search fields to clients of the
	 * chosen customer and restores the stored minClient and maxClient.
	 */
	private void setClientSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			srfFromClient.clearField();
			srfToClient.clearField();
		}
		srfFromClient.setEnabled(enabled);
		srfToClient.setEnabled(enabled);
		
		if(enabled)
		{
			// Without a chosen customer there is nothing to filter clients by, so the fields are
			// left enabled but unfiltered.
			if(srfFromCustomer.getSelectedCustomer() == null)
				return;
			
			// The filter is set before the stored clients are put in, so both fields search within
			// the same customer.
			srfFromClient.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToClient.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());

			srfFromClient.setPersistentObject(minClient);
			srfToClient.setPersistentObject(maxClient);
		}
	}
	
	/**
	 * Disabling clears both bounds; enabling selects the first and last product group so the
	 * default range spans the current list.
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
			// The list is the one last loaded by checkCustomerSelection, or by the combo itself
			// before any customer was chosen.
			cmbFromProductGroup.setSelectedIndex(0);
	
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Products use search fields instead of lists, so enabling only unlocks them and leaves them
	 * empty; actionOk then fills blank bounds with the sentinel values.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if(enabled)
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
	 * Mirrors the product group helper: clear and lock when disabled, select the first and last
	 * finishing method when enabled.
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
			// fillDefaults refreshes these combos first, so on the first enable the list is
			// already loaded.
			cmbFromFinishingMethod.setSelectedIndex(0);
	
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
	}
	
	
	/**
	 * Creates all controls in order, wires the "All" check boxes and the customer listener, lays
	 * everything out on a grid, and ends with fillDefaults, which needs every control to exist.
	 */
	@Override
	public void initializeMainPanel() throws Exception 
	{
		// Loaded first, because every text below and the LayoutRBBtnGroup constructor read res.
		res = ABSResourceBundle.getBundle("ReportDeliveredPiecesPerClient_Res");
		
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		dfYear = new JABSSpinField();
		// Year input is limited to 1980 through 2099 and week input to 1 through 53; actionOk
		// still checks the week against the chosen year.
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);
		
		lblWeek = new JLabel();
		lblWeek.setText(res.getString("lblWeek_Text"));
		dfWeek = new JABSSpinField();
		dfWeek.setMinMaxValues(1, 53);
		lblWeek.setLabelFor(dfWeek);
		
		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout"));
		// Two radio buttons with values 1 and 2; actionOk reads the value to pick the date span.
		btnGroupLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		// Lets a value be typed even if no matching customer exists, and does not filter on the
		// active flag.
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each customer action re-derives the dependent department, client, product group and
		// product controls.
		srfFromCustomer.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}

		});
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToCustomer_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		cbAllDepartments.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
				
			}
		});
		
		lblFromClient = new JLabel();
		lblFromClient.setText(res.getString("lblFromClient_Text"));
		srfFromClient = new JABSClientSearchField();
		// Both client fields are marked not-null, which fits actionOk rejecting empty client
		// bounds once "All" is off.
		srfFromClient.setNotNull(true);
		srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromClient.setFilterForActive(false);
		
		lblToClient = new JLabel();
		lblToClient.setText(res.getString("lblToCustomer_Text"));
		srfToClient = new JABSClientSearchField();
		srfToClient.setNotNull(true);
		srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToClient.setFilterForActive(false);
		
		linkFromToField(srfFromClient, srfToClient);

		cbAllClients = new JABSCheckBox();
		cbAllClients.setText(res.getString("lblAll"));
		cbAllClients.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setClientSelectionEnabled(!cbAllClients.isSelected());
			}
		});
		
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblToCustomer_Text"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		// Both product fields get the same type code and allowed merchandise types so that the two
		// ends of the range search the same set.
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToCustomer_Text"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);
		
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("lblToCustomer_Text"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("lblAll"));
		cbAllFinishingMethods.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevels_Text"));
		
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		cbProductGroupLevel = new JABSCheckBox();
		cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// i is the grid row; it is increased after each row so rows stack in the order they are
		// added.
		mainPanel = new ABSGridBagPanel();
		
		// In each range row the "from" field starts at column 2, the "to" label sits at column 5,
		// the "to" field starts at column 6 and the "All" box at column 9; the section headings
		// use addFilledComponent.
		int i = 1;
		mainPanel.addComponent(lblYear, i, 1);
		mainPanel.addComponent(dfYear, i, 2, 1, 1);
		mainPanel.addComponent(lblWeek, i, 3);
		mainPanel.addComponent(dfWeek, i, 4, 1, 1);
		i++;
		
		mainPanel.addComponent(lblLayout, i, 1);
		mainPanel.addComponent(btnGroupLayout.getRBButton(1), i, 2, 3, 1);
		i++;
		mainPanel.addComponent(btnGroupLayout.getRBButton(2), i, 2, 3, 1);
		i++;
		
		mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);
		i++;

		mainPanel.addComponent(lblFromCustomer, i, 1);
		mainPanel.addComponent(srfFromCustomer, i, 2, 7, 1);
		i++;
		
		mainPanel.addComponent(lblFromDepartment, i, 1);
		mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, i, 5);
		mainPanel.addComponent(cmbToDepartment, i, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);
		i++;
		
		mainPanel.addComponent(lblFromClient, i, 1);
		mainPanel.addComponent(srfFromClient, i, 2, 3, 1);
		mainPanel.addComponent(lblToClient, i, 5);
		mainPanel.addComponent(srfToClient, i, 6, 3, 1);
		mainPanel.addComponent(cbAllClients, i, 9, 1, 1);
		i++;

		mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, 2);
		i++;
		
		mainPanel.addComponent(lblFromProductGroup, i, 1);
		mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, i, 5);
		mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, i, 9, 1, 1);
		i++;
		
		mainPanel.addComponent(lblFromProduct, i, 1);
		mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, i, 5);
		mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, i, 9, 1, 1);
		i++;
		
		mainPanel.addComponent(lblFromFinishingMethod, i, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, i, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, i, 5);
		mainPanel.addComponent(cmbToFinishingMethod, i, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, i, 9, 1, 1);
		i++;
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 1, 9, 1, 2);
		i++;
		
		mainPanel.addComponent(lblShowLevel, i, 1);
		mainPanel.addComponent(cbDepartmentLevel, i, 2, 2, 1);
		mainPanel.addComponent(cbSelections, i, 6, 2, 1);
		i++;
		
		mainPanel.addComponent(cbProductGroupLevel, i, 2, 2, 1);
		mainPanel.addComponent(cbPreview, i, 6, 2, 1);
		
		// Must stay last, since it reads and sets controls created above.
		fillDefaults();
	}
	
	/**
	 * Validates the inputs in a fixed order and stops at the first failure: it shows an error
	 * dialog and returns false without starting the report; on success it starts the report thread
	 * and returns true.
	 */
	@Override
	public boolean actionOk()
	{
		// checks
		if(dfYear.isEmptied() || dfYear.getIntValue() == 0)
		{
			// An emptied field and a value of zero are both treated as a missing year.
			JOptionPane.showMessageDialog(this, res.getString("msgYear_should_be_filled"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Read only after the check, so year is a filled, non-zero value from here on.
		int year = dfYear.getIntValue();
		
		if(dfWeek.isEmptied() || dfWeek.getIntValue() == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgWeek_should_be_filled"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int week = dfWeek.getIntValue();
		// Rejects week 53 for a year that ABSUtil counts as having only 52 weeks.
		if(week > ABSUtil.getWeeksInYear(year))
		{
			JOptionPane.showMessageDialog(this, res.getString("msgWeek_should_be_filled"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// This is the week count of the previous year, not the selected one, and it is passed on
		// as PARAM_WEEKS_IN_YEAR.
		int weeksinyear = ABSUtil.getWeeksInYear(year - 1);
		// The layout value must be read before the dates, because it decides how far back minDate
		// goes.
		int layout = btnGroupLayout.getSelectedValue();
		
		Date minDate;
		// The range always ends on the last day of the chosen week.
		Date maxDate = ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.getLastDayOfWeek());
		// Layout 1 covers seven days, maxDate-6 through maxDate; any other value covers 35 days,
		// maxDate-34 through maxDate, so five full weeks ending with the chosen one.
		if(layout == 1)
			minDate = ABSUtil.getDatePlusDays(maxDate, -6);  // minus 6 days from maxDate
		else
			minDate = ABSUtil.getDatePlusDays(maxDate, -34);
		
		long minCustomerNo;
		// A customer is required even though the other ranges can be "All"; the report gets only
		// this one customer number.
		if(srfFromCustomer.getSelectedCustomer() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

		long minDepartmentCode;
		long maxDepartmentCode;
		// With "All" checked, or with a bound left empty, the range falls back to 0 and 999999, so
		// choosing only department 12 as the lower bound gives the range 12 to 999999.
		if(!cbAllDepartments.isSelected())
		{
			if(cmbFromDepartment.getSelectedItem() != null)
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			else
				minDepartmentCode = 0;
			
			if(cmbToDepartment.getSelectedItem() != null)
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			else
				maxDepartmentCode = 999999;
		}
		else
		{
			// Whole-range sentinels used when every department is wanted.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		// Catches reversed bounds, for example 40 to 12; equal bounds such as 12 to 12 pass.
		if(minDepartmentCode > maxDepartmentCode)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_dept1"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;			
		}

		long minClientNo;
		long maxClientNo;
		// Unlike departments, both client bounds must be set once "All" is off; an empty one is an
		// error rather than a sentinel.
		if(!cbAllClients.isSelected())
		{
			if(srfFromClient.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_client"), res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Only the client number is passed on, so comparing and reporting work on numbers, not
			// names.
			minClientNo = ((Client)srfFromClient.getPersistentObject()).getClientNumber();
			
			if(srfToClient.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_client"), res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxClientNo = ((Client)srfToClient.getPersistentObject()).getClientNumber();
			// Same order rule as departments: max below min fails, equal bounds select a single
			// client.
			if(maxClientNo < minClientNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_client1"), res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// The long literal is needed, because 999999999999 is outside the int range.
			minClientNo = 0;
			maxClientNo = 999999999999L;
		}

		String minProductGroup;
		String maxProductGroup;
		// Product group codes are compared as strings; a blank lower bound becomes " ", which
		// sorts before letters and digits, and a blank upper bound becomes "ZZZZZZ".
		if(!cbAllProductGroups.isSelected())
		{
			if(cmbFromProductGroup.getSelectedItem() != null)
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			else
				minProductGroup = " ";
			
			if(cmbToProductGroup.getSelectedItem() != null)
				maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			else
				maxProductGroup = "ZZZZZZ"; 		
		}
		else
		{
			// Default string sentinels giving the widest range when every group is wanted.
			minProductGroup = " "; 
			maxProductGroup = "ZZZZZZ"; 
		}
		// String.compareTo is lexicographic, so "B10" against "A20" fails, and "10" sorts before
		// "9".
		if(minProductGroup.compareTo(maxProductGroup) > 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_pg1"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		String minProduct;
		String maxProduct;
		// Same pattern as product groups, with a twelve-character upper sentinel for product
		// codes.
		if(!cbAllProducts.isSelected())
		{
			if(srfFromProduct.getSelectedProduct() != null)
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			else
				minProduct = " ";
			
			if(srfToProduct.getSelectedProduct() != null)
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			else
				maxProduct = "ZZZZZZZZZZZZ"; 		
		}
		else
		{
			// Widest product range when "All" is checked.
			minProduct = " "; 
			maxProduct = "ZZZZZZZZZZZZ"; 
		}
		// Lexicographic check of the final product bounds, covering both user-chosen and sentinel
		// values.
		if(minProduct.compareTo(maxProduct) > 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_pr1"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		String minFinishingMethod;
		String maxFinishingMethod;
		// As with clients, both finishing method bounds are required once "All" is off; no
		// sentinel replaces a missing one.
		if(!cbAllFinishingMethods.isSelected())
		{
			// The combos are marked not-null, yet a null selection is still checked here before
			// the cast.
			if(cmbFromFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_fm"), res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
				
			if(cmbToFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_fm"), res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode(); 		
		
		}
		else
		{
			// Widest finishing method range when "All" is checked.
			minFinishingMethod = " "; 
			maxFinishingMethod = "ZZZZZZ"; 
		}
		// Rejects reversed finishing method codes by the same string ordering as the other code
		// ranges.
		if(minFinishingMethod.compareTo(maxFinishingMethod) > 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_fm1"), res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;			
		}	
	
		//level
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean productGroupLevel = cbProductGroupLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// The report language is the user's current language when that language is set to
		// translate descriptions, and otherwise the plant language of the current business unit.
		Language language=null;
		// Both branches call getters on ABSSettings objects without null checks, so a language
		// must be configured.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
		{
			language = ABSSettings.getCurrentLanguage();
		}
		else
		{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// Reloads the language from the application server by its ID; on failure the object picked
		// above is used as it is.
		try
		{
			language = ((Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class));
		}
		catch(Exception e)
		{
			// keep the language already determined when reloading fails
		}
		// Only the code is handed to the thread, so no Language object crosses threads.
		String languageCode = language.getCode();
		
		// thread creation
		try
		{
			// All values are read from the Swing controls here and copied into the thread, so the
			// background work never touches the dialog.
			new MyThread(year, week, weeksinyear, layout, minDate, maxDate, 
					minCustomerNo, minDepartmentCode, maxDepartmentCode, minClientNo ,maxClientNo , 
					minProductGroup, maxProductGroup,
					minProduct, maxProduct, minFinishingMethod, maxFinishingMethod, departmentLevel, productGroupLevel, selections,preview,languageCode).start();
			// Returns as soon as the thread has started; printing goes on after actionOk has
			// returned.
			return true;
		}
		catch(Exception e)
		{
			// Only errors while creating or starting the thread land here; errors during printing
			// are handled inside MyThread.run.
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	 * Runs on each customer action and after the customer is restored; it does nothing until a
	 * customer is chosen.
	 */
	public void checkCustomerSelection() 
	{
		// An empty customer field leaves every dependent control unchanged.
		if(srfFromCustomer.getSelectedCustomer() == null) 
			return;
		
		//Department.
		cbAllDepartments.setSelected(true);
		// A chosen customer always unlocks the "All" boxes, which fillDefaults may have locked
		// when no customer was preselected.
		cbAllDepartments.setEnabled(true);
		setDepartmentSelectionEnabled(false);
		
		cbAllClients.setSelected(true);
		cbAllClients.setEnabled(true);
		setClientSelectionEnabled(false);
		
		// Product group lists are reloaded for the new customer, so earlier selections may no
		// longer exist.
		cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
		cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
	
		// Product searches are limited to the customer's ID and the current product bounds are
		// kept as they are.
		srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
		srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());

		// Only when the user has unchecked "All" are the refreshed lists reselected from first to
		// last; otherwise the disabled combos stay empty.
		if(cmbFromProductGroup.isEnabled())
		{
			cmbFromProductGroup.setSelectedIndex(0);
	
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
		
	}
	
	/**
	 * Supplies the two layout options for the radio group; as an inner class it reads the outer
	 * res, so it can only be built after res is loaded.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel
	{
		LayoutRBBtnGroup()
		{
			// The value and text arrays are paired by index, so entry 0 is value 1 and entry 1 is
			// value 2.
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1Week");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rb5Weeks");
		}		
	}

	/**
	 * Background worker that fills the report parameters and prints or previews, so the slow
	 * report work does not block the Swing event thread.
	 */
	private class MyThread extends Thread
	{
		/**
		 * Snapshot of the validated form values, fixed when the thread is constructed.
		 */
		int year;
		int week;
		int weeksinyear;
		int layout;
		Date minDate;
		Date maxDate;
		
		long minCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minClientNo;
		long maxClientNo;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minFinishingMethod;
		String maxFinishingMethod;
		boolean departmentLevel;
		boolean productGroupLevel;
		boolean selections;
		boolean preview;
		String languageCode;
		
		/**
		 * Copies every value and marks the thread as a daemon, so an unfinished report does not
		 * keep the JVM alive on exit.
		 */
		MyThread(int year, int week, int weeksinyear, int layout, 
				 Date minDate, Date maxDate, 
				long minCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minClientNo, long maxClientNo,
				String minProductGroup, String maxProductGroup, 
				String minProduct, String maxProduct, 
				String minFinishingMethod, String maxFinishingMethod, 
				boolean departmentLevel, boolean productGroupLevel, boolean selections,boolean preview, String languageCode) throws RemoteException
		{
			// setDaemon must be called before start, which is why it is done here in the
			// constructor.
			this.setDaemon(true);
			
			this.year = year;
			this.week = week;
			this.weeksinyear = weeksinyear;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.layout = layout;
			this.minCustomerNo = minCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minClientNo = minClientNo;
			this.maxClientNo = maxClientNo;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			this.departmentLevel = departmentLevel;
			this.productGroupLevel = productGroupLevel;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;

		}
		/**
		 * Sets every report parameter, reads the delivery-days setting, then prints directly or
		 * shows a preview depending on the preview flag.
		 */
		@Override
		public void run()
		{
			try
			{
				// A fresh engine is made for each run, so parameters never carry over between
				// reports.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_WEEK}", String.valueOf(week));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
				// java.sql.Date.toString gives the yyyy-mm-dd form, so that is the date text the
				// report receives.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(layout));
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_CLIENT}", String.valueOf(minClientNo));
				ren.setParameter("{?PARAM_MAX_CLIENT}", String.valueOf(maxClientNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENT_LEVEL}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_PRODUCTGROUP_LEVEL}", String.valueOf(productGroupLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				// Plant name and business unit ID are read at run time from ABSSettings, not
				// captured when the thread was created.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// Defaults to false, and failures only log, so a missing or unreachable setting
				// never blocks the report.
				boolean delDays = false;
				try
				{
					// The setting is read on this thread, so the server call does not block the
					// dialog.
					delDays = ProxyAppServer.getInstance().getBooleanSettingValue("DELIVERYDAYS_US");
				}
				catch (Exception e)
				{
					// Logged without a dialog, unlike the outer handler, because the report can
					// still go on with false.
					ExceptionHandler.handleWithLogOnly(e, "");
					delDays = false;
				}
				ren.setParameter("{?PARAM_DELIVERYDAYS_US}", String.valueOf(delDays));
				// preview is the value copied from the preview check box when OK was pressed.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
				
			}
			catch(Exception e)
			{
				// Any engine or printing failure is reported through ExceptionHandler; the dialog
				// has already returned, so nothing is retried.
				ExceptionHandler.handle(e);
			}
		}
		
	}

}
