/*
 * Panel listing the plants linked to one contract. Rows are loaded through the plant manager, but
 * only when the selection criteria carry a positive "contract" id. Adding a row opens an
 * AvailableContractPlants dialog bound to this panel. Deleting removes the link record under the
 * current selection from the server.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.PlantsPerRSContract;
import obvatia.models.customer.ContractPlantsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPlantsTable extends JABSTablePanel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	public ContractPlantsTable(JABSPresentationObject parentDataEntryForm) {
			super(true, 119, false, true, false);
			setTitle(res.getString("titlePlants"));
			// Deletions are applied to the database, not just to the table.
			setDelFromDatabase(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableContractPlants(getAccessLevel(), this);
	}
	
	public void deleteRecord(long id) throws Exception {
		int selectedRow = table.getSelectedRow();
		// The view may be sorted, so the selected view row is mapped to its model row before the
		// record is read.
		int modelRow = table.convertViewRowToModelRow(selectedRow);
		
		PlantsPerRSContract currentPlantPerContract = (PlantsPerRSContract)getTableModel().getObjectAt(modelRow);
		
		// Only the PlantsPerRSContract link is passed to the server delete.
		ProxyAppServer.getInstance().getPlantMgr().genericChildDelete(currentPlantPerContract, PlantsPerRSContract.class);
	}
	
	protected IABSTableModel initTableModel() {
		return new ContractPlantsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 0 starts 75 pixels wide and model column 1 starts 200 pixels wide.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		Collection plants = new ArrayList<PlantsPerRSContract>();
		// Stays -1 when there are no criteria or no "contract" condition, which leaves the empty
		// list as the result.
		long contractID = -1;
		
		if (sc != null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField("contract");
			// The condition value must be a Long, or this cast throws.
			if (co != null)
				contractID = ((Long)co.value);
		}
		
		// Ids of zero or below skip the server call and return an empty collection.
		if (contractID > 0) {
			plants = ProxyAppServer.getInstance().getPlantMgr().genericLoadAll(contractID, PlantsPerRSContract.class);
		}
		return plants;
	}
}
