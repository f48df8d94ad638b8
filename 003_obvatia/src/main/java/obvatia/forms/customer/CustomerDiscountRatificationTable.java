/*
 * Specializes the customer ratification table for discounts. It supplies the table model and
 * relabels the header to use a discount-type combo. Rows are loaded from the contract manager for
 * customerID and the chosen type, and confirmations and deletions go back to the same manager.
 */
package obvatia.forms.customer;

import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.models.customer.PriceRatificationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/**
 * Table Discounts for Ratification
 */
public class CustomerDiscountRatificationTable extends CustomerRatificationTable {

	public CustomerDiscountRatificationTable() {
        super();
        setTitle(res.getString("titleCustomerDiscountsForRatification"));
        setInnerFaddingLabelText(res.getString("titleDiscountsForRatification"));
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new PriceRatificationTableModel(3);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// -1 is sent to request every discount type when the "all types" box is ticked. Otherwise
		// the option selected in the combo is sent.
		int priceType = (cbAllPriceListTypes.isSelected()) ? -1 : cmbPriceListType.getSelectedOption();
		return ProxyAppServer.getInstance().getContractMgr().getCustomerDiscountsForRatificationDialog(customerID, priceType);
	}

	@Override
	protected void createHeaderPanel() {
		// After the superclass builds its header, the combo is replaced with a discount-type combo
		// and the label is re-bound to it. headerPanel is then replaced with a new panel holding
		// only label, combo and checkbox.
		super.createHeaderPanel();
		lblPriceListType.setText(res.getString("lblDiscountType"));
		cmbPriceListType = PriceListPrioritiesTableModel.createDiscountTypeRBGroupModel().createComboBox();
		lblPriceListType.setLabelFor(cmbPriceListType);
        //PriceListTypes panel
        ABSGridBagPanel innerPanel = new ABSGridBagPanel(); 
        int colIdx = 1;
        innerPanel.addComponent(lblPriceListType, 1, colIdx++);
        innerPanel.addComponent(cmbPriceListType, 1, colIdx++);
        innerPanel.addComponent(cbAllPriceListTypes, 1, colIdx++);
        //headerPanel        
        headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(innerPanel, BorderLayout.WEST);        
	}

	@Override
	protected void confirmRatificationProcessing() throws ServerArchipelException {
		// The cast holds because initTableModel always returns a PriceRatificationTableModel.
		ProxyAppServer.getInstance().getContractMgr().confirmRatificationForCustomerDiscounts(((PriceRatificationTableModel)tableModel).getPricesForRatification());
	}
	
	@Override
	protected void deleteProcessing(List<DTOPriceRatification> rowsToDelete) throws ServerArchipelException {
		// The selected rows are passed unchanged to the server for deletion.
		ProxyAppServer.getInstance().getContractMgr().deleteCustomerDiscountsForRatification(rowsToDelete);
	}

}
