/*
 * Shows one remit batch for editing: header fields for number, date, status, declared total,
 * computed total and payment type, above a table of remittance transactions. load fetches the
 * batch and sets the parent form's access level and mode; mapObjectToScreen fills the fields,
 * decides whether the batch is view-only and then recomputes the total. mapScreenToObject writes
 * the date, total and payment type back, and store sends the object through the billing manager.
 * Every table change re-sums the rows and compares the sum with the declared total, which colours
 * the computed field and enables the parent dialog's Mark Completed button. The integer setting
 * REMITBATCHPAYMENTTYPE controls the payment type combo: 0 hides it, 1 narrows its options and 2
 * locks it and makes it mandatory.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.delivery.Status;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

/**
 * Several methods cast the parent data-entry form to RemitBatchesTable.RemitBatchesDialog, so any
 * other host would raise a ClassCastException in them.
 */
public class JRemitBatch extends JABSPresentationObject
{
	ABSResourceBundle res;

	JLabel lblBatchNumber;
	JLabel lblBatchDate;
	JLabel lblTotalBatchAmount;
	JLabel lblComputed;

	JABSRedisplayField txtStatus;
	JABSTextField txtBatchNumber;
	JABSDateField txtBatchDate;
	JABSRealTextField txtTotalBatchAmount;
	JABSRealTextField txtComputed;

	RemittancesTable remittancesTable;
	/**
	 * Set from the invoice amount decimals of the current business unit's country currency; with 2
	 * decimals both amount fields are built as JABSRealTextField(12, 2).
	 */
	int plantDecimals;
	/**
	 * True only after mapObjectToScreen saw status code "2"; actionCalculateComputed reads it to
	 * keep Mark Completed disabled.
	 */
	boolean completed;
	boolean actionCompleted; // set while marking completed, so the reload is skipped during the save
	/**
	 * The completed status is fetched on the first actionMarkCompleted and reused for later
	 * batches.
	 */
	Status status;

	private JLabel lblPaymentType;
	private JABSOptionsComboBox cmbPaymentType;

	/**
	 * Read once in initialize and left at 0 if the lookup fails, so a failed lookup hides the
	 * payment type combo.
	 */
	private int remitBatchPaymentTypeSystemSetting;
	/**
	 * Stays -1 until load runs, then holds the payment type of the last loaded batch.
	 */
	private int currentRemitBatchPaymentType = -1;

	// access level and mode to restore after a read-only batch was shown
	private int prevAccessLevel = -1;
	/**
	 * Both stay -1 until the first load of a batch whose payment type is not 8, and they are
	 * captured only that once.
	 */
	private int prevMode = -1;


