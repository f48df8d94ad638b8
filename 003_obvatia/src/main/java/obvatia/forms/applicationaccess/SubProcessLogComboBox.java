/*
 * Combo box listing the sub-process names for a log view, loaded from the application server on
 * request. refreshSubProcessNameForLog fetches the list for a dialog, process, mobile device and
 * start time and puts it into the model; clear empties the model.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.models.applicationaccess.SubProcessLogComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SubProcessLogComboBox extends JABSComboBox {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
	
	private SubProcessLogComboModel model;

	/**
	 * Private; instances come from createComboBox, which pairs each box with a new model.
	 */
	private SubProcessLogComboBox(SubProcessLogComboModel model) {
		super(model);
		this.model = model;
	}
	
	public static SubProcessLogComboBox createComboBox() {
		SubProcessLogComboModel ccTableModel = new SubProcessLogComboModel();
		SubProcessLogComboBox cb = new SubProcessLogComboBox(ccTableModel); 
		return cb;
	}	
		
	public void refreshSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate){
		try {
			ArrayList allSubProcesses = ProxyAppServer.getInstance().getApplicationAccessMgr().getSubProcessNameForLog(dialog_id, process_id, mobiledevice_id, fromDate);
			if(allSubProcesses != null && allSubProcesses.size() > 0){
				// Builds a synthetic "all" entry with id -1, labelled from the bundle and wrapped
				// in angle brackets.
				AbsLogProcessJobPart processAll = new AbsLogProcessJobPart(-1L);
				processAll.setProcessName("<" + res.getString("cbAllProcesses") + ">");
				// The "all" entry goes first only when there are at least two rows, so 3 names
				// become 4 entries while a single name is shown alone.
				if(allSubProcesses.size() > 1){
					allSubProcesses.add(0, processAll);
				}
			}			
			// A null or empty result is passed to the model as it is.
			model.setDataArray(allSubProcesses);
		}
		catch(Exception ex){
			// On failure the error is reported and the combo is emptied, so stale entries are not
			// left behind.
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}
	
	public void clear(){
		model.removeAllRows();
	}
}
