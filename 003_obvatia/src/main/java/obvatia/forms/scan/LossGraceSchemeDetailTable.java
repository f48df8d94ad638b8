/*
 * Lists the detail rows of one loss grace scheme inside its parent scheme's presentation object,
 * in two columns 145 pixels wide. Rows are neither fetched nor deleted through the database here:
 * getCollection returns null, deleteRecord does nothing and deleting from the database is turned
 * off. The rows live in a LossGraceSchemeDetailTableModel. They are edited through the inner
 * dialog, which flags the parent presentation object as changed after a successful save. The print
 * header names the parent scheme by its code and its description in the current language.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.LossGraceScheme;
import obvatia.models.scan.LossGraceSchemeDetailTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LossGraceSchemeDetailTable extends JABSTablePanel {
    
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LossGraceScheme_Res");
    
    public LossGraceSchemeDetailTable(JABSPresentationObjectGeneric parentPresentationObject) {
        super(false, 111);
        // Deleting a row only takes it out of the table, matching the empty deleteRecord.
        setDelFromDatabase(false);
        setParentPresentationObject(parentPresentationObject);
        setTitle(res.getString("titleLossGraceSchemeDetails"));        
        populate();
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }
    
    public void deleteRecord(long id) throws Exception {
        
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog edits the same tableModel that this panel shows.
        return new LossGraceSchemeDetailDialog(getAccessLevel(), tableModel);
    }
    
    protected IABSTableModel initTableModel() {
        return new LossGraceSchemeDetailTableModel();        
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 145));
        tcm.addColumn(new TableColumn(1, 145));
        return tcm;
    }

    /**
     * Strings left empty stand in for missing data. A null parent gives an empty code and
     * description, and a missing description object or null description text gives an empty
     * description.
     */
    public ArrayList getHeaderForPrint(){
        ArrayList header = new ArrayList();
        LossGraceScheme parent = (LossGraceScheme)getParentObject(); 
        String code = "";
        String desc = "";
        if (parent != null){
            code = parent.getCode();
            if (parent.getDescription(ABSSettings.getCurrentLanguage()) != null){
            	desc = parent.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            	if (desc == null)
            		desc = "";
            }	
        }
        header.add(new ABSPrintGridHeaderRow(res.getString("lblLossGraceScheme_Text"), code, desc));
        return header;
    }
    
    /**
     * An inner class, so it can use the outer bundle for its title.
     */
    private class LossGraceSchemeDetailDialog extends JDataEntryDialog {

        public LossGraceSchemeDetailDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm(LossGraceSchemeDetailTable.this.res.getString("titleLossGraceSchemeDetail"));
        }

        protected JABSPresentationObjectGeneric createPresentationObject() {
            return new JLossGraceSchemeDetail();
        }
        
        /**
         * After a successful save, the parent presentation object is marked as changed, if there
         * is one. A failed save leaves it alone, and the result is returned unchanged.
         */
        public boolean actionSave(){
        	boolean saveOk = super.actionSave();
        	if(saveOk && tablePanel.getParentPresentationObjectGeneric() != null)
        		tablePanel.getParentPresentationObjectGeneric().setSomethingChanged(true);
        	return saveOk;
        }
    }    
}
