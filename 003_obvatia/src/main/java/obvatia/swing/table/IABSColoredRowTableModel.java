package obvatia.swing.table;

import java.awt.Color;

/**
 * A table model that gives each row its own text colour.
 */
public interface IABSColoredRowTableModel {

	/** @return the text colour of the row, null for the default */
	Color getForegroundColorForRow(int modelRow);
}
