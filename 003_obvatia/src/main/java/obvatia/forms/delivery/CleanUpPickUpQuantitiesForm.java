/*
 * Shows a dialog that collects the bounds for cleaning up pick-up quantities: a pick-up date
 * range, a status, a customer range, an optional department range and distribution point range,
 * and an action. The department row only becomes usable when both customer fields hold the same
 * customer, and the distribution point row only when both department combos hold the same
 * department; the listeners wired in initializeMainPanel and the check and enable helpers keep
 * these rows in that cascade. The status radio group also drives the action group through
 * propertyChange. On confirmation, actionOk checks the input, turns each bound into a number, with
 * -1 where no bound applies, and starts a daemon thread that makes the cleanup call to the
 * delivery manager while a progress window follows it.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The dialog is its own listener for the status radio group, so a change of status can reset and
 * lock the action choice.
 */
public class CleanUpPickUpQuantitiesForm extends ABSSelectionDialog implements PropertyChangeListener{


	/**
	 * Loaded only in initializeMainPanel; the inner radio group models and MyThread read labels
	 * from it, so they must be built after it is loaded.
	 */
	ABSResourceBundle res;
   //***pick up date
	private JABSFaddingLabel lblCustomerSelection;
	private JABSFaddingLabel lblActionSelection;
	private JLabel		  lblFromPickUpDate;
	private JABSDateField dfFromPickUpDate;					//The from date field
	private JABSRedisplayDate txtRedisplayFromPickUpDate;

	private JLabel		  lblToPickUpDate;
	private JABSDateField dfToPickUpDate;					//The to date field
	private JABSRedisplayDate txtRedisplayToPickUpDate;

	//***status
	private JLabel lblStatus;
	private ABSRBBtnGroup btnGroupStatus;

	//***customer
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	//***department
	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	//***distribution point
	private JLabel lblFromDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;

	//***action
	private JLabel lblAction;
	private ABSRBBtnGroup btnGroupAction;

	/**
	 * The first and last customer of the current business unit, kept so the from-customer listener
	 * can tell whether the to-field still holds the default upper bound.
	 */
	Customer minCustomer;
	Customer maxCustomer;



	public CleanUpPickUpQuantitiesForm(Frame f) throws Exception
	{
		super(f);

		// res is assigned only in initializeMainPanel, so that method must already have run by the
		// time the title is read.
		setTitle(res.getString("titleCleanUpPickUp"));

	}

	/**
	 * Puts the form into its starting state: both dates set to today, status 20 (the value paired
	 * with the "rbProcessed" label), action 2 (paired with "rbPhysically_Delete"), the customer
	 * range covering the whole business unit, and both department and distribution point set to
	 * "all" with their combos disabled and cleared.
	 */
	private void fillDefaults()
	{
		//dates
		dfFromPickUpDate.setDate(new Date(System.currentTimeMillis()));
		// Both dates start at today, so the default range is a single day and passes the
		// from-not-after-to check in actionOk.
		dfToPickUpDate.setDate(new Date(System.currentTimeMillis()));

		//status
		btnGroupStatus.setSelectedValue(Integer.parseInt("20"));

		//action
		btnGroupAction.setSelectedValue(2);

		// If the server lookup fails, the error goes to ExceptionHandler and the customer fields
		// stay as they were, but the checkbox and combo defaults below are still applied.
		try{
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
		    maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
		    srfFromCustomer.setPersistentObject(minCustomer);
		    srfToCustomer.setPersistentObject(maxCustomer);
		}catch (Exception e){
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);
		cbAllDistributionPoints.setSelected(true);
		setDepartmentSelectionEnabled(false);
		setDistributionPointSelectionEnabled(false);
	}

