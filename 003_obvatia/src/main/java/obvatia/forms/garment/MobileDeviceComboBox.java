package obvatia.forms.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box listing mobile devices, showing code and description columns.
 */
public class MobileDeviceComboBox extends JABSComboBox { 
	private MobileDeviceComboModel cmbModel;

	private MobileDeviceComboBox(MobileDeviceComboModel cmbModel){
		super(cmbModel);
		this.cmbModel=cmbModel;
	}
	
	
	public static MobileDeviceComboBox createComboBox(){
		return new MobileDeviceComboBox(new MobileDeviceComboModel());
	}
	
	public void refresh(long empID) {
		ArrayList mobileDevices = null;
		// When loading fails, the error is shown and the finally block still runs with a null
		// list, so the combo is cleared rather than keeping the old entries.
		try {
			mobileDevices = ProxyAppServer.getInstance().getGarmentMgr().getAllMobileDevicesForEmployee(empID);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			cmbModel.setDataArray(mobileDevices);
		}
	}

	public void refreshAll(SelectionCriteria sc) {
		ArrayList mobileDevices = null;
		try {
			// Same as refresh: an exception is shown and leaves the model set to null and the combo empty.
			mobileDevices = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, MobileDevice.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			cmbModel.setDataArray(mobileDevices);
		}
	}
	
	public static class MobileDeviceComboModel extends ABSPOTableModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MobileDevice_Res");
		
		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("lblCode");
			case 1:
				return res.getString("lblDesc");
			default:
				return null;
			}
		}

		/**
		 * Rows are expected to hold MobileDevice objects. Columns other than 0 and 1 yield null.
		 */
		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:
				return ((MobileDevice) getObjectAt(row)).getCode();
			case 1:
				return ((MobileDevice) getObjectAt(row)).getDescription();
			default:
				return null;
			}
		}
	}
}
