/*
 * Builds a dialog that collects range filters for a progress report, then passes them to a
 * background print job. initializeMainPanel creates every field and wires each All checkbox to its
 * set...SelectionEnabled helper. It then lays out the grid and finishes with fillDefaults. The
 * plant combos drive the business unit and employee rows through checkPlantSelection, because
 * those rows can only be narrowed when both plant ends are the same plant. actionOk checks each
 * from/to pair in turn, uses a fixed sentinel range wherever All is ticked, works out the report
 * language and starts a MyThread, which sends every bound as a string parameter and either prints
 * or previews the report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.forms.plant.PlantComboBox;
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
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog: initializeMainPanel supplies its panel and actionOk handles the OK
 * action, both overriding the base dialog.
 */
public class ReportProgressForm extends ABSReportFormSelectionDialog
{
	/**
	 * Source of every caption and error message. It is assigned in initializeMainPanel and read
	 * afterwards by the constructor, by actionOk and by ShowRBBtnGroup.
	 */
	ABSResourceBundle res;
	
	/**
	 * Section headings placed across the full width of the grid above the date rows, the range
	 * rows and the option rows.
	 */
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblEmployeeSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromDeliveryDate;
	private JLabel lblToDeliveryDate;
	private JABSDateField dfFromDeliveryDate;
	private JABSDateField dfToDeliveryDate;
	private JABSRedisplayDate rdFromDeliveryDate;
	private JABSRedisplayDate rdToDeliveryDate;
	
	private JLabel lblFromPlant;
	private JLabel lblToPlant;
	private PlantComboBox cmbFromPlant;
	private PlantComboBox cmbToPlant;
	private JABSCheckBox cbAllPlants;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;

	private JLabel lblFromEmployee;
	private JLabel lblToEmployee;
	private EmployeeComboBox cmbFromEmployee;
	private EmployeeComboBox cmbToEmployee;
	private JABSCheckBox cbAllEmployees;
	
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
	
	/**
	 * Option checkboxes. fillDefaults sets all of them except cbIncreaseDecreaseSeparate, which it
	 * leaves untouched.
	 */
	private JABSCheckBox cbIncludeRQA;
	private JABSCheckBox cbIncludeWearerInv;
	private JABSCheckBox cbIncreaseDecreaseSeparate;
	private ABSRBBtnGroup btnGroupShow;
	private JLabel lblShow;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * Lowest and highest customer fetched from the server in fillDefaults for the current business
	 * unit. setCustomerSelectionEnabled puts them back into the search fields, so they stay null
	 * if that fetch failed.
	 */
	Customer minCustomer;
	Customer maxCustomer; 
	
	/**
	 * Report file handed to ReportEngineNew. Together with the form key, it is also used to look
	 * up the workstation print configuration that sets the preview default.
	 */
	private static final String reportName = "ReportProgress.rpt";

	public ReportProgressForm(Frame f) throws Exception
	{
		super(f);
		// res is only assigned in initializeMainPanel, so this line relies on that method having
		// already run inside the super call.
		setTitle(res.getString("titleReportProgress"));
	}
	
