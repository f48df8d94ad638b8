/*
 * Collects a customer, department, wearer and product range, a start year and week, a number of
 * weeks and several display options, then prints or previews a detailed report of items in
 * circulation. initializeMainPanel builds the components and calls fillDefaults, which loads the
 * lowest and highest customer and sets the other selections to "All". The customer fields, "All"
 * checkboxes and checkCustomerSelection work together so that department and wearer ranges can
 * only be narrowed when one customer is chosen. actionOk validates the input and turns each range
 * into fixed bounds. It then hands the values to a daemon thread, which sets the report parameters
 * and prints or previews off the event thread.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report dialog whose layout and defaults are built in initializeMainPanel and whose OK action,
 * actionOk, validates the selection and starts the report thread.
 */
public class ReportSQItemsInCircDetailedForm extends ABSReportFormSelectionDialog
{
	/**
	 * Resource bundle for every label and message; it is assigned in initializeMainPanel, so
	 * nothing may read it before that method has run.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblYear;
	private JABSSpinField dfYear; 
	private JLabel lblFromWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblNoOfWeeks;
	private JABSSpinField dfNoOfWeeks;

	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	private JABSCheckBox cbDepartmentLevel;
	/**
	 * Read from the SQONWEARERLEVEL system setting; it picks one of the two layouts and so decides
	 * whether the wearer rows and wearer-level checkbox are shown at all.
	 */
	private boolean sqOnWearerLevel;
	private JABSCheckBox cbWearerLevel;
	private JABSCheckBox cbSize;
	private JABSCheckBox cbGrandTotals;
	private JABSCheckBox cbPrintLegend;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * Lowest and highest customer loaded once in fillDefaults; setCustomerSelectionEnabled puts
	 * them back into the customer fields when "All" customers is unchecked again.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	//whether the plant has the RENTBASEDONRETURNWEEKS module
	private boolean hasRentBasedOnReturnWeeks;
	
	/**
	 * Report file passed to ReportEngineNew; fillDefaults also uses it to look up the stored print
	 * configuration for this form.
	 */
	private static final String reportName = "SQItemsInCirculationDetail.rpt";
	
	/**
	 * Builds the dialog through the base class; the title lookup below relies on res having been
	 * set by initializeMainPanel before super(f) returns.
	 */
	public ReportSQItemsInCircDetailedForm(Frame f) throws Exception
	{
		super(f);
		
		setTitle(res.getString("titleSQItemsInCircDetailed"));

	}
	
	/**
	 * This method fills the default values
	 */
	private void fillDefaults()
	{
		// Defaults to a 5-week period ending around now: today minus 5 weeks gives the start date,
		// whose week number and the year that week belongs to, as computed by ABSUtil, fill the
		// spin fields.
		Date mewDate = new Date(Calendar.getInstance().getTime().getTime());
		Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
				
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
		dfNoOfWeeks.setIntValue(5);

		try
		{
			// The two calls differ only in their first argument, true for the lower bound and
			// false for the upper; both are limited to the current business unit.
			minCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinMaxCustomer(true, false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true, false, -1, false, false, true, null, false);
			maxCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinMaxCustomer(false, false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true, false, -1, false, false, true, null, false);
			
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			
			// Department and wearer narrowing only makes sense within one customer, so their "All"
			// boxes are enabled only when the lowest and highest customer are the same one.
			cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
			cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		}
		catch (Exception e)
		{
			// If loading fails, the customer fields keep whatever they held and the remaining
			// defaults are still applied.
			ExceptionHandler.handle(e);
		}

		cbAllCustomers.setSelected(false);

		// Each "All" box is selected and its range fields are disabled and cleared, so by default
		// the report uses the full bounds set in actionOk.
		cbAllWearers.setSelected(true);
		setWearerSelectionEnabled(false);
		
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbSelections.setSelected(true);
		
		// Preview defaults to on unless a stored print configuration for this form and report says
		// otherwise.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSQItemsInCircDetailed", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
	}
	
