/*
 * Lists the changes between two sets of license information, computed by the application access
 * manager, in a read-only table with no edit dialog and no delete. The table stays empty until
 * `refreshData` supplies both the current and the new license. It then stores them and
 * repopulates, and `getCollection` requests the adjustments for that pair.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.applicationaccess.LicenseInfoAdjustment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LicenseChangesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;
	
	private ABSResourceBundle res;
	private LicenseInfo currentLicenseInfo;
	private LicenseInfo newLicenseInfo;
	
	public LicenseChangesTable() {
		super(false, 64);
		if (res == null)
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
		setTitle(res.getString("titleChanges"));
		// Neither license is set yet at this point, so this first load gets a null collection.
		populate();
	}

	@Override
	public Collection<LicenseInfoAdjustment> getCollection(
			SelectionCriteria conditions) throws Exception {
		List<LicenseInfoAdjustment> data = null;
		try {
			// The manager is called only when both licenses are set. Otherwise, or when the call
			// throws, the method returns null after any exception has been passed to
			// `ExceptionHandler`.
			if (currentLicenseInfo != null && newLicenseInfo != null)
				data = ProxyAppServer.getInstance().getApplicationAccessMgr().
						getLicenseAdjustments(currentLicenseInfo, newLicenseInfo);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			data = null;
		} 
		return data;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new LicenseChangesTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel ();

        tcm.addColumn (new TableColumn (0, 90));
        tcm.addColumn (new TableColumn (1, 180));
        tcm.addColumn (new TableColumn (2, 90));
        tcm.addColumn (new TableColumn (3, 180));
        tcm.addColumn (new TableColumn (4, 460));
        
        return tcm;
	}
	
	/**
	 * Both references must be stored before `populate()`, because `getCollection` reads them to
	 * build the adjustment list.
	 */
	public void refreshData(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) {
		this.currentLicenseInfo = currentLicenseInfo;
		this.newLicenseInfo = newLicenseInfo;
		populate();
	}
}
