/*
 * Configures a price table that uses PriceCogTableModel and shows five fixed columns. The subclass
 * hooks supply the model and the column layout, and JABSPriceTable handles everything else. The
 * one-argument constructor passes a null price field.
 */
package obvatia.forms.garment;

import obvatia.models.garment.PriceCogTableModel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSPriceCogTable extends JABSPriceTable {

	public JABSPriceCogTable(JABSPresentationObjectGeneric parentDataEntryForm) {
		this(parentDataEntryForm,null);
	}

	public JABSPriceCogTable(JABSPresentationObjectGeneric parentDataEntryForm,JABSPriceField priceField) {
		super(parentDataEntryForm,priceField);
	}

	protected IABSTableModel initTableModel() {
		return new PriceCogTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Columns are given as model index and width, so the model's column 4 appears second at 65
		// pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(4, 65));
		tcm.addColumn(new TableColumn(1, 70));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 110));
		return tcm;
	}

}
