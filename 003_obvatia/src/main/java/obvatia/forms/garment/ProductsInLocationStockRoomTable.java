/*
 * Adds nothing to the products-in-location table and only forwards the parent form to its
 * constructor.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;

public class ProductsInLocationStockRoomTable extends ProductsInLocationTable {
    public ProductsInLocationStockRoomTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
    }
}
