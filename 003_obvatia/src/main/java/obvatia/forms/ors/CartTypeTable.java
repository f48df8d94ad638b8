/*
 * Table panel listing cart types, loaded unfiltered on construction. Rows come from genericGetAll
 * and are deleted by id with genericDelete. Editing goes through a CartTypeDialog that shares this
 * panel's table model.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.CartType;
import obvatia.models.ors.CartTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CartTypeTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CartType_Res");

	public CartTypeTable(Frame parent) {
	    super(true, 111);
	    this.setTitle(res.getString("titleCartType"));
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CartTypeDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericDelete(id, CartType.class);
		
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CartTypeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Four columns in model order 0 to 3; the first is 60 wide and the other three 80.
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The criteria goes to the server unchanged; unlike CartTable, no plant filter is added.
		return ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, CartType.class);
	}
	
}
