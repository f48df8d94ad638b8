/*
 * Stockroom inquiry screen with a laundry-owned tab and a customer-owned tab of products whose
 * suppliers are defined per stockroom. Either table reloads data whenever it gains focus.
 */
package obvatia.forms.garment;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class JDefineSuppliersPerStockroom extends JInquiryStockQuantities {

	protected DefineSuppProdInStockLaundryTable laundryOwnedStockTable1;
	protected DefineSuppProdInStockCustomerTable customerOwnedStockTable1;

	/**
	 * Focusing either table reloads the stockroom business unit and repopulates the tab currently
	 * selected.
	 */
	protected void initializeTables() {
		laundryOwnedStockTable1 = new DefineSuppProdInStockLaundryTable(this);
		laundryOwnedStockTable1.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				actionPopulateTables(false);
			}
		});

		customerOwnedStockTable1 = new DefineSuppProdInStockCustomerTable(this);
		customerOwnedStockTable1.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				actionPopulateTables(false);
			}
		});
	}

	protected void addTables() {
		mainPanel.addTab(res.getString("tabLaundry_Owned_Stock"),
				laundryOwnedStockTable1);
		mainPanel.addTab(res.getString("tabCustomer_Owned_Stock"),
				customerOwnedStockTable1);
	}

	public void actionPopulateTables(boolean withPopulate) {
		// Index 0 is the laundry-owned tab because addTables adds it first; any other index means
		// customer-owned.
		int index = mainPanel.getSelectedIndex();

		loadStockroomBU();
		if (index == 0) {
			laundryOwnedStockTable1.populate();
			laundryOwnedStockTable1.displayCounter();
		} else {
			customerOwnedStockTable1.populate();
			customerOwnedStockTable1.displayCounter();
		}
	}
}
