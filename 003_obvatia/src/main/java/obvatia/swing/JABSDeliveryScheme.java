/*
 * Shows and edits one amount per week for 53 weeks as a grid, with one column per week. The data
 * table has ten bar rows, a week-number row and a scheme row. The row header table labels those
 * same twelve rows beside it. Every edit goes through setAmountPerWeek, whether it comes from a
 * mouse click on the grid, a toolbar button or an Alt+arrow key. That method writes the shared
 * amountPerWeek array, refreshes the affected cells and fires a "text" property change. In bar
 * mode the amount shows as a column of filled cells up to 10. In scheme mode only an on/off mark
 * per week shows.
 */
package obvatia.swing;

import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/** Display and edit the delivery scheme
 *
 */
public class JABSDeliveryScheme extends ABSGridBagPanel implements ABSDataEntryField {
	/**
	 * Resource bundle supplying every label, tooltip and error message text.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res");

	public static final Color WEEK_BACKGROUND = Color.black;
	public static final Color WEEK_FOREGROUND = Color.white;
	public static final Color WEEK_SCHEME_ON_BACKGROUND = new Color(0,195,0);
	public static final Color WEEK_SCHEME_OFF_BACKGROUND = new Color(195,0,0);
	public static final Color WEEK_SCHEME_FOREGROUND = Color.black;
	public static final char CHAR_SCHEME_ON = '+';
	public static final char CHAR_SCHEME_OFF = '-';
	public static final Color BAR_ON_BACKGROUND = new Color(0,0,195);
	public static final Color BAR_OFF_BACKGROUND = Color.white;

	/**
	 * Pixel heights for the ten bar rows, the week-number row and the scheme row, applied
	 * identically to both tables so their rows line up.
	 */
	public static final int BAR_HEIGHT = 25;
	public static final int WEEK_HEIGHT = 20;
	public static final int SCHEME_HEIGHT = 20;
	/**
	 * Also fixes the row layout: (53 - 1) / 5 = 10, so rows 0-9 are bars, row 10 shows week
	 * numbers and row 11 is the scheme row.
	 */
	public static final int NUMBER_OF_WEEKS = 53;

	/**
	 * Starts true so that the constructor's setBarMode(false) sees a change and runs its refresh
	 * and button-disabling code.
	 */
	private boolean barMode = true;
	/**
	 * Index 0 holds week 1; the public accessors take 1-based weeks and subtract one.
	 */
	private int[] amountPerWeek = new int[NUMBER_OF_WEEKS];
	private JTable tableRowHeaders;
	private JTable tableData;
	private JABSScrollableToolBar toolBar;
	private JABSButton btnDecreaseAll;
	private JABSButton btnIncreaseAll;
	private JABSButton btnShiftLeft;
	private JABSButton btnShiftRight;
	/**
	 * Lets the inner listener and action classes call isEnabled and firePropertyChange on the
	 * panel itself.
	 */
	private JABSDeliveryScheme myInstance;

	/** Create a new delivery scheme
	 *
	 */
	public JABSDeliveryScheme() {
		for (int i=0; i<NUMBER_OF_WEEKS; i++)
			amountPerWeek[i] = 0;
		// The toolbar and tables must exist before setBarMode runs, because it refreshes tableData
		// and toggles the buttons.
		createToolBar();
		jbInit();
		setBarMode(false);
		myInstance = this;
	}

	/** Set the control enabled or disable, update the enabled state of the toolbar too
	 * @param enabled true to set the bean enabled, false to disable it
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Increase-all and decrease-all only make sense in bar mode, so they stay disabled in
		// scheme mode even when the panel is enabled.
		btnIncreaseAll.setEnabled(enabled && barMode);
		btnDecreaseAll.setEnabled(enabled && barMode);
		btnShiftLeft.setEnabled(enabled);
		btnShiftRight.setEnabled(enabled);
	}

	/** Set the bar mode or scheme mode
	 * @param barMode true to set bar mode, false to set scheme mode
	 */
	public void setBarMode(boolean barMode) {
		if (this.barMode != barMode) {
			this.barMode = barMode;
			// Column -1 means all columns, so all twelve rows of every week are repainted, since
			// the model's values and the renderer's output depend on the mode.
			tableData.tableChanged(new TableModelEvent(tableData.getModel(), 0, 11, -1, TableModelEvent.UPDATE));
			btnIncreaseAll.setEnabled(isEnabled() && barMode);
			btnDecreaseAll.setEnabled(isEnabled() && barMode);
		}
	}

