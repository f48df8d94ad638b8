/*
 * Lists the messages of one LTXSortingDevice, which is the table's parent object. populate reads
 * them from the parent and, if the parent holds none, from a fresh server load of that device. It
 * then sets the model's array back on the parent. The entry dialog receives the same parent
 * object, and deletes go to the server by message id.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingDeviceMessage;
import obvatia.models.pwb.SortingDeviceMessageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortingDeviceMessageTable extends JABSTablePanel {
	private ABSResourceBundle i18n = ABSResourceBundle.getBundle("SortingDevice_Res");
 	
    public SortingDeviceMessageTable() {
    	super(false, 111);
    	setTitle(i18n.getString("titleSortingDeviceMessages"));   	
    }
  
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
    	SortingDeviceMessageDialog dialog = new SortingDeviceMessageDialog(getAccessLevel(),getTableModel());
    	// The dialog gets the parent device here, because it is built separately from the table.
    	dialog.setParentObject(getParentObject());
        return dialog;
    }

    protected IABSTableModel initTableModel() {
        return new SortingDeviceMessageTableModel();      
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 240));
        tcm.addColumn(new TableColumn(4, 60));
        return tcm;
    }

   
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
    	// Refills the model from the parent device first, so the returned array is the one
    	// populate just built.
    	populate();
		return tableModel.getDataArray();
    }
	
    public void populate(){
    	LTXSortingDevice ws = (LTXSortingDevice)getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        
        LTXSortingDevice source = ws;
        // An empty message list triggers a reload by the device's ID. A device that really has no
        // messages therefore causes a server load on every populate.
        if(ws.getAllSortingDeviceMessages().size() == 0){
        	try {
        		source = (LTXSortingDevice)ProxyAppServer.getInstance().getPWBMgr().genericLoad(ws.getID(), LTXSortingDevice.class);
        	} catch (Exception ex) {
        		// After a failed load, source is still the parent device, so the table is filled
        		// from its empty list.
        		ExceptionHandler.handle(ex);
        	}
        }
        
        poChildTM.populate(source.getAllSortingDeviceMessages());
        ws.setAllSortingDeviceMessages(poChildTM.getDataArray());
    }
    
    public void populate(ArrayList data){
        getTableModel().setDataArray(data);
        // Selects the first row only when there is one; with zero rows no selection is set.
        if (tableModel.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
    }
    
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, LTXSortingDeviceMessage.class);
    }
}
