/*
 * Shows and edits the turnover groups of one CustomerSpecialCharge belonging to a customer. The
 * panel never loads its own rows. The owning form calls populate, which fills the model from the
 * charge's groups and stores the model's data array back into the charge. The inner dialog edits a
 * row through a JCustomerSpecialChargeTurnover form and flags the parent form as changed after
 * each successful save. refreshToolBar stops new rows once the total reaches 100.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.models.billing.CustomerSpecialChargeTurnoverTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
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

public class CustomerSpecialChargeTurnoverTable extends JABSTablePanel
{
    ABSResourceBundle res;

    public CustomerSpecialChargeTurnoverTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 111);

        res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
        setTitle(res.getString("Specific_Turnover3"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
        // As in the other turnover panels, this is switched off here and left on in the tax
        // panels.
        setDelFromDatabase(false);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CustomerSpecialChargeTurnoverDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long key) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new CustomerSpecialChargeTurnoverTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn col = new TableColumn(0, 75);

        tcm.addColumn(col);

        col = new TableColumn(1, 120);
        tcm.addColumn(col);

        col = new TableColumn(2, 60);
        tcm.addColumn(col);

        return tcm;
    }

    /**
     * Always null; the rows come only from populate.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        return null;
    }

    public class CustomerSpecialChargeTurnoverDialog extends JDataEntryDialog
    {
        ABSResourceBundle res;

        public CustomerSpecialChargeTurnoverDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, false);

            res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

            setTitleForm(res.getString("Specific_Turnover2"));

        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JCustomerSpecialChargeTurnover();
        }

        /**
         * Only a successful base save, one that returns true, marks the parent presentation object
         * as changed, so the owning form sees the edit; a failed save changes nothing.
         */
        public boolean actionSave()
        {
            boolean ret = super.actionSave();

            if (ret)
            {
                tablePanel.getParentPresentationObject().setSomethingChanged(true);
            }

            return ret;
        }
    }

    /**
     * The model is filled from the charge first, then the charge's setter gets the model's data
     * array, so the charge's group slot is set to the array the model holds after populating.
     */
    public void populate(CustomerSpecialCharge csc)
    {
        tableModel.populate(csc.getAllTurnoverGroups());
        csc.setAllTurnoverGroups(tableModel.getDataArray());

    }

    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();

        // The customer comes from the parent form's parent object and the special charge from this
        // panel's own parent object, so both levels must be set before printing.
        Customer cust = (Customer) getParentPresentationObject().getParentObject();

        CustomerSpecialCharge csc
                = (CustomerSpecialCharge) getParentObject();

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"),
                Long.valueOf(cust.getNumber()),
                cust.getName()));

        header.add(new ABSPrintGridHeaderRow(res.getString("Special_Charge"),
                csc.getCode(),
                csc.getDescription(ABSSettings.getCurrentLanguage())));

        return header;
    }

    /**
     * At a total of 100.0 or more the add button is disabled; at 99.9 or below the inherited
     * refreshToolbar (lower-case "b") decides the button states.
     */
    public void refreshToolBar(double total)
    {
        if (total >= 100.00D)
        {
            btnAdd.setEnabled(false);
        }
        else
        {
            refreshToolbar();
        }
    }

}
