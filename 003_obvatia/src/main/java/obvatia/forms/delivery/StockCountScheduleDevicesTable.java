/*
 * Holds the mobile devices of one stock count schedule in memory. Rows come only from populate,
 * and getCollection returns null. Removing a row marks the parent form as changed instead of
 * deleting anything from the database. New devices are picked in the available-devices dialog,
 * which is given this table, and each row shows the device's code and description.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.StockCountScheduleMobileDevice;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The mobile devices a stock count schedule is sent to, chosen from the available devices and
 * stored with the schedule.
 */
public class StockCountScheduleDevicesTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res");

	public StockCountScheduleDevicesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 97);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleMobileDevices"));
		// Together with deleteRecord below, a removal only marks the parent form as changed.
		setDelFromDatabase(false);
	}

	public void populate(ArrayList devices) {
		// Null gives an empty table.
		tableModel.setDataArray(devices == null ? new ArrayList() : devices);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableStockCountScheduleDevices(getAccessLevel(), this);
	}

	protected IABSTableModel initTableModel() {
		return new DeviceModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Code column 100 wide, description column 200.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 200));
		return tcm;
	}

	private class DeviceModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			return col == 0 ? res.getString("colDeviceCode") : res.getString("colDeviceDescription");
		}

		public Object getValueAt(int row, int col) {
			// Rows of other types, and rows whose device link is missing, show empty cells.
			if (!(getObjectAt(row) instanceof StockCountScheduleMobileDevice)) {
				return null;
			}
			StockCountScheduleMobileDevice device = (StockCountScheduleMobileDevice) getObjectAt(row);
			if (device.getDevice() == null) {
				return null;
			}
			// Column 0 is the code; any other column is the description.
			return col == 0 ? device.getDevice().getCode() : device.getDevice().getDescription();
		}
	}
}
