/*
 * Rows come only from populate, never from a query, and DeviceModel shows each one by its device's
 * code and description. Removing a row makes no server call: setDelFromDatabase(false) is set, and
 * deleteRecord only marks the parent form changed. Adding a device opens AvailableSortingDevice.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingMethodDevice;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The sorting devices of a sorting method, chosen among the available devices (AvailableSortingDevice) and stored with
 * the method.
 */
public class SortingMethodDevicesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("SortingMethod_Res");

	public SortingMethodDevicesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 97);
		setParentPresentationObject(parentDataEntryForm);
		// The access level is read from the parent form once, at construction.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setTitle(res.getString("titleSortingDevices"));
		setDelFromDatabase(false);
	}

	public void populate(ArrayList devices) {
		// A null list becomes an empty one, so the model always holds a list.
		tableModel.setDataArray(devices == null ? new ArrayList() : devices);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		// Only the parent's changed mark is set here; nothing is deleted on the server.
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableSortingDevice(getAccessLevel(), this);
	}

	protected IABSTableModel initTableModel() {
		return new DeviceModel();
	}

	/** A device by its code and description. */
	private static class DeviceModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			return col == 0 ? res.getString("colCode") : res.getString("colDescription");
		}

		public Object getValueAt(int row, int col) {
			LTXSortingMethodDevice smd = (LTXSortingMethodDevice) getObjectAt(row);
			// A missing row, or a row without a device, shows an empty cell in both columns.
			if (smd == null || smd.getLtxSortingDevice() == null)
				return null;
			// Column 0 shows the code; any other column shows the description.
			return col == 0 ? smd.getLtxSortingDevice().getCode() : smd.getLtxSortingDevice().getDescription();
		}
	}
}
