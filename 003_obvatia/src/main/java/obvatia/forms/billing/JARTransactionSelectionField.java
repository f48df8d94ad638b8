/*
 * Provides a text field for choosing the AR transactions that belong to a parent credit card
 * transaction. The field opens a dialog that lists candidate transactions, fetched from the
 * billing manager by the parent's ID. The dialog's selected side is this field's own
 * selectedARTransactions list, shared by reference. When the user saves, the dialog copies its
 * selected rows into that list and calls closeDialog, which recomputes the displayed text,
 * amountSum and isMultiple. The parent must be set before the dialog opens; otherwise no
 * candidates are loaded.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSExternalField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Class is used to select and de-select AR transactions
 * 
 */
public class JARTransactionSelectionField extends JABSExternalField {
    
    //resource file
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
    
    /**
     * The same list instance is returned by the getter and by the dialog's getCollectionSelected.
     * It is cleared and refilled in place and never replaced, so holders of the reference see
     * later selections.
     */
    private ArrayList selectedARTransactions;
    private CreditCardTransaction parentCreditARTransaction;
    
    /**
     * amountSum and isMultiple are recomputed only in closeDialog.
     */
    private double amountSum;
    private boolean isMultiple;

    /**
     * Constructor.
     */
    public JARTransactionSelectionField(){
	setDialog(new AvailableARTransactions());
	selectedARTransactions = new ArrayList();
    }
    
    /**
     * @return A collection of the selected AR transactions
     */
    public ArrayList getSelectedARTransactions() {
	return selectedARTransactions;
    }
    
    /**
     * Clears the selection
     */
    public void clearSelection() {
	setText(null);
	selectedARTransactions.clear();
    }
    
