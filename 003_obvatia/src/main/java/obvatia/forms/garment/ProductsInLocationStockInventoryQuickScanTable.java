/*
 * A subclass of the products-in-location table that adds no behaviour of its own and passes the
 * parent form to the base constructor.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;

public class ProductsInLocationStockInventoryQuickScanTable extends ProductsInLocationTable {

    public ProductsInLocationStockInventoryQuickScanTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }
}