	/**
	 * Disabling clears both department combos and cascades to the distribution point row. Enabling
	 * loads the departments of the from-customer and preselects the widest range, first to last.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if(!enabled)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			setDistributionPointSelectionEnabled(false);
		}
		if(enabled)
		{
			// Both combos are loaded for the from-customer only, because checkCustomerSelection
			// enables this row only when the from and to customers are equal.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// The last index is taken from the from-combo's size; this works because both combos
			// were just refreshed with the same customer ID.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);

			// With first and last being the same item, the customer has a single department, so
			// the distribution point row opens at once. Example: with only department A, both
			// combos show A and the points of A are loaded.
			if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())){
					setDistributionPointSelectionEnabled(true);
			}
			else
			{
				setDistributionPointSelectionEnabled(false);
			}
		}

	}

	/**
	 * Mirrors setDepartmentSelectionEnabled one level down: disabling clears both combos, and
	 * enabling loads the points of the from-department and preselects the first and the last.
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

			// Enabling requires a Department selected in the from-department combo; the callers
			// check for that before passing true.
			cmbFromDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}


	/**
	 * Turning the customer range off clears both customer fields and disables and clears all four
	 * department and distribution point combos directly, without going through the two enable
	 * helpers. Turning it on restores the full min-to-max range of the business unit.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if(!enabled)
		{
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			cmbFromDepartment.setEnabled(enabled);
			cmbToDepartment.setEnabled(enabled);
			cmbFromDistributionPoint.setEnabled(enabled);
			cmbToDistributionPoint.setEnabled(enabled);

			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		else
		{
			// Failures go to ExceptionHandler and leave the fields as they were.
			try{
				// These assignments update the fields, so the minCustomer and maxCustomer
				// references used by the from-customer listener match the instances shown in
				// the fields.
				minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
			    maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
			    srfFromCustomer.setPersistentObject(minCustomer);
			    srfToCustomer.setPersistentObject(maxCustomer);
			}catch (Exception e){
				ExceptionHandler.handle(e);
			}
		}
	}


	public void initializeMainPanel() throws Exception
	{
		// Must come first: each label lookup below and the radio group models read from this
		// bundle.
		res = ABSResourceBundle.getBundle("CleanUpPickUpQuantities_Res");

		//***********dates
		lblFromPickUpDate = new JLabel();
    	lblFromPickUpDate.setText(res.getString("lblFromPickUpDate_Text"));
    	dfFromPickUpDate = new JABSDateField();
    	txtRedisplayFromPickUpDate = new JABSRedisplayDate();
    	// Links the display component to its date field; the same is done for the to-date.
    	txtRedisplayFromPickUpDate.setRedisplayFor(dfFromPickUpDate);

    	lblToPickUpDate = new JLabel();
    	lblToPickUpDate.setText(res.getString("lblToPickUpDate_Text"));
    	dfToPickUpDate = new JABSDateField();
    	txtRedisplayToPickUpDate = new JABSRedisplayDate();
    	txtRedisplayToPickUpDate.setRedisplayFor(dfToPickUpDate);

    	//*********status
    	lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        // The status group is built from StatusRBBtnGroup's three options and, through the
        // listener added next, controls which action may be chosen.
        btnGroupStatus = new StatusRBBtnGroup().createABSRBBtnGroup();
        btnGroupStatus.addPropertyChangeListener(this);

    	//*********customers
    	lblCustomerSelection = new JABSFaddingLabel();
    	lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForProcessedBU(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Narrows the range to a single customer when the user moves the from-customer off
				// the first customer while the to-field still holds the untouched last customer.
				// Example: with the range first to last and the user picking customer 500 as from,
				// the to-field is set to 500 as well. The test uses == on maxCustomer, so it only
				// matches the very instance set in fillDefaults or setCustomerSelectionEnabled.
				if(!srfFromCustomer.getSelectedCustomer().equals(minCustomer) &&
						srfToCustomer.getSelectedCustomer()== maxCustomer){
					srfToCustomer.setPersistentObject(srfFromCustomer.getSelectedCustomer());
				}

				// Runs after the possible copy above, so an equal pair of customers opens the
				// department row.
				checkCustomerSelection();
			}
        });

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToPickUpDate_Text"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedBU(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
        });


        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// The checkbox means "all customers", so the fields are enabled only while it is
				// unchecked.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
        });


		//********departments
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// Same narrowing as for customers, by position: if a department other than the
				// first is picked while the to-combo is still on the last entry, the to-combo
				// takes the same department. Example: with A, B and C and the range A to C,
				// picking B as from sets to B, and checkDepartmentSelection then opens the
				// distribution points.
				if(cmbFromDepartment.getSelectedIndex()!=0 &&
					cmbToDepartment.getSelectedIndex() == cmbToDepartment.getModel().getSize()-1)
				{
					cmbToDepartment.setSelectedItem(cmbFromDepartment.getSelectedItem());
				}
				checkDepartmentSelection();
			}

        });

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToPickUpDate_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e){
				checkDepartmentSelection();
			}

		});

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The row is enabled only when "all departments" is unchecked and a from-customer
				// exists, because enabling loads departments for that customer's ID.
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected() && srfFromCustomer.getSelectedCustomer()!=null);
			}
		});


		//*********distributionpoints
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDistributionPoint.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				// Narrows the point range the same way as for departments. There is no further row
				// to cascade to, so no check follows, and the to-combo has no listener of its own.
				if(cmbFromDistributionPoint.getSelectedIndex()!=0 &&
					cmbToDistributionPoint.getSelectedIndex() == cmbToDistributionPoint.getModel().getSize()-1)
				{
					cmbToDistributionPoint.setSelectedItem(cmbFromDistributionPoint.getSelectedItem());
				}
			}

        });

		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToPickUpDate_Text"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("All"));
		cbAllDistributionPoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enabling needs a from-department, since the point list is loaded by that
				// department's ID.
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected() && cmbFromDepartment.getSelectedItem()!=null);
			}
		});

		//**********action
		lblActionSelection = new JABSFaddingLabel();
    	lblActionSelection.setText(res.getString("lblActionSelection_Text"));

		lblAction = new JLabel();
    	lblAction.setText(res.getString("lblActionSelection_Text"));
    	// Two options, values 1 and 2; the one the user can pick depends on the status handled in
    	// propertyChange.
    	btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();


		// Components in one section share the same first coordinate: 1 for dates, 2 for status, 3
		// to 6 for the selection header and rows, 7 to 9 for the action section, with the two
		// action buttons on 8 and 9.
		mainPanel 	= new ABSGridBagPanel();
		mainPanel.addComponent(lblFromPickUpDate,		1,1);
		mainPanel.addComponent(dfFromPickUpDate,		1,2,1,1);
		mainPanel.addFilledComponent(txtRedisplayFromPickUpDate, 1,3,1,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblToPickUpDate,		1,4);
		mainPanel.addComponent(dfToPickUpDate,		1,5,1,1);
		mainPanel.addFilledComponent(txtRedisplayToPickUpDate, 1,6,1,1,GridBagConstraints.HORIZONTAL);

		//status
		mainPanel.addComponent(lblStatus,2,1);
		// The button keys must match the values defined in StatusRBBtnGroup, which are 10, 20 and
		// 30.
		mainPanel.addComponent(btnGroupStatus.getRBButton(Integer.parseInt("10")),2,2);
		mainPanel.addComponent(btnGroupStatus.getRBButton(Integer.parseInt("20")),2,3,2,1);
		mainPanel.addComponent(btnGroupStatus.getRBButton(Integer.parseInt("30")),2,5,2,1);

		//customers
		mainPanel.addFilledComponent(lblCustomerSelection,3,1,6,1,GridBagConstraints.HORIZONTAL);

		//customer-selection
		mainPanel.addComponent(lblFromCustomer,			4,1);
		mainPanel.addComponent(srfFromCustomer,			4,2,2,1);
		mainPanel.addComponent(lblToCustomer,			4,4);
		mainPanel.addComponent(srfToCustomer,			4,5,2,1);
		mainPanel.addComponent(cbAllCustomers,			4,7);

		//department-selection
		mainPanel.addComponent(lblFromDepartment,		5,1);
		mainPanel.addComponent(cmbFromDepartment,		5,2,2,1);
		mainPanel.addComponent(lblToDepartment,			5,4);
		mainPanel.addComponent(cmbToDepartment,			5,5,2,1);
		mainPanel.addComponent(cbAllDepartments,		5,7);

		//distributionpoint-selection
		mainPanel.addComponent(lblFromDistributionPoint,6,1);
		mainPanel.addComponent(cmbFromDistributionPoint,6,2,2,1);
		mainPanel.addComponent(lblToDistributionPoint,	6,4);
		mainPanel.addComponent(cmbToDistributionPoint,	6,5,2,1);
		mainPanel.addComponent(cbAllDistributionPoints, 6,7);

		//action
		mainPanel.addFilledComponent(lblActionSelection,7,1,7,1,GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblAction,				8,1);
		mainPanel.addComponent(btnGroupAction.getRBButton(1),	8,2,2,1);
		mainPanel.addComponent(btnGroupAction.getRBButton(2),	9,2,2,1);

		// Called last because it writes into every component built above.
		fillDefaults();
	}

	/**
	 * Keeps the action consistent with the status: only status 10 (the "rbOutstanding" option)
	 * allows a choice and preselects action 1, while any other status forces action 2 and locks
	 * both buttons.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Reads the group's current value rather than the event, so any property change on the
		// group runs this rule again.
		if(btnGroupStatus.getSelectedValue()== Integer.parseInt("10"))
		{
			 btnGroupAction.setSelectedValue(1);
			 btnGroupAction.getRBButton(1).setEnabled(true);
			 btnGroupAction.getRBButton(2).setEnabled(true);

		}
		else
		{
			 // Both buttons are disabled after action 2 is set, so the user cannot switch back
			 // until status 10 is chosen again.
			 btnGroupAction.setSelectedValue(2);
			 btnGroupAction.getRBButton(1).setEnabled(false);
			 btnGroupAction.getRBButton(2).setEnabled(false);
		}
	}

	/**
	 * Fills the shared option arrays of the group model with the status values and their labels;
	 * index order sets the order of the buttons the model creates.
	 */
	private class StatusRBBtnGroup extends ABSRBBtnGroupModel
	{

