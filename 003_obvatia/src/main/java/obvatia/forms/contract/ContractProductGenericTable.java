package obvatia.forms.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractProduct;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The products of a contract child (brand ...), chosen in the child's available products dialog;
 * the columns match that dialog.
 *
 * @param <T> the available products dialog
 * @param <P> the product rows of the child
 */
public abstract class ContractProductGenericTable<T extends JABSAvailableOptions, P extends ContractProduct & IPOChild>
		extends ContractChildComponentTable<T> {

	private static final long serialVersionUID = 1L;

	public ContractProductGenericTable(JABSPresentationObjectGeneric parentPresentationObject) {
		super(parentPresentationObject);
		setTitle(ABSResourceBundle.getBundle("ContractBrand_Res").getString("titleProducts"));
	}

	protected IABSTableModel initTableModel() {
		return new CopyContractProductsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(0, 125));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		return tcm;
	}
}
