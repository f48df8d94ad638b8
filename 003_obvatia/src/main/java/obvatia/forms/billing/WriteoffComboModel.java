package obvatia.forms.billing;

import obvatia.models.billing.ARTransactionTypeComboModel;

/**
 * Combo model of the AR transaction types that a write-off may use: code and description.
 */
public class WriteoffComboModel extends ARTransactionTypeComboModel {
}
