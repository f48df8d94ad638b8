/*
 * Builds a report dialog where the user narrows a routes and delivery schemes report by ranges of
 * plant, business unit, depot, cluster, customer, day and delivery scheme, and picks sorting and
 * display options. initializeMainPanel creates and lays out the widgets and ends with
 * fillDefaults, which puts every range in its All state. The checkbox and plant listeners then
 * enable, clear or refill the from/to pairs. actionOk turns each range into a pair of bounds,
 * using fixed wide bounds when All is checked, and stops at the first invalid range. The bounds
 * are copied into a daemon MyThread, which stores some of them on the server, fills the report
 * parameters and prints or previews either the detailed or the compressed report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRoutesAndDeliverySchemesPerCustForm extends ABSReportFormSelectionDialog
{
	/**
	 * Resource bundle for every label and message text. It is assigned only at the start of
	 * initializeMainPanel, so any getString call on it needs that method to have run first.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;

	/**
	 * Each selection range below has the same shape: a from and a to label, a from and a to
	 * selector, and an All checkbox. While All is checked, the matching
	 * set...SelectionEnabled(false) clears and disables the pair, and actionOk ignores it.
	 */
	private JLabel lblFromPlant, lblToPlant;
	private PlantComboBox cmbFromPlant, cmbToPlant;
	private JABSCheckBox cbAllPlants;
	private JLabel lblFromBusinessUnit, lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromDepot, lblToDepot;
	private DepotComboBox cmbFromDepot, cmbToDepot;
	private JABSCheckBox cbAllDepots;
	private JLabel lblFromCluster, lblToCluster;
	private ClusterComboBox cmbFromCluster, cmbToCluster;
	private JABSCheckBox cbAllClusters;
	private JLabel lblFromCustomer, lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromDay, lblToDay;
	private DayComboBox cmbFromDay, cmbToDay;
	private JABSCheckBox cbAllDays;
	private JLabel  lblFromDeliveryScheme, lblToDeliveryScheme;
	private DeliverySchemeComboBox cmbFromDeliveryScheme, cmbToDeliveryScheme;
	private JABSCheckBox cbAllDeliverySchemes;
	
	
	
	/**
	 * Heads the second block of options: sorting, detailed or compressed layout, stop numbers,
	 * garments, the selections header and preview.
	 */
	private JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblSortOn;
	private ABSRBBtnGroup btnGroupSorting;
	private JLabel lblShow;
	private ABSRBBtnGroup btnGroupShow;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbShowStops;
	private JABSCheckBox cbShowGarment;
	
	/**
	 * File of the detailed report. It is also the report name used to look up the stored print
	 * configuration that gives cbPreview its first value.
	 */
	private static final String reportName  = "RouteAndDeliverySchemesPerCustomer.rpt";

	/**
	 * Builds the dialog on the given owner frame and takes the title from res, which has to be
	 * loaded by then.
	 */
	public ReportRoutesAndDeliverySchemesPerCustForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("lblTitle"));
	}

	/**
	 * Runs whenever either plant combo fires an action. Any change of plants resets depots to All
	 * and locks the depot pair, because depot lists are tied to a single plant. The All depots box
	 * is then enabled only when both ends name the same Plant by equals, e.g. plant A to plant A
	 * allows depot ranges, plant A to plant B does not. With either plant empty the box keeps
	 * whatever enabled state it had before.
	 */
	private void checkPlantSelection() 
	{
		cbAllDepots.setSelected(true);
		setDepotSelectionEnabled(false);
		
		if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
		{
			return;
		}
		
		cbAllDepots.setEnabled(
			((Plant)cmbFromPlant.getSelectedItem()).equals((Plant)cmbToPlant.getSelectedItem()));
	}
	
	/**
	 * Toggles the plant range and resets everything that depends on it. Disabling clears both
	 * combos and locks the All depots box. Enabling selects the first and the last plant, which is
	 * the widest range. In both cases business units and depots go back to All. The final check
	 * repeats checkPlantSelection's rule, so depots can be opened only when both ends name one
	 * plant.
	 */
	private void setPlantSelectionEnabled(boolean enabled)
	{
			
		if (!enabled)
		{
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
			cbAllDepots.setEnabled(false);
		}
		
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromPlant.setSelectedIndex(0);
			// The last index selects the final entry; with 5 plants the range becomes index 0 to
			// index 4.
			cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
		}
		
		// Business units and depots are reset after the plant combos change, so no narrower BU or
		// depot range from an earlier plant choice survives.
		cbAllBusinessUnits.setSelected(true);
		setBusinessUnitSelectionEnabled(false);	

		cbAllDepots.setSelected(true);
		setDepotSelectionEnabled(false);
		
		if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
		{
			return;
		}

		cbAllDepots.setEnabled(
			((Plant)cmbFromPlant.getSelectedItem()).equals((Plant)cmbToPlant.getSelectedItem()));	
	}
	
	/**
	 * Enabling selects the first and the last business unit, so the range starts as wide as the
	 * list allows. Disabling clears both ends so nothing stale remains if the range is reopened.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
	}
	
	/**
	 * The depot combos are not filled in initializeMainPanel. They are refreshed here, and only
	 * when from and to plant are the same, using that plant's ID. With differing plants the lists
	 * keep their earlier contents.
	 */
	private void setDepotSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromDepot.clearField();
			cmbToDepot.clearField();
		}
		
		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
		
		if (enabled)
		{
			// With a plant end missing there is nothing to refresh, so the combos stay enabled
			// without a default selection.
			if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
			{
				return;
			}
			
			if (((Plant)cmbFromPlant.getSelectedItem()).equals((Plant)cmbToPlant.getSelectedItem()))
			{
				cmbFromDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
				cmbToDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
			}
				
			// After the refresh the range starts at the first and ends at the last depot of that
			// plant.
			cmbFromDepot.setSelectedIndex(0);
			cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);		
		}
	}
	
	/**
	 * Same pattern as the business unit range: clear when disabling, and select the first and last
	 * cluster when enabling.
	 */
	private void setClusterSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromCluster.clearField();
			cmbToCluster.clearField();
		}
		
		cmbFromCluster.setEnabled(enabled);
		cmbToCluster.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromCluster.setSelectedIndex(0);
			cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize() - 1);		
		}
	}
	
	/**
	 * Customer search fields have no list to pick ends from, so enabling leaves them empty and the
	 * user has to search for both customers. actionOk rejects the range while either end is empty.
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
	}
	
	/**
	 * Enabling selects the first and the last entry of the day list; disabling clears both.
	 */
	private void setDaySelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromDay.clearField();
			cmbToDay.clearField();
		}
		
		cmbFromDay.setEnabled(enabled);
		cmbToDay.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromDay.setSelectedIndex(0);
			cmbToDay.setSelectedIndex(cmbToDay.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Enabling selects the first and last delivery scheme; disabling clears both ends.
	 */
	private void setDeliverySchemeSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromDeliveryScheme.clearField();
			cmbToDeliveryScheme.clearField();
		}
		
		cmbFromDeliveryScheme.setEnabled(enabled);
		cmbToDeliveryScheme.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromDeliveryScheme.setSelectedIndex(0);
			cmbToDeliveryScheme.setSelectedIndex(cmbToDeliveryScheme.getModel().getSize() - 1);
		}
	}

	/**
	 * Puts every option in its starting state. The stops box starts off and locked because the
	 * layout starts as detailed, and MyRBChangeListener only enables it for compressed. Each All
	 * box is checked and the matching set...SelectionEnabled(false) is called directly, so the
	 * combos are cleared and locked without depending on the checkbox listeners. Plants are done
	 * before business units because setPlantSelectionEnabled also resets business units and
	 * depots.
	 */
	private void fillDefaults()
	{
		cbShowStops.setSelected(false);
		cbShowStops.setEnabled(false);
		
		btnGroupShow.setSelectedValue(ShowRBBtnGroup.DETAILED);
		
		cbAllClusters.setSelected(true);
		setClusterSelectionEnabled(false);
		
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		
		cbAllPlants.setSelected(true);
		setPlantSelectionEnabled(false);
		
		cbAllBusinessUnits.setSelected(true);
		setBusinessUnitSelectionEnabled(false);
		
		cbAllDays.setSelected(true);
		setDaySelectionEnabled(false);
		
		cbAllDeliverySchemes.setSelected(true);
		setDeliverySchemeSelectionEnabled(false);
		
		btnGroupSorting.setSelectedValue(SortingRBBtnGroup.CUSTOMER_NUMBER);
	}
	
	/**
	 * Creates every widget, wires the listeners that keep the from/to pairs consistent, places
	 * everything on mainPanel and applies the defaults. res must be loaded first because every
	 * label below reads from it.
	 */
	public void initializeMainPanel() throws Exception
	{	
		res = ABSResourceBundle.getBundle("ReportRoutesAndDeliverySchemesPerCustForm_Res");
		
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		
		lblFromPlant = new JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		
		cmbFromPlant =  PlantComboBox.createComboBox(false);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromPlant.setNotNull(true);
		// Both plant lists are loaded through refreshForSystemUser, so the plant range offers the
		// same entries on both ends.
		cmbFromPlant.refreshForSystemUser(null);
		// A new plant on either end can break or create the single plant condition that depot
		// ranges need, so both combos call checkPlantSelection.
		cmbFromPlant.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				checkPlantSelection();
			}
		});
				
		lblToPlant = new JLabel();
		lblToPlant.setText(res.getString("lblTo"));
		
		cmbToPlant =  PlantComboBox.createComboBox(false);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.setNotNull(true);
		cmbToPlant.refreshForSystemUser(null);
		cmbToPlant.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				checkPlantSelection();
			}
		});
		
		// Each from/to pair is handed to linkFromToField right after both ends exist.
		linkFromToField(cmbFromPlant, cmbToPlant);
		
		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("lblAll"));
		cbAllPlants.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}
		});
		cbAllPlants.setSelected(true);
		
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		// Both ends are filled with the business units of the current system user, giving the same
		// list on each side.
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
					
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
		lblFromDepot = new JLabel();
		lblFromDepot.setText(res.getString("lblFromDepot_Text"));
		
		// Created empty; setDepotSelectionEnabled fills them for a single chosen plant.
		cmbFromDepot = DepotComboBox.createComboBox();
		cmbFromDepot.setNotNull(true);
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		lblToDepot = new JLabel();
		lblToDepot.setText(res.getString("lblTo"));
		
		cmbToDepot = DepotComboBox.createComboBox();
		cmbToDepot.setNotNull(true);
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDepot, cmbToDepot);
		
		cbAllDepots = new JABSCheckBox();
		cbAllDepots.setText(res.getString("lblAll"));
		cbAllDepots.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setDepotSelectionEnabled(!cbAllDepots.isSelected());
			}
		});
		
		lblFromCluster = new JLabel();
		lblFromCluster.setText(res.getString("lblFromCluster_Text"));
		
		cmbFromCluster = ClusterComboBox.createComboBox();
		// Each cluster combo is refreshed on its own so both ends show the full cluster list.
		cmbFromCluster.refresh();
		cmbFromCluster.setNotNull(true);
		cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToCluster = new JLabel();
		lblToCluster.setText(res.getString("lblTo"));
		
		cmbToCluster = ClusterComboBox.createComboBox();
		cmbToCluster.refresh();
		cmbToCluster.setNotNull(true);
		cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromCluster, cmbToCluster);
		
		cbAllClusters = new JABSCheckBox();
		cbAllClusters.setText(res.getString("lblAll"));
		cbAllClusters.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setClusterSelectionEnabled(!cbAllClusters.isSelected());
			}
		});	
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both customer fields apply the same business unit filters, so either end can only find
		// customers from the same set.
		srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});	
		
		lblFromDay = new JLabel();
		lblFromDay.setText(res.getString("lblFromDay_Text"));
		
		cmbFromDay = DayComboBox.createComboBox();
		cmbFromDay.setNotNull(true);
		cmbFromDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDay = new JLabel();
		lblToDay.setText(res.getString("lblTo"));
		
		cmbToDay = DayComboBox.createComboBox();
		cmbToDay.setNotNull(true);
		cmbToDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDay, cmbToDay);
		
		cbAllDays = new JABSCheckBox();
		cbAllDays.setText(res.getString("lblAll"));
		cbAllDays.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setDaySelectionEnabled(!cbAllDays.isSelected());
			}
		});	
		
		lblFromDeliveryScheme = new JLabel();
		lblFromDeliveryScheme.setText(res.getString("lblFromDeliveryScheme_Text"));
		
		cmbFromDeliveryScheme = DeliverySchemeComboBox.createComboBox();
		cmbFromDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDeliveryScheme.setNotNull(true);
		
		lblToDeliveryScheme = new JLabel();
		lblToDeliveryScheme.setText(res.getString("lblTo"));
		
		cmbToDeliveryScheme = DeliverySchemeComboBox.createComboBox();
		cmbToDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDeliveryScheme.setNotNull(true);
		
		linkFromToField(cmbFromDeliveryScheme, cmbToDeliveryScheme);
		
		cbAllDeliverySchemes = new JABSCheckBox();
		cbAllDeliverySchemes.setText(res.getString("lblAll"));
		cbAllDeliverySchemes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setDeliverySchemeSelectionEnabled(!cbAllDeliverySchemes.isSelected());
			}
		});	
		
		/* Second part */
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));

		lblSortOn = new JLabel();
		lblSortOn.setText(res.getString("lblSortOn"));
		
		// Builds the radio group from the model; its selected value becomes PARAM_SORT_ON.
		btnGroupSorting = new SortingRBBtnGroup().createABSRBBtnGroup();
		
		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));
		
		// The listener keeps the stops box locked unless the compressed layout is chosen.
		btnGroupShow = new ShowRBBtnGroup().createABSRBBtnGroup();
		btnGroupShow.addPropertyChangeListener(new MyRBChangeListener());
	
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		// Preview starts from the print configuration stored for this form, report file and
		// workstation, and defaults to on when none exists.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRoutesAndDeliverySchemesPerCust", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		// Printing the selections defaults to on; its value goes to PARAM_SHOW_SELECTIONS.
		cbSelections.setSelected(true);
		
		cbShowStops = new JABSCheckBox();
		cbShowStops.setText(res.getString("cbShowStops_Text"));
		
		cbShowGarment = new JABSCheckBox();
		cbShowGarment.setText(res.getString("cbShowGarment"));
		
		
		// Each range uses one first argument for all five of its parts, with second arguments 1,
		// 2, 5, 6 and 9, so labels, fields and All boxes line up the same way in every range. The
		// two headers use a span of 9 to cover that whole width.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromPlant, 2, 1);
		mainPanel.addComponent(cmbFromPlant, 2, 2, 3, 1);
		mainPanel.addComponent(lblToPlant, 2, 5, 1, 1);
		mainPanel.addComponent(cmbToPlant, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllPlants, 2, 9, 1, 1);	
		mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 3, 5, 1, 1);
		mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);	
		mainPanel.addComponent(lblFromDepot, 4, 1);
		mainPanel.addComponent(cmbFromDepot, 4, 2, 3, 1);
		mainPanel.addComponent(lblToDepot, 4, 5, 1, 1);
		mainPanel.addComponent(cmbToDepot, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllDepots, 4, 9, 1, 1);
		mainPanel.addComponent(lblFromCluster, 5, 1);
		mainPanel.addComponent(cmbFromCluster, 5, 2, 3, 1);
		mainPanel.addComponent(lblToCluster, 5, 5);
		mainPanel.addComponent(cmbToCluster, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllClusters, 5, 9, 1, 1);
		mainPanel.addComponent(lblFromCustomer, 6, 1);
		mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 6, 5, 1, 1);
		mainPanel.addComponent(srfToCustomer, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 6, 9, 1, 1);
		mainPanel.addComponent(lblFromDay, 7, 1);
		mainPanel.addComponent(cmbFromDay, 7, 2, 3, 1);
		mainPanel.addComponent(lblToDay, 7, 5, 1, 1);
		mainPanel.addComponent(cmbToDay, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllDays, 7, 9, 1, 1);
		mainPanel.addComponent(lblFromDeliveryScheme, 8, 1);
		mainPanel.addComponent(cmbFromDeliveryScheme, 8, 2, 3, 1);
		mainPanel.addComponent(lblToDeliveryScheme, 8, 5, 1, 1);
		mainPanel.addComponent(cmbToDeliveryScheme, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllDeliverySchemes, 8, 9, 1, 1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 9, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblSortOn, 10, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(1), 10, 2, 3, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(2), 11, 2, 3, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(3), 12, 2, 3, 1);
		mainPanel.addComponent(lblShow, 13, 1);
		mainPanel.addComponent(btnGroupShow.getRBButton(1), 13, 2, 3, 1);
		mainPanel.addComponent(btnGroupShow.getRBButton(2), 14, 2, 3, 1);
		mainPanel.addComponent(cbShowStops, 15, 2, 3, 1);
		mainPanel.addComponent(cbShowGarment, 16, 2, 3, 1);
		
		mainPanel.addComponent(cbSelections, 10, 6, 2, 1);	
		mainPanel.addComponent(cbPreview, 11, 6, 2, 1);			
		// Called last because it touches widgets from every range created above.
		fillDefaults();
	}
	/**
	 * Validates every range in screen order, stops at the first problem with a message and returns
	 * false, and otherwise starts the report thread and returns true. The true result only means
	 * the thread was started; report failures are handled inside the thread and never reach the
	 * caller. For each unchecked range both ends must be chosen and the from value must not come
	 * after the to value. Code ranges compare by String.compareTo, so the order is character by
	 * character: from B10 to B9 passes because 1 sorts before 9.
	 */
	public boolean actionOk()
	{
		
		String minPlant, maxPlant;
		if (!cbAllPlants.isSelected())
		{
			if (cmbFromPlant.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
			if (cmbToPlant.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
			
			if (minPlant.compareTo(maxPlant) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			// With All checked, fixed bounds are passed instead of codes: a single space as the
			// low end and a run of Z characters as the high end.
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}
		
		String minBU, maxBU;
		if (!cbAllBusinessUnits.isSelected())
		{
			if (cmbFromBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxBU = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			
			if (minBU.compareTo(maxBU) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			minBU = " ";
			maxBU = "ZZZZZZ";
		}
		
		String minDepot, maxDepot;
		if (!cbAllDepots.isSelected())
		{
			if (cmbFromDepot.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinDepot"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minDepot = ((Depot) cmbFromDepot.getSelectedItem()).getCode();
			if (cmbToDepot.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxDepot = ((Depot) cmbToDepot.getSelectedItem()).getCode();
			
			if (minDepot.compareTo(maxDepot) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			minDepot = " ";
			// The depot high bound is twelve Z characters, unlike the six used for the other code
			// ranges.
			maxDepot = "ZZZZZZZZZZZZ";
		}
		
		String minCluster, maxCluster;
		if (!cbAllClusters.isSelected())
		{
			if (cmbFromCluster.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minCluster = ((Cluster) cmbFromCluster.getSelectedItem()).getCode();
			if (cmbToCluster.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxCluster = ((Cluster) cmbToCluster.getSelectedItem()).getCode();
			
			if (minCluster.compareTo(maxCluster) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			minCluster = " ";
			maxCluster = "ZZZZZZ";
		}
		
		// Customers compare as numbers rather than strings, so 9 to 10 is valid here although it
		// would fail a string comparison.
		long minCustomerNo, maxCustomerNo;
		if (!cbAllCustomers.isSelected())
		{
			if (srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if (srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			
			if (maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			// All customers spans 0 to 999999999999.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		// Day numbers compare as bytes; All covers 1 to 7.
		byte minDay, maxDay;
		if (!cbAllDays.isSelected())
		{
			if (cmbFromDay.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinDay"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minDay = ((Day) cmbFromDay.getSelectedItem()).getDayNumber();
			if (cmbToDay.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDay"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxDay = ((Day) cmbToDay.getSelectedItem()).getDayNumber();
			
			if (minDay > maxDay)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDay1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			minDay = 1;
			maxDay = 7;
		}
		
		String minDeliveryScheme, maxDeliveryScheme;
		if (!cbAllDeliverySchemes.isSelected())
		{
			if (cmbFromDeliveryScheme.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinDeliveryScheme"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				minDeliveryScheme = ((DeliveryScheme) cmbFromDeliveryScheme.getSelectedItem()).getCode();
			if (cmbToDeliveryScheme.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDeliveryScheme"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
			else
				maxDeliveryScheme = ((DeliveryScheme) cmbToDeliveryScheme.getSelectedItem()).getCode();
			
			if (minDeliveryScheme.compareTo(maxDeliveryScheme) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDeliveryScheme1"), res.getString("msgError"), JOptionPane.OK_OPTION);
				return false;
			}
		}
		else
		{
			minDeliveryScheme = " ";
			maxDeliveryScheme = "ZZZZZZ";
		}
		
		int sortOn = btnGroupSorting.getSelectedValue();
		int reportType = btnGroupShow.getSelectedValue();
		// Stop numbers apply only to the compressed layout, so for the detailed one the flag is
		// forced to false whatever the box shows.
		boolean showStops = false;
		if (reportType == ShowRBBtnGroup.COMPRESSED)
			showStops = cbShowStops.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();
		
		try
		{
			// Every value, including the garment box, is read here on the calling thread and
			// passed by value, so the worker thread never reads a Swing component. An exception
			// from creating or starting the thread is handled and turns the result into false.
			new MyThread(minPlant, maxPlant, minBU, maxBU, minDepot, maxDepot, minCluster, maxCluster, minCustomerNo, maxCustomerNo,
					minDay, maxDay, minDeliveryScheme, maxDeliveryScheme, sortOn, preview, selections, reportType, showStops,cbShowGarment.isSelected()).start();	
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Background job that builds and sends out one report run from the values captured in
	 * actionOk. It holds no reference to the dialog's widgets, only the copied bounds and options.
	 */
	private class MyThread extends Thread
	{
		String minPlant;
		String maxPlant;
		String minBU;
		String maxBU;
		String minDepot;
		String maxDepot;
		String minCluster;
		String maxCluster;
		long minCustomerNo;
		long maxCustomerNo;
		byte minDay;
		byte maxDay;
		String minDeliveryScheme;
		String maxDeliveryScheme;

		int sortOn;
		boolean preview;
		boolean selections;
		int reportType;
		boolean showStops;
		boolean showGarment;

		
		/**
		 * Marked as a daemon before it starts, so a report still being produced does not keep the
		 * JVM running on exit.
		 */
		MyThread(String minPlant, String maxPlant, String minBU, String maxBU,
				String minDepot, String maxDepot, String minCluster,
				String maxCluster, long minCustomerNo, long maxCustomerNo,
				byte minDay, byte maxDay, String minDeliveryScheme,
				String maxDeliveryScheme, int sortOn, boolean preview, boolean selections, 
				int reportType, boolean showStops, boolean showGarment) throws RemoteException
		{
			this.setDaemon(true);
			
			this.minPlant = minPlant;
			this.maxPlant = maxPlant;
			this.minBU = minBU;
			this.maxBU = maxBU;
			this.minDepot = minDepot;
			this.maxDepot = maxDepot;
			this.minCluster = minCluster;
			this.maxCluster = maxCluster;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDay = minDay;
			this.maxDay = maxDay;
			this.minDeliveryScheme = minDeliveryScheme;
			this.maxDeliveryScheme = maxDeliveryScheme;
			this.sortOn = sortOn;
			this.preview = preview;
			this.selections = selections;
			this.reportType = reportType;
			this.showStops = showStops;
			this.showGarment=showGarment;

		}
		
		/**
		 * Chooses the report file, sets every range and option parameter, resolves the language,
		 * stores the business unit and cluster bounds with user group and current business unit on
		 * the server, and passes the returned run ID to the report before printing or previewing
		 * it. Any exception, including one from the server calls, goes to ExceptionHandler and
		 * ends the run without output.
		 */
		public void run()
		{
			try
			{
				ReportEngineNew ren = null;
				
				// The layout decides the report file: compressed uses RouteListPerCluster.rpt,
				// detailed uses reportName.
				if (reportType == ShowRBBtnGroup.COMPRESSED)
					ren = new ReportEngineNew("RouteListPerCluster.rpt");
				else
					ren = new ReportEngineNew(ReportRoutesAndDeliverySchemesPerCustForm.reportName);
				
				// Parameters are all passed as strings, so numbers and booleans go through
				// String.valueOf; for the code bounds, which are already strings, it returns the
				// same value.
				ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
				ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
				ren.setParameter("{?PARAM_MIN_DEPOT}", minDepot);
				ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepot);
				ren.setParameter("{?PARAM_MIN_CLUSTER}", minCluster);
				ren.setParameter("{?PARAM_MAX_CLUSTER}", maxCluster);
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DAY}", String.valueOf(minDay));
				ren.setParameter("{?PARAM_MAX_DAY}", String.valueOf(maxDay));
				ren.setParameter("{?PARAM_MIN_DELIVERYSCHEME}", minDeliveryScheme);
				ren.setParameter("{?PARAM_MAX_DELIVERYSCHEME}", maxDeliveryScheme);
				ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				
				// Read here, inside the try, because it is a server round trip and its failure is
				// handled below like any other.
				long usertGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
				// The stop number parameter is set only for the compressed report, matching the
				// showStops rule in actionOk.
				if (reportType == ShowRBBtnGroup.COMPRESSED)
					ren.setParameter("{?PARAM_SHOW_STOP_NR}", String.valueOf(showStops));
				ren.setParameter("{?PARAM_SHOW_GARM_CUST}", String.valueOf(showGarment));
				
				Language language = null;
				// The current language is used when it translates descriptions; otherwise the
				// language of the current business unit's plant is used.
				if(ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				try {
					// Reloads the chosen language by ID from the customer manager. If the load
					// fails, the error is shown and the language already in hand is used for its
					// code.
					language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
					}catch(Exception ex) { ExceptionHandler.handle(ex);}
				String languageCode = language.getCode();
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// Only the business unit and cluster bounds, the user group ID and the current
				// business unit ID go into this ReportParam; plants, depots, customers, days and
				// schemes travel only as report parameters.
				ReportParam rp = new ReportParam();
				rp.setStringValue1(minBU);
				rp.setStringValue2(maxBU);
				rp.setStringValue3(minCluster);
				rp.setStringValue4(maxCluster);
				rp.setNumber1Value(usertGroupID);				
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				// The server stores the parameter list and returns a run ID, which the report
				// receives as PARAM_REPORT_RUN_ID.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
						
		
				// Preview was decided in actionOk from cbPreview; unchecked sends the report
				// straight to print.
				if (!preview)
				{
					PrintingEngineManager.getInstance().print(ren);			
				}
				else
				{
					PrintingEngineManager.getInstance().printPreview(ren);
				}
				
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}
	
	/**
	 * Radio group model for the sort order. optionValues and optionText are parallel arrays, so
	 * index 0 pairs CUSTOMER_NUMBER with its text, index 1 CUSTOMER_NAME and index 2 ZIP. The
	 * selected value, 1 to 3, goes to PARAM_SORT_ON.
	 */
	private class SortingRBBtnGroup extends ABSRBBtnGroupModel
	{
		static final int CUSTOMER_NUMBER = 1;
		static final int CUSTOMER_NAME = 2;
		static final int ZIP = 3;
		
		/**
		 * Field initializers run before the constructor body, so this bundle is ready when the
		 * constructor reads the option texts.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRoutesAndDeliverySchemesPerCustForm_Res");
		
		SortingRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = CUSTOMER_NUMBER;
			optionText[0] = res.getString("rbCustomerNumber");
			optionValues[1] = CUSTOMER_NAME;
			optionText[1] = res.getString("rbCustomerName");
			optionValues[2] = ZIP;
			optionText[2] = res.getString("rbZipCode");
		}
	}
	
	/**
	 * Radio group model for the layout. DETAILED (1) selects reportName and COMPRESSED (2) selects
	 * RouteListPerCluster.rpt in MyThread.run. COMPRESSED is also the only value that enables
	 * cbShowStops and sends PARAM_SHOW_STOP_NR.
	 */
	private class ShowRBBtnGroup extends ABSRBBtnGroupModel
	{
		static final int DETAILED = 1;
		static final int COMPRESSED = 2;
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRoutesAndDeliverySchemesPerCustForm_Res");
		
		ShowRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = DETAILED;
			optionText[0] = res.getString("rbDetailed");
			optionValues[1] = COMPRESSED;
			optionText[1] = res.getString("rbCompressed");
		}
	}
	
	/**
	 * Keeps the stops box in step with the layout choice. Detailed locks and unchecks it, so no
	 * stale check stays behind. Compressed only unlocks it and keeps its current state, which is
	 * unchecked after any switch from detailed. Events from other sources and any other value are
	 * ignored.
	 */
	private class MyRBChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == btnGroupShow)
			{
				switch(btnGroupShow.getSelectedValue()) {
					case ShowRBBtnGroup.DETAILED:
						cbShowStops.setEnabled(false);
						cbShowStops.setSelected(false);
						break;
					case ShowRBBtnGroup.COMPRESSED:
						cbShowStops.setEnabled(true);
						break;
				}
			}
		}
	}
}
