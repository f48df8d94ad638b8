/*
 * Edits the ordered details of one sorting scheme in a single-selection grid with user sorting
 * turned off. The scheme is set from outside, and getCollection loads its details by scheme ID.
 * The scheme and the table model are forwarded to the detail dialog, both when it is created and
 * later if it already exists. The Add button stays enabled only while fewer than five details are
 * not flagged 'D'. Before an add, a scheme with a negative ID takes its code and description from
 * the parent JSortingScheme form.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.forms.POSequenceTable;
import obvatia.models.pwb.SortingSchemeDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the details of a sorting scheme; at most five details can be added.
 */

public class SortingSchemeDetailsTable extends POSequenceTable{

	ABSResourceBundle res = ABSResourceBundle.getBundle("SortingScheme_Res");
	private LTXSortingScheme sortingScheme;  

    public SortingSchemeDetailsTable(){
        super(true, 111);   
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setTitle(res.getString("titleSortingSchemeDetails"));
        // Set to false; deleteRecord calls the server's genericDelete by id.
        setDelFromDatabase(false);
        btnDuplicate.setVisible(false);
        // The scheme is still null here, so getCollection returns null at this point.
        populate();
    }
      
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        SortingSchemeDetailDialog dialog = new SortingSchemeDetailDialog(getAccessLevel(), getTableModel());
        dialog.setSortingScheme(sortingScheme);
        // The dialog receives this table's own model, cast to SortingSchemeDetailsTableModel.
        dialog.setMymodel((SortingSchemeDetailsTableModel)this.getTableModel());
        return dialog;
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, LTXSortingSchemeDetail.class);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
      LTXSortingScheme ss = getSortingScheme();
      if (ss != null){
      	return ProxyAppServer.getInstance().getPWBMgr().genericLoadAll(ss.getID(), LTXSortingSchemeDetail.class);
      }
      else{
      	return null;
      }
    }

    
    /**
     * Populates column table model with array of data and selects first row.
     */
    public void populate(ArrayList data)
    {
        getTableModel().setDataArray(data);
        if (tableModel.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
    }
        
    public void setSortingScheme(LTXSortingScheme sortingScheme){
    	this.sortingScheme = sortingScheme;
    	// The dialog may not exist yet; in that case the scheme reaches it through
    	// createDataEntryDialog.
    	SortingSchemeDetailDialog dialog = (SortingSchemeDetailDialog)this.getDataEntryFormIC();
    	if (dialog != null){
    		dialog.setSortingScheme(sortingScheme);
    	}
    }
    
    public LTXSortingScheme getSortingScheme(){
    	return sortingScheme;
    }
    
    public void setMymodel(SortingSchemeDetailsTableModel mymodel){
    	// Only forwards the model to an existing dialog; the table keeps no copy of its own.
    	SortingSchemeDetailDialog dialog = (SortingSchemeDetailDialog)this.getDataEntryFormIC();
    	if (dialog != null){
    		dialog.setMymodel(mymodel);
    	}
    }
    
    protected IABSTableModel initTableModel() {
        return new SortingSchemeDetailsTableModel();      
    }
      
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        return tcm;
    }
    
    protected void createGrid(){
    	super.createGrid();
    	// Turns off user sorting after the base grid is built, so the rows keep their model order.
    	table.setSortingAllowed(false);
    }
    
    public void valueChanged(ListSelectionEvent e){
    	super.valueChanged(e);
		Iterator it = tableModel.getDataArray().iterator();
		int rows = 0;
		while(it.hasNext()){
			LTXSortingSchemeDetail sortingSchemeDetail = (LTXSortingSchemeDetail)it.next();
			// Rows flagged 'D' are not counted. For example, six rows with one flagged 'D' count
			// as five, which disables Add.
			if (sortingSchemeDetail.getDbFlag() != 'D')
				rows = rows + 1; 
			// Runs inside the loop, so the last pass reflects the full count; an empty list leaves
			// the button as it was.
			btnAdd.setEnabled(rows < 5);
		}
    }
    
    protected boolean actionsBeforeAdd() throws Exception {
    	JSortingScheme js = (JSortingScheme)getParentPresentationObject();
    	if (js!= null && sortingScheme != null)
    		if (sortingScheme.getID() < 0){
    			sortingScheme.setCode(js.getCode());
    			sortingScheme.setDescription(js.getDescription());
    			setSortingScheme(sortingScheme);
    		}
    		
    		
    	return super.actionsBeforeAdd();
    }
}
