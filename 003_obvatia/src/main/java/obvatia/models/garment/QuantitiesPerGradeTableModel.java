/*
 * Fills a five-column ABSDefaultTableModel with one row per StockReservationPerGrade. The
 * constructor declares the columns, and mapObjectToRow adds the values in the same order, so a
 * change to one must be mirrored in the other.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The stock of one stock definition per quality grade: grade, unique and non-unique quantity on
 * stock, and the unique and non-unique quantity reserved.
 */
public class QuantitiesPerGradeTableModel extends ABSDefaultTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

	public QuantitiesPerGradeTableModel() {
		// Column headings come from the bundle, and the declared classes match the values
		// mapObjectToRow adds: a String code, then four Longs.
		addColumn(null, res.getString("Grade"), String.class, true, null);
		addColumn(null, res.getString("colQtyUnique"), Long.class, true, null);
		addColumn(null, res.getString("colQtyNonUnique"), Long.class, true, null);
		// The reserved headings join two bundle strings with a space: the Reserved_Qty text
		// followed by the unique or non-unique text.
		addColumn(null, res.getString("Reserved_Qty") + " " + res.getString("colQtyUnique"), Long.class, true, null);
		addColumn(null, res.getString("Reserved_Qty") + " " + res.getString("colQtyNonUnique"), Long.class, true, null);
	}

	protected ArrayList mapObjectToRow(Object obj) {
		// The cast has no check, so every object passed in must be a StockReservationPerGrade.
		StockReservationPerGrade srg = (StockReservationPerGrade) obj;
		ArrayList row = new ArrayList();
		// A grade that is missing gives a null code. The four quantities are boxed as Long to
		// match their declared column classes.
		row.add(srg.getQualityGrade() == null ? null : srg.getQualityGrade().getCode());
		row.add(Long.valueOf(srg.getSumQtyUnique()));
		row.add(Long.valueOf(srg.getSumQtyNonUnique()));
		row.add(Long.valueOf(srg.getQtyUniqueReserved()));
		row.add(Long.valueOf(srg.getQtyNonUniqueReserved()));
		return row;
	}
}