    /**
     * @see obvatia.swing.JABSExternalField#openDialog()
     */
    public void openDialog() {
	if (dialog == null) {
	    JOptionPane.showMessageDialog(this, res.getString("msgNo_dialog_defined"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// APPLICATION_EXCLUDE keeps this dialog from being blocked by other application-modal dialogs
	// that are open.
	dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
	dialog.setLocationRelativeTo(this);
	// initialSettings reloads and repopulates both lists before actionOpen shows the dialog.
	actionBeforeSettingVisible();
	((AvailableARTransactions) dialog).actionOpen(0, null);
    }
    
    /**
     * @see obvatia.swing.JABSExternalField#actionBeforeSettingVisible()
     */
    public void actionBeforeSettingVisible() {
	((AvailableARTransactions) dialog).initialSettings();
    }
    
    /**
     * @see obvatia.swing.JABSExternalField#closeDialog()
     */
    public synchronized void closeDialog() {
	super.closeDialog();
	// A single selection shows its invoice number and applied amount, several show a label with
	// the sum; an empty list clears the text, amountSum and isMultiple.
	if (selectedARTransactions != null){
	    if (selectedARTransactions.isEmpty()){
		setText(null);
		isMultiple = false;
		amountSum = 0;
	    }
	    // Example: two selected transactions with applied amounts 10.5 and 4.5 give amountSum
	    // 15.0, and the text becomes the "multiple" label followed by " | 15.0".
	    if (selectedARTransactions.size() > 1){
		isMultiple  = true;
		amountSum = 0;
		for (int i = 0; i < selectedARTransactions.size(); i++){
		    amountSum += ((ARTransaction)selectedARTransactions.get(i)).getAppliedAmount(); 
		}
		setText(res.getString("multiple") + " | " + amountSum);
	    }
	      
	    // Example: a single transaction with invoice number 1001 and applied amount 20.0 shows
	    // "1001 | 20.0" and sets amountSum to 20.0.
	    if (selectedARTransactions.size() == 1){
		ARTransaction artrans = (ARTransaction)(selectedARTransactions.get(0));
		setText(String.valueOf(artrans.getInvoiceNumber()) + " | " + String.valueOf(artrans.getAppliedAmount()));
		isMultiple = false;
		amountSum = ((ARTransaction)selectedARTransactions.get(0)).getAppliedAmount();
	    }
	}
    }
    
    /**
     * @param parentCreditARTransaction the parent credit card transaction to set
     */
    public void setParentCreditARTransaction(CreditCardTransaction parentCreditARTransaction) {
	this.parentCreditARTransaction = parentCreditARTransaction;
    }
    
    /**
     * @return the parent credit card transaction
     */
    public CreditCardTransaction getParentCreditARTransaction() {
	return parentCreditARTransaction;
    }
    
    /**
     * @return the amountSum
     */
    public double getAmountSum() {
        return amountSum;
    }
    
    /**
     * @return multiple
     */
    public boolean isIsMultiple() {
        return isMultiple;
    }
    
    //<editor-fold defaultstate="collapsed" desc=" available and selected ar transactions ">
    /**
     * Extension of JABSAvailableOptions allowing to select and de-select
     * transactions
     */
    public class AvailableARTransactions extends JABSAvailableOptions {
	
	/**
	 * @see obvatia.swing.JABSAvailableOptions
	 */
	AvailableARTransactions() {
	    super(0, null);
	    setTitleForm(JARTransactionSelectionField.this.res.getString("Transaction_Refund"));
	    setTitleAvailable(JARTransactionSelectionField.this.res.getString("Transaction_Available"));
	    setTitleSelected(JARTransactionSelectionField.this.res.getString("Transaction_Selected"));
	}
	
	/**
	 * @see obvatia.swing.JABSAvailableOptions
	 */
	public ArrayList getInitialCollectionAvailable() {
	    ArrayList allData = new ArrayList();
	    // With no parent transaction, the server is not called and null is returned. If the server
	    // call throws, the empty list created above is returned.
	    if (parentCreditARTransaction == null) return null;
	    try {
		allData = ProxyAppServer.getInstance().getBillingMgr().getARTransactionForComboBox(parentCreditARTransaction.getID());
		return allData;
	    } catch (Exception ex) {
		ex.printStackTrace();
		return allData;
	    }
	}
	
	/**
	 * @see obvatia.swing.JABSAvailableOptions
	 */
	public ArrayList getCollectionSelected() {
	    return selectedARTransactions;
	}
	
	/**
	 * @see obvatia.swing.JABSAvailableOptions
	 */
	protected IABSTableModel initTableModel(){
            return new DefaultAvailableTableModel(){
                @Override
                public Object getValueAt(int row, int col) {

                    // Column 0 shows the invoice number. Column 1 shows the transaction type's
                    // description in the current language together with the applied amount. If
                    // that lookup hits a null, the type number is shown in place of the
                    // description.
                    ARTransaction arTransaction = (ARTransaction) getObjectAt(row);

                    switch (col){
                        case 0:
                            return arTransaction.getInvoiceNumber();
                        case 1:
                            try {
                                return arTransaction.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription() + " | " + arTransaction.getAppliedAmount();
                            }catch(NullPointerException e){
                            	return arTransaction.getARTransactionType().getTypeNumber()+ " | " + arTransaction.getAppliedAmount(); 
                            }
                    }
                    return null;
                }
            };

        }
	
	/**
	 * @see obvatia.swing.JABSAvailableOptions
	 */
	public void initialSettings() {
    		getContentPane().validate();
    		// The candidates are fetched again on every opening, before the selected and available
    		// lists are populated. The first row is then selected and given focus.
    		initialCollectionAvailable = getInitialCollectionAvailable();
    		populateSelected();
    		populateAvailable();
    		table.setRowSelectionInterval(0,0);
    		table.requestFocus();
    		refreshArrowToolbar();
	}
	
	/**
	 * @see obvatia.swing.JABSAvailableOptions
	 */
	protected boolean saveSelectedItems() {
	    // If validation fails, the method returns false and the selection is left unchanged.
	    if (!validateSelectedValues())
		return false;
	    setSomethingChanged(false);
	    PersistentObject tablePo;	    
	    ArrayList model2 = new ArrayList();
	    // Each row of model1 goes through selectedObject2TableObject into a new list, which then
	    // replaces the shared list's contents in place before the field is updated by closeDialog.
	    Iterator it = model1.getDataArray().iterator();
	    while (it.hasNext()) {
		tablePo = selectedObject2TableObject((PersistentObject) it.next());
		model2.add(tablePo);
	    }
	    selectedARTransactions.clear();
	    selectedARTransactions.addAll(model2);
	    JARTransactionSelectionField.this.closeDialog();
	    return true;
	}
	@Override
	public void fillHeaderPanelControls() {
	}

	@Override
	public PersistentObject selectedObject2TableObject(
		PersistentObject origObject) {
	    // The mapping returns each object unchanged, so the shared list receives the same
	    // transaction objects that the dialog shows.
	    return origObject;
	}

    }
    //</editor-fold>
    
}
