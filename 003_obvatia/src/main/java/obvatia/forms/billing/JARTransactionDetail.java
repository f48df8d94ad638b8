/*
 * Edits one ARTransactionDetail line of a parent ARTransaction, showing the parent's invoice
 * number and taking the amount decimals from the parent's currency. initialize reads the
 * INTERNALBUSINESSUNIT setting once. When it is 1, a business unit combo box is built, laid out
 * and mapped. Otherwise the line copies the parent's business unit on save. load returns null and
 * store and create do nothing, so this form only moves values between the screen and the detail
 * object.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JARTransactionDetail extends JABSPresentationObject {

	ABSResourceBundle res;

	private JLabel lblInvoice;
	private JABSRedisplayField txtInvoice;
	private JLabel lblTurnoverGroup;
	private TurnoverGroupComboBox cmbTurnoverGroup;
	private JLabel lblBusinessUnit;
	private BusinessUnitComboBox cmbBusinessUnit;
	private JLabel lblAmount;
	private JABSRealTextField txtAmount;
	private boolean useInternalBU;

	public JARTransactionDetail() {
		// Starts with an empty detail so the mapping methods have an object.
		setCurrentObject(new ARTransactionDetail());
	}

	protected void mapObjectToScreen(PersistentObject po) {
	        if (po==null)
	           return;
		ARTransactionDetail arTransactionDetail = (ARTransactionDetail)po;
		// The parent may be null; then the invoice number and the amount decimals stay as they
		// were.
		ARTransaction arTransaction = (ARTransaction)getParentObject();
		if (arTransaction != null) {
			txtInvoice.setText(String.valueOf(arTransaction.getInvoiceNumber()));
			// set the number of decimals of the amount field to the currency invoice amount decimals
			// depending of the currency of the invoice
			if (arTransaction.getCurrency() != null)
				txtAmount.setFractionDigits(arTransaction.getCurrency().getInvoiceAmountDecimals());
		}
	        cmbTurnoverGroup.setSelectedItem(arTransactionDetail.getTurnoverGroup());
 	       // The turnover group can be changed only in modes 1 and 4.
 	       cmbTurnoverGroup.setEnabled((getMode() == 1) || (getMode() == 4));
        if (useInternalBU) {
		    // In add mode a new line defaults to the parent's business unit, or to none without a
		    // parent; otherwise the line's own unit is shown.
		    if (this.isAddMode()) {
			    cmbBusinessUnit.setSelectedItem(arTransaction != null ? arTransaction.getBusinessUnit() : null);
			}
			else
			    cmbBusinessUnit.setSelectedItem(arTransactionDetail.getBusinessUnit());
		}
		txtAmount.setValue(arTransactionDetail.getAmount());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ARTransactionDetail arTransactionDetail = (ARTransactionDetail)po;
		if (arTransactionDetail==null)
			return;
		ARTransaction arTransaction = (ARTransaction)getParentObject();
		arTransactionDetail.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
	// With the setting off, the line always takes the parent's business unit, or null when there
	// is no parent.
	if (useInternalBU)
		arTransactionDetail.setBusinessUnit((BusinessUnit)cmbBusinessUnit.getSelectedItem());
	else
		arTransactionDetail.setBusinessUnit(arTransaction != null ? arTransaction.getBusinessUnit() : null);
		arTransactionDetail.setAmount(txtAmount.getValue());
	}

	public PersistentObject load(long id) throws Exception {
		return null;
	}

	public void store() throws Exception {}

	public void create() throws Exception {}

	protected void initialize() {
	        // Must be set before any widget is built, since both this method and jbInit branch on
	        // it.
	        useInternalBU = ProxyAppServer.getInstance().getIntegerSettingValue("INTERNALBUSINESSUNIT") == 1;
		res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
		lblInvoice = new JLabel();
		lblInvoice.setText(res.getString("lblInvoice_Text1"));
		txtInvoice = new JABSRedisplayField();
		txtInvoice.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblInvoice.setLabelFor(txtInvoice);

		lblAmount = new JLabel();
		lblAmount.setText(res.getString("lblAmount_Text"));
		txtAmount = new JABSRealTextField(14,4);
		txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblAmount.setLabelFor(txtAmount);

		lblTurnoverGroup = new JLabel();
		lblTurnoverGroup.setText(res.getString("lblTurnoverGroup_Text"));
		cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
		cmbTurnoverGroup.setNotNull(true);
		cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);

	if (useInternalBU) {
	    lblBusinessUnit = new JLabel(res.getString("lblBusinessUnit_Text"));
	    cmbBusinessUnit = new BusinessUnitComboBox();
	    cmbBusinessUnit.refresh();
	    cmbBusinessUnit.setNotNull(true);
	    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    lblBusinessUnit.setLabelFor(cmbBusinessUnit);
	}
	}

	 protected void jbInit() {
		initialize();
	        ABSGridBagPanel panel = new ABSGridBagPanel();
		// line moves down after each row, so with the setting on the amount lands on row 4, and
		// without it on row 3.
		int line = 1;
		panel.addComponent(lblInvoice,line,1);
		panel.addComponent(txtInvoice,line++,2);
		panel.addComponent(lblTurnoverGroup,line,1);
		panel.addFilledComponent(cmbTurnoverGroup,line++,2,2);
		if (useInternalBU) {
		    panel.addComponent(lblBusinessUnit,line,1);
		    panel.addFilledComponent(cmbBusinessUnit,line++,2,2);
		}
		panel.addComponent(lblAmount,line,1);
		panel.addComponent(txtAmount,line++,2);
		this.setLayout(new BorderLayout());

        // NORTH keeps the short panel at the top instead of stretching it over the whole dialog.
        add(panel,BorderLayout.NORTH);
	}

	// set the fraction digits for the amounts
	private void setFractionDigits(Currency currency) {
		txtAmount.setFractionDigits(currency.getInvoiceAmountDecimals());
	}

}
