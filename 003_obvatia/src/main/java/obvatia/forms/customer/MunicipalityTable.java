/*
 * Lists municipality records in a table panel and lets the user maintain them through a data-entry
 * dialog. The constructor sets the title and calls populate. Loading and deleting go through the
 * customer manager's generic methods with Municipality.class, so that class tells the server which
 * entity to use. createDataEntryDialog builds the inner MunicipalityDialog on the panel's access
 * level and shared tableModel, and that dialog supplies a JMunicipality form as its presentation
 * object.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Municipality;
import obvatia.models.customer.MunicipalityTableModel;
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

/**
 * MUNICIPALITY table module
 */
public class MunicipalityTable extends JABSTablePanel {
    /**
     * Bundle for both the panel title and the dialog title; the inner dialog reads it through the
     * enclosing panel instance.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Municipality_Res");
    
    public MunicipalityTable(Frame f){	
        super(true, 111);
        setTitle(res.getString("titleMunicipalities"));
        populate();
    }
    
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        return new MunicipalityDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new MunicipalityTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Two columns: model column 0 at width 75 and model column 1 at width 300; both indices
        // must be columns that MunicipalityTableModel exposes.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn (new TableColumn(0,  75));    //Code
        tcm.addColumn (new TableColumn(1, 300));    //Name
        return tcm;
    }
    
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The caller's criteria are passed on unchanged, so any filtering is done by the server
        // call.
        return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Municipality.class);
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Municipality.class);
    }
    

    public class MunicipalityDialog extends JDataEntryDialog {
        public MunicipalityDialog(int accessLevel, IABSTableModel myModel) throws Exception{
            super(accessLevel, myModel );
            setTitleForm(res.getString("titleMunicipality"));
            }
    
        @Override
        protected JABSPresentationObject createPresentationObject(){
            return new JMunicipality();	
        }
    }
    
}
