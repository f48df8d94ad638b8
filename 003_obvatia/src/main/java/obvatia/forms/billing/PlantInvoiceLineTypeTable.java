/*
 * Shows and edits the invoice line types applied to the current business unit's plant, as an
 * ordered table. Rows are loaded with a plant filter and edited through the inner dialog, which
 * shares this table's model. Changes stay in memory until actionSave sends the whole list in one
 * call and reloads the table. Edits and row swaps set the somethingChanged flag, which refreshes
 * the toolbar each time it is set and is cleared only after a successful save.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.plant.Plant;
import obvatia.forms.POSequenceTable;
import obvatia.models.billing.PlantInvoiceLineTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlantInvoiceLineTypeTable extends POSequenceTable
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
	/**
	 * Set by notifyChange and actionBeforeSwapRows and cleared after a successful save; every
	 * change goes through setSomethingChanged so the toolbar is refreshed with it.
	 */
	boolean somethingChanged = false;
	
	public PlantInvoiceLineTypeTable(JABSPresentationObject parentDataEntryForm) 
	{
		super(parentDataEntryForm, 103);
		setTitle(res.getString("titleApplicable_Invoice"));
	}

	/*********************************************************************************
	 *  Overridden methods
	 ********************************************************************************/
	protected DataEntryFormIC createDataEntryDialog()throws Exception 
	{ 
		// The dialog works on this table's own model, so lines it adds or changes appear in the
		// table and are stored only by saveAllLines.
		return new ModifyPlantInvoicelineType(getAccessLevel(), tableModel);
	}
	
	/**
	 * Nothing is removed on the server here; lines reach the server only as the full list sent by
	 * saveAllLines.
	 */
	public void deleteRecord(long id)throws Exception {}

	protected IABSTableModel initTableModel()
	{
		return new PlantInvoiceLineTypeTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));	//	Code
		tcm.addColumn(new TableColumn(1, 300 ));	//	Name		
		return tcm;
	}	

	public Collection getCollection( SelectionCriteria conditions )throws Exception
	{
		// A failed query is reported through ExceptionHandler, and null is returned instead of an
		// exception.
		try
		{
			return ProxyAppServer.getInstance().getBillingMgr().getAllPlantInvoiceLineTypes(conditions);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	public void populate()
	{
		SelectionCriteria sc = new SelectionCriteria();
		// Restricts the query to the plant of the current business unit, the same plant that
		// saveAllLines writes to and the print header shows.
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		
		populate(sc);
	}
	
	/**
	 * Sends all lines of the table to the server as the invoice line types of the current plant
	 * and reloads the table.
	 */		
	public void saveAllLines()
	{
		Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		ArrayList ar = ((IABSTableModel)tableModel).getDataArray();
		try{
			ProxyAppServer.getInstance().getBillingMgr().updatePlantInvoiceLineTypes(plant.getID(), ar);
			// The flag is cleared and the table reloaded only when the update succeeds; on failure
			// the unsaved lines and the changed state stay as they were.
			setSomethingChanged(false);
			populate();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}
	
	public ArrayList getHeaderForPrint(){
		ArrayList header = new ArrayList();
		Plant p = ABSSettings.getCurrentBusinessUnit().getPlant();
		// A single header row names the current plant by its code and name.
		header.add( new ABSPrintGridHeaderRow(res.getString("lblPlant"), p.getCode(), p.getName()));
		return header;		
	}


	/********************************************************************************************************
	 *  Actions
	 *******************************************************************************************************/
	
	
	public void actionSave(){
		saveAllLines();
	}		

	/********************************************************************************************************
	 *  Inner classes
	 *******************************************************************************************************/

	protected class ModifyPlantInvoicelineType extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
		
		public ModifyPlantInvoicelineType( int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, false);
			setTitleForm(res.getString("titleModifyPlantInvoicelineType"));
		}

		/********************************************************************************************************
		 *  JDataEntryDialog interface
		 *******************************************************************************************************/
		protected JABSPresentationObject createPresentationObject()
		{
			return new JModifyPlantInvoicelineType();
		}

		public ArrayList getCollectionSelected(){
			// Hands the dialog the line types currently in the outer table, leaving out rows
			// flagged 'D'.
			return PlantInvoiceLineTypeTable.this.getCollectionSelectedFromTable();
		}
	}
	
	/**
	 * Gets the invoice line types of all lines in the table that are not marked for deletion.
	 */
	public ArrayList getCollectionSelectedFromTable(){
		ArrayList selectedArray = new ArrayList();
		Iterator it = this.tableModel.getDataArray().iterator();
		while (it.hasNext()){
			PlantInvoiceLineType pilt = (PlantInvoiceLineType)it.next();
			if (pilt.getDbFlag() != 'D'){
				selectedArray.add(pilt.getInvoiceLineType());
			}
		}
		return selectedArray;	
	}
	
		
	protected void notifyChange()
	{
		super.notifyChange();
		// After the base class handles the change, the table is marked as changed so the toolbar
		// shows there are unsaved edits.
		setSomethingChanged(true);
	}	
	
	public void setSomethingChanged(boolean isChanged) {
		somethingChanged = isChanged;
		refreshToolbar();
	}
	
	protected void actionBeforeSwapRows()
	{
		// The table is marked as changed first. The selected view row is then converted to a model
		// row, because the view order can differ from the model order, and the model renumbers
		// sequence numbers from that row.
		setSomethingChanged(true);
		int selectedIndex = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(selectedIndex);
		((PlantInvoiceLineTypeTableModel)tableModel).recalculateSequenceNumbers(modelRow);
	}
}
