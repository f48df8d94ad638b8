package obvatia.forms.customer;

/**
 * A general price list of the special charge prices (price type 10) with its special charge price lines.
 */
public class JGeneralPriceListSpecialCharge extends JGenericPriceList {

    public JGeneralPriceListSpecialCharge() {
        super(10);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralSpecialChargePriceTable(this);
        super.jbInit();
    }
}
