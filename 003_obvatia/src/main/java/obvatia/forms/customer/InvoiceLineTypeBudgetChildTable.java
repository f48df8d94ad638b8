/*
 * Tab panel that lists the invoice line types attached to a customer budget definition, which is
 * this panel's parent object. Rows are added and removed through the inner
 * AvailableInvoiceLineTypes pick-list dialog. dialogOpened copies the budget's start and end dates
 * into that dialog, and the dialog uses them with the plant and customer to query the available
 * types. The rows edited in the table are copied back into the budget definition. saveAllLines
 * persists them and reloads them through the customer manager, and deleteRecord removes single
 * rows on the server.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerBudgetInvLineType;
import obvatia.models.customer.InvoiceLineTypeBudgetChildTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * @see obvatia.bl.customer.CustomerBudgetDefinition
 */
public class InvoiceLineTypeBudgetChildTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
	protected DataEntryFormIC dataEntryDialogSC = null;
	/**
	 * Set by getLabelValues and printed by getHeaderForPrint. It stays empty until getLabelValues
	 * has run.
	 */
	protected String firstLabelText = "";    	
	protected AvailableInvoiceLineTypes jABSAvailableOptions = null; 

	public InvoiceLineTypeBudgetChildTable(JABSPresentationObject parentDataEntryForm) {
		super(false,101);
		setTitle(res.getString("tabInvoiceLineTypes"));
		setDisplayCounterInStatusBar(false);
		setAccessLevel(parentDataEntryForm.getAccessLevel());  
		// With database deletion on, tableChanged does not fire its property change for DELETE
		// events.
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
	}

	/**
	 * Keeps the created dialog in jABSAvailableOptions, so that dialogOpened can later pass the
	 * budget dates to it.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		jABSAvailableOptions = new AvailableInvoiceLineTypes(getAccessLevel(), this, true);  
		return jABSAvailableOptions;  
	}

	public void dialogOpened(){
		// If the parent is a budget definition form whose start/end date check fails, the method
		// returns before the pick-list dialog is opened.
		if (getParentPresentationObject() != null && getParentPresentationObject() instanceof JCustomerBudgetDefinition){
			if (!((JCustomerBudgetDefinition)getParentPresentationObject()).checkStartAndEndDate()){
				return;
			}
		}
		if (getParentObject() != null && jABSAvailableOptions != null && getParentObject() instanceof CustomerBudgetDefinition){ 
			// The dates are copied before super.dialogOpened, so they are in place when the
			// superclass opens the dialog.
			jABSAvailableOptions.setCustomerBudgetStartDate(((CustomerBudgetDefinition)getParentObject()).getStartDate());   
			jABSAvailableOptions.setCustomerBudgetEndDate(((CustomerBudgetDefinition)getParentObject()).getEndDate());    		
		}
		super.dialogOpened();
	}

	public void saveAllLines(){
		CustomerBudgetDefinition customerBudgetDefinition = (CustomerBudgetDefinition)getParentObject();
		// Syncs the parent's line list with the current table rows before they are sent to the
		// server.
		customerBudgetDefinition.setAllCustomerBudgetLineTypes(tableModel.getDataArray());
		try{
			ProxyAppServer.getInstance().getCustomerMgr().createInvoiceLinesTypesForCustomerBudget(customerBudgetDefinition.getID(),customerBudgetDefinition.getAllCustomerBudgetLineTypes());     
		}catch (Exception ex){
			ExceptionHandler.handleWithDialog(ex, "");
		}
		// Runs even if the save above failed. It reloads the rows from the server so the table
		// shows what is stored. Each failure gets its own error dialog.
		try{ 
			populate(ProxyAppServer.getInstance().getCustomerMgr().getInvoiceLinesTypesForCustomerBudget(customerBudgetDefinition.getID()));  			
		}catch (Exception ex){
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}

	public void deleteRecord(long id)throws Exception{
		CustomerBudgetDefinition customerBudgetDefinition = (CustomerBudgetDefinition)getParentObject();
		// The parent's list is resynced first. Server errors are shown in a dialog and not
		// rethrown to the caller.
		customerBudgetDefinition.setAllCustomerBudgetLineTypes(tableModel.getDataArray());
		try{  
			ProxyAppServer.getInstance().getCustomerMgr().deleteInvoiceLinesTypesForCustomerBudget(id);
		}catch (Exception ex){
			ExceptionHandler.handleWithDialog(ex, "");
		}  	
	}

	protected IABSTableModel initTableModel(){
		return new InvoiceLineTypeBudgetChildTableModel();
	}

	protected javax.swing.table.TableColumnModel initTableColumnModel(){
		javax.swing.table.TableColumnModel	tcm = new javax.swing.table.DefaultTableColumnModel();
		// Model column 0 is 75 pixels wide and model column 1 is 350 pixels.
		tcm.addColumn(new javax.swing.table.TableColumn(0,75));
		tcm.addColumn(new javax.swing.table.TableColumn(1,350));

		return tcm;
	}

	/**
	 * Searches the columns in order by header text. If no header matches, the last column examined
	 * is returned, or null when there are no columns.
	 */
	protected javax.swing.table.TableColumn getTableColumn(String strHeaderColumn)
	{
		javax.swing.table.TableColumn tc = null;
		javax.swing.table.TableColumn[] dataModelColumns = table.getDataModelColumns();
		for (int i=0; i < dataModelColumns.length; i++)
		{
			tc =(javax.swing.table.TableColumn)dataModelColumns[i];
			String strValue = tc.getHeaderValue().toString();
			if (strValue.equals(strHeaderColumn))
				return tc;
		}
		return tc;
	}

	/**
	 * Rows are not loaded by selection criteria here. actionRefreshGrid fills the table from the
	 * parent budget definition.
	 */
	public java.util.Collection getCollection(obvatia.util.SelectionCriteria conditions)throws Exception{
		return null;
	}

	/**
	 * Populates the table with the invoice line types of the parent budget definition.
	 */ 
	public void actionRefreshGrid(){
		// A false result from actionsBeforeRefresh cancels the refresh. With no parent object the
		// table is left as it is, but actionsAfterRefresh still runs.
		if (!actionsBeforeRefresh())
			return;		
		if (getParentObject() != null)
			populate(((CustomerBudgetDefinition)getParentObject()).getAllCustomerBudgetLineTypes());		
		actionsAfterRefresh();
	}

	public void populate(ArrayList data){
		// Assumes the table model is an ABSPOChildTableModel, whose populate replaces the rows
		// with the given list.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel; 
		poChildTM.populate(data);    
	}   

	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		header.add(new obvatia.swing.ABSPrintGridHeaderRow(firstLabelText,getTextValues()));

    	return header;
	}

	public void tableChanged(javax.swing.event.TableModelEvent e) {
		super.tableChanged(e);

		// firePropertyChange skips the event when the old and new values are equal. Passing true
		// then false guarantees that listeners are notified of the edit.
		if (e.getType() == javax.swing.event.TableModelEvent.UPDATE || e.getType() == javax.swing.event.TableModelEvent.INSERT){
			firePropertyChange("tableModel", true, false);
		}

		// Deletions notify listeners only when rows are not removed from the database directly.
		// The constructor turns database deletion on.
		if (e.getType() == javax.swing.event.TableModelEvent.DELETE && !isDelFromDatabase()){
			firePropertyChange("tableModel", true, false);
		}

	}

	protected ArrayList getLabelValues(){
		ArrayList data = new ArrayList();
		firstLabelText = res.getString("title");
		data.add(firstLabelText);
		return data;
	}

	protected ArrayList getTextValues(){
		ArrayList data = new ArrayList();
		PersistentObject po = getParentObject();

		// Always returns exactly two entries, code and description, with null replaced by "".
		// fillHeaderPanelControls reads both index 0 and index 1.
		if (po == null){
			data.add("");
			data.add("");   
		}else{
			CustomerBudgetDefinition cb = (CustomerBudgetDefinition)po;

			data.add(cb.getCode()!=null?cb.getCode():"");
			data.add(cb.getDescription()!=null?cb.getDescription():"");
		}
		return data;
	}

	public void setJABSAvailableOptions(AvailableInvoiceLineTypes jABSAvailableOptions) {
		this.jABSAvailableOptions = jABSAvailableOptions;
	}

	public AvailableInvoiceLineTypes getJABSAvailableOptions() {
		return jABSAvailableOptions;
	}

	private class AvailableInvoiceLineTypes extends JABSAvailableOptions{

		//header
		private javax.swing.JLabel lblParentField;
		private JABSRedisplayField txtParentField;  
		/**
		 * Both dates are null until the outer dialogOpened sets them. They are converted with
		 * ABSUtil.fromDateToLong for the available-types query.
		 */
		private Date customerBudgetDefStartDate = null;
		private Date customerBudgetDefEndDate = null;

		public AvailableInvoiceLineTypes(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
			super(accessLevel, tablePanel, dbAccessEnabled);
			setTitleForm(InvoiceLineTypeBudgetChildTable.this.res.getString("Maintain_Invoice_Line"));
			setTitleAvailable(InvoiceLineTypeBudgetChildTable.this.res.getString("Available_Invoice"));
			setTitleSelected(InvoiceLineTypeBudgetChildTable.this.res.getString("Selected_Invoice_Line"));
		}

		public java.util.ArrayList getInitialCollectionAvailable(){
			ArrayList allData = new ArrayList();

			try {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("type", 2, Integer.valueOf(1),9);
				sc.addCondition("type", 2, Integer.valueOf(2),9);
				sc.addCondition("type", 2, Integer.valueOf(3),9);
				sc.addCondition("type", 2, Integer.valueOf(4),9);
				sc.addCondition("type", 2, Integer.valueOf(18),9);

				// Scopes the query to the current business unit's plant, the budget's date range
				// and the parent budget's customer. On any failure an error dialog is shown and
				// the initial empty list is returned.
				allData = ProxyAppServer.getInstance().getBillingMgr().getAllInvoiceLineTypeChildPerPlant(sc,obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID(),ABSUtil.fromDateToLong(getCustomerBudgetStartDate()),ABSUtil.fromDateToLong(getCustomerBudgetEndDate()),((obvatia.bl.customer.CustomerBudgetDefinition)parentTablePanel.getParentObject()).getCustomer().getID());
				
			} catch (Exception ex) {   
				ExceptionHandler.handleWithDialog(ex, InvoiceLineTypeBudgetChildTable.this.res.getString("msgCannotLoad")+"!");
			}
			return allData;
		}

		public boolean actionSave() {
			// The superclass result is returned unchanged. The copy back into the parent happens
			// in update mode whether or not that save succeeded.
			boolean ret = super.actionSave();
			// 1 = update mode
			if (getParentPresentationObject().getMode() == 1){
				CustomerBudgetDefinition c = (CustomerBudgetDefinition)parentTablePanel.getParentObject();
				if (c != null){
					c.setAllCustomerBudgetLineTypes(parentTablePanel.getTableModel().getDataArray());
				}
			}
			return ret;
		}

		public java.util.ArrayList getCollectionSelected() {
			ArrayList selectedArray = new ArrayList();

			for (java.util.Iterator it=parentTablePanel.getTableModel().getDataArray().iterator();it.hasNext();){
				CustomerBudgetInvLineType inv = (CustomerBudgetInvLineType)it.next();
				// Rows flagged 'D' are skipped, so only rows that are not marked deleted count as
				// selected.
				if (inv.getDbFlag()!='D'){
					InvoiceLineType ilt = (InvoiceLineType)inv.getInvoiceLineType();
					selectedArray.add(ilt);
				}
			}
			return selectedArray;
		}

		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			InvoiceLineType invlineType = (InvoiceLineType)po;

			// Reuses the id of an existing row for the same invoice line type, else makes a new row.
			long id = -1;
			for (java.util.Iterator it=parentTablePanel.getTableModel().getDataArray().iterator();it.hasNext();){
				CustomerBudgetInvLineType currinv = (CustomerBudgetInvLineType)it.next();
				InvoiceLineType ilt = (InvoiceLineType)currinv.getInvoiceLineType();
				// If several rows match, the last match's id wins. For example, rows with ids 5
				// and 9 for the same type give id 9.
				if (invlineType.equals(ilt))
				{
					id = currinv.getID();
				}}
			CustomerBudgetInvLineType inv ;
			if (id!=-1) inv = new CustomerBudgetInvLineType(id);
			else inv = new CustomerBudgetInvLineType();
			inv.setCustomerBudgetDefinition((CustomerBudgetDefinition)parentTablePanel.getParentObject()); 
			inv.setInvoiceLineType((InvoiceLineType)po) ;
			return inv;  
		}   

		public void fillHeaderPanelControls(ArrayList labelValues,java.util.ArrayList textValues){
			if (labelValues != null)
				lblParentField.setText((String)labelValues.get(0));
			if (textValues != null)
				txtParentField.setText((String)textValues.get(0),(String)textValues.get(1));
		}

		public void setVisible(boolean visible) {
			super.setVisible(visible);
			// The header fields exist only after createHeaderPanel has run. The guard skips
			// refilling until then, and afterwards every call refreshes the label and parent
			// values.
			if (txtParentField != null && lblParentField != null){
				fillHeaderPanelControls(InvoiceLineTypeBudgetChildTable.this.getLabelValues(), InvoiceLineTypeBudgetChildTable.this.getTextValues());
			}
		}

		/**
		 * Left empty. The header is filled by the two-argument overload, which setVisible calls.
		 */
		public void fillHeaderPanelControls(){
		}

		protected void createHeaderPanel(){
			// Places the label at grid position 1,1 and the parent field at 1,2. setLabelFor ties
			// the label to that field.
			headerPanel= new ABSGridBagPanel();  
			lblParentField = new javax.swing.JLabel(); 
			txtParentField = new JABSRedisplayField();
			txtParentField.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_2_FIELD);
			lblParentField.setLabelFor(txtParentField);
			((ABSGridBagPanel)headerPanel).addComponent(lblParentField, 1, 1);   
			((ABSGridBagPanel)headerPanel).addComponent(txtParentField, 1, 2);
		}

		protected boolean saveSelectedItems() {
			boolean bRet = super.saveSelectedItems();
			// The parent form is flagged as changed even when the superclass save returned false.
			parentTablePanel.getParentPresentationObject().setSomethingChanged(true);
			return bRet;
		}
		
		private void setCustomerBudgetStartDate(Date date) {
			customerBudgetDefStartDate = date;
		}
		
		private Date getCustomerBudgetStartDate() {
			return customerBudgetDefStartDate;
		}
		private void setCustomerBudgetEndDate(Date date) {
			customerBudgetDefEndDate = date;
		}
		
		private Date getCustomerBudgetEndDate() {
			return customerBudgetDefEndDate;
		}

	}
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception{
		return super.actionsBeforeDelete(obj);
	}
}
