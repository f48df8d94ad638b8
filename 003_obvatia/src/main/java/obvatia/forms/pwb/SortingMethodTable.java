/*
 * Lists every LTXSortingMethod, fetched from the server with genericGetAll and null criteria. The
 * constructor sets the title from the SortingMethod_Res bundle and then fills the grid. Entries
 * are added and edited in the inner SortingMethodDialog, which shares the same bundle and table
 * model. Deletes go to the server by id.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.models.pwb.SortingMethodTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Contains the list of all sorting method instances.
 */

public class SortingMethodTable extends JABSTablePanel{

    /**
     * Read by the table and by the inner dialog for their titles, so both show the same
     * titleSortingMethod text.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("SortingMethod_Res");

    public SortingMethodTable(Frame parent){
        super(true, 111);
        setTitle(res.getString("titleSortingMethod"));
        // Populating comes after setTitle, as the last constructor step.
        populate();
   	}
    
    public SortingMethodTable(){
    	// Delegates to the Frame constructor with null.
    	this(null);
    }
   
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SortingMethodDialog(this.getAccessLevel(),tableModel);
    }
   
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, LTXSortingMethod.class);
    }

    protected IABSTableModel initTableModel() {
        return new SortingMethodTableModel();      
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Five view columns, for model columns 0 to 4; the widest, at 250, is model column 1.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 120));
        tcm.addColumn(new TableColumn(4, 150));
        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList collection = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null ,LTXSortingMethod.class);
		return collection;
    }
    
    public class SortingMethodDialog extends JDataEntryDialog {
        /**
         * Uses the two-argument JDataEntryDialog constructor, unlike the other dialogs shown,
         * which pass a third flag.
         */
        public SortingMethodDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleSortingMethod"));
        }
       
        protected JABSPresentationObject createPresentationObject() {
            return new JSortingMethod();
        }
    }
}
