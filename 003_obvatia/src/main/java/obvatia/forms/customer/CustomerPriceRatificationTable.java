/*
 * Lists a customer's prices awaiting ratification, filtered by price type and currency, with an
 * extra model column 6 added to the inherited columns. The header panel and table model are
 * replaced here, while the parent drives loading, confirming and deleting. It calls
 * confirmRatificationProcessing and deleteProcessing, which pass the rows to the contract manager.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerPriceRatificationTable extends CustomerRatificationTable 
{
	public CustomerPriceRatificationTable()
	{
		setTitle(res.getString("titleCustomerPricesForRatification"));
		setInnerFaddingLabelText(res.getString("titlePricesForRatification"));
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new PriceRatificationTableModel(2);
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = super.initTableColumnModel();
		tcm.addColumn(new TableColumn(6, 50));
		return tcm;
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// A checked "all" box sends -1 instead of a specific price type.
		int priceType = cbAllPriceListTypes.isSelected() ? -1 : cmbPriceListType.getSelectedOption();
		// The currency filter is -1 when all currencies are checked or when no currency is
		// selected.
		long currencyID = cbAllCurrencies.isSelected() || cmbCurrency.getSelectedItem() == null ? -1 :
			((Currency)cmbCurrency.getSelectedItem()).getID();
		return ProxyAppServer.getInstance().getContractMgr().getCustomerPricesForRatificationDialog(
			customerID, priceType, currencyID);
	}
	
	@Override
	protected void createHeaderPanel()
	{
		// The parent creates the shared labels, checkboxes and currency combo. This method then
		// replaces the price type combo and builds a new headerPanel, discarding the one the
		// parent made.
		super.createHeaderPanel();
		
		lblPriceListType.setText(res.getString("lblPriceType"));
		cmbPriceListType = PriceListPrioritiesTableModel.createPriceTypeRBGroupModel(false, true).createComboBox();
		lblPriceListType.setLabelFor(cmbPriceListType);
		
		// Inner panel with several controls
		ABSGridBagPanel innerPanel = new ABSGridBagPanel();
		int colIdx = 1;
		innerPanel.addComponent(lblPriceListType, 1, colIdx++);
		innerPanel.addComponent(cmbPriceListType, 1, colIdx++);
		innerPanel.addComponent(cbAllPriceListTypes, 1, colIdx++);
		innerPanel.addComponent(lblCurrency, 1, colIdx++);
		innerPanel.addComponent(cmbCurrency, 1, colIdx++);
		innerPanel.addComponent(cbAllCurrencies, 1, colIdx++);

		headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(innerPanel, BorderLayout.WEST);
	}
	
	@Override
	protected void confirmRatificationProcessing() throws ServerArchipelException
	{
		// Sends the model's rows marked for ratification to be confirmed.
		ProxyAppServer.getInstance().getContractMgr().confirmRatificationForCustomerPrices(
			((PriceRatificationTableModel)tableModel).getPricesForRatification());
	}
	
	@Override
	protected void deleteProcessing(List<DTOPriceRatification> rowsToDelete) throws ServerArchipelException
	{
		ProxyAppServer.getInstance().getContractMgr().deleteCustomerPricesForRatification(rowsToDelete);
	}
}
