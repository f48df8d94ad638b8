package obvatia.swing;

import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.IndexValidator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Grid of the ObvaTia forms. The rows are shown through an {@link ABSTableSorter}, so
 * {@link #getModel()} is the sorter and view rows must be converted to model rows
 * ({@link #convertViewRowToModelRow(int)}). A click on a column header sorts by that column
 * (with Shift as an additional criterion); the header shows the sort order.
 */
public class JABSTable extends JTable implements PropertyChangeListener {

	/** header value of a column: its name and its place among the sort criteria */
	public static class ABSHeaderValue {
		private String columnName;
		private int sortIndex = -1;
		private boolean ascending = true;

		public ABSHeaderValue(String columnName) {
			this.columnName = columnName;
		}

		public String getColumnName() {
			return columnName;
		}

		/** Renames the column, e.g. after the language its values are in. */
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		/** @return 0 for the first sort column, -1 when the column is no sort criterion */
		public int getSortIndex() {
			return sortIndex;
		}

		public void setSortIndex(int sortIndex) {
			this.sortIndex = sortIndex;
		}

		public boolean isAscending() {
			return ascending;
		}

		public void setAscending(boolean ascending) {
			this.ascending = ascending;
		}

		public String toString() {
			if (sortIndex < 0) {
				return columnName;
			}
			return columnName + (ascending ? " \u25b2" : " \u25bc") + (sortIndex > 0 ? (sortIndex + 1) : "");
		}
	}

	private TableColumn[] dataModelColumns = new TableColumn[0];
	private boolean sortingAllowed = true;
	private boolean editingAllowed = true;
	private boolean nextRowOnEnter = true;
	/** whether Enter that ends an edit moves on to the next row */
	private boolean nextRowWhenStopEdit = true;
	/** decides which model rows may be edited, null for all */
	private IndexValidator indexValidator;
	/** gets the focus when an edit ends, null to leave it where it is */
	private Component compFocusWhenEditStop;
	private int searchMode = 0;
	/** set while the code itself changes the selection, so selection listeners can ignore it */
	private boolean barrierNoListener = false;
	private Color backgroundAlt = new Color(235, 240, 250);
	private final List<SortingChangeListener> sortingChangeListeners = new ArrayList<SortingChangeListener>();

	/**
	 * A grid whose model and columns are set afterwards; the columns are not made from the model.
	 */
	public JABSTable() {
		this(new DefaultTableModel(), new DefaultTableColumnModel());
	}

	public JABSTable(TableModel model) {
		this(model, null);
	}

	public JABSTable(TableModel model, TableColumnModel tcm) {
		super(model instanceof ABSTableSorter ? model : new ABSTableSorter(model), tcm);
		if (tcm == null) {
			setAutoCreateColumnsFromModel(true);
		}
		initHeaderValues();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(true);
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!sortingAllowed || !getTableHeader().isEnabled() || e.getClickCount() != 1) {
					return;
				}
				int viewColumn = getColumnModel().getColumnIndexAtX(e.getX());
				if (viewColumn >= 0) {
					updateSortCriterias(viewColumn, e.isShiftDown());
				}
			}
		});
		// a press on a cell goes to the hook after the table has moved its selection
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				adjustFocusAndSelection(e);
			}
		});
		// Enter moves to the next row (or does nothing), as the grid settings say
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "absEnter");
		final javax.swing.Action nextRow = getActionMap().get("selectNextRowCell");
		getActionMap().put("absEnter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				boolean editing = isEditing();
				if (editing) {
					getCellEditor().stopCellEditing();
				}
				if ((editing ? nextRowWhenStopEdit : nextRowOnEnter) && nextRow != null) {
					nextRow.actionPerformed(e);
				}
			}
		});
	}

	/**
	 * Gives each column a header value that shows its sort order and remembers all columns, shown
	 * or not.
	 */
	private void initHeaderValues() {
		TableColumnModel tcm = getColumnModel();
		dataModelColumns = new TableColumn[tcm.getColumnCount()];
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			TableColumn tc = tcm.getColumn(i);
			dataModelColumns[i] = tc;
			if (!(tc.getHeaderValue() instanceof ABSHeaderValue)) {
				Object name = tc.getHeaderValue();
				if (name == null) {
					name = getModel().getColumnName(tc.getModelIndex());
				}
				tc.setHeaderValue(new ABSHeaderValue(String.valueOf(name)));
			}
		}
	}

	/**
	 * The model is sorted through an {@link ABSTableSorter}, as in the constructor.
	 */
	public void setModel(TableModel model) {
		super.setModel(model == null || model instanceof ABSTableSorter ? model : new ABSTableSorter(model));
	}

	public void setColumnModel(TableColumnModel columnModel) {
		super.setColumnModel(columnModel);
		if (getModel() != null) {
			initHeaderValues();
		}
	}

	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		initHeaderValues();
	}

	/**
	 * @return the model behind the sorter
	 */
	public TableModel getDataModel() {
		TableModel m = getModel();
		return m instanceof ABSTableSorter ? ((ABSTableSorter) m).getModel() : m;
	}

	private ABSTableSorter getSorter() {
		return getModel() instanceof ABSTableSorter ? (ABSTableSorter) getModel() : null;
	}

	public int convertViewRowToModelRow(int viewRow) {
		ABSTableSorter sorter = getSorter();
		return sorter == null ? viewRow : sorter.getModelRow(viewRow);
	}

	public int convertModelRowToViewRow(int modelRow) {
		ABSTableSorter sorter = getSorter();
		return sorter == null ? modelRow : sorter.getViewRow(modelRow);
	}

	/**
	 * Walks the model rows in the order shown; the current position starts at the selected row.
	 * A data entry dialog uses it to step through the rows of its table.
	 */
	public static class ModelIndexIterator {
		private final ArrayList<Integer> rows;
		private int current;

		public ModelIndexIterator(ArrayList<Integer> rows, int current) {
			this.rows = rows;
			this.current = current;
		}

		/** @return the model index at the current position, -1 when there are no rows */
		public int getCurrentIndex() {
			return current >= 0 && current < rows.size() ? rows.get(current).intValue() : -1;
		}

		/** @return the view position of the current row */
		public int getCurrentPosition() {
			return current;
		}

		public boolean hasNext() {
			return current + 1 < rows.size();
		}

		public boolean hasPrevious() {
			return current > 0;
		}

		/** moves one row on and returns its model index */
		public int next() {
			return getNextIndex();
		}

		public int getNextIndex() {
			if (hasNext()) {
				current++;
			}
			return getCurrentIndex();
		}

		public int getPreviousIndex() {
			if (hasPrevious()) {
				current--;
			}
			return getCurrentIndex();
		}

		public int getFirstIndex() {
			current = rows.isEmpty() ? -1 : 0;
			return getCurrentIndex();
		}

		public int getLastIndex() {
			current = rows.size() - 1;
			return getCurrentIndex();
		}

		/**
		 * Adds a row at the end (e.g. a row just added to the model) and moves to it.
		 */
		public void add(int modelIndex) {
			rows.add(Integer.valueOf(modelIndex));
			current = rows.size() - 1;
		}

		/**
		 * Drops the current row; the position moves to the row before it when there is no next.
		 */
		public void remove() {
			if (current < 0 || current >= rows.size()) {
				return;
			}
			int removed = rows.remove(current).intValue();
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).intValue() > removed) {
					rows.set(i, Integer.valueOf(rows.get(i).intValue() - 1));
				}
			}
			if (current >= rows.size()) {
				current = rows.size() - 1;
			}
		}
	}

	/**
	 * @return the model rows in the order shown, positioned at the selected row
	 */
	public ModelIndexIterator getModelIndexIterator() {
		ArrayList<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < getRowCount(); i++) {
			rows.add(Integer.valueOf(convertViewRowToModelRow(i)));
		}
		int selected = getSelectedRow();
		return new ModelIndexIterator(rows, selected < 0 ? (rows.isEmpty() ? -1 : 0) : selected);
	}

	/**
	 * @return the column of the model index, shown or not (a column of the model that the grid does not show is made
	 *         hidden when it is first asked for), null when the model has no such column
	 */
	public TableColumn getDataModelColumn(int modelIndex) {
		for (TableColumn tc : dataModelColumns) {
			if (tc.getModelIndex() == modelIndex) {
				return tc;
			}
		}
		if (modelIndex < 0 || getModel() == null || modelIndex >= getModel().getColumnCount()) {
			return null;
		}
		TableColumn hidden = new TableColumn(modelIndex);
		hidden.setHeaderValue(new ABSHeaderValue(String.valueOf(getModel().getColumnName(modelIndex))));
		dataModelColumns = Arrays.copyOf(dataModelColumns, dataModelColumns.length + 1);
		dataModelColumns[dataModelColumns.length - 1] = hidden;
		return hidden;
	}

	/**
	 * @return every column the table was built with, shown or not
	 */
	public TableColumn[] getDataModelColumns() {
		return dataModelColumns;
	}

	// ----- sorting

	/**
	 * @param modelColumn the model column to sort by
	 * @param append false to make it the only criterion
	 */
	public void addSortCriteria(int modelColumn, boolean ascending, boolean append) {
		ABSTableSorter sorter = getSorter();
		if (sorter != null) {
			sorter.addSortCriteria(modelColumn, ascending, append);
			updateHeaderValues();
		}
	}

	/**
	 * Sorts by the shown column; a second click on the first criterion turns its direction.
	 *
	 * @param append true to add the column to the criteria (Shift click)
	 */
	public void updateSortCriterias(int viewColumn, boolean append) {
		ABSTableSorter sorter = getSorter();
		if (sorter == null || viewColumn < 0) {
			return;
		}
		int modelColumn = convertColumnIndexToModel(viewColumn);
		Boolean asc = sorter.isAscending(modelColumn);
		updateSortCriterias(viewColumn, append, asc == null || !asc.booleanValue());
	}

	public void updateSortCriterias(int viewColumn, boolean append, boolean ascending) {
		ABSTableSorter sorter = getSorter();
		if (sorter == null || viewColumn < 0) {
			return;
		}
		sorter.addSortCriteria(convertColumnIndexToModel(viewColumn), ascending, append);
		sort();
	}

	/**
	 * As {@link #updateSortCriterias(int, boolean, boolean)}, for a model column.
	 */
	public void updateSortCriteriasForModelColumn(int modelColumn, boolean append, boolean ascending) {
		ABSTableSorter sorter = getSorter();
		if (sorter == null || modelColumn < 0) {
			return;
		}
		sorter.addSortCriteria(modelColumn, ascending, append);
		sort();
	}

	/**
	 * @return the sort criteria, separated by commas, each a model column + 1, a descending one as
	 *         -(column + 1); "" when the rows are not sorted
	 */
	public String getSortedColumnsSpecification() {
		ABSTableSorter sorter = getSorter();
		if (sorter == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Integer column : sorter.getOrderByColumns()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(column);
		}
		return sb.toString();
	}

	/**
	 * Sorts the rows again; the selected object stays selected.
	 */
	public void sort() {
		ABSTableSorter sorter = getSorter();
		if (sorter == null) {
			return;
		}
		int selected = getSelectedRow();
		int modelRow = selected < 0 ? -1 : convertViewRowToModelRow(selected);
		sorter.sort();
		updateHeaderValues();
		if (modelRow >= 0) {
			int view = convertModelRowToViewRow(modelRow);
			if (view >= 0) {
				setRowSelectionInterval(view, view);
			}
		}
		ChangeEvent ce = new ChangeEvent(this);
		for (SortingChangeListener l : new ArrayList<SortingChangeListener>(sortingChangeListeners)) {
			l.sortingChanged(ce);
		}
	}

	private void updateHeaderValues() {
		ABSTableSorter sorter = getSorter();
		for (TableColumn tc : dataModelColumns) {
			if (tc.getHeaderValue() instanceof ABSHeaderValue) {
				ABSHeaderValue hv = (ABSHeaderValue) tc.getHeaderValue();
				hv.setSortIndex(sorter.getSortIndex(tc.getModelIndex()));
				Boolean asc = sorter.isAscending(tc.getModelIndex());
				hv.setAscending(asc == null || asc.booleanValue());
			}
		}
		if (getTableHeader() != null) {
			getTableHeader().repaint();
		}
	}

	/**
	 * Takes the model column out of the sort criteria; the rows keep their order until the next
	 * sort.
	 */
	public void clearSortColumn(int modelColumn) {
		ABSTableSorter sorter = getSorter();
		if (sorter != null && modelColumn >= 0) {
			sorter.removeSortingColumn(modelColumn);
			updateHeaderValues();
		}
	}

	/**
	 * Drops all sort criteria.
	 *
	 * @param sort true shows the rows in the model's order at once
	 */
	public void clearSortColumns(boolean sort) {
		ABSTableSorter sorter = getSorter();
		if (sorter == null) {
			return;
		}
		for (TableColumn tc : dataModelColumns) {
			sorter.removeSortingColumn(tc.getModelIndex());
		}
		if (sort) {
			sort();
		} else {
			updateHeaderValues();
		}
	}

	public void addSortingChangeListener(SortingChangeListener l) {
		sortingChangeListeners.add(l);
	}

	public boolean isSortingAllowed() {
		return sortingAllowed;
	}

	public void setSortingAllowed(boolean sortingAllowed) {
		this.sortingAllowed = sortingAllowed;
	}

	// ----- editing and keys

	public void setEditingAllowed(boolean editingAllowed) {
		this.editingAllowed = editingAllowed;
		if (!editingAllowed && isEditing()) {
			getCellEditor().cancelCellEditing();
		}
	}

	public boolean isEditingAllowed() {
		return editingAllowed;
	}

	public boolean isCellEditable(int row, int column) {
		return editingAllowed && super.isCellEditable(row, column)
				&& (indexValidator == null || indexValidator.validate(convertViewRowToModelRow(row)));
	}

	/**
	 * @param indexValidator decides which model rows may be edited, null for all
	 */
	public void setIndexValidator(IndexValidator indexValidator) {
		this.indexValidator = indexValidator;
	}

	/**
	 * Selects the rows; rows the grid does not hold select nothing (the forms select the first row of a grid that may still
	 * be empty).
	 */
	public void setRowSelectionInterval(int index0, int index1) {
		if (index0 < 0 || index1 < 0 || Math.max(index0, index1) >= getRowCount()) {
			return;
		}
		super.setRowSelectionInterval(index0, index1);
	}

	/**
	 * Deselects the rows; rows the grid does not hold deselect nothing (the status controls clear the first row of a grid
	 * that may still be empty before they load it).
	 */
	public void removeRowSelectionInterval(int index0, int index1) {
		if (index0 < 0 || index1 < 0 || Math.max(index0, index1) >= getRowCount()) {
			return;
		}
		super.removeRowSelectionInterval(index0, index1);
	}

	/**
	 * Starts editing the cell of the selected row (the first row when none is selected) in the
	 * shown column.
	 */
	public void startEditing(int viewColumn) {
		if (getRowCount() == 0) {
			return;
		}
		int row = getSelectedRow() < 0 ? 0 : getSelectedRow();
		setRowSelectionInterval(row, row);
		if (editCellAt(row, viewColumn) && getEditorComponent() != null) {
			getEditorComponent().requestFocusInWindow();
		}
	}

	/**
	 * Enables or disables the grid with its header, so neither rows nor sorting can be used.
	 */
	public void setEnabledCompletely(boolean enabled) {
		if (!enabled && isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		setEnabled(enabled);
		getTableHeader().setEnabled(enabled);
	}

	public void setNextRowOnEnter(boolean nextRowOnEnter) {
		this.nextRowOnEnter = nextRowOnEnter;
	}

	/** @param next false keeps the row when Enter ends an edit */
	public void setNextRowWhenStopEdit(boolean next) {
		nextRowWhenStopEdit = next;
	}

	public boolean isBarrierNoListener() {
		return barrierNoListener;
	}

	public void setBarrierNoListener(boolean barrierNoListener) {
		this.barrierNoListener = barrierNoListener;
	}

	/**
	 * @param searchMode 0: typing selects the first row whose first sort column starts with the
	 *            typed key; other values: typing is left to the cells
	 */
	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (searchMode == 0 && !isEditing() && e.getID() == KeyEvent.KEY_TYPED
				&& Character.isLetterOrDigit(e.getKeyChar()) && getSorter() != null
				&& simpleSearch(String.valueOf(e.getKeyChar())) >= 0) {
			return true;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * Selects the first row whose first sort column starts with the text (ignoring case).
	 *
	 * @return the row selected, -1 when none matches
	 */
	public int simpleSearch(String searchmask) {
		if (getSorter() == null || searchmask == null) {
			return -1;
		}
		String key = searchmask.toUpperCase();
		int col = getSorter().getFirstSortingCol();
		for (int row = 0; row < getRowCount(); row++) {
			Object value = getModel().getValueAt(row, col);
			if (value != null && value.toString().toUpperCase().startsWith(key)) {
				setRowSelectionInterval(row, row);
				scrollRectToVisible(getCellRect(row, 0, true));
				return row;
			}
		}
		return -1;
	}

	/**
	 * Hook: a search over several columns; the plain table has none.
	 *
	 * @return the row selected, -1 when none
	 */
	public int multipleSearch() {
		return -1;
	}

	/** @param component gets the focus when an edit ends, e.g. the grid after a combo box editor */
	public void setCompFocusWhenEditStop(Component component) {
		compFocusWhenEditStop = component;
	}

	/**
	 * Gives the column with the model index its renderer.
	 */
	public void setCellRenderer(int modelColumn, TableCellRenderer renderer) {
		TableColumn tc = getDataModelColumn(modelColumn);
		if (tc != null) {
			tc.setCellRenderer(renderer);
		}
	}

	/**
	 * Gives the column with the model index its editor.
	 */
	public void setCellEditor(int modelColumn, javax.swing.table.TableCellEditor editor) {
		TableColumn tc = getDataModelColumn(modelColumn);
		if (tc != null) {
			tc.setCellEditor(editor);
		}
	}

	/**
	 * @return the colour of every second row
	 */
	public Color getBackgroundAlt() {
		return backgroundAlt;
	}

	public void setBackgroundAlt(Color backgroundAlt) {
		this.backgroundAlt = backgroundAlt;
		repaint();
	}

	/**
	 * Gives the header of the model column another text; its sort mark stays.
	 */
	public void setColumnHeaderText(int modelColumn, String text) {
		TableColumn tc = getDataModelColumn(modelColumn);
		if (tc == null) {
			return;
		}
		ABSHeaderValue hv = new ABSHeaderValue(text);
		if (tc.getHeaderValue() instanceof ABSHeaderValue) {
			hv.setSortIndex(((ABSHeaderValue) tc.getHeaderValue()).getSortIndex());
			hv.setAscending(((ABSHeaderValue) tc.getHeaderValue()).isAscending());
		}
		tc.setHeaderValue(hv);
		if (getTableHeader() != null) {
			getTableHeader().repaint();
		}
	}

	/**
	 * @return the model indexes of the shown columns, in the order shown, separated by commas
	 *         (e.g. "0,1,4"), to load only those columns
	 */
	public String getVisibleColumnsSpecification() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(getColumnModel().getColumn(i).getModelIndex());
		}
		return sb.toString();
	}

	/**
	 * Hook: rows for which this answers true are printed in bold.
	 */
	protected boolean shouldRowUseBoldFont(int row) {
		return false;
	}

	/**
	 * Alternates the row colours of unselected rows painted by the default renderer.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (!isRowSelected(row) && !(renderer instanceof obvatia.swing.table.IABSColourCellRenderer)
				&& renderer.getClass() == DefaultTableCellRenderer.UIResource.class) {
			c.setBackground(row % 2 == 1 ? backgroundAlt : UIManager.getColor("Table.background"));
		}
		// models that colour their rows
		TableModel data = getDataModel();
		int modelRow = convertViewRowToModelRow(row);
		if (!isRowSelected(row) && data instanceof obvatia.swing.table.IABSBackColoredRowTableModel) {
			Color bg = ((obvatia.swing.table.IABSBackColoredRowTableModel) data).getBackgroundColorForRow(modelRow);
			if (bg != null) {
				c.setBackground(bg);
			}
		}
		if (data instanceof obvatia.swing.table.IABSColoredRowTableModel) {
			Color fg = ((obvatia.swing.table.IABSColoredRowTableModel) data).getForegroundColorForRow(modelRow);
			c.setForeground(fg != null ? fg : isRowSelected(row) ? getSelectionForeground() : getForeground());
		}
		return c;
	}

	/**
	 * A model whose cells differ in class gets the renderer of each cell's class.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableModel data = getDataModel();
		if (data instanceof obvatia.swing.table.IABSDynTableModel && getColumnModel().getColumn(column).getCellRenderer() == null) {
			Class cellClass = ((obvatia.swing.table.IABSDynTableModel) data).getCellClass(convertViewRowToModelRow(row),
					convertColumnIndexToModel(column));
			if (cellClass != null) {
				return getDefaultRenderer(cellClass);
			}
		}
		return super.getCellRenderer(row, column);
	}

	/**
	 * A model whose cells differ in class gets the editor of each cell's class.
	 */
	public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
		TableModel data = getDataModel();
		if (data instanceof obvatia.swing.table.IABSDynTableModel && getColumnModel().getColumn(column).getCellEditor() == null) {
			Class cellClass = ((obvatia.swing.table.IABSDynTableModel) data).getCellClass(convertViewRowToModelRow(row),
					convertColumnIndexToModel(column));
			if (cellClass != null) {
				return getDefaultEditor(cellClass);
			}
		}
		return super.getCellEditor(row, column);
	}

	/**
	 * An edit in a cell editor's field is passed on as a change of the table's data
	 * ("tableModel"), so the presentation object notices it.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("text".equals(evt.getPropertyName()) || "selectedItem".equals(evt.getPropertyName())) {
			firePropertyChange("tableModel", null, evt.getNewValue());
		}
	}

	/**
	 * A value the user entered in a cell is a change of the table's data ("tableModel").
	 */
	public void editingStopped(javax.swing.event.ChangeEvent e) {
		super.editingStopped(e);
		if (compFocusWhenEditStop != null) {
			compFocusWhenEditStop.requestFocusInWindow();
		}
		firePropertyChange("tableModel", null, e);
	}

	/**
	 * Removes all rows of the model.
	 */
	public void removeAll() {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		TableModel m = getDataModel();
		if (m instanceof IABSTableModel) {
			((IABSTableModel) m).removeAllRows();
		}
		super.removeAll();
	}

	/** Hook: a cell was pressed with the mouse; nothing by default. */
	public void adjustFocusAndSelection(MouseEvent e) {
	}

	/** Ends any edit and lets go of the selection, so the table holds nothing of its rows any more. */
	public void actionDestroy() {
		if (isEditing() && getCellEditor() != null) {
			getCellEditor().cancelCellEditing();
		}
		clearSelection();
	}

	/** Shows a timestamp as day, month, year and time of day. */
	public class TimestampRenderer extends javax.swing.table.DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		private final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		@Override
		protected void setValue(Object value) {
			setText(value instanceof java.util.Date ? format.format((java.util.Date) value) : value == null ? "" : value.toString());
		}
	}

	/**
	 * Called when the viewport around the grid changes size: columns fill the viewport while they fit
	 * in it, else they keep their widths and the grid scrolls sideways.
	 */
	public void viewportResized(java.awt.event.ComponentEvent e) {
		if (getParent() instanceof javax.swing.JViewport) {
			int preferred = 0;
			for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
				preferred += getColumnModel().getColumn(i).getPreferredWidth();
			}
			boolean fits = preferred < getParent().getWidth();
			setAutoResizeMode(fits ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
		}
	}
}
