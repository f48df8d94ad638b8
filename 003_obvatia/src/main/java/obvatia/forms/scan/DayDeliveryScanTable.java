package obvatia.forms.scan;

import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Delivery scans not yet on a delivery note of one day (table type 2); the day is chosen in the
 * header.
 */
public class DayDeliveryScanTable extends GarmentDeliveryNoteAbstractTable {

	private static final long serialVersionUID = 1L;

	private JABSDateField txtDate;

	public DayDeliveryScanTable(JGarmentDeliveryNote parent) {
		super(parent, 2, false, 98);
	}

	@Override
	protected void createHeaderPanel() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
		txtDate = new JABSDateField();
		txtDate.setDate(new Date(System.currentTimeMillis()));
		txtDate.addDateChangeListener(event -> fireSelectionChanged());
		headerPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		headerPanel.add(new JLabel(res.getString("lblDate_Text")));
		headerPanel.add(txtDate);
	}

	@Override
	protected Date getSelectedDate() {
		return txtDate.getSQLDate();
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	/** a day's scans span routes and customers: no completeness check (a route's or a customer's) and no address sticker, as on the all tab */
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		list.remove(btnCompleteness);
		list.remove(btnPrintAddressSticker);
		return list;
	}

	@Override
	protected void actionPrintAdressSticker() {
	}

	@Override
	protected void actionCompletenessCheck() {
	}
}
