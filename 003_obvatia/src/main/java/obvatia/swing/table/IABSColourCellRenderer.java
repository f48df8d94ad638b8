package obvatia.swing.table;

/**
 * A cell renderer that paints its own background colours, so the grid's alternating row colours
 * are not applied to its cells.
 */
public interface IABSColourCellRenderer {
}
