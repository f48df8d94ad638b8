/*
 * Shows the characteristic lines of a characteristics template in a child table and lets the user
 * choose them through an available/selected dialog. The grid is filled in one of two ways.
 * actionRefreshGrid uses the parent template's own line list. Toggling the 'only show active'
 * check box instead asks the garment manager for the template's lines, filtered by the box's
 * state. The inner dialog turns every active Characteristic from the server into a
 * CharacteristicsTemplateLine and hides those already in the parent table; saving replaces the
 * parent table's rows with the dialog's selected rows.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.forms.POSequenceTable;
import obvatia.models.garment.CharacteristicsTemplateLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CharacteristicsTemplateLineTable extends POSequenceTable {

    /**
     * Bundle for titles and labels; createAddToolPanel loads the same bundle into this field
     * again.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");

    private JCheckBox cbOnlyShowActive;

    public CharacteristicsTemplateLineTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 53);
        setTitle(res.getString("Characteristics"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);        
    }
    
    /**
     * Each add or modify opens the inner selection dialog, passing this table as the panel whose
     * rows the dialog reads and rewrites.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new CharacteristicsTemplateLines(getAccessLevel(), this);
    }
    
    public void deleteRecord(long id) throws Exception {
        
    }

    protected IABSTableModel initTableModel() {
        return new CharacteristicsTemplateLineTableModel();
    }
    
    /**
     * Four columns with widths 75, 300, 70 and 70, bound by index to model columns 0 to 3, so the
     * table model must supply at least four columns.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 70));
        return tcm;
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }
    
    /**
     * Reloads from the lines already held by the parent CharacteristicsTemplate rather than from
     * the server. It stops before populating when actionsBeforeRefresh returns false, and the cast
     * requires the parent object to be a CharacteristicsTemplate.
     */
    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) return;
        populate(((CharacteristicsTemplate)getParentObject()).getCharacteristicsTemplateLines());
        actionsAfterRefresh();
    }
    
    public void populate(ArrayList al) {
        // The cast requires the model created by initTableModel to be an ABSPOChildTableModel.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        poChildTM.populate(al);
    }
    
    /**
     * Fetches the template's lines from the garment manager with the given active filter and
     * replaces the table data. An ID of zero or less leaves the table unchanged. Errors are
     * printed and passed to ExceptionHandler, and the cursor returns to the default in every case.
     */
    void populate(long id, boolean active ) {
        try {
            ArrayList data = null;
            if(id>0) {
                data = ProxyAppServer.getInstance().getGarmentMgr().getAllCharacteristicTemplatesLinesActive(id, active);
                getTableModel().setDataArray(data);
            }
        }catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handle(e);
        }finally {            
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    public ArrayList getDataArray() {
        return (tableModel.getDataArray());
    }
    
    /**
     * The check box starts selected, and its listener is added after setSelected, so that initial
     * selection does not trigger a reload.
     */
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        res = ABSResourceBundle.getBundle("Characteristics_Res");
        cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
        cbOnlyShowActive.setSelected(true);
        addToolPanel.add(cbOnlyShowActive);
        cbOnlyShowActive.addItemListener(new OnlyActiveItemListener());
    }
    
    private class OnlyActiveItemListener implements ItemListener {
        
        /**
         * Reloads for the template currently shown by the parent form, using the box's new state
         * as the active filter. The parent must be a JCharacteristicsTemplateDetail whose current
         * object is a CharacteristicsTemplate.
         */
        public void itemStateChanged(ItemEvent ie) {
            JCharacteristicsTemplateDetail p = (JCharacteristicsTemplateDetail)getParentPresentationObject();
            populate(((CharacteristicsTemplate)p.getCurrentObject()).getID(), cbOnlyShowActive.isSelected());
        }
        
    } // END INNER
    
    
    /**
     * Selection dialog: the available side lists active characteristics, the selected side mirrors
     * the parent table's rows, and saving writes the selection back into the parent table.
     */
    private class CharacteristicsTemplateLines extends JABSAvailableOptions {
        /**
         * Shadows the outer res and is assigned only in createHeaderPanel, so the constructor's
         * getString calls depend on that method having run before them.
         */
        ABSResourceBundle res;
        private JLabel lblCharacteristicsTemplate;
        private JABSRedisplayField txtCharacteristicsTemplate;
        
        public CharacteristicsTemplateLines(int accessLevel, JABSTablePanel tablePanel) {
            super(accessLevel, tablePanel);
            setTitleForm(res.getString("Characteristics"));
            setTitleAvailable(res.getString("Characteristic"));
            setTitleSelected(res.getString("Characteristic"));
        }
        
        protected TableColumnModel initTableColumnModel() {
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 100));
            tcm.addColumn(new TableColumn(1, 130));
            return tcm;
        }
        
        protected IABSTableModel initTableModel() {
            return new CharacteristicsTemplateLineTableModel();
        }
        
        /**
         * Fetches active characteristics with flex fields excluded, then builds one
         * CharacteristicsTemplateLine per characteristic. Each line gets the characteristic's ID,
         * code, descriptions, data type, active flag, user and timestamp. If the fetch or copy
         * fails, the error is handled and the list built so far is returned, which may be empty.
         */
        public ArrayList getInitialCollectionAvailable() {
            ArrayList allData = new ArrayList();
            ArrayList allDataCharacteristic = new ArrayList();
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("ACTIVE",1,"Y",9);
                sc.addCondition("excludeFlexFields",1,true,9);
                allData = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,Characteristic.class);
                
                Iterator it = allData.iterator();
                while (it.hasNext()) {
                    Characteristic ch = (Characteristic) it.next();
                    CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(ch.getID());
                    ctl.setCode(ch.getCode());
                    ctl.setAllDescriptions(ch.getAllDescriptions());
                    ctl.setDatatype(ch.getDatatype());
                    ctl.setActive(ch.isActive());
                    ctl.setSystemUserID(ch.getSystemUserID());
                    ctl.setTimestamp(ch.getTimestamp());
                    allDataCharacteristic.add(ctl);
                }
                
                return allDataCharacteristic;
                
            } catch(Exception ex) {
                ex.printStackTrace();
                ExceptionHandler.handle(ex);
            }
            
            return allDataCharacteristic;
            
        }
        
        /**
         * Keeps only the initial available lines that are not already selected. The test uses
         * contains, so it depends on how CharacteristicsTemplateLine.equals compares a line built
         * in getInitialCollectionAvailable with a row from the parent table.
         */
        public ArrayList getCollectionAvailable() {
            ArrayList actualCollectionAvailable = new ArrayList();
            ArrayList collectionSelected = getCollectionSelected();
            ArrayList collectionCharacteristicsSelected = getCollectionSelected();
            Iterator it = initialCollectionAvailable.iterator();
            Iterator it2 = collectionSelected.iterator();
            while (it2.hasNext()) {
                CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) it2.next();
                collectionCharacteristicsSelected.add(ctl);                
            }
            while (it.hasNext()) {
                CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) it.next();
                if (!collectionCharacteristicsSelected.contains(ctl)) {
                   actualCollectionAvailable.add(ctl);
                }
            }
            
            return actualCollectionAvailable;
        }
        
        /**
         * Selected lines are the parent table's rows whose DB flag is not 'D'. For example, three
         * rows of which one is flagged 'D' give two selected lines, and the flagged one shows up
         * as available again.
         */
        public ArrayList getCollectionSelected() {
            ArrayList selectedArray = new ArrayList();
            Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
            while (it.hasNext()) {
                CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) it.next();
                if (ctl.getDbFlag() != 'D') {
                    selectedArray.add(ctl);
                }
            }
            
            return selectedArray;
        }
        
        
        /**
         * Selected items are already CharacteristicsTemplateLine objects, so the conversion is
         * only a cast that returns the same object; any other type throws ClassCastException.
         */
        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
            return ctl;
        }
        
        
        /**
         * Shows the template's code with its description in the current language; any exception
         * from this lookup is only printed, so building the header carries on.
         */
        public void fillHeaderPanelControls() {
            CharacteristicsTemplate ct = (CharacteristicsTemplate)getParentObject();
            try {
                txtCharacteristicsTemplate.setText( ct.getCode(), (ct.getDescription(ABSSettings.getCurrentLanguage()).getDescription()) );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        
        /**
         * Loads res first because the label text and the constructor's titles read it. The field
         * is filled from the parent template before both controls are added to the panel.
         */
        protected void createHeaderPanel() {
            res = ABSResourceBundle.getBundle("Characteristics_Res");
            headerPanel = new ABSGridBagPanel();
            lblCharacteristicsTemplate = new JLabel();
            lblCharacteristicsTemplate.setText(res.getString("Title"));                
            txtCharacteristicsTemplate = new JABSRedisplayField();
            txtCharacteristicsTemplate.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblCharacteristicsTemplate.setLabelFor(txtCharacteristicsTemplate);
            
            fillHeaderPanelControls();
            
            ((ABSGridBagPanel)headerPanel).addComponent(lblCharacteristicsTemplate, 1, 1);
            ((ABSGridBagPanel)headerPanel).addComponent(txtCharacteristicsTemplate, 1, 2);  
        }
        
        
        /**
         * Passes every row of model1 through selectedObject2TableObject and then replaces all rows
         * of the parent table with the result. It returns true even when the replacement fails,
         * after ExceptionHandler has dealt with the error.
         */
        protected boolean saveSelectedItems() {
            setSomethingChanged(false);
            
            ArrayList model2 = new ArrayList();
            Iterator it = model1.getDataArray().iterator();
            while (it.hasNext()) {
                PersistentObject tablePo = selectedObject2TableObject((PersistentObject)it.next());
                model2.add(tablePo);
            }
            
            try {
                // Rows are removed before populate runs, so an exception in populate leaves the
                // parent table empty.
                parentTablePanel.getTableModel().removeAllRows();
                ((CharacteristicsTemplateLineTableModel)parentTablePanel.getTableModel()).populate(model2);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            
            return true;
        }
        
        
    } //END INNER
    
    
}
