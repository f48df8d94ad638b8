/*
 * Content form for one delivery of a cleanroom batch. It uses a delivery date table, adds a
 * required delivery date header field, maps that date to and from the CleanroomBatchCustomer, and
 * when storing sends only the date before reloading the table.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;

import javax.swing.JLabel;

/**
 * Changes the delivery date of what a cleanroom batch holds for one delivery.
 */
public class JCleanroomBatchModifyContent extends JCleanRoomBatchContentFromCleanroomBatch {

	private static final long serialVersionUID = 1L;

	private JABSDateField dfDeliveryDate;

	@Override
	protected JABSTablePanel createContentTable() {
		return new CleanroomBatchModifyDeliveryTable();
	}

	@Override
	protected int addHeaderFields(ABSGridBagPanel panel, int line) {
		// The field is added at the row the base form passes in, and the next free row is returned
		// so the base form can continue below it.
		dfDeliveryDate = new JABSDateField();
		dfDeliveryDate.setNotNull(true);
		panel.addComponent(new JLabel(res.getString("lblDeliveryDate")), line, 1);
		panel.addComponent(dfDeliveryDate, line++, 2);
		return line;
	}

	@Override
	protected void mapObjectToScreen(CleanroomBatchCustomer item) {
		super.mapObjectToScreen(item);
		// The base fields are mapped first; a null item clears the date.
		dfDeliveryDate.setDate(item != null ? item.getDeliveryDate() : null);
	}

	@Override
	protected void mapScreenToObject(CleanroomBatchCustomer item) {
		// Expects an item, and only its delivery date is taken from the screen.
		item.setDeliveryDate(dfDeliveryDate.getSQLDate());
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().updateDeliveryDateForCleanroomBatchCustomer(getCurrentObject());
		// The table is reloaded so that it shows the changed date.
		contentTable.populate();
	}
}
