/*
 * Table panel listing the BUInternalCalcInfo rows of a business unit, with adding and editing
 * through a data-entry dialog and deletion through the customer manager. The constructor copies
 * the access level and parent from the owning presentation object. getCollection either loads rows
 * for the parent business unit from the server or, when the parent is not a BusinessUnit, returns
 * what the table model already holds, which populate can fill directly. The inner dialog hosts a
 * JBusinessUnitInternalCalcInfo form and shares the panel's table model.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.BUInternalCalcInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.models.plant.BusinessUnitInternalCalcInfoTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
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

public class BusinessUnitInternalCalcInfoTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    
    /**
     * 
     * @param parentPresentationObject
     */
    public BusinessUnitInternalCalcInfoTable(JABSPresentationObject parentPresentationObject) {
        super(false, 111);
        setTitle(res.getString("titleInternalPrcessBU"));
        // Access level and parent come from the owning form, so this panel follows that form's
        // permissions and current object.
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
        setDelFromDatabase(true);
    }
    
    /**
     * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets the panel's table model, so rows saved in it land in the same model this
        // table shows.
        return new BusinessUnitInternalCalcInfoDialog(getAccessLevel(), tableModel);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletes by ID through the customer manager, not through the plant manager that the other
        // business-unit panels here use.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, BUInternalCalcInfo.class);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel()
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new BusinessUnitInternalCalcInfoTableModel();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model indices are out of order on purpose: model columns 15 and 16 show right after 0
        // and 1, then 2 through 10 follow, and model columns 11 to 14 are not shown.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(15, 75));
        tcm.addColumn(new TableColumn(16, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(8, 100));
        tcm.addColumn(new TableColumn(9, 100));
        tcm.addColumn(new TableColumn(10, 100));
        
        return tcm;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The incoming criteria are thrown away and rebuilt, so callers cannot add filters.
        conditions = new SelectionCriteria();
        // The server is queried only when the parent is a BusinessUnit; otherwise the rows already
        // in the model are returned, which keeps data supplied through populate.
        if (getParentObject() instanceof BusinessUnit) {
            conditions.addCondition("BUSINESSUNIT_ID", 1, Long.valueOf(getParentObject().getID()), 9);
            return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, BUInternalCalcInfo.class);
        } else 
            return tableModel.getDataArray();
    }
    
    public void populate(ArrayList data){
        tableModel.populate(data);        
    }
    
    private class BusinessUnitInternalCalcInfoDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        
        /**
         * 
         * @param accessLevel
         * @param myModel
         * @throws Exception
         */
        public BusinessUnitInternalCalcInfoDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleInternalCalculationSpecification"));
        }

        
        /**
         * @see obvatia.swing.JDataEntryDialog#createPresentationObject()
         */
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JBusinessUnitInternalCalcInfo();
        }
    }
}
