/*
 * Dialog that collects a delivery date, an optional reason code, a reference, fixed-amount and
 * update-rent options, an adjustment reason, a loan end date and a product scope. It then asks the
 * application server's delivery manager to add zero lines for one distribution point and customer.
 * initializeMainPanel reads server settings that decide which fields appear and what they default
 * to. The reason code combo, the update-rent check box and the adjustment reason combo all lead
 * into enableEndDate, which shows or hides the end date. actionOk validates the input, makes the
 * server call behind a progress bar, and leaves okPressed and returnData for the caller to read.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AddZeroLinesForm extends ABSSelectionDialog
{
	ABSResourceBundle res;
	JLabel lblDate;
	JABSDateFieldDelivery dfDeliveryDate;
	JLabel  lblReasonCode;
	ReasonCodeComboBox cmbReasonCode;
	JLabel     lblReference;
	JABSStringTextField txtReference;
	JABSCheckBox cbFixedAmount;
	JABSCheckBox      cbUpdateRentQty;
	JLabel  lblAdjustmentReason;
	ReasonCodeComboBox cmbAdjustmentReason;
	JLabel              lblEndDate;
	JABSDateField        dfEndDate;

	ABSRBBtnGroup    btnGroupAddProduct;
	JLabel          lblAddProducts;

	JABSOKButton btnOk;
	JABSCancelButton   btnCancel;

	Date deliveryDate;
	String     reference;
	boolean    fixedAmount;
	/**
	 * -1 stands for no selection, so reason codes are compared by ID to skip events that re-select
	 * the same item.
	 */
	long       lastValueforCmbReasonCode;//last selected value for comboBox note: -1 => null
	public boolean okPressed;
	long distributionpoint_id;
	long customer_id;
	/**
	 * Holds the DeliveryVariations objects returned by addZeroLines after actionOk, each already
	 * carrying the dialog's rent, adjustment and end-date choices; stays null until a server call
	 * succeeds.
	 */
	public java.util.ArrayList returnData = null;
	
	protected JABSSelectDeliveryDateField dfPanel;
	private Department department;
	private boolean delVariationFixedQty;			// Delivery Variations Fixed Qty setting
	private boolean isDefaultDelVariationFixedQty;	// Delivery Variations Fixed Qty setting used as default
	/**
	 * Number of days added to the delivery date to prefill the loan end date; 0 if the settings
	 * could not be read.
	 */
	private int ssDefaultDaysForLoan;
	/**
	 * When true, the prefilled end date stays editable; when false, it is locked to delivery date
	 * plus the default days.
	 */
	private boolean isDefaultSSDefaultDaysForLoan;
	private int ssDeliveryVarReasonCode;
	/**
	 * Static, so it is shared by every instance and reloaded each time initializeMainPanel runs.
	 */
	private static boolean hasRELATEDLOANBILLING = false;
	// parent of the wait bar
	private JFrame parentFrame; 
	
	/**
	 * Setting value 0, 1 or 2 that picks the default product-scope radio button and whether the
	 * user may change it.
	 */
	private int allowAllProdDelVar;
	private boolean isallowAllProdDelVarUsedDefault;

	// whether this is an additional delivery (RQA)
	boolean addRQA = false;

	/** Default constructor*/
	public AddZeroLinesForm()
	{
		// The -1 IDs mean no distribution point or customer is known yet.
		this(MainFrame.getInstance(),-1,-1);
	}
	public AddZeroLinesForm(JFrame frame,long distributionpoint_id,long customer_id)
	{
		super(frame==null?MainFrame.getInstance():frame);
		parentFrame = frame==null?MainFrame.getInstance():frame;
		this.distributionpoint_id=distributionpoint_id;
		this.customer_id=customer_id;
		// res and dfDeliveryDate are only assigned in initializeMainPanel, so they must already be
		// set by the time the super constructor returns.
		this.setTitle(res.getString("Title1"));
		dfDeliveryDate.requestFocus();
	}

	public AddZeroLinesForm(JFrame frame,long distributionpoint_id, Department department)
	{
		this(frame, distributionpoint_id, department, false);
	}

	/**
	 * Passes the department's customer ID to the base constructor, then points the date field at
	 * that customer, department and distribution point before asking it for a starting date.
	 */
	public AddZeroLinesForm(JFrame frame,long distributionpoint_id, Department department, boolean addRQA)
	{
		this(frame,distributionpoint_id,department.getCustomer().getID());
		this.department = department;
		dfDeliveryDate.setCustomerID(customer_id);
		dfDeliveryDate.setDepartmentID(department.getID());
		dfDeliveryDate.setDistributionPointID(this.distributionpoint_id);
		dfDeliveryDate.setDate(dfDeliveryDate.getFirstDeliveryAndVisitOrMovedInDate());
		this.addRQA = addRQA;
	}
	
	@Override
	public void initializeMainPanel()
	{
		// If any of these reads fails, the catch falls back to safe defaults: fixed quantity
		// unticked but editable, no reason code combo, and no default loan days.
		try
		{
			delVariationFixedQty = ((Boolean)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(),"DELIVERYVARIATIONFIXEDQTY")).booleanValue();
			isDefaultDelVariationFixedQty = ProxyAppServer.getInstance().isSettingUsedAsDefault("DELIVERYVARIATIONFIXEDQTY");
			ssDeliveryVarReasonCode = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYVARREASONCODE");
			ssDefaultDaysForLoan = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTDAYSFORLOAN");
			isDefaultSSDefaultDaysForLoan = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTDAYSFORLOAN");
		}
		catch(Exception ex)
		{
			delVariationFixedQty = false;
			isDefaultDelVariationFixedQty = true;
			ssDeliveryVarReasonCode = 0;
			ssDefaultDaysForLoan = 0;
			isDefaultSSDefaultDaysForLoan = false;
		}
		try 
		{
			hasRELATEDLOANBILLING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RELATEDLOANBILLING");
		}
		catch (Exception e)
		{
			hasRELATEDLOANBILLING =false;
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		dfDeliveryDate = new JABSDateFieldDelivery();
		dfPanel = new JABSSelectDeliveryDateField(4);
		// Replaces the field created above with the one inside dfPanel, so the panel placed in the
		// layout is the same field that gets the listeners and checks.
		dfDeliveryDate = dfPanel.getDateField();
		// Check stops only when the route obligated setting is on
		boolean isRouteObligated = false;
		try
		{
			isRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			isRouteObligated = false;
		}
		dfDeliveryDate.setCheckStops(isRouteObligated);
		dfDeliveryDate.setNotNull(true);
		dfDeliveryDate.setOnlyDepartmentDays(true);
		lblDate.setLabelFor(dfDeliveryDate);
		dfDeliveryDate.addDateChangeListener(new DateChangeListener(){
			@Override
			public void dateChanged(DateChangeEvent e)
			{
				// Recomputes the end date only while it is shown, and only when it is editable or
				// the loan-days setting is not the default, so a locked end date keeps following
				// the delivery date.
				if(dfDeliveryDate.getSQLDate() != null && dfEndDate.isVisible() && (dfEndDate.isEnabled() || !isDefaultSSDefaultDaysForLoan))
					dfEndDate.setDate(ABSUtil.getDatePlusDays(dfDeliveryDate.getSQLDate(),ssDefaultDaysForLoan));
			}});

		lastValueforCmbReasonCode=-1;
		// Show the reason code combo only when the setting is set
		if(ssDeliveryVarReasonCode != 0)
		{
			lblReasonCode = new JLabel();
			lblReasonCode.setText(res.getString("ReasonCode"));
			cmbReasonCode = ReasonCodeComboBox.createComboBox(false,"DeliveryVariations");
			// The combo is filled before its listeners are added, so filling it cannot fire
			// handlers that use cbUpdateRentQty and cmbAdjustmentReason, which do not exist yet.
			cmbReasonCode.refreshForDeliveryVariationsRC(-1,false);
			cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblReasonCode.setLabelFor(cmbReasonCode);
			cmbReasonCode.addActionListener(new java.awt.event.ActionListener(){
				@Override
				public void actionPerformed(java.awt.event.ActionEvent ev)
				{
					//Remember the selected reason code to react only to real changes
					ReasonCode reasonCodeSelected = (ReasonCode)cmbReasonCode.getSelectedItem();
					// Acts only on real changes: from a code to null, or to a code with a
					// different ID. Re-selecting the same code does nothing.
					if((reasonCodeSelected == null && lastValueforCmbReasonCode != -1) ||
							(reasonCodeSelected != null && lastValueforCmbReasonCode != reasonCodeSelected.getID()))
					{
						lastValueforCmbReasonCode = (reasonCodeSelected==null? -1 : reasonCodeSelected.getID());
						// Inventory triggers 1, 2 and 3 force update rent quantity and copy the
						// code into the adjustment combo. Any other trigger, or no selection,
						// clears both, and enableEndDate then reacts to the new adjustment reason.
						if(reasonCodeSelected != null && (reasonCodeSelected.getInventoryTrigger() == 1 || reasonCodeSelected.getInventoryTrigger() == 2 || reasonCodeSelected.getInventoryTrigger() == 3))
						{	
							//If inventory trigger of 1, 2 or 3 is selected, select the update rent quantity check box and
							//select the reason code in the adjustment reason combo
							cbUpdateRentQty.setSelected(true);
							cmbAdjustmentReason.refreshExtraObjectAndSelect(reasonCodeSelected);
						}
						else
						{
							resetReasonCodeDependentFields();
						} 
						enableEndDate();
					}
				}});
			cmbReasonCode.addItemListener(new java.awt.event.ItemListener()
			{
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					// Covers clearing the combo to no selection, where the deselect event still
					// names the item that was selected before.
					if (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED)
					{
						if(cmbReasonCode.getSelectedItem() == null && e.getItem() != null)
						{
							resetReasonCodeDependentFields();
						}
					}
				}});
		}
		lblReference = new JLabel();
		lblReference.setText(res.getString("lblReference_Text"));
		txtReference = new JABSStringTextField();
		txtReference.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtReference.setNoOfChars(15);

		cbFixedAmount = new JABSCheckBox();
		cbFixedAmount.setText(res.getString("cbFixedAmount_Text"));
		cbFixedAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbFixedAmount.setSelected(delVariationFixedQty);
		cbFixedAmount.setEnabled(isDefaultDelVariationFixedQty);

		//When the reason code setting is set, update rent quantity follows the inventory trigger of the reason code
		cbUpdateRentQty = new JABSCheckBox();
		cbUpdateRentQty.setText(res.getString("cbUpdateRent_Text"));
		cbUpdateRentQty.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only without the reason code setting does the check box control the adjustment
				// combo. Unticking it also clears the choice, so a stale reason cannot reach the
				// server result.
				if(ssDeliveryVarReasonCode == 0)
				{
					if(cbUpdateRentQty.isSelected() && cbUpdateRentQty.isEnabled())
						cmbAdjustmentReason.setEnabled(true);
					else
					{
						cmbAdjustmentReason.setEnabled(false);
						cmbAdjustmentReason.setSelectedItem(null);
					}
				}
				enableEndDate();
			}
		});

		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(false);
		lblEndDate.setLabelFor(dfEndDate);

		//Hidden when the reason code setting is set, the adjustment reason then comes from the selected reason code
		lblAdjustmentReason = new JLabel();
		lblAdjustmentReason.setText(res.getString("lblAdjustmentReason_Text"));
		cmbAdjustmentReason = ReasonCodeComboBox.createComboBox(true,"DeliveryVariations");
		cmbAdjustmentReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblAdjustmentReason.setLabelFor(cmbAdjustmentReason);
		cmbAdjustmentReason.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				enableEndDate();
			}});

		// Starts disabled and empty, so the first enableEndDate call hides the end date.
		cmbAdjustmentReason.setEnabled(false);
		cmbAdjustmentReason.setSelectedItem(null);

		lblAddProducts = new JLabel();
		lblAddProducts.setText(res.getString("lblAddProducts_Text"));
		btnGroupAddProduct = new AddPriductRBBtnGroup().createABSRBBtnGroup();
		mainPanel = new ABSGridBagPanel();
		// row moves down after each row, so when the reason code row is added, every later row
		// shifts down by one.
		int row = 1;
		mainPanel.addComponent(lblDate,row,1);mainPanel.addComponent(dfPanel,row++,2);
		if(ssDeliveryVarReasonCode != 0)
		{

			mainPanel.addComponent(lblReasonCode,row,1);mainPanel.addComponent(cmbReasonCode,row++,2);
		}
		mainPanel.addComponent(lblReference,row,1);mainPanel.addFilledComponent(txtReference,row++,2,2,1,2);
		mainPanel.addFilledComponent(cbFixedAmount,row++,2,3,1,2);
		mainPanel.addComponent(cbUpdateRentQty,row++,2);
		mainPanel.addComponent(lblAdjustmentReason,row,1);mainPanel.addComponent(cmbAdjustmentReason,row++,2);
		mainPanel.addComponent(lblEndDate,row,1);mainPanel.addComponent(dfEndDate,row++,2);

		mainPanel.addComponent(lblAddProducts,row,1);
		mainPanel.addFilledComponent(btnGroupAddProduct.getRBButton(1),row++,2,2,1,2);
		mainPanel.addFilledComponent(btnGroupAddProduct.getRBButton(2),row++,2,2,1,2);	
		
		try
		{
			// If this read fails, a fresh dialog keeps 0 and false, so option 2 is selected and
			// the group is disabled. A value other than 0, 1 or 2 leaves the group untouched.
			allowAllProdDelVar = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWALLPRODDELVAR");
			isallowAllProdDelVarUsedDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("ALLOWALLPRODDELVAR");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		if(allowAllProdDelVar == 0)
		{
			btnGroupAddProduct.setSelectedValue(2);
			btnGroupAddProduct.setEnabled(isallowAllProdDelVarUsedDefault);
		}
		else if(allowAllProdDelVar == 1)
		{
			btnGroupAddProduct.setSelectedValue(1);
			btnGroupAddProduct.setEnabled(true);
		}
		else if(allowAllProdDelVar == 2)
		{
			btnGroupAddProduct.setSelectedValue(1);
			btnGroupAddProduct.setEnabled(isallowAllProdDelVarUsedDefault);
		}


		// cbUpdateRentQty is then set only by the reason code listener, and the adjustment reason
		// comes from the chosen reason code.
		if(ssDeliveryVarReasonCode != 0)
		{
			//When the reason code setting is set, hide the adjustment reason and disable update rent quantity
			cbUpdateRentQty.setEnabled(false);
			lblAdjustmentReason.setVisible(false);
			cmbAdjustmentReason.setVisible(false);

		}
		// Sets the initial end-date visibility from the current adjustment reason.
		enableEndDate();



	}
	// Shows the end date only for an adjustment reason with inventory trigger 3
	protected void enableEndDate()
	{
		// The visibility before the change is kept so the dialog is only relaid out and packed
		// when the end-date row appears or disappears.
		boolean prevEndDateVisible = dfEndDate.isVisible();
		boolean enable = true;
		if(cmbAdjustmentReason.getSelectedItem() == null || ((ReasonCode)cmbAdjustmentReason.getSelectedItem()).getInventoryTrigger() != 3)
			enable = false;
		if(enable)
		{
			dfEndDate.setEnabled(true);
			dfEndDate.setNotNull(true);
			lblEndDate.setVisible(true);
			dfEndDate.setVisible(true);
			// Example: with a delivery date and 14 default loan days, the end date is set through
			// ABSUtil.getDatePlusDays with 14, and it stays editable only when the loan-days
			// setting is the default.
			if(dfDeliveryDate.getSQLDate() != null)
			{
				dfEndDate.setDate(ABSUtil.getDatePlusDays(dfDeliveryDate.getSQLDate(),ssDefaultDaysForLoan));
				dfEndDate.setEnabled(isDefaultSSDefaultDaysForLoan);
			}
		}
		else
		{
			dfEndDate.setEnabled(false);
			dfEndDate.setNotNull(false);
			// Clearing the date keeps a hidden end date from reaching the DeliveryVariations
			// objects in actionOk.
			dfEndDate.setDate(null);
			lblEndDate.setVisible(false);
			dfEndDate.setVisible(false);
		}
		if((prevEndDateVisible && !dfEndDate.isVisible())||(!prevEndDateVisible && dfEndDate.isVisible()))
		{
			this.revalidate();
			this.pack();
		}
	}
	private void resetReasonCodeDependentFields()
	{
		cbUpdateRentQty.setSelected(false);
		cmbAdjustmentReason.removeAllItems();
	}
	@Override
	public boolean actionOk()
	{
		// Needs a delivery date, and an end date whenever the end date is shown and enabled;
		// otherwise control falls through to the missing-date message at the end.
		if(dfDeliveryDate.isFilled() && (!dfEndDate.isVisible() || !dfEndDate.isEnabled() || dfEndDate.isFilled()))
		{
			// The end date must come strictly after the delivery date; equal dates are rejected.
			if(dfEndDate.isVisible() && ABSUtil.compareSQLDates(dfDeliveryDate.getSQLDate(),dfEndDate.getSQLDate()) >= 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgEndDateToSmall"));
				return false;
			}
			//Loan lasts at most 84 days
			if(dfEndDate.isVisible() && Math.abs(ABSUtil.getDaysBetween(dfEndDate.getSQLDate(),dfDeliveryDate.getSQLDate())) > 84) //3*28 days
			{
				JOptionPane.showMessageDialog(this, res.getString("msgEndDateDeliveryDate"));
				return false;
			}

			//Reason code is mandatory when the setting is 2
			if(ssDeliveryVarReasonCode == 2 && cmbReasonCode != null &&  cmbReasonCode.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeNotFilled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			//Adjustment reason is mandatory when its combo is shown and enabled
			if(cmbAdjustmentReason.isVisible() && cmbAdjustmentReason.isEnabled() && cmbAdjustmentReason.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgReasonAdjustment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Checks whether the delivery date's weekday is one of the department's delivery days.
			// If not, the user must confirm; any answer other than YES (0), including closing the
			// box, cancels.
			if(department != null && department.getAllDeliveryDays() != null)
			{
				boolean dayFound = false;
				for(int i=0, size = department.getAllDeliveryDays().size() ; i < size ;i++)
				{
					Day day = (Day)department.getAllDeliveryDays().get(i);
					if(day.getDayNumber() == ABSUtil.getABSDayOfWeek(dfDeliveryDate.getSQLDate()))
					{
						dayFound = true;
					}
				}
				if(!dayFound)
				{
					int answer = JOptionPane.showConfirmDialog(this, res.getString("departmentDeliveryDaysWarning"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
					if(answer != 0)
						return false;
				}
			}


			// The reference is only required when the field itself is set as not-null.
			if(txtReference.isNotNull())
				if(!txtReference.isFilled())
				{
					javax.swing.JOptionPane.showMessageDialog(this,res.getString("msgReferenceMandatory"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				}

			okPressed=true;
			deliveryDate=dfDeliveryDate.getSQLDate();
			reference=txtReference.getText();
			fixedAmount=cbFixedAmount.isSelected();
			ReasonCode reasonCode = ((cmbReasonCode != null && cmbReasonCode.getSelectedItem() != null) ? (ReasonCode)cmbReasonCode.getSelectedItem() : null);
			//exclude TM3 when a reason code with an inventory trigger other than 9 is selected
			boolean excludeTM3 = ssDeliveryVarReasonCode !=0 && reasonCode != null && reasonCode.getInventoryTrigger() != 9;
			
			// -1 without the module, 0 with it, and 1 with it when the reason code has inventory
			// trigger 9; the value is passed straight to addZeroLines.
			int plpcToBeSkipped = -1;
			if(hasRELATEDLOANBILLING)
			{
				plpcToBeSkipped = 0;
				if(reasonCode != null && reasonCode.getInventoryTrigger() == 9)
					plpcToBeSkipped = 1;
			}
			
			// Shown before the blocking server call; the finally block disposes of it whether the
			// call succeeds or throws.
			JABSProgressBar progressBar = new JABSProgressBar(parentFrame);
			progressBar.setTitle(res.getString("titleprogressBar"));
			progressBar.setSize(new Dimension(300,50));
			progressBar.validate();
			progressBar.setVisible(true);

			try
			{	
				// a callback object per call gives a unique id, so the progress bar
				// does not update other sessions
				CallbackObject callbackObj = new CallbackObject(""+hashCode());
				progressBar.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressBar,callbackObj);
				callbackThread.start();

				// The product-scope choice is sent as a boolean: true only for radio value 1.
				returnData = ProxyAppServer.getInstance().getDeliveryMgr().addZeroLines(callbackObj,distributionpoint_id,ABSUtil.fromDateToLong(deliveryDate),reference,fixedAmount,ABSSettings.getCurrentBusinessUnit().getID(),customer_id,btnGroupAddProduct.getSelectedValue()==1, excludeTM3, plpcToBeSkipped, reasonCode,addRQA);
				
				// Form values are applied first, then a reason code with trigger 1, 2 or 3
				// overrides update rent and adjustment reason on each result, matching what the
				// reason code listener shows in the form.
				if(returnData != null && !returnData.isEmpty()){
					Iterator it = returnData.iterator();
					DeliveryVariations dv = null;
					while(it.hasNext()){
						dv = (DeliveryVariations) it.next();
						dv.setUpdateRentQty(cbUpdateRentQty.isSelected());
						dv.setAdjustmentReason((ReasonCode)cmbAdjustmentReason.getSelectedItem());
						dv.setEndDate(dfEndDate.getSQLDate());
						if(reasonCode != null)
						{
							dv.setReasonCode(reasonCode);					
							if(reasonCode.getInventoryTrigger() == 1 || reasonCode.getInventoryTrigger() == 2 || reasonCode.getInventoryTrigger() == 3)
							{
								dv.setUpdateRentQty(true);
								dv.setAdjustmentReason(reasonCode);
							}
						}
					}
				}  
			}
			catch(Exception e)
			{
				// Any failure in the call or in post-processing is reported and returns false.
				ExceptionHandler.handle(e);
				return false;
			}
			finally 
			{
				if (progressBar != null)
				{
					progressBar.dispose();
				}
			}


			return true;
		}
		javax.swing.JOptionPane.showMessageDialog(this,res.getString("msgDate_should_be_filled"),res.getString("msgError"),javax.swing.JOptionPane.ERROR_MESSAGE);
		return false;
	}
	/**
	 * Radio model for the product scope, with option value 1 for the first choice and 2 for the
	 * second; actionOk sends value 1 as true.
	 */
	private class AddPriductRBBtnGroup extends obvatia.swing.ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
		AddPriductRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblThisCP");

			optionValues[1] = 2;
			optionText[1] = res.getString("lblPLPC");
		}
	}
}
