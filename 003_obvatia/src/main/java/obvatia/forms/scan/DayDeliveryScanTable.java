package obvatia.forms.scan;

import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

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

	@Override
	protected void actionPrintAdressSticker() {
	}

	@Override
	protected void actionCompletenessCheck() {
	}
}
