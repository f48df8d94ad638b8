/*
 * Lists the split rows that belong to one first delivery scheme and lets the user edit them
 * through a dialog. Rows are always fetched for the parent scheme's id, which getParentID reads
 * from the parent object. actionRefreshGrid reloads that list into the table model, and
 * deleteRecord removes a split by id. The access level is copied from the parent presentation
 * object at construction, so the grid follows the parent form's permissions.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.forms.POSequenceTable;
import obvatia.models.customer.FirstDeliverySchemeSplitTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FirstDeliverySchemeSplitTable extends POSequenceTable 
{	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");
	
	public FirstDeliverySchemeSplitTable(JABSPresentationObject parentPresentationObject)  
	{
		super(parentPresentationObject, 103);
		setTitle(res.getString("titleSplits"));
		setReportTitle(res.getString("titleSplits"));
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setDelFromDatabase(true);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {	
		// The dialog shares this table's model, and it gets the same parent presentation object so
		// it can reach the owning scheme.
		FirstDeliverySchemeSplitDialog dlg = new FirstDeliverySchemeSplitDialog(getAccessLevel(),tableModel);
		dlg.setParentPresentationObject(getParentPresentationObject());
		return dlg;
	} // end of createDataEntryDialog

	protected IABSTableModel initTableModel() {
		return new FirstDeliverySchemeSplitTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();	
		tcm.addColumn(new TableColumn(0,100));
		tcm.addColumn(new TableColumn(1,100));		
		return tcm;
	}

	/**
	 * The criteria object the caller passes in is changed in place: the parent filter is added to
	 * it. A null argument gets a fresh SelectionCriteria, so a full refresh with null still
	 * returns only this scheme's splits.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception 
	{
		if(conditions == null)
			conditions = new SelectionCriteria();
		
		conditions.addCondition("FIRSTDELIVERYSCHEME", 1, getParentID(), 9);
				
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions,FirstDeliverySchemeSplit.class);
	} // end of getCollection
	
	
	public void populate(ArrayList<FirstDeliverySchemeSplit> data) throws TableModelConstraintException
	{
		FirstDeliverySchemeSplitTableModel model = (FirstDeliverySchemeSplitTableModel)tableModel;
		model.populate(data);
	}

	public void actionRefreshGrid() {
		try {
			FirstDeliverySchemeSplitTableModel model = (FirstDeliverySchemeSplitTableModel)tableModel;
			// The rows are fetched before the grid is cleared. If the fetch throws, the old rows
			// stay on screen and the exception goes to ExceptionHandler. A result that is not an
			// ArrayList fails the cast and takes the same path.
			ArrayList<FirstDeliverySchemeSplit> data = (ArrayList<FirstDeliverySchemeSplit>) getCollection(null);
			// Clearing before populate stops the reloaded rows from being appended to the rows
			// already shown.
			model.removeAllRows();
			model.populate(data);		
		} 
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	public long getParentID()
	{
		// If getParentObject returns null, the getID call throws a NullPointerException. That
		// failure also reaches getCollection, which calls this on every fetch.
		FirstDeliveryScheme parent = (FirstDeliveryScheme)getParentObject();
		
		return parent.getID();
	}
	
	@Override
	public void deleteRecord(long id) throws Exception 
	{
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id,FirstDeliverySchemeSplit.class);
	}
} // end of FirstDeliverySchemeSplitTable
