/*
 * Lists characteristics templates fetched from the garment manager and edits them in a data entry
 * dialog that hosts a JCharacteristicsTemplateDetail. populate and getCollection add the same
 * DIALOG_ID condition before requesting CharacteristicsTemplate objects. deleteRecord removes a
 * template by ID through the same manager.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.models.garment.CharacteristicsTemplateTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CharacteristicsTemplatesTable extends JABSTablePanel {
    
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");
    
    public CharacteristicsTemplatesTable(JABSPresentationObject parent) {
        super(true, 127);
        setTitle(res.getString("Title"));
        setParentPresentationObject(parent);
        setAccessLevel(parent.getAccessLevel());
    }
    
    /**
     * On failure the error is printed and handled, and the table keeps its current data because
     * setDataArray is never reached.
     */
    public void populate() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("DIALOG_ID",13,null,9);
        try {
            ArrayList data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, CharacteristicsTemplate.class);
            getTableModel().setDataArray(data);
        }catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * A null criteria is replaced by a new one. A criteria passed in is changed in place by adding
     * the DIALOG_ID condition. If the fetch fails, the error is handled and null is returned.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        sc.addCondition("DIALOG_ID",13,null,9);
        try {
            return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, CharacteristicsTemplate.class);
        }catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
    }
    
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, CharacteristicsTemplate.class);
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new CharacteristicsTemplatesDialog(getAccessLevel(), tableModel);
    }
    protected IABSTableModel initTableModel() {
        return new CharacteristicsTemplateTableModel();
    }
    
    /**
     * Widths 75, 350, 75 and 50 for model columns 0 to 3.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 350));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 50));
        return tcm;
    }
    
    /**
     * Edit dialog built on this panel's table model, with a new JCharacteristicsTemplateDetail as
     * its form and its title from the same bundle.
     */
    class CharacteristicsTemplatesDialog extends JDataEntryDialog {
        public CharacteristicsTemplatesDialog(int accessLevel, IABSTableModel myModel) throws Exception{
            super(accessLevel, myModel, true); //always true
            setTitleForm(res.getString("Title"));
        }
        
        protected JABSPresentationObject createPresentationObject() {
            return new JCharacteristicsTemplateDetail();
        }
    } //end dialog      
    
} //end main class
