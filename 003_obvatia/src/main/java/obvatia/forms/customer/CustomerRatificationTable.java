/*
 * Sets up the price-list-type and currency controls inherited from PriceRatificationTable, based
 * on the parent customer id. setCustomerInfo stores the id. With no customer it requires a
 * specific price list type and leaves currency free; with a customer it makes the type optional
 * and locks the currency to the customer's.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;

/**
 * Abstract class to group common methods for customer ratification tables.
 *
 */
public abstract class CustomerRatificationTable extends PriceRatificationTable {
    
    /** The parent customer id. */
    protected long customerID;
    
    public void setCustomerInfo(long customerID, Currency currency){
        this.customerID = customerID;
        // An id of zero or less counts as no customer, so "all price list types" is cleared and
        // locked.
        if (customerID <= 0){
            cbAllPriceListTypes.setSelected(false);
            cbAllPriceListTypes.setEnabled(false);
            cmbPriceListType.setEnabled(true);
            cmbPriceListType.setNotNull(true);
            // Currency controls change only when the combo exists and is visible.
            if (null != cmbCurrency && cmbCurrency.isVisible()){
                cbAllCurrencies.setEnabled(true);
                cmbCurrency.setEnabled(!cbAllCurrencies.isSelected());
            }
        } else {
            cbAllPriceListTypes.setEnabled(true);
            cmbPriceListType.setEnabled(!cbAllPriceListTypes.isSelected());
            cmbPriceListType.setNotNull(false);
            if (null != cmbCurrency && cmbCurrency.isVisible()){
                cbAllCurrencies.setSelected(false);
                cbAllCurrencies.setEnabled(false);
                // The currency is forced to the one passed in and cannot be edited.
                cmbCurrency.setSelectedItem(currency);
                cmbCurrency.setEnabled(false);
            }
        }
    }
}
