package obvatia.forms.customer;

/**
 * A general price list of the repair prices (price type 6) with its repair price lines.
 */
public class JGeneralPriceListRepair extends JGenericPriceList {

    public JGeneralPriceListRepair() {
        super(6);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralRepairPriceTable(this);
        super.jbInit();
    }
}
