/*
 * Lists the inventory categories of the parent customer in a table panel, loading and deleting
 * them through the application server's PWB manager. The parent presentation must be a
 * JClientCategories, because opening and closing the edit dialog toggles its customer field. A
 * fifth column appears only when the current plant has the CAPPEDCLIENTINVOICES or
 * CLIENTCEILINGAMOUNT module. That check runs both when the column model is built and on each
 * visibility query. Adding is disabled while no customer is set, and a successful save in the edit
 * dialog reloads the list.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.models.pwb.InventoryCategoriesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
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

public class InventoryCategoriesTable extends JABSTablePanel
{

    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
    private JABSPresentationObject parentDataEntryForm;
    private boolean hasCappedClientInvoices;
    private boolean hasResidentialFlatRate;

    public InventoryCategoriesTable(JABSPresentationObject parentDataEntryForm)
    {
        super(true, 111);
        setTitle(res.getString("titleInventoryCategories"));
        setParentPresentationObject(parentDataEntryForm);
        this.parentDataEntryForm = parentDataEntryForm;
        // The access level is copied from the parent form and populate runs at once, so the first
        // load happens during construction.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        populate();

    }

    public void populate()
    {
        Customer cust = (Customer) getParentObject();
        // No criteria are passed; getCollection builds its filter from the parent customer alone.
        populate((SelectionCriteria) null);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        Customer cust = (Customer) getParentObject();
        // Without a parent customer the result is null rather than a query for all categories.
        if (cust != null)
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("CUSTOMER", 1, Long.valueOf(cust.getID()), 9);
            return ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, InventoryCategory.class);
        }
        return null;
    }

    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, InventoryCategory.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new InventoryCategoryDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new InventoryCategoriesTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // The four fixed columns, indexes 0 to 3, are 75, 375, 80 and 80 pixels wide.
        tcm.addColumn(new javax.swing.table.TableColumn(0, 75));
        tcm.addColumn(new javax.swing.table.TableColumn(1, 375));
        tcm.addColumn(new javax.swing.table.TableColumn(2, 80));
        tcm.addColumn(new javax.swing.table.TableColumn(3, 80));

        // If a module check throws, the error is handled and the flag keeps its earlier value,
        // which is false before any successful check.
        try
        {
            hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        try
        {
            hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        // For example, a plant with only CLIENTCEILINGAMOUNT still gets column 4 at 80 pixels.
        if (hasCappedClientInvoices || hasResidentialFlatRate)
        {
            tcm.addColumn(new javax.swing.table.TableColumn(4, 80));
        }

        return tcm;
    }

    @Override
    public void dialogClosed()
    {
        // The cast requires the parent form to be a JClientCategories; any other parent makes it
        // throw ClassCastException. Here the customer field is re-enabled once editing ends.
        super.dialogClosed();
        ((JClientCategories) this.parentDataEntryForm).setCustomerFieldEnabled(2, true);
    }

    @Override
    public void dialogOpened()
    {
        // The parent's customer field is locked while the edit dialog is open.
        super.dialogOpened();
        ((JClientCategories) this.parentDataEntryForm).setCustomerFieldEnabled(2, false);
    }

    @Override
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        Customer cust = (Customer) getParentObject();

        // The customer row is added only when a parent customer is set.
        if (cust != null)
        {
            // The number is concatenated with an empty string to make it text for the header row.
            header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), "" + cust.getNumber(), cust.getName()));
        }
        return header;
    }

    protected void refreshToolbar()
    {
        super.refreshToolbar();
        // This runs after the base toolbar refresh, so it overrides whatever enabled state that
        // refresh gave to Add.
        if (getParentObject() == null)
        {
            btnAdd.setEnabled(false);
        }
    }

    public boolean isColumnSuposeToShow(int column)
    {
        // The server is asked again on every call. Only column 4 can be hidden; every other index
        // returns true.
        try
        {
            hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        try
        {
            hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        if (column == 4)
        {

            return hasCappedClientInvoices || hasResidentialFlatRate;
        }
        return true;
    }

    private class InventoryCategoryDialog extends JDataEntryDialog
    {

        public InventoryCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(InventoryCategoriesTable.this.res.getString("titleInventoryCategory"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JInventoryCategory();
        }

        public boolean actionSave()
        {
            // The selected row is captured before saving so the same index can be reselected after
            // populate reloads the rows.
            int row = table.getSelectedRow();
            boolean ret = super.actionSave();
            if (ret)
            {
                InventoryCategoriesTable.this.populate();
            }
            // Reselection happens whether or not the save succeeded.
            table.setRowSelectionInterval(row, row);
            return ret;
        }
    }
}
