package obvatia.models.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Outstanding delivery variations offered for adding to a delivery note. Rows are lists: the hidden
 * columns 0 to 3 hold the variation, product, size and finishing method IDs, column 4 is the mark
 * the user sets. Rows whose ID is in the selected list come in marked.
 */
public class DeliveryNoteOutstandingVariationsTableModel extends ABSEditableTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
	private ArrayList columnSelected = new ArrayList();

	public DeliveryNoteOutstandingVariationsTableModel() {
		addColumn("COLUMN_0", "ID", Long.class, false, false);
		addColumn("COLUMN_1", "product_id", Long.class, false, false);
		addColumn("COLUMN_2", "size_id", Long.class, false, false);
		addColumn("COLUMN_3", "fin_id", Long.class, false, false);
		addColumn("COLUMN_4", "", Boolean.class, true, true);
		addColumn("COLUMN_5", res.getString("Code"), String.class, false, true);
		addColumn("COLUMN_6", res.getString("Description"), String.class, false, true);
		addColumn("COLUMN_7", res.getString("Size_Code"), String.class, false, true);
		addColumn("COLUMN_8", res.getString("Fin_Method"), String.class, false, true);
		addColumn("COLUMN_9", res.getString("DeliveryDate"), Date.class, false, true);
		addColumn("COLUMN_10", res.getString("Quantity"), Integer.class, false, true);
		addColumn("COLUMN_11", res.getString("Reference"), String.class, false, true);
	}

	/** The IDs of the variations marked before the rows were loaded. */
	public void setColumnSelected(ArrayList columnSelected) {
		this.columnSelected = columnSelected == null ? new ArrayList() : columnSelected;
	}

	protected ArrayList mapObjectToRow(Object obj) {
		DeliveryVariations dv = (DeliveryVariations) obj;
		ArrayList<Object> row = new ArrayList<Object>(12);
		row.add(Long.valueOf(dv.getID()));
		row.add(dv.getProduct() == null ? null : Long.valueOf(dv.getProduct().getID()));
		row.add(dv.getSizeDefinition() == null ? null : Long.valueOf(dv.getSizeDefinition().getID()));
		row.add(dv.getFinishingMethod() == null ? null : Long.valueOf(dv.getFinishingMethod().getID()));
		row.add(Boolean.valueOf(columnSelected.contains(Long.valueOf(dv.getID()))));
		row.add(dv.getProduct() == null ? null : dv.getProduct().getCode());
		row.add(dv.getProduct() == null || dv.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
				: dv.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		row.add(dv.getSizeDefinition() == null ? null : dv.getSizeDefinition().getCode());
		row.add(dv.getFinishingMethod() == null ? null : dv.getFinishingMethod().getCode());
		row.add(dv.getDeliveryDate());
		row.add(Integer.valueOf(dv.getAmount()));
		row.add(dv.getReference());
		return row;
	}
}
