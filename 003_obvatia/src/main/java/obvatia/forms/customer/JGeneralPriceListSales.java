package obvatia.forms.customer;

/**
 * A general price list of the sales prices (price type 4) with its sales price lines.
 */
public class JGeneralPriceListSales extends JGenericPriceList {

    public JGeneralPriceListSales() {
        super(4);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralSalesPriceTable(this);
        super.jbInit();
    }
}
