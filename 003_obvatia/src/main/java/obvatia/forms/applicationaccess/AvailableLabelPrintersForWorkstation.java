/*
 * Lets the user assign label printers to a workstation through an available/selected dialog. The
 * available list is queried with SelectionCriteria built from the parent Workstation's plant, so
 * getParentObject must return a Workstation before that list is loaded. Each chosen LabelPrinter
 * becomes a WorkstationPrinter row flagged 'I' and tied to that workstation. The selected side is
 * the parent table's rows without those flagged 'D'. A two-column code and description table model
 * and a matching column model describe the table, and whatever the save returns, the parent
 * presentation object is marked as changed.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableLabelPrintersForWorkstation extends JABSAvailableOptions {
    
    /**
     * May be loaded again in createHeaderPanel if it is still null there.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
    
    /** Creates new form AvailableLabelPrintersForWorkstation */
    public AvailableLabelPrintersForWorkstation(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
        super(accessLevel, tablePanel, dbAccessEnabled);
        setTitleForm(res.getString("titleWorkstationPrinters"));
        setTitleAvailable(res.getString("titleAvailable_LabelPrinters"));
        setTitleSelected(res.getString("titleSelected_LabelPrinters"));
    }
    
    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths 100 and 250 for model column 0 (code) and column 1 (description) of myTableModel.
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,250));
        return tcm;
    }
    
    public ArrayList getCollectionSelected() {
        ArrayList selectedArray = new ArrayList();
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            WorkstationPrinter wp = (WorkstationPrinter)it.next();
            // Rows flagged 'D' are left out, so they do not count as selected.
            if (wp.getDbFlag() != 'D') 
                selectedArray.add(wp);
        }
        return selectedArray;
    }
    
    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {            
            Workstation workstation = (Workstation)getParentObject();
            SelectionCriteria sc = new SelectionCriteria();
            // The first condition narrows the list to the workstation's plant ID, passed as text;
            // the next two filter on the active flag "Y" and on GENERATEPRINTFILE with the value
            // 2. A workstation without a plant throws here, and the exception is only printed, so
            // the empty list is returned.
            sc.addCondition("plant",1,""+workstation.getPlant().getID(),9);
            sc.addCondition("active",1,"Y",9);
            sc.addCondition("GENERATEPRINTFILE",2,Integer.valueOf(2),9);
            allData = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc,LabelPrinter.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return allData;
    }
    
    public void fillHeaderPanelControls() {
        Workstation workstation = (Workstation)getParentObject();
        // A null parent leaves the field blank instead of throwing, so the call from
        // createHeaderPanel also works when no workstation is set yet.
        if (workstation != null) 
            txtWorkstation.setText(workstation.getDescription());
        else 
            txtWorkstation.setText("");
    }
    
    protected void createHeaderPanel() {        
        headerPanel = new JPanel();
        lblWorkstation = new JLabel();
        // If this runs during the superclass constructor, the field initializer has not yet
        // assigned res, hence the reload.
        if (res==null) res =  ABSResourceBundle.getBundle("Workstation_Res");
        lblWorkstation.setText(res.getString("lblWorkstation_Text"));
        txtWorkstation = new JABSRedisplayField();
        txtWorkstation.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblWorkstation.setLabelFor(txtWorkstation);
        fillHeaderPanelControls();
        headerPanel.add(lblWorkstation);
        headerPanel.add(txtWorkstation);        
    }
    
    
    /**
     * The new row copies the printer's ID, code and description and is flagged 'I'; the parent
     * object must be a Workstation.
     */
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        LabelPrinter lp = (LabelPrinter)po;
        Workstation workstation = (Workstation)getParentObject();
        WorkstationPrinter wp = new WorkstationPrinter();
        wp.setID(lp.getID());
        wp.setCode(lp.getCode());
        wp.setDbFlag('I');            
        wp.setDescription(lp.getDescription());
        wp.setWorkstation(workstation);
        return wp;
    }
    
    /**
     * Column 0 shows the code and column 1 the description; any other column index gives a null
     * name, class and value.
     */
    private class myTableModel extends ABSPOTableModel {
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
        
        /** Creates a new instance of myTableModel */
        public myTableModel() {
        }
        
        private myTableModel(ArrayList objectList) {
            super(objectList);
        }
        
        
        public int getColumnCount() {
            return 2;
        }
        
        public String getColumnName(int col) {
            // Same reload as in createHeaderPanel, in case this runs before the initializer.
            if (res==null) res = ABSResourceBundle.getBundle("Workstation_Res");
            switch(col) {
                case 0 : return res.getString("colCode");
                case 1 : return res.getString("colDescription1");
                default : return null;
            }
        }
        
        public Class getColumnClass(int col) {
            switch(col) {
                case 0: return String.class;
                case 1: return String.class;
                default : return null;
            }
        }
        
        public Object getValueAt(int row, int col) {
            try {
                // A row equal to the inherited nullValue shows as empty; any exception, such as a
                // row that is not a LabelPrinter, is printed and yields null.
                if (getObjectAt(row).equals(nullValue)) return null;
                LabelPrinter wp = (LabelPrinter)getObjectAt(row);
                switch(col) {
                    case 0: return wp.getCode();
                    case 1 : {
                        String description = wp.getDescription();
                        return description;
                    }
                    default : return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        
    }

    /**
     * Declared without initializers, so values stored by createHeaderPanel during superclass
     * construction are not overwritten afterwards.
     */
    private javax.swing.JLabel lblWorkstation;
    private obvatia.swing.JABSRedisplayField txtWorkstation;

    protected boolean saveSelectedItems() {
        boolean bRet = super.saveSelectedItems();
        // Set regardless of bRet, so the owning screen is marked as changed even when the
        // inherited save returns false.
        parentTablePanel.getParentPresentationObject().setSomethingChanged(true);
        return bRet;
    }
    
}
