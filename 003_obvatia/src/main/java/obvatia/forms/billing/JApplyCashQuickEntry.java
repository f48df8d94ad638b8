/*
 * Lets the user type invoice numbers and applied amounts into an editable table to spread one
 * payment over open charges, then writes the outcome back to the parent apply-cash table model.
 * The setters supply the state: selectedOpenCharges seeds the table, allOpenCharges is the pool
 * that invoice numbers are looked up in, parentModel receives the result and jApplyCash supplies
 * discount settings and is told when the dialog closes. Every cell edit passes through the
 * anonymous table model to setValueAtOpenChargesTable. That method looks up the invoice, fills in
 * its amounts and recomputes the Entered and Difference fields. Select copies the rows into the
 * parent model and closes the dialog, while Cancel only closes it.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.models.billing.OpenChargesTableModel;
import obvatia.models.billing.QuickOpenChargesTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSelectButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel for quick cash application. initialize reads selectedOpenCharges, so
 * setSelectedopenCharges should be called before jbInit runs; jApplyCash must be set before any
 * button press or cell edit.
 */
public class JApplyCashQuickEntry extends JABSPresentationObject {
	//**************************************************************************************************************
	// COMPONENT, VARIABLE DECLARATIONS
	//**************************************************************************************************************
	private ABSResourceBundle res;
	/**
	 * Label and field pairs in the header. Entered and Difference are rewritten after each table
	 * edit and recoloured by displayColor.
	 */
	private JLabel lblBillToCustomer;
    private JABSRedisplayField txtBillToCustomer;
    private JLabel lblReference;
    private JABSRedisplayField txtReference;
    private JLabel lblType;
    private JABSRedisplayField txtType;
    private JLabel lblDate;
    private JABSRedisplayField txtDate;
    private JLabel lblAmount;
    private JABSRedisplayField txtAmount;
    private JLabel lblEntered;
    private JABSRedisplayField txtEntered;
    private JLabel lblDifference;
    private JABSRedisplayField txtDifference;

    private JABSFaddingLabel lblOpenCharges;
	/**
	 * Editable quick-entry table. A row whose ID is -1 is treated as a blank entry row by
	 * findEnteredInvoice, newRow and selectAction.
	 */
	private QuickOpenChargesTable openChargesTabel;
    private JABSSelectButton btnSelect;
    private JABSCancelButton btnCancel;

	/**
	 * Rows preloaded into the table. getAmountSelectedOpenCharges sums them for the first Entered
	 * value.
	 */
	private ArrayList selectedOpenCharges;
	/**
	 * Pool that findInvoice searches when an invoice number is typed.
	 */
	private ArrayList allOpenCharges;
	/**
	 * Receives the result of Select and must be an OpenChargesTableModel, because selectAction
	 * casts it.
	 */
	private IABSTableModel parentModel;
	/**
	 * Working copy produced by the last findInvoice call, or null when no invoice matched.
	 */
	private ARTransaction selectedARTrans = null;

	/**
	 * Supplies cashApplEarlyPayDiscount and settingMaxDiscountCashAppl to setInvoiceAmount and is
	 * notified through actionDeselectQEntry whenever the dialog closes.
	 */
	private JApplyCash jApplyCash;
	/**
	 * Set from the payment's currency in mapObjectToScreen. setInvoiceAmount rounds discounts with
	 * the decimals field, not with the per-row decimals that setValueAtOpenChargesTable computes.
	 */
	NumberFormat nf;      
	int decimals;

//**************************************************************************************************************
// PUBLIC METHODS
//**************************************************************************************************************
	/**
	 * Constructs A <code>JApplyCashQuickEntry</code>
	 */
	public JApplyCashQuickEntry() {
	}    

	/**
	 * Constructs A <code>JApplyCashQuickEntry</code> with the specified mode, access level and parent data entry form
	 * @param mode a integer denoting the mode of the form
	 * @param accessLevel a integer denoting the access level of the form
	 * @param parent a <code>DataEntryFormIC</code> representing the parent form.
	 */		
    public JApplyCashQuickEntry(int mode, int accessLevel, DataEntryFormIC parent) {
        super(mode, accessLevel, parent);
    }

