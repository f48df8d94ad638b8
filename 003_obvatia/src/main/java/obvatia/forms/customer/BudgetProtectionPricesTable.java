/*
 * Shows a customer's budget protection prices in an eight-column table, with column 5 holding the
 * price and column 7 the start date. populate builds selection criteria from the parent customer
 * and, under a price list per customer form, from that form's product selection. getCollection
 * loads the matching prices from the contract manager and can narrow them to customer-specific
 * entries and to one active price per product, size and component. Edited rows map back only to a
 * price's amount and start date, and saveRecord updates existing customer prices.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.MmpSpecificPercentage;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.customer.BudgetProtectionPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BudgetProtectionPricesTable extends CustomerInsurancePriceTable
{

	public BudgetProtectionPricesTable(JABSPresentationObject parentDataEntryForm)
	{
		super(parentDataEntryForm);
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titleBudgetProtectionPrice"));
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new BudgetProtectionPricesTableModel();
	}

	/**
	 * Model indexes 0 to 7 are added in order with widths of 75 or 150. Indexes 5 and 7 receive
	 * the price and date editors in configureTable.
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));

		tcm.addColumn(new TableColumn(1, 150));

		tcm.addColumn(new TableColumn(2, 75));

		tcm.addColumn(new TableColumn(3, 150));

		tcm.addColumn(new TableColumn(4, 150));

		tcm.addColumn(new TableColumn(5, 75));

		tcm.addColumn(new TableColumn(6, 75));

		tcm.addColumn(new TableColumn(7, 150));

		return tcm;
	}

	/**
	 * Get the list of budget protection prices by means of SelectionCriteria.
	 * 
	 * @return Collection
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions)
	{
		try
		{
			// productSelOption is fixed at 1, so the customer-specific filter depends only on the
			// master account setting and the check box.
			boolean onlyCustSpecific = false;
			int productSelOption = 1;

			Customer customer = (Customer) getParentObject();

			long customerID = (customer != null ? customer.getID() : -1);

			if (isUseMasterAccManagement() & productSelOption != 3)
				onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();

			/*
			 * Load all budget protection prices matching the conditions.
			 */
			List<GenericPrice> allPrices = ProxyAppServer.getInstance().getContractMgr().getAllBudgetProtectionPriceForCustomer(conditions);

			/*
			 * If we have to show only customer specific prices, call retrieveOnlyCustomerSpecific(List<GenericPrice> data) to filter them.
			 */
			if (onlyCustSpecific)
				allPrices = retrieveOnlyCustomerSpecific(allPrices);

			/*
			 * If we have to show only active prices, return the ones filtered by retrieveOnlyActive().
			 */
			List<GenericPrice> onlyActive = retrieveOnlyActive(allPrices);

			// retrieveOnlyActive has already run in either case, so each price in a non-empty
			// allPrices carries an A or B flag even when the full list is returned.
			if (!cbOnlyShowActive.isSelected())
				return allPrices;
			else
				return onlyActive;
		} catch (Exception ex)
		{
			// On any failure the error is handled and null is returned in place of a collection.
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/**
	 * Keeps the first price per product, size and price component that is
	 * already started and not ended; the others are flagged 'B'.
	 */
	private List<GenericPrice> retrieveOnlyActive(List<GenericPrice> products)
	{
		// Each price is compared only with the last kept one, so duplicates are caught only when
		// they are adjacent in the list's order. A null or empty list is returned as it is,
		// without flags.
		if (products == null || products.size() == 0)
			return products;

		ArrayList<GenericPrice> data = new ArrayList<GenericPrice>();

		String product = "";
		String size = "";
		int priceComponentFinal = -1;

		Date currentDate = new Date(System.currentTimeMillis());

		CustomerBgProtectionPrice plpcInsurancePrice = null;
		GeneralBgProtectionPrice gwp = null;
		MmpSpecificPercentage mmpSpecificPercentage = null;
		GenericPrice gp = null;

		Product p = null;
		SizeDefinition s = null;

		int priceComponent = -1;

		Iterator<GenericPrice> it = products.iterator();

		while (it.hasNext())
		{
			gp = it.next();

			if (gp instanceof CustomerBgProtectionPrice)
			{
				plpcInsurancePrice = (CustomerBgProtectionPrice) gp;
				gwp = null;
				mmpSpecificPercentage = null;

				p = plpcInsurancePrice.getProduct();
				s = plpcInsurancePrice.getSizeDefinition();
				priceComponent = plpcInsurancePrice.getPriceComponent();
			} else if (gp instanceof GeneralBgProtectionPrice)
			{
				plpcInsurancePrice = null;
				mmpSpecificPercentage = null;

				gwp = (GeneralBgProtectionPrice) gp;

				p = gwp.getProduct();
				s = gwp.getSizeDefinition();
				priceComponent = gwp.getPriceComponent();
			} else
			{
				mmpSpecificPercentage = null;
				gwp = null;
				plpcInsurancePrice = null;

				// Any price that is neither a customer nor a general price is cast to
				// MmpSpecificPercentage through Object, and another type throws ClassCastException
				// here.
				mmpSpecificPercentage = (MmpSpecificPercentage) (Object) gp;

				p = mmpSpecificPercentage.getProduct();
				s = mmpSpecificPercentage.getSizeDefinition();
				priceComponent = mmpSpecificPercentage.getPriceComponent();

			}

			// A price with the same product code, size code and component as the last kept one is
			// flagged B and dropped.
			if (p.getCode().equals(product) && s.getCode().equals(size) && priceComponent == priceComponentFinal)
			{
				gp.setDbFlag('B');
				continue;
			} else if (gp instanceof CustomerBgProtectionPrice)
			{
				// Only customer prices are checked for an end date, and one ending today or
				// earlier counts as ended.
				java.util.Date endDate = gp.getEndDate();

				if (endDate != null && ABSUtil.compareSQLDates(endDate, currentDate) <= 0)
					gp.setDbFlag('B');
			}

			// A price is kept only if it is not flagged B and started today or earlier. The kept
			// price becomes the new key and is flagged A. For example, with two started customer
			// prices in a row for one product, size and component, the first is kept and the
			// second is flagged B.
			if (gp.getDbFlag() != 'B' && ABSUtil.compareSQLDates(gp.getStartDate(), currentDate) <= 0)
			{
				data.add(gp);

				product = p.getCode();
				size = s.getCode();
				priceComponentFinal = priceComponent;
				gp.setDbFlag('A');
			} else
				gp.setDbFlag('B');
		}

		return data;
	}

	/**
	 * Keeps only the customer specific prices and MMP specific percentages.
	 */
	private List<GenericPrice> retrieveOnlyCustomerSpecific(List<GenericPrice> data)
	{
		// Returns null rather than an empty list for null or empty input. General prices are
		// dropped.
		if (data == null || data.size() == 0)
			return null;

		ArrayList d2 = new ArrayList();

		Iterator it = data.iterator();

		GenericPrice p = null;

		while (it.hasNext())
		{
			p = (GenericPrice) it.next();

			// if it is a CustomerBgProtectionPrice or MmpSpecificPercentage, add it to the data list
			if (p instanceof CustomerBgProtectionPrice || (Object) p instanceof MmpSpecificPercentage)
				d2.add(p);
		}

		return d2;
	}

	@Override
	public void populate()
	{
		Customer customer = (Customer) getParentObject();

		tableModel.removeAllRows();

		if (customer != null)
		{
			long customerID = customer.getID();

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(customerID), 9);

			JABSPresentationObject parent = getParentPresentationObject();

			// The customer ID is the only condition unless the parent is a price list per customer
			// form, which adds its product selection values taken from list positions 0 and 1.
			if (parent != null && parent instanceof JPriceListPerCustomer)
			{
				ArrayList sel = ((JPriceListPerCustomer) parent).getProductSelection(5);

				sc.addCondition("showOnlyProducts", 1,
						((Integer) sel.get(0)), 9);
				sc.addCondition("showOnlyProductsOwnedByContract", 1,
						(Boolean) sel.get(1), 9);
			}

			populate(sc);
		}

		// Runs even without a customer, and then falls back to 2 decimals.
		setPriceEditor();
	}

	@Override
	protected void configureTable()
	{
		// Edits are not ended by focus loss. The price column starts with a 2-decimal editor,
		// which setPriceEditor replaces using the currency's decimals.
		table.setNextRowOnEnter(false);
		table.putClientProperty("terminateEditOnFocusLost", false);
		renderer = new AmountCellRenderer();

		table.setCellEditor(5, RealCellEditor.createRealCellEditor(10, 2));
		table.setCellRenderer(5, renderer);

		DateCellEditor dce = DateCellEditor.createDateCellEditor();
		table.setCellEditor(7, dce);
	}

	@Override
	public void setPriceEditor()
	{
		Customer customer = (Customer) getParentObject();

		int decimals = 2;

		// Decimals come from the customer's currency. For example, a currency with 0 decimals
		// makes both the editor and the renderer show whole amounts.
		if (customer != null && customer.getCurrency() != null)
			decimals = customer.getCurrency().getDecimals();

		table.setCellEditor(5, RealCellEditor.createRealCellEditor(10, decimals));
		renderer.setFractionDigits(decimals);
	}

	@Override
	public PersistentObject mapRowToObject(int row, PersistentObject obj)
	{
		GenericPrice cp = (GenericPrice) obj;

		// Only the price and start date are copied from the row. The price passes through toString
		// and Double.valueOf, so a non-numeric cell throws NumberFormatException.
		cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 5).toString()));
		cp.setStartDate((Date) tableModel.getValueAt(row, 7));

		return cp;
	}

	@Override
	public void saveRecord(int row) throws Exception
	{
		// Saving reloads the stored record by row ID as a CustomerBgProtectionPrice, overwrites
		// its price and start date from the row and updates it. Its other fields keep their stored
		// values.
		long id = tableModel.getRowID(row);

		if (id <= 0)
			return; // currently row contains a new price

		// load the record for this price
		CustomerBgProtectionPrice customerBgProtectionPrice = (CustomerBgProtectionPrice) ProxyAppServer.getInstance().getContractMgr().genericLoad(id,
				CustomerBgProtectionPrice.class);

		customerBgProtectionPrice = (CustomerBgProtectionPrice) mapRowToObject(row, customerBgProtectionPrice);

		ProxyAppServer.getInstance().getContractMgr().genericUpdate(customerBgProtectionPrice);
	}
}
