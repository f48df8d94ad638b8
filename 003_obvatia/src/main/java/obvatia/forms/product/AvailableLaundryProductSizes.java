/*
 * Dialog that links sizes of a laundry product to one size of a supplier product, working on the
 * row currently selected in the grid of linked sizes. The caller sets the supplier product, its
 * size and the laundry product before opening. getInitialCollectionAvailable loads the laundry
 * product's sizes, and getCollectionSelected reads the links held in the selected row.
 * saveSelectedItems then brings those links in line with the sizes in model1. Both lists are built
 * as plain SizeDefinition copies that hold only ID, code and descriptions.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the user pick the sizes of the laundry product that are linked to one size of the
 * supplier product. The links are kept in the selected row of the linked sizes grid: a new link
 * is flagged 'I', a stored link that is taken away 'D'.
 */
public class AvailableLaundryProductSizes extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * These are set by the caller before the dialog opens. The supplier product feeds only the
     * title, and the supplier size feeds the title and new links. A null laundryProduct leaves the
     * offer empty.
     */
    private AggSupplierProduct supplierProduct;
    private AggSupplierProductSize supplierProductSize;
    private Product laundryProduct;

    public AvailableLaundryProductSizes(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("lblSupplierProductSize"));
    }

    public void setSupplierProduct(AggSupplierProduct supplierProduct) {
        this.supplierProduct = supplierProduct;
    }

    public void setSupplierProductSize(AggSupplierProductSize supplierProductSize) {
        this.supplierProductSize = supplierProductSize;
    }

    public void setLaundryProduct(Product laundryProduct) {
        this.laundryProduct = laundryProduct;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    /** the sizes of the laundry product */
    @Override
    public ArrayList getInitialCollectionAvailable() {
        ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
        if (laundryProduct == null) {
            return sizes;
        }
        try {
            // The product is reloaded by ID, and its sizes are read from the loaded copy rather
            // than from laundryProduct.
            Product product = ProxyAppServer.getInstance().getProductMgr()
                    .genericLoad(laundryProduct.getID(), Product.class);
            if (product != null && product.getAllProductSizes() != null) {
                for (Object size : product.getAllProductSizes()) {
                    SizeDefinition sd = (SizeDefinition) size;
                    SizeDefinition plain = new SizeDefinition(sd.getID());
                    plain.setCode(sd.getCode());
                    plain.setAllDescriptions(sd.getAllDescriptions());
                    sizes.add(plain);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return sizes;
    }

    private DTOLinkedLaundrySizesToSupplierSize getSelectedRow() {
        // The grid's selected object. It is null when no row is selected; getCollectionSelected
        // then returns an empty list and saveSelectedItems returns false.
        return (DTOLinkedLaundrySizesToSupplierSize) parentTablePanel.getSelectedObject();
    }

    /** the laundry sizes linked to the supplier size of the selected row */
    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<SizeDefinition> selected = new ArrayList<SizeDefinition>();
        DTOLinkedLaundrySizesToSupplierSize row = getSelectedRow();
        if (row == null) {
            return selected;
        }
        for (ProdSizeAggSupplProdSize link : row.getProdSizes()) {
            // Links flagged 'D' and links without a size are not counted as chosen.
            if (link.getDbFlag() != 'D' && link.getSize() != null) {
                SizeDefinition plain = new SizeDefinition(link.getSize().getID());
                plain.setCode(link.getSize().getCode());
                plain.setAllDescriptions(link.getSize().getAllDescriptions());
                selected.add(plain);
            }
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        ProdSizeAggSupplProdSize link = new ProdSizeAggSupplProdSize();
        link.setAggSupplierProductSize(supplierProductSize);
        link.setProduct(laundryProduct);
        link.setSize((SizeDefinition) po);
        link.setDbFlag('I');
        return link;
    }

    @Override
    public void fillHeaderPanelControls() {
        if (supplierProduct != null && supplierProductSize != null && supplierProductSize.getSize() != null) {
            // The title becomes the supplier product code and the size code, for example "SP1 -
            // XL". If any part is missing, the constructor's title stays.
            setTitleForm(supplierProduct.getCode() + " - " + supplierProductSize.getSize().getCode());
        }
    }

    /** Brings the links of the selected row to the chosen sizes. */
    @Override
    protected boolean saveSelectedItems() {
        DTOLinkedLaundrySizesToSupplierSize row = getSelectedRow();
        if (row == null) {
            return false;
        }
        // chosen is a working copy. Each size that matches an existing link is removed from it, so
        // the sizes left over are the ones with no link yet.
        ArrayList chosen = new ArrayList(model1.getDataArray());
        // Example: the row has links to size A (flagged 'I') and size B (stored), and model1 holds
        // A and C. A is matched and kept, B is flagged 'D', and C gets a new link flagged 'I'.
        for (Iterator<ProdSizeAggSupplProdSize> it = row.getProdSizes().iterator(); it.hasNext();) {
            ProdSizeAggSupplProdSize link = it.next();
            if (link.getDbFlag() == 'D') {
                continue;
            }
            // List.remove matches the link's size against the copies in chosen using
            // SizeDefinition.equals. A matched link is left as it is.
            if (chosen.remove(link.getSize())) {
                continue;
            }
            // a link that was never stored is dropped, a stored one is deleted with the product
            if (link.getDbFlag() == 'I') {
                it.remove();
            } else {
                link.setDbFlag('D');
            }
        }
        // Sizes still in chosen get new links appended to the row's list.
        for (Object size : chosen) {
            row.getProdSizes().add((ProdSizeAggSupplProdSize) selectedObject2TableObject((PersistentObject) size));
        }
        row.setLaundryProduct(laundryProduct);
        ((obvatia.swing.table.ABSPOTableModel) parentTablePanel.getTableModel()).fireTableDataChanged();
        // The form is marked changed only when the grid has a parent presentation object.
        if (parentTablePanel.getParentPresentationObject() != null) {
            parentTablePanel.getParentPresentationObject().setSomethingChanged(true);
        }
        return true;
    }
}
