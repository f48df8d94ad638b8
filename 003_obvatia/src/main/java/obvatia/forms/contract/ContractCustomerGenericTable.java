package obvatia.forms.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.ContractCustomersTableModel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The customers of a contract child (brand, QM group ...), chosen in the child's available
 * customers dialog; the columns match that dialog.
 *
 * @param <T> the available customers dialog
 * @param <P> the customer rows of the child
 */
public abstract class ContractCustomerGenericTable<T extends JABSAvailableOptions, P extends ContractCustomer & IPOChild>
		extends ContractChildComponentTable<T> {

	private static final long serialVersionUID = 1L;

	public ContractCustomerGenericTable(JABSPresentationObjectGeneric parentPresentationObject) {
		super(parentPresentationObject);
		setTitle(ABSResourceBundle.getBundle("ContractBrand_Res").getString("titleCustomers"));
	}

	protected IABSTableModel initTableModel() {
		return new ContractCustomersTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 130));
		tcm.addColumn(new TableColumn(1, 130));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(6, 180));
		return tcm;
	}

	/** Takes the row of a customer that moved to another child off this table. */
	public void removeObj(P customer, int modelRow) {
		if (modelRow >= 0 && modelRow < getTableModel().getRowCount()
				&& getTableModel().getObjectAt(modelRow) == customer) {
			getTableModel().removeRow(modelRow);
		} else {
			getTableModel().getDataArray().remove(customer);
			getTableModel().setDataArray(getTableModel().getDataArray());
		}
	}
}
