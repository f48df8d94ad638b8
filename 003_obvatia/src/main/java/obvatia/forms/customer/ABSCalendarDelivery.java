/*
 * Draws a bar chart of weekly delivered amounts with a SpanTable: each column after the first is
 * one week, each row is one unit of amount, and a cell turns green when that week's amount reaches
 * the row's level. prepareChartData fetches the amounts from the delivery manager and derives the
 * row count, label step and cell height. redrawChart then installs the model, span map, renderer,
 * row heights and column widths from those values, so it must be called afterwards.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.table.ISpanTableMap;
import obvatia.swing.table.SpanTable;
import obvatia.swing.table.SpanTableUI;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ABSCalendarDelivery extends ABSGridBagPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ShowInCalendar_Res");

	private JABSFaddingLabel flDeliveriesPerWeek;

	private ABSGridBagPanel dataPanel;

	/**
	 * Defaults to the current year. prepareChartData takes its year as a parameter and does not
	 * read this field.
	 */
	private short year = (short) ABSUtil.getYearNumber(new Date(System.currentTimeMillis()));

	Customer customer;
	Department department;
	StandardDeliveryLine stdDeliveryLine;

	private short[] amountPerWeek;

	private short maxAmount;
	private short step;
	/**
	 * Static, so every instance shares the week count written by the last prepareChartData call.
	 * numberOfWeeks holds the count the table models read.
	 */
	public static int NUMBER_OF_WEEKS;

	private int numberOfWeeks;

	public static final byte FIRST_CELL_WIDTH = 50;
	public static final byte CELL_WIDTH = 13;
	/**
	 * Static and overwritten by prepareChartData through getCellHeight, so it is shared across
	 * instances too.
	 */
	public static byte CELL_HEIGHT = 4;
	public static final byte WEEK_CELL_HEIGHT = 15;
	/**
	 * Amount levels from the rounded-up maximum down to 1, plus the week-number row at the bottom.
	 */
	private short row_number;
	public static final Color WEEK_BACKGROUND = Color.BLACK;
	public static final Color WEEK_FOREGROUND = Color.WHITE;
	public static final Color QUANTITY_BACKHROUD = new Color(0, 200, 0);
	public static final Color GRID_BORDER = new Color(212, 208, 200);
	public static final Color TABLE_BG = Color.LIGHT_GRAY;

	private SpanTable tableLeft;

	public ABSCalendarDelivery() {
		jbInit();
	}

	private void initialize() {
		flDeliveriesPerWeek = new JABSFaddingLabel();
		flDeliveriesPerWeek.setText(res.getString("flDeliveriesPerWeek"));
		dataPanel = new ABSGridBagPanel();
		tableLeft = new SpanTable();
	}

	private void jbInit() {

		initialize();
		byte line = 1;

		addFilledComponent(flDeliveriesPerWeek, line, 1, 3, 1, 2);
		line++;

		tableLeft.setRowSelectionAllowed(false);
		tableLeft.setColumnSelectionAllowed(false);
		tableLeft.setShowGrid(true);
		tableLeft.setGridColor(GRID_BORDER);
		tableLeft.setFont(new Font("Small Font", Font.PLAIN, 9));

		dataPanel.addComponent(tableLeft, 1, 1);

		addFilledComponent(dataPanel, line, 1, 3, 1, 1);
		line++;
	}

	/**
	 * Builds the layout only while the table does not exist yet, so repeated calls do not add the
	 * components again.
	 */
	public void init() {
		if (tableLeft != null) return;
		jbInit();
	}

	private class MyTableModel extends AbstractTableModel {
		public int getColumnCount() {
			return numberOfWeeks + 1;
		}

		public int getRowCount() {
			return row_number;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return null;
		}
	}

	private class MyTableCellRenderer extends DefaultTableCellRenderer {

		public MyTableCellRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.TOP);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setOpaque(true);
		}

		/**
		 * For data rows the level is row_number - 1 - row. With row_number 31, row 0 stands for 30
		 * and row 29 for 1, so a week with amount 5 colors rows 25 to 29. Selection and focus are
		 * passed as false, so cells never take selection colors.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (row == (row_number - 1)) {
				setOpaque(true);
				setForeground(WEEK_FOREGROUND);
				setBackground(WEEK_BACKGROUND);
				if (column > 0) value = String.valueOf(column);
				else value = "Week";
			} else {
				if (column > 0) {
					setOpaque(true);
					if (amountPerWeek[column - 1] >= row_number - 1 - row)
					{
						setBackground(QUANTITY_BACKHROUD);
					} else {
						setBackground(table.getParent().getBackground());

					}

				} else { // the very first column
					setOpaque(true);
					if ((row_number - 1 - row) % step == 0) value = String.valueOf(row_number - 1 - row);
					else value = "";
					setForeground(table.getForeground());
					setBackground(GRID_BORDER);
				}
			}

			return super.getTableCellRendererComponent(table, value, false, false, row, column);

		}
	}

	public short getYear() {
		return year;
	}

	public void setYear(short year) {
		this.year = year;
	}

	/**
	 * Rows get thinner as the maximum grows: a maximum up to 20 gives 20, 23 gives 6, and anything
	 * above 200 gives 1.
	 */
	private byte getCellHeight(int maxAmount) {
		if (maxAmount <= 20) return 20;
		else if (maxAmount <= 50) return 6;
		else if (maxAmount <= 90) return 4;
		else if (maxAmount <= 120) return 3;
		else if (maxAmount <= 200) return 2;
		return 1;
	}

	/**
	 * Prepare the data for drawing
	 * 
	 * @param customerID
	 * @param deptID
	 * @param prodCode
	 * @param sizeCode
	 * @param distribPointID
	 */
	public void prepareChartData(long customerID, long deptID, String prodCode, String sizeCode, long distribPointID, int year) {
		Hashtable<?, ?> ht = null;
		try {
			ht = ProxyAppServer.getInstance().getDeliveryMgr().getDeliveredAmountsPerWeek(customerID, deptID, prodCode, sizeCode, distribPointID, year);
		} catch (Exception e) {}
		// If the call throws or returns nothing, the method returns before changing any field, so
		// the previous chart data stays.
		if (ht == null || ht.size() == 0) return;
		// The week count comes from the year parameter used for the query.
		NUMBER_OF_WEEKS = ABSUtil.getWeeksInYear((short) year);
		numberOfWeeks = NUMBER_OF_WEEKS;
		amountPerWeek = new short[NUMBER_OF_WEEKS];
		maxAmount = 0;
		for (int i = 1; i <= NUMBER_OF_WEEKS; i++) {
			try {
				// A week missing from the table throws on unboxing and is skipped, leaving its
				// amount at 0. Values beyond the short range wrap through shortValue.
				amountPerWeek[i - 1] = ((Integer) ht.get(i)).shortValue();
				if (amountPerWeek[i - 1] > maxAmount) maxAmount = amountPerWeek[i - 1];
			} catch (Exception e) {}
		}

		CELL_HEIGHT = getCellHeight(maxAmount);
		// Rounds the maximum up to a multiple of 10 and adds the week row: a maximum of 23 gives
		// 31 rows and a step of 3.
		row_number = (short) (10 * ((int) Math.ceil((double) maxAmount / 10)) + 1);
		step = (short) (row_number / 10);
	}

	/**
	 * Needs row_number, step and amountPerWeek from prepareChartData. The last row is taller to
	 * hold the week numbers.
	 */
	public void redrawChart() {
		tableLeft.setModel(new MyDataTableModel());
		tableLeft.setMap(new MySpanTableMap());
		tableLeft.setUI(new SpanTableUI());
		for (int i = 0; i < row_number; i++) {
			if (i == row_number - 1) tableLeft.setRowHeight(i, WEEK_CELL_HEIGHT);
			else tableLeft.setRowHeight(i, CELL_HEIGHT);
		}
		tableLeft.setDefaultRenderer(Object.class, new MyTableCellRenderer());

		// setting the columns width
		Enumeration<?> columns = tableLeft.getColumnModel().getColumns();
		// Minimum, maximum and preferred widths are set equal, so the label column stays at 50 and
		// each week column at 13.
		while (columns.hasMoreElements()) {
			TableColumn tc = (TableColumn) columns.nextElement();
			if (tc.getModelIndex() == 0) {
				tc.setPreferredWidth(FIRST_CELL_WIDTH);
				tc.setMinWidth(FIRST_CELL_WIDTH);
				tc.setMaxWidth(FIRST_CELL_WIDTH);
			} else {
				tc.setPreferredWidth(CELL_WIDTH);
				tc.setMinWidth(CELL_WIDTH);
				tc.setMaxWidth(CELL_WIDTH);
			}
		}
		tableLeft.repaint();
	}

	/**
	 * Merges first-column cells so that each amount label covers step rows. With step 3 and
	 * row_number 31, rows 0 to 2 are drawn as one cell headed by level 30, and rows 3 to 5 as the
	 * next. Week columns and the bottom row are never merged.
	 */
	class MySpanTableMap implements ISpanTableMap {

		public int spanRows(int row, int column) {
			if ((column > 0) || (row == row_number - 1)) return 1;
			else if ((row_number - 1 - row) % step == 0) return step;
			return 1;

		}

		public int spanColumns(int row, int column) {
			return 1;
		}

		public int visibleRow(int row, int column) {
			if ((column > 0) || (row == row_number - 1)) return row;
			else return (row / step) * step;
		}

		public int visibleColumn(int row, int column) {
			return column;
		}

	}

	/**
	 * Values are always null: the renderer supplies every label and reads the bars from
	 * amountPerWeek, so the model only sets the table's size.
	 */
	private class MyDataTableModel extends AbstractTableModel {
		public int getColumnCount() {
			return numberOfWeeks + 1;
		}

		public int getRowCount() {
			return row_number;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Object ret = null;

			return ret;
		}
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setStdDeliveryLine(StandardDeliveryLine stdDeliveryLine) {
		this.stdDeliveryLine = stdDeliveryLine;
	}

}
