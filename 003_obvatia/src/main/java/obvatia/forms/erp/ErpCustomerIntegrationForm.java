package obvatia.forms.erp;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * The ERP integration form: the customers, cost centers and delivery points that the ERP system handed over (the rows of
 * its transfer tables), each kind in a grid of its own; a row's dialog opens the program's customer, cost center or
 * delivery point that the row stands for. Its menu item is shown when the plant's licence names its dialog (the ERP
 * integration, module ERPINTEGRATION).
 */
public class ErpCustomerIntegrationForm extends JABSPresentationObject {

	private JTabbedPane tabs;
	private ErpTable[] tables;

	@Override
	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");
		tables = new ErpTable[] { new Erp_I_CustomerTable(this), new Erp_I_CostCenterTable(this), new Erp_I_DeliveryPointTable(this) };
		String[] titles = { "titleCustomer", "titleCostCenter", "titleDeliveryPoint" };
		tabs = new JTabbedPane();
		for (int i = 0; i < tables.length; i++) {
			tabs.addTab(res.getString(titles[i]), tables[i]);
			tables[i].populate();
		}
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	/** the form shows the transfer rows, no object of its own */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	/** the rows are saved by their dialogs */
	@Override
	public void store() throws Exception {
	}
}
