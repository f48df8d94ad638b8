package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * A pick list: chosen from the combo of pick lists, its items (location, product, size, grade,
 * quantities to pick and picked) are shown in the table below.
 */
public class JPickList extends JABSPresentationObject {
	PickListComboBox cmbPickList;
	ConfirmPickedItemsTable itemsTable;

	protected void jbInit() {
		cmbPickList = PickListComboBox.createComboBox();
		cmbPickList.refresh(new SelectionCriteria());
		cmbPickList.addActionListener(e -> mapObjectToScreen((PickList) cmbPickList.getSelectedItem()));
		itemsTable = new ConfirmPickedItemsTable(this);
		setLayout(new BorderLayout());
		add(cmbPickList, BorderLayout.NORTH);
		add(itemsTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, PickList.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		try {
			itemsTable.populate(po == null ? new ArrayList()
					: ProxyAppServer.getInstance().getStockRoomMgr().getAllConfirmPickedItems(po.getID()));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** The pick list is only shown here, not edited. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
