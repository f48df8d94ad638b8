/*
 * Collects the filter ranges and options for the delivered products summary report, validates
 * them, and prints or previews the report on a background thread. initializeMainPanel reads the
 * ROUTESELECTION setting first, because that value decides whether routes are picked from
 * RouteComboBox pairs or typed into number fields. It then builds every control, wires the "All"
 * checkboxes to enable or clear their from/to pairs, lays out the grid and calls fillDefaults
 * last, since fillDefaults touches every field. actionOk checks each range in a fixed order and
 * stops at the first invalid one, replaces ticked "All" ranges with open bounds, and copies the
 * values into a MyThread. That thread sets the report parameters and prints or previews. The
 * thread also reads selectionEU from the form, and the merchandise checkbox listeners keep the
 * type_ flags that actionOk checks.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog that overrides initializeMainPanel to build mainPanel and actionOk to
 * validate the input and start the report thread.
 */
public class ReportSummaryDeliveredProductsForm extends ABSReportFormSelectionDialog
{
	/**Default access with ABS resource bundle **/
	ABSResourceBundle res;
	/**Default access with Split panel label **/
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	/**Dates **/
	private JLabel lblFromDate; 
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	
	/** Route **/
	private JLabel lblFromRoute;
	private RouteComboBox cmbFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;
	
	/** Customer */
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	
	/**PlantDepartment **/
	private JLabel lblFromPlantDepartment;
	private PlantDepartmentComboBox cmbFromPlantDepartment;
	private JLabel lblToPlantDepartment;
	private PlantDepartmentComboBox cmbToPlantDepartment;
	private JABSCheckBox cbAllPlantDepartments;
	
	/**Depot **/
	private JLabel lblFromDepot;
	private DepotComboBox cmbFromDepot;
	private JLabel lblToDepot;
	private DepotComboBox cmbToDepot;
	private JABSCheckBox cbAllDepots;
	
	/**Type of merchandise **/
	private JLabel lblTypeOfMerchandise;
	private JABSCheckBox cbGarments;
	private JABSCheckBox cbNonGarments;
	private JABSCheckBox cbSales;
	
	/**product group **/
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	
	/**product **/
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	/**Finishing Method **/
	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	
	/**Misc **/
	private JABSCheckBox cbDepoLevel;
	private JABSCheckBox cbrouteLevel;
	private JABSCheckBox cbPackingDept;
	private JABSCheckBox cbCustomerLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	/**Default customer**/
	Customer minCustomer;
	Customer maxCustomer;
	
	/**
	 * Set once in initializeMainPanel; true only when ROUTESELECTION is exactly "EU". When true,
	 * only cmbFromRoute/cmbToRoute are created; when false, only txtRouteMin/txtRouteMax are, and
	 * the other pair stays null. Every route access must branch on this flag. MyThread also sends
	 * it as PARAM_ROUTE_EU.
	 */
	boolean selectionEU;
	/**
	 * Typed route number fields, created only when selectionEU is false.
	 */
	private JABSNumberTextField txtRouteMax;
	private JABSNumberTextField txtRouteMin;
	/**
	 * Track the three merchandise checkboxes through their action listeners. They start true to
	 * match fillDefaults ticking all three. actionOk and the report read these flags rather than
	 * the checkboxes themselves.
	 */
	private boolean type_NonGarments = true;
	private boolean type_Garments = true;
	private boolean type_Sales = true;
	
	/**
	 * Report file loaded by ReportEngineNew in MyThread. fillDefaults also uses it to look up the
	 * saved print configuration.
	 */
	private static final String reportName = "SummaryDeliveredProducts.rpt";
	
	/**
	 * Only forwards the frame to the base dialog. The controls are created later, in
	 * initializeMainPanel.
	 */
	public ReportSummaryDeliveredProductsForm(Frame f) throws Exception 
	{		
		super(f);		
	}
	
	//selects all merchandise types and enables or disables their checkboxes
	private void setMerchandiseTypeSelectionEnabled(boolean enabled)
	{
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbSales.setSelected(true);
		cbNonGarments.setEnabled(enabled);
		cbGarments.setEnabled(enabled);
		cbSales.setEnabled(enabled);
	}
	