    /**
	 * Sets the Selected Open Charges
	 * @param openCharges a List of the selected openCharges
	 */	
    public void setSelectedopenCharges(ArrayList openCharges) {
        // The list reference is kept as given. initialize and mapObjectToScreen both populate the
        // table from it, and getAmountSelectedOpenCharges sums it.
        this.selectedOpenCharges = openCharges;
    }

    /**
	 * Sets the parent Model
	 * @param parentModel a IABSTableModel of the parent Model
	 */	
    public void setParentModel(IABSTableModel parentModel){
    	// selectAction casts this to OpenChargesTableModel, so any other model type fails there.
    	this.parentModel = parentModel;
    }
    
    /**
	 * Sets the JApplyCash
	 * @param jApplyCash a JApplyCash
	 */	
    public void setJApplyCash(JApplyCash jApplyCash){
    	// actionCloseDialog, selectAction and setInvoiceAmount all dereference this without a null
    	// check.
    	this.jApplyCash = jApplyCash;
    }

    /**
	 * Sets the All Open Charges
	 * @param openCharges a List of the open charges
	 */	
    public void setAllOpenCharges(ArrayList openCharges) {
        // While this is null or empty, findInvoice returns false, so every typed invoice number is
        // reported as not found.
        this.allOpenCharges = openCharges;
    }
//**************************************************************************************************************
// HELPER METHODS
//**************************************************************************************************************
	//--------------------------------------------------------------------------------------------------------------
	// Initializes the Form
    //--------------------------------------------------------------------------------------------------------------
    protected void initialize() {
    	// Every label text and error message below is read by key from this bundle.
    	res = ABSResourceBundle.getBundle("ApplyCashQuickEntry_Res");
    	
    	lblBillToCustomer = new JLabel();
        lblBillToCustomer.setText(res.getString("lblBillToCustomer"));
        txtBillToCustomer = new JABSRedisplayField();
        txtBillToCustomer.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblBillToCustomer.setLabelFor(txtBillToCustomer);

        lblReference = new JLabel();
        lblReference.setText(res.getString("lblReference"));
        txtReference = new JABSRedisplayField();
        txtReference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblReference.setLabelFor(txtReference);

        lblType = new JLabel();
        lblType.setText(res.getString("lblType"));
        txtType = new JABSRedisplayField();
        txtType.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblType.setLabelFor(txtType);
        
        lblDate  = new JLabel();
        lblDate.setText(res.getString("lblDate"));
        txtDate = new JABSRedisplayField();
        txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDate.setLabelFor(txtDate);
        
        lblAmount  = new JLabel();
        lblAmount.setText(res.getString("lblAmount"));
        txtAmount = new JABSRedisplayField();
        txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblAmount.setLabelFor(txtAmount);      
        
        lblEntered  = new JLabel();
        lblEntered.setText(res.getString("lblEntered"));
        txtEntered = new JABSRedisplayField();
        txtEntered.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblEntered.setLabelFor(txtEntered);
        
        lblDifference  = new JLabel();
        lblDifference.setText(res.getString("lblDifference"));
        txtDifference = new JABSRedisplayField();
        txtDifference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDifference.setLabelFor(txtDifference);
        
        lblOpenCharges = new JABSFaddingLabel();
        lblOpenCharges.setText(res.getString("lblOpenCharges"));      
        // The model's setValueAt is overridden without calling the inherited version, so the model
        // never stores the typed value itself. setValueAtOpenChargesTable decides what the row
        // becomes and replaces it through updateObject.
        openChargesTabel = new QuickOpenChargesTable(this, 0){
        	protected IABSTableModel initTableModel(){
		       	return new QuickOpenChargesTableModel(){
		       		public void setValueAt(Object value, int row, int col){
		       			ARTransaction at = (ARTransaction)getObjectAt(row);
		 					JApplyCashQuickEntry.this.setValueAtOpenChargesTable(value, row, col, at);  
		       			}
		       		}; 
        		}
        	};
        	// Sorting is off because the edit handler mixes the view's selected row with model
        	// indices (removeRow(currentRow), currentRow + 1). Those only match while view order
        	// equals model order.
        	openChargesTabel.getTable().setSortingAllowed(false);
        	openChargesTabel.setPreferredSize(ABSGridBagPanel.HUGE_8_FIELD);
        	openChargesTabel.setAccessLevel(0);
        	openChargesTabel.setEnabled(true);
        	openChargesTabel.getTable().setEditingAllowed(true);
        	// selectedOpenCharges may still be null at this point. mapObjectToScreen populates the
        	// table again once the payment is shown.
        	openChargesTabel.populate(selectedOpenCharges);

        
       // ------------------------------------------------------------------------------------------------
       // Initialize Buttons
       //-------------------------------------------------------------------------------------------------    
        btnSelect = new JABSSelectButton(true);
        // Select writes the entered rows into the parent model and closes the dialog.
        btnSelect.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e)
        	{
        		selectAction();
        		}
        	});
        // Cancel closes the dialog without touching the parent model.
        btnCancel = new JABSCancelButton(true);
        btnCancel.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e)
        	{
        		actionCloseDialog();
        	}            
        }); 
    }
    
    //-------------------------------------------------------------------------------------------------
    // BUTTONS Action implementation
    //-------------------------------------------------------------------------------------------------
    public void actionCloseDialog(){
    	// The parent data entry form must be an ApplyCashQuickEntryForm, otherwise the cast on the
    	// next line throws.
    	jApplyCash.actionDeselectQEntry();
 		((ApplyCashQuickEntryForm)getParentDataEntryForm()).getParentDialog().dispose();
    }
    
    
    /**
     * Copies the quick-entry rows into the parent model and then closes the dialog. Each parent
     * row that matches an entered invoice number is selected and gets that row's amounts. Every
     * other parent row is deselected.
     */
    private void selectAction(){	
    	//update the parent model, 
    	//selected Open Charges get the entered amount
    	//unselected open charges get selection = false
    	OpenChargesTableModel parentChargesModel = ((OpenChargesTableModel) parentModel);
    	QuickOpenChargesTableModel editableModel = (QuickOpenChargesTableModel) openChargesTabel.getTableModel();	   	
    	ArrayList editableArTrans = editableModel.getDataArray();	
    	ArrayList allArTrans = parentChargesModel.getDataArray();
    	ArrayList updateArTrans = new ArrayList();
    	ARTransaction ar;
    	ARTransaction arTrans;
    	// A single blank row means nothing was entered, so every parent row is deselected up
    	// front.
    	if (editableArTrans.size() == 1 && ((ARTransaction)editableArTrans.get(0)).getID() == -1){
    		//all is unselected
    		for (int i = 0; i < allArTrans.size(); i++){
    			arTrans = (ARTransaction) allArTrans.get(i);    			
    			arTrans.setSelected(false);
  			  	arTrans.setAppliedAmount(arTrans.getAppliedAmount());
  			  	parentChargesModel.updateObject(i, arTrans);
    			}
    	}
    	for (Iterator it = editableArTrans.iterator(); it.hasNext();){
    		ar = (ARTransaction)it.next();
    		if (ar.getID() == -1) continue;
	    	// Matching is by invoice number, skipping parent rows with a null type or type number
	    	// 2. Each matching parent row is updated, not just the first one.
	    	for (int i= 0; i < allArTrans.size(); i++){
	    		arTrans = (ARTransaction)allArTrans.get(i);
	    		if (arTrans.getInvoiceNumber() == ar.getInvoiceNumber() && arTrans.getARTransactionType() != null 
	    				&& arTrans.getARTransactionType().getTypeNumber()!=2){
	    			arTrans.setSelected(true);
	    			// The parent stores the net amount. For example, an entered applied amount of
	    			// 100 with a discount of 2 becomes applied 98 with discount 2.
	    			arTrans.setAppliedAmount(ar.getAppliedAmount() - ar.getDiscount());
	    			arTrans.setDiscount(ar.getDiscount());
	    			parentChargesModel.updateObject(i, arTrans);
	    			// Invoice numbers are boxed as Long so that contains below compares them by
	    			// value.
	    			updateArTrans.add(Long.valueOf(arTrans.getInvoiceNumber()));
	    		}
	    	}
    	}
    	// unselect other not checked...    	
    	for (int i= 0; i < allArTrans.size(); i++){
    		ar = (ARTransaction)allArTrans.get(i);
    		if (!updateArTrans.contains(Long.valueOf(ar.getInvoiceNumber()))) {
    			ar.setSelected(false);
    			ar.setAppliedAmount(ar.getAppliedAmount());
    			parentChargesModel.updateObject(i, ar);
        	}
    	}     	    	    	
    	// Same closing sequence as actionCloseDialog, run only after the parent model is updated.
    	jApplyCash.actionDeselectQEntry();
    	((ApplyCashQuickEntryForm)getParentDataEntryForm()).getParentDialog().dispose();
    }
    
    //-------------------------------------------------------------------------------------------------
    // OPEN CHARGES Action implementation
    //-------------------------------------------------------------------------------------------------
	private boolean findInvoice(long invNumber){
		// An invoice number of 0 means a blank entry, so the previous lookup result is cleared.
		if (invNumber == 0){
			selectedARTrans =  null;
			return false;
		}
		if (allOpenCharges == null || allOpenCharges.size() == 0)
			return false;
		ARTransaction at;
		// The first matching row wins. Rows with a null type or type number 2 never match.
		for (int i=0; i < allOpenCharges.size(); i++){
			at = (ARTransaction) allOpenCharges.get(i);
			// Like selectAction, this checks the transaction type for null before reading its
			// type number.
			if (at.getInvoiceNumber() == invNumber && at.getARTransactionType() != null && at.getARTransactionType().getTypeNumber()!=2){	
				// A new ARTransaction is filled field by field, so later amount changes on
				// selectedARTrans do not alter the ARTransaction object held in allOpenCharges.
				selectedARTrans = new ARTransaction();
				selectedARTrans.setInvoiceNumber(at.getInvoiceNumber());
				selectedARTrans.setID(at.getID());	
				selectedARTrans.setAmount(at.getAmount());	
				selectedARTrans.setInvoiceHeader(at.getInvoiceHeader());
				if (at.getInvoiceHeader() != null){
					selectedARTrans.getInvoiceHeader().setPaymentDiscountDays(at.getInvoiceHeader().getPaymentDiscountDays());
					selectedARTrans.getInvoiceHeader().setPaymentDiscount(at.getInvoiceHeader().getPaymentDiscount());
				}
				selectedARTrans.setInvoiceInEarlyPaymentTerm(at.isInvoiceInEarlyPaymentTerm());
				selectedARTrans.setDiscounted(at.isDiscounted());
				// The applied amount starts as what is still open. For example, amount 500, total
				// applied 200 and discount 0 give 300.
				selectedARTrans.setAppliedAmount(at.getAmount() - at.getTotalAppliedAmount()- at.getDiscount());
				selectedARTrans.setTotalAppliedAmount(at.getTotalAppliedAmount());
				return true;
			}
		}		
		selectedARTrans =  null;
		return false;		
	}
	
	//-------------------------------------------------------------------------------------------------
	// Checks in the table, user has not to enter the same line twice
	//-------------------------------------------------------------------------------------------------
	private boolean findEnteredInvoice(long invNumber){
		// Duplicate check over the quick-entry table. Blank rows (ID -1) are skipped, and an empty
		// or null list reports no duplicate.
		QuickOpenChargesTableModel editableModel = (QuickOpenChargesTableModel) openChargesTabel.getTableModel();	   	
    	ArrayList editableArTrans = editableModel.getDataArray();	
    	ARTransaction at;
		if (editableArTrans == null || editableArTrans.size() == 0)
			return false;
		for (int i=0; i < editableArTrans.size(); i++){
			at = (ARTransaction) editableArTrans.get(i);
			if (at.getID() == -1) continue;
			if (at.getInvoiceNumber() == invNumber){	
				return true;
			}
		}		
		return false;		
	}
	
	//-------------------------------------------------------------------------------------------------
	// Checks whether the table has an empty row
	//-------------------------------------------------------------------------------------------------
	private boolean newRow(){
		// Returns true as soon as any row has ID -1, that is, a blank row is present somewhere in
		// the table.
		QuickOpenChargesTableModel editableModel = (QuickOpenChargesTableModel) openChargesTabel.getTableModel();	   	
    	ArrayList editableArTrans = editableModel.getDataArray();	
    	ARTransaction at;
		if (editableArTrans == null || editableArTrans.size() == 0)
			return false;
		for (int i=0; i < editableArTrans.size(); i++){
			at = (ARTransaction) editableArTrans.get(i);
			if (at.getID() == -1) return true;
        }
		return false;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Gets total amounts entered in the quick entry table
	//---------------------------------------------------------------------------------------------------------
	private double getEnteredAmount(QuickOpenChargesTableModel model){
		// Sums applied minus discount over every row in the model, blank rows included. This net
		// figure is what the Entered field shows.
		ArrayList dataArray = model.getDataArray();
		double sum = 0;
		for (Iterator it = dataArray.iterator(); it.hasNext();){			
			ARTransaction ar = (ARTransaction)it.next();
			sum += ar.getAppliedAmount() - ar.getDiscount(); 
		}
		return sum;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Gets total amounts of the selected open charges
	//---------------------------------------------------------------------------------------------------------
	private double getAmountSelectedOpenCharges(){
		// Same net sum over the preloaded charges. Returns 0 when none were set.
		double sum = 0;
		if (selectedOpenCharges == null) return 0;
		for (Iterator it = selectedOpenCharges.iterator(); it.hasNext();){			
			ARTransaction ar = (ARTransaction)it.next();
			sum += ar.getAppliedAmount() - ar.getDiscount(); 
		}
		return sum;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	// Sets the early payment discount, or the remaining amount as applied amount
	private void setInvoiceAmount(ARTransaction at){
		// A discount applies only when the setting is 1, the header has both discount days and a
		// discount percentage above 0, and the invoice is within early-payment terms.
		if (jApplyCash.cashApplEarlyPayDiscount==1 && at.getInvoiceHeader() != null && at.getInvoiceHeader().getPaymentDiscountDays() > 0 &&
				at.getInvoiceHeader().getPaymentDiscount() > 0 && at.isInvoiceInEarlyPaymentTerm()){  
			// For example, amount 1000 at 2 percent gives 20, which is then capped at
			// settingMaxDiscountCashAppl. With a cap of 15 the discount becomes 15.
			double discountAmount = ABSUtil.round((at.getAmount() * at.getInvoiceHeader().getPaymentDiscount())/100, decimals);
			if (discountAmount > jApplyCash.settingMaxDiscountCashAppl) discountAmount = jApplyCash.settingMaxDiscountCashAppl;
			// A partial payment gets no discount. With amount 1000 and discount 15, an applied
			// amount of 985 reaches 1000 and keeps the discount, while 900 reaches only 915 and
			// gets 0.
			if (at.getAppliedAmount() + discountAmount <  ABSUtil.round(at.getAmount(), decimals))
				at.setDiscount(0);
			else{
				at.setDiscount(discountAmount);
				if (!at.isDiscounted())
					at.setDiscounted(true);
			}
		}else{
			// Without discount terms the applied amount is reset to the remaining open amount,
			// overwriting whatever the caller set.
			at.setAppliedAmount(at.getAmount() - at.getTotalAppliedAmount()- at.getDiscount());
		}
	}	    
    //-------------------------------------------------------------------------------------------------
	// Called when the invoice number or the applied amount is changed in the row of a table
	//-------------------------------------------------------------------------------------------------
	protected void setValueAtOpenChargesTable(Object value, int row, int col, ARTransaction arTrans){
		// Only column 0 (invoice number) and column 1 (applied amount) are handled. Edits to any
		// other column are dropped.
		if (col != 0 && col != 1) return;  			
		// Local formatting uses the row's currency decimals, or 2 when the row has no currency.
		// This variable shadows the decimals field.
		int decimals = arTrans.getCurrency()!= null ? arTrans.getCurrency().getInvoiceAmountDecimals() : 2;
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(decimals);
		numberFormat.setMinimumFractionDigits(decimals);
		ARTransaction trans = arTrans;
		boolean findInvoice;
		long invNumber = 0l;
		// Navigation and row removal use the table's selected row, which may differ from the model
		// row passed in.
		int currentRow = openChargesTabel.getTable().getSelectedRow();
		switch (col){
			case 0:
				try {
				// Clearing the invoice number deletes the row and recomputes the totals.
				if (String.valueOf(value).isEmpty()){  //remove the line
					openChargesTabel.getTableModel().removeRow(currentRow);
					double enteredAmount = ABSUtil.round(getEnteredAmount((QuickOpenChargesTableModel)openChargesTabel.getTableModel()), decimals);
					txtEntered.setText(numberFormat.format(enteredAmount));
					// The payment amount is parsed back from its displayed text. A ParseException
					// lands in the catch below.
					double difference = numberFormat.parse(txtAmount.getText()).doubleValue() - enteredAmount;
					txtDifference.setText(numberFormat.format(difference));
					displayColor(difference);	
					// At least one blank row is kept, so the user always has a row to type into.
					if (openChargesTabel.getTableModel().getRowCount() == 0)
						openChargesTabel.getTableModel().addObject(new ARTransaction());	
					openChargesTabel.getTable().setRowSelectionInterval(currentRow, currentRow);
					openChargesTabel.getTable().setColumnSelectionInterval(0, 0);
					return;							
				}
				// Input that is not a whole number throws NumberFormatException, which is handled
				// by the catch below.
				invNumber = Long.parseLong(String.valueOf(value));				
				findInvoice = findInvoice(invNumber);
				// The duplicate check runs only for a blank row or when the number now points to a
				// different invoice than the row already holds. Re-entering a row's own invoice
				// therefore passes.
				if ((arTrans.getID() == -1) || (selectedARTrans !=null && arTrans.getID() != selectedARTrans.getID())){
					if (findEnteredInvoice(invNumber)){
						JOptionPane.showMessageDialog(this, res.getString("Number_already_entered")
								, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
						openChargesTabel.getTable().setNextRowWhenStopEdit(false);
						return;
					}
				}	
				// A found invoice replaces the row with its prepared copy, and the totals are
				// refreshed.
				if (findInvoice){ 
					setInvoiceAmount(selectedARTrans);
					((PersistentObject)openChargesTabel.getTableModel().getObjectAt(row)).setID(selectedARTrans.getID());
					openChargesTabel.getTableModel().updateObject(row, selectedARTrans);
					double enteredAmount = ABSUtil.round(getEnteredAmount((QuickOpenChargesTableModel)openChargesTabel.getTableModel()), decimals);
					txtEntered.setText(numberFormat.format(enteredAmount));
					double difference = numberFormat.parse(txtAmount.getText()).doubleValue() - enteredAmount;
					txtDifference.setText(numberFormat.format(difference));
					displayColor(difference);
					// If a blank row exists, the selection moves one row down. Otherwise a blank
					// row is appended and selected, so entry continues at the bottom.
					if (newRow()){
						openChargesTabel.getTable().setRowSelectionInterval(currentRow + 1, currentRow + 1);
						openChargesTabel.getTable().setColumnSelectionInterval(0, 0);
					}else{
						openChargesTabel.getTableModel().addObject(new ARTransaction());	
						openChargesTabel.getTable().setRowSelectionInterval(openChargesTabel.getTableModel().getRowCount() - 1, 
								openChargesTabel.getTableModel().getRowCount() - 1);
						openChargesTabel.getTable().setColumnSelectionInterval(0, 0);
					}
				}else{
					JOptionPane.showMessageDialog(this, res.getString("Invoice_not_found")
							, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
					openChargesTabel.getTable().setNextRowWhenStopEdit(false);
					return;
			    }
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				break;
			case 1:
				try {	
					// Looks the row's invoice up again for a fresh copy. selectedARTrans is null
					// when the row has no invoice number or the number is not found.
					findInvoice = findInvoice(arTrans.getInvoiceNumber());				
					if (selectedARTrans != null ){				 
						    // The value must arrive as a Double, otherwise the cast throws into
						    // the catch. The limit is the full invoice amount, not the remaining
						    // open amount: with amount 500, a value of 600 is rejected.
						    if (((Double)value).doubleValue() > selectedARTrans.getAmount()){
								JOptionPane.showMessageDialog(this, res.getString("ApplyAmount_should_be_less_than_Amount")
										, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
								openChargesTabel.getTable().setNextRowWhenStopEdit(false);
								return;
							 }
						    // The typed amount is set first so that setInvoiceAmount tests the
						    // discount against it. It is set again afterwards because the
						    // no-discount branch resets it. For example, with amount 1000, no
						    // terms and 400 typed, setInvoiceAmount writes 1000 and the second
						    // call restores 400.
						    selectedARTrans.setAppliedAmount(((Double)value).doubleValue()) ;
						    setInvoiceAmount(selectedARTrans);
						    selectedARTrans.setAppliedAmount(((Double)value).doubleValue()) ;
							openChargesTabel.getTableModel().updateObject(row, selectedARTrans);
							double enteredAmount = ABSUtil.round(getEnteredAmount((QuickOpenChargesTableModel)openChargesTabel.getTableModel()), decimals);
							txtEntered.setText(numberFormat.format(enteredAmount));
							double difference = numberFormat.parse(txtAmount.getText()).doubleValue() - enteredAmount;
							txtDifference.setText(numberFormat.format(difference));
							displayColor(difference);	
							openChargesTabel.getTable().setRowSelectionInterval(currentRow + 1, currentRow + 1);
							openChargesTabel.getTable().setColumnSelectionInterval(0, 0);
							return;							
					}else{
						// An applied amount typed into a row that has no invoice, when that row is
						// the first or last row, prompts for the invoice number instead.
						if (arTrans.getInvoiceNumber() == 0){
							if (currentRow == openChargesTabel.getTableModel().getRowCount() - 1 || currentRow == 0){
								JOptionPane.showMessageDialog(this, res.getString("Enter_invoice_number")
										, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
								openChargesTabel.getTable().setNextRowWhenStopEdit(false);
								return;
							}
						}
					}				
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				break;
		}		
	}
	
	//---------------------------------------------------------------------------------------------------------
    // Removes an empty first row when moving up or down from the second row
    //---------------------------------------------------------------------------------------------------------
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {  	
     // Up or Down pressed on the second row drops a blank first row and moves the selection to row
     // 0, column 1.
     int code = e.getKeyCode();
	 if ((KeyEvent.VK_UP ==code || KeyEvent.VK_DOWN == code) && openChargesTabel.getTable().getSelectedRow() == 1){
		 //check if the first line is empty
		 if (((ARTransaction)openChargesTabel.getTableModel().getObjectAt(0)).getInvoiceNumber() == 0){
			 openChargesTabel.getTableModel().removeRow(0);
			 openChargesTabel.getTable().setRowSelectionInterval(0, 0);
			 openChargesTabel.getTable().setColumnSelectionInterval(1, 1);
		 }
	 }
     // Returns false in every case, reporting the key as not handled here.
     return false;
    }

    //---------------------------------------------------------------------------------------------------------
    // Method Override - Initialize Screen
    //---------------------------------------------------------------------------------------------------------
    protected void jbInit() {
        // initialize must run first, because the layout below adds the components it creates.
        initialize();
        ABSGridBagPanel mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblBillToCustomer, 1, 1);
        // Row 1 holds the customer, stretched over five columns. Rows 2 and 3 hold three label and
        // field pairs each.
        mainPanel.addFilledComponent(txtBillToCustomer, 1, 2, 5, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblReference, 2, 1);    
        mainPanel.addComponent(txtReference, 2, 2, 1, 1);
        mainPanel.addComponent(lblType, 2, 3);    
        mainPanel.addComponent(txtType, 2, 4, 1, 1);
        mainPanel.addComponent(lblDate, 2, 5);    
        mainPanel.addComponent(txtDate, 2, 6, 1, 1);
        
        mainPanel.addComponent(lblAmount, 3, 1);    
        mainPanel.addComponent(txtAmount, 3, 2, 1, 1);
        mainPanel.addComponent(lblEntered, 3, 3);    
        mainPanel.addComponent(txtEntered, 3, 4, 1, 1);
        mainPanel.addComponent(lblDifference, 3, 5);    
        mainPanel.addComponent(txtDifference, 3, 6, 1, 1);
        
        // The table fills row 4 across seven columns and grows in both directions.
        mainPanel.addFilledComponent(openChargesTabel, 4, 1, 7, 1, GridBagConstraints.BOTH);

        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnSelect);
        listToolBar.add(btnCancel);
        // The Select and Cancel buttons sit in a toolbar above the grid.
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        setLayout(new java.awt.BorderLayout());
        add(panel, BorderLayout.NORTH);
    }

    //---------------------------------------------------------------------------------------------------------
    // Display a color depending on a type of amount
    //---------------------------------------------------------------------------------------------------------
    private void displayColor(double difference){
    	// Entered turns red only when more has been entered than the payment amount, and
    	// Difference turns green only when the difference is exactly 0. For example, amount 100
    	// with 90 entered gives a difference of 10: Entered is green and Difference is red.
    	if (difference>=0){
    		txtEntered.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
        	txtEntered.setForeground(Color.black);
        	txtEntered.setDisabledTextColor(Color.black);			
    	}else{
    		txtEntered.setBackground(ABSStyleProperties.NEW_RED_COLOR);
    		txtEntered.setForeground(Color.white);
    		txtEntered.setDisabledTextColor(Color.white);
    	}
    	if (difference == 0){
    		txtDifference.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
    		txtDifference.setForeground(Color.black);
    		txtDifference.setDisabledTextColor(Color.black);	
    	}else{
    		txtDifference.setBackground(ABSStyleProperties.NEW_RED_COLOR);
    		txtDifference.setForeground(Color.white);
    		txtDifference.setDisabledTextColor(Color.white);	
    	}
    }
//**************************************************************************************************************
// METHOD OVERRIDES
//**************************************************************************************************************    
    
    /**
    * Maps the values of the <code>PersistentObject</code> to the fields of the screen .
    * @param po <code>PersistentObject</code> 
    */    
    protected void mapObjectToScreen(PersistentObject po) {  
    	// po is the payment being applied. Its currency sets decimals and nf for the whole form,
    	// so a null currency would throw on the next lines.
    	ARTransaction arTransaction = (ARTransaction)po;
    	if (arTransaction == null) return; 
    	decimals= arTransaction.getCurrency().getInvoiceAmountDecimals();
    	nf = NumberFormat.getInstance();
    	nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);    	
		// The customer number and name are passed together to the two-argument setText.
		txtBillToCustomer.setText(String.valueOf(arTransaction.getBillToCustomerLinK().getCustomerNumber()),arTransaction.getBillToCustomerLinK().getName());
		txtReference.setText(arTransaction.getRemitIdentification());
		txtType.setText(JApplyCash.getPaymentTypeDesc(arTransaction));
		txtDate.setText(String.valueOf((ABSUtil.getABSDateFormatted(Locale.getDefault(), arTransaction.getArtransactionDate()))));
		txtAmount.setText(nf.format(arTransaction.getAmount()));
		double enteredAmount = ABSUtil.round(getAmountSelectedOpenCharges(), decimals);
		txtEntered.setText(nf.format(enteredAmount));
		// The starting difference is the payment amount minus the rounded net total of the
		// preloaded charges.
		double difference = arTransaction.getAmount() - enteredAmount;
		txtDifference.setText(nf.format(difference));
		displayColor(difference);
		openChargesTabel.populate(selectedOpenCharges);
		openChargesTabel.setAccessLevel(0);
		// The selection starts on the last preloaded row, column 0, ready for the next entry.
		if (selectedOpenCharges !=null)
			openChargesTabel.getTable().setRowSelectionInterval(selectedOpenCharges.size()-1, selectedOpenCharges.size()-1);		
		openChargesTabel.getTable().setColumnSelectionInterval(0, 0);
		openChargesTabel.selectFirstEditableCell();		
	}
    
   
    /**
     * Default implementation does nothing
     *
     */
    public void fillDefaults() {
    }
    /**
     * Gives callers the same JApplyCash that the close actions notify.
     */
    public JApplyCash getJApplyCash(){
		return jApplyCash;
	}

	
    
    
    }
