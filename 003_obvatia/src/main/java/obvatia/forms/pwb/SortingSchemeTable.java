/*
 * Lists every LTXSortingScheme, fetched from the server with genericGetAll and null criteria. The
 * constructor sets the title from the SortingScheme_Res bundle and then fills the grid. Entries
 * are added and edited in the inner SortingSchemeDialog, which shows a JSortingScheme form and
 * uses the same bundle for its title. Deletes go to the server by id.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.models.pwb.SortingSchemeTableModel;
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
 * Contains the list of all sorting scheme instances.
 */

public class SortingSchemeTable extends JABSTablePanel{

    /**
     * Shared by the table and the inner dialog, so both show titleSortingScheme.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("SortingScheme_Res");

    public SortingSchemeTable(Frame parent){
        super(true, 111);
        setTitle(res.getString("titleSortingScheme"));
        // Populating comes last, after the title is set.
        populate();
   	}
    
    public SortingSchemeTable(){
    	// Delegates to the Frame constructor with null.
    	this(null);
    }
   
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SortingSchemeDialog(this.getAccessLevel(), tableModel);
    }
   
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, LTXSortingScheme.class);
    }

    protected IABSTableModel initTableModel() {
        return new SortingSchemeTableModel();      
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Two view columns, model column 0 at width 75 and model column 1 at width 250.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList collection = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null ,LTXSortingScheme.class);
		return collection;
    }
    
    public class SortingSchemeDialog extends JDataEntryDialog {
        public SortingSchemeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            // Uses the two-argument JDataEntryDialog constructor; the dialog's title comes from
            // the outer table's bundle.
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleSortingScheme"));
        }
       
        protected JABSPresentationObject createPresentationObject() {
            return new JSortingScheme();
        }
    }
}