	/**
	 * Puts every row into its starting state and runs once at the end of initializeMainPanel,
	 * after every field exists. The plant row starts open on the current business unit's plant at
	 * both ends. Because both ends then match, the business unit row stays open with the current
	 * business unit at both ends. Employees, product groups, products and reasons start on All,
	 * and customers start on the fetched lowest-to-highest range.
	 */
	private void fillDefaults()
	{
		cbAllPlants.setSelected(false);	
		// Selects the current plant at both ends and runs checkPlantSelection, which ticks All
		// business units. The next statement overrides that tick.
		setPlantSelectionEnabled(true);
		
		// Unticks All business units when both plant ends hold the same plant, which is the case
		// just after the previous call. With two different plants it stays ticked.
		cbAllBusinessUnits.setSelected(!cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		cbAllEmployees.setSelected(true);
		// Business units and employees are only offered within one plant, so their All boxes are
		// unlocked only when both ends name the same plant; with an end empty they are locked.
		if (cmbFromPlant.getSelectedItem()!= null && cmbToPlant.getSelectedItem()!= null)
		{
			cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
			setBusinessUnitSelectionEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
			
			cbAllEmployees.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		}
		else
		{
			cbAllBusinessUnits.setEnabled(false);
			cbAllEmployees.setEnabled(false);
		}
		// The employee combos are emptied and locked because All employees was ticked above.
		setEmployeeSelectionEnabled(false);
		
		try
		{
			// Both customer lookups are filtered by the current business unit's ID. On failure the
			// error is reported and the form goes on with the fields as they are, with All
			// customers still unticked.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(false);
		
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		
		cbIncludeRQA.setSelected(true);
		cbIncludeWearerInv.setSelected(true);
		// Value 1 is the first option defined in ShowRBBtnGroup.
		btnGroupShow.setSelectedValue(1); 
		cbSelections.setSelected(true);
		// A saved print configuration for this form and report on the workstation decides whether
		// preview starts ticked. Without one, preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportProgress", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected((fpc!=null)?fpc.isPreview():true);
	}	

	/**
	 * Opens or closes the reason range. Closing clears both combos. Opening selects the first
	 * entry as the lower end and the last entry as the upper end, so the range covers the whole
	 * list; with five reason codes the to combo gets index 4.
	 */
	private void setReasonSelectionEnabled(boolean enabled) 
	{
		cmbFromReason.setEnabled(enabled);
		cmbToReason.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
		if (enabled)
		{
			cmbFromReason.setSelectedIndex(0);
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() - 1);
		}
	}

	/**
	 * Opens or closes the employee range. Opening refills both lists from the from plant, which
	 * equals the to plant whenever the All employees box is unlocked, then preselects the first
	 * and last employee. If either plant end is empty it returns after enabling, without
	 * refilling.
	 */
	private void setEmployeeSelectionEnabled(boolean enabled) 
	{
		cmbFromEmployee.setEnabled(enabled);
		cmbToEmployee.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromEmployee.clearField();
			cmbToEmployee.clearField();
		}
		if (enabled)
		{
			if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
				return;
				
			cmbFromEmployee.refresh((Plant)cmbFromPlant.getSelectedItem());
			cmbToEmployee.refresh((Plant)cmbFromPlant.getSelectedItem());
			cmbFromEmployee.setSelectedIndex(0);
			cmbToEmployee.setSelectedIndex(cmbToEmployee.getModel().getSize() - 1);
		}
	}

	/**
	 * Closing the plant row (All plants ticked) clears both plant combos and forces business units
	 * and employees to All and locks them, because those rows need one plant. Opening it presets
	 * both ends to the current business unit's plant and lets checkPlantSelection reset the
	 * dependent rows.
	 */
	private void setPlantSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
			cbAllBusinessUnits.setSelected(true);
			
			cbAllBusinessUnits.setEnabled(false);
			setBusinessUnitSelectionEnabled(false);
			
			cbAllEmployees.setSelected(true);
			
