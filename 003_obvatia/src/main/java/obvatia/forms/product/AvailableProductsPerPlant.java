/*
 * Dialog for choosing the products of the parent plant from all products. getCollectionSelected
 * lists the product of each PlantProduct row in the grid, skipping rows without one and checking
 * no flag. selectedObject2TableObject wraps a chosen product in a new PlantProduct.
 * saveSelectedItems is not overridden here.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the products of the parent plant; each chosen product becomes a plant
 * product row of the plant's grid.
 */
public class AvailableProductsPerPlant extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerPlant_Res");

    public AvailableProductsPerPlant(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleProducts"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        try {
            return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, Product.class);
        } catch (Exception ex) {
            // A load failure is reported and gives an empty offer.
            ExceptionHandler.handle(ex);
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<Product> selected = new ArrayList<Product>();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            if (((PlantProduct) row).getProduct() != null) {
                selected.add(((PlantProduct) row).getProduct());
            }
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        PlantProduct pp = new PlantProduct();
        // The new plant product takes the product's ID as its own, and no dbFlag is set on it
        // here.
        pp.setID(po.getID());
        pp.setProduct((Product) po);
        return pp;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the plant is chosen on the form that holds the grid
    }
}
