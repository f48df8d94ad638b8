/*
 * Combo box of serial devices of one device type, reloaded from the configuration server each time
 * refresh receives a different localized device-type label. The constructor checks once whether
 * the current plant has the PWBSORT module. Without it, the device list is also limited to one
 * brand.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.SerialDeviceComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class SerialDeviceComboBox extends JABSComboBox {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
	private SerialDeviceComboModel sdTableModel;
	private String type = null;
    private boolean hasPWBSort;

	private SerialDeviceComboBox(final SerialDeviceComboModel sdTableModel) {
		super(sdTableModel);
		this.sdTableModel = sdTableModel;
        this.hasPWBSort = false;
        // If the module check fails, the error is reported and hasPWBSort stays false, so the
        // brand filter applies.
        try {
            this.hasPWBSort = ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant()
                    .getCode(), "PWBSORT");
        } catch(Exception e) {
            ExceptionHandler.handle(e);
        }
	}

	public static SerialDeviceComboBox createComboBox() {
		SerialDeviceComboModel sdTableModel = new SerialDeviceComboModel();
		return new SerialDeviceComboBox(sdTableModel);
	}

	public void refresh(final String brandtype) {
		ArrayList data = null;

		// Maps a localized label to its device code; for example, the Barcode_Reader text gives
		// BAR. A label that matches none leaves the empty string, which is still used in the
		// query.
		String newType = "";
		if (brandtype.equals(res.getString("Barcode_Reader"))) {
			newType = "BAR";
		}
		if (brandtype.equals(res.getString("Chipcode_Reader"))) {
			newType = "CHP";
		}
		if (brandtype.equals(res.getString("Weighing_Scale"))) {
			newType = "WEI";
		}
		if (brandtype.equals(res.getString("Datamatrix"))) {
			newType = "MAT";
		}
		if (brandtype.equals(res.getString("Sorting_System"))) {
			newType = "SRT";
		}
		if (brandtype.equals(res.getString("Serial_Printer"))) {
			newType = "PRN";
		}

		// If the code is the same as the last loaded one, the list is left as is. type starts null
		// and newType is never null, so the first call always loads.
		if (newType.equals(type)) {
			return;
		}

		type = newType;

		SelectionCriteria sc = new SelectionCriteria();

		sc.addCondition("devicetype", 1,
				type, 9);
        // without the PWBSort module the devices are also filtered on the PNTechnico brand
        if( !hasPWBSort )
		    sc.addCondition("brandtype", 2,
				"PNTechnico", 9);

		try {
			data = ProxyAppServer.getInstance().getConfigurationMgr().
					getAllSerialDevices(sc);
		} catch (Exception ex) {
			// Clearing type makes the next refresh with the same label retry; the finally block
			// still passes data, null here, to the model.
			type = null;
			ExceptionHandler.handle(ex);
		} finally {
			sdTableModel.setDataArray(data);
		}

	}
}
