/*
 * Lists the approval records of the purchase order header that is this panel's parent object, in a
 * four-column table. getCollection always adds a purchase-order-header condition carrying
 * getParentID() before it asks the stock room manager for the rows. populate lets a caller fill
 * the model straight from a list it already holds, without a server query.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.models.garment.PurchaseOrderApprovalsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseOrderApprovalsTable extends JABSTablePanel {
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
	
	public PurchaseOrderApprovalsTable(JABSPresentationObject parentPresentationObject){
		super(false,96);
		setTitle(res.getString("titleApprovals"));
		// The panel copies the owning form's access level, so it follows that form's permissions.
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
		setDelFromDatabase(false);
	}	  	

	protected IABSTableModel initTableModel() {
		return new PurchaseOrderApprovalsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Model columns 0 to 3 are shown in model order; the first is 120 pixels wide and the
		// others are 150.
		TableColumnModel tcm = new DefaultTableColumnModel ();
		tcm.addColumn(new TableColumn(0,	120));
		tcm.addColumn(new TableColumn(1,	150));
		tcm.addColumn(new TableColumn(2,	150));
		tcm.addColumn(new TableColumn(3,	150));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
	}
	public void deleteRecord(long id) throws Exception {
	
	}

	public long getParentID() {
		PurchaseOrderHeader obj = (PurchaseOrderHeader)getParentObject();
		// Returns -1 when no header is attached, and the query filter then carries -1 instead of a
		// real ID; a header with ID 42 gives 42.
		return (obj!=null?obj.getID():-1);
	}

	/**
	 * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria)
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (sc==null){
			// A null criteria is replaced by a fresh one, so a caller can pass null to get only
			// the parent filter.
			sc = new SelectionCriteria();
		}else{	//check if we already have a condition on the purchase order header. If so remove it and apply the new one
			// Any existing PURCHASEORDERHEADER condition is removed first, so repeated refreshes
			// do not pile up filters for earlier parents; the caller's criteria object is changed
			// in place.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("PURCHASEORDERHEADER");
			if (co!=null)
				sc.removeCondition(co);
		}
		sc.addCondition("PURCHASEORDERHEADER",1, Long.valueOf(this.getParentID()),9);
		return ProxyAppServer.getInstance().getStockRoomMgr().getPurchaseOrderApprovalCollectionForPO(sc);
	}

	public void populate(ArrayList data){
		// The cast works only with the PurchaseOrderApprovalsTableModel built in initTableModel.
		PurchaseOrderApprovalsTableModel model = (PurchaseOrderApprovalsTableModel)tableModel;
		model.populate(data);
	}

}
