/*
 * Lists the trucks of the current business unit's plant in a table panel, with records edited in a
 * TruckDialog that shows a JTruck form. getCollection ignores the conditions it receives and
 * filters by the plant from ABSSettings before querying the delivery manager. deleteRecord removes
 * a Truck by id through the same manager, and initTableModel and initTableColumnModel set up the
 * table.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.models.delivery.TruckTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TruckTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");

    public TruckTable(Frame f){
        super(true, 111);
        // The title is set from titleTrucks before populate runs, so it is in place when the rows
        // load.
        setTitle(res.getString("titleTrucks"));
        populate();
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception{
        // A fresh criteria object replaces the passed-in conditions. The plant is read from
        // ABSSettings on each call, so a change of business unit shows up on the next load.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, 
                  Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 
                    9);
        return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(
                                                                    sc, Truck.class);
    }
        
    public void deleteRecord(long id) throws Exception{
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, Truck.class);
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        // The dialog receives the inherited tableModel, so saved edits land in the model behind
        // this table.
        return new TruckDialog(getAccessLevel(), tableModel);
    }
    
    private class TruckDialog extends JDataEntryDialog{

        public TruckDialog(int accessLevel, IABSTableModel myModel) throws Exception{
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleTruck"));
        }

        protected JABSPresentationObject createPresentationObject(){
            return new JTruck();
        }
        
    }
    
    protected IABSTableModel initTableModel(){
        return new TruckTableModel();
    }
    
    protected TableColumnModel initTableColumnModel(){
        // There are five columns with model indices 0 to 4 and widths 75, 250, 150, 75 and 75.
        // Each index selects a column of TruckTableModel.
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        return tcm;
    }

}
