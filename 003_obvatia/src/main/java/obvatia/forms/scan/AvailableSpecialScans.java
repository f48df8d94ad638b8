package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Chooses the special scans a workstation may make: the special scans chosen become new rows of
 * the workstation's special scans table.
 */
public class AvailableSpecialScans extends JABSAvailableOptions {

	private static final long serialVersionUID = 1L;

	private final PersistentObject workstation;

	public AvailableSpecialScans(int accessLevel, JABSTablePanel parentTable, PersistentObject workstation) {
		super(accessLevel, parentTable);
		this.workstation = workstation;
	}

	/** The special scans (SPECIALSCANS), each with its stay and transaction type. */
	@Override
	public ArrayList getInitialCollectionAvailable() {
		try {
			return new ArrayList(ProxyAppServer.getInstance().getScanMgr().getAllAvailableTransaction());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return new ArrayList();
		}
	}

	/** The special scans of the rows not deleted. */
	@Override
	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			WorkstationSpecialScans wss = (WorkstationSpecialScans) o;
			if (wss.getDbFlag() != 'D' && wss.getSpecialScan() != null) {
				selected.add(wss.getSpecialScan());
			}
		}
		return selected;
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		WorkstationSpecialScans wss = new WorkstationSpecialScans();
		wss.setSpecialScan((SpecialScan) po);
		wss.setWorkstationID(workstation == null ? -1 : workstation.getID());
		wss.setDbFlag('I');
		return wss;
	}

	@Override
	public void fillHeaderPanelControls() {
	}
}
