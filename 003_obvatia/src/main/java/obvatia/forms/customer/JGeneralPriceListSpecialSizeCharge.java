package obvatia.forms.customer;

/**
 * A general price list of the special size charge prices (price type 12) with its special size charge price lines.
 */
public class JGeneralPriceListSpecialSizeCharge extends JGenericPriceList {

    public JGeneralPriceListSpecialSizeCharge() {
        super(12);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralSpecialSizeChargePriceTable(this);
        super.jbInit();
    }
}
