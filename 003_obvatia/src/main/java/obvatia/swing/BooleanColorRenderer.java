/*
 * Renders Boolean cells through the inherited renderer. For the route-status-control table, it
 * paints a true cell red when the same row's flag column also holds true. Null and String values
 * are instead drawn by the table's default String renderer.
 */
package obvatia.swing;

import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.util.ABSStyleProperties;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

public class BooleanColorRenderer extends MyBooleanRenderer implements IABSColourCellRenderer {

	// tables that need a special background colouring
	public static enum MyTables {
		ROUTESTATUSCONTROL
	}

	/**
	 * Null for the no-argument constructor, which turns off the special background colouring.
	 */
	MyTables myTable = null;

	public BooleanColorRenderer() {
		super();
	}

	public BooleanColorRenderer(MyTables myTable) {
		super();
		this.myTable = myTable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing
	 * .JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Only a true value can lead to the red background; false values keep the inherited look.
		if (value != null && value instanceof Boolean) {
			if (((Boolean) value).booleanValue() == true) {

				boolean setRedBackgroundColor = false;
				// we have to color the background only in some special cases
				if (myTable != null && myTable == MyTables.ROUTESTATUSCONTROL) {
					@SuppressWarnings("rawtypes")
					ABSTableSorter sorter = (ABSTableSorter) table.getModel();
					Object myDnNotAssignedRedBackgroundValue = sorter.getValueAt(row, 88); // that is the column
																							// DN_NOT_ASSIGNED in the
																							// RouteStatusControl
					if (myDnNotAssignedRedBackgroundValue instanceof Boolean) {
						if (((Boolean) myDnNotAssignedRedBackgroundValue).booleanValue() == true) {
							setRedBackgroundColor = true;
						}
					}
				}
				if (setRedBackgroundColor == true)
					comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			}
		}
		// This check runs after the colouring, so for null or String values the component from the
		// parent renderer is discarded.
		if (value == null || value instanceof String) {
			JComponent stringComp = (JComponent) table.getDefaultRenderer(String.class)
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			return stringComp;
		}
		return comp;
	}
}
