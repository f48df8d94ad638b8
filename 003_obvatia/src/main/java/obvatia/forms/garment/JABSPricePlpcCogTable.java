/*
 * Configures a price table backed by PricePlpcCogTableModel through the model and column-layout
 * hooks of JABSPriceTable. The one-argument constructor delegates with a null price field, and the
 * layout matches the other five-column price table.
 */
package obvatia.forms.garment;

import obvatia.models.garment.PricePlpcCogTableModel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSPricePlpcCogTable extends JABSPriceTable {

	public JABSPricePlpcCogTable(JABSPresentationObjectGeneric parentDataEntryForm) {
		this(parentDataEntryForm,null);
	}

	public JABSPricePlpcCogTable(JABSPresentationObjectGeneric parentDataEntryForm,JABSPriceField priceField) {
		super(parentDataEntryForm,priceField);
	}

	protected IABSTableModel initTableModel() {
		return new PricePlpcCogTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Each column gives a model index and a width; the display order is model columns 0, 4, 1,
		// 2 and 3.
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(4, 65));
		tcm.addColumn(new TableColumn(1, 70));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 110));
		return tcm;
	}

}
