/*
 * Read-only dialog that shows one log entry chosen from a table: the mode is fixed at 3 and the
 * access level at 1, whatever the caller passes. Its presentation object's load finds the row with
 * the given ID in the table's data, reloads the full entry from the server and keeps the
 * occurrence count from the table row.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

public class AbsLogDetailsDialog  extends JDataEntryDialog {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
	
	public AbsLogDetailsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(1, myModel,true);
		setTitleForm(res.getString("titleAbsLogDetailsDialog"));
	}
	
	protected JABSPresentationObject createPresentationObject() {
	    return new JAbsLogDetails(this){
	    	public PersistentObject load(long oID) throws Exception {
				// Rows are searched one by one; an ID that is not in the table gives null.
				ArrayList messages = AbsLogDetailsDialog.this.tableModel.getDataArray();
				Iterator it = messages.iterator();
				while (it.hasNext()) {
					AbsLog absLog = (AbsLog) it.next();
					if (absLog.getID() == oID) {
						// The count is read from the table row first because the reloaded object
						// replaces that row object.
						long noOfOccurencies = absLog.getNoOfOccurencies();
						absLog = (AbsLog) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, AbsLog.class);
						absLog.setNoOfOccurencies(noOfOccurencies);
						return absLog;
					}
				}
				return null;
			}
	    };
	}

	@Override
	public int getMode() {
		return 3;
	}

	@Override
	public int getAccessLevel() {
		return 1;
	}

	@Override
	public void setAccessLevel(int accessLevel) {
		// Any requested level is replaced by 1.
		super.setAccessLevel(1);
	}
	
}