	/**
	 * Disabling also clears both product fields, so a stale product can't linger behind a checked
	 * "All" box.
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
	 * Enabling reloads both combos with the departments of the from-customer. This is enough
	 * because the "All" box is only enabled when from and to customer are equal. The from-combo is
	 * set to the first entry and the to-combo to the last, giving the full range as the starting
	 * selection.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		if (enabled)
		{
			// With either customer missing nothing is loaded, and the combos keep whatever they
			// held.
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			{
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// The last index is taken from the from-combo's model; both were refreshed with the
			// same customer ID, so the sizes match.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}

	/**
	 * Same pattern as the department selection: disabling clears the wearer fields, and enabling
	 * limits the wearer search to the from-customer.
	 */
	private void setWearerSelectionEnabled(boolean enabled)
	{
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);
		if (!enabled)
		{
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
		if (enabled)
		{
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
			{
				return;
			}
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}
	
	/**
	 * Runs whenever either customer field fires an action and after setCustomerSelectionEnabled.
	 * It always resets departments and wearers to "All", disabled and cleared, because any earlier
	 * narrowing belonged to the previous customer.
	 */
	public void checkCustomerSelection()
	{
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);

		//disable components if no customer or different customer selected in from and to customer
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
		{
			// The "All" boxes become usable only when both customers are set and equal by equals;
			// for two different customers they stay disabled and checked.
			cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
			cbAllWearers.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
		}
		else
		{
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
		}
	}
	
