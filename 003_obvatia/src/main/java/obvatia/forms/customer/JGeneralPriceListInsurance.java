package obvatia.forms.customer;

/**
 * A general price list of the insurance prices (price type 9) with its insurance price lines.
 */
public class JGeneralPriceListInsurance extends JGenericPriceList {

    public JGeneralPriceListInsurance() {
        super(9);
    }

    @Override
    protected void jbInit() {
        productsTable = new GeneralInsurancePriceTable(this);
        super.jbInit();
    }
}
