package obvatia.forms.customer;

/**
 * A general price list of the weight prices (price type 5) with its weight price lines.
 */
public class JGeneralPriceListWeight extends JGenericPriceList {

    public JGeneralPriceListWeight() {
        super(5);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralWeightPriceTable(this);
        super.jbInit();
    }
}