	/**
	 * This method sets customer selection enabled or disabled
	 * @param enabled
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (!enabled)
		{
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
		}
		else
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}

		checkCustomerSelection();
	}
	
	/**
	 * Builds every component and both layouts, then fills the defaults. The bundle must be loaded
	 * first because every text comes from it, and fillDefaults must come last because it writes
	 * into the components created here.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportSQItemsInCircDetailedForm_Res");
		
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		 
		srfFromCustomer = new JABSCustomerSearchField();
		//Invoiced customers
		srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		// Changing either customer goes through checkCustomerSelection so department and wearer
		// choices are reset for the new pair.
		srfFromCustomer.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				checkCustomerSelection();
			}
		});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		
		srfToCustomer = new JABSCustomerSearchField();
		//Invoiced customers
		srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				checkCustomerSelection();
			}
		});
		
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The checkbox is inverted: checking "All" disables the customer fields.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		// department
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));

		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});	
		
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));
		
		srfFromWearer = new JABSWearerEmploymentSearchField();
		srfFromWearer.setNotNull(true);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The wearer search is not limited to active wearers, so the range can also start or end
		// at an inactive one.
		srfFromWearer.setFilterForActive(false);
		
		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));

		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setNotNull(true);
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);
		
		linkFromToField(srfFromWearer, srfToWearer);
		
		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("All"));
		cbAllWearers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));	
		cbAllProducts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});		

		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		
		dfYear = new JABSSpinField();
		dfYear.setNotNull(true);
	    // Spin limits match the checks in actionOk: years 1980 to 2099, and 1 to 53 for the week
	    // and for the number of weeks; the week is checked again there against the real week count
	    // of the chosen year.
	    dfYear.setMinMaxValues(1980,2099);
		lblYear.setLabelFor(dfYear);
		
		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("lblFromWeek_Text"));
		
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setNotNull(true);
	    dfMinWeek.setMinMaxValues(1,53);
		lblFromWeek.setLabelFor(dfMinWeek);
		
		lblNoOfWeeks = new JLabel();
		lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text"));
		
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setNotNull(true);
		dfNoOfWeeks.setMinMaxValues(1,53);
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Show_Department_level"));

		//depending on system settings, show wearer level checkbox

		sqOnWearerLevel = false;
		// If the setting can't be read, the form falls back to the layout without wearers after
		// reporting the error.
		try
		{
			sqOnWearerLevel = ProxyAppServer.getInstance().getBooleanSettingValue("SQONWEARERLEVEL");
		}
		catch (Exception e)
		{
			sqOnWearerLevel = false;
			ExceptionHandler.handle(e);
		}
		
		cbWearerLevel = new JABSCheckBox();
		cbWearerLevel.setText(res.getString("cbWearerLevel_Text"));

		cbSize = new JABSCheckBox();
		cbSize.setText(res.getString("Show_size"));
		
		cbGrandTotals = new JABSCheckBox();
		cbGrandTotals.setText(res.getString("Show_grand_totals"));

		cbPrintLegend = new JABSCheckBox();
		cbPrintLegend.setText(res.getString("cbPrintLegend_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		//Main panel
		mainPanel = new ABSGridBagPanel();
		// Both layouts place the same components except the wearer row and cbWearerLevel, which
		// appear only here. In the other layout the wearer fields stay hidden with "All" checked
		// by fillDefaults, so actionOk still sends the full wearer range.
		if (sqOnWearerLevel)
		{
			//new layout with wearer
			mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			
			mainPanel.addComponent(lblFromCustomer, 2, 1);
			mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
			mainPanel.addComponent(lblToCustomer, 2, 5);
			mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
			mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

			mainPanel.addComponent(lblFromDepartment, 3, 1);
			mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
			mainPanel.addComponent(lblToDepartment, 3, 5);
			mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
			mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

			mainPanel.addComponent(lblFromWearer, 4, 1);
			mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
			mainPanel.addComponent(lblToWearer, 4, 5);
			mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);
			mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);
			
			mainPanel.addComponent(lblFromProduct, 5, 1);
			mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
			mainPanel.addComponent(lblToProduct, 5, 5);
			mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
			mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);
			
			mainPanel.addComponent(lblYear, 6, 1);
			mainPanel.addComponent(dfYear, 6, 2, 1, 1);

			mainPanel.addComponent(lblFromWeek, 7, 1);
			mainPanel.addComponent(dfMinWeek, 7, 2, 1, 1);
			mainPanel.addComponent(lblNoOfWeeks, 7, 3);
			mainPanel.addComponent(dfNoOfWeeks, 7, 4, 1, 1);
		
			mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			
			mainPanel.addComponent(cbDepartmentLevel, 9, 1, 2, 1);
			mainPanel.addComponent(cbSelections, 9, 6, 2, 1);
			mainPanel.addComponent(cbWearerLevel, 10, 1, 2, 1);
			mainPanel.addComponent(cbPreview, 10, 6, 2, 1);
			mainPanel.addComponent(cbSize, 11, 1, 2, 1);
			mainPanel.addComponent(cbGrandTotals, 12, 1, 2, 1);
			mainPanel.addComponent(cbPrintLegend, 13, 1, 2, 1);
		}
		else
		{
			//default layout
			mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			
			mainPanel.addComponent(lblFromCustomer, 2, 1);
			mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
			mainPanel.addComponent(lblToCustomer, 2, 5);
			mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
			mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

			mainPanel.addComponent(lblFromDepartment, 3, 1);
			mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
			mainPanel.addComponent(lblToDepartment, 3, 5);
			mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
			mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

			mainPanel.addComponent(lblFromProduct, 4, 1);
			mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
			mainPanel.addComponent(lblToProduct, 4, 5);
			mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);
			mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);
			
			mainPanel.addComponent(lblYear, 5, 1);
			mainPanel.addComponent(dfYear, 5, 2, 1, 1);

			mainPanel.addComponent(lblFromWeek, 6, 1);
			mainPanel.addComponent(dfMinWeek, 6, 2, 1, 1);
			mainPanel.addComponent(lblNoOfWeeks, 6, 3);
			mainPanel.addComponent(dfNoOfWeeks, 6, 4, 1, 1);
		
			mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			
			// In this layout cbWearerLevel is never added, so it stays unchecked and the report
			// gets false for showing wearers.
			mainPanel.addComponent(cbDepartmentLevel, 8, 1, 2, 1);
			mainPanel.addComponent(cbSelections, 8, 6, 2, 1);
			mainPanel.addComponent(cbPreview, 9, 6, 2, 1);
			mainPanel.addComponent(cbSize, 9, 1, 2, 1);
			mainPanel.addComponent(cbGrandTotals, 10, 1, 2, 1);
			mainPanel.addComponent(cbPrintLegend, 11, 1, 2, 1);
		}

		//set default values
		fillDefaults();
	}

	/**
	 * Validates each selection in turn and returns false after showing the first error, so no
	 * report starts on bad input. A checked "All" replaces the range with fixed wide bounds. The
	 * week period is turned into an end week and end year. The chosen language code is resolved,
	 * and all values go to a new report thread; true is returned once that thread has started.
	 */
	public boolean actionOk()
	{
		//customerNo
		long minCustomerNo, maxCustomerNo;
		if (!cbAllCustomers.isSelected()) 
		{
			if (srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Customers are compared by number, so a from-customer numbered above the to-customer
			// is rejected.
			if (minCustomerNo > maxCustomerNo)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Full-range bounds sent to the report when all customers are chosen.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		//wearerNo
		long minWearerNo, maxWearerNo;
		if (!cbAllWearers.isSelected()) 
		{
			if (srfFromWearer.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Wearer bounds use the wearer number of the selected employment, not the employment
			// itself.
			minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (srfToWearer.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxWearer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (maxWearerNo < minWearerNo)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxWearer1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}

		//departmentCode
		long minDepartmentCode, maxDepartmentCode;
		if (!cbAllDepartments.isSelected()) 
		{
			if (cmbFromDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxDepartment"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if (minDepartmentCode > maxDepartmentCode)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxDepartment1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Department bounds for "All" are narrower than the customer and wearer bounds: 0 to
			// 999999.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		
		//product
		String minProduct, maxProduct;		
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			// Product codes are compared as strings, so the order is lexicographic: "B1" sorts
			// after "A99" even though 1 < 99.
			if (minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// A single space and a run of Z's serve as the lowest and highest code for "All"
			// products.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";			
		}
		// Year
		if (dfYear.getIntValue() == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			// Repeats the spin-field limits, because the typed value is read here directly.
			if(dfYear.getIntValue()<1980 || dfYear.getIntValue()>2099)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgYear1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		int minyear = dfYear.getIntValue();
		//weeks in a year
		int weeksinyear = ABSUtil.getWeeksInYear(minyear);
		
		// Week
		if (dfMinWeek.getIntValue() == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMinWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			// A start week of 53 is rejected in a year ABSUtil reports as having 52 weeks; the
			// message includes the actual count.
			if(dfMinWeek.getIntValue()<1 || dfMinWeek.getIntValue()>weeksinyear)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinWeek1") + String.valueOf(weeksinyear) + " " + res.getString("KEY"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		int minweek = dfMinWeek.getIntValue();
		
		// Number of weeks
		if (dfNoOfWeeks.getIntValue() == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgNumberOfWeeks"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (dfNoOfWeeks.getIntValue() >53 || dfNoOfWeeks.getIntValue() <1)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgNumberOfWeeks1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		int noofweeks = dfNoOfWeeks.getIntValue();
		int maxweek;
		int maxyear;
		// Computes the last week of the period. Example with 52 weeks: start 50 and 5 weeks gives
		// 50+5-52 = 3 > 1, so the end is week 50+5-52-1 = 2 of the next year (weeks 50, 51, 52, 1,
		// 2). Start 48 and 5 weeks gives 1, not > 1, so the end is week 52 of the same year.
		if ((minweek + noofweeks - weeksinyear)>1)//the period runs into the next year
		{
			maxweek = minweek + noofweeks - weeksinyear - 1;
			maxyear = minyear +1;
		}
		else
		{
			maxyear = minyear;
			maxweek = minweek + noofweeks - 1;
		}
		
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean wearerLevel = cbWearerLevel.isSelected();
		boolean size = cbSize.isSelected();
		boolean grandTotals = cbGrandTotals.isSelected();
		boolean printLegend = cbPrintLegend.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		//add languagecode
		Language language = null;
		// The report language is the user's current language when it translates descriptions,
		// otherwise the plant's language.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try
		{
			// Reloads the language from the server before taking its code; if that fails the error
			// is reported and the code of the object already in hand is used.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try
		{
			// All values are copied into the thread, so the worker reads no Swing component; a
			// failure to create or start it keeps the dialog open by returning false.
			new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo, maxWearerNo, minProduct, maxProduct, departmentLevel, wearerLevel, size, grandTotals, printLegend, selections, preview, languageCode).start();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}

	/**
	 * Worker that fills the report parameters and sends the report to the printer or to preview,
	 * so the dialog is not blocked while the report runs.
	 */
	private class MyThread extends Thread
	{
		int minyear, maxyear;
		int minweek, maxweek;
		int noofweeks;
		int weeksinyear;
		long minCustomerNo, maxCustomerNo;
		long minDepartmentCode, maxDepartmentCode;
		long minWearerNo, maxWearerNo;
		String minProduct, maxProduct;
		boolean departmentLevel;
		boolean wearerLevel;
		boolean size;
		boolean grandTotals;
		boolean printLegend;
		boolean selections;
		boolean preview;
		String languageCode;

		MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear,  long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minWearerNo, long maxWearerNo, String minProduct, String maxProduct, boolean departmentLevel, boolean wearerLevel, boolean size, boolean grandTotals, boolean printLegend, boolean selections, boolean preview, String languageCode) throws RemoteException
		{
			// Daemon, so a running report never keeps the application alive on exit.
			setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.noofweeks = noofweeks;
			this.weeksinyear = weeksinyear;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.departmentLevel = departmentLevel;
			this.wearerLevel = wearerLevel;
			this.size = size;
			this.grandTotals = grandTotals;
			this.printLegend = printLegend;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		/**
		 * Reads the invoice business unit setting and two module flags, sets every report
		 * parameter as a string and then prints or previews. Any failure is handled here, because
		 * actionOk has already returned by the time this runs.
		 */
		public void run()
		{
			// Defaults used when a lookup fails: the invoice business unit check stays on, and
			// both modules count as absent.
			boolean checkInvoiceBu = true;
			boolean residualValueHistory = false;
			try
			{
				try
				{
					checkInvoiceBu = ProxyAppServer.getInstance().getBooleanSettingValue("CHECKINVOICEBUSINESSUNIT");
				}
				catch(Exception ex)
				{
					// Unlike the module lookups below, a missing setting is reported with a dialog
					// that names it.
					ExceptionHandler.handleWithDialog(ex, res.getString("msgSystem_setting") + "CHECKINVOICEBUSINESSUNIT" + res.getString("msgdoes_not_exists_"));
				}
				
				// Reset before each lookup because this field belongs to the dialog and keeps its
				// value between report runs.
				hasRentBasedOnReturnWeeks = false;
				try 
				{
					hasRentBasedOnReturnWeeks = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONRETURNWEEKS");
				} 
				catch (Exception e1) 
				{
					ExceptionHandler.handle(e1);
				}
				
				try 
				{
					residualValueHistory = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
				} 
				catch (Exception e) 
				{
					ExceptionHandler.handle(e);
				}

				ReportEngineNew ren = new ReportEngineNew(reportName);

				// Numbers and booleans are passed in their String.valueOf form, for example
				// "true"/"false" and "999999999999" for the full customer range.
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENT}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_WEARERS}", String.valueOf(wearerLevel));
				ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(size));
				ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}", String.valueOf(grandTotals));
				ren.setParameter("{?PARAM_PRINT_LEGEND}", String.valueOf(printLegend));
				ren.setParameter("{?PARAM_CHECK_INVOICEBU}", String.valueOf(checkInvoiceBu));
				// To print plantname on report
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				// To print language code on report
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				//add businessunit parameter
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				//pass parameters show rent 
				ren.setParameter("{?PARAM_SHOW_RETURNRENT}", String.valueOf(hasRentBasedOnReturnWeeks));
				// Return rent and minimum rent share one module flag, so they are always shown or
				// hidden together.
				ren.setParameter("{?PARAM_SHOW_MINIMUMRENT}", String.valueOf(hasRentBasedOnReturnWeeks));
				
				// Amortized values are shown only when the residual value history module is
				// present.
				ren.setParameter("{?PARAM_SHOW_AMORTIZED}", String.valueOf(residualValueHistory));
				
				//preview
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);

			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}

		}
	}	
}
