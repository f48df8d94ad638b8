/*
 * Table panel for the special scans defined on a business unit, which are loaded, added and
 * deleted through the plant manager. Rows always belong to the parent business unit, whose ID
 * filters the query, so a parent object must be set before loading. The Add button is enabled only
 * with full access and only while the server reports special scans not yet defined for that unit.
 * Before a delete, the panel asks the server whether a PLPC exists for the scan's product and unit
 * and, if so, asks the user to confirm.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.BusinessUnitSpecialScan;
import obvatia.models.plant.BusinessUnitSpecialScansTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BusinessUnitSpecialScansTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    
    /**
     * 
     * @param parentPresentationObject
     */
    public BusinessUnitSpecialScansTable(JABSPresentationObject parentPresentationObject) {
        super(false, 103);
        setTitle(res.getString("titleSpecialScans"));
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
        setDelFromDatabase(true);
    }
    
    /**
     * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new BusinessUnitSpecialScanDialog(getAccessLevel(), tableModel);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, BusinessUnitSpecialScan.class);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel()
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new BusinessUnitSpecialScansTableModel();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
   
        return tcm;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Incoming criteria are replaced; the only filter is the parent business unit's ID.
        conditions = new SelectionCriteria();
        conditions.addCondition("BUSINESSUNIT_ID", 1, Long.valueOf(getParentObject().getID()), 9);
        return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(conditions, BusinessUnitSpecialScan.class);
    }
    
    private class BusinessUnitSpecialScanDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        
        /**
         * 
         * @param accessLevel
         * @param myModel
         * @throws Exception
         */
        public BusinessUnitSpecialScanDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleSpecialScans"));
        }

        
        /**
         * @see obvatia.swing.JDataEntryDialog#createPresentationObject()
         */
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JBusinessUnitSpecialScan();
        }
    }
    
    @Override
    protected void enableDisableToolbarButtons() {
        // The base class sets all toolbar buttons first; this override then changes only the Add
        // button.
        super.enableDisableToolbarButtons();
        // access level 0 is full access
        boolean fullAccess = (getAccessLevel() == 0);
        
        if (getParentObject() != null) {

            try {
                // Checked on every toolbar refresh, so Add turns off once every special scan is
                // already defined for this unit.
                boolean existsNotYetDefinedSpecialScans = ProxyAppServer.getInstance().getPlantMgr().existSpecialScansNotDefinedInBU(getParentObject().getID());
                fullAccess = fullAccess && existsNotYetDefinedSpecialScans;
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        // btnAdd may be absent, hence the null guard.
        if (btnAdd != null) btnAdd.setEnabled(fullAccess);
    }
    
    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // obj must be a BusinessUnitSpecialScan with a product, because it is cast and its product
        // ID is read directly.
        boolean existsPLPC = ProxyAppServer.getInstance().getPlantMgr().existPLPCForProductAndBU(((BusinessUnitSpecialScan) obj).getProduct().getID(), getParentObject().getID());
        if (existsPLPC) {
            // Only a YES answer returns true and lets the delete go on; NO or closing the dialog
            // returns false.
            int op = JOptionPane.showConfirmDialog(this, res.getString("msgDeleteBUSpecialScan"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
            if (op == JOptionPane.YES_OPTION)
                return true;
            else 
                return false;
        }
        else return true;
    }
}
