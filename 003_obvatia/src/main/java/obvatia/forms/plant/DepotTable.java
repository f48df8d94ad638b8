/*
 * Child table panel listing the depots of its parent plant in two columns. actionRefreshGrid
 * reloads the rows from that plant's depot list. Adding or editing opens a DepotDialog that wraps
 * a JDepot form, and a delete removes the depot on the server by ID. A printout is headed by the
 * plant's code and name.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.models.plant.DepotTableModel;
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

public class DepotTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

    public DepotTable(JABSPresentationObject parentDataEntryForm, String title) {
        super(false, 111);

        setTitle(title);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(true);
    }

    public ArrayList getHeaderForPrint() {
         ArrayList header = new ArrayList();
         // The parent object is cast to Plant, and its code and name form the single header row of
         // a printout.
         Plant plant = (Plant) getParentObject();

         header.add(new ABSPrintGridHeaderRow(res.getString("Plant"),
                                              plant.getCode(),
                                              plant.getName()));

         return header;
    }

    /**
     * Dialog for adding and editing depots. It shares the panel's table model and shows a JDepot
     * form titled from the Plant resources.
     */
    private class DepotDialog extends JDataEntryDialog {
        public DepotDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleDepot"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JDepot();
        }
    }

        @Override
        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            return new DepotDialog(getAccessLevel(), tableModel);
        }

    public void deleteRecord(long id) throws Exception {
        // Deletes the Depot with this ID through the plant manager's generic delete.
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, Depot.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DepotTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Two columns, for model indexes 0 and 1, with widths 75 and 200.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));

        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions){
        return null;
    }

    public void actionRefreshGrid() {
        if(!actionsBeforeRefresh())
            return;

        Plant plant = (Plant) getParentObject();
        populate(plant);

        actionsAfterRefresh();
    }

    public void populate(PersistentObject parentObject){
        // Rows are read from getParentObject, which is the same plant that actionRefreshGrid
        // passes in.
        Plant plant = (Plant) getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.setDataArray(plant.getAllDepots());
    }
}
