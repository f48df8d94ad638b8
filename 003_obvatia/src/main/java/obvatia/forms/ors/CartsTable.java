/*
 * Read-only table of the carts of one cart type, attached to a parent presentation object. Unlike
 * the other panels, it loads nothing in its constructor. The caller must call
 * populate(cartTypeID), which wraps the id in a carttype_id condition and passes it to the
 * inherited populate. deleteRecord does nothing and no entry dialog is built.
 */
package obvatia.forms.ors;

import obvatia.models.ors.CartsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CartsTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CartType_Res");

	public CartsTable(JABSPresentationObject parentPresentationObject) {
	    super(false, 96);
		this.setParentPresentationObject(parentPresentationObject);
	    this.setTitle(res.getString("tabCarts"));
	}

    @Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().getCollectionForCartsTable(sc);
	}
	
    public void populate(long cartTypeID) throws Exception {
    	SelectionCriteria sc = new SelectionCriteria();
		// Example: populate(7) builds criteria with a single carttype_id condition on the long
		// value 7.
		sc.addCondition("carttype_id", 1, Long.valueOf(cartTypeID), 9);
    	populate(sc);
    }

	@Override
	public void deleteRecord(long id) throws Exception {
		// not implemented
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CartsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three columns in model order, 75, 75 and 50 wide.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 50));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
}
