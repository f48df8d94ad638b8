/*
 * Builds a report selection dialog for a quit-service summary. The user picks a date range, plus
 * plant, depot, route and customer ranges that can each be switched to "all", and a layout with
 * print options. Ticking an "all" box clears and disables its range fields. Changing either plant
 * combo rebuilds the depot lists and the customer search filters, so those always follow the
 * current plant pair. On OK, actionOk checks the fields in a fixed order, swaps each "all" range
 * for wide bounds, resolves a language code and passes a snapshot of the values to a daemon
 * thread, which fills the report parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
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

/**
 * Components are created in initializeMainPanel, not in field initialisers, and every listener and
 * helper below relies on that method having run before it is called.
 */
public class ReportQuitServiceSummaryForm extends ABSReportFormSelectionDialog 
{
	/**
	 * Supplies all captions and messages. It is assigned only in initializeMainPanel, so the
	 * constructor's setTitle call depends on that method having run first.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblRouteSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromDate;
	private JABSDateField dfFromDate;
	private JLabel lblToDate;
	private JABSDateField dfToDate;
	
	private JLabel lblFromPlant;
	private PlantComboBox cmbFromPlant;
	private JLabel lblToPlant;
	private PlantComboBox cmbToPlant;
	private JABSCheckBox cbAllPlants;
	
	private JLabel lblFromDepot;
	private DepotComboBox cmbFromDepot;
	private JLabel lblToDepot;
	private DepotComboBox cmbToDepot;
	private JABSCheckBox cbAllDepots;
	
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private JABSNumberTextField txtRouteMax;
	private JABSNumberTextField txtRouteMin;
	private JABSCheckBox cbAllRoutes;
	
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	
	private JLabel lblLayout;
	private ABSRBBtnGroup btnGroupLayout;
	private JABSCheckBox cbPrintSelections;
	private JABSCheckBox cbPreview;
		
	/**
	 * Report definition that MyThread.run hands to ReportEngineNew.
	 */
	private static final String reportName = "QuitServiceSummary.rpt";
	
	public ReportQuitServiceSummaryForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleQuitServiceSummary"));
		
	}
	
	/**
	 * Ticks every "all" box and disables the matching ranges. The order matters.
	 * setPlantSelectionEnabled also re-applies the depot and customer state from their boxes,
	 * which are still unticked at that point, so it briefly enables them and refreshes the depot
	 * lists. The later depot and customer steps then clear and disable them again. The layout
	 * starts on option 0, and both print options start ticked.
	 */
	private void fillDefaults()
	{
		
		cbAllPlants.setSelected(true);
		setPlantSelectionEnabled(false);
		
		cbAllDepots.setSelected(true);
		setDepotSelectionEnabled(false);
		
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		
		cbAllRoutes.setSelected(true);
		setRouteSelectionEnabled(false);
		
		btnGroupLayout.setSelectedValue(0);
		cbPrintSelections.setSelected(true);
		cbPreview.setSelected(true);
		
	}
	
	/**
	 * Disabling clears both plant combos. Enabling picks the first and last entries, so the range
	 * covers the whole list until the user narrows it.
	 */
	private void setPlantSelectionEnabled(boolean enabled)
	{
		if(enabled==false)
		{
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
		}
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
		if(enabled)
		{
			cmbFromPlant.setSelectedIndex(0);
			cmbToPlant.setSelectedIndex(
					cmbToPlant.getModel().getSize()-1);
		}
		
		// Depot lists and customer filters depend on the plant pair, so both are re-applied here.
		// Each keeps its own "all" setting.
		setDepotSelectionEnabled(!cbAllDepots.isSelected());
		setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
	}
	
	private void setDepotSelectionEnabled(boolean enabled)
	{
		if(enabled==false)
		{
			cmbFromDepot.clearField();
			cmbToDepot.clearField();
		}
		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
		if(enabled){refreshDepotSelection();}
	}
	
	/**
	 * Rebuilds both depot lists. They are filled first with the depots the current user may see,
	 * then narrowed to one plant when both plant combos hold the same plant. Both ends are then
	 * reset to span the list.
	 */
	private void refreshDepotSelection()
	{
		cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
		cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
		
		// restrict depots to the plant when a single plant is selected
		if(cmbFromPlant.getSelectedItem()!=null && cmbToPlant.getSelectedItem()!=null
				&& cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()))
		{
			// Both combos are narrowed with the from-plant ID, which equals the to-plant here.
			cmbFromDepot.refresh(
					((Plant)cmbFromPlant.getSelectedItem()).getID());
			cmbToDepot.refresh(
					((Plant)cmbFromPlant.getSelectedItem()).getID());
		}
		
		// Selecting the first and last entries makes the default depot range cover every listed
		// depot after the refresh.
		cmbFromDepot.setSelectedIndex(0);
		cmbToDepot.setSelectedIndex(
				cmbToDepot.getModel().getSize()-1);
	}
	
	/**
	 * The filters are refreshed even when the fields are being disabled, so they already match the
	 * plants if the box is unticked later.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if(enabled==false)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		refreshCustomerSelection();
	}
	
	/**
	 * Sets the customer search filters from the plant pair. A plant ID of 0 plus the default
	 * business-unit filter is used when a plant is missing or the two plants differ. Only when
	 * both plants are the same plant are the searches limited to that plant's ID, with the
	 * business-unit filter turned off.
	 */
	private void refreshCustomerSelection()
	{
		if(cmbFromPlant.getSelectedItem()==null || cmbToPlant.getSelectedItem()==null)
		{
			srfFromCustomer.setFilterPlant(0);
			srfToCustomer.setFilterPlant(0);
			srfFromCustomer.setFilterForDefaultBU(true);
			srfToCustomer.setFilterForDefaultBU(true);
			return;
		}
		
		// For example, plant A in both combos limits both searches to A's ID. A to B falls to the
		// else branch, with no plant filter.
		if(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()))
		{
			srfFromCustomer.setFilterPlant(((Plant)cmbFromPlant.getSelectedItem()).getID());
			srfToCustomer.setFilterPlant(((Plant)cmbFromPlant.getSelectedItem()).getID());
			srfFromCustomer.setFilterForDefaultBU(false);
			srfToCustomer.setFilterForDefaultBU(false);
		}else
		{
			srfFromCustomer.setFilterPlant(0);
			srfToCustomer.setFilterPlant(0);
			srfFromCustomer.setFilterForDefaultBU(true);
			srfToCustomer.setFilterForDefaultBU(true);
		}
	}
	
	/**
	 * Disabling clears any typed route numbers, so stale text cannot reach actionOk when the box
	 * is unticked again.
	 */
	private void setRouteSelectionEnabled(boolean enabled)
	{
		if(enabled==false)
		{
			txtRouteMin.clearField();
			txtRouteMax.clearField();
		}
		txtRouteMin.setEnabled(enabled);
		txtRouteMax.setEnabled(enabled);
	}
	
	/**
	 * Radio model for the report layout. Values 0 to 3 match the captions in order: plant, depot,
	 * route, customer. The selected value is passed unchanged as PARAM_LAYOUT.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel
	{
		LayoutRBBtnGroup()
		{
			optionValues=new int[4];
			optionText=new String[4];
			for(int i=0;i<optionValues.length;i++)optionValues[i]=i;
			optionText[0]=res.getString("rbPlant");
			optionText[1]=res.getString("rbDepot");
			optionText[2]=res.getString("rbRoute");
			optionText[3]=res.getString("rbCustomer");
		}
	}
	
	@Override
	public void initializeMainPanel() throws Exception
	{
		// Loaded before any component, because every caption below is read from it.
		res=ABSResourceBundle.getBundle("ReportQuitServiceSummaryForm_Res");
		
		lblFromDate=new JLabel();
		lblFromDate.setText(res.getString("lblFrom_Date"));
		dfFromDate=new JABSDateField();
		dfFromDate.setNotNull(true);
		lblToDate=new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate=new JABSDateField();
		dfToDate.setNotNull(true);
		
		
		//@ Plant selection components
		lblFromPlant=new JLabel();
		lblFromPlant.setText(res.getString("lblFrom_Plant"));
		cmbFromPlant=PlantComboBox.createComboBox(false);
		cmbFromPlant.refresh(null);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change of the from plant rebuilds the depot lists and customer filters through
		// checkPlantSelection.
		cmbFromPlant.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				checkPlantSelection();
			}
		});
		
		lblToPlant=new JLabel();
		lblToPlant.setText(res.getString("lblTo"));
		cmbToPlant=PlantComboBox.createComboBox(false);
		cmbToPlant.refresh(null);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				checkPlantSelection();
			}
		});
		// The same plant-dependent refresh runs when the to plant changes.
		linkFromToField(cmbFromPlant, cmbToPlant);
		
		cbAllPlants=new JABSCheckBox();
		cbAllPlants.setText(res.getString("cbAll"));
		// Toggling "all plants" resets the plant range, then re-applies the depot and customer
		// state for the new plant pair.
		cbAllPlants.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
			 setPlantSelectionEnabled(!cbAllPlants.isSelected());
			 checkPlantSelection();
			}
		});
		
		//@ Depot selection components
		lblFromDepot=new JLabel();
		lblFromDepot.setText(res.getString("lblFrom_Depot"));
		cmbFromDepot=DepotComboBox.createComboBox();
		cmbFromDepot.setNotNull(true);
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The depot lists are filled once at build time, and refreshDepotSelection refills them
		// whenever the depot range is enabled.
		cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
		
		lblToDepot=new JLabel();
		lblToDepot.setText(res.getString("lblTo"));
		cmbToDepot=DepotComboBox.createComboBox();
		cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
		cmbToDepot.setNotNull(true);
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromDepot, cmbToDepot);
		
		cbAllDepots=new JABSCheckBox();
		cbAllDepots.setText(res.getString("cbAll"));
		cbAllDepots.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Unticking refreshes the depot lists through setDepotSelectionEnabled, so they
				// reflect the current plants.
				setDepotSelectionEnabled(!cbAllDepots.isSelected());
			}
		});
		
		//@ Route selection components
		lblFromRoute=new JLabel();
		lblFromRoute.setText(res.getString("lblFrom_Route"));
		txtRouteMin=new JABSNumberTextField();
		txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMin.isPositive();
		
		lblToRoute=new JLabel();
		lblToRoute.setText(res.getString("lblTo"));
		txtRouteMax=new JABSNumberTextField();
		txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMax.isPositive();
		
		cbAllRoutes=new JABSCheckBox();
		cbAllRoutes.setText(res.getString("cbAll"));
		cbAllRoutes.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});
		
		
		
		//@ Customer selection components
		lblFromCustomer=new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));
		srfFromCustomer=new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToCustomer=new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer=new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The customer pair is linked like the plant and depot pairs.
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		cbAllCustomers=new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll"));
		cbAllCustomers.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		
		lblMiscellaneousSelection=new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
		
		lblLayout=new JLabel();
		lblLayout.setText(res.getString("lblLayout"));
		// Built from the inner model, so the four radio buttons placed below carry the values 0 to
		// 3.
		btnGroupLayout=new LayoutRBBtnGroup().createABSRBBtnGroup();
		cbPrintSelections=new JABSCheckBox();
		cbPrintSelections.setText(res.getString("cbPrint_Selections"));
		cbPreview=new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Before_Print"));
		
		
		//Display components
		mainPanel=new ABSGridBagPanel();
		
		mainPanel.addComponent(lblFromDate,1,1);
		mainPanel.addComponent(dfFromDate,1,2,1,1);
		mainPanel.addComponent(lblToDate,1,4);
		mainPanel.addComponent(dfToDate,1,5,1,1);
		
		mainPanel.addComponent(lblFromPlant,3,1);
		mainPanel.addComponent(cmbFromPlant,3,2,2,1);
		mainPanel.addComponent(lblToPlant,3,4);
		mainPanel.addComponent(cmbToPlant,3,5,2,1);
		mainPanel.addComponent(cbAllPlants,3,8,3,1);
		
		mainPanel.addComponent(lblFromDepot,4,1);
		mainPanel.addComponent(cmbFromDepot,4,2,2,1);
		mainPanel.addComponent(lblToDepot,4,4);
		mainPanel.addComponent(cmbToDepot,4,5,2,1);
		mainPanel.addComponent(cbAllDepots,4,8,3,1);
		
		mainPanel.addComponent(lblFromRoute,5,1);
		mainPanel.addComponent(txtRouteMin,5,2,2,1);
		mainPanel.addComponent(lblToRoute,5,4);
		mainPanel.addComponent(txtRouteMax,5,5,2,1);
		mainPanel.addComponent(cbAllRoutes,5,8,3,1);
		
		mainPanel.addComponent(lblFromCustomer,6,1);
		mainPanel.addComponent(srfFromCustomer,6,2,2,1);
		mainPanel.addComponent(lblToCustomer,6,4);
		mainPanel.addComponent(srfToCustomer,6,5,2,1);
		mainPanel.addComponent(cbAllCustomers,6,8,3,1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1,10,1,2);
		
		mainPanel.addComponent(lblLayout,8,1);
		mainPanel.addComponent(btnGroupLayout.getRBButton(0),8,2);
		mainPanel.addComponent(btnGroupLayout.getRBButton(1),9,2);
		mainPanel.addComponent(btnGroupLayout.getRBButton(2),10,2);
		mainPanel.addComponent(btnGroupLayout.getRBButton(3),11,2);
		mainPanel.addComponent(cbPrintSelections,8,5,3,1);
		mainPanel.addComponent(cbPreview,9,5,3,1);
		
		
		// Runs last because it touches every checkbox, combo, field and the radio group created
		// above.
		fillDefaults();
		
	}
	
	/* (non-Javadoc)
	 * @see obvatia.forms.ABSReportFormSelectionDialog#actionOk()
	 */
	@Override
	public boolean actionOk()
	{
		// Checks in order dates, plants, depots, customers and routes. The first failure shows an
		// error and returns false without starting the report. It returns true only after the
		// worker thread has started.
		Date fromDate=null;
		Date toDate=null;

		
		//check minimal date
		if(dfFromDate.getDate()==null)
		{
			JOptionPane.showMessageDialog(
					this, 
					res.getString("msgMinimum_Date"), 
					res.getString("msgError")
					,JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// getSQLDate is read only after the null check has passed.
		fromDate=dfFromDate.getSQLDate();

		//check maximal date
		if(dfToDate.getDate()==null || fromDate.after(dfToDate.getSQLDate()))
		{
			JOptionPane.showMessageDialog(
					this, 
					res.getString("msgMaximum_Date"), 
					res.getString("msgError")
					,JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A to date equal to the from date passes, because after() is false for equal dates, so a
		// one-day range is allowed.
		toDate=dfToDate.getSQLDate();
		

		//plant selection
		String minPlant;
		String maxPlant;
		if(!cbAllPlants.isSelected())
		{
			if(cmbFromPlant.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMinimum_Plant"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPlant=((Plant)cmbFromPlant.getSelectedItem()).getCode();
			if(cmbToPlant.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Plant"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlant=((Plant)cmbToPlant.getSelectedItem()).getCode();
			// Plant codes are compared as strings. From "B" to "A" is refused, while "A" to "A"
			// selects a single plant.
			if(minPlant.compareTo(maxPlant)>0)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Plant1"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else
		{
			// With "all plants", a single space and "ZZZZZZ" are sent as the lower and upper code
			// bounds in place of real plant codes.
			minPlant=" ";
			maxPlant="ZZZZZZ";
		}
		
		//depot selection
		String minDepot;
		String maxDepot;
		if(!cbAllDepots.isSelected())
		{
			if(cmbFromDepot.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMinimum_Depot"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepot=((Depot)cmbFromDepot.getSelectedItem()).getCode();
			if(cmbToDepot.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Depot"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepot=((Depot)cmbToDepot.getSelectedItem()).getCode();
			// The same string ordering rule applies to depot codes as to plant codes.
			if(minDepot.compareTo(maxDepot)>0)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Depot1"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else
		{
			// Wide bounds used for "all depots", like the plant ones, but with a twelve-character
			// upper bound.
			minDepot=" ";
			maxDepot="ZZZZZZZZZZZZ";
		}	
		
		
		//customer selection
		long minCustomer;
		long maxCustomer;
		if(!cbAllCustomers.isSelected())
		{
			if(srfFromCustomer.getPersistentObject()==null)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMinimum_Customer"),
						res.getString("Error")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomer=((Customer)srfFromCustomer.getPersistentObject()).getNumber();
			if(srfToCustomer.getPersistentObject()==null)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Customer"), 
						res.getString("Error")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomer=((Customer)srfToCustomer.getPersistentObject()).getNumber();
			// Customers are compared by number, not code, so from 100 to 50 is refused.
			if(maxCustomer<minCustomer)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Customer1"), 
						res.getString("Error")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else
		{
			// "All customers" becomes the numeric range 0 to 999999999999.
			minCustomer=0;
			maxCustomer=999999999999l;
		}	
		
		//route selection
		long minRoute;
		long maxRoute;
		if(!cbAllRoutes.isSelected())
		{
			// Emptiness is checked before getValue is read, so a blank route field gives a message
			// rather than a value.
			if(txtRouteMin.getText().equals(""))
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMinimum_Route"), 
						res.getString("Error")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(txtRouteMax.getText().equals(""))
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Route"), 
						res.getString("Error")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRoute=txtRouteMin.getValue();
			maxRoute=txtRouteMax.getValue();
			if(minRoute>maxRoute)
			{
				JOptionPane.showMessageDialog(
						this, 
						res.getString("msgMaximum_Route1"), 
						res.getString("msgError")
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else
		{
			// "All routes" becomes the range 0 to 999999.
			minRoute=0;
			maxRoute=999999;
		}
		
		//miscellaneous
		int layout=btnGroupLayout.getSelectedValue();
		
		boolean printSelections=cbPrintSelections.isSelected();
		boolean preview=cbPreview.isSelected();
		
		// The report language is the user's current language when its translate-description flag
		// is set. Otherwise it is the language of the current business unit's plant.
		Language language=null;
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			language=ABSSettings.getCurrentLanguage();
		else
			language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		
		try{
			// Reloads the chosen language by ID through the customer manager. If that fails, the
			// error is handled and the object picked above is kept.
			language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		}catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		// Only the language code travels to the report thread.
		String languageCode=language.getCode();
		

	try{
		// All validated values are copied into the thread, so the report runs off the event thread
		// and does not read the dialog's fields again.
		new MyThread(fromDate,toDate,minPlant,maxPlant,minDepot,maxDepot,minRoute,maxRoute,
				minCustomer, maxCustomer,layout,printSelections,preview,languageCode).start();
		return true;
	}catch(Exception e)
	{
		ExceptionHandler.handle(e);
	}
	// Reached only when creating or starting the thread threw.
	return false;
	
	}
	
	 /**
	  * Called from the plant listeners. It re-applies the depot and customer range state so both
	  * follow the current plant pair.
	  */
	 public void checkPlantSelection() 
	 {
		setDepotSelectionEnabled(!cbAllDepots.isSelected());
		setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
	  }
	
	/**
	 * Worker that fills the report parameters and prints. Its fields are a snapshot taken in
	 * actionOk.
	 */
	private class MyThread extends Thread
	{
		Date fromDate;
		Date toDate;
		String minPlant;
		String maxPlant;
		String minDepot;
		String maxDepot;
		long minRoute;
		long maxRoute;
		long minCustomer;
		long maxCustomer;
		boolean printSelections;
		boolean preview;
		int layout;
		
		String languageCode;
		
		MyThread(Date fromDate, Date toDate, String minPlant, String maxPlant,
				String minDepot, String maxDepot, long minRoute,
				long maxRoute, long minCustomer, long maxCustomer,
				int layout, boolean printSelections, boolean preview,
				String languageCode)
			throws RemoteException
		{
			// As a daemon, this thread does not keep the JVM alive if the application exits while
			// a report is running.
			setDaemon(true);
			this.fromDate=fromDate;
			this.toDate=toDate;
			this.minPlant=minPlant;
			this.maxPlant=maxPlant;
			this.minDepot=minDepot;
			this.maxDepot=maxDepot;
			this.minRoute=minRoute;
			this.maxRoute=maxRoute;
			this.minCustomer=minCustomer;
			this.maxCustomer=maxCustomer;
			this.layout=layout;
			this.printSelections=printSelections;
			this.preview=preview;
			this.languageCode = languageCode;
		}
		
		@Override
		public void run()
		{
			try
			{
				ReportEngineNew ren=new ReportEngineNew(reportName);
				//=============Parameters
				
				// start dates of the six preceding periods of the same length
				Date minDateP1 = ABSUtil.getDatePlusDays(fromDate, (-1*(ABSUtil.getDaysBetween(toDate, fromDate)+1))  );
				// Each step subtracts getDaysBetween(toDate, fromDate)+1 days from the previous
				// start. For example, if that call returns 6 for the 1st to the 7th, the range
				// spans 7 days: P1 starts 7 days before fromDate, P2 14 days before, and so on to
				// P6, 42 days before.
				Date minDateP2 = ABSUtil.getDatePlusDays(minDateP1, (-1*(ABSUtil.getDaysBetween(toDate, fromDate)+1)));
				Date minDateP3 = ABSUtil.getDatePlusDays(minDateP2, (-1*(ABSUtil.getDaysBetween(toDate, fromDate)+1)));
				Date minDateP4 = ABSUtil.getDatePlusDays(minDateP3, (-1*(ABSUtil.getDaysBetween(toDate, fromDate)+1)));
				Date minDateP5 = ABSUtil.getDatePlusDays(minDateP4, (-1*(ABSUtil.getDaysBetween(toDate, fromDate)+1)));
				Date minDateP6 = ABSUtil.getDatePlusDays(minDateP5, (-1*(ABSUtil.getDaysBetween(toDate, fromDate)+1)));
			
				// String.valueOf on java.sql.Date gives the yyyy-mm-dd form. All parameters are
				// passed to the engine as strings.
				ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(fromDate));
				ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(toDate));
				
				ren.setParameter("{?PARAM_MIN_DATE_P1}",String.valueOf(minDateP1));
				ren.setParameter("{?PARAM_MIN_DATE_P2}",String.valueOf(minDateP2));
				ren.setParameter("{?PARAM_MIN_DATE_P3}",String.valueOf(minDateP3));
				ren.setParameter("{?PARAM_MIN_DATE_P4}",String.valueOf(minDateP4));
				ren.setParameter("{?PARAM_MIN_DATE_P5}",String.valueOf(minDateP5));
				ren.setParameter("{?PARAM_MIN_DATE_P6}",String.valueOf(minDateP6));
				
				
				ren.setParameter("{?PARAM_MIN_PLANT}",String.valueOf(minPlant));
				ren.setParameter("{?PARAM_MAX_PLANT}",String.valueOf(maxPlant));
				ren.setParameter("{?PARAM_MIN_DEPOT}",String.valueOf(minDepot));
				ren.setParameter("{?PARAM_MAX_DEPOT}",String.valueOf(maxDepot));
				ren.setParameter("{?PARAM_MIN_ROUTE}",String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}",String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomer));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomer));
				
				ren.setParameter("{?PARAM_LAYOUT}",String.valueOf(layout));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(printSelections));
				
				// The business unit and system user are read when the thread runs, not when OK was
				// pressed.
				long buID = ABSSettings.getCurrentBusinessUnit().getID();
				
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(buID));
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}",String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				//=============PrintorPreview
				if(!preview)PrintingEngineManager.getInstance().print(ren);
				else PrintingEngineManager.getInstance().printPreview(ren);
			}catch(Exception e)
			{
				// Failures inside the worker are reported here. By then actionOk has already
				// returned true.
				ExceptionHandler.handle(e);
			}
		}
	}

}//Eof:ReportQuitServiceSummaryForm
