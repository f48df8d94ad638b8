/*
 * Grid of the companies belonging to a parent plant. A refresh reads them from
 * `plant.getAllPlantCompanies()` into the child table model. Records are added and edited through
 * the inner `PlantCompanyDialog`, which hosts a `JPlantCompany` presentation object. Before a
 * delete, the garment manager is asked whether the company is connected. If it is, an error
 * message is shown and the delete stops; otherwise the record is removed through the plant
 * manager's generic delete.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCompany;
import obvatia.models.plant.PlantCompanyTableModel;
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

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlantCompanyTable extends JABSTablePanel{

    ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

    public PlantCompanyTable(JABSPresentationObject parentDataEntryForm,
            String title) {
        super(false, 111);
        setTitle(title);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(true);
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Needs a parent plant. Without one, reading its code throws.
        Plant plant = (Plant) getParentObject();
        header.add(new ABSPrintGridHeaderRow(
                res.getString("Plant"), plant.getCode(), plant.getName()));
        return header;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new PlantCompanyDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // A connected company cannot be deleted. Returning false stops the delete after the error
        // message is shown.
        if (ProxyAppServer.getInstance().getGarmentMgr().hasPlantCompanyConnected(((PersistentObject) obj).getID())) {
            JOptionPane.showMessageDialog(this, res.getString("msgCannotDelete"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletes the `PlantCompany` record by id.
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, PlantCompany.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new PlantCompanyTableModel();
    }

// Create and return the TableColumnModel
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75)); // CODE
        tcm.addColumn(new TableColumn(1, 200)); // NAME

        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) {
        // Rows do not come from a query. `actionRefreshGrid` takes them from the parent plant.
        return null;
    }

    @Override
    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) {
            return;
        }

        Plant plant = (Plant) getParentObject();
        populate(plant);

        actionsAfterRefresh();
    }

    public void populate(PersistentObject parentObject) {
        // The parameter is not read. The plant is fetched again from `getParentObject`, which is
        // the same object when called from `actionRefreshGrid`.
        Plant plant = (Plant) getParentObject();

        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        // `setDataArray` loads the plant's companies as they are, without adding extra rows.
        poChildTM.setDataArray(plant.getAllPlantCompanies());
    }

    private class PlantCompanyDialog extends JDataEntryDialog {

        public PlantCompanyDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("Company"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // Provides the fields the dialog shows for one company.
            return new JPlantCompany();
        }
    }
}