	/**
	 * Enables or disables only the route pair that exists for the current selectionEU mode, so the
	 * null pair is never touched. Ticking "All" disables and clears both fields. Unticking
	 * re-enables them but restores no earlier values, so the user must pick or type a range again.
	 */
	private void refreshRouteComboboxes()
	{	
		if(!selectionEU)
		{
			if(cbAllRoutes.isSelected())
			{				
				txtRouteMin.setEnabled(false);
				txtRouteMax.setEnabled(false);
				txtRouteMin.clearField();
				txtRouteMax.clearField();
			}
			else
			{
				txtRouteMin.setEnabled(true);
				txtRouteMax.setEnabled(true);
			}
		}
		else
		{
			if(cbAllRoutes.isSelected())
			{
				cmbFromRoute.setEnabled(false);
				cmbToRoute.setEnabled(false);				
				cmbFromRoute.clearField();
				cmbToRoute.clearField();
			}			
			else
			{
				cmbFromRoute.setEnabled(true);
				cmbToRoute.setEnabled(true);
			}
		}
	}

	/**
	 * Puts every filter back into its "All" state and sets the output options. It must run after
	 * initializeMainPanel has created all controls, because it calls methods on each of them
	 * without null checks. If fetching the lowest or highest customer fails, the error is handled
	 * and the form still opens with minCustomer/maxCustomer left null.
	 */
	private void fillDefaults()
	{
		/**In the case to refresh the inititalizeMainPanel**/
		cbAllRoutes.setSelected(true);
		// The box is ticked first so that this refresh takes the disabled-and-cleared branch for
		// whichever route pair exists.
		refreshRouteComboboxes();
		
		try
		{
			// Both customer bounds come from the application server's customer manager, with the
			// same fixed arguments, and are cast to Customer.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		//Customer field deactivated 
		cbAllCustomers.setSelected(true);		
		cbAllCustomers.setEnabled(true);
		
		//From and to customer fields disabled
		srfFromCustomer.setEnabled(false);
		srfToCustomer.setEnabled(false);
		
		//PlantDepartment deactivated
		cbAllPlantDepartments.setSelected(true);	
		cbAllPlantDepartments.setEnabled(true);
		cmbFromPlantDepartment.setEnabled(false);
		cmbToPlantDepartment.setEnabled(false);
		
		//For deselect it in any form
		setPlantDepartmentSelectionEnabled(false);		
		
		//Depot deactivated
		cbAllDepots.setSelected(true);	
		cbAllDepots.setEnabled(true);
		cmbFromDepot.setEnabled(false);
		cmbToDepot.setEnabled(false);
		
		// Passing false also sets both depot selections to null, so no depot value carries over
		// from an earlier setup.
		setDepotSelectionEnabled(false);
		
		//TOM all selected
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbSales.setSelected(true);
		
		//Product Group
		cbAllProductGroups.setSelected(true);	
		cmbFromProductGroup.setEnabled(false);
		cmbToProductGroup.setEnabled(false);
		
		//For deselect it in any form
		setProductGroupSelectionEnabled(false);
		
		//product		
		cbAllProducts.setSelected(true);
		srfFromProduct.setEnabled(false);
		srfToProduct.setEnabled(false);
		
		//For deselect it in any form
		setProductSelectionEnabled(false);
		
		//Finishing method
		cmbFromFinishingMethod.refresh(); 
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		cmbFromFinishingMethod.setEnabled(false);
		cmbToFinishingMethod.setEnabled(false);
		
		//For deselect it in any form		
		setFinishingMethodSelectionEnabled(false);
		
		//Selections and preview
		cbSelections.setSelected(true);
		// Looks up a saved print configuration for this form, report and workstation. If none
		// exists, preview starts ticked; otherwise it follows the saved preview choice.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSummaryDeliveredProducts", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		
	}
	
	/**
	 * Disabling clears both boxes. Enabling preselects the first entry in the from box and the
	 * last entry in the to box, so the default range covers the whole list. Example: with 5
	 * product groups, from gets index 0 and to gets index 4 (size 5 minus 1).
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
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	/**
	 * Unlike the combo box pairs, enabling the product search fields preselects nothing. After
	 * unticking "All", the user must search for both products before actionOk accepts the range.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if(!enabled)
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
	}
	
	/**
	 * Same pattern as the product group pair. Disabling clears both boxes; enabling selects index
	 * 0 in the from box and the final index of the to box's own list.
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
	 * Disabling clears the selection by setting it to null rather than through clearField.
	 * Enabling spans the full depot list, for example indices 0 and 2 for three depots.
	 */
	private void setDepotSelectionEnabled(boolean enabled)
	{
		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
		if(!enabled)
		{
			cmbFromDepot.setSelectedItem(null);
			cmbToDepot.setSelectedItem(null);
		}
		if(enabled)
		{
			cmbFromDepot.setSelectedIndex(0);
			cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize()-1);		
		}
	}
	
