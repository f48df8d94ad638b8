package obvatia.swing.table;

import java.awt.Color;

/**
 * A table model that gives each cell its own background colour.
 */
public interface IABSBackColourCellTableModel {

	Color getBackgroundColorForRowColumn(int modelRow, int modelColumn);
}
