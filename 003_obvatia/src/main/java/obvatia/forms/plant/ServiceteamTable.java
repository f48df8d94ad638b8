/*
 * Child grid of the service teams belonging to the plant on a parent form, taking its access level
 * from that form and deleting rows from the database. Refresh either filters teams by the parent
 * plant's id or reloads them straight from the Plant object, depending on the parent form's mode.
 * The nested dialog edits one team through a JServiceteam form.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.ServiceTeam;
import obvatia.models.plant.ServiceteamTableModel;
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

public final class ServiceteamTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	public ServiceteamTable(JABSPresentationObject parentDataEntryForm) {
		super(false,111);
		setTitle(res.getString("titleService_Teams"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setDelFromDatabase(true);
	}



	@Override
	protected IABSTableModel initTableModel() {
		return new ServiceteamTableModel();
	}



	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ServiceteamDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, ServiceTeam.class);
	}

	@Override
	public void actionRefreshGrid() {
		// If the pre-refresh hook refuses, the method returns without populating and without
		// running actionsAfterRefresh.
		if (!actionsBeforeRefresh()) {return;}
		
		// In mode 2 the rows are fetched with criteria on the plant field using the parent
		// object's id; any other mode falls back to populate().
		if (getParentPresentationObject().getMode() == 2) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("plant", 1, Long.valueOf(getParentObject().getID()), 9);
			populate(sc);
		} else {
			populate();
		}

		actionsAfterRefresh();
		
	}

	
	@Override
	public void populate() {
		// Reads the teams held by the parent Plant instead of querying the server; the casts fail
		// if the parent is not a Plant or the model is not an ABSPOChildTableModel.
		Plant plant = (Plant) getParentObject();
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(plant.getAllServiceTeams());
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, ServiceTeam.class);
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The print header is a single row with the plant label, the parent plant's code and its
		// name.
		Plant plant = (Plant) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant"),plant.getCode(), plant.getName()));  
		return header;
	}


	public class ServiceteamDialog extends JDataEntryDialog {
		
		public ServiceteamDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			// The dialog has no bundle of its own and borrows the enclosing table's Plant_Res
			// bundle.
			setTitleForm(ServiceteamTable.this.res.getString("titleService_Team"));
		}
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JServiceteam();
		}

	}

}
