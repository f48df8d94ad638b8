package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.Product;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the linked sizes grid: a size of the supplier product with the sizes of the laundry
 * product that are linked to it.
 */
public class DTOLinkedLaundrySizesToSupplierSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private AggSupplierProductSize suppProductSize;
    private ArrayList<ProdSizeAggSupplProdSize> prodSizes = new ArrayList<ProdSizeAggSupplProdSize>();
    private Product laundryProduct;

    public AggSupplierProductSize getSuppProductSize() {
        return suppProductSize;
    }

    public void setSuppProductSize(AggSupplierProductSize suppProductSize) {
        this.suppProductSize = suppProductSize;
    }

    public ArrayList<ProdSizeAggSupplProdSize> getProdSizes() {
        return prodSizes;
    }

    public void setLaundryProduct(Product laundryProduct) {
        this.laundryProduct = laundryProduct;
    }
}
