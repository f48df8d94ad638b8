package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;

/**
 * Stock labels per service type for new garments of a stockroom.
 */
public class StockNewLabelsTable extends StockLabelsTable {

    public StockNewLabelsTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm);
        setTitle(res.getString("titleStockLabelsNew"));
    }
}
