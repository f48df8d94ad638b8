package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.models.product.SupplierModelSupplierProductsTableModel;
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

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel of AggSupplierProduct records for the supplier model being edited in the enclosing
 * dialog.
 */
public class SupplierModelSupplierProductsTable extends JABSTablePanel {

    //ResourceBundle
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");


    public SupplierModelSupplierProductsTable(JABSPresentationObject parentPresentationObject) {
        super(true, 111);
        // res is already set here: field initializers run after super(...) returns and before this
        // line.
        setTitle(res.getString("titleSupplierProducts"));
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
    }

    /**
     * Get a collection of records by conditions; call ProductMgr method;
     * record in AggSupplierProduct
     *
     * @see obvatia.bl.product.ProductMgr
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().
            genericGetAll(sc, AggSupplierProduct.class);
    }

    /**
     * Remove the given record
     *
     * @param id Database ID of the record which should be deleted
     * @throws Exception when there are problems while working with database
     * @see obvatia.bl.product.ProductMgr
     */
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, AggSupplierProduct.class);
    }


    /**
     * Create the pop-up dialog for edit of selected TableModel's element
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AggSupplierSupplierProductsDialog(getAccessLevel(), tableModel);
    }


    /**
     * Returns initialized table model
      */
    protected IABSTableModel initTableModel() {
        return new SupplierModelSupplierProductsTableModel();
    }


    /**
     * Set column which are shown on the table
      */
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();
        int noOfCollumns = 0;

        tcm.addColumn(new TableColumn(noOfCollumns++, 100));
        tcm.addColumn(new TableColumn(noOfCollumns++, 110));
        tcm.addColumn(new TableColumn(noOfCollumns++, 130));
        tcm.addColumn(new TableColumn(noOfCollumns++, 130));
        tcm.addColumn(new TableColumn(noOfCollumns++, 130));
        tcm.addColumn(new TableColumn(noOfCollumns++, 150));
        tcm.addColumn(new TableColumn(noOfCollumns++, 150));
        return tcm;
    }


    public class AggSupplierSupplierProductsDialog extends JDataEntryDialog {

        public AggSupplierSupplierProductsDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(SupplierModelSupplierProductsTable.this.res.getString("titleSupplierProducts"));
        }

        /**
         * Create the Presentation Object for this dialog
          */
        protected JABSPresentationObject createPresentationObject() {
            // Each new screen starts with a fresh AggSupplierProduct.
            JAggSupplierProduct screen = new JAggSupplierProduct(this);
            AggSupplierProduct supplierProduct = new AggSupplierProduct();
            screen.setCurrentObject(supplierProduct);
            // This panel must sit inside a SupplierModelsDialog whose presentation object is a
            // JSupplierModel. Otherwise these casts throw ClassCastException.
            SupplierModelsTable.SupplierModelsDialog parent = (SupplierModelsTable.SupplierModelsDialog) SupplierModelSupplierProductsTable.this.getParentFrame();
            JSupplierModel parentPresObj = (JSupplierModel) parent.getPresentationObject();
            // The new product takes its supplier from the supplier model screen.
            screen.setSupplier(parentPresObj.getSupplier());

            return screen;
        }

    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        // Toolbar buttons are adjusted according to whether the access level equals 1.
        super.adjustToolbarButtons(getAccessLevel() == 1);
    }

     /**
     * Overrode beforeDelete - when delete is pressed
     *
     * @param obj the object which was is going to delete
     * @return return true if it is allowed to delete an acction object, false otherwise
     * @throws Exception on server problems
     */
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        AggSupplierProduct currentProduct = (AggSupplierProduct) obj;
        // Sizes are loaded by the product's ID. A null or empty list allows the delete, and any
        // size at all blocks it.
        ArrayList<AggSupplierProductSize> sizesList = ProxyAppServer.getInstance().getHelperMgr().
                genericLoadAll(currentProduct.getID(), AggSupplierProductSize.class);
        //the product has sizes - we cannot delete it
        if (sizesList != null && sizesList.size() > 0) {
            JOptionPane.showMessageDialog(this,
                res.getString("msgCannotDeleteSuppProduct"),
                res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
