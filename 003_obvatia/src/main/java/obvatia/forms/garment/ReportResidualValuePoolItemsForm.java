/*
 * Collects the selections for a residual-value pool items report and hands them to a background
 * thread that prints or previews it. The work runs in a fixed order. initializeMainPanel builds
 * the customer, department, product, finishing method, flag and residual value scheme range
 * fields, each with an "All" checkbox, then applies fillDefaults. Listeners on the customer and
 * product fields enable or disable the dependent ranges and reload their lists. actionOk checks
 * the fields, turns each range into a min/max pair, and starts MyThread. That thread stores the
 * values as a ReportParam on the server and passes the returned run ID, along with the same
 * values, to the report engine.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.FinishingMethod;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.ResidualValueSchemeComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.models.POCodeMLDescriptionTableModel;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The base dialog calls the two overridden hooks. actionOk returns false after showing an error
 * dialog when a selection is invalid, and true once the report thread has started.
 */
public class ReportResidualValuePoolItemsForm extends ABSReportFormSelectionDialog
{
	/**
	 * Loaded at the start of initializeMainPanel. Every label, error message and the show-level
	 * option texts are read from it.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblWearerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromProduct, lblToProduct;
	private JABSProductSearchField srfFromProduct, srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;

	private JLabel lblFromFlag;
	private FlagComboBox cmbFromFlag;
	private JLabel lblToFlag;
	private FlagComboBox cmbToFlag;
	private JABSCheckBox cbAllFlags;
	
	private JLabel lblCalcResidualValue;
	private JABSDateField dfCalcResidualValueDate;
	
	private JLabel lblNotScannedInSince;
	private JABSDateField dfNotScannedInSinceDate;
	
	private JLabel lblResidualValueScheme;
	private ResidualValueSchemeComboBox cmbFromResidualValueScheme;
	private JLabel lblToResidualValueScheme;
	private ResidualValueSchemeComboBox cmbToResidualValueScheme;
	private JABSCheckBox cbAllResidualValueSchemes;

	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;

	/**
	 * Used twice: as the report passed to ReportEngineNew, and as part of the key that looks up a
	 * saved print configuration in fillDefaults.
	 */
	private static final String reportName = "ResidualValuePoolItems.rpt";
	private JLabel lblShowLevel;
	private ABSRBBtnGroup rbShowLevel;
	/**
	 * Set once in fillDefaults by comparing the server's database code with CustomerCode.VOS,
	 * ignoring case. It stays false if that lookup throws. checkCustomerSelection uses it to
	 * decide whether to preselect a scheme.
	 */
	private boolean isCustomerVOS;
		
	int minResValue;
	
	/**
	 * Constructor, parent frame is passed to the super class
	 * @param f			parent frame
	 */
	public ReportResidualValuePoolItemsForm(Frame f) throws Exception
	{
		super(f);
		// The title comes from res, which initializeMainPanel loads, so that method must already
		// have run by the time super returns.
		setTitle(res.getString("reportTitle"));
	}

	/**
	 * Set default values for the form
	 */
	private void fillDefaults()
	{
		// Called once, as the last step of initializeMainPanel, because it touches every component
		// created there. Every range starts on "All" with its fields cleared and disabled.
		try
		{
			// A failure here goes to ExceptionHandler and leaves isCustomerVOS false. The
			// department defaults are applied again after the catch either way.
			isCustomerVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			cbAllDepartments.setSelected(true);
			setDepartmentSelectionEnabled(false);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(true);
		setProductSelectionEnabled(false);

		cbAllFinishingMethods.setSelected(true);
		// The finishing method "All" box starts checked but disabled. Only checkProductSelection
		// enables it, once the same product is picked as both from and to product.
		cbAllFinishingMethods.setEnabled(false);
		setFinishingMethodSelectionEnabled(false);

		cbAllFlags.setSelected(true);
		cbAllFlags.setEnabled(true);
		setFlagsSelectionEnabled(false);

		cbAllResidualValueSchemes.setSelected(true);
		cbAllResidualValueSchemes.setEnabled(true);
		setResidualValueSchemesSelectionEnabled(false);

		Calendar cal = Calendar.getInstance();
		// The "not scanned in since" field defaults to the current day minus 7 days, built from
		// the current time as a java.sql.Date.
		dfNotScannedInSinceDate.setDate(ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), -7));
		
