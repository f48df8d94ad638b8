/*
 * Shows a ProductSize read-only, as the code and description of its product and of the size
 * itself, and lists the size's supplier products in a ProductSizeSupplierTable. mapObjectToScreen
 * fills the two redisplay fields, hands the size to the grid as its parent, and then has the grid
 * load the rows that match a SelectionCriteria. mapScreenToObject copies nothing back. jbInit
 * builds the grid with this screen as its owner, and the grid takes all the space below the
 * header.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductSize;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The suppliers of one size of a product: the product and size on top, their suppliers below.
 * The dialog steps through the sizes of the product grid.
 */
public class JProductSizeSuppliers extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    protected JABSRedisplayField txtProduct;
    protected JABSRedisplayField txtSize;
    protected ProductSizeSupplierTable supplierTable;

    protected void mapScreenToObject(PersistentObject po) {
        // the suppliers are kept by the grid itself
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ProductSize size = (ProductSize) po;
        if (size.getProduct() != null) {
            // Each description is looked up for the current language, and an empty string is shown
            // beside the code when none exists. When the size has no product, txtProduct is not
            // set and keeps its previous text.
            txtProduct.setText(size.getProduct().getCode(), size.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null
                    ? "" : size.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        txtSize.setText(size.getCode(), size.getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
                : size.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        // The parent is set before populate, so the grid already holds the new size when its rows
        // are loaded.
        supplierTable.setParentObject(size);
        // the supplier products linked to the product's size, each with its supplier's number and name
        SelectionCriteria sc = new SelectionCriteria();
        if (size.getProduct() != null) {
            // Without a product, only the size and the supplier flag filter the rows.
            sc.addCondition("product", 1, Long.valueOf(size.getProduct().getID()), 9);
        }
        sc.addCondition("sizeDefinition", 1, Long.valueOf(size.getID()), 9);
        sc.addCondition("selectAlsoSupplier", 1, true, 9);
        supplierTable.populate(sc);
    }

    public JComponent getFocusedComponent(int mode) {
        // Focus goes to the grid in every mode, because the header fields only redisplay values.
        return supplierTable;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("Product_Res");
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        supplierTable = new ProductSizeSupplierTable(this);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblProduct")), 1, 1);
        panel.addComponent(txtProduct, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSize_Text")), 2, 1);
        panel.addComponent(txtSize, 2, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        // CENTER gives the grid all the space left under the header.
        add(supplierTable, BorderLayout.CENTER);
    }
}
