/*
 * Shows and edits the turnover groups of one WeighingCategoryPerCustomer. The panel has no loading
 * of its own. The owning form calls populate, which fills the model from the category's groups and
 * stores the model's data array back into the category. The inner dialog edits rows through a
 * JCustomerWeighingCategTurnover form and flags the parent form as changed after a successful
 * save. refreshToolBar disables adding once the total reaches 100.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.models.billing.CustomerWeighingCategTurnoverTableModel;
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

public class CustomerWeighingCategTurnoverTable extends JABSTablePanel
{
    ABSResourceBundle res;

    public CustomerWeighingCategTurnoverTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 111);

        res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
        setTitle(res.getString("Specific_Turnover1"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
        // Switched off as in the other turnover panels; the weighing-category tax panel leaves it
        // at its default.
        setDelFromDatabase(false);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CustomerWeighingCategTurnoverDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long key) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new CustomerWeighingCategTurnoverTableModel();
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
     * Returns null in every case; populate is the only way rows reach the model.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        return null;
    }

    public class CustomerWeighingCategTurnoverDialog extends JDataEntryDialog
    {
        ABSResourceBundle res;

        public CustomerWeighingCategTurnoverDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, false);

            res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

            setTitleForm(res.getString("Specific_Turnover"));

        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JCustomerWeighingCategTurnover();
        }

        /**
         * Calls the base save first and sets setSomethingChanged(true) on the panel's parent
         * presentation object only when it returns true.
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
     * The order matters: the model is populated from wcateg before the model's data array is
     * written back to wcateg through setAllTurnoverGroups.
     */
    public void populate(WeighingCategoryPerCustomer wcateg)
    {
        tableModel.populate(wcateg.getAllTurnoverGroups());
        wcateg.setAllTurnoverGroups(tableModel.getDataArray());

    }

    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();

        // The customer comes from the grandparent level and the weighing category from this
        // panel's parent object; the category's getWeighingCategory() must be non-null for the
        // code and description.
        Customer cust = (Customer) getParentPresentationObject().getParentObject();

        WeighingCategoryPerCustomer wcateg
                = (WeighingCategoryPerCustomer) getParentObject();

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
                Long.valueOf(cust.getNumber()),
                cust.getName()));

        header.add(new ABSPrintGridHeaderRow(res.getString("Weighing_Category"),
                wcateg.getWeighingCategory().getCode(),
                wcateg.getWeighingCategory().getDescription(ABSSettings.getCurrentLanguage())));

        return header;
    }

    /**
     * A total of exactly 100.0 already disables the add button; below it, for example at 80, the
     * inherited refreshToolbar (lower-case "b") is called instead.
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
