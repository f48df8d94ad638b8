/*
 * Provides the pay-by customer search field. A typed customer number is looked up directly through
 * the application server's customer manager, and the search button opens
 * JABSPayByCustomerSearchDialog, whose grid the same manager fills. The direct lookup, the dialog
 * search and the reloads in setPersistentObject and getSelectedCustomer all start from
 * createSelectionCriteriaFromFilters: the additional criteria plus active-status conditions.
 * saveCustId holds the ID of the customer last fetched in full, so those reloads skip a second
 * query for the same customer. The editor background shows the enabled state and, optionally, an
 * inactive customer.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.customer.PayByCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSOptionPanel;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSPayByCustomerSearchField extends JABSExclusiveSearchField {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		
	String strTitle = res.getString("titleSearch_PayByCustomer");
	String fdTitle = res.getString("titleSearch_PayByCustomer");
	/**
	 * When true, setPersistentObject paints an inactive customer with ABSSettings.COLOR_INACTIVE;
	 * false by default.
	 */
	private boolean changeBackgroundColorOnInactive;
	/**
	 * Records that the inactive colour is showing, so setEnabled can repaint it after resetting
	 * the default colour.
	 */
	private boolean showInactiveBackgroungColor;
	
	/**
	 * Closed, if set, before each direct lookup and before a new dialog is created.
	 */
	private JABSOptionPanel dlg2;

	/**
	 * Stays -1 until the first full fetch.
	 */
	private long saveCustId = -1;

	/**
	 * Input is limited to 9 digit-only characters, with business-unit and active filtering off
	 * unless a caller enables them.
	 */
	public JABSPayByCustomerSearchField() {
		
		
		setErrorMessageNotFound(res.getString("msgErrorMessageNotFound")); 
		setTitle(strTitle);
		setFaddingLabelText(fdTitle);
		setNoOfChars(9);
		
		setAllowOnlyDigits(true);
		setFilterForBusinessUnit(false);
		setFilterForActive(false);
		setInnerFaddingLabelText(res.getString("msgFound"));
	}


	/**
	 * Passes the field's inactive and active flags to the new dialog's checkbox; restrictForActive
	 * runs second, and it always ticks the box.
	 */
	public void actionsAfterCreatingDlg() {
		((JABSPayByCustomerSearchDialog)dialog).restrictForInactive(filterForInactive);
		((JABSPayByCustomerSearchDialog)dialog).restrictForActive(filterForActive);
	}


	/**
	 * After a pick with action command returnToField, reloads the customer by number with
	 * justFirstRecord unless its ID equals saveCustId; on failure the picked object is kept.
	 * Number 0 is displayed as empty.
	 */
	public void setPersistentObject(PersistentObject po) {
	 	this.po = po;
		
		if (getActionCommand() == "returnToField") {
			// reload the full pay-by customer for the selected number
			
			Customer cust = (Customer)po;
			// Example: picking customer ID 17 twice in a row queries the server only the first
			// time, because saveCustId becomes 17.
			if (cust != null && cust.getNumber() > 0 && cust.getID() != saveCustId) {
				SelectionCriteria sc = createSelectionCriteriaFromFilters(true);
				sc.addCondition("customernumber", 1, Long.valueOf(cust.getNumber()), 9);	
				sc.addCondition("justFirstRecord", 1, Boolean.valueOf(true), 9);	
				ArrayList collection = null;
				try {
					collection = ProxyAppServer.getInstance().getCustomerMgr().getAllPayByCustomersForSearchField(null, sc);
					if (collection != null && collection.size() > 0) {
						this.po = (Customer)collection.get(0);	
						saveCustId = cust.getID();
					}
				} catch (Exception e) {}
			}
		}
		setDisplayedCode(this.po == null ? "" : (((Customer)this.po).getNumber() == 0 ? "" :Long.toString(((Customer)this.po).getNumber())));
		setDisplayedDescription(this.po == null ? null : ((Customer)this.po).getName());
		
		((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();
		
		// Resets to the enabled or disabled colour first; only an enabled field showing an
		// inactive customer then gets the inactive colour.
		setDefaultColor(searchField.isEnabled());
		showInactiveBackgroungColor = false;
		if (isChangeBackgroundColorOnInactive() && this.po != null && shouldDisplayInactive((Customer)this.po)  && isEnabled()) {
			showInactiveBackgroungColor = true;
			setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
		}
	}
	
	public void setDefaultColor(boolean b) {
		if (!b) {
			setEditorBackgroundColor(bgColorDisabled);
		} else {
			setEditorBackgroundColor(bgColor);
		}
	}
	
	
	/**
	 * setDefaultColor would otherwise cover the inactive colour, so it is reapplied afterwards.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		setDefaultColor(b);
		if (showInactiveBackgroungColor) {
			setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
		}
	}
	
	
	public void initTableModel() {
		tblSearchResultsModel = new PayByCustomerTableModel();
	}
	
	/**
	 * The dialog grid is filled straight from the customer manager's result list for sc.
	 */
	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception	{
		setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getCustomerMgr().getAllCustomersForPayBySearchFieldTable(sc));
	}
	
	/**
	 * Fallback layout showing model columns 0, 1, 2, 4, 5 and 6 at fixed widths; column 3 has no
	 * view column, so it is not displayed.
	 */
	private TableColumnModel getDefaultColumns() 
	{
		DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
		tcmDefault.addColumn(new TableColumn(0 ,100));
		tcmDefault.addColumn(new TableColumn(1 ,180));
		tcmDefault.addColumn(new TableColumn(2 ,80));
	 	tcmDefault.addColumn(new TableColumn(4 ,80));
	 	tcmDefault.addColumn(new TableColumn(5 ,80));
	 	tcmDefault.addColumn(new TableColumn(6 ,60));
			
		return tcmDefault;
	}
		
	/**
	 * Uses the dialog's saved grid layout when present; if reading it throws, the default columns
	 * are used and the saved layout is deleted. A new JABSTable is then built from the model and
	 * the chosen column model, and its model is taken as the sorter.
	 */
	public void installDefaultforDialog() {
		if (tblSearchResultsModel != null) {
			tblSearchResults.setModel(tblSearchResultsModel);
			tableSorter = (ABSTableSorter)(tblSearchResults.getModel());


			if (dialog.getGridInfo() == null) {
				tableColumnModel = getDefaultColumns();
				tblSearchResults.setColumnModel(tableColumnModel);
			} else  { 
				try {
					tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
					tblSearchResults.setColumnModel(tableColumnModel);
				} catch (Exception e) {
					tableColumnModel = getDefaultColumns();
					tblSearchResults.setColumnModel(tableColumnModel);
					dialog.deleteSavedGridInfo();
				}
			}
		}

		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		tableSorter = (ABSTableSorter)(tblSearchResults.getModel());
	}
	
	/**
	 * Always applies the active filters.
	 */
	public SelectionCriteria createSelectionCriteriaFromFilters(boolean calledDirectly) {
		return createSelectionCriteriaFromFilters(calledDirectly, true);
	}
	
	/**
	 * Starts from makeCopy of the additional criteria. With filterActive true, a field restricted
	 * to active customers adds active_YN = Y plus two date conditions against today; otherwise
	 * only a dialog call (calledDirectly false) with a ticked, enabled checkbox adds active_YN = Y
	 * on its own.
	 */
	public SelectionCriteria createSelectionCriteriaFromFilters(boolean calledDirectly, boolean filterActive) {
		Date today = new Date(System.currentTimeMillis());
		SelectionCriteria sc;
		if (getAdditionalSelectionCriteria() == null) {
			sc = new SelectionCriteria();
		} else {
			sc = (SelectionCriteria)getAdditionalSelectionCriteria().makeCopy();		
		}
		if (filterActive) {
			if (isFilterForActive()) {
					sc.addCondition("active_YN", 1, "Y", 9);
					sc.addCondition("dateactive", 5, today, 9);
					sc.addCondition("dateinactive", 4, today, 9);
			} else if (!calledDirectly && ((JABSPayByCustomerSearchDialog)dialog).userSelectedToSearchForActive() ){
					sc.addCondition("active_YN", 1, "Y", 9);
			}
		}
		return sc;
	}
	
	
	/**
	 * Find Customer by Customer Number
	 * 	 	 
	 */	
	public PersistentObject getPersistentObjectForCode(String custNumber) {
		
		// Closes dlg2, if set, before the lookup.
		if (dlg2 != null) dlg2.actionClose();

		
		
		// Blank input returns null without a server call; custNumber must not be null.
		if (custNumber.trim().equals("")) {
			return null;
		}
		
		//Check if custNumber is number
		char [] source = custNumber.toCharArray();
					
		// Any non-digit, e.g. in 12a4, shows an error, refocuses the editor and returns null
		// before any server call.
		for (int i=0;i<custNumber.length();i++)	{
			if (!Character.isDigit(source[i])) {
				JOptionPane.showMessageDialog(this, res.getString("msgCustomerDigit") + " " + custNumber, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);		
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return null;
			}
		}
		
		// calledDirectly true skips the dialog checkbox; here the number is passed as the typed
		// string, while the reload paths pass a Long.
		SelectionCriteria sc = createSelectionCriteriaFromFilters(true);
		sc.addCondition("customernumber", 1, custNumber, 9);	
		
		sc.addCondition("justFirstRecord", 1, Boolean.valueOf(true), 9);	
		
		ArrayList collection = null;
		
		// A WarningException is shown as the reason the customer was not found; other server
		// errors go to ExceptionHandler, and both cases refocus the editor. Any other exception is
		// handled without refocusing.
		try	{
			collection = ProxyAppServer.getInstance().getCustomerMgr().getAllPayByCustomersForSearchField(null, sc);
		} catch	(ServerArchipelException sae) {
			if (sae instanceof WarningException) {
				JOptionPane.showMessageDialog(this, res.getString("msgCustomer") + " " + custNumber + " " + res.getString("msgReasonsNotFound") + sae.getMessage(), "Warning", JOptionPane.ERROR_MESSAGE);		
			} else {
				ExceptionHandler.handle(sae);
			}
			((JABSTextField)getEditor().getEditorComponent()).grabFocus();
			return null;
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
				
		// Only the first result is used; its ID is stored so getSelectedCustomer does not fetch it
		// again.
		if (collection != null && collection.size() >= 1) {
			Customer cust = (Customer)collection.get(0);
			saveCustId = cust.getID();
			return cust;
		} else	{
			return null;
		}
	}
	
	/**
	 * Disabling the field also applies the disabled background before the dialog bound to this
	 * field is returned.
	 */
	public JABSSearchDialog createDialog() {
		if (dlg2 != null) dlg2.actionClose();
		
		setEnabled(false);
		
		return new JABSPayByCustomerSearchDialog(this, createDummyFrame());
	}

	/**
	 * The four labels line up by index with getPropertyNameForListIndex: search name, number,
	 * phone, name.
	 */
	public void addRowsInListModel(){
		try	{
			columnSelectionModel.removeAllElements();
			columnSelectionModel.addElement(res.getString("lblSearch_name"));
			columnSelectionModel.addElement(res.getString("lblNumber_Text"));
			columnSelectionModel.addElement(res.getString("lblPhone"));
			columnSelectionModel.addElement(res.getString("lblName_Text"));
		} catch	(Exception e)	{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns po, first swapping in the full record fetched by number when its ID differs from
	 * saveCustId; any failure returns po unchanged.
	 */
	public Customer getSelectedCustomer() {
		
		try {
			Customer cust = (Customer)po;
			if (cust == null || saveCustId == cust.getID()) return cust;
			SelectionCriteria sc = createSelectionCriteriaFromFilters(true);
			sc.addCondition("customernumber", 1, Long.valueOf(cust.getNumber()), 9);	
			sc.addCondition("justFirstRecord", 1, Boolean.valueOf(true), 9);	
			ArrayList collection = ProxyAppServer.getInstance().getCustomerMgr().getAllPayByCustomersForSearchField(null, sc);
			if (collection != null && collection.size() > 0) {
				po = (Customer)collection.get(0);	
				saveCustId = cust.getID();
			}
		} catch (Exception e) {}
		
		
		return (Customer)po;
	}
	


	/**
	 * Indexes outside 0 to 3 throw IllegalArgumentException, with the index appended to a
	 * localised message.
	 */
	public String getPropertyNameForListIndex(int selectionCriteriaRow) {
		switch (selectionCriteriaRow) {
			case 0: return "searchname";
			case 1: return "customernumber";
			case 2:	return "phoneno";	
			case 3:	return "name";
		
			default:	throw new IllegalArgumentException(res.getString("msgCustomer_search_field") + selectionCriteriaRow);
		}	
	}
	
				
	public boolean isChangeBackgroundColorOnInactive() {
		return changeBackgroundColorOnInactive;
	}
	
	public void setChangeBackgroundColorOnInactive(boolean changeBackgroundColorOnInactive) {
		this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
	}

	/**
	 * Null-safe; the customer's own isDisplayInactive flag decides.
	 */
	protected boolean shouldDisplayInactive(Customer cust) {
		return cust != null && cust.isDisplayInactive();
	}
	

}