			cbAllEmployees.setEnabled(false);
			setEmployeeSelectionEnabled(false);			
		}
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
		if (enabled)
		{
			cmbFromPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
			cmbToPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
			checkPlantSelection();
		}
	}
	
	/**
	 * Closing sets both business unit combos to null. Opening reloads both lists with the business
	 * units of the from plant's ID and selects the current business unit at both ends. If a plant
	 * end is empty it returns after enabling, without reloading.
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
			if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
				return;
			cmbFromBusinessUnit.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
			cmbToBusinessUnit.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
			cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		}
	}

	/**
	 * Same pattern as the reason range: closing clears both combos, and opening selects the first
	 * group as the lower end and the last group as the upper end.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled)
		{
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
		
	}
	
	/**
	 * Unlike the other rows, opening the product range only enables the search fields and leaves
	 * them empty. actionOk then refuses to continue until both ends are filled.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if (enabled)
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
	 * Closing clears both customer fields. Opening restores the lowest and highest customers
	 * loaded by fillDefaults instead of fetching them again.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled)
		{
			if (srfFromCustomer == null || srfToCustomer == null)
				return;
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}
	
	/**
	 * Builds every field and the grid, then calls fillDefaults last. Each range row has a from
	 * label and field, a to label and field joined by linkFromToField, and an All checkbox. Each
	 * All checkbox's listener calls the matching set...SelectionEnabled with the inverse of its
	 * tick.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		// Loaded before anything else here, because every caption below and ShowRBBtnGroup read
		// it.
		res = ABSResourceBundle.getBundle("ReportProgressForm_Res");
		
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		
		lblFromDeliveryDate = new JLabel();
		lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
		dfFromDeliveryDate = new JABSDateField();
		dfFromDeliveryDate.setNotNull(true);
		rdFromDeliveryDate = new JABSRedisplayDate();
		rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);

		lblToDeliveryDate = new JLabel();
		lblToDeliveryDate.setText(res.getString("lblTo"));
		dfToDeliveryDate = new JABSDateField();
		dfToDeliveryDate.setNotNull(true);
		rdToDeliveryDate = new JABSRedisplayDate();
		rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
		rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblEmployeeSelection = new JABSFaddingLabel();
		lblEmployeeSelection.setText(res.getString("lblEmployeeSelection_Text"));

		lblFromPlant = new JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		// Both plant combos are filled by refresh(null) and call checkPlantSelection on each
		// action. Changing either end therefore resets business units and employees to All.
		cmbFromPlant = PlantComboBox.createComboBox(false);
		cmbFromPlant.refresh(null);
		cmbFromPlant.setNotNull(true);		
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromPlant.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){ReportProgressForm.this.checkPlantSelection();}
		});
		
		lblToPlant = new JLabel();
		lblToPlant.setText(res.getString("lblTo"));
		cmbToPlant = PlantComboBox.createComboBox(false);
		cmbToPlant.refresh(null);
		cmbToPlant.setNotNull(true);		
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){ReportProgressForm.this.checkPlantSelection();}
		});
        linkFromToField(cmbFromPlant,cmbToPlant);
        
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        cbAllPlants.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) {ReportProgressForm.this.setPlantSelectionEnabled(!cbAllPlants.isSelected());}
		});

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		// The business unit combos start empty. setBusinessUnitSelectionEnabled fills them only
		// once one plant is chosen at both ends.
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);		
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);		
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) { ReportProgressForm.this.setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());}
        });
        
		lblFromEmployee = new JLabel();
		lblFromEmployee.setText(res.getString("lblFromEmployee_Text"));
		// The employee combos also start empty. setEmployeeSelectionEnabled fills them from the
		// chosen plant.
		cmbFromEmployee = EmployeeComboBox.createComboBox();
		cmbFromEmployee.setNotNull(true);		
		cmbFromEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToEmployee = new JLabel();
		lblToEmployee.setText(res.getString("lblTo"));
		cmbToEmployee = EmployeeComboBox.createComboBox();
		cmbToEmployee.setNotNull(true);		
		cmbToEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromEmployee,cmbToEmployee);

        cbAllEmployees = new JABSCheckBox();
        cbAllEmployees.setText(res.getString("lblAll"));
        cbAllEmployees.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) { ReportProgressForm.this.setEmployeeSelectionEnabled(!cbAllEmployees.isSelected());}
        });
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        // Only the to customer field gets these search settings and setNotNull; the from field
        // keeps its defaults.
        srfToCustomer.setSearchForNotExisting(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setNotNull(true);
	    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    linkFromToField(srfFromCustomer, srfToCustomer);
	    
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) { ReportProgressForm.this.setCustomerSelectionEnabled(!cbAllCustomers.isSelected());}
        });
	
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup  = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);		
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);

        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) { ReportProgressForm.this.setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());}
		});
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        // Both product search fields get the same type and merchandise settings, so the two ends
        // search the same set of products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1,2,4,3);
	    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfFromProduct.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e) {ReportProgressForm.this.checkProductSelection();}
	    });

		lblToProduct = new JLabel();
	    lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1,2,4,3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e) {ReportProgressForm.this.checkProductSelection();}
	    });
	    linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) { ReportProgressForm.this.setProductSelectionEnabled(!cbAllProducts.isSelected());}
	    });

		lblFromReason = new JLabel();
		lblFromReason.setText(res.getString("lblFromReason_Text"));
		cmbFromReason = ReasonCodeComboBox.createComboBox();
		cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReason.setNotNull(true);
		
		lblToReason = new JLabel();
		lblToReason.setText(res.getString("lblTo"));
		cmbToReason = ReasonCodeComboBox.createComboBox();		
		cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReason.setNotNull(true);
		linkFromToField(cmbFromReason, cmbToReason);
				
		cbAllReasons = new JABSCheckBox();
		cbAllReasons.setText(res.getString("lblAll"));
		cbAllReasons.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) { ReportProgressForm.this.setReasonSelectionEnabled(!cbAllReasons.isSelected());}
	    });
				
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		cbIncludeRQA = new JABSCheckBox();
		cbIncludeRQA.setText(res.getString("cbIncludeRQA_Text"));
		
		cbIncludeWearerInv = new JABSCheckBox();
		cbIncludeWearerInv.setText(res.getString("cbIncludeWearerInv_Text"));
		
		cbIncreaseDecreaseSeparate = new JABSCheckBox();
		cbIncreaseDecreaseSeparate.setText(res.getString("cbIncreaseDecreaseSeparate_Text"));
		
		lblShow = new JLabel();
		lblShow.setText(res.getString("lblSorting_Text"));
		// Creates four radio buttons, one per option in ShowRBBtnGroup. The value of the selected
		// button is sent to the report as the sorting option.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// The first number of each call grows with every selection line, following the dialog top
		// to bottom. In the option block the radio buttons sit on the left and the checkboxes on
		// the right of the same lines.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblDateSelection,1,1,9,1,2);
		mainPanel.addComponent(lblFromDeliveryDate,2,1);
		mainPanel.addComponent(dfFromDeliveryDate,2,2,1,1);
		mainPanel.addComponent(rdFromDeliveryDate,2,3,2,1);
		mainPanel.addComponent(lblToDeliveryDate,2,5,1,1);
		mainPanel.addComponent(dfToDeliveryDate,2,6,1,1);
		mainPanel.addComponent(rdToDeliveryDate,2,7,2,1);

		mainPanel.addFilledComponent(lblEmployeeSelection,3,1,9,1,2);
		mainPanel.addComponent(lblFromPlant,4,1);
		mainPanel.addComponent(cmbFromPlant,4,2,3,1);
		mainPanel.addComponent(lblToPlant,4,5);
		mainPanel.addComponent(cmbToPlant,4,6,3,1);
		mainPanel.addComponent(cbAllPlants,4,9,1,1);
		mainPanel.addComponent(lblFromBusinessUnit,5,1);
		mainPanel.addComponent(cmbFromBusinessUnit,5,2,3,1);
		mainPanel.addComponent(lblToBusinessUnit,5,5);
		mainPanel.addComponent(cmbToBusinessUnit,5,6,3,1);
		mainPanel.addComponent(cbAllBusinessUnits,5,9,1,1);
		mainPanel.addComponent(lblFromEmployee,6,1);
		mainPanel.addComponent(cmbFromEmployee,6,2,3,1);
		mainPanel.addComponent(lblToEmployee,6,5);
		mainPanel.addComponent(cmbToEmployee,6,6,3,1);
		mainPanel.addComponent(cbAllEmployees,6,9,1,1);
		mainPanel.addComponent(lblFromCustomer,7,1);
		mainPanel.addComponent(srfFromCustomer,7,2,3,1);
		mainPanel.addComponent(lblToCustomer,7,5);
		mainPanel.addComponent(srfToCustomer,7,6,3,1);		
		mainPanel.addComponent(cbAllCustomers,7,9,1,1);
		mainPanel.addComponent(lblFromProductGroup,8,1);
		mainPanel.addComponent(cmbFromProductGroup,8,2,3,1);
		mainPanel.addComponent(lblToProductGroup,8,5);
		mainPanel.addComponent(cmbToProductGroup,8,6,3,1);
		mainPanel.addComponent(cbAllProductGroups,8,9,1,1);
		mainPanel.addComponent(lblFromProduct,9,1);
		mainPanel.addComponent(srfFromProduct,9,2,3,1);
		mainPanel.addComponent(lblToProduct,9,5);
		mainPanel.addComponent(srfToProduct,9,6,3,1);
		mainPanel.addComponent(cbAllProducts,9,9,1,1);
		mainPanel.addComponent(lblFromReason,10,1);
		mainPanel.addComponent(cmbFromReason,10,2,3,1);
		mainPanel.addComponent(lblToReason,10,5);
		mainPanel.addComponent(cmbToReason,10,6,3,1);
		mainPanel.addComponent(cbAllReasons,10,9,1,1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection,11,1,9,1,2);
		mainPanel.addComponent(cbIncludeRQA,12,6,2,1);
		mainPanel.addComponent(cbIncludeWearerInv,13,6,2,1);
		mainPanel.addComponent(cbIncreaseDecreaseSeparate, 14, 6, 2, 1);
		mainPanel.addComponent(cbSelections,15,6,2,1);
		mainPanel.addComponent(cbPreview,16,6,2,1);
		mainPanel.addComponent(lblShow,12,1);
		mainPanel.addComponent(btnGroupShow.getRBButton(1),12,2,3,1);
		mainPanel.addComponent(btnGroupShow.getRBButton(2),13,2,3,1);
		mainPanel.addComponent(btnGroupShow.getRBButton(3),14,2,3,1);
		mainPanel.addComponent(btnGroupShow.getRBButton(4),15,2,3,1);
		
		// Runs last, because the defaults touch nearly every field created above and trigger the
		// enable and disable helpers.
		fillDefaults();
	     }

	public void checkProductSelection()
		{
		if (srfFromProduct.getSelectedProduct() !=null  && srfToProduct.getSelectedProduct() !=null)
		{
			return;
		}
	}
	
	
	
	/**
	 * Checks the selections in screen order and stops at the first problem with an error dialog
	 * and false, which keeps the dialog open. Any row with All ticked uses a fixed sentinel range
	 * instead of its fields. On success it starts the report thread and returns true at once, so
	 * the dialog can close while the report is still being built.
	 */
	@Override
	public boolean actionOk()
	{

		Date minDeliveryDate=null;
		Date maxDeliveryDate=null;

		// Both dates are required. The null checks come before getSQLDate, so the comparison below
		// always has two values.
		if (dfFromDeliveryDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMinDate"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDeliveryDate = dfFromDeliveryDate.getSQLDate();
		
		if(dfToDeliveryDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaxDate"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDeliveryDate = dfToDeliveryDate.getSQLDate();
		
		// Equal dates pass; only a start date after the end date is refused.
		if (minDeliveryDate.compareTo(maxDeliveryDate) > 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaxDate1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String minPlant;
		String maxPlant;
		
		if (!cbAllPlants.isSelected())
		{
			if (cmbFromPlant.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinPlant"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Plant codes are compared as strings, so the order is lexicographic: a from plant P9
			// with a to plant P10 is refused, because '9' sorts after '1'.
			minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();
			
			if (cmbToPlant.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxPlant"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();
			if (minPlant.compareTo(maxPlant) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxPlant1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// A space sorts below digits and upper-case letters, and ZZZZZZ sorts at or above any
			// code of up to six such characters. This pair therefore spans those codes when All
			// plants is ticked.
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}
		
		String minBusinessUnit;
		String maxBusinessUnit;
		
		
		if (!cbAllBusinessUnits.isSelected())
		{
			if (cmbFromBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
			
			if (cmbToBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			if (minBusinessUnit.compareTo(maxBusinessUnit) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Same sentinel pair as for plants, used when All business units is ticked.
			minBusinessUnit = " ";
			maxBusinessUnit = "ZZZZZZ";
		}
		
		long minEmployee;
		long maxEmployee;
		
		if (!cbAllEmployees.isSelected())
		{
			if (cmbFromEmployee.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinEmployee"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Employees are compared by number, numerically, unlike the string codes of the other
			// rows.
			minEmployee = ((Employee)cmbFromEmployee.getSelectedItem()).getEmployeeNumber();
			
			if (cmbToEmployee.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxEmployee"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxEmployee = ((Employee)cmbToEmployee.getSelectedItem()).getEmployeeNumber();
			if (minEmployee > maxEmployee)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxEmployee1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// All employees is sent as the range 0 to 999999.
			minEmployee = 0;
			maxEmployee = 999999;
		}
		
        long minCustomerNo;
		long maxCustomerNo;
		
		if (!cbAllCustomers.isSelected())
		{
            if (srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMinimum_customer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Customers are bounded by the customer number of the object chosen in each search
            // field. Equal numbers at both ends are accepted.
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
            if (srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaximum_customer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (maxCustomerNo < minCustomerNo)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaximum_customer1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
		}
		else
		{
			minCustomerNo = 0;
			// The L suffix is needed because this bound does not fit in an int.
			maxCustomerNo = 999999999999L;
		}
		
		String minProductGroup;
		String maxProductGroup;
		
		if (!cbAllProductGroups.isSelected())
		{
			
			if (cmbFromProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_productgroup"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

			if (cmbToProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_productgroup"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_productgroup1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Same six-character sentinel pair as for plants and business units.
			minProductGroup = " ";          
			maxProductGroup = "ZZZZZZ";	
		}
		
		String minProduct;
		String maxProduct;
		
		if (!cbAllProducts.isSelected())
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_product"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
            
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_product"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0)
			{
			    JOptionPane.showMessageDialog(this,res.getString("msgMaximum_product1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProduct = " ";
			// Products use a twelve-character upper sentinel, twice the length used for the other
			// codes.
			maxProduct = "ZZZZZZZZZZZZ";            			
		}
		
		String minReason;
		String maxReason;
		
		// Reason codes follow the same string comparison and sentinel rule as plants.
		if (!cbAllReasons.isSelected())
		{
			if (cmbFromReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinimumReason"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
			
			if (cmbToReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minReason = " ";                        
			maxReason = "ZZZZZZ";                   
		}
		
		if (!cbAllReasons.isSelected())
		{
			if (cmbFromReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinimumReason"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
			
			if (cmbToReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minReason = " ";                        
			maxReason = "ZZZZZZ";                   
		}
		boolean includeRQA;
		boolean includeWearerInv;
		boolean increaseDecreaseSeparate;
		int sortingOption;
		
		boolean selections;
		boolean preview;
		
		includeRQA = cbIncludeRQA.isSelected();
	
		includeWearerInv = cbIncludeWearerInv.isSelected();
		
		increaseDecreaseSeparate = cbIncreaseDecreaseSeparate.isSelected();
		// One of the values 1 to 4 defined in ShowRBBtnGroup.
		sortingOption = btnGroupShow.getSelectedValue();
				
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();
		
		//language to be used on the report
		Language language=null;
		// The report language is the user's current language when it is marked for translated
		// descriptions, otherwise the language of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
		    language = ABSSettings.getCurrentLanguage();
		else
		    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		
		ArrayList businessUnits=new ArrayList();
		
		// If either server call fails, the error is reported and the language object chosen above
		// is still used for its code.
		try
		{
			//load the language object of the selected language for the reports
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
			//get all the BU for a specific system user within the plant interval selected
			businessUnits = ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser(minPlant,maxPlant,
					minBusinessUnit,maxBusinessUnit);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
//		Create a string of the desired language to send to the report
		String languageCode = language.getCode();
		try
		{  
			// Every bound is copied into the thread, so editing the form afterwards cannot change
			// a report that is already running.
			new MyThread(minDeliveryDate,maxDeliveryDate,minPlant,maxPlant,minBusinessUnit,maxBusinessUnit,
					minEmployee,maxEmployee,minCustomerNo,maxCustomerNo,
					minProductGroup,maxProductGroup,minProduct,maxProduct, 
					minReason,maxReason,includeRQA,includeWearerInv, increaseDecreaseSeparate,sortingOption,selections,preview, languageCode).start();
			
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Runs on every plant combo action and from setPlantSelectionEnabled. With both ends set, it
	 * ticks All business units and All employees and closes those rows. Their All boxes stay
	 * unlocked only when both ends are the same plant, so these rows can be narrowed only within
	 * one plant. With either end empty it changes nothing.
	 */
	public void checkPlantSelection()
	{
		if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null)
		{
			cbAllBusinessUnits.setSelected(true);
			cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
			setBusinessUnitSelectionEnabled(false);
			cbAllEmployees.setSelected(true);
			cbAllEmployees.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));			
			setEmployeeSelectionEnabled(false);
		}
	}
	
	/**
	 * Carries one set of report bounds from actionOk to the printing engine on its own thread, so
	 * the dialog is not blocked while the report is produced.
	 */
	private class MyThread extends Thread 
	{
		Date minDeliveryDate;
		Date maxDeliveryDate;
		String minPlant;
		String maxPlant;
		String minBusinessUnit;
		String maxBusinessUnit;
		long minEmployee;
		long maxEmployee;
		long minCustomerNo;
		long maxCustomerNo;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		String minReason;
		String maxReason;
		boolean includeRQA;
		boolean includeWearerInv;
		boolean increaseDecreaseSeparate;
		int sortingOption;
		
		boolean selections;
		boolean preview;
		String languageCode;
		
		MyThread(Date minDeliveryDate,Date maxDeliveryDate,String minPlant,String maxPlant,String minBusinessUnit,String maxBusinessUnit,
				long minEmployee,long maxEmployee,long minCustomerNo,long maxCustomerNo,
				String minProductGroup,String maxProductGroup,String minProduct,String maxProduct,
				String minReason,String maxReason,boolean includeRQA,boolean includeWearerInv,boolean increaseDecreaseSeparate, 
				int sortingOption,boolean selections,boolean preview, String languageCode) throws RemoteException
		{
			// A daemon thread, so a report still in progress does not keep the JVM alive at exit.
			setDaemon(true);
			this.minDeliveryDate=minDeliveryDate;
			this.maxDeliveryDate=maxDeliveryDate;
			this.minPlant=minPlant;
			this.maxPlant=maxPlant;
			this.minBusinessUnit=minBusinessUnit;
			this.maxBusinessUnit=maxBusinessUnit;
			this.minEmployee=minEmployee;
			this.maxEmployee=maxEmployee;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.minProductGroup=minProductGroup;
			this.maxProductGroup=maxProductGroup;
			this.minProduct=minProduct;
			this.maxProduct=maxProduct;
			this.minReason=minReason;
			this.maxReason=maxReason;
			this.includeRQA=includeRQA;
			this.includeWearerInv=includeWearerInv;
			this.increaseDecreaseSeparate=increaseDecreaseSeparate;
			this.sortingOption=sortingOption;
			this.selections=selections;
			this.preview=preview;			
            this.languageCode = languageCode;
		}		
		
		@Override
		public void run()
		{
				try	
				{
					// Every bound is passed as text. Dates use java.sql.Date.toString in
					// yyyy-mm-dd form, and numbers and booleans use String.valueOf, so the All
					// customer bound arrives as 999999999999 and the flags arrive as true or
					// false.
					ReportEngineNew ren = new ReportEngineNew(reportName);
                    ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDeliveryDate));
                    ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDeliveryDate));
                    ren.setParameter("{?PARAM_MIN_PLANT}",String.valueOf(minPlant));
                    ren.setParameter("{?PARAM_MAX_PLANT}",String.valueOf(maxPlant));
                    ren.setParameter("{?PARAM_MIN_BU}",String.valueOf(minBusinessUnit));
                    ren.setParameter("{?PARAM_MAX_BU}",String.valueOf(maxBusinessUnit));
                    ren.setParameter("{?PARAM_MIN_EMPLOYEE}",String.valueOf(minEmployee));
                    ren.setParameter("{?PARAM_MAX_EMPLOYEE}",String.valueOf(maxEmployee));
                    ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
                    ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
                    ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",minProductGroup);
                    ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",maxProductGroup);
                    ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
                    ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
                    ren.setParameter("{?PARAM_MIN_REASONCODE}",String.valueOf(minReason));
                    ren.setParameter("{?PARAM_MAX_REASONCODE}",String.valueOf(maxReason));
                    ren.setParameter("{?PARAM_INCLUDEINVRQA}",String.valueOf(includeRQA));
                    ren.setParameter("{?PARAM_INCREASE_DECREASE_SEPARATE}",String.valueOf(increaseDecreaseSeparate));
                    ren.setParameter("{?PARAM_INCLUDEWEARERINV}",String.valueOf(includeWearerInv));
                    ren.setParameter("{?PARAM_SORTINGOPTION}",String.valueOf(sortingOption));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
                    ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                    
				    // The preview tick chosen in the dialog decides between sending the report
				    // straight to the printer and opening a preview.
				    if (!preview)
                        PrintingEngineManager.getInstance().print(ren);
                    else
                        PrintingEngineManager.getInstance().printPreview(ren);
				}
				catch (Exception e)
				{
                    // A failure here happens after actionOk has already returned true, so it is
                    // only reported through ExceptionHandler and the dialog does not reopen.
                    ExceptionHandler.handle(e);
				}
		} 
	} 	
	
	/**
	 * Defines the four sorting options with values 1 to 4, in the same order as their buttons.
	 * actionOk sends the selected value as the sorting parameter, and fillDefaults selects value
	 * 1. It reads res, so it can only be built after initializeMainPanel has loaded the bundle.
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowRBBtnGroup()
		{
			optionValues = new int[4];
			optionText = new String[4];
		
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSortingReasonCode");
		
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSortingReasonCodeGroup");
		
			optionValues[2] = 3;
			optionText[2] = res.getString("rbSortingEmployeeRC");
	
			optionValues[3] = 4;
			optionText[3] = res.getString("rbSortingEmployeeRCG");
		}
	}
}
