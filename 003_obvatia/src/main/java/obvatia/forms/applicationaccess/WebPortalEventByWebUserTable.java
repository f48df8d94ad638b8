/*
 * Read-only list of web portal events, filtered by one of three keys from the parent
 * JWEBPortalUsage form: web user, customer or menu dialog, chosen by type. getCollection removes
 * the filter panel's conditions for those fields and adds the parent's ID, from-date and optional
 * event type. It also records these values in the prev fields. refreshTableData compares the
 * parent's current values with those fields and repopulates only when something differs. Records
 * cannot be deleted or edited.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.WebEventType;
import obvatia.models.applicationaccess.WebPortalEventByWebUserTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WebPortalEventByWebUserTable 
extends JABSTablePanel{

	 private ABSResourceBundle res = ABSResourceBundle.getBundle("WEBPortalUsage_Res");
	
	 /** Table shows the events of the selected web user
	  * 
	  */
	public static final int TYPE_BY_WEB_USER = 1;
	/**
	 * Selects which parent ID, from-date and flag getCollection and selectionChanged use;
	 * TYPE_NOT_DEFINED and any other value add no condition.
	 */
	public static final int TYPE_BY_CUSTOMER = 2;
	public static final int TYPE_BY_DIALOG = 3;
	public static final int TYPE_NOT_DEFINED = 0;
	
	private int type;
	
	public WebPortalEventByWebUserTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, TYPE_BY_WEB_USER);		
	}	
	
	public WebPortalEventByWebUserTable(JABSPresentationObject parentDataEntryForm, int type) {
		super(true,
			  112,
			  true,
			  false,
			  false,
			  true);
		this.type = type;
		this.setParentPresentationObject(parentDataEntryForm);
		this.setTitle(res.getString("titleEvents_Text"));		
		refreshLoadAllBtn();				
		showCounterOnInnerTitleLabel(true);
		displayCounterInFaddingLabel();
	}
	
	protected void configureTable(){
		table.addSortCriteria(1, false, false);
	}
	
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {		
		// The parent must be a JWEBPortalUsage, since it supplies every filter value.
		JWEBPortalUsage parent = (JWEBPortalUsage)getParentPresentationObject();	
		//remove conditions set by the binary filter panel (if a filter was loaded)
		//take the one set by presentation layer and pass additional in the filter panel 
		if(conditions != null){
			SelectionCriteria.ConditionObject co = conditions.getConditionForField("eventDate");
			if(co != null)
				conditions.removeCondition(co);
			co = conditions.getConditionForField("webUser");
			if(co != null)
				conditions.removeCondition(co);
			co = conditions.getConditionForField("webEventType");
			if(co != null)
				conditions.removeCondition(co);
			co = conditions.getConditionForField("customer");
			if(co != null)
				conditions.removeCondition(co);
			co = conditions.getConditionForField("webMenuDialog");
			if(co != null)
				conditions.removeCondition(co);
		}
		
		ArrayList data = null;
		// For the three known types, conditions must not be null. An ID of -1 or a null from-date
		// returns null without a query and leaves the prev fields unchanged.
		if(type == TYPE_BY_WEB_USER){
			if(parent.getWebUserID() != -1)
				conditions.addCondition("webUser", 1, Long.valueOf(parent.getWebUserID()), 9);
			else
				return data;
			
			if(parent.getFromDate() != null){
				conditions.addCondition("eventDate", 4, 
						parent.getFromDate(), 9);
			}			
			else {
				return data;//not populate events
			}	
			
			// The log-only flag narrows the result to LOGON events.
			if(parent.isLogOnlyEvents())
				conditions.addCondition("webEventType", 1, 
						Long.valueOf(WebEventType.LOGON.getID()), 9);
			// Stored before the query so that selectionChanged can tell whether the parent's
			// choice has moved on.
			prevLongId = parent.getWebUserID(); 
			prevBoolean = parent.isLogOnlyEvents();
			prevDate = parent.getFromDate();
		}
		else if(type == TYPE_BY_CUSTOMER){
			if(parent.getCustomerID() != -1)
				conditions.addCondition("customer", 1, Long.valueOf(parent.getCustomerID()), 9);
			else
				return data;
				
			if(parent.getFromDate2() != null){
				conditions.addCondition("eventDate", 4, 
						parent.getFromDate2(), 9);
			}			
			else {
				return data;//not populate events
			}	
			if(parent.isLogOnlySelectCustomer())
				conditions.addCondition("webEventType", 1, 
						Long.valueOf(WebEventType.SELECT_CUSTOMER.getID()), 9);
			prevLongId = parent.getCustomerID();
			prevDate = parent.getFromDate2();
			prevBoolean = parent.isLogOnlySelectCustomer();
		}
		else if(type == TYPE_BY_DIALOG){
			if(parent.getDialogID() != -1)
				conditions.addCondition("webMenuDialog", 1, Long.valueOf(parent.getDialogID()), 9);
			else
				return data;
				
			if(parent.getFromDate3() != null){
				conditions.addCondition("eventDate", 4, 
						parent.getFromDate3(), 9);
			}			
			else {
				return data;//not populate events
			}	
				
			// Only the dialog view also limits events to the plant of the current business unit.
			// It has no flag, so prevBoolean keeps its last value.
			conditions.addCondition("plant", 1, 
					Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
			
			prevLongId = parent.getDialogID();
			prevDate = parent.getFromDate3();
		}
		
		try {  
            // execute query
			data = ProxyAppServer.getInstance().getApplicationAccessMgr().dynamicGetCollection(conditions);            
        }
        catch (Exception e) {
        	// Resetting the ID makes the next selectionChanged report a change for any real parent
        	// ID, so a failed load is tried again.
        	prevLongId = -1;
        	ExceptionHandler.handle(e);           
        }		
		
		return data;
		
	}	
	
	/**
	 * Previous user, selection criteria and date for which was filled the table.
	 * Used to concordance with data from parent
	 */
	private long prevLongId = -1;
	private Date prevDate = null;
	private boolean prevBoolean = false;
	
	/**
	 * Reports a change in three cases: the parent has an ID other than -1 that differs from
	 * prevLongId; it has a non-null date that compareSQLDates finds different; or, except for
	 * dialogs, its flag differs. For example, prevLongId -1 and user 7 give true. A parent ID of
	 * -1 alone never counts, so the old rows stay.
	 */
	private boolean selectionChanged(){
		
		JWEBPortalUsage parent = (JWEBPortalUsage) getParentPresentationObject();
		if(type == TYPE_BY_WEB_USER){
			if(parent.getWebUserID() != -1 && prevLongId != parent.getWebUserID())
				return true;
			if(parent.getFromDate() != null 
					&& ABSUtil.compareSQLDates(parent.getFromDate(), prevDate) !=0){
				return true;
			}
			if(prevBoolean != parent.isLogOnlyEvents())
				return true;
		}
		else if(type == TYPE_BY_CUSTOMER){
			if(parent.getCustomerID() != -1 && prevLongId != parent.getCustomerID())
				return true;
			if(parent.getFromDate2() != null 
					&& ABSUtil.compareSQLDates(parent.getFromDate2(), prevDate) !=0){
				return true;
			}
			if(prevBoolean != parent.isLogOnlySelectCustomer())
				return true;
		}
		else if(type == TYPE_BY_DIALOG){
			if(parent.getDialogID() != -1 && prevLongId != parent.getDialogID())
				return true;
			if(parent.getFromDate3() != null 
					&& ABSUtil.compareSQLDates(parent.getFromDate3(), prevDate) !=0){
				return true;
			}
		}
		return false;			
	}
	
	public void refreshTableData(){
		// Skips the server query when the parent's selection matches the one used for the loaded
		// rows.
		if(selectionChanged())
			populate();
	}
	
	public void actionRefresh(){
		// With bit 0x10 of currentConfig set, the current selection criteria are passed in;
		// otherwise the plain populate runs.
		if((currentConfig & 0x10) != 0){
			populate(getCurrentSelectionCriteria());
		}
		else{
			populate();
		}
		
	}
	
	public void tableChanged(TableModelEvent e){
		 super.tableChanged(e);
	}


	@Override
	public void deleteRecord(long id) {
		//could not be deleted
		
	}
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		//could not be edited
		return null;
	}
	@Override
	protected IABSTableModel initTableModel() {		
		return new WebPortalEventByWebUserTableModel(0);
	}
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 70));		
		tcm.addColumn(new TableColumn(1, 140));		
		tcm.addColumn(new TableColumn(2, 180));
		tcm.addColumn(new TableColumn(3, 140));		
		tcm.addColumn(new TableColumn(4, 180));		
		return tcm;
	}

	@Override
	public ArrayList getHeaderForPrint() {
		// Printing gets no header rows.
		ArrayList header  = new ArrayList();	
		return header;	
	}


	public void setType(int type) {
		this.type = type;
	}


	public int getType() {
		return type;
	}	
	

}
