/*
 * Shows the safety checks attached to one truck as a child grid inside that truck's entry form.
 * Access level and parent object come from the parent form passed to the constructor. Rows are not
 * fetched through getCollection; on each refresh they are copied from the parent Truck's
 * getAllSafetyChecks through populate. Deleting goes through the billing manager using the parent
 * truck ID and the selected row's safety-check ID. New rows are picked in an
 * AvailableSafetyChecksPerTruck dialog, and column 2 is edited as a date.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.models.delivery.SafetyCheckPerTruckTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SafetyCheckPerTruckTable extends JABSTablePanel
{
	ABSResourceBundle res;
	public SafetyCheckPerTruckTable(JABSPresentationObject parentDataEntryForm) 
	{
		super(false, 101);
		res = ABSResourceBundle.getBundle("Truck_Res");
		setTitle(res.getString("title_Required_Safety_Checks"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		return new AvailableSafetyChecksPerTruck(getAccessLevel(), this);
	}
	
	public void deleteRecord(long id) throws Exception
	{
		// The id argument plays no part here: the record is identified by the selected row's
		// safety check together with the parent truck, so a row must be selected when this runs.
		SafetyCheckPerTruck sct = (SafetyCheckPerTruck)super.getSelectedObject();
		ProxyAppServer.getInstance().getBillingMgr().deleteSafetyCheckPerTruck(getParentObject().getID(), sct.getSafetyCheck().getID());
	}
	
	protected IABSTableModel initTableModel() 
	{
		return new SafetyCheckPerTruckTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		return tcm;
	}
	
	/**
	 * Returns null because the grid is filled from the parent truck in actionRefreshGrid, not from
	 * a server query.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	public void populate(ArrayList data){
		tableModel.setDataArray(data);
	}
	
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The print header is a single row holding the truck's code and description under the
		// titleTruck label.
		Truck truck = ((Truck)getParentObject());
		header.add(new ABSPrintGridHeaderRow(res.getString("titleTruck"),truck.getCode(),truck.getDescription()));
		return header;
	}
	
	public void actionRefreshGrid(){
		// The refresh stops if actionsBeforeRefresh returns false. Otherwise the grid is reloaded
		// from the truck object held by the parent form, and then actionsAfterRefresh runs.
		if (!actionsBeforeRefresh())
			return;
		Truck truck = ((Truck)getParentObject());
		populate(truck.getAllSafetyChecks());
		actionsAfterRefresh();
	}

	protected void configureTable(){
		JABSDateField lastCheckDateEditorField = new JABSDateField();
		// Model column 2 gets a JABSDateField-based editor, so that cell is edited as a date.
		table.setCellEditor(2, new DateCellEditor(lastCheckDateEditorField));
	}	
}
