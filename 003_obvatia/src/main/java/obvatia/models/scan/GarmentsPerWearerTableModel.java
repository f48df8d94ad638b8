/*
 * Fills an eighteen-column table from a mixed list of UniqueItem, NonUniqueItem and RaggedItem
 * rows. getValueAt picks a valueOf overload by the row's type. Each overload handles the columns
 * its item type has and passes every other column to the shared product, size and finishing method
 * lookup, which answers only columns 1 to 3. Columns 8 to 11, 15 and 16 therefore have no header
 * and never a value. modifications() reduces the modifications to nothing, one code or a list, so
 * column 6 holds either a String or a List.
 */
package obvatia.models.scan;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Table model of a wearer's garments as ScanMgr.getGarmentsPerWearer gives them: garments with an ID code
 * (UniqueItemNonPool), garments without (NonUniqueItem, with their wearer inventory line) and ragged garments
 * (RaggedItem). Columns: ID code, product, size, finishing method, status, stay, modifications (6: one modification's
 * code, or the list of them for GarmentPerWearerTable's ModificationCellRenderer), flags (7: the Flag list for the
 * MultipleFlagCellRenderer), issue date (12), washes (13), repairs (14) and last scan (17, for the LastScanCellRenderer).
 */
public class GarmentsPerWearerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentsPerWearer_Res");

	@Override
	public int getColumnCount() {
		return 18;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colIDCode");
		case 1:
			return res.getString("colProduct");
		case 2:
			return res.getString("colSize");
		case 3:
			return res.getString("colFinishingMethod");
		case 4:
			return res.getString("colStatus");
		case 5:
			return res.getString("colStay");
		case 6:
			return res.getString("lblModification");
		case 7:
			return res.getString("colFlags");
		case 12:
			return res.getString("colIssueDate");
		case 13:
			return res.getString("colWashes");
		case 14:
			return res.getString("colRepairs");
		case 17:
			return res.getString("colLastScanDate");
		default:
			return "";
		}
	}

	/**
	 * Columns 6 and 7 are Object because their cells hold a String or a List; columns without a
	 * header fall to String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 6:
		case 7:
			return Object.class;
		case 12:
			return Date.class;
		case 13:
		case 14:
			return Integer.class;
		case 17:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows of any other type, and null rows, give an empty row.
		Object item = getObjectAt(row);
		if (item instanceof UniqueItem) {
			return valueOf((UniqueItem) item, col);
		} else if (item instanceof NonUniqueItem) {
			return valueOf((NonUniqueItem) item, col);
		} else if (item instanceof RaggedItem) {
			return valueOf((RaggedItem) item, col);
		}
		return null;
	}

	/**
	 * The issue date comes from the item's fixed info and is null when there is none; all other
	 * columns 0 and 4 to 17 are read from the item itself.
	 */
	private Object valueOf(UniqueItem item, int col) {
		switch (col) {
		case 0:
			return item.getPrimaryID();
		case 4:
			return text(item.getStatus());
		case 5:
			return text(item.getStay());
		case 6:
			return modifications(item.getAllUniqueItemModifications());
		case 7:
			// The item's flag collection is handed whole to the flag renderer.
			return item.getAllUniqueItemFlags();
		case 12:
			return item.getUniqueItemFixedInfo() == null ? null : item.getUniqueItemFixedInfo().getLastIssueDate();
		case 13:
			return item.getWashesTotal();
		case 14:
			return item.getRepairsTotal();
		case 17:
			return item.getLastScanDate();
		default:
			return valueOf(item.getProduct(), item.getSizeDefinition(), item.getFinishingMethod(), col);
		}
	}

	/**
	 * A NonUniqueItem shows no ID, status, stay, totals or scan date, so columns 0, 4, 5, 13, 14
	 * and 17 are empty. Its product, size, finishing method and modifications come from its wearer
	 * inventory line, and all of them are empty when there is no line.
	 */
	private Object valueOf(NonUniqueItem item, int col) {
		WearerInventory wi = item.getWearerInventory();
		switch (col) {
		case 6:
			return wi == null ? null : modifications(wi.getAllModifications());
		case 7:
			// A single flag is wrapped in a one-element list, so column 7 has the same list shape
			// as for unique items.
			return item.getFlag() == null ? null : Collections.singletonList(item.getFlag());
		case 12:
			return item.getIssueDate();
		default:
			return wi == null ? null : valueOf(wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod(), col);
		}
	}

	/**
	 * A RaggedItem has no stay, so column 5 is empty, and its last scan column shows the rag
	 * timestamp.
	 */
	private Object valueOf(RaggedItem item, int col) {
		switch (col) {
		case 0:
			return item.getPrimaryID();
		case 4:
			return text(item.getStatus());
		case 6: {
			// The three modification slots are collected with empty ones skipped. With slots 1 and
			// 3 set, the list has two entries and the cell gets the list; with only slot 2 set,
			// the cell gets that modification's code.
			ArrayList<Modification> modifications = new ArrayList<Modification>();
			for (Modification modification : new Modification[] { item.getModification1(), item.getModification2(), item.getModification3() })
				if (modification != null)
					modifications.add(modification);
			return modifications(modifications);
		}
		case 12:
			return item.getLastIssueDate();
		case 13:
			return item.getWashesTotal();
		case 14:
			return item.getRepairsTotal();
		case 17:
			return item.getRagTimestamp();
		default:
			return valueOf(item.getProduct(), item.getSizeDefinition(), item.getFinishingMethod(), col);
		}
	}

	/** @return the product's description (1), the size's code (2) or the finishing method's code (3) */
	private static Object valueOf(Product product, SizeDefinition size, FinishingMethod finishingMethod, int col) {
		switch (col) {
		case 1:
			return descriptionOf(product);
		case 2:
			// A missing size or finishing method gives an empty cell; a null product is passed to
			// descriptionOf as it is.
			return size == null ? null : size.getCode();
		case 3:
			return finishingMethod == null ? null : finishingMethod.getCode();
		default:
			return null;
		}
	}

	/** @return none, the code of the one modification, or the list of them */
	private static Object modifications(Collection<?> modifications) {
		if (modifications == null || modifications.isEmpty()) {
			return null;
		}
		// With exactly one element, the cast assumes it is a Modification. With more, the cell
		// gets a new ArrayList holding the same elements.
		return modifications.size() == 1 ? ((Modification) modifications.iterator().next()).getCode() : new ArrayList<Object>(modifications);
	}

	/** @return the description of a status or stay in the user's language, else its own description */
	private static String text(PersistentObjectDesc po) {
		// When descriptionOf gives null, a Status or a Stay falls back to its own
		// getDescription(); any other type keeps the null.
		String description = descriptionOf(po);
		if (description == null && po instanceof Status) {
			return ((Status) po).getDescription();
		}
		return description == null && po instanceof Stay ? ((Stay) po).getDescription() : description;
	}
}
