package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;

/**
 * Stock labels per service type for used garments of a stockroom.
 */
public class StockUsedLabelsTable extends StockLabelsTable {

    public StockUsedLabelsTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
        setTitle(res.getString("titleStockLabelsUsed"));
    }
}
