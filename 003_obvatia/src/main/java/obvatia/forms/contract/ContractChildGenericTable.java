/*
 * Base table for contract child objects of one type, given by setClassType, that loads and deletes
 * them through the contract manager's generic calls. Rows are loaded only when the parent object
 * is a Contract, using its ID and the class type, so the type must be set before the first load or
 * delete. Two columns are shown, 150 and 500 pixels wide.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractChildGeneric;
import obvatia.models.customer.ContractChildGenericTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class ContractChildGenericTable<T extends ContractChildGeneric<?, ?>> extends JABSTablePanel {

    /**
     * Passed to every load and delete call; it stays null until setClassType runs.
     */
    Class<T> classType;

    public ContractChildGenericTable(JABSPresentationObject parentPresentationObject) {
        super(false, 111);
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
        setDelFromDatabase(true);
    }

    /**
     * Lets a subclass pass its own settings to the panel base in place of the fixed false and 111
     * of the other constructor.
     */
    public ContractChildGenericTable(JABSPresentationObject parentPresentationObject, boolean flag, int config) {
        super(flag, config);
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
        setDelFromDatabase(true);
    }

    protected IABSTableModel initTableModel() {
        return new ContractChildGenericTableModel<T>();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tableColumnModel = new DefaultTableColumnModel();
        tableColumnModel.addColumn(new TableColumn(0, 150));
        tableColumnModel.addColumn(new TableColumn(1, 500));
        return tableColumnModel;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // For any parent object that is not a Contract, the collection is null rather than an
        // empty list.
        if (getParentObject() instanceof Contract)
            return ProxyAppServer.getInstance().getContractMgr().genericLoadAll(getParentObject().getID(), classType);
        return null;
    }

    public void deleteRecord(long id) throws Exception {
        // The row is deleted on the server by its ID and the class type.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, classType);
    }

    public void setClassType(Class<T> type) {
        classType = type;
    }

}
