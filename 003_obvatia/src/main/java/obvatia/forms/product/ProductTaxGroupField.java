package obvatia.forms.product;

import obvatia.bl.billing.TaxGroup;
import obvatia.forms.MainFrame;
import obvatia.forms.billing.TaxGroupChildTable;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This class is build specific to "Tax Group" field in the product dialog.
 *
 */
public class ProductTaxGroupField extends JABSExternalField {
    //Resource bundle
    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    /**
    * Dialog associated with this field
    */
    private JFrame dialog;

    /**
    * Table panel associated with this field in the ProductDialog
    */
    public TaxGroupChildTable taxGroupChildTable;

    /**
    *   Product details, parent for Product Tax Group Field
    */
    private JABSPresentationObject jABSPresentationObject;

    /**
      * Constructor
      * @param jABSPresentationObject JProduct object which is one of the implementation of the JABSPresentationObject
      */
    public ProductTaxGroupField(JABSPresentationObject jABSPresentationObject) {
        this.jABSPresentationObject = jABSPresentationObject;
        this.dialog = new JFrame();
        this.dialog.setIconImage(MainFrame.getInstance().getIconImage());
        // The field is always null at this point, so the table is always created here.
        if (taxGroupChildTable == null)
            taxGroupChildTable = new TaxGroupChildTable(jABSPresentationObject);

        //Add listener to check when data is changed
        taxGroupChildTable.getTableModel().addTableModelListener(
            new TableModelListener(){
                //implement method tableChanged
                public void tableChanged(TableModelEvent e) {
                    // Keeps the field text in step with every change to the child table.
                    refreshText(taxGroupChildTable.getTableModel().getDataArray());
                }
            });

        this.dialog.getContentPane().setLayout(new BorderLayout());
        this.dialog.getContentPane().add(taxGroupChildTable);
        this.dialog.pack();
        // The dialog is packed first so its size is known before centring it on the main frame.
        this.dialog.setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
        this.dialog.setTitle(res.getString("titleProduct_Tax_Group"));

        //call presentation method of abstract class
        this.setDialog(this.dialog);
   }
   /**
    * Usage:  Method will be called for refreshing an dialog.
    *
    * If a certain field needs to be refreshed in a custom way it can be redefined
    * out in the form.
    */
    public void refresh(ArrayList data) {
        taxGroupChildTable.getTableModel().setDataArray(data);
        if (taxGroupChildTable.getTableModel().getRowCount() > 0)
            taxGroupChildTable.getTable().setRowSelectionInterval(0,0);
        taxGroupChildTable.getTable().grabFocus();
        refreshText(data);
    }
    /**
    * Refresh Text
    */
    public void refreshText(ArrayList data) {
        // Null data leaves the current text unchanged.
        if (data == null)
            return;
        // One group shows as "code|description"; an empty list falls through to "<multiple>".
        if (data.size() == 1) {
            TaxGroup taxGroup = (TaxGroup)data.get(0);
            setText(taxGroup.getCode() + "|" + taxGroup.getDescription());
        }
        else {
            // A TaxGroup with ID -1 in the list marks that not every entry is defined.
            if (data.contains(new TaxGroup(-1)))
                setText("<multiple, but not all defined>");
            else
                setText("<multiple>");
        }
    }
    /**
    * Returns dialog for this PresentationObject, null if dialog does not yet exist.
    * @return dialog used by this data entry form
    */
    public JFrame getDialog() {
        return this.dialog;
    }
    /**
    * Table cleanUp
    */
    public void actionDestroy() {
        this.actionDestroy(false);
    }
    /**
    * Table cleanUp
    */
    public void actionDestroy(boolean jpoPool) {
        super.actionDestroy(jpoPool);
        // Disposes the frame before the references are cleared so its native resources are
        // released.
        if (this.dialog != null) {
            this.dialog.dispose();
        }
        if (this.taxGroupChildTable != null)
            this.taxGroupChildTable.actionDestroy();
        // References are cleared so this field no longer holds the table, parent or frame.
        this.taxGroupChildTable = null;
        this.jABSPresentationObject = null;
        this.dialog = null;
    }
}
