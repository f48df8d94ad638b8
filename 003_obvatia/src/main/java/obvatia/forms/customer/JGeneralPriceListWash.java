package obvatia.forms.customer;

/**
 * A general price list of the wash prices (price type 1) with its wash price lines.
 */
public class JGeneralPriceListWash extends JGenericPriceList {

    public JGeneralPriceListWash() {
        super(1);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralWashPriceTable(this);
        super.jbInit();
    }
}
