/*
 * Maintains the finishing methods of the parent plant department in a child table panel. Adding
 * opens an available/selected dialog that offers every finishing method wrapped as a
 * PlantDepartmentFinMethod, with the grid rows not flagged 'D' as the current selection.
 * actionRefreshGrid fills the grid from the parent object. saveAllLines sends the grid to the
 * plant manager and then reloads it from the server; in mode 2 it first appends the stored rows
 * missing from the grid, flagged 'D'. deleteRecord removes one row on the server unless the parent
 * form is in mode 4.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.bl.product.FinishingMethod;
import obvatia.models.plant.PlantDepartmentFinMethodTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlantDepartmentFinMethodTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	JABSPresentationObject parentFrame;

	public PlantDepartmentFinMethodTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 69);
		setTitle(res.getString("tabFinishingMethods"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		// Kept so that deleteRecord can read the parent form's mode.
		parentFrame = parentDataEntryForm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailablePlantDepartmentFinMethod(getAccessLevel(), this, true);
	}

	/**
	 * Dialog for choosing finishing methods; its header shows the parent plant department's code
	 * and description.
	 */
	private class AvailablePlantDepartmentFinMethod extends JABSAvailableOptions {

		private JLabel lblPlantDepartment;

		private JABSRedisplayField txtPlantDepartment;

		public AvailablePlantDepartmentFinMethod(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
			super(accessLevel, tablePanel, dbAccessEnabled);
			setTitleForm(PlantDepartmentFinMethodTable.this.res.getString("titleMaintain_Finishing_Methods"));
			setTitleAvailable(PlantDepartmentFinMethodTable.this.res.getString("titleAvailable_Finishing_Methods"));
			setTitleSelected(PlantDepartmentFinMethodTable.this.res.getString("titleSelected_Finishing_Methods"));

		}

		protected IABSTableModel initTableModel() {
			return new PlantDepartmentFinMethodTableModel();
		}

		/**
		 * 
		 * @return ArrayList of PlantDepartmentFinMethod objects built from all
		 *         FinishingMethod objects
		 */
		public ArrayList getInitialCollectionAvailable() {

			ArrayList allData = new ArrayList();
			try {
				// Each finishing method becomes a PlantDepartmentFinMethod with the same ID, code
				// and descriptions. A null result returns null, and a failure shows a dialog and
				// returns the entries built so far.
				ArrayList finishingMethods = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null,
						FinishingMethod.class);
				if (finishingMethods == null)
					return null;

				for (Iterator it = finishingMethods.iterator(); it.hasNext();) {
					FinishingMethod fm = (FinishingMethod) it.next();
					PlantDepartmentFinMethod pdfm = new PlantDepartmentFinMethod(fm.getID());
					pdfm.setCode(fm.getCode());
					pdfm.setAllDescriptions(fm.getAllDescriptions());
					allData.add(pdfm);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, "");// $JL-EXC$
			}

			return allData;
		}

		public ArrayList getCollectionSelected() {

			ArrayList selectedArray = new ArrayList();
			PlantDepartmentFinMethod pdfm;
			for (Iterator it = parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext();) {
				pdfm = (PlantDepartmentFinMethod) it.next();
				// Rows flagged 'D' are pending deletion and are left out of the selection.
				if (pdfm.getDbFlag() != 'D')
					selectedArray.add(pdfm);
			}
			return selectedArray;
		}

		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			// Available items are already PlantDepartmentFinMethod objects, so a cast suffices.
			return (PlantDepartmentFinMethod) po;
		}

		public void fillHeaderPanelControls() {

			PlantDepartment plantDepartment = (PlantDepartment) getParentObject();
			try {

				// A failure is only printed, and the field is left unfilled.
				txtPlantDepartment.setText(plantDepartment.getCode(), plantDepartment.getDescription());

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		protected void createHeaderPanel() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
			headerPanel = new ABSGridBagPanel();

			lblPlantDepartment = new JLabel();
			lblPlantDepartment.setText(res.getString("Plant_department"));
			txtPlantDepartment = new JABSRedisplayField();
			txtPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

			lblPlantDepartment.setLabelFor(txtPlantDepartment);

			// Must come after txtPlantDepartment is created, because fillHeaderPanelControls
			// writes into it.
			fillHeaderPanelControls();

			((ABSGridBagPanel) headerPanel).addComponent(lblPlantDepartment, 1, 1);
			((ABSGridBagPanel) headerPanel).addComponent(txtPlantDepartment, 1, 2);

		}
	}

	public void actionRefreshGrid() {
		// actionsBeforeRefresh can cancel the refresh.
		if (!actionsBeforeRefresh())
			return;

		PlantDepartment plantDepartment = (PlantDepartment) getParentObject();
		// Fills the grid from the finishing methods the parent object holds, without a server
		// call.
		populate(plantDepartment.getAllFinishingMethods());

		actionsAfterRefresh();
	}

	/**
	 * Saves the selected finishing methods and reloads the grid from the
	 * database. In mode 2 the stored entries missing from the grid are
	 * flagged for deletion.
	 */
	public void saveAllLines() {
		PlantDepartment plantDepartment = (PlantDepartment) getParentObject();

		// The model's list as returned; the deletion rows below are appended to it.
		ArrayList selectedFinishingMethods = tableModel.getDataArray();

		if (getParentPresentationObject().getMode() == 2) {
			ArrayList all = null;
			try {
				all = ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartmentFinMethod(plantDepartment.getID());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			if (all != null) {
				PlantDepartmentFinMethod obj;
				for (Iterator it = all.iterator(); it.hasNext();) {
					obj = (PlantDepartmentFinMethod) it.next();
					// Stored rows that the grid contains are kept; the rest get 'D' and are
					// appended. For example, stored A,B,C with grid A,C sends A,C,B, with B
					// flagged 'D'.
					if (selectedFinishingMethods != null && selectedFinishingMethods.contains(obj))
						continue;
					else {
						if (selectedFinishingMethods == null)
							selectedFinishingMethods = new ArrayList();
						
						obj.setDbFlag('D');
						
						selectedFinishingMethods.add(obj);
					}
				}
			}
		}

		ArrayList tableModelAfterSave = new ArrayList();

		try {
			// A failed save shows a dialog, but the reload below still runs, so the grid shows
			// what the server holds.
			ProxyAppServer.getInstance().getPlantMgr().updatePlantDepartmentFinMethod(plantDepartment.getID(),
					selectedFinishingMethods);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");// $JL-EXC$
		}

		try {
			tableModelAfterSave = ProxyAppServer.getInstance().getPlantMgr()
					.getAllPlantDepartmentFinMethod(plantDepartment.getID());

			populate(tableModelAfterSave);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");// $JL-EXC$
		}
	}

	/**
	 * 
	 * @param data
	 */
	public void populate(ArrayList data) {
		// The cast requires tableModel to be an ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;

		poChildTM.populate(data);
	}

	public void deleteRecord(long id) throws Exception {

		PlantDepartment plantDepartment = (PlantDepartment) getParentObject();

		// In mode 4 nothing is deleted on the server; in any other mode the row is removed at once
		// by parent ID and row ID.
		if (parentFrame.getMode() != 4) {

			ProxyAppServer.getInstance().getPlantMgr().deletePlantDepartmentFinMethod(plantDepartment.getID(), id);
		}
	}

	public void enableButtons(boolean enabled) {
		btnAdd.setEnabled(enabled);
		btnDelete.setEnabled(enabled);
	}

	protected IABSTableModel initTableModel() {
		return new PlantDepartmentFinMethodTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Two columns, bound to model columns 0 and 1, with widths of 75 and 300.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Returns null; the grid is filled through populate instead.
		return null;
	}

	public ArrayList getHeaderForPrint() {

		ArrayList header = new ArrayList();

		PlantDepartment plantDepartment = (PlantDepartment) getParentObject();

		return header;
	}

}
