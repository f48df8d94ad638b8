/*
 * Combo box of customer rankings loaded from the server and sorted by ascending priority, with an
 * optional null entry at the end. The constructor is private: createComboBox builds and loads at
 * once, while createEmptyComboBox builds one with no data until a refresh method is called.
 * refresh and refreshWithNull include the null entry, and refreshNoNull leaves it out.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerRanking;
import obvatia.models.customer.CustomerRankingComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Combo box for customer rankings, sorted by priority.
 */
public class CustomerRankingComboBox extends JABSComboBox {
	
	private CustomerRankingComboModel tableModel;
	
	/**
	 * When optimiseCombo is true and this list is set, refresh reuses it instead of calling the
	 * server.
	 */
	private ArrayList cachedData;
	
	private boolean optimiseCombo;
	
	private CustomerRankingComboBox(CustomerRankingComboModel tableModel) {
		super(tableModel);
		this.tableModel = tableModel;		
		table.setSortingAllowed(false);
	}
	
	public static CustomerRankingComboBox createComboBox() {
		CustomerRankingComboBox cb = new CustomerRankingComboBox(new CustomerRankingComboModel(null));
		cb.refresh();
		return cb; 	
	}
	
	public static CustomerRankingComboBox createEmptyComboBox() {
		return new CustomerRankingComboBox(new CustomerRankingComboModel(null));
	}
	
	public void refresh() {
		refreshWithNull();	
	}
	
	public void refreshWithNull() {
		refresh(true);
	}
	
	public void refreshNoNull() {
		refresh(false);
	}

	/**
	 * 
	 * @param bIncludeNull whether a null option is appended after the sorted elements
	 */
	public void refresh(boolean bIncludeNull) {
		// If loading fails, the error is handled, custRanking stays null, and the finally block
		// still sets the model's data to null.
		Collection custRanking = null;
		try {
			if (optimiseCombo) {
				if (cachedData == null) {
					custRanking = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, CustomerRanking.class);
				} else {
					custRanking = cachedData;
				}
			} else {
				custRanking = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, CustomerRanking.class);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			if (custRanking != null){
				// Sorted before the null is appended, so the null entry always ends up last and
				// never reaches the comparator.
				Collections.sort((ArrayList)custRanking, new PriorityComparator());
				if (bIncludeNull) {
					custRanking.add(null);
				}
			}
			tableModel.setDataArray((ArrayList)custRanking);
		}
	}

	/**
	 * Orders rankings by ascending priority; for example priorities 3, 1, 2 come out as 1, 2, 3.
	 */
	private static class PriorityComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			CustomerRanking n1 = (CustomerRanking) o1;
			CustomerRanking n2 = (CustomerRanking) o2;
			if (n1 == n2) {
				return 0;
			}
			// Equal priorities return 0, so ties keep their loaded order.
			return n1.getPriority() < n2.getPriority() ? -1 : (n2.getPriority() < n1.getPriority() ? 1 : 0);
		}
	}
}
