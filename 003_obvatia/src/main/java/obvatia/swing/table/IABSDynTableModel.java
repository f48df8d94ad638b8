package obvatia.swing.table;

/**
 * A table model whose cells of one column may hold values of different classes; each cell is
 * shown and edited as its own class.
 */
public interface IABSDynTableModel {

	/** @return the class of the value in the cell of the model */
	Class getCellClass(int row, int col);
}
