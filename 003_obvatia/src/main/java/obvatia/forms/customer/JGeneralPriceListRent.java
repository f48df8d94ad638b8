package obvatia.forms.customer;

/**
 * A general price list of the rent prices (price type 2) with its rent price lines.
 */
public class JGeneralPriceListRent extends JGenericPriceList {

    public JGeneralPriceListRent() {
        super(2);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralRentPriceTable(this);
        super.jbInit();
    }
}
