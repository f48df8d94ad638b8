package obvatia.forms.customer;

/**
 * The wash price field (price type 1). The wash price type selects the variant: 1 the plain wash
 * price, 3 the price on the delivery note, 5 the price read as type 105.
 */
public class JGenericWashPriceField extends JGenericPriceField {

  public JGenericWashPriceField() {
    this(1, null);
  }

  public JGenericWashPriceField(final int washPriceType, final PricesContainer parentPriceContainer) {
    super(1, washPriceType, parentPriceContainer);
  }
}
