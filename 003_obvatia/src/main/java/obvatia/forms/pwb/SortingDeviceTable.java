/*
 * Lists every LTXSortingDevice, fetched from the server with genericGetAll and null criteria. The
 * constructor fills the grid right away. Entries are edited in a SortingDeviceDialog, and deletes
 * go to the server by id.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.models.pwb.SortingDeviceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortingDeviceTable extends JABSTablePanel{
	private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingDevice_Res");
	
	public SortingDeviceTable(Frame frame){
		super(true, 111);
		// The grid is filled as the last constructor step, once the base panel is set up.
		populate();
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		SortingDeviceDialog dialog = new SortingDeviceDialog(getAccessLevel(),getTableModel());
		// Turns on the dialog's setting for suppressing the unique-constraint exception warning
		// for sorting devices.
		dialog.setSuppressUniqueConstrainedExceptionWarning(true);
	    return dialog;
	}
	
    protected IABSTableModel initTableModel() {
        return new SortingDeviceTableModel();      
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Four view columns, for model columns 0 to 3, with widths of 60, 75, 80 and 80.
        tcm.addColumn(new TableColumn(0, 60));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        return tcm;
    }
   
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList collection = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null ,LTXSortingDevice.class);
		return collection;
    }
   
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, LTXSortingDevice.class);
    }
	
}
