/*
 * Lists the bag tags matching the conditions set in the owning JBagTagStatusControl, fetched
 * through the delivery manager, and opens one in a BagTagDialog. The selection criteria passed to
 * getCollection are ignored; the parent's conditions are used instead, and deleteRecord deletes
 * nothing.
 */
package obvatia.forms.delivery;

import obvatia.models.delivery.BagTagStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The bag tags that answer the selection of the bag tag status control; a bag tag opens
 * read-only.
 */
public class BagTagStatusControlTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");

	public BagTagStatusControlTable(JBagTagStatusControl parent) {
		super(false, 96);
		setParentPresentationObject(parent);
		setTitle(res.getString("titleBagTags"));
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		SelectionCriteria conditions = ((JBagTagStatusControl) getParentPresentationObject()).getConditions();
		// Without conditions from the parent no query is sent and null is returned.
		return conditions == null ? null : ProxyAppServer.getInstance().getDeliveryMgr().getBagTagsForStatusControl(conditions);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new BagTagDialog(getAccessLevel(), tableModel, this);
	}

	protected IABSTableModel initTableModel() {
		return new BagTagStatusControlTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// One column of width 80 is added per model column, so the grid's column count follows the
		// model.
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			tcm.addColumn(new TableColumn(col, 80));
		}
		return tcm;
	}
}
