/*
 * Shows the items on one or more shipment list lines in a sortable table and lets the user delete
 * one of them. populate asks the scan manager on the app server for the rows of the given line
 * IDs, loads them into an ItemsOnShipmentListTableModel and sorts them. deleteRecord reads the
 * IssueHistory in the selected row and sends the delete, after which actionsAfterDelete marks the
 * parent form as changed. When the parent holds a ShipmentListLine, the delete prompt names its
 * transport unit and shipment list.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.scan.IssueHistory;
import obvatia.models.garment.ItemsOnShipmentListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ItemsOnShipmentListTable
extends JABSTablePanel {

	private ABSResourceBundle res;
	
	public ItemsOnShipmentListTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 100, true, true, false, false);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		if (res == null)
			res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		setTitle(res.getString("titleItems"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws java.lang.Exception {
		return null;
	}

	/**
	 * Exceptions from the server call or the model are passed to ExceptionHandler and not
	 * rethrown, so the caller gets no sign of failure. The first row is selected only when there
	 * is at least one row and the panel's select-first-line setting is on.
	 */
	public void populate(ArrayList sllIds) {
		try {
			ArrayList data = ProxyAppServer.getInstance().getScanMgr().getItemsOnShipmentList(sllIds);
			tableModel.populate(data);
			table.sort();
			if (tableModel.getRowCount() > 0 && isSelectFirstLineAfterPopulate())
				table.setRowSelectionInterval(0, 0);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void deleteRecord(long id) throws Exception {
		// The selected view row is mapped to its model row because the table is sorted, so view
		// order can differ from model order. The delete also needs that row's shipment list line
		// ID and unique item ID.
		int modelRow = table.convertViewRowToModelRow(table.getSelectedRow());
		IssueHistory ih = (IssueHistory)tableModel.getObjectAt(modelRow);
		ProxyAppServer.getInstance().getScanMgr().deleteItemFromShipmentList(id, ih.getShipmentListLine().getID(), ih.getUniqueItem().getID());
	}

	public String getDeleteErrorMessage() {
		if (getParentPresentationObject() != null && getParentPresentationObject().getObject() != null) {
			ShipmentListLine sll = (ShipmentListLine)getParentPresentationObject().getObject();
			// The resource strings are joined with spaces around the transport unit and shipment
			// list numbers, then a period and a line break, then the confirmation question; for
			// example unit T1 on list SL9 gives "...T1 ...SL9." on the first line.
			StringBuilder msg = new StringBuilder(res.getString("msgSelectedItem"));
			msg.append(" ").append(res.getString("msgWillBeDeleted")).append(" ");
			msg.append(res.getString("msgFromTransUnit")).append(" ").append(sll.getTransportUnitNumber()).append(" ");
			msg.append(res.getString("msgAndSL")).append(" ").append(sll.getShipmentList().getShipmentListNumber()).append(".\n");
			msg.append(res.getString("msgSure"));
			return msg.toString();
		}
		return super.getDeleteErrorMessage();
	}
	
	protected void actionsAfterDelete() {
		// This runs only when there is a parent form: the parent is flagged as changed and
		// notifyChange is then called.
		if (getParentPresentationObject() != null) {
			getParentPresentationObject().setSomethingChanged(true);
			notifyChange();
		}
	}	
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new ItemsOnShipmentListTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Nine columns are bound to model indexes 0 to 8, with initial widths that add up to 694
		// pixels.
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 50));
		tcm.addColumn(new TableColumn(4, 120));
		tcm.addColumn(new TableColumn(5, 114));
		tcm.addColumn(new TableColumn(6, 40));
		tcm.addColumn(new TableColumn(7, 40));
		tcm.addColumn(new TableColumn(8, 80));
		return tcm;
	}

}
