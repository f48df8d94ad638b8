/*
 * Table panel for maintaining clusters. It lists them with genericGetAll, edits them in a
 * ClusterDialog built on JCluster, and deletes them through genericDelete. actionsBeforeDelete
 * stops a delete while any customer is still linked to the cluster. The column model shows five of
 * the model's columns, in its own order.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.ClusterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClusterTable extends JABSTablePanel{
    ABSResourceBundle res;
    
    /**
     * The bundle is loaded before setTitle and populate, because both the title and later messages
     * read res.
     */
    public ClusterTable(Frame f){
        super(true,111);
        res = ABSResourceBundle.getBundle("Cluster_Res"); 
        setTitle(res.getString("titleClusters"));
        populate();
    }
    
    /**
     * Errors are reported here and not rethrown, so callers receive null on failure.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception{
        Collection result = null;
        try{
            result = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, Cluster.class);
        }catch(Exception e){
            obvatia.util.ExceptionHandler.handle(e);
        }
        return result;
    }

    /**
     * Finds customers linked to this cluster through CUSTOMERSPERCLUSTER. If there is even one, a
     * message is shown and false is returned to block the delete.
     */
    protected boolean actionsBeforeDelete(Object obj) throws Exception{
        Cluster c=(Cluster)obj;
        SelectionCriteria sc=new SelectionCriteria();
        
        sc.addCondition("CUSTOMERSPERCLUSTER.CLUSTER_ID",1,new Long(c.getID()), 9);
        ArrayList cust=ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Customer.class);
        if(cust.size()>0){
            JOptionPane.showMessageDialog(this,res.getString("msgThere_are_customers"));
            return false;
        }
        return true;
    }

    /**
     * A failed delete is shown in a dialog with the cluster message and isn't rethrown, despite
     * the throws clause.
     */
    public void deleteRecord(long id)throws Exception{
        try{
            ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Cluster.class);
        }catch(Exception e){
            ExceptionHandler.handleWithDialog(e, res.getString("msgCluster_cannot_be"));
        }
    }

    /**
     * Method createDataEntryDialog.
     * @return DataEntryFormIC
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog gets the panel's table model, so it works on the same rows the table shows.
        return new ClusterDialog(getAccessLevel(), this.tableModel);
    }
    
    private class ClusterDialog extends JDataEntryDialog{
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("Cluster_Res");

        public ClusterDialog(int accessLevel, IABSTableModel myModel)throws Exception{
            super(accessLevel,myModel,true); 
            setTitleForm(res.getString("titleCluster"));
        }


        protected JABSPresentationObject createPresentationObject(){
            return new JCluster();
        }
    }

    /**
     * Method initTableModel.
     * @return IABSTableModel
     */
    protected IABSTableModel initTableModel() {
        return new ClusterTableModel();
    }

    /**
     * Method initTableColumnModel.
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0, 1, 6, 2 and 3 are shown in that order with these widths. Model column 6
        // appears third, and columns 4 and 5 aren't shown.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(
                0,
                58));
        tcm.addColumn(new TableColumn(
                1,
                235));
        tcm.addColumn(new TableColumn(
                6,
                60));
        tcm.addColumn(new TableColumn(
                2,
                90));
        tcm.addColumn(new TableColumn(
                3,
                85)); 

        return tcm;
    }

}
