/*
 * Table panel that lists rag reasons from the scan manager, deletes them by ID and edits a row
 * through an inner dialog. The table loads its data on construction and reloads after each
 * successful save in the dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.RagReason;
import obvatia.models.scan.RagReasonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RagReasonTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");

  public RagReasonTable(JABSPresentationObject parentDataEntryForm) {
      super(true, 111);
      setParentPresentationObject(parentDataEntryForm);

      setTitle(res.getString("titleRag_Reasons"));
      populate();
  }

	/**
	 * Returns every RagReason matching the given criteria through the scan manager's generic
	 * query.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
	    return  ProxyAppServer.getInstance().
  	    getScanMgr().genericGetAll(conditions, RagReason.class);
	}

	public void deleteRecord(long id) throws Exception {
	      ProxyAppServer.getInstance().getScanMgr().genericDelete(id, RagReason.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
	     return new RagReasonDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
	     return (IABSTableModel)new RagReasonTableModel();
	}

	/**
	 * Fixed widths for the four model columns: 75, 375, 80 and 80.
	 */
	protected TableColumnModel initTableColumnModel() {
	    DefaultTableColumnModel tcm = new DefaultTableColumnModel();
	    tcm.addColumn(new TableColumn(0,75));
	    tcm.addColumn(new TableColumn(1, 375));
	    tcm.addColumn(new TableColumn(2,80));
	    tcm.addColumn(new TableColumn(3,80));
	    return tcm;
	}
	
	/**
	 * Edit dialog for one rag reason, built on this table's model and access level and titled from
	 * the outer table's resource bundle.
	 */
	private class RagReasonDialog extends JDataEntryDialog {
		public RagReasonDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			 super(accessLevel, myModel, true);
			 setTitleForm(RagReasonTable.this.res.getString("titleRag_Reason"));
		}
		
	  protected JABSPresentationObject createPresentationObject() {
	      return new JRagReason();
	  }

		public boolean actionSave() {
      // The row index is read before saving because populate reloads the table. The selection is
      // restored by index, even when the save fails, so it marks the same position rather than the
      // same record.
      int row = table.getSelectedRow();
			boolean ret = super.actionSave(); 
			if (ret)
				RagReasonTable.this.populate();				
			table.setRowSelectionInterval(row, row);				
			return ret;
		}

	}	
}
