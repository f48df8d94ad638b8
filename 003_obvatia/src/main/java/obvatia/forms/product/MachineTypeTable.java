/*
 * Top-level grid of machine types, filled during construction and loaded through the product
 * manager with the selection criteria the base panel passes to getCollection. Each row is edited
 * in a MachineTypeDialog that shares this panel's table model, and deletions go to the server by
 * id.
 */
package obvatia.forms.product;

import obvatia.bl.product.MachineType;
import obvatia.models.product.MachineTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MachineTypeTable extends JABSTablePanel{

	public MachineTypeTable(Frame f){	
		super(true, 111);
		setTitle("MachineTypes");
		populate();
	}
	/**
	 * Get Collection of Type Of Machine
	 * @param conditions 
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Criteria are passed through as given, so the server decides which machine types match.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, MachineType.class);
	}
	// delete from database
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, MachineType.class);

	}
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new MachineTypeDialog(getAccessLevel(), tableModel);
	}
	protected IABSTableModel initTableModel() {
		return new MachineTypeTableModel();
	}
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// There are four columns, 75 pixels each except the last at 150, matched by index to
		// MachineTypeTableModel.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 150));

		return tcm;
	}
}
