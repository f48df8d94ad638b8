package obvatia.forms.customer;

import obvatia.util.ABSResourceBundle;

/**
 * The rent price field (price type 2). A loan rent price field shows and stores the loan rent
 * prices (type 104) instead.
 */
public class JGenericRentPriceField extends JGenericPriceField {

  private final boolean loanRentPrice;

  public JGenericRentPriceField(final PricesContainer parentPriceContainer) {
    this(false, parentPriceContainer);
  }

  public JGenericRentPriceField(final boolean loanRentPrice, final PricesContainer parentPriceContainer) {
    super(2, 1, parentPriceContainer);
    this.loanRentPrice = loanRentPrice;
  }

  public boolean isLoanRentPrice() {
    return this.loanRentPrice;
  }

  /**
   * @param invoiceFrequencyNumber the invoice frequency of a rent price: 10 weekly, 40 every four
   *          weeks, 110 monthly
   * @return its text, empty for another number
   */
  public static String getRentPriceDescription(final int invoiceFrequencyNumber) {
    final ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
    switch (invoiceFrequencyNumber) {
      case 10:
        return res.getString("Weekly");
      case 40:
        return res.getString("4Weekly");
      case 110:
        return res.getString("Monthly");
      default:
        return "";
    }
  }
}
