package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerEasyCarePricesTableModel;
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

/**
 * Easy care prices of one customer's product list; price and start date are edited in the grid.
 */
public class CustomerEasyCarePricesTable extends CustomerInsurancePriceTable {

	public CustomerEasyCarePricesTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		setTitle(res.getString("titleEasyCarePrice"));
	}

	/**
	 * With "active only" ticked, only prices that started on or before today and have not ended are
	 * kept; every row is flagged 'A' (current) or 'B', which the bold rows show.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			ArrayList data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, CustomerEasyCarePrice.class);
			if (data == null) {
				return null;
			}
			Date today = new Date(System.currentTimeMillis());
			ArrayList active = new ArrayList();
			Iterator it = data.iterator();
			while (it.hasNext()) {
				CustomerEasyCarePrice p = (CustomerEasyCarePrice) it.next();
				boolean started = p.getStartDate() != null && ABSUtil.compareSQLDates(p.getStartDate(), today) <= 0;
				boolean ended = p.getEndDate() != null && ABSUtil.compareSQLDates(p.getEndDate(), today) <= 0;
				p.setDbFlag(started && !ended ? 'A' : 'B');
				if (started && !ended) {
					active.add(p);
				}
			}
			return cbOnlyShowActive.isSelected() ? active : data;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/** Loads the prices of the parent customer, filtered by the product selection of the easy care tab. */
	@Override
	public void populate() {
		Customer customer = (Customer) getParentObject();
		tableModel.removeAllRows();
		if (customer != null) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
			JABSPresentationObject parent = getParentPresentationObject();
			if (parent instanceof JPriceListPerCustomer) {
				ArrayList sel = ((JPriceListPerCustomer) parent).getProductSelection(4);
				sc.addCondition("showOnlyProducts", 1, (Integer) sel.get(0), 9);
				sc.addCondition("showOnlyProductsOwnedByContract", 1, (Boolean) sel.get(1), 9);
			}
			populate(sc);
		}
		setPriceEditor();
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, CustomerEasyCarePrice.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerEasyCarePricesTableModel();
	}

	/** The stored price is loaded first, so the fields not in the grid keep their stored values. */
	@Override
	public void saveRecord(int row) throws Exception {
		long id = tableModel.getRowID(row);
		if (id <= 0) {
			return;
		}
		CustomerEasyCarePrice price = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, CustomerEasyCarePrice.class);
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(mapRowToObject(row, price));
	}

	@Override
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		CustomerEasyCarePrice cp = (CustomerEasyCarePrice) obj;
		cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 6).toString()));
		cp.setStartDate((Date) tableModel.getValueAt(row, 7));
		return cp;
	}
}
