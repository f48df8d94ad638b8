package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The garments of a wearer: the customer and the wearer (employment) are chosen at the top and
 * the wearer's garments are listed below; the garment selected is the current unique item.
 */
public class JGarmentsPerWearer extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	public JABSCustomerSearchField srfCustomer;
	public JABSWearerEmploymentSearchField srfWearer;
	private GarmentPerWearerTable garmentsTable;
	private Object currentUniqueItem;

	public JGarmentsPerWearer() {
		super();
	}

	@Override
	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentsPerWearer_Res");
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.addActionListener(e -> customerSelected());
		srfWearer = new JABSWearerEmploymentSearchField();
		srfWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfWearer.addActionListener(e -> wearerSelected());
		garmentsTable = new GarmentPerWearerTable(this);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		panel.addComponent(srfCustomer, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblWearer")), 2, 1);
		panel.addComponent(srfWearer, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(garmentsTable, BorderLayout.CENTER);
	}

	/** Limits the wearers to those of the customer chosen. */
	public void customerSelected() {
		srfWearer.setCustomerToFilterFor((Customer) srfCustomer.getPersistentObject());
	}

	/** Lists the garments of the wearer chosen; none without a wearer. */
	public void wearerSelected() {
		WearerEmployment employment = (WearerEmployment) srfWearer.getPersistentObject();
		currentUniqueItem = null;
		Wearer wearer = employment == null ? null : employment.getWearer();
		setCurrentObject(wearer);
		if (employment != null) {
			garmentsTable.setEmploymentNr(employment.getSequenceNumber());
		}
		garmentsTable.populate();
	}

	/** Limits the garments to one inventory line of the given employment. */
	public void setWearerInventory(WearerInventory wearerInventory, int selectedEmployment) {
		garmentsTable.setWearerInventory(wearerInventory);
		garmentsTable.setEmploymentNr((short) selectedEmployment);
	}

	/** Takes the garment selected in the table as the current one. */
	public void actionGarmentsSelectionChanged() {
		int row = garmentsTable.getTable().getSelectedRow();
		currentUniqueItem = row < 0 ? null
				: garmentsTable.getTableModel().getObjectAt(garmentsTable.getTable().convertViewRowToModelRow(row));
	}

	/** @return the garment selected: a unique item or a non-unique item; null without selection */
	public Object getCurrentUniqueItem() {
		return currentUniqueItem;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}
}
