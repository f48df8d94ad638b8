package obvatia.forms.customer;

/**
 * A general price list of the replacement prices (price type 3) with its replacement price lines.
 */
public class JGeneralPriceListReplacement extends JGenericPriceList {

    public JGeneralPriceListReplacement() {
        super(3);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralReplacementPriceTable(this);
        super.jbInit();
    }
}
