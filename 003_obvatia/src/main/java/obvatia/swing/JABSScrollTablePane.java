package obvatia.swing;

import javax.swing.JScrollPane;

/**
 * Scroll pane around a grid; the presentation object registers the grid through it.
 */
public class JABSScrollTablePane extends JScrollPane {

	final JABSTable table;

	public JABSScrollTablePane(JABSTable table) {
		super(table);
		this.table = table;
	}

	public JABSTable getTable() {
		return table;
	}
}