		StatusRBBtnGroup()
		{
			optionValues = new int[3];
			optionText   = new String[3];

			optionValues[0] = Integer.parseInt("10");
			optionText[0]   = res.getString("rbOutstanding");
			optionValues[1] = Integer.parseInt("20");
			optionText[1]   = res.getString("rbProcessed");
			optionValues[2] = Integer.parseInt("30");
			optionText[2]   = res.getString("rbCancelled");
		}
	}

	/**
	 * Action 1 is labelled by "rbFlag_as_being" and action 2 by "rbPhysically_Delete";
	 * propertyChange and fillDefaults refer to these values.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel
	{
		ActionRBBtnGroup()
		{
			optionValues = new int[2];
			optionText   = new String[2];

			optionValues[0] = 1;
			optionText[0]   = res.getString("rbFlag_as_being");
			optionValues[1] = 2;
			optionText[1]   = res.getString("rbPhysically_Delete");

		}
	}

	/**
	 * Checks the input in order (dates, customers, departments, distribution points), shows an
	 * error and returns false at the first failure, and otherwise starts the cleanup thread and
	 * returns true.
	 */
	public boolean actionOk()
	{
		// -1 is the value for "no bound": it stays when a row is set to "all" or a field is empty,
		// and it is passed to the server unchanged.
		long minCustomerNo = -1;
		long maxCustomerNo = -1;
		long minDepartmentNo = -1;
		long maxDepartmentNo = -1;
		long minDistributionPointNo = -1;
		long maxDistributionPointNo = -1;

		//********get dates
		Date fromPickUpDate = dfFromPickUpDate.getSQLDate();
		Date toPickUpDate = dfToPickUpDate.getSQLDate();

		// Equal dates are allowed; only a from-date after the to-date is rejected. Example: from
		// today to yesterday compares greater than zero and is refused.
		if (fromPickUpDate.compareTo(toPickUpDate) > 0)
		{
			 JOptionPane.showMessageDialog(CleanUpPickUpQuantitiesForm.this,
								res.getString("msgMinimum_pick_up_date"),
								res.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
			 return false;
		}

		//********get customer numbers
		if(!cbAllCustomers.isSelected()){
			// Only the lower customer is required; an empty to-field leaves maxCustomerNo at -1
			// and does not fail the check below.
			if(srfFromCustomer.getSelectedCustomer()!=null){
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			}
			if(srfToCustomer.getSelectedCustomer()!=null){
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			}

			// A customer number of -1 here means the from-field was empty.
			if(minCustomerNo==-1){
				JOptionPane.showMessageDialog(CleanUpPickUpQuantitiesForm.this,
						res.getString("msgMinimum_cust"),res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		//*********get department numbers
		if(!cbAllDepartments.isSelected()){
			if(cmbFromDepartment.getSelectedItem()!=null){
				minDepartmentNo = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			}
			if(cmbToDepartment.getSelectedItem()!=null){
				maxDepartmentNo = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			}
			// Departments and distribution points need both ends, unlike customers, so either one
			// left at -1 fails.
			if(minDepartmentNo==-1 || maxDepartmentNo==-1){
				JOptionPane.showMessageDialog(CleanUpPickUpQuantitiesForm.this,
						res.getString("msgMinimum_dept"),res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		//*********get distributionpoint numbers
		if(!cbAllDistributionPoints.isSelected()){
			if(cmbFromDistributionPoint.getSelectedItem()!=null){
				minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			}
			if(cmbToDistributionPoint.getSelectedItem()!=null){
				maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			}
			if(minDistributionPointNo==-1 || maxDistributionPointNo==-1){
				JOptionPane.showMessageDialog(CleanUpPickUpQuantitiesForm.this,
						res.getString("msgMinimum_dip"),res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		//*********get status
		String statusCode = String.valueOf(btnGroupStatus.getSelectedValue());

		//get action
		int action = btnGroupAction.getSelectedValue();

		// The thread is created and started here, so the dialog returns while the cleanup is still
		// running. The constructor may throw RemoteException, which is reported and gives false.
		try{
			new MyThread(fromPickUpDate,
						 toPickUpDate,
						 minCustomerNo,
						 maxCustomerNo,
						 minDepartmentNo,
						 maxDepartmentNo,
						 minDistributionPointNo,
						 maxDistributionPointNo,
						 statusCode,
						 action).start();
			return true;
		}catch(Exception e){
			ExceptionHandler.handle(e);
			return false;
		}

	}

	/**
	 * While departments are not set to "all" and both customers are filled, the department row
	 * opens only for a single customer. If either field is empty or "all departments" is checked,
	 * nothing changes.
	 */
	public void checkCustomerSelection()
	{
		if(!cbAllDepartments.isSelected() && srfFromCustomer.getSelectedCustomer()!=null &&
				srfToCustomer.getSelectedCustomer()!=null )
		 {
		     if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())){
				 setDepartmentSelectionEnabled(true);
			 }
			 else
			 {
				 setDepartmentSelectionEnabled(false);
			 }
		  }
	}

	/**
	 * Same rule one level down: while distribution points are not set to "all" and both
	 * departments are chosen, the point row opens only when both are the same department.
	 */
	public void checkDepartmentSelection()
	{
		if(!cbAllDistributionPoints.isSelected() && cmbFromDepartment.getSelectedItem()!=null &&
				cmbToDepartment.getSelectedItem()!=null )
		 {


		     if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())){
				 setDistributionPointSelectionEnabled(true);
			 }
			 else
			 {
				 setDistributionPointSelectionEnabled(false);
			 }
		  }
	}

	/**
	 * Carries the checked bounds into a background thread so the remote cleanup call does not
	 * block the dialog; the fields are set once in the constructor and only read in run.
	 */
	private class MyThread extends Thread
	{

		Date fromPickUpDate;
		Date toPickUpDate;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentNo;
		long maxDepartmentNo;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		String statusCode;
		int action;
		/**
		 * Progress window shared with the CallbackThread started in the constructor; run passes
		 * its callback object to the server.
		 */
		JGenerationProgress progress;

		MyThread(Date fromPickUpDate,
				 Date toPickUpDate,
				 long minCustomerNo,
				 long maxCustomerNo,
				 long minDepartmentNo,
				 long maxDepartmentNo,
				 long minDistributionPointNo,
				 long maxDistributionPointNo,
				 String statusCode,
				 int action) throws RemoteException
		{
			// A daemon thread does not keep the JVM alive if the application exits during the
			// cleanup.
			setDaemon(true);

			this.fromPickUpDate = fromPickUpDate;
			this.toPickUpDate   = toPickUpDate;
			this.minCustomerNo  = minCustomerNo;
			this.maxCustomerNo  = maxCustomerNo;
			this.minDepartmentNo= minDepartmentNo;
			this.maxDepartmentNo= maxDepartmentNo;
			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.statusCode     = statusCode;
			this.action         = action;

			// This runs in the constructor, on the thread that calls actionOk, so the progress
			// window and its callback thread exist before run starts.
			progress = new JGenerationProgress(res.getString("titleCleanUpPickUp"), true);
			CallbackObject callbackObj = new CallbackObject(this.hashCode()+"");
			progress.setCallbackObject(callbackObj);

			// The CallbackThread is handed the progress window and the callback object, which is
			// named after this thread's hash code.
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		/**
		 * Makes one remote call; dates are converted with ABSUtil.fromDateToLong and the other
		 * bounds, including any -1, are passed as collected.
		 */
		public void run()
		{
			try{

				ProxyAppServer.getInstance().getDeliveryMgr().cleanUpPickUpQuantities(progress.getCallbackObject(),
																					   ABSUtil.fromDateToLong(fromPickUpDate),
																					   ABSUtil.fromDateToLong(toPickUpDate),
																					   minCustomerNo,
																					   maxCustomerNo,
																					   minDepartmentNo,
																					   maxDepartmentNo,
																					   minDistributionPointNo,
																					   maxDistributionPointNo,
																					   statusCode,
																					   action);
			}
			catch(Exception ex)
			{

	 			// Any failure of the remote call, including a remote error, is shown to the user
	 			// in a dialog with the cleanup failure message.
	 			ExceptionHandler.handleWithDialog(ex, res.getString("msgFailCleanUp"));
			}

		}

	}



}
