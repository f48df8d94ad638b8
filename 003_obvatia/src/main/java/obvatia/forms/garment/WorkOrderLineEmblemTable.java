/*
 * Lists and edits the emblems of one work order line as a child table under the line's
 * presentation object. Rows come from the parent line in memory: actionRefreshGrid reads
 * line.getAllEmblems(), and getCollection supplies nothing. Adding requires the line to have a
 * product. Edits go through the inner WorkOrderLineEmblemDialog, which flags the parent as changed
 * when a save happens while the line and the work order are not both in mode 2. deleteRecord
 * removes an emblem by ID through the garment manager.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.models.garment.WorkOrderLineEmblemTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderLineEmblemTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	public WorkOrderLineEmblemTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 39);
		setTitle(res.getString("titleEmblems"));
		// The access level is copied from the parent form, and refreshToolbar reads it again
		// later.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
	}

	protected boolean actionsBeforeAdd() throws Exception
	{
		// An emblem cannot be added to a line that has no product yet; the user gets an error
		// dialog and the add is refused.
		WorkOrderLine line = (WorkOrderLine) getParentObject();
		if (line.getProduct() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYou_must_fill_first"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new WorkOrderLineEmblemDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{
		// Generic delete keyed by ID and the emblem class.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, WorkOrderLineEmblem.class);
	}

	protected IABSTableModel initTableModel()
	{
		return new WorkOrderLineEmblemTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		// Model columns 0 to 3 come first, then column 14 in fifth place, then 4 and 5. The screen
		// order therefore differs from the model order.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(14, 150));
		tcm.addColumn(new TableColumn(4, 90));
		tcm.addColumn(new TableColumn(5, 90));
		return tcm;
	}

	public void actionRefreshGrid()
	{
		// The grid is filled from the parent line in memory, so emblems that are not yet saved
		// appear too. The refresh aborts if actionsBeforeRefresh() refuses.
		if (!actionsBeforeRefresh()) return;
		WorkOrderLine line = (WorkOrderLine) getParentObject();
		populate(line.getAllEmblems());
		actionsAfterRefresh();
	}

	public void populate(ArrayList data)
	{
		// Relies on the model created by initTableModel() being an ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(data);
	}


	public Collection getCollection(SelectionCriteria sc) throws Exception
	{ return null; }

	public class WorkOrderLineEmblemDialog extends JDataEntryDialog
	{
		public WorkOrderLineEmblemDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleEmblem"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JWorkOrderLineEmblem();
		}

		/**
		 * Checks whether both the parent line and its work order are in modify mode.
		 * @return true if no parent is set or both parents are being modified
		 */
		protected boolean isParentInModifyMode()
		{
			// With no parent set, the check counts as passed. Otherwise both the parent and its
			// own parent must be in mode 2.
			boolean parentInModifyMode = true;
			if (tablePanel.getParentPresentationObject() != null)
			{
				parentInModifyMode = tablePanel.getParentPresentationObject().getMode() == 2 && tablePanel.getParentPresentationObject().getParentPresObj().getMode() == 2;
			}
			return parentInModifyMode;
		}

		public boolean saveCurrentRecord()
		{
			boolean ret = super.saveCurrentRecord();

			if (ret)
			{
				// A successful save made outside that mode marks the parent presentation as
				// changed.
				if (!isParentInModifyMode())
				{
					tablePanel.getParentPresentationObject().setSomethingChanged(true);
				}
			}
			return ret;
		}
	}

	public ArrayList getHeaderForPrint()
	{
		return null;
	}

	protected void refreshToolbar()
	{
		super.refreshToolbar();
		// Toolbar buttons are adjusted according to whether the access level equals 1.
		super.adjustToolbarButtons(getAccessLevel() == 1);
	}
}