	public JRemitBatch()
	{
		// Starts with an empty RemitBatch, so getCurrentObject has a value before any load.
		setCurrentObject(new RemitBatch());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		RemitBatch rb = (RemitBatch) po;
		txtBatchNumber.setEnabled(false);
		txtBatchNumber.setText(String.valueOf(rb.getBatchNumber()));
		txtBatchDate.setDate(rb.getBatchDate());

		if (rb.getStatus() != null)
		{
			try
			{
				// Shows the description in the current language; if any step of that chain yields
				// null, the catch shows the raw status code instead.
				txtStatus.setText(rb.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			}
			catch (NullPointerException e)
			{
				txtStatus.setText(rb.getStatus().getCode());
			}
		}
		txtTotalBatchAmount.setValue(rb.getTotalAmount());
		txtComputed.setEnabled(false);
		
		cmbPaymentType.setSelectedOption(rb.getPaymentType());
		
		remittancesTable.populate();
		
		completed = false;
		
		// status code "2" means the batch is completed: view only
		if ( ( ( rb.getStatus() != null ) && ( rb.getStatus().getCode().equals( "2" ) ) ) ) {
			completed = true;
			// The parent form's own level is not changed in this branch, so the toolbar is
			// refreshed with level 1 passed explicitly.
			this.setAccessLevel(1);
			this.setMode(3);
			remittancesTable.setAccessLevel(1);
			((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).refreshToolbar(1);
			((RemitBatchesTable.RemitBatchesDialog) getParentDataEntryForm()).btnMarkCompleted.setEnabled(false);
		} else {
			// With no parent yet, the panel keeps its current access level and mode.
			if (getParentDataEntryForm() != null)
			{
				this.setAccessLevel( getParentDataEntryForm().getAccessLevel() );
				this.setMode(getParentDataEntryForm().getMode());
			
				((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).btnMarkCompleted.setEnabled(getParentDataEntryForm().getAccessLevel() != 1 );	
				remittancesTable.setAccessLevel(getParentDataEntryForm().getAccessLevel());
				((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).refreshToolbar();
			}
		}
		
		txtComputed.setEnabled(false );

		// Runs after the access level is settled, because the Mark Completed decision reads
		// completed and the parent's access level.
		actionCalculateComputed();
		
		displayPaymentType();
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		RemitBatch rb = (RemitBatch) po;
		// A batch without a business unit takes the current session's.
		if (rb.getBusinessUnit() == null){
			rb.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());	
		}
		
		// Merchant ID missing...
		if (rb.getBusinessUnit().getMerchantId()==0) {
			try {
				// A merchant id of 0 makes the business unit reload through loadBUforCreditCard;
				// on failure a dialog is shown and the method returns before the date, total and
				// payment type are mapped.
				rb.setBusinessUnit(ProxyAppServer.getInstance().getBillingMgr().loadBUforCreditCard(rb.getBusinessUnit().getID()));
			} catch(Exception e) {
				ExceptionHandler.handleWithDialog(e,res.getString("Credit_ARTransaction"));
				return;	
			}
		}
		
		rb.setBatchDate(txtBatchDate.getSQLDate());
		rb.setTotalAmount(txtTotalBatchAmount.getValue());
		rb.setPaymentType(cmbPaymentType.getSelectedOption());

	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	@Override
	public PersistentObject load(long oID) throws Exception
	{
		// The payment type is recorded before the access decision below, which depends on it.
		RemitBatch rb = ProxyAppServer.getInstance().getBillingMgr().getRemitBatchWithRoute(oID);
		currentRemitBatchPaymentType = rb.getPaymentType();
		
		// batches with payment type 8 are shown read-only; otherwise the saved access level and mode are restored
		if ((prevAccessLevel == -1) && (prevMode == -1) && (currentRemitBatchPaymentType != 8)) {
			// Example: the first load is type 3 with the parent at level 2, mode 1, so those are
			// saved; a type 8 load sets 1/3; the next type 3 load restores 2/1.
			prevAccessLevel = getParentDataEntryForm().getAccessLevel();
			prevMode = getParentDataEntryForm().getMode();
		}
		getParentDataEntryForm().setAccessLevel((currentRemitBatchPaymentType == 8 ? 1 : prevAccessLevel));
		getParentDataEntryForm().setMode((currentRemitBatchPaymentType == 8 ? 3 : prevMode));
		
		return rb;
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	@Override
	public void remove()
	{
		// Removal not supported
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception
	{
		// Persists the current object through the billing manager's genericUpdate.
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	@Override
	public void create() { 
		// Not supported
	}

	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("CashApplication_Res");
		remitBatchPaymentTypeSystemSetting = 0;
		try{
			// Any exception leaves the setting at 0.
			remitBatchPaymentTypeSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("REMITBATCHPAYMENTTYPE");
		}catch(Exception ex){
			remitBatchPaymentTypeSystemSetting = 0;
			// logged only, so the screen still opens
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		lblBatchNumber = new JLabel();
		lblBatchNumber.setText(res.getString("lblBatchNumber_Text"));

		txtBatchNumber = new JABSTextField();
		txtBatchNumber.setMargin(new Insets(0,3,0,0));
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// The disabled text colour is also white because mapObjectToScreen disables this field.
		txtBatchNumber.setBackground( new Color(0,0,128));
		txtBatchNumber.setForeground(Color.white);
		txtBatchNumber.setDisabledTextColor(Color.white);

		lblBatchDate = new JLabel();
		lblBatchDate.setText(res.getString("lblBatchDate_Text"));

		txtBatchDate = new JABSDateField();
		txtBatchDate.setNotNull(true);

		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblTotalBatchAmount = new JLabel();
		lblTotalBatchAmount.setText(res.getString("lblTotalBatchAmount_Text"));

		// Navigates business unit, plant, country and default currency, so the current business
		// unit must be set before the panel is built.
		plantDecimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
		txtTotalBatchAmount = new JABSRealTextField(10 + plantDecimals,plantDecimals);
		txtTotalBatchAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// On leaving the declared total, equal totals turn the computed field green and enable
		// Mark Completed, and unequal totals turn it red and disable it.
		txtTotalBatchAmount.addFocusListener( new FocusListener() {
			public void	focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				if ( txtComputed.getValue() == txtTotalBatchAmount.getValue() ) {
					txtComputed.setBackground( ABSStyleProperties.NEW_GREEN_COLOR);
					((RemitBatchesTable.RemitBatchesDialog) getParentDataEntryForm()).btnMarkCompleted.setEnabled(true);
				} else {
					txtComputed.setBackground( ABSStyleProperties.NEW_RED_COLOR);
					((RemitBatchesTable.RemitBatchesDialog) getParentDataEntryForm()).btnMarkCompleted.setEnabled(false);
				}
			}
		} );

		lblComputed = new JLabel();
		lblComputed.setText(res.getString("lblComputed_Text"));

		txtComputed = new JABSRealTextField(10 + plantDecimals,plantDecimals);
		txtComputed.setEditable(false);
		txtComputed.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		// Each table model change re-sums the rows; with setting 2, adding a row is refused while
		// no payment type is chosen (the 999 option or no selection).
		remittancesTable = new RemittancesTable( this )
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				super.tableChanged(e);
				actionCalculateComputed();
			}
			
			@Override
			protected boolean actionsBeforeAdd() throws Exception
			{
				if(remitBatchPaymentTypeSystemSetting == 2 && (cmbPaymentType.getSelectedOption()==999 || cmbPaymentType.getObjectSelected()==null || cmbPaymentType.getSelectedItem()==null)){
					JOptionPane.showMessageDialog(this, res.getString("Payment_Type_must_be_filled"));
					return false;
				}
				
				return true;
			}

		};
		remittancesTable.setPreferredSize(new Dimension(500, 300));
		
		//Payment Type
		lblPaymentType = new JLabel();
		lblPaymentType.setText(res.getString("lblPaymentType"));
		// PaymentTypeComboModel reads res, so it must be built after res is assigned above.
		cmbPaymentType = new PaymentTypeComboModel().createComboBox();
		lblPaymentType.setLabelFor(cmbPaymentType);
	}

	public void actionCalculateComputed()
	{
		ArrayList data = remittancesTable.getTableModel().getDataArray();
		
		// The combo is updated from the row count before the totals are compared.
		displayPaymentType();
		// An empty table gives a computed total of 0, which is green only when the declared total
		// is also 0; the Mark Completed button is not changed in this branch.
		if ( (data == null) || (data.size() == 0) ) {
			txtComputed.setValue(0.0);
			if ( txtComputed.getValue() == txtTotalBatchAmount.getValue() ) {
				txtComputed.setBackground( ABSStyleProperties.NEW_GREEN_COLOR);
			} else {
				txtComputed.setBackground( ABSStyleProperties.NEW_RED_COLOR);
			}
			
		} else {
			Iterator it = data.iterator();
			// Sums getAmount of every row; rows of 100.00 and 25.50 give a computed total of
			// 125.50.
			double total_amount=0;

			while( it.hasNext() )
			{
				ARTransaction obj = (ARTransaction) it.next();
				double amount = obj.getAmount();
				total_amount += amount;
			}

			txtComputed.setValue(total_amount);		
			if ( txtComputed.getValue() == txtTotalBatchAmount.getValue() ) {
				// The button becomes enabled only if the batch is not completed and the parent's
				// access level is not 1.
				txtComputed.setBackground( ABSStyleProperties.NEW_GREEN_COLOR);
				((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).btnMarkCompleted.setEnabled( (!completed) && (this.getParentDataEntryForm().getAccessLevel() != 1 ) );
				if (currentRemitBatchPaymentType == -1 || currentRemitBatchPaymentType != 8) (((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).btnMarkCompleted).setEnabled( (!completed) && (this.getParentDataEntryForm().getAccessLevel() != 1 ));
			} else {
				txtComputed.setBackground( ABSStyleProperties.NEW_RED_COLOR);
				((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).btnMarkCompleted.setEnabled(false);
				if (currentRemitBatchPaymentType == -1 || currentRemitBatchPaymentType != 8) {
					((RemitBatchesTable.RemitBatchesDialog)getParentDataEntryForm()).btnMarkCompleted.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void jbInit()
	{
		// initialize must run first because the layout below adds the fields it creates.
		this.initialize();
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblBatchNumber,1,1);
		mainPanel.addComponent(txtBatchNumber,1,2,1,1);
		mainPanel.addComponent(lblBatchDate,1,3,1,1);
		mainPanel.addComponent(txtBatchDate,1,4,1,1);
		mainPanel.addComponent(txtStatus,1,5,1,1);
		mainPanel.addComponent(lblTotalBatchAmount,1,6,1,1);
		mainPanel.addComponent(txtTotalBatchAmount,1,7,1,1);
		mainPanel.addComponent(lblComputed,1,8,1,1);
		mainPanel.addComponent(txtComputed,1,9,1,1);
		// The payment type label and combo take row 2 under the header fields.
		mainPanel.addComponent(lblPaymentType,2,1);
		mainPanel.addComponent(cmbPaymentType,2,2,1,1);

		this.setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(mainPanel,BorderLayout.WEST);

		panel.add(northPanel,BorderLayout.NORTH);
		panel.add(remittancesTable,BorderLayout.CENTER);
		this.add(panel,BorderLayout.CENTER);
	}

	// Marks the batch completed and saves it; asks for confirmation if one or more transactions are still open
	public boolean actionMarkCompleted()
	{
		// If another user has completed the batch meanwhile, this returns before any status
		// change.
		if (!reloadRemitBatch(true)) return false;

		// Each exit path below resets actionCompleted, and any reloadRemitBatch call made during
		// the save sees it set.
		actionCompleted = true;
		ArrayList data = remittancesTable.getTableModel().getDataArray();
		Iterator it = data.iterator();
		boolean found = false;
	
		while(it.hasNext())
		{
			ARTransaction at = (ARTransaction) it.next();
			// The loop scans all rows; one open transaction is enough to ask for confirmation.
			if(at.isIsOpen_YN()) found=true;
		}
		if (found)
		{
			int option = JOptionPane.showConfirmDialog(this, res.getString("One_or_more"), res.getString("Mark_Completed"), JOptionPane.YES_NO_OPTION);
			if(JOptionPane.YES_OPTION != option)
			{
				actionCompleted = false;
				return false;
			}
		}

	  	try
		{
			if (status == null)
			{
				// Looks up status code "2" of type "RB", the code mapObjectToScreen treats as
				// completed.
				status = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("RB","2");
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("Status_completed"));
			actionCompleted = false;
			return false;
		}
	
		RemitBatch rb = (RemitBatch) getCurrentObject();
		// The status is put on the current object before actionSave, so the save writes it as
		// completed.
		rb.setStatus(status);
	
		((RemitBatchesTable.RemitBatchesDialog) getParentDataEntryForm()).actionSave();

		actionCompleted = false;
		return true;
	}

	@Override
	protected boolean validateObject()
	{
		// When saving, check the amount entered with the calculated amount and prompt the user if the two are not equal
		if (!super.validateObject()) return false;

		// On a mismatch, Yes copies the computed total into the declared total and No keeps the
		// declared total; in both cases validation goes on.
		if ( txtComputed.getValue() != txtTotalBatchAmount.getValue() )
		{
			int option = JOptionPane.showConfirmDialog(this, res.getString("Total_amount_of_the"), res.getString("Save"), JOptionPane.YES_NO_OPTION);
			if(JOptionPane.YES_OPTION == option)
			{
				txtTotalBatchAmount.setValue(txtComputed.getValue());
			}
		}

		// With setting 2, both option value 999 and option value 0 count as no payment type.
		if(remitBatchPaymentTypeSystemSetting == 2 && (cmbPaymentType.getSelectedOption()== 999 || cmbPaymentType.getSelectedOption()==0)){
			JOptionPane.showMessageDialog(this, res.getString("Payment_Type_must_be_filled"));
			return false;
		}
		
		return true;
	}

	/**
	 * Reloads the remit batch; if it has been completed in the meantime, the screen is refreshed
	 * and saving is refused.
	 * @return false if the batch is already completed
	 */
	public boolean reloadRemitBatch(boolean withDialog)
	{
		// During actionMarkCompleted no reload is made and saving is allowed.
		if (actionCompleted) return true;

		RemitBatch rb = (RemitBatch) getCurrentObject();
		// The current object's stored total is written back to the field in the not-completed
		// branch below.
		double prev_value = rb.getTotalAmount();
	
		try
		{
			// If the load fails, the exception is handled and rb stays the current object, so its
			// own status is checked.
			rb = (RemitBatch) ProxyAppServer.getInstance().getBillingMgr().genericLoad(rb.getID(), RemitBatch.class);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		if (rb.getStatus().getCode().equals("2") )
		{
			// A completed batch replaces the current object and its row in the parent's table; the
			// selected view row is converted to a model row first.
			setCurrentObject(rb);
			if (withDialog) JOptionPane.showMessageDialog(this, res.getString("Save_is_not_allowed1"));

			int row = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTable().getSelectedRow();
			row = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTable().convertViewRowToModelRow(row);
			try
			{
				((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTableModel().updateObject(row, rb);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
			// Pending edits are dropped, so the completed batch is not marked as changed.
			setSomethingChanged(false);
			((RemitBatchesTable.RemitBatchesDialog) getParentDataEntryForm()).btnMarkCompleted.setEnabled(false);
			return false;
		}
		else
		{
			txtTotalBatchAmount.setValue(prev_value);
			return true;
		}
	}
	
	private class PaymentTypeComboModel extends ABSRBBtnGroupModel {
		PaymentTypeComboModel() {
			// Eleven options: values 0 to 9 plus 999 as the empty choice; values 8 and 9 share the
			// same text key.
			optionValues = new int[11];
			optionText = new String[11];
			optionValues[0] = 0;
			optionText[0] = res.getString("Cash");
			optionValues[1] = 1;
			optionText[1] = res.getString("Check");
			optionValues[2] = 2;
			optionText[2] = res.getString("Credit_Card");
			optionValues[3] = 3;
			optionText[3] = res.getString("EFT");
			optionValues[4] = 4;
			optionText[4] = res.getString("EDI"); 
			optionValues[5] = 5;
			optionText[5] = res.getString("Accept_Giro");
			optionValues[6] = 6;
			optionText[6] = res.getString("Automatic_Collection");
			optionValues[7] = 7;
			optionText[7] = res.getString("Pay_By_Customer");
			optionValues[8] = 8;
			optionText[8] = res.getString("Not_Applicable");
			optionValues[9] = 9;
			optionText[9] = res.getString("Not_Applicable");
			optionValues[10] = 999;
			optionText[10] = res.getString("Empty");
		}
	}

	public void displayPaymentType() { 
		// Hiding does not end the method, so the steps below still run with setting 0.
		if (remitBatchPaymentTypeSystemSetting == 0) {
			lblPaymentType.setVisible(false);
			cmbPaymentType.setVisible(false);
		}
		
		// Whether the table has rows decides between restricting the combo and reopening all
		// options.
		boolean isRemittancesGridFilled = (remittancesTable.getTableModel().getRowCount() == 0 ? false : true);
		if (isRemittancesGridFilled) {
			if (remitBatchPaymentTypeSystemSetting == 1) {
				int prevOpt = cmbPaymentType.getSelectedOption();
				// Under setting 1, an empty payment type with rows present disables the combo
				// instead of narrowing it.
				if (prevOpt == 999) {
					cmbPaymentType.setEnabled(false);
				}
				else {
					// only the chosen payment type and the empty option stay selectable
					for(int i=0; i<11; i++) {
						// Every option is hidden for the arguments 0 to 10, then only the chosen
						// value and 999 are shown again.
						cmbPaymentType.setOptionVisible(i, false);
					}
					cmbPaymentType.setOptionVisible(prevOpt, true);
					cmbPaymentType.setOptionVisible(999, true);
					// The previous choice is selected again after the visibility changes.
					cmbPaymentType.setSelectedOption(prevOpt);
				}
			} else if (remitBatchPaymentTypeSystemSetting == 2) {
				cmbPaymentType.setEnabled(false);
			}
		}
		else {
			// With no rows, visibility is set back on for the arguments 0 to 10.
			for(int i=0; i<11; i++) {
				cmbPaymentType.setOptionVisible(i, true);
			}
		}
		
	}

} // end JRemitBatch
