package obvatia.forms.customer;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

/**
 * Combo box of the benchmark categories of cost centers: code and description.
 */
public class BenchmarkCategoryComboBox extends JABSComboBox {

	private BenchmarkCategoryComboModel model;

	private BenchmarkCategoryComboBox(BenchmarkCategoryComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of all benchmark categories
	 */
	public static BenchmarkCategoryComboBox createComboBox() {
		BenchmarkCategoryComboBox cmb = new BenchmarkCategoryComboBox(new BenchmarkCategoryComboModel());
		cmb.refresh();
		return cmb;
	}

	/**
	 * Lists all benchmark categories.
	 */
	public void refresh() {
		try {
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, BenchmarkCategory.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	/**
	 * Model of the combo: benchmark category code and description.
	 */
	public static final class BenchmarkCategoryComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof BenchmarkCategory)) {
				return null;
			}
			switch (col) {
				case 0:
					return ((BenchmarkCategory) obj).getCode();
				case 1:
					return ((BenchmarkCategory) obj).getDescription();
				default:
					return null;
			}
		}

		public Class getColumnClass(int col) {
			return String.class;
		}
	}
}
