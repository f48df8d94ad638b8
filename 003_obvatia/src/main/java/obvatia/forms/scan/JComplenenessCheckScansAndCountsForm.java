package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.ScanAndCount;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Completeness check with scans and counts: on the customer tab the customer, distribution point
 * and delivery date are chosen and items are scanned with the reader; the products tab lists the
 * scans and counts per product of the selection.
 */
public class JComplenenessCheckScansAndCountsForm extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private JTabbedPane tabs;
	private JABSCustomerSearchField srfCustomer;
	private obvatia.forms.customer.DistributionPointComboBox cmbDistributionPoint;
	private JABSDateField dfDeliveryDate;
	private JIDCodeFieldNew txtIDCode;
	private ProductScansAndCountsTable productsTable;

	public JComplenenessCheckScansAndCountsForm() {
		super();
	}

	@Override
	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CompletenessCheck_Res");
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDistributionPoint = obvatia.forms.customer.DistributionPointComboBox.createComboBox();
		srfCustomer.addActionListener(e -> {
			Customer customer = getSelectedCustomer();
			productsTable.setCustomer(customer);
		});
		dfDeliveryDate = new JABSDateField();
		dfDeliveryDate.setDate(new Date());
		txtIDCode = new JIDCodeFieldNew();
		productsTable = new ProductScansAndCountsTable(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public void loadProductsGrid() {
				ScanAndCount sc = new ScanAndCount();
				sc.setCustomer(getSelectedCustomer());
				sc.setDistributionPoint(getSelectedDistributionPoint());
				loadProductsGrid(sc);
			}
		};

		ABSGridBagPanel customerTab = new ABSGridBagPanel();
		customerTab.addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		customerTab.addComponent(srfCustomer, 1, 2);
		customerTab.addComponent(new JLabel(res.getString("lblDistributionPoint")), 2, 1);
		customerTab.addComponent(cmbDistributionPoint, 2, 2);
		customerTab.addComponent(new JLabel(res.getString("lblDeliveryDate")), 3, 1);
		customerTab.addComponent(dfDeliveryDate, 3, 2);
		customerTab.addComponent(new JLabel(res.getString("lblIDCode")), 4, 1);
		customerTab.addComponent(txtIDCode, 4, 2);
		tabs = new JTabbedPane();
		tabs.addTab(res.getString("tabCustomer"), customerTab);
		tabs.addTab(res.getString("tabProducts"), productsTable);
		tabs.addChangeListener(e -> openCommPortsIfCustomerTab(false));
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	public Customer getSelectedCustomer() {
		return (Customer) srfCustomer.getPersistentObject();
	}

	public DistributionPoint getSelectedDistributionPoint() {
		return (DistributionPoint) cmbDistributionPoint.getSelectedItem();
	}

	public Date getDateFromCustomerTab() {
		return dfDeliveryDate.getDate();
	}

	/** Opens the reader when the customer tab is shown (or when forced); closes it otherwise. */
	public void openCommPortsIfCustomerTab(boolean force) {
		if (force || tabs.getSelectedIndex() == 0) {
			txtIDCode.startReading();
		} else {
			closeCommPorts();
		}
	}

	public void closeCommPorts() {
		txtIDCode.stopReading();
	}

	/** Closes the reader for good. */
	public void closeCommPortsAndShutdown() {
		closeCommPorts();
		txtIDCode.shutdown();
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}
}
