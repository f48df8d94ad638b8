/*
 * Combo box of the rooms of one department, loaded through the server's PWB manager and built only
 * through createComboBox. refresh remembers the last department and active-only flag and skips the
 * server call when both match.
 */
package obvatia.forms.pwb;

import obvatia.models.pwb.DepartmentRoomComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class DepartmentRoomComboBox extends JABSComboBox {	
	private DepartmentRoomComboModel model;
	/**
	 * Starts at -1, so the first refresh with any other ID loads; refresh(-1) before any other
	 * call does nothing.
	 */
	private long departmentID = -1;
	private boolean onlyActive = false;
	
	private DepartmentRoomComboBox(DepartmentRoomComboModel model) {
		super(model);
		this.model = model;
	}
	
	public static DepartmentRoomComboBox createComboBox() {
		DepartmentRoomComboModel model = new DepartmentRoomComboModel();
		
		return new DepartmentRoomComboBox(model);
	}
	
	public void refresh(long departmentID) {
		refresh(departmentID, false);
	}

	public void refresh(long departmentID, boolean onlyActive) {
		if (this.departmentID == departmentID && this.onlyActive == onlyActive)
			return;
		
		this.departmentID = departmentID;
		this.onlyActive = onlyActive;

		ArrayList lines = null;
		try {
			lines = onlyActive ? 
					ProxyAppServer.getInstance().getPWBMgr().getAllActiveDepartmentRooms(departmentID) :
					ProxyAppServer.getInstance().getPWBMgr().getAllDepartmentRooms(departmentID);
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		finally {
			// Runs after a failure too, so the model then gets null instead of the previous rooms.
			model.setDataArray(lines);
		}
	}
}