		cbSelections.setSelected(true);

		FormPrintConfiguration fpc = 
			PrintingEngineManager.getInstance().hasPrintConfiguration("ReportResidualValuePoolItems", reportName, ABSSettings.getWorkstationSettings());
		// Preview follows the saved print configuration for this report and workstation. When no
		// configuration exists, fpc is null and preview defaults to on.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		// Value 1 is the first option of ShowLevelRBBtnGroup (unique item); value 2 is the product
		// summary.
		rbShowLevel.setSelectedValue(1);
	}
	
	/**
	 * Disabling clears both combos before disabling them. Enabling reloads the finishing methods
	 * for the selected product and preselects the first and last entries, so the whole list is
	 * covered by default.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled)
	{
		// clear the fields
		if (!enabled)
		{
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
			
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);
		
		if (enabled)
		{
			// If either product is missing, the combos stay enabled but empty. actionOk then falls
			// back to " " and "ZZZZZZ" for a null selection.
			if ((srfFromProduct.getSelectedProduct() == null) || (srfToProduct.getSelectedProduct() == null))
				return;

			cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromFinishingMethod.setSelectedIndex(0);

			// Both combos load from the from-product's ID. This only matters when the range is
			// editable, and checkProductSelection allows that only when from and to are the same
			// product.
			cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
	}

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
	 * Disabling drops the not-null requirement and clears the selection, so the "All" state reads
	 * as empty. Enabling makes both combos required again and, when a customer is chosen, reloads
	 * that customer's departments.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromDepartment.setNotNull(false);
			cmbToDepartment.setNotNull(false);
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}

		if (enabled)
		{
			cmbFromDepartment.setNotNull(true);
			cmbToDepartment.setNotNull(true);

			// With no customer, the combos are required but empty. actionOk then stops with the
			// Minimum_Department error.
			if (srfCustomer.getSelectedCustomer() == null)
				return;

			// After the reload the from combo selects the first department and the to combo the
			// last, so enabling the range starts on the customer's full department list.
			cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);

			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
		}
	}

	/**
	 * The flag lists are loaded once in initializeMainPanel and do not depend on the customer.
	 * Enabling only preselects the first and last flags.
	 */
	private void setFlagsSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromFlag.clearField();
			cmbToFlag.clearField();
		}

		cmbFromFlag.setEnabled(enabled);
		cmbToFlag.setEnabled(enabled);

		if (enabled)
		{
			cmbFromFlag.setSelectedIndex(0);
			cmbToFlag.setSelectedIndex(cmbToFlag.getModel().getSize()-1);
		}
	}

	/**
	 * The scheme combos hold whatever checkCustomerSelection last loaded for the chosen customer.
	 * Enabling preselects their first and last entries.
	 */
	private void setResidualValueSchemesSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromResidualValueScheme.clearField();
			cmbToResidualValueScheme.clearField();
		}

		cmbFromResidualValueScheme.setEnabled(enabled);
		cmbToResidualValueScheme.setEnabled(enabled);

		if (enabled)
		{
			cmbFromResidualValueScheme.setSelectedIndex(0);
			cmbToResidualValueScheme.setSelectedIndex(cmbToResidualValueScheme.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Creates every field with its listener, lays out the grid, and finally applies fillDefaults.
	 * The components must all exist before fillDefaults runs, because it sets their state.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		// This must come first: every setText below, and the constructor's title, read from res.
		res = ABSResourceBundle.getBundle("ReportResidualValuePoolItemsForm_Res");

		// Customer
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("Customer"));

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The customer is required, and the search is limited by setFilterForGarmentCustomers.
		// actionOk refuses to run without a customer.
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForGarmentCustomers(true);
		// Each customer choice resets departments to "All" and reloads the residual value schemes
		// for that customer.
		srfCustomer.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				checkCustomerSelection();
			}
		});
		

		// Department
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));
     
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
     
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);

		// link the field 'from department' and the field 'to department'
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		// Checking "All" disables and clears the department range. Unchecking enables it and
		// reloads the departments for the current customer.
		cbAllDepartments.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		// Product selection
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfFromProduct.setType('B');
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either product re-runs checkProductSelection, which resets the finishing
		// method range to "All".
		srfFromProduct.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				checkProductSelection();
			}
		});

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfToProduct.setType('B');
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				checkProductSelection();
			}
		});
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		// First resets the finishing method range through checkProductSelection, then enables or
		// clears the two product fields to match the checkbox.
		cbAllProducts.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				checkProductSelection();
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// Finishing Method
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("From_Finishing_Method"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    	// link the field 'From Finishing method' and the field 'To Finishing methods'
    	linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});

		// Flags
		lblFromFlag = new JLabel();
		lblFromFlag.setText(res.getString("lblFromFlag_Text"));
		cmbFromFlag = FlagComboBox.createComboBox();
		cmbFromFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both flag combos are filled here, at build time, with the same refresh call. Nothing
		// reloads them later.
		cmbFromFlag.refresh(1);
    
		lblToFlag = new JLabel();
		lblToFlag.setText(res.getString("to"));
		cmbToFlag = FlagComboBox.createComboBox();
		cmbToFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFlag.refresh(1);
    
		// link the field 'From flag' and the field 'To flag'
		linkFromToField(cmbFromFlag, cmbToFlag);
     
		cbAllFlags = new JABSCheckBox();
		cbAllFlags.setText(res.getString("All"));
		cbAllFlags.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setFlagsSelectionEnabled(!cbAllFlags.isSelected());
			}
		});

		// Miscellaneous selection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		// ResidualValueScheme
		lblResidualValueScheme = new JLabel();
		lblResidualValueScheme.setText(res.getString("lblResidualValueScheme_Text"));
		// Created empty. They receive items only when checkCustomerSelection refreshes them for a
		// selected customer.
		cmbFromResidualValueScheme = ResidualValueSchemeComboBox.createEmptyComboBox();
		cmbFromResidualValueScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToResidualValueScheme = new JLabel();
		lblToResidualValueScheme.setText(res.getString("to"));
		cmbToResidualValueScheme = ResidualValueSchemeComboBox.createEmptyComboBox();
		cmbToResidualValueScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAllResidualValueSchemes = new JABSCheckBox();
		cbAllResidualValueSchemes.setText(res.getString("All"));
		cbAllResidualValueSchemes.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setResidualValueSchemesSelectionEnabled(!cbAllResidualValueSchemes.isSelected());
			}
		});

		// Residual value calculation date
		lblCalcResidualValue = new JLabel();
		lblCalcResidualValue.setText(res.getString("lblCalcResidualValue_Text"));
		dfCalcResidualValueDate = new JABSDateField();
		
		// Not scanned in since 
		lblNotScannedInSince = new JLabel();
		lblNotScannedInSince.setText(res.getString("lblNotScannedInSince_Text"));
		dfNotScannedInSinceDate = new JABSDateField();
		
		// Preview
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevel_Text"));
		// ShowLevelRBBtnGroup builds the two option texts from res, which is already loaded at
		// this point, so its fallback bundle load is skipped.
		rbShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
		
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblCustomer, 2, 1);
		mainPanel.addComponent(srfCustomer, 2, 2, 3, 1);

		// Department
		mainPanel.addComponent(lblFromDepartment, 3, 1);
		mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 3, 5);
		mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);
     
		mainPanel.addFilledComponent(lblProductSelections, 8, 1, 9, 1, 2);

		mainPanel.addComponent(lblFromProduct, 9, 1);
		mainPanel.addComponent(srfFromProduct, 9, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, 9, 5);
		mainPanel.addComponent(srfToProduct, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 9, 9, 1, 1);

		mainPanel.addComponent(lblFromFinishingMethod, 10, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, 10, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, 10, 5);
		mainPanel.addComponent(cmbToFinishingMethod, 10, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, 10, 9, 1, 1);
    
		mainPanel.addComponent(lblFromFlag, 11, 1);
		mainPanel.addComponent(cmbFromFlag, 11, 2, 3, 1);
		mainPanel.addComponent(lblToFlag, 11, 5);
		mainPanel.addComponent(cmbToFlag, 11, 6, 3, 1);
		mainPanel.addComponent(cbAllFlags, 11, 9, 1, 1);
    
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, 2);
		
		// i is the shared first argument for the last block and is incremented after each group's
		// final component. The schemes use 13, the calculation date 14, "not scanned in since" 15,
		// show level option 1 with preview 16, and option 2 with print selections 17.
		int i = 13;
		mainPanel.addComponent(lblResidualValueScheme, i, 1);
		mainPanel.addComponent(cmbFromResidualValueScheme, i, 2, 3, 1);
		mainPanel.addComponent(lblToResidualValueScheme, i, 5);
		mainPanel.addComponent(cmbToResidualValueScheme, i, 6, 3, 1);
		mainPanel.addComponent(cbAllResidualValueSchemes, i++, 9, 1, 1);
		
		mainPanel.addComponent(lblCalcResidualValue, i, 1);
		mainPanel.addComponent(dfCalcResidualValueDate, i++, 2, 3, 1);
		
		mainPanel.addComponent(lblNotScannedInSince, i, 1);
		mainPanel.addComponent(dfNotScannedInSinceDate, i++, 2, 3, 1);
		
		mainPanel.addComponent(lblShowLevel, i, 1);     
		mainPanel.addComponent(rbShowLevel.getRBButton(1), i, 2, 3, 1);
		mainPanel.addComponent(cbPreview, i++, 6, 3, 1);
		mainPanel.addComponent(rbShowLevel.getRBButton(2), i, 2, 3, 1);
		mainPanel.addComponent(cbSelections, i++, 6, 3, 1);
		
		// Runs only after every component exists and has been added, since it sets their selected
		// and enabled state.
		fillDefaults();                    
	}

	/**
	 * Checks the fields in a fixed order: customer, departments, products and finishing methods,
	 * flags, the two dates, then schemes. The first failure shows its message and returns false
	 * without starting anything. Each "All" checkbox replaces its range with fixed full-range
	 * bounds.
	 */
	@Override
	public boolean actionOk()
	{
		long minDepartmentCode, maxDepartmentCode;
		String minProductCode, maxProductCode;
		String minFinishingMethodCode, maxFinishingMethodCode;
		String minFlag, maxFlag;
		String minResValueScheme, maxResValueScheme;
		Date resValueDate, notScannedInSinceDate;

		// Customer
		if (srfCustomer.getSelectedCustomer() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The customer number goes to the report. The customer ID is read later, for the language
		// lookup.
		long customerNo = srfCustomer.getSelectedCustomer().getNumber();

		// Department
		if (cbAllDepartments.isSelected())
		{
			// use the full range
			minDepartmentCode = 0;
			// "All" departments becomes the numeric range 0 to 999999, instead of reading the
			// combos, which are cleared in that state.
			maxDepartmentCode = 999999;
		}
		else
		{
			if (cmbFromDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			// The range is compared by department number, not by list position. For example, from
			// 120 and to 80 is rejected.
			if (maxDepartmentCode < minDepartmentCode)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Product selection
		if (cbAllProducts.isSelected())
		{
			// use the full range
			minProductCode = " ";
			// With "All" products the finishing method range is also forced to full, whatever its
			// own checkbox says, because those combos only apply to a single product.
			maxProductCode = "ZZZZZZ";
			minFinishingMethodCode = " ";
			maxFinishingMethodCode = "ZZZZZZ";
		}
		else
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			  	return false;
		  	}

			minProductCode = srfFromProduct.getSelectedProduct().getCode();
			 
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			 
			maxProductCode = srfToProduct.getSelectedProduct().getCode();
			// Product codes are compared as strings in lexicographic order. For example, "B10" to
			// "A99" is rejected because "B" sorts after "A".
			if (minProductCode.compareTo(maxProductCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			  	return false;
			}

			// Finishing method
			if (cbAllFinishingMethods.isSelected())
			{
				// use the full range
				minFinishingMethodCode = " ";
				maxFinishingMethodCode = "ZZZZZZ";
			}
			else
			{
				// An empty combo falls back to the matching full-range bound instead of stopping
				// with an error, unlike the department and flag ranges.
				if (cmbFromFinishingMethod.getSelectedItem() != null)
					minFinishingMethodCode = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
				else
					minFinishingMethodCode = " ";
				if (cmbToFinishingMethod.getSelectedItem() != null)
					maxFinishingMethodCode = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
				else
					maxFinishingMethodCode = "ZZZZZZ";
				// Compared as strings. A null selection on either side has already been replaced
				// by " " or "ZZZZZZ".
				if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0)
				{
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Finishing_Method1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		// Flags
		if (cbAllFlags.isSelected())
		{
			// Set the default values
			minFlag = " ";
	       	// " " and "ZZZZZZ" are the same full-range bounds the product, finishing method and
	       	// scheme ranges use.
	       	maxFlag = "ZZZZZZ";
		}
		else
		{
			if (cmbFromFlag.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("From_flag_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (cmbToFlag.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("To_flag_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minFlag = ((Flag)cmbFromFlag.getSelectedItem()).getCode();
			maxFlag = ((Flag)cmbToFlag.getSelectedItem()).getCode();
		}

		// Residual value date
		if (dfCalcResidualValueDate.getSQLDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("Residual_value_date"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Both dates are required. Only "not scanned in since" gets a default; the calculation
		// date starts empty.
		resValueDate = dfCalcResidualValueDate.getSQLDate();
		
		// Not scanned in since date
		if (dfNotScannedInSinceDate.getSQLDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("dfNotScannedInSinceDate_error"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		notScannedInSinceDate = dfNotScannedInSinceDate.getSQLDate();
		
		// if necessary get min Residual Value Scheme
		if (cbAllResidualValueSchemes.isSelected())
		{
			// set defaults
			minResValueScheme = " ";
			// A missing from or to scheme shows the same cmbResidualValueScheme_error message.
			maxResValueScheme = "ZZZZZZ";
		}
		else
		{
			if (cmbFromResidualValueScheme.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("cmbResidualValueScheme_error"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// (residual value scheme was found, get max Residual Value Scheme)
			if (cmbToResidualValueScheme.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("cmbResidualValueScheme_error"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minResValueScheme = ((ResidualValueScheme)cmbFromResidualValueScheme.getSelectedItem()).getCode();
			maxResValueScheme = ((ResidualValueScheme)cmbToResidualValueScheme.getSelectedItem()).getCode();
		}		
		
	     // Is the report preview before printing ?
		boolean preview = cbPreview.isSelected();

		// Show the selected parameters ?
		boolean selections = cbSelections.isSelected();

		long customerID = srfCustomer.getSelectedCustomer().getID();
		String languageCode;
		try
		{
			// The customer's language code is fetched on the calling thread before the report
			// thread starts. If that lookup fails, the error is handled and nothing is printed.
			languageCode = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(customerID).getCode();
		}
		catch (Exception e)
		{
		    ExceptionHandler.handle(e);
		    return false;
		}

		try
		{
			// All validated values are copied into the thread, so later edits to the form do not
			// affect a report that is already running.
			new MyThread(customerID, customerNo, minDepartmentCode, maxDepartmentCode, minProductCode, maxProductCode, minFinishingMethodCode, maxFinishingMethodCode,
						 minFlag, maxFlag, minResValueScheme, maxResValueScheme, resValueDate, notScannedInSinceDate, preview, selections, languageCode,
						 rbShowLevel.getSelectedValue()).start();
			// Returns true as soon as the thread has started. Printing errors surface inside
			// MyThread, not here.
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	* check if 'All Products is selected' or not. Only if the same product is selected as from and to
	* product, the finishing method range can be specified
	*/
	public void checkProductSelection()
	{
		// Whenever the products change, the finishing method range goes back to "All" with its
		// fields cleared and disabled. The "All" box becomes editable only when both products are
		// set and equal. If either product is missing, the box's enabled state is left unchanged.
		if ((srfFromProduct.getSelectedProduct() != null) && (srfToProduct.getSelectedProduct() != null))
		{
			cbAllFinishingMethods.setSelected(true);

			// if from product and to to product are same product enable specification of finishing method range
			// else finishing method range should be 'All'
			if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
				cbAllFinishingMethods.setEnabled(true);
			else
				cbAllFinishingMethods.setEnabled(false);

			// disable the finishing method range fields
			setFinishingMethodSelectionEnabled(false);
		}
		else
		{
			cbAllFinishingMethods.setSelected(true);
			setFinishingMethodSelectionEnabled(false);
		}
	}
	
	/**
	 * Does nothing without a customer. Otherwise it switches departments back to "All" and reloads
	 * both scheme combos for the customer's ID.
	 */
	public void checkCustomerSelection()
	{
		if (srfCustomer.getSelectedCustomer() == null)
			return;

		cbAllDepartments.setSelected(true);
		cmbFromResidualValueScheme.refresh(srfCustomer.getSelectedCustomer().getID());
		cmbToResidualValueScheme.refresh(srfCustomer.getSelectedCustomer().getID());

		// The from combo's model stands for both lists, since both are refreshed for the same
		// customer. An empty list only triggers a warning; the form stays usable.
		if (((POCodeMLDescriptionTableModel) cmbFromResidualValueScheme.getModel()).getDataArray().size() < 1)
		{
			JOptionPane.showMessageDialog(this, res.getString("cmbResidualValueScheme_errorNoItems"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
		else if (isCustomerVOS)
		{
			// check if residual value scheme 125WZ exists. if so, then set as default scheme
			ArrayList temp = ((POCodeMLDescriptionTableModel) cmbFromResidualValueScheme.getModel()).getDataArray();
			// For the VOS database only, the first scheme whose code equals "125WZ" is chosen for
			// both ends of the range, and "All" is unchecked. If there is no match, the scheme
			// range stays as it was.
			Iterator residValueIt = temp.iterator();
			while (residValueIt.hasNext())
			{
				ResidualValueScheme residValue = (ResidualValueScheme) residValueIt.next();
				if (residValue.getCode().equals("125WZ"))
				{
					cbAllResidualValueSchemes.setSelected(false);
					cmbFromResidualValueScheme.setSelectedItem(residValue);
					cmbToResidualValueScheme.setSelectedItem(residValue);
					return;
				}
			}
		}
	}
	
	/**
	 * Runs the report off the event thread. It holds a snapshot of the selections made in
	 * actionOk. run shows a progress bar, stores the parameters on the server, and then prints or
	 * previews.
	 */
	private class MyThread extends Thread
	{
		long customerNo;
		long minDepartment, maxDepartment;
		String minProduct, maxProduct;
		String minFinishing, maxFinishing;
		String minFlag, maxFlag;
		String minResValueScheme, maxResValueScheme;
		Date resValueDate;
		Date notScannedInSinceDate;
		boolean preview;
		boolean selections;
		String languageCode;
		int showLevel;

		MyThread(long customerID, long customerNo, long minDepartmentCode, long maxDepartmentCode,
		         String minProductCode, String maxProductCode, String minFinishingMethodCode, String maxFinishingMethodCode,
		         String minFlag, String maxFlag, String  minResValueScheme, String maxResValueScheme, Date resValueDate, Date notScannedInSinceDate,
		         boolean preview, boolean selections, String languageCode, int showLevel) throws RemoteException
		{
			// As a daemon, this thread does not keep the JVM alive on its own if the application
			// exits while a report is running.
			setDaemon(true);

			this.customerNo = customerNo;
			this.minDepartment = minDepartmentCode;
			this.maxDepartment = maxDepartmentCode;
			this.minProduct = minProductCode;
			this.maxProduct = maxProductCode;
			this.minFinishing = minFinishingMethodCode;
			this.maxFinishing = maxFinishingMethodCode;
			this.minFlag = minFlag;
			this.maxFlag = maxFlag;
			this.minResValueScheme = minResValueScheme;
			this.maxResValueScheme = maxResValueScheme;
			this.resValueDate = resValueDate;
			this.notScannedInSinceDate = notScannedInSinceDate;
			this.preview = preview;
			this.selections = selections;
			this.languageCode = languageCode;
			this.showLevel = showLevel;
		}

		@Override
		public void run()
		{
			// The progress bar belongs to MainFrame rather than this dialog. The finally block
			// disposes it on every exit path, including the early return after a failed parameter
			// store.
			JABSProgressBar progressBar = new JABSProgressBar(MainFrame.getInstance());
			try
			{
				// show progress bar
				progressBar.setTitle(res.getString("titleReportParams"));
				progressBar.setSize(new Dimension(300, 50));
				progressBar.validate();
				// The callback object's ID is the thread's hash code. CallbackThread links that
				// object to the progress bar while the report is prepared.
				CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
				progressBar.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressBar, callbackObj);
				callbackThread.start();

				// send report parameters to central list
				ReportParam rp = new ReportParam(customerNo);
				// The values go into one ReportParam keyed by customer number, using numbered
				// slots. The same values are passed again below as named engine parameters.
				rp.setStringValue(languageCode);
				rp.setNumber1Value(minDepartment);
				rp.setNumber2Value(maxDepartment);
				rp.setStringValue1(minProduct);
				rp.setStringValue2(maxProduct);
				rp.setStringValue3(minFinishing);
				rp.setStringValue4(maxFinishing);
				rp.setStringValue5(minFlag);
				rp.setStringValue6(maxFlag);
				rp.setStringValue7(minResValueScheme);
				rp.setStringValue8(maxResValueScheme);
				rp.setDateValue1(resValueDate);
				rp.setDateValue2(notScannedInSinceDate);

				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
				parameters.add(rp);

				// If the parameter list cannot be stored, the error is reported and the report is not run.
				long reportRunID = -1;
				try
				{
					// The server stores the parameter list and returns the run ID passed to the
					// report. -1 only remains if the call throws, and that path returns.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
					// This return still runs the finally block, so the progress bar closes even
					// though no report is produced.
					return;
				}

				// now initialize and start the printing
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// Every value is passed as a string. For example, the show-selections flag becomes
				// "true" or "false".
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartment));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartment));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_FINMETHOD}", String.valueOf(minFinishing));
				ren.setParameter("{?PARAM_MAX_FINMETHOD}", String.valueOf(maxFinishing));
				ren.setParameter("{?PARAM_MIN_FLAGCODE}", String.valueOf(minFlag));
				ren.setParameter("{?PARAM_MAX_FLAGCODE}", String.valueOf(maxFlag));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_MIN_RESIDUALVALUESCHEME}", String.valueOf(minResValueScheme));
				ren.setParameter("{?PARAM_MAX_RESIDUALVALUESCHEME}", String.valueOf(maxResValueScheme));
				// String.valueOf on a java.sql.Date gives its yyyy-mm-dd form, which is the text
				// the report receives.
				ren.setParameter("{?PARAM_RESIDUALVALUE_FOR_DATE}", String.valueOf(resValueDate));
				ren.setParameter("{?PARAM_NOT_SCANNED_IN_SINCE}", String.valueOf(notScannedInSinceDate));
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
				// Follows the preview checkbox from the form: unchecked prints directly, checked
				// opens the preview.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e)
			{
				// Any failure while printing is shown in a dialog titled "Error". The finally
				// block then still closes the progress bar.
				ExceptionHandler.handleWithDialog(e, "Error");
			}
			finally
			{
				progressBar.dispose();
			}
		}
	}

	/**
	 * Defines the two show-level options in the order placed in the layout. Value 1 is the unique
	 * item option and value 2 the product summary; that value is passed to the report as
	 * PARAM_SHOWLEVEL.
	 */
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowLevelRBBtnGroup()
		{
			// Loads a bundle only when res is still null. When built from initializeMainPanel, res
			// is already set and the form's own bundle supplies the texts.
			if (res == null)
				res = ABSResourceBundle.getBundle("ReportResValuePoolItemsForm_Res");

			optionValues = new int[2];
			optionText = new String[2];

			// The option values 1 and 2 match rbShowLevel.getRBButton(1) and getRBButton(2) in the
			// layout, and the default chosen in fillDefaults.
			optionValues[0] = 1;
			optionText[0] = res.getString("rbUniqueItem");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbSummaryProduct");
		}
	}
}
