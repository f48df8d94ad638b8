package obvatia.swing.table;

/**
 * A table model whose rows can be inactive; inactive rows are shown differently.
 */
public interface IABSActiveRowTableModel {

	/** @param row the row of the model */
	boolean isRowActive(int row);
}
