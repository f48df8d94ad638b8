/*
 * Collects the inputs for a delivery-details report and prints or previews the report on a
 * background thread. The inputs are a customer, optional department and distribution point ranges,
 * a delivery date, a show level and print options. Choosing a customer allows a department range.
 * The distribution point "All" box can be unticked only when the department range is a single
 * department. Any change higher in that chain resets the lower levels to "All".
 * initializeMainPanel builds the widgets and defaults. actionOk validates them, turns each "All"
 * into the range 0 to 999999, resolves a language code and hands everything to MyThread, which
 * fills the report parameters.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDeliveryDetailsNetIDForm extends ABSReportFormSelectionDialog
{
	/**
	 * Bundle for all labels and messages; it is assigned only in initializeMainPanel, so any use
	 * before that method runs finds it null.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;

	private JLabel lblShowLevel;
	private JLabel lblDeliveryDate;
	private JABSDateField dfDeliveryDate;
	private ABSRBBtnGroup btnGroupLevelsType;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Last customer the cascade was reset for; checkCustomerSelection compares against it so that
	 * a repeated event for the same customer keeps the user's department and distribution point
	 * choices.
	 */
	Customer prevCustomer = null;

	/** Report template name */
	private static final String reportName = "DeliveryDetailsNetID.rpt";

	/**
	 * setTitle reads res, which is assigned only in initializeMainPanel, so that method must
	 * already have run by the time super(f) returns.
	 */
	public ReportDeliveryDetailsNetIDForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleDeliveryDetailsNetIDReport"));
	}

	/**
	 * Puts the dialog into its starting state. Clearing the customer runs checkCustomerSelection
	 * through setCustomerSelectionEnabled, which forces both range levels to "All" and disabled
	 * before the remaining defaults are applied.
	 */
	private void fillDefaults()
	{
		try
		{
			srfCustomer.setPersistentObject(null);
		}catch(Exception e){ExceptionHandler.handle(e);}
		setCustomerSelectionEnabled(true);
		// Value 1 is the customer-level option defined in LevelsTypeRBBtnGroup.
		btnGroupLevelsType.setSelectedValue(1);
		cbSelections.setSelected(true);
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
									hasPrintConfiguration("ReportDeliveryDetailsNetID",
											reportName,
											ABSSettings.getWorkstationSettings());
		// Uses the preview flag stored for this report and template on this workstation, and
		// defaults to preview when no configuration is stored.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

	}

	/**
	 * Radio options for the show level: value 1 is customer level and value 2 is department level.
	 * The same values are used by getRBButton in the layout and sent as PARAM_SHOWLEVEL.
	 */
	private class LevelsTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportDeliveryDetailsNetIDForm_Res");
		LevelsTypeRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0]					= 1;
			optionText[0]						= res.getString("CustomerLevel");

			optionValues[1]					= 2;
			optionText[1]						= res.getString("DepartmentLevel");
		}
	}

	/**
	 * The customer field is only toggled here; the follow-up check runs whether it is enabled or
	 * disabled, so the lower levels always match the current customer.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		srfCustomer.setEnabled(enabled);
		checkCustomerSelection();
	}

	/**
	 * Disabling clears both department boxes and forces distribution points back to "All".
	 * Enabling reloads both boxes for the selected customer's ID and preselects the widest range.
	 * For example, with five departments, "from" gets index 0 and "to" gets index 4.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if(enabled)
		{
			// Without a customer there is nothing to load, so the boxes stay enabled but keep
			// whatever they held.
			if(srfCustomer.getSelectedCustomer()== null)
				return;
			cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
			// Re-evaluates the distribution point level for the newly preselected range; a
			// first-to-last range of more than one department keeps it on "All".
			checkDepartmentSelection();
		}

	}

	/**
	 * Invoked by the customer field's listener and by setCustomerSelectionEnabled. With no
	 * customer, every lower level is locked on "All". With a new customer, the department "All"
	 * box becomes selectable, while distribution points stay locked until a single department is
	 * chosen.
	 */
	public void checkCustomerSelection()
	{
		if(srfCustomer.getSelectedCustomer()== null)
		{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			prevCustomer = null;
			return;
		}
		// Same customer as last time: return without touching the lower levels, so an event that
		// does not change the customer keeps the current ranges.
		if(prevCustomer!=null && prevCustomer.equals(srfCustomer.getSelectedCustomer()))
			return;
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(true);
		setDepartmentSelectionEnabled(false);

		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
		prevCustomer = srfCustomer.getSelectedCustomer();
	}

	/**
	 * Enabling loads both boxes only when a customer and both department ends are set. The query
	 * uses the customer number and department number, unlike the department boxes, which are
	 * loaded by customer ID. As with departments, the widest range is preselected: first entry as
	 * "from", last as "to".
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled)
	{
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);

		if(!enabled)
		{
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}

		if(enabled)
		{
			if(srfCustomer.getSelectedCustomer()== null)
				return;
			if((cmbFromDepartment.getSelectedItem() == null)||(cmbToDepartment.getSelectedItem() == null))
				return;
			cmbFromDistributionPoint.refresh(srfCustomer.getSelectedCustomer().getNumber(),
												((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(srfCustomer.getSelectedCustomer().getNumber(),
												((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}

	/**
	 * Runs on every change of either department box. Both branches below reset distribution points
	 * to "All"; they differ only in whether the user may untick it. That is allowed only when from
	 * and to name the same department, for example 12 to 12 but not 12 to 15.
	 */
	public void checkDepartmentSelection()
	{
		if(cmbFromDepartment.getSelectedItem()==null || cmbToDepartment.getSelectedItem() == null)
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			return;
		}
		if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);
		}
		else
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
	}

	@Override
	public void initializeMainPanel() throws Exception
	{
		// Must be assigned first, because every label below and the constructor's title read from
		// it.
		res = ABSResourceBundle.getBundle("ReportDeliveryDetailsNetIDForm_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setNotNull(true);
		// Each customer change flows into checkCustomerSelection, which resets the department and
		// distribution point levels.
		srfCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}
		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkDepartmentSelection();
			}
		});

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblTo"));

		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The same pairing is applied to the distribution point boxes further down.
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		cmbToDepartment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkDepartmentSelection();
			}
		});

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		// Ticking "All" disables and clears the department boxes. Unticking enables and reloads
		// them for the current customer.
		cbAllDepartments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));

		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblTo"));

		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromDistributionPoint,cmbToDistributionPoint);


		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll"));
		// Same pattern one level down; unticking loads distribution points for the chosen
		// department.
		cbAllDistributionPoints.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});


		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevels_Text"));
		btnGroupLevelsType = new LevelsTypeRBBtnGroup().createABSRBBtnGroup();
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate"));
		dfDeliveryDate = new JABSDateField();

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblCustomer, 			1, 1);
		mainPanel.addComponent(srfCustomer, 		1, 2, 3, 1);

	    mainPanel.addComponent(lblFromDepartment, 2, 1);
	    mainPanel.addComponent(cmbFromDepartment, 2, 2, 3, 1);
	    mainPanel.addComponent(lblToDepartment, 	2, 5);
	    mainPanel.addComponent(cmbToDepartment, 	2, 6, 3, 1);
	    mainPanel.addComponent(cbAllDepartments, 	2, 9, 1 ,1);

	    mainPanel.addComponent(lblFromDistributionPoint, 3, 1);
	    mainPanel.addComponent(cmbFromDistributionPoint, 3, 2, 3, 1);
	    mainPanel.addComponent(lblToDistributionPoint, 	 3, 5);
	    mainPanel.addComponent(cmbToDistributionPoint, 	 3, 6, 3, 1);
	    mainPanel.addComponent(cbAllDistributionPoints, 3, 9, 1, 1);

	    mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 1, 9,  1, 2);

	    mainPanel.addComponent(lblDeliveryDate, 12, 1);
	    mainPanel.addComponent(dfDeliveryDate, 12, 2);

		mainPanel.addComponent(lblShowLevel,	 13, 1);
		mainPanel.addComponent(btnGroupLevelsType.getRBButton(1),	13, 2,2,1);
		mainPanel.addComponent(btnGroupLevelsType.getRBButton(2),	14, 2,2,1);
		mainPanel.addComponent(cbSelections, 		12, 6, 3, 1);
	    mainPanel.addComponent(cbPreview, 		13, 6, 3, 1);

		// Defaults are applied last because fillDefaults and the cascade it triggers use every
		// widget created above.
		fillDefaults();
	}

	@Override
	public boolean actionOk()
	{
		long customerNo;
   	long minDepartmentCode;
   	long maxDepartmentCode;
   	long minDistributionPoint=-1;
   	long maxDistributionPoint=-1;
   	int levelsType;
   	Date dateDelivery=null;
   	boolean selections;
   	boolean preview;
   	

   	/////////////////////////////
		//Customer
		if(srfCustomer.getSelectedCustomer() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The customer ID, not its number, is what the report receives as PARAM_CUSTOMER_ID.
		customerNo = srfCustomer.getSelectedCustomer().getID();

		/////////////////////////////
		//From Department
		if(!cbAllDepartments.isSelected())
		{
			if(cmbFromDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

			/////////////////////////////
			//To Department
			if(cmbToDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			// Only a reversed range is rejected, for example from 7 to 3; from 7 to 7 passes.
			if(minDepartmentCode > maxDepartmentCode)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartmentMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else //All was selected
		{
			// "All" is expressed as the fixed span 0 to 999999 instead of leaving the report
			// parameter empty.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}

		/////////////////////////////
		//From Distribution Point
		if(!cbAllDistributionPoints.isSelected())
		{
			if(cmbFromDistributionPoint.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_distributionpoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDistributionPoint = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();

			/////////////////////////////
			//To Distribution Point
			if(cmbToDistributionPoint.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDistributionPoint = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			// Same rule as for departments: from 4 to 4 passes, from 9 to 2 is rejected.
			if(maxDistributionPoint<minDistributionPoint)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_distributionpoint1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else //All was selected
		{
			minDistributionPoint = 0;
			maxDistributionPoint = 999999;
		}

		/////////////////////////////
		//Levels Type
		levelsType = btnGroupLevelsType.getSelectedValue();

		/////////////////////////////
		//Expected Delivery Date
		dateDelivery = dfDeliveryDate.getSQLDate();

		// The date is required; it was read just above, so a missing date stops here before any
		// thread starts.
		if(dfDeliveryDate.getSQLDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgReferenceDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		/////////////////////////////
		//Selections
		selections = cbSelections.isSelected();

		/////////////////////////////
		//Preview
		preview = cbPreview.isSelected();

		/////////////////////////////
		//Language
		Language language = null;
		// Uses the user's current language when it translates descriptions; otherwise uses the
		// language of the current business unit's plant.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		//Load the object from the data base
		try
		{
			// Reloads the chosen language by ID from the application server. If the load throws,
			// the object picked above is kept and its code is used as it stands.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		}catch(Exception e){}
		String languageCode = language.getCode();

		try
		{
			MyThread myTh = new MyThread( customerNo,
										  minDepartmentCode, maxDepartmentCode,
										  minDistributionPoint, maxDistributionPoint,
										  levelsType,
										  dateDelivery,
										  selections,
										  preview,
										 languageCode
			);
			myTh.start();
		}catch(Exception e){ExceptionHandler.handle(e);return false;}
		return true;
	}

	/**
	 * Carries a snapshot of the validated dialog values to a separate thread, so building and
	 * printing the report does not run on the calling thread.
	 */
	private class MyThread extends Thread
	{
		long customerNo;

    	long minDepartmentCode;
    	long maxDepartmentCode;

    	long minDistribPoint;
    	long maxDistribPoint;

    	int levelsType;
    	Date dateDelivery;

	    boolean selections;
	    boolean preview;
	    String languageCode;

		MyThread(
				 long customerNo,
				 long minDepartmentCode, long maxDepartmentCode,
				 long minDistribPoint, long maxDistribPoint,
				 int levelsType,
				 Date dateDelivery,
				 boolean selections,
				 boolean preview,
				String languageCode
				 ) throws RemoteException
		{
			super();
			// As a daemon thread it does not keep the JVM running if the application exits while a
			// report is still being produced.
			setDaemon(true);

			this.customerNo = customerNo;

      		this.minDepartmentCode = minDepartmentCode;
      		this.maxDepartmentCode = maxDepartmentCode;

      		this.minDistribPoint = minDistribPoint;
      		this.maxDistribPoint = maxDistribPoint;

		    this.levelsType = levelsType;
        	this.dateDelivery = dateDelivery;

            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;

		}

		@Override
		public void run()
		{
			try
			{
				// Every parameter is passed as a string. The SQL date becomes its yyyy-mm-dd text,
				// and the flags become "true" or "false".
				ReportEngineNew ren = new ReportEngineNew(reportName);

				ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerNo));

				ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(maxDepartmentCode));

				ren.setParameter("{?PARAM_FROM_DISTRIBPOINT}", String.valueOf(minDistribPoint));
				ren.setParameter("{?PARAM_TO_DISTRIBPOINT}", String.valueOf(maxDistribPoint));

				ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(dateDelivery));

				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(levelsType));

				// The business unit is read when the thread runs, not when the dialog was
				// confirmed.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
				
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

				
				// Sends the report straight to the printer unless the preview box was ticked; any
				// failure is passed to ExceptionHandler rather than back to the dialog.
				if(preview == false)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);

			}catch(Exception e){ExceptionHandler.handle(e);}
		}

	}
}
