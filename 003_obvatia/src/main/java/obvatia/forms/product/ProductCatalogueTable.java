/*
 * Lists the catalogue entries of the Product that is this panel's parent object, in a five-column
 * table whose access level is copied from the owning form. Rows are loaded from the product
 * manager by the product's ID. Deleting removes the selected entry from the database through a
 * child delete. Adding and editing go through ProductCatalogueDialog, whose JProductCatalogue is
 * bound to the same parent product.
 */
package obvatia.forms.product;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductCatalogue;
import obvatia.models.product.ProductCatalogueTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductCatalogueTable extends JABSTablePanel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ProductCatalogue_Res");

    public ProductCatalogueTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 103);
        // setDelFromDatabase(true) means deletions go to the database via deleteRecord.
        res = ABSResourceBundle.getBundle("ProductCatalogue_Res");
        setTitle(res.getString("titleProductCatalogues"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // The parent object must be a Product; the selection criteria are not used, and only the
        // product ID picks the rows.
        long parentID = ((Product) getParentObject()).getID();
        ArrayList collection = ProxyAppServer.getInstance().getProductMgr().genericLoadAll(parentID, ProductCatalogue.class);
        return collection;
    }

    public void deleteRecord(long id) throws Exception
    {
        // The record deleted is the one at the selected view row, mapped to its model row, not one
        // looked up by id, so a row must be selected when this runs.
        ProductCatalogue pc = new ProductCatalogue();
        pc.setProduct((Product) getParentObject());
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        pc = (ProductCatalogue) tableModel.getObjectAt(row);
        ProxyAppServer.getInstance().getProductMgr().genericChildDelete(pc, ProductCatalogue.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new ProductCatalogueDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new ProductCatalogueTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        final TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 85));

        return tcm;
    }

    public void populate(final ArrayList data)
    {
        // The bundle is reloaded only if it is still unset when populate runs.
        if(res == null)
        {
            res = ABSResourceBundle.getBundle("ProductCatalogue_Res");
        }

        // Assumes the table model is an ABSPOChildTableModel; any other model type throws
        // ClassCastException here.
        final ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;

        poChildTM.populate(data);
    }

    private class ProductCatalogueDialog extends JDataEntryDialog
    {
        public ProductCatalogueDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(ProductCatalogueTable.this.res.getString("lblCatalogue"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject()
        {
            // The dialog's form gets the same parent Product as the table, so new entries belong
            // to that product.
            JProductCatalogue jProdCatalogue = new JProductCatalogue();
            jProdCatalogue.setProduct((Product) getParentObject());
            return jProdCatalogue;
        }

    }

    public void saveAllLines()
    {
        Product product = (Product) this.getParentObject();
    }
}
