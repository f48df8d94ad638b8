/*
 * Shows a read-only history of real quantities in circulation for one product list entry, up to a
 * chosen date. The caller sets the entry with setPlpc and the date with setShowForm, and the
 * panel's load then calls getCollection. That method asks the garment manager on the application
 * server and returns the list of entries from the result.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.models.customer.RealQuantityInCirculationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RealQuantityInCirculationTable extends JABSTablePanel{
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
    private ProductListPerCustomer plpc;
    //Date up to which the quantities are shown
    private java.sql.Date showForm;
    
    public RealQuantityInCirculationTable() {
        super(false, 96);
        setTitle(res.getString("titleHistorical"));
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        ArrayList dataArray  = null;
        // Queries only when product, size definition and finishing method are all set; otherwise
        // it returns null. plpc must already be set, or this line fails.
        if (plpc.getProduct() !=null && plpc.getSizeDefinition() !=null && plpc.getFinishingMethod() !=null){
            // The date is sent as a long; showForm should be set before loading.
            dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllRealQtyInCirculationPerPLPC(plpc, ABSUtil.fromDateToLong(showForm));
            if (dataArray !=null){
                // The result's element at index 1 holds the rows, so other elements are dropped.
                dataArray = (ArrayList)dataArray.get(1);//the second element holds the list of entries
                
            }  
        }
        return dataArray;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new RealQuantityInCirculationTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 50));//no
        tcm.addColumn(new TableColumn(1, 50));//alert number
        tcm.addColumn(new TableColumn(2, 75));//transaction date
        tcm.addColumn(new TableColumn(3, 100));//product number
        tcm.addColumn(new TableColumn(4, 75));//customer number
        tcm.addColumn(new TableColumn(5, 60));//storage UM
        tcm.addColumn(new TableColumn(6, 100));//quantity
        tcm.addColumn(new TableColumn(7, 50));//operation
        
        return tcm;
    }

    public void setPlpc(ProductListPerCustomer plpc) {
        this.plpc = plpc;
    }

    public void setShowForm(Date showForm) {
        this.showForm = showForm;
    }
    
}
