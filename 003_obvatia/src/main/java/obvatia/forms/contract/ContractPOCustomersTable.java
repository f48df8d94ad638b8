/*
 * Shows a contract's purchase order customers from a list handed in by the caller, instead of
 * loading anything itself. populate keeps a reference to that list and fills the model, and
 * getCollection returns the same reference. The status bar counter is hidden, no entry dialog is
 * created and deleting does nothing.
 */
package obvatia.forms.contract;

import obvatia.models.customer.ContractPOCustomersTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * The table contains data from ContractPoCustomer
 */
public class ContractPOCustomersTable extends JABSTablePanel{

    /**
     * Public bundle that supplies the title.
     */
    public ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

    private ArrayList data;
    
    
    public ContractPOCustomersTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 96);
        setTitle(res.getString("ContractInUseBy"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
        this.setDisplayCounterInStatusBar(false);
       
    }

    /**
     * initTableColumnModel
     *
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn tc;
        tc = new TableColumn(0, 75);
        tcm.addColumn(tc);
        tc = new TableColumn(1, 125);
        tcm.addColumn(tc);
        tc = new TableColumn(2, 320);
        tcm.addColumn(tc);
        tc = new TableColumn(3, 75);
        tcm.addColumn(tc);
        // The fifth view column shows model column 6, so model columns 4 and 5 are never
        // displayed.
        tc = new TableColumn(6, 100);
        tcm.addColumn(tc);
        return tcm;
    }

    /**
     * createDataEntryDialog
     *
     * @return DataEntryFormIC
     * @throws Exception
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * initTableModel
     *
     * @return IABSTableModel
     */
   protected IABSTableModel initTableModel() {
        return new ContractPOCustomersTableModel();
    }

    /**
     * getCollection
     *
     * @param sc SelectionCriteria
     * @return Collection
     * @throws Exception
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
      // Returns null until populate has run. The criteria are ignored.
      return data;
    }

    /**
     * deleteRecord
     *
     * @param id long
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception {

    }

/**
 * The list is stored before the model is filled, so getCollection returns the same rows the model
 * shows.
 */
public void populate(ArrayList data){
        ABSPOChildTableModel poChildTM=(ABSPOChildTableModel)tableModel;
        this.data=data;
       poChildTM.populate(data);

    }
}
