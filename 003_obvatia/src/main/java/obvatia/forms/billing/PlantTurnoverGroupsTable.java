/*
 * Lists the turnover groups attached to the current plant and stores changes to them on the
 * server. The two constructors give two uses. Embedded in a parent form, new groups are picked
 * through AvailablePlantTurnoverGroups; standalone, without a parent, each group is edited in
 * PlantTurnoverGroupDialog and the table loads itself at once. Rows carry a dbFlag: saveAllLines
 * inserts and deletes by that flag, actionSave updates every row, and both reload from the server
 * afterwards. Deleting a group for which hasEmployeeTurnOverGroup reports true first asks the user
 * to confirm.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.models.billing.PlantTurnoverGroupsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* The PlantTurnoverGroupsTable represents a table with the defined plantTurnoverGroups,
* meaning a list with plantTurnoverGroups that were selected for a particular plant
* to be used when filling invoices.
*/

public final class PlantTurnoverGroupsTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
	public PlantTurnoverGroupsTable(JABSPresentationObject parentDataEntryForm) 
	{
		// Embedded use: the access level and parent come from the enclosing form, and having a
		// parent makes createDataEntryDialog choose AvailablePlantTurnoverGroups.
		super(false, 101);
		setTitle(res.getString("titleTurnover_Groups"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	/**
	 * The table on its own, opened from the menu: the turnover groups of the current plant, each added or changed with
	 * its commission in its own dialog and stored at once.
	 */
	public PlantTurnoverGroupsTable(Frame parent)
	{
		// No parent presentation object or access level is set here, so createDataEntryDialog
		// takes the PlantTurnoverGroupDialog branch as long as the parent stays null.
		super(true, 103);
		setTitle(res.getString("titleTurnover_Groups"));
		setDelFromDatabase(true);
		populate();
	}

	/*********************************************************************************
	 *  Overridden methods
	 ********************************************************************************/
	public void deleteRecord(long id) throws Exception
	{
		//id=plantTurnOverGroup id	
		ProxyAppServer.getInstance().getBillingMgr().deletePlantTurnoverGroup(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), id, true);
	}	

	public Collection getCollection( SelectionCriteria conditions )
	{
		// A failed query is handled by ExceptionHandler and yields null rather than an exception.
		try
		{
			return ProxyAppServer.getInstance().getBillingMgr().getAllPlantTurnoverGroups(conditions);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return null;
		}
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// in the plant's invoice settings the groups are chosen from the available ones and saved with the plant
		if (getParentPresentationObject() == null)
			return new PlantTurnoverGroupDialog(getAccessLevel(), tableModel);
		return new AvailablePlantTurnoverGroups(getAccessLevel(), this);
	}
	
	protected IABSTableModel initTableModel()
	{
		return new PlantTurnoverGroupsTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));	//	Group Code
		tcm.addColumn(new TableColumn(1, 300));	//	Group Name
		tcm.addColumn(new TableColumn(2, 100));	//	Map To Code
		return tcm;
	}	
	
	public void populate(){
		SelectionCriteria sc = new SelectionCriteria();
		// Only the groups of the current business unit's plant are loaded.
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		populate(sc);
	}
	
	protected void configureTable()
	{
		// The editor and renderer on column 4 are installed only when the plant has the COMMISSION
		// module. If that check throws, the error is reported, commission stays false, and the
		// column keeps its default editing and display.
		boolean commission = false;
		try
		{
			commission = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		if(commission)
		{
			table.setCellEditor(4, RealCellEditor.createRealCellEditor(5, 2, true));
			table.setCellRenderer(4, new AmountCellRenderer(2));			
		}
	}

	/**
	 * For each plantTurnOverGroup in the datatable:<BR>
	 * - if <code>dbFlag == 'I'</code> insert the plantTurnOverGroup in database.<BR>
	 * - if <code>dbFlag == 'D'</code> delete the plantTurnOverGroup from database.
	 */		
	public void saveAllLines()
	{
		ABSSettings.getCurrentBusinessUnit().getPlant();
		ArrayList ar = ((IABSTableModel)tableModel).getDataArray();
		PlantTurnoverGroup ptg = null;
		Iterator it = ar.iterator();
		
		while(it.hasNext()) 
		{
			ptg = (PlantTurnoverGroup)it.next();
			// A failed insert or delete shows a dialog naming the group code, and the loop goes on
			// with the next row, so one failure does not stop the rest. Deletes use the plant
			// stored on each row.
			if (ptg.getDbFlag() == 'I')
			{
				try
				{
					ProxyAppServer.getInstance().getBillingMgr().addPlantTurnoverGroup(ptg);
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_insert1") + ptg.getTurnoverGroup().getCode());
				}
			}
			if (ptg.getDbFlag() == 'D')
			{
				try
				{
					ProxyAppServer.getInstance().getBillingMgr().deletePlantTurnoverGroup(ptg.getPlant().getID(), ptg.getID(), true);
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_delete1") + ptg.getTurnoverGroup().getCode());
				}			}
		}
		// Reloading replaces the in-memory rows and their flags with the server's current state.
		populate();
	}

	
	public void actionSave(){
		ABSSettings.getCurrentBusinessUnit().getPlant();
		ArrayList ar = ((IABSTableModel)tableModel).getDataArray();
		PlantTurnoverGroup ptg = null;
		Iterator it = ar.iterator();

		while(it.hasNext()) 
		{
			// Every row is sent as an update whatever its dbFlag is; failures are shown per group
			// and the loop continues, then the table is reloaded.
			ptg = (PlantTurnoverGroup)it.next();
				try
				{
					ProxyAppServer.getInstance().getBillingMgr().updatePlantTurnoverGroup(ptg);
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_update") + ptg.getTurnoverGroup().getCode());
				}			
		}
		populate();
	}		
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception
	{
		PlantTurnoverGroup ptg = (PlantTurnoverGroup)obj;
		// If the check throws, the error is shown and hasEmpl stays false, so the delete goes
		// ahead without asking for confirmation.
		boolean hasEmpl = false;
		try
		{
			hasEmpl = ProxyAppServer.getInstance().getBillingMgr().hasEmployeeTurnOverGroup(ptg.getID());
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("Error") + ptg.getTurnoverGroup().getCode());
		}
		
		if (hasEmpl)
		{
			// showConfirmDialog returns 0 for Yes; any other answer, including closing the dialog,
			// cancels the delete.
			if(0 == JOptionPane.showConfirmDialog(getParentFrame(), res.getString("MsgBefDelete1") + "\n" + res.getString("MsgBefDelete2"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION))
			{
				return super.actionsBeforeDelete(obj);
			}
			else
				return false;
		}
		else
			return super.actionsBeforeDelete(obj);			
	}

	private class PlantTurnoverGroupDialog extends JDataEntryDialog
	{
		/**
		 * Edits one group against this table's model and shares the table's resource bundle.
		 */
		PlantTurnoverGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleTurnover_Groups"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JPlantTurnoverGroups();
		}
	}
}
