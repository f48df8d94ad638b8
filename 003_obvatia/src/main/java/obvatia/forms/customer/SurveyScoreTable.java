package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyScore;
import obvatia.models.customer.SurveyScoreTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RBGroupCellEditor;
import obvatia.swing.table.RBGroupCellRenderer;
import obvatia.swing.table.RBGroupDataModel;
import obvatia.swing.table.StringCellEditor;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * @see JABSEditableTablePanel
 */
@SuppressWarnings("serial")
public class SurveyScoreTable extends JABSEditableTablePanel
{
	public SurveyScoreTable(JABSPresentationObject parentDataEntryForm)
	{
		// Column widths below: 75 + 294 + 375 + 125 = 869 pixels preferred in total.
		super("", false, 96);
		setTitle("Scores");
		table.setDefaultEditor(RBGroupDataModel.class, new RBGroupCellEditor());
		table.setDefaultRenderer(RBGroupDataModel.class, new RBGroupCellRenderer());
		table.setDefaultEditor(String.class, (StringCellEditor.createStringCellEditor(60)));
		table.setRowHeight(22);
	}

	/**
	 * The Save action will save all the objects that are currently in the table
	 * to the database.
	 * 
	 * Note:
	 * --If the object exists in the database already, it will be updated.
	 * --If the object doesn't exist in the database yet, it will be inserted.
	 * 
	 * @return true
	 */
	public boolean actionSave()
	{
		setMode(3);

		// need to force table container to stop editing
		table.editingStopped(new ChangeEvent(table));

		// get data from the table model
		ArrayList modRows = ((ABSEditableTableModel) tableModel).getDataArray();
		// Returns false only when the model has no data array. An empty list still returns true.
		if (null == modRows)
			return false;

		// start from the beginning of the collection and walk
		// to the end - save each row one-by-one
		Iterator i = modRows.iterator();
		while (i.hasNext())
		{
			// Every row must be a SurveyScore. A failed cast is outside the try, so it ends the
			// loop and skips the remaining rows.
			SurveyScore ss = (SurveyScore) i.next();
			try
			{
				saveRecord(ss);
			}
			catch (Exception e)
			{
				// A failed row is reported and the loop goes on, so later rows are still saved and
				// the method still returns true.
				ExceptionHandler.handle(e);
			}
		}

		return true;
	}

	/**
	 * Force a save of a single record.
	 * 
	 * @param ss the score to save
	 */
	private void saveRecord(SurveyScore ss) throws Exception
	{
		long id = ss.getID();
		// An ID of -1 marks a record that has never been stored, so it is created; any other ID is
		// updated.
		if (-1 == id)
		{
			// doesn't exist in the database  yet -- insert it
			ProxyAppServer.getInstance().getCustomerMgr().genericCreate(ss);
		}
		else
		{
			// already in the database -- update information
			ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(ss);
		}
	}

	/**
	 * Returns the given object unchanged.
	 * 
	 * @param row The index of the table row.
	 * @param obj the given object
	 * @return PersistentObject A reference to the given object.
	 */
	public PersistentObject mapRowToObject(int row, PersistentObject obj)
	{
		return obj;
	}

	/**
	 * Not used; always returns null.
	 * 
	 * @param c A SelectionCriteria object.
	 * @return null
	 */
	public Collection getCollection(SelectionCriteria c)
			throws Exception
	{
		return null;
	}

	/**
	 * Records are not deleted from this table.
	 * 
	 * @param id The id of the object.
	 */
	public void deleteRecord(long id)
			throws Exception
	{
		return;
	}

	/**
	 *
	 * @return The newly created data entry dialog.
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog()
			throws Exception
	{
		// The dialog shares this table's model, so its edits are applied to the rows shown here.
		return new SurveyScoreDialog(getAccessLevel(), tableModel);
	} // end of createDataEntryDialog

	@Override
	protected IABSTableModel initTableModel()
	{
		SurveyScoreTableModel model = new SurveyScoreTableModel();
		return model;
	}

	/**
	 * The ColumnModel is initialized here.
	 * The width of every column is set.
	 * @return TableColumnModel A reference to the TableColumnModel that was created.
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 294));
		tcm.addColumn(new TableColumn(2, 375));
		tcm.addColumn(new TableColumn(3, 125));
		return tcm;
	}

	private class SurveyScoreDialog
			extends JDataEntryDialog
	{
		public SurveyScoreDialog(int accessLevel, IABSTableModel myModel)
				throws Exception
		{
			super(accessLevel, myModel, false);
			setTitleForm("SurveyScore");
		}

		/**
		 * Create this form's presentation object, which is JSurveyScore in this case.
		 * 
		 * @return JSurveyScore
		 */
		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JSurveyScore();
		}
	}

}
