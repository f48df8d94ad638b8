/*
 * Shows and edits one list of turnover groups that belongs to a CustomerProductTaxTurnoverDef. The
 * type field chooses the list: rent, wash, replacement, sales or wash COG. The panel does not load
 * rows itself. The owning form calls populate, which fills the table model from the chosen list
 * and stores the model's data array back into the same slot of the definition. The inner dialog
 * edits a row through a JCustomerTurnoverGroup form and flags the parent form as changed after
 * each successful save. refreshToolBar locks the add button once the total reaches 100.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.models.billing.CustomerProductTurnoverTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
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

public class CustomerProductTurnoverTable extends JABSTablePanel
{
    ABSResourceBundle res;
    /**
     * Selects which group list populate reads and writes: 1 is rent, 2 wash, 3 replacement, 4
     * sales and 5 wash COG; any other value makes populate do nothing.
     */
    int type;

    /**
     * Defaults to type 1, so this panel handles the rent turnover groups.
     */
    public CustomerProductTurnoverTable(JABSPresentationObject parentDataEntryForm)
    {
        this(parentDataEntryForm, 1);
    }

    public CustomerProductTurnoverTable(JABSPresentationObject parentDataEntryForm, int aType)
    {
        super(false, 111);

        type = aType;

        res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
        setTitle(res.getString("Specific_Turnover1"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
        // Set here but not in the tax panels of this package.
        setDelFromDatabase(false);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CustomerProductTurnoverDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long key) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new CustomerProductTurnoverTableModel();
    }

    /**
     * Three visible columns: model indices 0, 1 and 2 at widths 75, 120 and 60.
     */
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
     * Always null; rows arrive only through populate.
     */
    public Collection getCollection(SelectionCriteria conditions)
    {
        return null;
    }

    public class CustomerProductTurnoverDialog extends JDataEntryDialog
    {
        ABSResourceBundle res;
        /**
         * Kept so that actionOpen can reach the form made by createPresentationObject.
         */
        private JCustomerTurnoverGroup presentationObject;

        public CustomerProductTurnoverDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, false);

            res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

            setTitleForm(res.getString("Specific_Turnover"));

        }

        protected JABSPresentationObject createPresentationObject()
        {
            presentationObject = new JCustomerTurnoverGroup();
            return presentationObject;
        }

        /**
         * The parent form is flagged as changed only when the base save returns true; a failed
         * save leaves the flag as it was.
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

        /**
         * This relies on createPresentationObject having already stored the form; if it has not,
         * presentationObject is null and this call throws NullPointerException.
         */
        public synchronized boolean actionOpen(int accessType, JABSTablePanel tablePanel, JABSPresentationObjectGeneric dataEntryForm)
        {
            boolean result = super.actionOpen(accessType, tablePanel, dataEntryForm);
            presentationObject.enableSaveAndExitButton();
            return result;
        }
    }

    /**
     * For each type the model is filled from the definition's list first, and the definition's
     * setter then gets the model's data array. Example: with type 2 the model takes
     * getWashTurnoverGroups() and setWashTurnoverGroups receives the model's array.
     */
    public void populate(CustomerProductTaxTurnoverDef cpttd)
    {
        switch (type)
        {
            case 1:
                tableModel.populate(cpttd.getRentTurnoverGroups());
                cpttd.setRentTurnoverGroups(tableModel.getDataArray());
                break;
            case 2:
                tableModel.populate(cpttd.getWashTurnoverGroups());
                cpttd.setWashTurnoverGroups(tableModel.getDataArray());
                break;
            case 3:
                tableModel.populate(cpttd.getReplacementTurnoverGroups());
                cpttd.setReplacementTurnoverGroups(tableModel.getDataArray());
                break;
            case 4:
                tableModel.populate(cpttd.getSalesTurnoverGroups());
                cpttd.setSalesTurnoverGroups(tableModel.getDataArray());
                break;
            case 5:
                tableModel.populate(cpttd.getWashCOGTurnoverGroups());
                cpttd.setWashCOGTurnoverGroups(tableModel.getDataArray());
                break;
            // With a type outside 1 to 5 the model is not populated and the definition is left
            // unchanged.
            default:
                break;
        }
    }

    /**
     * Needs two levels of parents: the customer from the parent form's parent object and the
     * product definition from this panel's own parent object.
     */
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();

        Customer cust = (Customer) getParentPresentationObject().getParentObject();

        CustomerProductTaxTurnoverDef cptd
                = (CustomerProductTaxTurnoverDef) getParentObject();

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
                Long.valueOf(cust.getNumber()),
                cust.getName()));

        header.add(new ABSPrintGridHeaderRow(res.getString("Product"),
                cptd.getProduct().getCode(),
                cptd.getProduct().getDescription(ABSSettings.getCurrentLanguage())));

        return header;
    }

    public int getType()
    {
        return type;
    }

    /**
     * The total is a percentage-style sum: at 100.0 or more the add button is disabled, and below
     * that, for example at 99.5, the base refreshToolbar sets the buttons.
     */
    public void refreshToolBar(double total)
    {
        if (total >= 100.00D)
        {
            btnAdd.setEnabled(false);
        }
        else
        {
            // Calls the inherited refreshToolbar, spelled with a lower-case "b", not this method
            // again.
            refreshToolbar();
        }
    }
}
