/*
 * A table panel for maintaining sales journal groups: it lists every group, deletes by ID and
 * edits through an inner data-entry dialog that shares the panel's table model. Rows come from
 * SalesJournalGroupTableModel and appear in three columns with fixed starting widths.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.models.billing.SalesJournalGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SalesJournalGroupTable extends JABSTablePanel 
{
	/**
	 * Field initializers run before the constructor body, so the title lookup there can already
	 * use this bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("SalesJournalGroup_Res");

	public SalesJournalGroupTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("Sales_Journal_Groups"));
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The conditions argument is ignored and no filter is passed, so the panel lists all
		// groups, unlike SalesJournalGroupComboBox, which asks only for active ones.
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, SalesJournalGroup.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, SalesJournalGroup.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		 return new SalesJournalGroupDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SalesJournalGroupTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0, 1 and 2 start at widths of 132, 396 and 75 pixels.
		tcm.addColumn(new TableColumn(0, 132));
		tcm.addColumn(new TableColumn(1, 396));
		tcm.addColumn(new TableColumn(2, 75));

		return tcm;
	}

	private class SalesJournalGroupDialog extends JDataEntryDialog{
		public SalesJournalGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("Sales_Journal_Group"));

		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// Each new dialog gets a fresh JSalesJournalGroup as its form content.
			return new JSalesJournalGroup();
		}
	}
}
