package obvatia.forms.customer;

import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

/**
 * Lists the customers using a general discount list instead of a price list.
 */
public class CustomersInUseByDiscountListTable extends CustomersInUseByPriceListTable {

	/**
	 * @param f : Frame parent
	 */
	public CustomersInUseByDiscountListTable(Frame f) {
		super(f);
	}
	
	/**
	 * Retrieves from the DB the discount lists per customer to be shown in the table
	 * @param conditions : SelectionCriteria
	 * @return a list of all records matching the <code>conditions</code>
	 * @throws Exception
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The active-only filter is applied by the server query.
		boolean onlyActive = cbOnlyShowActive.isSelected();

		return ProxyAppServer.getInstance().getContractMgr().
			getAllDiscountListPerCustomers(conditions, onlyActive);
	}
	
	/**
	 * Loads and shows in the table the customers
	 * that use this discount list
	 */
	@Override
	public void populate() {
		
		SelectionCriteria conditions = null;
		
		//show only if a general list is set
		if (generalList != null) {
			conditions = new SelectionCriteria();
			//putting the object identifier
			conditions.addCondition("generalDiscountListID",
					1,
					Long.valueOf(generalList.getID()), 
					9);
		    populate(conditions);
		}else{
			// No general list set means an empty table rather than an unfiltered query.
			tableModel.removeAllRows();
		}
		
	}

}
