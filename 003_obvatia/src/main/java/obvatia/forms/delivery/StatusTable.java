/*
 * Table panel for Status records, using the delivery manager's generic fetch and delete calls. The
 * grid is filled as soon as the panel is constructed, unlike the sort batch panels, which wait for
 * a selection. Selection criteria go unchanged to genericGetAll, and deletion removes a record by
 * ID. Adding and editing open a StatusDialog built around a JStatus form.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.Status;
import obvatia.models.delivery.StatusTableModel;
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

public class StatusTable extends JABSTablePanel {


     ABSResourceBundle res = ABSResourceBundle.getBundle("Status_Res");




    public StatusTable(Frame parent) {
        super(true, 98);
        setTitle(res.getString("Status"));

       // Loads the data immediately, so a server failure shows up while the panel is being
       // constructed.
       populate();

    }




   protected DataEntryFormIC createDataEntryDialog() throws Exception{
       return new StatusDialog(getAccessLevel(), tableModel);
   }

  public void deleteRecord(long ID) throws Exception
    {
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(ID, Status.class);
    }


  protected IABSTableModel initTableModel(){
      return new StatusTableModel();
  }


  protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();




        // Only model columns 0, 1 and 3 get view columns, so model column 2 is never shown in the
        // grid.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 60));


        tcm.addColumn(new TableColumn(3, 200));

        return tcm;
    }



     public Collection getCollection(SelectionCriteria sc) throws Exception
     {
               // The criteria are passed through unchanged, and no conditions are added here.
               return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Status.class);
     }


    /**
     * A public inner class, so creating one needs an enclosing StatusTable; createDataEntryDialog
     * supplies it along with the current access level and table model.
     */
    public class StatusDialog extends JDataEntryDialog{

        ABSResourceBundle res = ABSResourceBundle.getBundle("Status_Res");
        public StatusDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("Status"));
        }




        protected JABSPresentationObject createPresentationObject()
        {
            return new JStatus();
        }
    }


}
