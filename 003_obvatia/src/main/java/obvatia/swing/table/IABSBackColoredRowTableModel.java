package obvatia.swing.table;

import java.awt.Color;

/**
 * A table model that gives each row its own background colour.
 */
public interface IABSBackColoredRowTableModel {

	Color getBackgroundColorForRow(int modelRow);
}
