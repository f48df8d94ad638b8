/*
 * Shows safety check records in a table panel and lets the user edit them in a dialog. The
 * overridden hooks supply the parts the panel needs. initTableModel and initTableColumnModel set
 * up the table, getCollection and deleteRecord reach the billing manager for SafetyCheck records,
 * and createDataEntryDialog builds a SafetyCheckDialog showing a JTruckSafety form.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.SafetyCheck;
import obvatia.models.delivery.TruckSafetyTableModel;
import obvatia.proxy.ProxyAppServer;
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

public class TruckSafetyTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");

    public TruckSafetyTable(Frame f){
        super(true, 111);
        // This runs after the superclass constructor, so the rows load as soon as the panel is
        // created.
        populate();
    }
    
    // The given title is ignored; the safety checks title from the bundle is always used.
    public void setTitle(String title){
        super.setTitle(res.getString("title_Truck_Safety_Checks"));
    }

    /**
     * The caller's conditions are passed unchanged to the billing manager, unlike TruckTable,
     * which builds its own.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception{
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
                                                                    conditions, SafetyCheck.class);
    }
        
    public void deleteRecord(long id) throws Exception{
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, SafetyCheck.class);
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        // tableModel is the inherited model, so the dialog works on the same rows that the table
        // shows.
        return new SafetyCheckDialog(getAccessLevel(), tableModel);
    }
    
    private class SafetyCheckDialog extends JDataEntryDialog{

        public SafetyCheckDialog(int accessLevel, IABSTableModel myModel) throws Exception{
            super(accessLevel, myModel, true);
            // res is the outer panel's Truck_Res bundle, which this inner class reaches directly.
            setTitleForm(res.getString("title_Truck_Safety_Check"));
        }

        protected JABSPresentationObject createPresentationObject(){
            return new JTruckSafety();
        }
        
    }
    
    protected IABSTableModel initTableModel(){
        return new TruckSafetyTableModel();
    }
    
    protected TableColumnModel initTableColumnModel(){
        // There are four columns with model indices 0 to 3 and widths 75, 300, 100 and 75. Each
        // index selects a column of TruckSafetyTableModel, so adding a model column needs an entry
        // here.
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 75));
        return tcm;
    }

}
