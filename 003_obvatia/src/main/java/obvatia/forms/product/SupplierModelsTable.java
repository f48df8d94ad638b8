/*
 * A table panel that lists the models of one supplier, with a checkbox that narrows the list to
 * active models. The supplier must be set with setSupplier before adding, because the add dialog
 * hands it to the new JSupplierModel screen, and that screen is kept in a field for callers to
 * read. Loading goes through getCollection, which sets or drops an "onlyactive" condition from the
 * checkbox before asking the product manager. Deleting is refused while supplier products still
 * use the model, and refresh is turned off, so reloads come from the parent presentation object.
 */
package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SupplierModelsTable extends JABSTablePanel {

    /**
     * Also reloaded in createAddToolPanel and initTableModel, which can run from the base
     * constructor before this initializer has run.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    //panesl check boxes
    protected JCheckBox cbOnlyShowActive;
    //Business objects
    private Supplier supplier;
    /**
     * Set each time the dialog builds its presentation object, so it holds the screen of the
     * latest dialog.
     */
    private JSupplierModel supplierModelScreen;

    public SupplierModelsTable(JABSPresentationObject parentPresentationObject) {
        super(true,127,false,true,false,true);
        setTitle(res.getString("titleSupplierModels"));
        setDelFromDatabase(true);
        setParentPresentationObject(parentPresentationObject);
    }

    /**
     * Create the pop-up dialog for edit of selected TableModel's element
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SupplierModelsDialog(getAccessLevel(),  getTableModel());
    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        super.adjustToolbarButtons(getAccessLevel() == 1);
    }

     /**
      * Builds the extra tool panel with the active-only checkbox that getCollection reads, so that
      * method relies on this one running first.
      */
     protected void createAddToolPanel() {

         addToolPanel = new JPanel();
         res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
         cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_Show_Active"));
         // Toggling asks the parent JSupplierProductRange to reload the models table, unless there
         // is no parent or the parent reports loading disabled.
         cbOnlyShowActive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JSupplierProductRange parentPresentation =
                    (JSupplierProductRange) getParentPresentationObject();
                if (parentPresentation == null || !parentPresentation.isLoadEnabled()) {
                    return;
                }
               parentPresentation.populateSupplierModelsTable();
            }

        });

         // Starts unchecked, so the first load is not filtered to active models.
         cbOnlyShowActive.setSelected(false);
         addToolPanel.add(cbOnlyShowActive);
    }


   /**
    * Call Add method
    */
   protected void addAction() {
       // With no supplier set the add dialog would have no supplier to give its screen, so adding
       // is blocked with a warning.
       if (supplier == null) {
           JOptionPane.showMessageDialog(this, res.getString("msgNoSupplierSelected"),
                 res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
           return;
       }
       super.addAction();
   }

   /**
    * Returns initialized table model
     */
   protected IABSTableModel initTableModel() {
       // When the base constructor calls this, the field initializer has not yet run, so the
       // bundle is loaded here.
       if (res == null)
           res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
       return new SupplierModelsTableModel();
   }

   /**
    * Set column visibility
     */
   protected TableColumnModel initTableColumnModel() {

       // Shows the first four of the model's eight columns: code, description, active date and
       // inactive date, each 100 wide.
       TableColumnModel tcm = new DefaultTableColumnModel();

       tcm.addColumn(new TableColumn(0, 100));
       tcm.addColumn(new TableColumn(1, 100));
       tcm.addColumn(new TableColumn(2, 100));
       tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }

    /**
     * Get a collection of records by conditions; call ProductMgr method
     *
     * @see obvatia.bl.product.ProductMgr
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Any earlier "onlyactive" condition is removed first, so repeated loads do not stack it
        // and unchecking the box drops the filter.
        SelectionCriteria.ConditionObject coActive = conditions.getConditionForField("onlyactive");
        if (coActive != null)
            conditions.removeCondition(coActive);
        if (cbOnlyShowActive.isSelected()) {
            conditions.addCondition("onlyactive", 1,
                                    Boolean.valueOf(true),
                                9);
        }
        return ProxyAppServer.getInstance().getProductMgr().
                                    getSupplierModelListsDynamic(conditions);

     }


     /**
     * Remove the given record
     *
     * @param id Database ID of the record which should be deleted
     * @throws Exception when there are problems while working with database
     * @see obvatia.bl.product.ProductMgr
     */
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, SupplierModel.class);
    }


    /**
     * Its own res field shadows the outer one inside this dialog.
     */
    public class SupplierModelsDialog extends JDataEntryDialog {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        public SupplierModelsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleSupplierModel"));
        }

        /**
         * Create the Presentation Object for this dialog
          */
        protected JABSPresentationObjectGeneric createPresentationObject() {
            // Each new screen starts with an empty SupplierModel and the supplier currently set on
            // the table, and is stored in the outer field.
            supplierModelScreen = new JSupplierModel();
            supplierModelScreen.setCurrentObject(new SupplierModel());
            supplierModelScreen.setSupplier(supplier);
            return supplierModelScreen;
        }

     protected boolean isParentInModifyMode() {
         return true;
        }
    }


    public Supplier getSupplier() {
        return supplier;
    }


    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    /**
    * Return the supplier model screen
    * @return JSupplierModel
    */
    public JSupplierModel getSupplierModelScreen() {
        return supplierModelScreen;
    }

    /**
    * Set the supplier model screen
    * @param supplierModelScreen
    */
    public void setSupplierModelScreen(JSupplierModel supplierModelScreen) {
        this.supplierModelScreen = supplierModelScreen;
    }


     /**
      * Any cell edit is cancelled, then the server is asked whether supplier products use this
      * model; if so a warning is shown and false blocks the delete.
      */
     protected boolean actionsBeforeDelete(Object obj) throws Exception{
         cancelEditing( );
         SupplierModel sm = (SupplierModel)obj;
         boolean result = ProxyAppServer.getInstance().getProductMgr().
                 existSupplierProductsForSupplierModel(sm.getID());
         if (result) {
            JOptionPane.showMessageDialog(getParentPresentationObject(),
                                          res.getString("msgModelHasSupplierProducts"),
                                          res.getString("msgWarning"),
                                          JOptionPane.WARNING_MESSAGE);
        }
        return !result;
    }

    /**
     * Checks actions before Refresh. Return true if data should be refreshed, otherwise return false!
     * @return false by default
     */
      public boolean actionsBeforeRefresh() {
         // Returning false makes a refresh that checks this first stop without reloading.
         return false;
      }
}