	/** Get the state of the bar mode
	 * @return true if the bar mode is selected
	 */
	public boolean isBarMode() {
		return barMode;
	}

	/** Get the amount for week [1;53]
	 * @param week the week to get the value for
	 * @return the amount for 'week'
	 * @throws IllegalArgumentException if 'week' is not in the range [1;53]
	 */
	public int getAmountPerWeek(int week) {
		// Weeks are 1-based; 0 or 54 is rejected before the array is indexed.
		if ((week < 1) || (week > NUMBER_OF_WEEKS))
			throw new IllegalArgumentException(res.getString("msgWeek_should_be "));
		return amountPerWeek[week - 1];
	}

	/** Set the amount for week [1;53]
	 * @param week the week to set the value for
	 * @param amount the new amount for this week
	 * @throws IllegalArgumentException if 'week' is not in the range [1;53] or if 'amount' is not in the range [0;...]
	 */
	public void setAmountPerWeek(int week, int amount) {
		if ((week < 1) || (week > NUMBER_OF_WEEKS))
			throw new IllegalArgumentException(res.getString("msgWeek_should_be "));
		// Only negatives are rejected; this method sets no upper limit, unlike addAmountPerWeek.
		if (amount < 0)
			throw new IllegalArgumentException(res.getString("msgAmount_should_be "));
		amountPerWeek[week - 1] = amount;
		// Bar mode repaints rows 0-9 of that week's column, where the bar height changes; scheme
		// mode repaints only row 11, the on/off mark.
		if (barMode)
			tableData.tableChanged(new TableModelEvent(tableData.getModel(), 0, 9, week - 1, TableModelEvent.UPDATE));
		else
			tableData.tableChanged(new TableModelEvent(tableData.getModel(), 11, 11, week - 1, TableModelEvent.UPDATE));
		// The old and new values differ, so a property change listener is notified on every set,
		// even when the amount did not change.
		firePropertyChange("text", true, false);
	}

	/** Adds the amount for week [1;53], the result is kept in the range [0;10]
	 * @param week the week to set the value for
	 * @param amountToAdd the new quantity to add
	 * @throws IllegalArgumentException if 'week' is not in the range [1;53]
	 */
	public void addAmountPerWeek(int week, int amountToAdd) {
		int currentAmount;

		// Clamps to [0;10], the range the ten bar rows can show. For example 9 + 3 gives 12, which
		// is stored as 10, and 0 - 1 gives -1, which is stored as 0.
		currentAmount = getAmountPerWeek(week) + amountToAdd;
		if (currentAmount < 0)
			currentAmount = 0;
		if (currentAmount > 10)
			currentAmount = 10;
		setAmountPerWeek(week, currentAmount);
	}

