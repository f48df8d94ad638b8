package obvatia.forms.billing;

import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.swing.ABSRBBtnGroupModel;

/**
 * The payment (collection) types of an invoice in their order: COD, charge. The selected index
 * plus one is the collection type.
 */
public class PaymentTypeComboBox extends ABSRBBtnGroupModel.MyComboBox {

	public PaymentTypeComboBox() {
		this(new InvoiceHeaderTableModel.CollectionTypeRBBtnGroup());
	}

	private PaymentTypeComboBox(ABSRBBtnGroupModel options) {
		options.super(options.new MyTableModel());
	}
}
