/*
 * Shows and edits the printers attached to one workstation, as a child grid of a workstation entry
 * form. Rows are not fetched by a query. populate reads the list held by the parent Workstation,
 * loads it into the child table model and stores the model's data array back on the workstation.
 * Deletes go straight to the configuration manager on the server. Add and edit open the inner
 * dialog, built on the same table model.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.models.applicationaccess.PrinterPerWorkstationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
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

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PrinterPerWorkstationTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

	public PrinterPerWorkstationTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		//My Name
		setTitle(res.getString("titleLocal_Printers"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		//My Parent
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getConfigurationMgr().deletePrinterPerWorkstation(id);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new PrinterPerWorkstationTableModel();		
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Three columns in model order: the first is 200 wide and the other two are 100 each.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns null, because the rows come from the parent Workstation in populate and not from
		// a selection query.
		return null;

	}

	@Override
	public void actionRefreshGrid() {
		// If actionsBeforeRefresh returns false, nothing is reloaded; otherwise the grid is
		// reloaded from the parent and then the after-refresh hook runs.
		if (!actionsBeforeRefresh()) return;
		populate();
		actionsAfterRefresh();
	}

	@Override
	public void populate() {
		// The parent object must be a Workstation and tableModel must be an ABSPOChildTableModel,
		// or these casts throw ClassCastException.
		Workstation ws = (Workstation) getParentObject();
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(ws.getPrinterPerWorkstation());
		// Writes the model's array back, so the workstation's printer list matches what the grid
		// now holds.
		ws.setPrinterPerWorkstation(poChildTM.getDataArray());
	}

	/**
	 * Works like populate() but loads the given list instead of the workstation's own, then stores
	 * the result on the workstation in place of its previous printer list.
	 */
	public void populate(ArrayList data) {
		Workstation ws = (Workstation) getParentObject();
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(data);
		ws.setPrinterPerWorkstation(poChildTM.getDataArray());
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Workstation ws = (Workstation) getParentObject();
		// Builds one print header row, labelled with the workstation's code and description.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblWorkstation_"),ws.getCode(),ws.getDescription()));
		return header;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JPrinterPerWorkstationDialog(getAccessLevel(), tableModel);		
	}

	/**
	 * Add and edit dialog that shares this panel's table model; the form it shows is a
	 * JPrinterPerWorkstation.
	 */
	class JPrinterPerWorkstationDialog extends JDataEntryDialog {

		public JPrinterPerWorkstationDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleLocal_Printers"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JPrinterPerWorkstation();
		}

	}

}
