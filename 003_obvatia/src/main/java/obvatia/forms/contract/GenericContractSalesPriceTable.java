/*
 * Shows contract sales prices as a specialised generic price table, with selection changes sent to
 * actionSelectionChanged and an "only active" check box that refilters the field's prices. It also
 * sets the column layout and a model that shows size billing group descriptions. Saving requires
 * at least one price with volume 1 before the selected row is checked. Deletion is never blocked.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.models.customer.GenericSalesPriceTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GenericContractSalesPriceTable extends GenericPriceTable {

	protected GenericContractSalesPriceTable(JDialog f, JGenericContractPriceField field) {
		super(f, field);

		table.setNextRowOnEnter(true);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				actionSelectionChanged();
			}
		});
	}

	/**
	 * Creates the panel containing the extra add component.
	 */
	@Override
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("Prices_Res");

		// Create the panel.
		addToolPanel = new JPanel();

		// Create the check box.
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		cbOnlyShowActive.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// Reload the prices with the new filter.
				field.setOnlyActivePrice(cbOnlyShowActive.isSelected());

				// Reloads from the field's full price list after the filter flag is set, so these
				// two calls must stay in this order.
				field.setDataArray(field.allCustomerPrices);
			}
		});

		addToolPanel.add(cbOnlyShowActive);
	}

	/**
	 * Creates the column model of this table.
	 * 
	 * @return The column model.
	 */
	@Override
	public TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// View order differs from model order: model column 9 is shown third, so view and model
		// column indexes differ from that point on.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(9, 100));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 135));
		tcm.addColumn(new TableColumn(5, 150));
		tcm.addColumn(new TableColumn(6, 130));
		tcm.addColumn(new TableColumn(7, 135));
		tcm.addColumn(new TableColumn(8, 210));
		tcm.addColumn(new TableColumn(10, 150));
		return tcm;
	}

	@Override
	public IABSTableModel initTableModel(int priceType) {
		return new GenericSalesPriceTableModel(field, priceType) {
			@Override
			protected String getValueForSizeBillingGroup(GenericPrice genericprice) {
				// Returns null both for prices that are not GeneralSalesPrice and for those
				// without a size billing group.
				if (genericprice instanceof GeneralSalesPrice && ((GeneralSalesPrice) genericprice).getSizeBillingGroup() != null) {
					return ((GeneralSalesPrice) genericprice).getSizeBillingGroup().getDescription();
				}
				return null;
			}
		};
	}

	@Override
	public boolean validateRows() {

		if (field.allCustomerPrices != null
				&& !field.allCustomerPrices.isEmpty()) {
			// Searches all of the field's prices, not just the visible rows; if any has volume 1,
			// only the selected row is validated.
			if (field.allCustomerPrices.stream().filter(gp -> gp.getVolume() == 1).findAny()
					.isPresent()) {
				return super.validateRow(table.getSelectedRow());
			} else {
				JOptionPane.showMessageDialog(this, res.getString("noPriceForVolume1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				// Reloads the field after the error, discarding the pending edits.
				field.refresh();

				return false;
			}
		} else {
			// A null or empty price list passes without any checks.
			return true;
		}
	}

	private boolean checkTableRows() {

		return true; // do not check!
	}

	@Override
	public boolean validateDelete() {
		// Always true, so every delete is allowed.
		return checkTableRows();
	}

}
