package obvatia.forms.customer;

/**
 * A general price list of the emblem prices (price type 7) with its emblem price lines.
 */
public class JGeneralPriceListEmblem extends JGenericPriceList {

    public JGeneralPriceListEmblem() {
        super(7);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralEmblemPriceTable(this);
        super.jbInit();
    }
}
