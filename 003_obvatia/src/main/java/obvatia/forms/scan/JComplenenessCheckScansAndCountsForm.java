/*
 * Builds a completeness check with two tabs. The customer tab holds the selection (customer,
 * distribution point, delivery date, processing business unit and plant department) and the ID
 * code reader. The products tab is a ProductScansAndCountsTable that is reloaded from that
 * selection each time it is shown. Changing the customer updates the products table and the
 * distribution point list, and changing the business unit reloads the plant departments of its
 * plant. The reader runs only while the customer tab is shown; the tab listener switches it
 * through openCommPortsIfCustomerTab.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ScanAndCount;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Completeness check with scans and counts: on the customer tab the customer, distribution point,
 * delivery date and the processing business unit and plant department are chosen and items are
 * scanned with the reader; the products tab lists the scans and counts per product of the packing
 * notes of the selection.
 */
public class JComplenenessCheckScansAndCountsForm extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private JTabbedPane tabs;
	private JABSCustomerSearchField srfCustomer;
	private obvatia.forms.customer.DistributionPointComboBox cmbDistributionPoint;
	private JABSDateField dfDeliveryDate;
	private BusinessUnitComboBox cmbBusinessUnit;
	private PlantDepartmentComboBox cmbPlantDepartment;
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
		// productsTable is assigned further down in this method; the listener reads it only when
		// it runs, after jbInit has returned.
		srfCustomer.addActionListener(e -> {
			Customer customer = getSelectedCustomer();
			productsTable.setCustomer(customer);
			// With no customer, -1 is passed to the list refresh in place of an ID.
			cmbDistributionPoint.refreshForCustomer(customer != null ? customer.getID() : -1);
		});
		dfDeliveryDate = new JABSDateField();
		dfDeliveryDate.setDate(obvatia.util.ABSUtil.getTruncSysdate());
		txtIDCode = new JIDCodeFieldNew();
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.refresh();
		cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
		cmbBusinessUnit.addActionListener(e -> {
			BusinessUnit bu = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
			// With no unit selected, -1 is passed; otherwise the departments of the unit's plant
			// are loaded, with false passed as it stands, and the default department is selected.
			cmbPlantDepartment.refreshForPlant(bu != null ? bu.getPlant().getID() : -1, false);
			cmbPlantDepartment.selectDefaultPlantDepartment();
		});
		// This selection comes after the listener is added, so the listener loads the plant
		// departments for the current unit; selecting first would leave the department list
		// unloaded.
		cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		productsTable = new ProductScansAndCountsTable(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public void loadProductsGrid() {
				// The processing unit and department are read from the customer tab on each load,
				// so changes there appear the next time the tab opens.
				setBusinessUnitProcessing((BusinessUnit) cmbBusinessUnit.getSelectedItem());
				setPlantDepartmentProcessing((PlantDepartment) cmbPlantDepartment.getSelectedItem());
				ScanAndCount sc = null;
				// Without a distribution point, sc stays null and the grid is loaded with null.
				if (getSelectedDistributionPoint() != null) {
					sc = new ScanAndCount();
					sc.setCustomer(getSelectedCustomer());
					// the points of the customer's departments come without their customer
					getSelectedDistributionPoint().getDepartment().setCustomer(getSelectedCustomer());
					sc.setDistributionPoint(getSelectedDistributionPoint());
					// The delivery date chosen on the customer tab becomes the next delivery date
					// of the selection.
					sc.setNextDeliveryDate(getDateFromCustomerTab());
				}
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
		customerTab.addComponent(new JLabel(res.getString("lblBusinessUnit")), 4, 1);
		customerTab.addComponent(cmbBusinessUnit, 4, 2);
		customerTab.addComponent(new JLabel(res.getString("lblPlantDepartment")), 5, 1);
		customerTab.addComponent(cmbPlantDepartment, 5, 2);
		customerTab.addComponent(new JLabel(res.getString("lblIDCode")), 6, 1);
		customerTab.addComponent(txtIDCode, 6, 2);
		tabs = new JTabbedPane();
		// The order of addTab fixes the indices used below: 0 is the customer tab and 1 is the
		// products tab.
		tabs.addTab(res.getString("tabCustomer"), customerTab);
		tabs.addTab(res.getString("tabProducts"), productsTable);
		// Every tab change first turns the reader on for tab 0 and off for any other tab; the
		// products tab is then reloaded and its load button enabled each time it is shown.
		tabs.addChangeListener(e -> {
			openCommPortsIfCustomerTab(false);
			if (tabs.getSelectedIndex() == 1) {
				productsTable.loadProductsGrid();
				productsTable.setLoadButtonEnabled(true);
			}
		});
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
		// force starts the reader whatever tab is shown.
		if (force || tabs.getSelectedIndex() == 0) {
			txtIDCode.startReading();
		} else {
			// This only stops reading; unlike closeCommPortsAndShutdown, it leaves the field able
			// to start again.
			closeCommPorts();
		}
	}

	public void closeCommPorts() {
		txtIDCode.stopReading();
	}

	/** Closes the reader for good. */
	public void closeCommPortsAndShutdown() {
		// Reading is stopped before the field is shut down.
		closeCommPorts();
		txtIDCode.shutdown();
	}

	/**
	 * Both mapping methods are empty, so an object passed to either one leaves the screen and the
	 * object unchanged.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}
}