	/** Create the toolbar with increase/decrease all amount per week and shift buttons
	 */
	private void createToolBar() {
		AbstractAction actionDecrease;
		AbstractAction actionIncrease;
		AbstractAction actionShiftLeft;
		AbstractAction actionShiftRight;
		ArrayList buttons;

		actionDecrease = new ActionUpdate(false);
		btnDecreaseAll = new JABSButton(true);
		btnDecreaseAll.setText(res.getString("btnDecreaseAll_Text"));
		btnDecreaseAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnAllDownD.gif"));
		btnDecreaseAll.setToolTipText(res.getString("btnDecreaseAll_ToolTipText"));
		// The key binding fires on release of Alt+Down while any component of the window has
		// focus; the same action also serves button clicks through the action listener.
		btnDecreaseAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,KeyEvent.ALT_MASK,true),"decrease");
		btnDecreaseAll.getActionMap().put("decrease",actionDecrease);
		btnDecreaseAll.addActionListener(actionDecrease);

		actionIncrease = new ActionUpdate(true);
		btnIncreaseAll = new JABSButton(true);
		btnIncreaseAll.setText(res.getString("btnIncreaseAll_Text"));
		btnIncreaseAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnAllUpD.gif"));
		btnIncreaseAll.setToolTipText(res.getString("btnIncreaseAll_ToolTipText"));
		btnIncreaseAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,KeyEvent.ALT_MASK,true),"increase");
		btnIncreaseAll.getActionMap().put("increase",actionIncrease);
		btnIncreaseAll.addActionListener(actionIncrease);

		actionShiftLeft = new ActionShift(true);
		btnShiftLeft = new JABSButton(true);
		btnShiftLeft.setText(res.getString("btnShiftLeft_Text"));
		btnShiftLeft.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnShiftLeftA.gif"));
		btnShiftLeft.setToolTipText(res.getString("btnShiftLeft_ToolTipText"));
		btnShiftLeft.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyEvent.ALT_MASK,true),"left");
		btnShiftLeft.getActionMap().put("left",actionShiftLeft);
		btnShiftLeft.addActionListener(actionShiftLeft);

		actionShiftRight = new ActionShift(false);
		btnShiftRight = new JABSButton(true);
		btnShiftRight.setText(res.getString("btnShiftRight_Text"));
		btnShiftRight.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnShiftRightA.gif"));
		btnShiftRight.setToolTipText(res.getString("btnShiftRight_ToolTipText"));
		btnShiftRight.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,KeyEvent.ALT_MASK,true),"right");
		btnShiftRight.getActionMap().put("right",actionShiftRight);
		btnShiftRight.addActionListener(actionShiftRight);

		buttons = new ArrayList();
		buttons.add(btnDecreaseAll);
		buttons.add(btnIncreaseAll);
		buttons.add(btnShiftLeft);
		buttons.add(btnShiftRight);

		// The four buttons are handed over in this order, which is their order on the toolbar.
		toolBar = new JABSScrollableToolBar(buttons);
	}

	/** Initialize and add the components in this panel
	 */
	private void jbInit() {
		tableRowHeaders = new JTable(new MyRowHeadersTableModel());
		tableRowHeaders.setRowSelectionAllowed(false);
		tableRowHeaders.setColumnSelectionAllowed(false);
		tableRowHeaders.setShowGrid(false);
		tableRowHeaders.setOpaque(false);
		// Rows 0 to 9 get the taller bar height; the same three height steps are repeated for
		// tableData so both tables stay aligned.
		for (int i=0; i<(NUMBER_OF_WEEKS - 1) / 5; i++)
			tableRowHeaders.setRowHeight(i, BAR_HEIGHT);
		tableRowHeaders.setRowHeight((NUMBER_OF_WEEKS - 1) / 5 ,WEEK_HEIGHT);
		tableRowHeaders.setRowHeight((NUMBER_OF_WEEKS - 1) / 5 + 1,SCHEME_HEIGHT);
		tableRowHeaders.setBackground(UIManager.getColor("JPanel.background"));
		tableRowHeaders.setDefaultRenderer(String.class,new MyRowHeaderTableCellRenderer());
		Enumeration columnEnum = tableRowHeaders.getColumnModel().getColumns();
		while (columnEnum.hasMoreElements()) {
			TableColumn tc = (TableColumn)columnEnum.nextElement();
			// Every column of the header table (it has one) is 45 pixels wide.
			tc.setPreferredWidth(45);
		}

		tableData = new JTable(new MyDataTableModel());
		tableData.setRowSelectionAllowed(false);
		tableData.setColumnSelectionAllowed(false);
		tableData.setShowHorizontalLines(false);
		for (int i=0; i<(NUMBER_OF_WEEKS - 1) / 5; i++)
			tableData.setRowHeight(i, BAR_HEIGHT);
		tableData.setRowHeight((NUMBER_OF_WEEKS - 1) / 5 ,WEEK_HEIGHT);
		tableData.setRowHeight((NUMBER_OF_WEEKS - 1) / 5 + 1,SCHEME_HEIGHT);
		tableData.setDefaultRenderer(Object.class, new MyDataTableCellRenderer());
		tableData.setFont(new Font("Small Font", Font.PLAIN, 9));
		columnEnum = tableData.getColumnModel().getColumns();
		while (columnEnum.hasMoreElements()) {
			TableColumn tc = (TableColumn)columnEnum.nextElement();
			// Each of the 53 week columns is fixed at 13 pixels, because min, preferred and max
			// widths are all equal.
			tc.setPreferredWidth(13);
			tc.setMinWidth(13);
			tc.setMaxWidth(13);
		}
		// All cell editing happens through this click listener; the model has no editable cells.
		tableData.addMouseListener(new MyMouseListener());
		tableData.setBorder(BorderFactory.createLineBorder(Color.gray,1));

		addComponent(tableRowHeaders, 1, 1);
		addFilledComponent(tableData, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		// The row header table and the data table go into the grid bag layout, with the data table
		// stretching horizontally and the toolbar anchored to the east.
		addAnchoredComponent(toolBar, 2, 1, 2, 1, GridBagConstraints.EAST);
	}

	/** The row header cell renderer class
	 */
	private class MyRowHeaderTableCellRenderer extends DefaultTableCellRenderer {
		public MyRowHeaderTableCellRenderer() {
			super();
			setHorizontalAlignment(RIGHT);
			setOpaque(false);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Forces the selected and focused flags to false, so header cells never draw selection
			// or focus.
			return super.getTableCellRendererComponent(table, value, false, false, row, column);
		}
	}

	/** The data table cell renderer class
	 */
	private class MyDataTableCellRenderer extends DefaultTableCellRenderer {
		public MyDataTableCellRenderer() {
			super();
			setHorizontalAlignment(CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String str;

			// In bar mode every cell of a column shows that week's number and amount as a tooltip;
			// scheme mode shows none.
			if (barMode)
				setToolTipText(res.getString("Week_ToolTipText") + String.valueOf(column + 1) + res.getString("_Amount_ToolTipText") + amountPerWeek[column]);
			else
				setToolTipText(null);

			if (row == (NUMBER_OF_WEEKS - 1) / 5) {
				setBackground(WEEK_BACKGROUND);
				setForeground(WEEK_FOREGROUND);
				// The model value is ignored here and the 1-based week number is painted instead,
				// white on black.
				return super.getTableCellRendererComponent(table, String.valueOf(column + 1), false, false, row, column);
			}
			if (row == (NUMBER_OF_WEEKS - 1) / 5 + 1) {
				if (barMode) {
					// In bar mode the scheme row ignores its value and always shows the off mark
					// on the panel background.
					setBackground(UIManager.getColor("JPanel.background"));
					str = String.valueOf(CHAR_SCHEME_OFF);
				}
				else {
					setBackground(value.equals(Boolean.TRUE) ? WEEK_SCHEME_ON_BACKGROUND : WEEK_SCHEME_OFF_BACKGROUND);
					str = String.valueOf(value.equals(Boolean.TRUE) ? CHAR_SCHEME_ON : CHAR_SCHEME_OFF);
				}
				setForeground(table.getForeground());
				return super.getTableCellRendererComponent(table, str, false, false, row, column);
			}

			// Bar cells show no text, only colour: blue when the model says the level is reached,
			// otherwise white.
			setBackground(value.equals(Boolean.TRUE) ? BAR_ON_BACKGROUND : BAR_OFF_BACKGROUND);
			return super.getTableCellRendererComponent(table, " ", false, false, row, column);
		}
	}

	/** The row header table model class
	 */
	private class MyRowHeadersTableModel extends AbstractTableModel {
		private String[] rowHeaders = new String[12];

		public MyRowHeadersTableModel() {
			super();
			for (int i=0; i<10; i++)
				rowHeaders[i] = String.valueOf(10 - i) + "-";
			rowHeaders[10] = res.getString("txtWeek   ");
			rowHeaders[11] = res.getString("txtScheme ");
		}

		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return 12;
		}

		public Object getValueAt(int row, int col) {
			return rowHeaders[row];
		}

		public Class getColumnClass(int col) {
			return String.class;
		}
	}

	/** The data table model class
	 */
	private class MyDataTableModel extends AbstractTableModel {
		public MyDataTableModel() {
			super();
		}

		public int getColumnCount() {
			return NUMBER_OF_WEEKS;
		}

		public int getRowCount() {
			return 12;
		}

		/**
		 * Returns Boolean for every cell. The week row is always TRUE, and the scheme row is TRUE
		 * for any non-zero amount. Bar row r is TRUE when amount >= 10 - r. For example, amount 3
		 * lights rows 7, 8 and 9, while row 0 needs 10.
		 */
		public Object getValueAt(int row, int col) {
			if (row == (NUMBER_OF_WEEKS - 1) / 5)
				return Boolean.TRUE;
			if (row == (NUMBER_OF_WEEKS - 1) / 5 + 1)
				return amountPerWeek[col] != 0 ? Boolean.TRUE : Boolean.FALSE;
			if (barMode)
				return amountPerWeek[col] >= 10 - row ? Boolean.TRUE : Boolean.FALSE;
			else
				return Boolean.FALSE;
		}

		public Class getColumnClass(int col) {
			return Object.class;
		}
	}

	/** Handle mouse click on the data table
	 */
	private class MyMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			int week;
			int row;

			if (!myInstance.isEnabled())
				return;
			// columnAtPoint returns -1 outside any column, which becomes week 0 and ends the
			// handling.
			week = tableData.columnAtPoint(e.getPoint()) + 1;
			if (week < 1)
				return;
			row = tableData.rowAtPoint(e.getPoint());
			if (row == (NUMBER_OF_WEEKS - 1) / 5) {
				// Clicking a week number with the left button fills that week to 10, while any
				// other button empties it.
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					setAmountPerWeek(week, 10);
				else
					setAmountPerWeek(week, 0);
			}
			// In bar mode a left click on any bar row adds 1 and a right click subtracts 1,
			// clamped to [0;10]. The row clicked does not matter, only the column.
			if (barMode && (row >= 0) && (row <= (NUMBER_OF_WEEKS - 1) / 5 - 1)) { // modify amount in bar line mode
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					addAmountPerWeek(week, 1);
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
					addAmountPerWeek(week, -1);
			}
			// In scheme mode a left click on the scheme row turns the week on with amount 1, and a
			// right click turns it off with 0.
			if (!barMode && (row == (NUMBER_OF_WEEKS - 1) / 5 + 1)) { // modify amount in scheme mode
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					setAmountPerWeek(week, 1);
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
					setAmountPerWeek(week, 0);
			}
		}
	}

	/** Action used by btnShiftLeft and btnShiftRight
	 */
	private class ActionShift extends AbstractAction {
		private boolean left;

		public ActionShift(boolean left) {
			this.left = left;
		}

		public void actionPerformed(ActionEvent e) {
			int savAmount;
			int i;

			// Rotates the weeks cyclically. Shifting left moves week 1's amount to week 53, and
			// shifting right moves week 53's amount to week 1, so nothing is lost.
			if (left) {
				savAmount = amountPerWeek[0];
				for (i=0; i<NUMBER_OF_WEEKS - 1; i++)
					amountPerWeek[i] = amountPerWeek[i + 1];
				amountPerWeek[NUMBER_OF_WEEKS - 1] = savAmount;
			}
			else {
				savAmount = amountPerWeek[NUMBER_OF_WEEKS - 1];
				for (i=NUMBER_OF_WEEKS - 1; i>0; i--)
					amountPerWeek[i] = amountPerWeek[i - 1];
				amountPerWeek[0] = savAmount;
			}
			// The array is written directly here, so the full-table refresh and property change
			// are fired by hand instead of through setAmountPerWeek.
			tableData.tableChanged(new TableModelEvent(tableData.getModel(), 0, 11, -1, TableModelEvent.UPDATE));
			myInstance.firePropertyChange("text", true, false);
		}
	}

	/** Action used by btnDecreaseAll and btnIncreaseAll
	 */
	private class ActionUpdate extends AbstractAction {
		private boolean up;

		public ActionUpdate(boolean up) {
			this.up = up;
		}

		public void actionPerformed(ActionEvent e) {
			int amountToAdd;

			amountToAdd = up ? 1 : -1;
			// Each of the 53 weeks passes through addAmountPerWeek, so each one is clamped on its
			// own and fires its own table event and property change.
			for (int i=1; i<=NUMBER_OF_WEEKS; i++)
				addAmountPerWeek(i, amountToAdd);
		}
	}

	/**
	 * These data-entry field members hold no state. The field reports no name, no mandatory flag
	 * or text and a white not-null colour, and it always counts as filled.
	 */
	public void setFieldName(String fieldName) {
	}

	public String getFieldName() {
		return null;
	}

	public void setNotNullColor(Color notNullColor) {
	}

	public Color getNotNullColor() {
		return Color.white;
	}

	public void setNotNullText(String notNullText) {
	}

	public String getNotNullText() {
		return null;
	}

	public void setNotNull(boolean isNull) {
	}

	public boolean isNotNull() {
		return false;
	}

	public boolean isFilled() {
		return true;
	}

	public void setABSToolTipText(String toolTip) {
	}

	public String getABSToolTipText() {
		return null;
	}

	/**
	 * Clearing does not reset the weekly amounts; both this method and actionDestroy do nothing.
	 */
	public void clearField() {
	}

	public void actionDestroy() {
	}
}
