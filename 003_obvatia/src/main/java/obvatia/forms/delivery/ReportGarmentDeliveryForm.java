/*
 * A report-selection dialog gathers delivery-date, route, customer and product ranges, plus sort,
 * detail-level, plant-department and output options, and prints the GarmentDelivery report from
 * them. The superclass dialog drives it: initializeMainPanel builds and lays out the fields and
 * applies defaults, the constructor then loads route numbers and sets the route defaults, and
 * actionOk validates the input. Once the input is valid, actionOk hands the values to a background
 * thread. That thread sets the report parameters, stores a report-run record on the application
 * server, and prints the report or previews it.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportGarmentDeliveryForm extends ABSReportFormSelectionDialog
{
	/**
	 * Assigned only in initializeMainPanel and given no initializer here. The constructor reads it
	 * right after super(f), so an initializer would reset any value the superclass constructor had
	 * already set.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	private JLabel lblFromDeliveryDate;
	private JLabel lblToDeliveryDate;
	private JABSDateField dfFromDeliveryDate;
	private JABSDateField dfToDeliveryDate;
	private JABSRedisplayDate rdFromDeliveryDate;
	private JABSRedisplayDate rdToDeliveryDate;
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private JComboBox cmbFromRoute;
	private JComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JABSFaddingLabel lblMiscellaneousSelection;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
        private JABSCheckBox cbOnlyPlantDepartment;
        private PlantDepartmentComboBox cmbPlantDepartment;

	private JLabel lblSort;
	private ABSRBBtnGroup btnGroupSort;

	private JLabel lblShow;
	private ABSRBBtnGroup btnGroupShow;
	
	/**
	 * Read once from the server setting SCANBYROUTE. When it is true the dialog opens with a route
	 * range chosen; when it is false, or the lookup fails, it opens with All routes ticked.
	 */
	private boolean scanByRoute = false;
	
	/**
	 * Used both to look up the workstation's print configuration for the preview default and to
	 * create the report engine.
	 */
	private static final String reportName = "GarmentDelivery.rpt";
	
	/**
	 * Uses res and the route combo boxes, which only initializeMainPanel creates, so this works
	 * only if super(f) has already run that method. The route defaults are set here rather than in
	 * fillDefaults because the combos have no items until the loop below fills them.
	 */
	public ReportGarmentDeliveryForm(Frame f) throws Exception
	{
		super(f);
		
		setTitle(res.getString("lblTitle"));
		
		try
		{
			// If the setting can't be read, the error is reported and scanByRoute keeps its false
			// value, so All routes ends up ticked.
			scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		// Starts empty so that a failed server call still leaves a list to iterate; the combos
		// then stay empty.
		ArrayList routes = new ArrayList();
		
		try
		{
			routes = ProxyAppServer.getInstance().getDeliveryMgr().getAllDistinctRouteNumbersForCombo(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		Iterator it = routes.iterator();
		
		while(it.hasNext())
		{
			
			// Both combos get the same route numbers in server order. actionOk later casts the
			// selected item to Integer, so the values added here must be Integer.
			Route r = ((Route)(it.next()));
			this.cmbFromRoute.addItem(r.getRouteNumber());
			this.cmbToRoute.addItem(r.getRouteNumber());
		}
		
        // Must come after the combos are filled, because enabling the range selects their first
        // and last items.
        if (scanByRoute)
        {
             cbAllRoutes.setSelected(false);
        	 setRouteSelectionEnabled(true); 
        }
        else
        {
             cbAllRoutes.setSelected(true);
        	 setRouteSelectionEnabled(false);
        }

	}
	
	/**
	 * Ticking or unticking All routes and the constructor both call this. Disabling clears both
	 * selections. Enabling selects the first route as From and the last as To: with routes 10, 20,
	 * 30 that is From 10 and To 30.
	 */
	private void setRouteSelectionEnabled(boolean enabled)
	{
           if (!enabled) 
           {
                this.cmbFromRoute.setSelectedItem(null);
                this.cmbToRoute.setSelectedItem(null);
           }
           this.cmbFromRoute.setEnabled(enabled);
           this.cmbToRoute.setEnabled(enabled);
           if (enabled) 
           {
			   // Clears any earlier choice so the From combo stays empty when the model has no
			   // items.
			   this.cmbFromRoute.setSelectedIndex(-1);
			   if (this.cmbFromRoute.getModel().getSize() > 0) 
			   {
					this.cmbFromRoute.setSelectedIndex(0);
			   }
			   // With an empty model this is setSelectedIndex(-1), which leaves To unselected.
			   // actionOk then rejects the form with the missing-route message.
			   this.cmbToRoute.setSelectedIndex(this.cmbToRoute.getModel().getSize() - 1);
           }
	}
	
	/**
	 * Turning this on preselects the workstation's plant department and makes the combo required.
	 * Turning it off drops the required flag and clears the combo, so actionOk never reads a stale
	 * department.
	 */
	private void setPlantDepartmentSelectionEnabled(boolean enabled) 
	{
		if (enabled) 
		{
			this.cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			this.cmbPlantDepartment.setNotNull(true);
		} 
		else 
		{
			this.cmbPlantDepartment.setNotNull(false);
			this.cmbPlantDepartment.clearField();
		}
		this.cmbPlantDepartment.setEnabled(enabled);
	}

	/**
	 * Disabling also clears both search fields, so no customer range stays behind while All is
	 * ticked.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if (!enabled) {
			this.srfFromCustomer.clearField();
			this.srfToCustomer.clearField();
		}
		this.srfFromCustomer.setEnabled(enabled);
		this.srfToCustomer.setEnabled(enabled);
	}
	
	private void setProductSelectionEnabled(boolean enabled)
	{
		if (!enabled) {
			this.srfFromProduct.clearField();
			this.srfToProduct.clearField();			
		}
		this.srfFromProduct.setEnabled(enabled);
		this.srfToProduct.setEnabled(enabled);
	}

	/**
	 * Runs at the end of initializeMainPanel, once every component exists. It ticks All customers
	 * and All products, switches off the plant-department filter and selects option value 1 in
	 * both radio groups. Routes are left to the constructor.
	 */
	private void fillDefaults()
	{
		this.cbAllCustomers.setSelected(true);
		this.cbAllProducts.setSelected(true);
		setCustomerSelectionEnabled(false);
		setProductSelectionEnabled(false);
		cbOnlyPlantDepartment.setSelected(false);
		setPlantDepartmentSelectionEnabled(false);
                // Value 1 is the first option defined in SortRBBtnGroup and ShowRBBtnGroup.
                this.btnGroupSort.setSelectedValue(1);
		this.btnGroupShow.setSelectedValue(1);
		this.cbSelections.setSelected(true);
	}
	
	/**
	 * Defines the sort radio options. The selected value, 1 or 2, is sent unchanged as
	 * PARAM_SORTORDER.
	 */
	private class SortRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentDeliveryForm_Res");
		
		SortRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbWearer");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbBankLocker");
		}
	}
	
	/**
	 * Defines the show radio options. The selected value, 1 or 2, is sent unchanged as
	 * PARAM_SHOWLEVEL.
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentDeliveryForm_Res");
		
		ShowRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbUniqueId");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbProduct");
		}
	}

        /**
         * Creates every field, wires the All check boxes to enable or disable their From/To pairs,
         * and places the fields on a grid of ten rows and nine columns. It applies the defaults
         * last. It also loads the resource bundle that the constructor and actionOk use.
         */
        @Override
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportGarmentDeliveryForm_Res");
		
		this.lblMainSelection = new JABSFaddingLabel();
		this.lblMainSelection.setText(this.res.getString("lblMainSelection_Text"));
		
		this.lblFromDeliveryDate = new JLabel();
		this.lblFromDeliveryDate.setText(this.res.getString("lblFromDeliveryDate_Text"));
		
		this.dfFromDeliveryDate = new JABSDateField();
		this.dfFromDeliveryDate.setNotNull(true);
		
		
		this.rdFromDeliveryDate = new JABSRedisplayDate();
		this.rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		this.rdFromDeliveryDate.setRedisplayFor(this.dfFromDeliveryDate);
		
		this.lblToDeliveryDate = new JLabel();
		this.lblToDeliveryDate.setText(this.res.getString("lblTo"));
		
		this.dfToDeliveryDate = new JABSDateField();
		this.dfToDeliveryDate.setNotNull(true);
		
		this.rdToDeliveryDate = new JABSRedisplayDate();
		this.rdToDeliveryDate.setRedisplayFor(this.dfToDeliveryDate);
		this.rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		this.lblFromRoute = new JLabel();
		this.lblFromRoute.setText(this.res.getString("lblFromRoute_Text"));
		
		this.cmbFromRoute = new JComboBox();
		this.cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.lblToRoute = new JLabel();
		this.lblToRoute.setText(this.res.getString("lblTo"));
		
		this.cmbToRoute = new JComboBox();
		this.cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.cbAllRoutes = new JABSCheckBox();
		this.cbAllRoutes.setText(this.res.getString("lblAll"));
		// When All is ticked, the route range is disabled and cleared; when it is unticked, the
		// first and last routes are reselected.
		this.cbAllRoutes.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setRouteSelectionEnabled(!cbAllRoutes.isSelected());
				}
			});

		this.lblFromCustomer = new JLabel();
		this.lblFromCustomer.setText(this.res.getString("lblFromCustomer_Text"));
		
		this.srfFromCustomer = new JABSCustomerSearchField();
		this.srfFromCustomer.setNotNull(true);
		this.srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		// filter only active customers
		this.srfFromCustomer.setFilterForActive(true);
		this.srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.lblToCustomer = new JLabel();
		this.lblToCustomer.setText(this.res.getString("lblTo"));
		
		this.srfToCustomer = new JABSCustomerSearchField();
		this.srfToCustomer.setNotNull(true);
		this.srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		// filter only active customers
		this.srfToCustomer.setFilterForActive(true);
		this.srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                
		this.linkFromToField(srfFromCustomer, srfToCustomer);
		this.cbAllCustomers = new JABSCheckBox();
		this.cbAllCustomers.setText(this.res.getString("lblAll"));
		this.cbAllCustomers.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				}
			});
	
		this.lblFromProduct = new JLabel();
		this.lblFromProduct.setText(this.res.getString("lblFromProduct_Text"));
		
		this.srfFromProduct = new JABSProductSearchField();
		this.srfFromProduct.setNotNull(true);
		// filter only active products
		this.srfFromProduct.setFilterForActive(true);
		this.srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		this.lblToProduct = new JLabel();
		this.lblToProduct.setText(this.res.getString("lblTo"));
		
		this.srfToProduct = new JABSProductSearchField();
		this.srfToProduct.setNotNull(true);
		// filter only active products
		this.srfToProduct.setFilterForActive(true);
		this.srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.linkFromToField(srfFromProduct, srfToProduct);
		this.cbAllProducts = new JABSCheckBox();
		this.cbAllProducts.setText(this.res.getString("lblAll"));
		this.cbAllProducts.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setProductSelectionEnabled(!cbAllProducts.isSelected());
				}
			});

		this.lblMiscellaneousSelection = new JABSFaddingLabel();
		this.lblMiscellaneousSelection.setText(this.res.getString("lblMiscellaneous_Text"));
		
		this.cbPreview = new JABSCheckBox();
		this.cbPreview.setText(this.res.getString("cbPreview_Text"));
		// If the workstation has a saved print configuration for this form and report, the preview
		// box follows it; with none, it defaults to ticked.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportGarmentDelivery", reportName, ABSSettings.getWorkstationSettings());
		this.cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

		this.cbSelections = new JABSCheckBox();
		this.cbSelections.setText(this.res.getString("cbSelections_Text"));
		this.cbSelections.setSelected(true);

                this.cbOnlyPlantDepartment = new JABSCheckBox();
                this.cbOnlyPlantDepartment.setText(this.res.getString("cbOnlyPlantDepartment_Text"));
                // The plant-department combo follows this box. It is enabled and required only
                // while the box is ticked.
                this.cbOnlyPlantDepartment.addActionListener(new ActionListener()
                {
   			       @Override
                                public void actionPerformed(ActionEvent e)
                                {
                                    	ReportGarmentDeliveryForm.this.setPlantDepartmentSelectionEnabled(ReportGarmentDeliveryForm.this.cbOnlyPlantDepartment.isSelected());
				}
			});
                
		this.lblSort = new JLabel();
		this.lblSort.setText(this.res.getString("lblSort_Text"));
		// Each group model builds the actual button group. Buttons are then fetched by option
		// value, 1 or 2, in the layout below.
		this.btnGroupSort = (new SortRBBtnGroup()).createABSRBBtnGroup();
		
		this.lblShow = new JLabel();
		this.lblShow.setText(this.res.getString("lblShow_Text"));
		this.btnGroupShow = (new ShowRBBtnGroup()).createABSRBBtnGroup();
                
				
		
		// Filled with the departments of the current business unit's plant. It must exist before
		// fillDefaults runs, because fillDefaults disables and clears it.
		this.cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
                this.cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                this.cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());


		
		this.mainPanel = new ABSGridBagPanel();
		{
			// Each section heading spans all nine columns, one row above the fields of its
			// section.
			this.mainPanel.addFilledComponent(this.lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			this.mainPanel.addComponent(this.lblFromDeliveryDate, 2, 1);
			this.mainPanel.addComponent(this.dfFromDeliveryDate, 2, 2, 1, 1);
			this.mainPanel.addComponent(this.rdFromDeliveryDate, 2, 3, 2, 1);
			this.mainPanel.addComponent(this.lblToDeliveryDate, 2, 5, 1, 1);
			this.mainPanel.addComponent(this.dfToDeliveryDate, 2, 6, 1, 1);
			this.mainPanel.addComponent(this.rdToDeliveryDate, 2, 7, 2, 1);
			this.mainPanel.addComponent(this.lblFromRoute, 3, 1);
			this.mainPanel.addComponent(this.cmbFromRoute, 3, 2, 3, 1);
			this.mainPanel.addComponent(this.lblToRoute, 3, 5, 1, 1);
			this.mainPanel.addComponent(this.cmbToRoute, 3, 6, 3, 1);
			this.mainPanel.addComponent(this.cbAllRoutes, 3, 9, 1, 1);
			this.mainPanel.addComponent(this.lblFromCustomer, 4, 1);
			this.mainPanel.addComponent(this.srfFromCustomer, 4, 2, 3, 1);
			this.mainPanel.addComponent(this.lblToCustomer, 4, 5);
			this.mainPanel.addComponent(this.srfToCustomer, 4, 6, 3, 1);
			this.mainPanel.addComponent(this.cbAllCustomers, 4, 9);
			this.mainPanel.addComponent(this.lblFromProduct, 5, 1);
			this.mainPanel.addComponent(this.srfFromProduct, 5, 2, 3, 1);
			this.mainPanel.addComponent(this.lblToProduct, 5, 5);
			this.mainPanel.addComponent(this.srfToProduct, 5, 6, 3, 1);
			this.mainPanel.addComponent(this.cbAllProducts, 5, 9);
			
			// miscellanous selection
			this.mainPanel.addFilledComponent(this.lblMiscellaneousSelection, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			this.mainPanel.addComponent(this.lblSort, 7, 1);
			this.mainPanel.addComponent(this.btnGroupSort.getRBButton(1), 7, 2, 3, 1);
			this.mainPanel.addComponent(this.btnGroupSort.getRBButton(2), 8, 2, 3, 1);
                        this.mainPanel.addComponent(this.cbOnlyPlantDepartment, 7, 6, 3, 1);
                        this.mainPanel.addComponent(this.cmbPlantDepartment, 8, 6, 3, 1);
			this.mainPanel.addComponent(this.lblShow, 9, 1);
			this.mainPanel.addComponent(this.btnGroupShow.getRBButton(1), 9, 2, 3, 1);
			this.mainPanel.addComponent(this.btnGroupShow.getRBButton(2), 10, 2, 3, 1);
			this.mainPanel.addComponent(this.cbSelections, 9, 6, 2, 1);
			this.mainPanel.addComponent(this.cbPreview, 10, 6, 2, 1);
			
			
		}
		
		// Called last because it enables, disables and clears fields created above.
		fillDefaults();
	

	}

	/**
	 * Checks the fields in screen order and stops at the first problem: it shows that problem's
	 * message and returns false. Equal From and To values are accepted in every range. When all
	 * checks pass, it starts the report thread and returns true. It returns false only if creating
	 * or starting that thread throws.
	 */
	public boolean actionOk()
	{
		Date minDeliveryDate = null;
		Date maxDeliveryDate = null;
		
		if (this.dfFromDeliveryDate.getDate() == null) 
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDeliveryDate = this.dfFromDeliveryDate.getSQLDate();
		
		if (this.dfToDeliveryDate.getDate() == null) 
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDeliveryDate = this.dfToDeliveryDate.getSQLDate();
		
		// A later From date is rejected; From and To on the same day gives a one-day report.
		if (minDeliveryDate.compareTo(maxDeliveryDate) > 0) 
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long minRouteNo;
		long maxRouteNo;
                
                // The report always receives a minimum and maximum route. With All ticked, both
                // come from fixed bounds instead of the combos.
                if (!cbAllRoutes.isSelected())
                { 
			if (this.cmbFromRoute.getSelectedItem() == null) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			// The combo items are the route numbers added in the constructor, so they are cast
			// straight to Integer and widened to long.
			minRouteNo = (long)((Integer)this.cmbFromRoute.getSelectedItem()).longValue();
			
			if (this.cmbToRoute.getSelectedItem() == null) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			maxRouteNo = (long)((Integer)this.cmbToRoute.getSelectedItem()).longValue();
			
			if (maxRouteNo < minRouteNo) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
                 }
                 else
                 {
                     // Fixed bounds 0 and 999999 for the All routes case.
                     minRouteNo = 0;
                     maxRouteNo = 999999;
                 }

		long minCustomerNo;
		long maxCustomerNo;

		if (!this.cbAllCustomers.isSelected()) 
		{
			if (this.srfFromCustomer.getSelectedCustomer() == null) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			minCustomerNo = this.srfFromCustomer.getSelectedCustomer().getNumber();
		
			if (this.srfToCustomer.getSelectedCustomer() == null) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			maxCustomerNo = this.srfToCustomer.getSelectedCustomer().getNumber();
	
			// Customer numbers are compared as long values, so From 500 and To 120 is rejected.
			if (maxCustomerNo < minCustomerNo) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
		}
		else
		{
			 // Fixed bounds 0 and 999999999999 for the All customers case.
			 minCustomerNo = 0;
	         maxCustomerNo = 999999999999L;
		}

		String minProductCode;
		String maxProductCode;

		if (!this.cbAllProducts.isSelected()) 
		{
			if (this.srfFromProduct.getSelectedProduct() == null) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			minProductCode = this.srfFromProduct.getSelectedProduct().getCode();
		
			if (this.srfToProduct.getSelectedProduct() == null) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			maxProductCode = this.srfToProduct.getSelectedProduct().getCode();
	
			// Product codes are compared as strings, character by character, not as numbers. From
			// "B10" and To "A20" is rejected, and so is From "9" with To "10", because "9" sorts
			// after "10".
			if (this.srfFromProduct.getSelectedProduct().getCode().compareTo(this.srfToProduct.getSelectedProduct().getCode()) > 0) 
			{
					JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
		}
		else
		{
			 // Fixed bounds for the All products case: a single space as the lower end and a run
			 // of lowercase z characters as the upper end, compared as strings.
			 minProductCode = " ";
	         maxProductCode = "zzzzzzzzzzzzzzzzzzzzzzzz";
		}

		int sortOrder;
		int showLevel;
		
		// These are the option values from SortRBBtnGroup and ShowRBBtnGroup, passed on without
		// being translated.
		sortOrder = this.btnGroupSort.getSelectedValue();
		showLevel = this.btnGroupShow.getSelectedValue();
		
		boolean preview = this.cbPreview.isSelected();
		
		boolean selections = this.cbSelections.isSelected();
                
                boolean onlyPlantDepartment = this.cbOnlyPlantDepartment.isSelected();
                String plantDepartmentCode;
                
                if (onlyPlantDepartment) 
				{
					// Only a ticked box requires a department; otherwise an empty code is passed
					// with the flag set to false.
					if (this.cmbPlantDepartment.getSelectedItem() == null) 
					{
						JOptionPane.showMessageDialog(this, res.getString("msgPlantDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					plantDepartmentCode = ((PlantDepartment) this.cmbPlantDepartment.getSelectedItem()).getCode();
				} 
                else 
				{
					plantDepartmentCode = "";
				}
		
		try
		{
			// Runs the report on its own thread, so building and printing it does not hold up the
			// calling thread. All inputs are copied into the thread beforehand, so later edits in
			// the dialog do not change this run.
			new MyThread( minDeliveryDate, maxDeliveryDate,
					      minRouteNo,maxRouteNo,minCustomerNo,maxCustomerNo,minProductCode,maxProductCode,
					      preview, selections, onlyPlantDepartment, plantDepartmentCode,
                    sortOrder, showLevel
                 ).start();

			
			return true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}
        
        /**
         * Holds one validated set of report inputs and runs the report with them once.
         */
        private class MyThread extends Thread 
	{
        Date minDeliveryDate;
        Date maxDeliveryDate;
        long minRouteNo;
        long maxRouteNo;
        long minCustomerNo;
        long maxCustomerNo;
        String minProductCode;
        String maxProductCode;
		boolean preview;
		boolean selections;
        boolean onlyPlantDepartment;
        String  plantDepartmentCode;
		int sortOrder;
		int showLevel;

		MyThread( Date minDeliveryDate, Date maxDeliveryDate,
					      long minRouteNo,long maxRouteNo,long minCustomerNo,long maxCustomerNo,String minProductCode,String maxProductCode,
					      boolean preview, boolean selections, boolean onlyPlantDepartment, String plantDepartmentCode,
                    int sortOrder, int showLevel) throws RemoteException
		{
			// As a daemon thread, an unfinished report does not keep the JVM running on its own.
			setDaemon(true);

			this.minDeliveryDate = minDeliveryDate;
            this.maxDeliveryDate = maxDeliveryDate;
            this.minRouteNo = minRouteNo;
            this.maxRouteNo = maxRouteNo;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
			
			this.preview = preview;
			this.selections = selections;
                this.onlyPlantDepartment=onlyPlantDepartment;
                this.plantDepartmentCode=plantDepartmentCode;
			this.sortOrder = sortOrder;
			this.showLevel = showLevel;

		}

		/**
		 * Turns every value into a string parameter of the report engine. It then stores a
		 * report-run record and passes its ID to the report. Any failure is reported through
		 * ExceptionHandler and ends the run without printing.
		 */
		public void run() 
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				// For java.sql.Date, String.valueOf gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(this.minDeliveryDate));
				ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(this.maxDeliveryDate));
				ren.setParameter("{?PARAM_MIN_ROUTE}",String.valueOf(this.minRouteNo));
				ren.setParameter("{?PARAM_MAX_ROUTE}",String.valueOf(this.maxRouteNo));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(this.minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(this.maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTCODE}",String.valueOf(this.minProductCode));
				ren.setParameter("{?PARAM_MAX_PRODUCTCODE}",String.valueOf(this.maxProductCode));
				ren.setParameter("{?PARAM_SORTORDER}",String.valueOf(this.sortOrder));
				ren.setParameter("{?PARAM_SHOWLEVEL}",String.valueOf(this.showLevel));

				// Boolean flags are sent as the strings "true" or "false". The plant name is read
				// when the thread runs, from the current business unit.
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(this.selections));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_ONLY_ONE_PLANTDEPARTMENT}", String.valueOf(this.onlyPlantDepartment));
                ren.setParameter("{?PARAM_PLANTDEPARTMENT_CODE}", String.valueOf(this.plantDepartmentCode));
				
				// The only stored parameter is the current business unit ID, placed in the Number9
				// slot of a ReportParam created with 0.
				ReportParam rp = new ReportParam(0L);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());

				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				
				// If storing the parameters fails, the error is reported and the report is not run.
				long reportRunID = -1;
				
				try
				{
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
					return;
				}
				
				// The report gets the ID the server returned for the stored parameters.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

				

				// The preview flag, captured from the dialog at OK time, picks between printing
				// directly and opening a print preview.
				if (!this.preview) PrintingEngineManager.getInstance().print(ren);
				else PrintingEngineManager.getInstance().printPreview(ren);

			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
			
		}
	}
	
	/**
	 * Exposes routes as a single-column table model that shows only the route number. It loads the
	 * same route list the constructor puts into the combos, for the current plant.
	 */
	private class RouteComboModelSingleColumn extends ABSPOTableModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentDeliveryForm_Res");

		public RouteComboModelSingleColumn()
		{
			try 
			{
				// Loads the data when the model is created. If that fails, the error is reported
				// and all rows are removed, so the model is empty.
				setDataArray( ProxyAppServer.getInstance().getDeliveryMgr().getAllDistinctRouteNumbersForCombo(ABSSettings.getCurrentBusinessUnit().getPlant().getID()) );
			}
		 	catch (Exception ex) 
			{
				ExceptionHandler.handle(ex);
				removeAllRows();
			}

		}
		public int getColumnCount() 
		{
			return 1;
		}
		
		/**
		 * Only column 0 has a value, the route number; any other column returns null.
		 */
		public Object getValueAt(int row, int col)
		{
			Route route = (Route)getObjectAt(row);
			
			switch(col)
			{
				case 0: return route.getRouteNumber();
			}
			
			return null;
		}
		
		public Object getValueAt(int row)
		{
			Route route = (Route)getObjectAt(row);
			return route.getRouteNumber();
		}
		
		public String getColumnName(int col)
		{
			switch(col)
			{
				case 0: return res.getString("cmbRouteNumber_Text");
				default: return "";
			}
		}
		
                /**
                 * Column 0 is declared Integer, matching the route numbers; any other column is
                 * declared String.
                 */
                @Override
		public Class getColumnClass(int col)
		{				    
			switch(col)
			{
				case 0: return Integer.class;
				default: return String.class;
			}
		}
	
	}

}