	/**
	 * Clears both customer fields before disabling them, so a ticked "All" never leaves a stale
	 * customer that could be read later.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}
	
	/**
	 * Disabling sets both selections to null. Enabling selects index 0 in the from box and, in the
	 * to box, the index one below the size of the from box's list.
	 */
	private void setPlantDepartmentSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromPlantDepartment.setSelectedItem(null);
			cmbToPlantDepartment.setSelectedItem(null);
		}
		cmbFromPlantDepartment.setEnabled(enabled);
		cmbToPlantDepartment.setEnabled(enabled);
		if(enabled)
		{
			cmbFromPlantDepartment.setSelectedIndex(0);
			cmbToPlantDepartment.setSelectedIndex(cmbFromPlantDepartment.getModel().getSize() -1);
		}
	}
	
	/**
	 * Applies the clear/enable/preselect pattern to the route combo boxes, so it relies on
	 * selectionEU being true. Enabling selects the first route in the from box and the last route
	 * in the to box.
	 */
	private void setselectionEUEnabled(boolean enabled) 
	{
		if(!enabled)
		{
			cmbFromRoute.clearField();
			cmbToRoute.clearField();				
		}
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if(enabled)
		{
			cmbFromRoute.setSelectedIndex(0); 
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() -1);
		}
	}	
	
	@Override
	public void initializeMainPanel() throws Exception 
	{
		res = ABSResourceBundle.getBundle("ReportSummaryDeliveredProductsForm_Res");

		/**Get system settings for Route Selection**/
		String routeSelection = "EU";
		try
		{
			routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "msgError getting system setting ROUTESELECTION");
		}

		// Only the exact value "EU" selects the combo box mode; any other string gives the typed
		// number fields.
		if(routeSelection.equals("EU"))
		{
			selectionEU = true;
		}
		else
		{
			selectionEU = false;
		}
		/**lblFromRoute**/
		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		if(!selectionEU)
		{
			txtRouteMin = new JABSNumberTextField();
			txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRouteMin.isPositive();
		}
		else
		{
			cmbFromRoute = RouteComboBox.createComboBox();
			// Both route lists are filled for the plant of the current business unit.
			cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());		
			cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
		
		/**lblToRoute**/
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo_Text"));
		if(!selectionEU)
		{
			txtRouteMax = new JABSNumberTextField();
			txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRouteMax.isPositive();
		}
		else
		{
			cmbToRoute = RouteComboBox.createComboBox();
			cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// The route pair is linked through the base class helper only in EU mode, because only
			// then are both combo boxes created.
			linkFromToField(cmbFromRoute,cmbToRoute);
		}
		
		/**cbAllRoutes**/
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));
		cbAllRoutes.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// In EU mode the base helper runs first with the inverted checkbox state.
				// refreshRouteComboboxes then runs in both modes to set enablement and clear the
				// fields when "All" is ticked.
				if(ReportSummaryDeliveredProductsForm.this.selectionEU)
				{
					setControlsSelectionEnabled(cmbFromRoute,cmbToRoute,!cbAllRoutes.isSelected());
				}				
				refreshRouteComboboxes();
			}
		});
		
		/**lblFromDate**/
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		
		/**lblToDate**/
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo_Text"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		
		//**lblCustomerSelection**/
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));		
		
		/**lblFromCustomer**/
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setFilterForProcessedDefaultPlantIDFromBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		/**lblToCustomer**/
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo_Text"));		
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedDefaultPlantIDFromBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		/**cbAllCustomers**/		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Unticking "All" enables the customer search fields but leaves them empty, so
				// actionOk requires both customers to be chosen.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());					
			}
		});
		
		/**lblFromPlantDepartment**/
		lblFromPlantDepartment = new JLabel();
		lblFromPlantDepartment.setText(res.getString("lblFromPlantDepartment_Text"));
		
		/**cmbFromPlantDepartment**/
		cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();
		// Like the route and depot lists, both plant department lists are loaded for the current
		// business unit's plant.
		cmbFromPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		/**lblToPlantDepartment**/
		lblToPlantDepartment = new JLabel();
		lblToPlantDepartment.setText(res.getString("lblTo_Text"));
		
		
		/**cmbToPlantDepartment**/
		cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
		cmbToPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromPlantDepartment,cmbToPlantDepartment);
		
		/**cbAllPlantDepartments**/		
		cbAllPlantDepartments = new JABSCheckBox();
		cbAllPlantDepartments.setText(res.getString("lblAll"));
		cbAllPlantDepartments.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				setPlantDepartmentSelectionEnabled(!cbAllPlantDepartments.isSelected());					
			}
		});
		
		/**lblFromDepot**/
		lblFromDepot = new JLabel();
		lblFromDepot.setText(res.getString("lblFromDepot_Text"));
		
		/**cmbFromDepot**/
		cmbFromDepot = DepotComboBox.createComboBox();
		cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbFromDepot.setNotNull(true);
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		/**lblToDepot**/
		lblToDepot = new JLabel();
		lblToDepot.setText(res.getString("lblTo_Text"));
		
		/**cmbToDepot**/
		cmbToDepot = DepotComboBox.createComboBox();
		cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToDepot.setNotNull(true);
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromDepot, cmbToDepot);
		
		/**cbAllDepots**/
		cbAllDepots = new JABSCheckBox();
		cbAllDepots.setText(res.getString("lblAll"));
		cbAllDepots.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The depot "All" box uses the base class helper rather than
				// setDepotSelectionEnabled, so the first/last preselection defined there is not
				// applied from this listener.
				setControlsSelectionEnabled(cmbFromDepot,cmbToDepot,!cbAllDepots.isSelected());
			}
		});
		
		/**lblProductSelections**/
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
				
		/**lblTypeOfMerchandise**/
		lblTypeOfMerchandise = new JLabel();
		lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));		
		
		/**cbNonGarments**/
		cbNonGarments = new JABSCheckBox();
		cbNonGarments.setText(res.getString("cbNonGarments_Text"));
		cbNonGarments.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Keeps type_NonGarments in step with the checkbox. actionOk rejects the form only
				// when all three type flags are false.
				if(!cbNonGarments.isSelected())
					type_NonGarments = false;
				else
					type_NonGarments = true;
			}
		});
		
		/**cbGarments**/
		cbGarments = new JABSCheckBox();
		cbGarments.setText(res.getString("cbGarments_Text"));
		cbGarments.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Mirrors the garments checkbox into type_Garments, which MyThread later sends as
				// PARAM_TOM_GARMENTS.
				if(!cbGarments.isSelected())
					type_Garments = false;
				else
					type_Garments = true;
				
			}
		});
		
		/**cbSales**/
		cbSales = new JABSCheckBox();
		cbSales.setText(res.getString("cbSales_Text"));
		cbSales.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Mirrors the sales checkbox into type_Sales, which MyThread later sends as
				// PARAM_TOM_SALES.
				if(!cbSales.isSelected())
					type_Sales = false;
				else
					type_Sales = true;
				
			}
		});
		
		/**lblShowLevels**/
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));
		
		/**lblFromProductGroup**/
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		
		/**cmbFromProductGroup**/
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		/**lblToProductGroup**/
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo_Text"));
		
		/**cmbToProductGroup**/
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		/**cbAllProductGroups**/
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
		
		/**lblFromProduct**/
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		
		/**JABSProductSearchField srfFromProduct**/
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
		/**lblToProduct**/
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo_Text"));
		
		/**JABSProductSearchField srfToProduct **/
		srfToProduct = new JABSProductSearchField();
		// The to field is configured differently from the from field. It alone gets setType('B')
		// and setSearchForNotExisting(true), and it receives a longer list of allowed merchandise
		// codes.
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct,srfToProduct);
		
		/**cbAllProducts**/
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
		
		/**lblFromFinishingMethod**/
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		
		/**FinishingMethodComboBox cmbFromFinishingMethod**/
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);
		
		/**lblToFinishingMethod**/
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("lblTo_Text"));
		
		/**FinishingMethodComboBox cmbToFinishingMethod**/
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		
		/**cbAllFinishingMethods**/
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
		
		/**lblMiscellaneousSelection**/
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
			
		/**cbDepoLevel**/
		cbDepoLevel = new JABSCheckBox();
		cbDepoLevel.setText(res.getString("cbDepoLevel_Text"));
		cbDepoLevel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Unticking depot level also unticks route level. This listener only acts when
				// depot level is unticked, so ticking route level on its own is still possible.
				if(!cbDepoLevel.isSelected())
				{
					cbrouteLevel.setSelected(false);
				}
			}
		});
		
		/**cbrouteLevel**/
		cbrouteLevel = new JABSCheckBox();
		cbrouteLevel.setText(res.getString("cbRouteLevel_Text"));	
		
		/**cbPackingDept**/
		cbPackingDept = new JABSCheckBox();
		cbPackingDept.setText(res.getString("cbPackingDept_Text"));	
		
		/**cbCustomerLevel**/
		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));	
		
		/**cbSelections**/
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		/**cbPreview**/
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// Grid layout: each filter row puts its from label in column 1, the from field across
		// columns 2 to 4, the to label in column 5, the to field across columns 6 to 8 and the
		// "All" box in column 9. Section headings span all nine columns.
		this.mainPanel = new ABSGridBagPanel();
		
		/**lblFromDate**/
		mainPanel.addComponent(lblFromDate,1,1);
		mainPanel.addComponent(dfFromDate,1,2,1,1);
		
		/**lblToDate**/
		mainPanel.addComponent(lblToDate,1,3);
		mainPanel.addComponent(dfToDate,1,4,1,1);	
		
		/**lblCustomerSelection**/
		mainPanel.addFilledComponent(lblCustomerSelection,2,1,9,1,2);
		
		
		// The route row (row 3) is filled with whichever route controls exist in the current mode.
		// Both branches use the same cells, so the layout looks identical.
		if(selectionEU)
		{
			/**lblFromRoute**/
			mainPanel.addComponent(lblFromRoute,3,1);
			mainPanel.addComponent(cmbFromRoute,3,2,3,1);
			
			/**lblToRoute**/
			mainPanel.addComponent(lblToRoute,3,5);
			mainPanel.addComponent(cmbToRoute,3,6,3,1);
			
			/**cbAllRoutes**/
			mainPanel.addComponent(cbAllRoutes,3,9,1,1);
		}
		else
		{
			/**lblFromRoute**/
			mainPanel.addComponent(lblFromRoute,3,1);
			mainPanel.addComponent(txtRouteMin,3,2,3,1);
			
			/**txtRouteMax**/
			mainPanel.addComponent(lblToRoute,3,5);
			mainPanel.addComponent(txtRouteMax,3,6,3,1);
			
			/**cbAllRoutes**/
			mainPanel.addComponent(cbAllRoutes,3,9,1,1);					
		}		
		
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4,5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);
		
		/**lblFromPlantDepartment**/
		mainPanel.addComponent(lblFromPlantDepartment, 5,1);
		mainPanel.addComponent(cmbFromPlantDepartment, 5, 2, 3, 1);
		
		/**lblToPlantDepartment**/
		mainPanel.addComponent(lblToPlantDepartment, 5, 5);
		mainPanel.addComponent(cmbToPlantDepartment, 5, 6, 3, 1);
		
		/**cbAllPlantDepartment**/
		mainPanel.addComponent(cbAllPlantDepartments, 5, 9, 1, 1);	
		
		/**lblFromDepot**/
		mainPanel.addComponent(lblFromDepot, 6, 1);	
		mainPanel.addComponent(cmbFromDepot, 6, 2, 3, 1);
		
		/**lblToDepot**/
		mainPanel.addComponent(lblToDepot, 6, 5);
		mainPanel.addComponent(cmbToDepot, 6, 6, 3, 1);
		
		/**cbAllDepots**/
		mainPanel.addComponent(cbAllDepots, 6, 9, 1, 1);		
		
		/**lblProductSelection**/
		mainPanel.addFilledComponent(lblProductSelections, 7, 1, 9, 1, 2);
		
		/**lblTypeOfMerchandise**/
		mainPanel.addComponent(lblTypeOfMerchandise, 8,1);
		
		/**cbNonGarments**/
		mainPanel.addComponent(cbNonGarments, 8,2,1,1);
		
		/**cbGarments**/
		mainPanel.addComponent(cbGarments, 8,3,1,1);
		
		/**cbSales**/
		mainPanel.addComponent(cbSales, 8,4,1,1);
		
		/**lblFromProductGroup**/
		mainPanel.addComponent(lblFromProductGroup, 9, 1);			
		mainPanel.addComponent(cmbFromProductGroup, 9, 2, 3, 1);
				
		/**lblToProductGroup**/
		mainPanel.addComponent(lblToProductGroup, 9, 5);				
		mainPanel.addComponent(cmbToProductGroup, 9, 6, 3, 1);
				
		/**cbAllProductGroups**/
		mainPanel.addComponent(cbAllProductGroups, 9, 9, 1, 1);
		
		/**lblFromProduct**/
		mainPanel.addComponent(lblFromProduct, 10, 1);
		mainPanel.addComponent(srfFromProduct, 10, 2, 3, 1);
		
		/**lblToProduct**/
		mainPanel.addComponent(lblToProduct, 10, 5);
		mainPanel.addComponent(srfToProduct, 10, 6, 3, 1);
		
		/**cbAllProducts**/
		mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);
		
		/**lblFromFinishingMethod**/
		mainPanel.addComponent(lblFromFinishingMethod, 11, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, 11, 2, 3, 1);
		
		/**lblToFinishingMethod**/
		mainPanel.addComponent(lblToFinishingMethod, 11, 5);
		mainPanel.addComponent(cmbToFinishingMethod, 11, 6, 3, 1);
		
		/**cbAllFinishingMethods**/
		mainPanel.addComponent(cbAllFinishingMethods, 11, 9, 1, 1);
		
		/**lblShowLevels**/
		mainPanel.addFilledComponent(lblShowLevels, 12, 1, 5, 1, 2);
			
		/**lblMiscellaneousSelection**/
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 6, 4, 1, 2);
		
		/**cbDepoLevel**/
		mainPanel.addComponent(cbDepoLevel, 13, 1, 2, 1);
		
		/**cbrouteLevel**/
		mainPanel.addComponent(cbrouteLevel, 14, 1, 2, 1);
		
		/**cbPackingDept**/
		mainPanel.addComponent(cbPackingDept, 15, 1, 2, 1);
		
		/**cbCustomerLevel**/
		mainPanel.addComponent(cbCustomerLevel, 16, 1, 2, 1);
		
		/**cbSelections**/
		mainPanel.addComponent(cbSelections, 13, 6, 2, 1);
		
		/**cbPreview**/
		mainPanel.addComponent(cbPreview, 14, 6, 2, 1);
		
		// Called last, once every control used by fillDefaults has been created and placed.
		fillDefaults();
	}

	@Override
	public boolean actionOk() 
	{
		Date minDate = null;
		Date maxDate = null;
		
		//test for min Date 
		if(dfFromDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDate = dfFromDate.getSQLDate();
		
		//test for max Date depending of minDate
		if(dfToDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDate = dfToDate.getSQLDate();
		
		//mindate > maxDate
		if(minDate.compareTo(maxDate)>0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}	
		
		//get from and to Route values
		long minRoute;
		long maxRoute;
		
		//test for min and max Route 
		if (cbAllRoutes.isSelected())
		{			
			minRoute = 0;
			maxRoute = 999999999999L;
		}
		else if (selectionEU)
		{				
			// In EU mode the route numbers come from the selected Route objects. A missing
			// selection in either box rejects the form.
			if ((cmbFromRoute.getSelectedItem() == null)||(cmbToRoute.getSelectedItem() == null))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRoute_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
				maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();			
			}
		}
		else
		{
			// In number mode an empty field in either box rejects the form; otherwise the typed
			// values are read with getValue.
			if (txtRouteMin.getText().equals("") || txtRouteMax.getText().equals("") )
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRoute_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minRoute = txtRouteMin.getValue();
				maxRoute = txtRouteMax.getValue();			
			}
		}		
				
		//get min Customer and max Customer numbers
		long minCustomerNo;
		long maxCustomerNo;
		
		if (!cbAllCustomers.isSelected())
		{		
			if(srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if(srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			
			//minCustomerNo > maxCustomerNo
			if(maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			// If the chosen range covers exactly the lowest and highest customer loaded in
			// fillDefaults, it is sent as the same open range used for "All customers". If
			// minCustomer or maxCustomer could not be loaded there, the chosen range is sent as is.
			if ((minCustomer != null) && (maxCustomer != null) && (minCustomerNo == minCustomer.getNumber()) && (maxCustomerNo == maxCustomer.getNumber()) )
			{
				minCustomerNo = 0;
				maxCustomerNo = 999999999999L;
			}
		}
		else
		{
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		//get from and to Plant Department Code
		String minPlantDepartmentCode;
		String maxPlantDepartmentCode;
		if (!cbAllPlantDepartments.isSelected())
		{
			if (cmbFromPlantDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_PlantDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minPlantDepartmentCode = ((PlantDepartment)cmbFromPlantDepartment.getSelectedItem()).getCode();
				if (cmbToPlantDepartment.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_PlantDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else
				{
					maxPlantDepartmentCode = ((PlantDepartment)cmbToPlantDepartment.getSelectedItem()).getCode();
					// Plant department codes are ordered by String.compareTo, not numerically.
					// Example: from "9" to "10" is rejected because "10" sorts before "9".
					if (maxPlantDepartmentCode.compareTo(minPlantDepartmentCode) < 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("msgMaximum_PlantDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		}
		else
		{
			// With "All" ticked, no selection is read and the fixed bounds " " and "ZZZZZZ" are
			// sent.
			minPlantDepartmentCode = " ";
			maxPlantDepartmentCode = "ZZZZZZ";
		}
		
		//get from and to Depot No
		String minDepotNo;
		String maxDepotNo;
		// Depots follow the same rules as plant departments: string ordering for the chosen codes,
		// and fixed bounds when "All" is ticked, with a longer upper bound string.
		if (cbAllDepots.isSelected() == true)
		{
			minDepotNo = " ";
			maxDepotNo = "ZZZZZZZZZZZZ";
		}
		else
		{
			if (cmbFromDepot.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Depot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minDepotNo = ((Depot)cmbFromDepot.getSelectedItem()).getCode();
				if (cmbToDepot.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else
				{
					maxDepotNo = ((Depot)cmbToDepot.getSelectedItem()).getCode();
					if (maxDepotNo.compareTo(minDepotNo) < 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		}	
		
		//get Type of Merchandise Select
		if(!type_Garments && !type_NonGarments && !type_Sales)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgGarments"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
		}
				
		//get from and to product group
		String minProductGroup;
		String maxProductGroup;
		if(cbAllProductGroups.isSelected() == false)
		{
			if (cmbFromProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_productgroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
				if (cmbToProductGroup.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else
				{
					maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
					// Product group codes are compared as strings. A from code that sorts after
					// the to code is rejected; equal codes pass.
					if (minProductGroup.compareTo(maxProductGroup) > 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("msgMaximum_productgroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		}
		else
		{
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		//product
		String minProduct;
		String maxProduct;
		if(cbAllProducts.isSelected()==false)
		{
			// Each product field is checked right before its code is read, so a missing from
			// product is reported before the to field is looked at.
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		//Finishing Method
		String minFinishingMethod;
		String maxFinishingMethod;
		if(cbAllFinishingMethods.isSelected() == false)
		{
			if (cmbFromFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
				if (cmbToFinishingMethod.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else
				{
					maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
					if (minFinishingMethod.compareTo(maxFinishingMethod) > 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}				
		}
		else
		{
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}
		
		// The level and output options are read at confirmation time and passed to the thread as
		// values.
		boolean depotLevel = cbDepoLevel.isSelected();
		boolean routeLevel = cbrouteLevel.isSelected();
		boolean packingDepartmentLevel = cbPackingDept.isSelected();
		boolean customerLevel = cbCustomerLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
	
		// Uses the user's current language if it translates descriptions, otherwise the plant's
		// language. The object is then reloaded through the customer manager to obtain its code.
		// If the reload fails, the error is handled and getCode is called on the object held
		// before the reload.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		//loading the Language from Plant the Object to get the Code
		try
		{
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try 
		{			
			// Every filter value is copied into the thread, so later edits in the dialog do not
			// affect a report already started. If creating or starting the thread throws, the
			// error is handled and the method returns false.
			new MyThread(minDate,
					maxDate,
					minRoute,
					maxRoute,
					minCustomerNo,
					maxCustomerNo,
					minPlantDepartmentCode,
					maxPlantDepartmentCode,
					minDepotNo,
					maxDepotNo,
					minProduct,
					maxProduct,
					minProductGroup,
					maxProductGroup,
					routeLevel,
					depotLevel,
					packingDepartmentLevel,
					customerLevel,
					selections,
					preview,
					languageCode,
					type_Garments,
					type_NonGarments,
					type_Sales,
					minFinishingMethod,
					maxFinishingMethod).start();
			return true;
		}
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
			return false;
		}
		
	}

	/**
	 * One thread runs per confirmation. It carries its own copy of all filter values and outputs
	 * the report away from the calling thread.
	 */
	private class MyThread extends Thread
	{
		Date minDate = null;
		Date maxDate = null;
		long minRoute;
		long maxRoute;
		long minCustomerNo;
		long maxCustomerNo;
		String minPlantDepartmentCode;
		String maxPlantDepartmentCode;
		String minDepotNo;
		String maxDepotNo;
		String minProduct;
		String maxProduct; 
		String minProductGroup; 
		String maxProductGroup;  
		boolean depotLevel; 
		boolean routeLevel; 
		boolean packingDepartmentLevel;
		boolean customerLevel;
		boolean selections;
		boolean preview;
		String languageCode;
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Sales;
		String minFinishingMethod;
		String maxFinishingMethod;
		
		MyThread(Date minDate,
				Date maxDate,
				long minRoute,
				long maxRoute,
				long minCustomerNo,
				long maxCustomerNo,
				String minPlantDepartmentCode,
				String maxPlantDepartmentCode,
				String minDepotNo,
				String maxDepotNo,
				String minProduct,
				String maxProduct, 
				String minProductGroup, 
				String maxProductGroup,  
				boolean routeLevel, 
				boolean depotLevel, 
				boolean packingDepartmentLevel,
				boolean customerLevel,
				boolean selections,
				boolean preview,
				String languageCode,
				boolean type_Garments,
				boolean type_NonGarments,
				boolean type_Sales,
				String minFinishingMethod,
				String maxFinishingMethod) throws RemoteException   
		{
			super();
			// The daemon flag must be set before start. It keeps a running report from preventing
			// the JVM from exiting.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minPlantDepartmentCode = minPlantDepartmentCode;
			this.maxPlantDepartmentCode = maxPlantDepartmentCode;
			this.minDepotNo = minDepotNo;
			this.maxDepotNo = maxDepotNo;
			this.minProductGroup = minProductGroup; 
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.depotLevel = depotLevel; 
			this.routeLevel = routeLevel; 
			this.packingDepartmentLevel = packingDepartmentLevel;
			this.customerLevel = customerLevel;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;	
			this.type_NonGarments = type_NonGarments;
			this.type_Garments = type_Garments;
			this.type_Sales = type_Sales;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;		
		}
		@Override
		public void run()
		{
			try 
			{
				
				// The report is loaded by file name and receives every parameter as a string.
				// Dates become yyyy-mm-dd through java.sql.Date.toString, numbers become decimal
				// text and flags become "true" or "false".
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_T0_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_PLANTDEPT}", String.valueOf(minPlantDepartmentCode));
				ren.setParameter("{?PARAM_MAX_PLANTDEPT}", String.valueOf(maxPlantDepartmentCode));
				ren.setParameter("{?PARAM_MIN_DEPOT}", String.valueOf(minDepotNo));
				ren.setParameter("{?PARAM_MAX_DEPOT}", String.valueOf(maxDepotNo));
				ren.setParameter("{?PARAM_TOM_GARMENTS}", String.valueOf(type_Garments));
				ren.setParameter("{?PARAM_TOM_NONGARMENTS}", String.valueOf(type_NonGarments));
				ren.setParameter("{?PARAM_TOM_SALES}", String.valueOf(type_Sales));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);				
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);			
				ren.setParameter("{?PARAM_MIN_FINMETHOD}", minFinishingMethod);
				ren.setParameter("{?PARAM_MAX_FINMETHOD}", maxFinishingMethod);
				ren.setParameter("{?PARAM_LEVEL_DEPOT}", String.valueOf(depotLevel));
				ren.setParameter("{?PARAM_LEVEL_PACKINGDEPT}", String.valueOf(packingDepartmentLevel));
				ren.setParameter("{?PARAM_LEVEL_CUSTOMER}", String.valueOf(customerLevel));
				ren.setParameter("{?PARAM_LEVEL_ROUTE}", String.valueOf(routeLevel));			
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
				// selectionEU, the plant name and the business unit ID are read from the form and
				// settings when the thread runs, not when the user confirmed.
				ren.setParameter("{?PARAM_ROUTE_EU}", String.valueOf(selectionEU));				
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_LANGUAGE}", String.valueOf(languageCode));				
			
				// The preview flag chooses between printPreview and print. Any failure is handled
				// on this thread, after actionOk has already returned true.
				if(!preview)
				{					
					PrintingEngineManager.getInstance().print(ren);
				}
				else 
				{					
					PrintingEngineManager.getInstance().printPreview(ren);
				}				
			}
			catch(Exception e) 
			{				
				ExceptionHandler.handle(e);
			} 
		}		
	}
}
