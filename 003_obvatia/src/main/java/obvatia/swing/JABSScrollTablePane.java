package obvatia.swing;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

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

	/**
	 * The footer line of a grid belongs to the enclosing JABSTablePanel: null takes it away, and
	 * that is the only value the grids pass.
	 */
	public void setColumnFooterView(Component view) {
		JABSTablePanel panel = (JABSTablePanel) SwingUtilities.getAncestorOfClass(JABSTablePanel.class, this);
		if (panel != null && view == null) {
			panel.removeFooter();
		}
	}
}
