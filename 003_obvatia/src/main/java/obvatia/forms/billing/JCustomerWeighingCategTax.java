/*
 * Edits one weighing category of a customer: an optional specific tax group, plus a table of
 * turnover groups with percentages whose running total is shown beside the tax group. The check
 * box decides whether the combo can be used and whether it is required. mapScreenToObject uses the
 * same check box to write back either the selected group or null. Every change to the turnover
 * table recomputes the total and passes it to the table's toolbar refresh. Loading goes through
 * the billing manager by ID alone, while store sends the whole current object to the contract
 * manager's generic update.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

/**
 * The specific tax group and turnover groups of one weighing category of a customer.
 */
public class JCustomerWeighingCategTax extends JABSPresentationObject {

	ABSResourceBundle res;
	JABSRedisplayField txtCustomer;
	JABSRedisplayField txtItem;
	JABSCheckBox cbSpecificTaxGroup;
	TaxGroupComboBox cmbTaxGroup;
	JABSRedisplayField txtTotal;
	CustomerWeighingCategTurnoverTable tgTable;
	/**
	 * The constructor sets this format to exactly two decimals; the separators follow the default
	 * locale.
	 */
	NumberFormat format = NumberFormat.getInstance();

	public JCustomerWeighingCategTax() {
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		setCurrentObject(new WeighingCategoryPerCustomer());
	}

	/** The sum of the percentages of the turnover groups that are not being deleted. */
	public double calculateTotal() {
		double total = 0;
		// Example: rows of 50 flagged 'I', 30 flagged ' ' and 20 flagged 'D' give 80, shown as
		// 80.00 in an English locale. An empty table gives 0.
		for (Object o : tgTable.getTableModel().getDataArray()) {
			CustomerWeighingCategTogDef def = (CustomerWeighingCategTogDef) o;
			if (def.getDbFlag() != 'D') {
				total += def.getPercentage();
			}
		}
		txtTotal.setText(format.format(total));
		return total;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		WeighingCategoryPerCustomer obj = (WeighingCategoryPerCustomer) po;
		Customer customer = (Customer) getParentObject();
		// Nothing is shown without a parent customer, because the combo is refreshed for the
		// customer's ID.
		if (customer == null) {
			return;
		}
		// The combo is refreshed before the stored group is selected, so the selection is made on
		// the refreshed list.
		cmbTaxGroup.refreshForCustomer(customer.getID());
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		// Shows only the category code, with an empty description, or both parts empty when no
		// category is set.
		txtItem.setText(obj.getWeighingCategory() == null ? "" : obj.getWeighingCategory().getCode(), "");
		TaxGroup taxGroup = obj.getTaxGroup();
		// A stored group ticks the box. No stored group leaves the box unticked and, through
		// actionSpecificTaxGroup, the combo empty.
		cbSpecificTaxGroup.setSelected(taxGroup != null);
		cmbTaxGroup.setSelectedItem(taxGroup);
		actionSpecificTaxGroup();
		tgTable.populate(obj);
		// The total is computed after the table is filled, so it reflects the loaded rows.
		calculateTotal();
	}

	protected void mapScreenToObject(PersistentObject po) {
		WeighingCategoryPerCustomer obj = (WeighingCategoryPerCustomer) po;
		// An unticked box stores no specific tax group, whatever the combo holds.
		obj.setTaxGroup(cbSpecificTaxGroup.isSelected() ? (TaxGroup) cmbTaxGroup.getSelectedItem() : null);
	}

	public PersistentObject load(long oID) throws Exception {
		// Unlike the special charge form, the parent customer's ID is not passed; only the given
		// ID is used.
		return ProxyAppServer.getInstance().getBillingMgr().getWeighingCategPerCustomerTaxDefinition(oID);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	public void create() {
	}

	public void remove() {
	}

	/** The tax group can be chosen only while a specific one is asked for. */
	protected void actionSpecificTaxGroup() {
		// Any access level other than 0 keeps the combo disabled, even while the box is ticked.
		cmbTaxGroup.setEnabled(cbSpecificTaxGroup.isSelected() && getAccessLevel() == 0);
		if (!cbSpecificTaxGroup.isSelected()) {
			// Unticking clears the choice, so ticking the box again starts from an empty combo.
			cmbTaxGroup.setSelectedItem(null);
		}
		// The combo is required only while the box is ticked.
		cmbTaxGroup.setNotNull(cbSpecificTaxGroup.isSelected());
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtItem = new JABSRedisplayField();
		txtItem.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbSpecificTaxGroup = new JABSCheckBox();
		cbSpecificTaxGroup.setText(res.getString("cbSpecificTaxGroup_Text"));
		cbSpecificTaxGroup.addActionListener(e -> actionSpecificTaxGroup());
		cmbTaxGroup = TaxGroupComboBox.createEmptyComboBox();
		cmbTaxGroup.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtTotal = new JABSRedisplayField();
		txtTotal.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		tgTable = new CustomerWeighingCategTurnoverTable(this) {
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				// Every change to the table's model updates the total shown and passes the new
				// total to the toolbar refresh.
				refreshToolBar(JCustomerWeighingCategTax.this.calculateTotal());
			}
		};
		tgTable.setPreferredSize(new Dimension(300, 200));
		ABSGridBagPanel north = new ABSGridBagPanel();
		north.addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		north.addComponent(txtCustomer, 1, 2);
		north.addComponent(new JLabel(res.getString("lblWeighingCategory_Text")), 2, 1);
		north.addComponent(txtItem, 2, 2);
		JPanel taxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		taxPanel.add(cbSpecificTaxGroup);
		taxPanel.add(cmbTaxGroup);
		taxPanel.add(new JLabel(res.getString("lblTotal_Text1")));
		taxPanel.add(txtTotal);
		taxPanel.add(new JLabel("%"));
		JPanel center = new JPanel(new BorderLayout());
		center.add(taxPanel, BorderLayout.NORTH);
		center.add(tgTable, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
	}

	protected void jbInit() {
		initialize();
	}
}
