/*
 * Lists a customer's insurance prices in a table, fetching them from the contract manager and
 * optionally narrowing them to customer-specific entries and to those in force today. populate
 * builds the criteria from the parent customer and, when the parent form is a
 * JPriceListPerCustomer, from its product selection. getCollection then loads every
 * PLPCInsurancePrice matching those criteria. retrieveOnlyActive walks the list once and flags an
 * entry 'A' when it is the current price of its product, size and finish combination, or 'B'
 * otherwise. saveRecord writes an edited row back by reloading the stored price and mapping the
 * row onto it.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.CustomerInsurancePriceTable;
import obvatia.forms.customer.JPriceListPerCustomer;
import obvatia.models.customer.PLPCInsurancePriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.UIManager;

/**
 * 
 * Insurance Price
 */

public final class PLPCInsurancePriceTable extends CustomerInsurancePriceTable
{

	/**
	 * Takes the title font from the look-and-feel key "FaddingLabel.font" and the title text from
	 * the inherited resource bundle.
	 */
	public PLPCInsurancePriceTable(JABSPresentationObject parentDataEntryForm)
	{
		super(parentDataEntryForm);
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titlePLPCInsurancePrice"));
	}

	/**
	 * 
	 * Get prices spefic to customer.
	 */
	public Collection getCollection(SelectionCriteria conditions)
	{
		try
		{
			// The customer-specific filter applies only when master account management is in use;
			// otherwise the checkbox state is ignored.
			boolean onlyCustSpecific = false;
			int productSelOption = 1;
			if (isUseMasterAccManagement() && productSelOption != 3)
			{
				onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
			}
			ArrayList data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions,
					obvatia.bl.billing.PLPCInsurancePrice.class);
			if (onlyCustSpecific)
				data = retrieveOnlyCustomerSpecific(data);
			// The active filter runs even when the full list is returned, because it sets the 'A'
			// or 'B' flag on each entry it visits.
			ArrayList onlyActive = retrieveOnlyActive(data);
			// Returns the full, flagged list unless the only-active checkbox is ticked.
			if (!this.cbOnlyShowActive.isSelected())
			{
				return data;
			} else
			{
				return onlyActive;
			}
		} catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			// Any failure goes to the exception handler, and the table gets null instead of data.
			return null;
		}
	}

	/**
	 * Keeps the first entry per product, size and finish code combination that has started by
	 * today and, for customer-specific prices, has not yet ended. A later entry with the same
	 * codes as the last kept one is flagged 'B'. Only the most recently kept combination is
	 * remembered, so a duplicate is caught only when no other kept combination comes between them
	 * in the loaded order. Null or empty input is returned unchanged.
	 */
	private ArrayList<GenericPrice> retrieveOnlyActive(ArrayList<GenericPrice> products)
	{
		if (products == null || products.size() == 0)
			return products;
		ArrayList<GenericPrice> data = new ArrayList<GenericPrice>();
		String product = "";
		String size = "";
		String finish = "";

		Date currentDate = new Date(System.currentTimeMillis());
		PLPCInsurancePrice plpcInsurancePrice = null;
		GeneralInsurancePrice gwp = null;
		GenericPrice gp = null;
		ProductListPerCustomer plpc = null;
		Product p = null;
		SizeDefinition s = null;
		FinishingMethod f = null;
		Iterator<GenericPrice> it = products.iterator();
		while (it.hasNext())
		{
			gp = it.next();
			// Customer-specific prices take their codes from their product list entry; any other
			// entry is cast to GeneralInsurancePrice and carries the codes itself.
			if (gp instanceof PLPCInsurancePrice)
			{
				plpcInsurancePrice = (PLPCInsurancePrice) gp;
				gwp = null;
				plpc = plpcInsurancePrice.getProductListPerCustomer();
				p = plpc.getProduct();
				s = plpc.getSizeDefinition();
				f = plpc.getFinishingMethod();
			} else
			{
				plpcInsurancePrice = null;
				gwp = (GeneralInsurancePrice) gp;
				plpc = null;
				p = gwp.getProduct();
				s = gwp.getSizeDefinition();
				f = gwp.getFinishingMethod();
			}
			// An entry with the same codes as the last kept one is another price for a combination
			// already shown, so it is hidden.
			if (p.getCode().equals(product) && s.getCode().equals(size) && f.getCode().equals(finish))
			{
				gp.setDbFlag('B');
			} else
			{
				if (gp instanceof PLPCInsurancePrice)
				{
					// Only customer-specific prices are checked for an end date; one ending today
					// or earlier counts as expired.
					java.util.Date endDate = gp.getEndDate();
					if (endDate != null && ABSUtil.compareSQLDates(endDate, currentDate) <= 0)
					{
						gp.setDbFlag('B');
					}
				}
				// Example: a price that started yesterday with no end date is kept and flagged
				// 'A'. One starting tomorrow is flagged 'B' and its codes are not remembered, so
				// the next entry with those codes still gets its own check.
				if (gp.getDbFlag() != 'B' && ABSUtil.compareSQLDates(gp.getStartDate(), currentDate) <= 0)
				{
					data.add(gp);
					product = p.getCode();
					size = s.getCode();
					finish = f.getCode();
					gp.setDbFlag('A');
				} else
				{
					gp.setDbFlag('B');
				}
			}
		}
		return data;
	}

	/**
	 * Keeps only PLPCInsurancePrice entries and drops general prices. It returns null rather than
	 * an empty list for null or empty input, and retrieveOnlyActive passes that null through.
	 */
	private ArrayList retrieveOnlyCustomerSpecific(ArrayList data)
	{
		if (data == null || data.size() == 0)
		{
			return null;
		}
		ArrayList customerSpecific = new ArrayList();
		Iterator it = data.iterator();
		GenericPrice p = null;
		while (it.hasNext())
		{
			p = (GenericPrice) it.next();
			if (p instanceof PLPCInsurancePrice)
				customerSpecific.add(p);
		}
		return customerSpecific;
	}

	/**
	 * Clears the table first, so the table stays empty when there is no customer; the price editor
	 * is set up in every case.
	 */
	public void populate()
	{
		Customer customer = (Customer) this.getParentObject();
		tableModel.removeAllRows();
		if (customer != null)
		{
			long customerID = customer.getID();
			SelectionCriteria sc = new SelectionCriteria();
			// Restricts the query to the parent customer's ID.
			sc.addCondition("customer", 1, Long.valueOf(customerID),
					9);
			JABSPresentationObject parent = getParentPresentationObject();
			if (parent != null && parent instanceof JPriceListPerCustomer)
			{
				// The product selection is read by position, an Integer at index 0 and a Boolean
				// at index 1, and each is passed on as a further condition.
				ArrayList sel = ((JPriceListPerCustomer) parent)
						.getProductSelection(5);
				sc.addCondition(
						"showOnlyProducts",
						1,
						(Integer) sel.get(0),
						9);
				sc.addCondition(
						"showOnlyProductsOwnedByContract",
						1,
						(Boolean) sel.get(1),
						9);
			}
			populate(sc);
		}
		setPriceEditor();
	}

	protected IABSTableModel initTableModel()
	{
		return new PLPCInsurancePriceTableModel();
	}

	public void saveRecord(int row) throws Exception
	{
		long id = tableModel.getRowID(row);
		// Rows without a positive ID are not stored yet and are skipped.
		if (id <= 0)
			return;
		// The row is mapped onto the freshly loaded stored object rather than onto a new one, and
		// that object is then updated.
		obvatia.bl.billing.PLPCInsurancePrice plpcInsurancePrice = (obvatia.bl.billing.PLPCInsurancePrice) ProxyAppServer.getInstance().getContractMgr().genericLoad(
				id, obvatia.bl.billing.PLPCInsurancePrice.class);
		plpcInsurancePrice = (obvatia.bl.billing.PLPCInsurancePrice) mapRowToObject(row,
				plpcInsurancePrice);
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(plpcInsurancePrice);
	}

}
