/*
 * Shows a delivery scheme as a grid of 53 week columns. A left table labels the rows, and a right
 * table draws one coloured cell per week and row, with the week numbers along the top. Values live
 * in amountPerWeek, indexed [week-1][row-1], and the data model reads them each time a cell is
 * painted. With seven rows, the row-header model stores the locale's first day of week in firstday
 * during jbInit. setAmountPerWeek later uses firstday to move a Monday-based day number to the row
 * where that day is labelled, repaints that one cell and fires a "text" property change.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ABSDeliveryScheme
    extends ABSGridBagPanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res");
  /**
   * Colours of the top row, which holds the week numbers.
   */
  public final static Color WEEK_BACKGROUND = Color.black;
  public final static Color WEEK_FOREGROUND = Color.white;

  public final static Color WEEK_SCHEME_ON_BACKGROUND = new Color(0, 195, 0); // Green
  public final static Color WEEK_SCHEME_OFF_BACKGROUND = new Color(195, 0, 0); // Red
  public final static Color WEEK_SCHEME_DISABLED_BACKGROUND = Color.gray;
  public final static Color WEEK_SCHEME_FOREGROUND = Color.black;

  /**
   * Backgrounds for the day-state codes 2 to 7 drawn by MyDataTableCellRenderer; codes 0 and 1 use
   * the WEEK_SCHEME_OFF and WEEK_SCHEME_ON colours instead.
   */
  public final static Color DELIVERY_NONBUSINESS = new Color(195, 0, 0); // Red
  public final static Color NONDELIVERY_NONBUSINESS = new Color(100, 100, 100); // Gray
  public final static Color NODELIVERY = Color.white;
  public final static Color TEMPORARY_STOP = ABSStyleProperties.NEW_YELLOW_COLOR;
  public final static Color PERMANENT_STOP = Color.blue;
  public final static Color MOVEDIN_STOP = ABSStyleProperties.NEW_PURPLE_COLOR;

  /**
   * Cell text is '+' for codes 1 and 2 and '-' for codes -1, 0 and 3 to 7.
   */
  public final static char CHAR_SCHEME_ON = '+';
  public final static char CHAR_SCHEME_OFF = '-';

  public final static int WEEK_HEIGHT = 20;
  public final static int SCHEME_HEIGHT = 20;
  /**
   * Weeks are numbered 1 to 53 in the public methods and stored at indexes 0 to 52.
   */
  public final static int NUMBER_OF_WEEKS = 53;

  /**
   * 1 for a single scheme row, 7 for one row per weekday; both tables add one more row on top for
   * the week numbers.
   */
  public int numberOfRows;
  /**
   * Cell codes stored as [week index][row index]; the renderer draws the values -1 to 7.
   */
  private int[][] amountPerWeek;
  private JTable tableRowHeaders;
  private JTable tableData;
  private JABSScrollableToolBar toolBar;
  private ABSDeliveryScheme myInstance;

  /**
   * Calendar constant of the locale's first day of week (Sunday = 1, Monday = 2). Only the
   * row-header model sets it, and only with seven rows; it stays 0 otherwise, and only the
   * seven-row path reads it.
   */
  int firstday;

  public ABSDeliveryScheme(boolean perDayOfWeek) {
    if (perDayOfWeek) {
      numberOfRows = 7;
    }
    else {
      numberOfRows = 1;
    }

    amountPerWeek = new int[NUMBER_OF_WEEKS][numberOfRows];

    for (int j = 0; j < numberOfRows; j++) {
      for (int i = 0; i < NUMBER_OF_WEEKS; i++) {
        amountPerWeek[i][j] = 0;
      }
    }

    // Must run after numberOfRows is set, because the row-header model sizes its label array from
    // it when it is created.
    jbInit();
    myInstance = this;
  }

  public void setEnabled(boolean e) {
    super.setEnabled(e);
  }

  public int getNumberOfRows() {
    return numberOfRows;
  }

  /**
   * Reads the stored row directly (1-based, in display order), without the weekday remapping that
   * setAmountPerWeek applies; only week is range-checked.
   */
  public int getAmountPerWeek(int week, int row) {
    if (week < 1 || week > NUMBER_OF_WEEKS) {
      throw new IllegalArgumentException(res.getString("Week_should_be"));
    }
    return amountPerWeek[week - 1][row - 1];
  }

  /**
   * row is 1-based; with seven rows it is a weekday number counting Monday as 1. Example: with
   * firstday = 1, Monday gives 2 - 1 + 1 = 2 and Sunday gives 1 - 1 + 1 = 1. With firstday = 2,
   * Sunday gives 1 - 2 + 1 = 0, which is not positive, so it becomes 1 - 2 + 8 = 7.
   */
  public void setAmountPerWeek(int week, int amount, int row) {
    if (week < 1 || week > NUMBER_OF_WEEKS) {
      throw new IllegalArgumentException(res.getString("Week_should_be"));
    }
    if (row > numberOfRows) {
      throw new IllegalArgumentException(res.getString("Row_is_too_big_"));
    }
    if (numberOfRows > 1) {
      // Map the day of week (Monday = 1) to the row shown for the locale's first day of week
      switch (row) {
        case 1: // Monday
         {
           // Each case uses the Calendar number of its day (Monday = 2 ... Saturday = 7, Sunday =
           // 1). Adding 8 instead of 1 wraps a day that comes before firstday in Calendar order to
           // the end of the week.
           if ( (2 - firstday + 1) > 0) {
             row = (2 - firstday  + 1);
           }
           else {
             row = (2 - firstday + 8);
           }

           break;
         }
        case 2: // Tuesday
         {
           if ( (3 - firstday + 1) > 0) {
             row = (3 - firstday + 1);
           }
           else {
             row = (3 - firstday + 8);
           }
           break;
         }
        case 3: // Wednesday
         {
           if ( (4 - firstday + 1) > 0) {
             row = (4 - firstday  + 1);
           }
           else {
             row = (4 - firstday + 8);
           }

           break;
         }
        case 4: //Thursday
         {
           if ( (5 - firstday + 1) > 0) {
             row = (5 - firstday + 1);
           }
           else {
             row = (5 - firstday + 8);
           }

           break;
         }
        case 5: //Friday
         {
           if ( (6 - firstday + 1) > 0) {
             row = (6 - firstday + 1);
           }
           else {
             row = (6 - firstday + 8);
           }

           break;
         }
        case 6: // Saturday
         {
           if ( (7 - firstday + 1) > 0) {
             row = (7 - firstday + 1);
           }
           else {
             row = (7 - firstday + 8);
           }

           break;
         }
        case 7: // Sunday
         {
           if ( (1 - firstday + 1) > 0) {
             row = (1 - firstday + 1);
           }
           else {
             row = (1 - firstday + 8);
           }

           break;
         }
        default:
          break;
      }
    }
    amountPerWeek[week - 1][row - 1] = amount;

    // Repaint only the changed cell; the event uses the model row, which is the stored index plus
    // one because row 0 of the model is the week line.
    tableData.tableChanged(new TableModelEvent(tableData.getModel(), row, row, week - 1));

    // The old and new values differ, so the event is always delivered; PropertyChangeSupport drops
    // events whose old and new values are equal and non-null.
    firePropertyChange("text", true, false);
  }

  /**
   * Both tables have numberOfRows + 1 rows with matching heights, so labels and data rows line up
   * side by side.
   */
  private void jbInit() {
    // Row Headers Table
    tableRowHeaders = new JTable(new MyRowHeadersTableModel());
    tableRowHeaders.setRowSelectionAllowed(false);
    tableRowHeaders.setColumnSelectionAllowed(false);
    tableRowHeaders.setShowGrid(false);
    tableRowHeaders.setOpaque(false);

    // Rows 0 to numberOfRows-1 get WEEK_HEIGHT and the last row gets SCHEME_HEIGHT; the data table
    // repeats the same heights to stay aligned.
    for (int i = 0; i < numberOfRows; i++) {
      tableRowHeaders.setRowHeight(i, WEEK_HEIGHT);
    }
    tableRowHeaders.setRowHeight(numberOfRows, SCHEME_HEIGHT);

    tableRowHeaders.setBackground(UIManager.getColor("JPanel.background"));

    tableRowHeaders.setDefaultRenderer(String.class, new MyRowHeaderTableCellRenderer());
    // Set column width
    Enumeration columns = tableRowHeaders.getColumnModel().getColumns();
    TableColumn tc = null;
    while (columns.hasMoreElements()) {
      tc = (TableColumn) columns.nextElement();
      tc.setPreferredWidth(60);
    }

    // Data Table
    tableData = new JTable(new MyDataTableModel());
    tableData.setRowSelectionAllowed(false);
    tableData.setColumnSelectionAllowed(false);
    tableData.setShowHorizontalLines(false);

    for (int i = 0; i < numberOfRows; i++) {
      tableData.setRowHeight(i, WEEK_HEIGHT);
    }
    tableData.setRowHeight(numberOfRows, SCHEME_HEIGHT);

    tableData.setDefaultRenderer(Object.class, new MyDataTableCellRenderer());

    tableData.setFont(new java.awt.Font("Small Font", Font.PLAIN, 9));
    // Set column width
    columns = tableData.getColumnModel().getColumns();
    tc = null;
    while (columns.hasMoreElements()) {
      tc = (TableColumn) columns.nextElement();
      // Equal preferred, minimum and maximum widths pin each of the 53 week columns to 13 pixels,
      // so the horizontal fill never stretches a week cell.
      tc.setPreferredWidth(13);
      tc.setMinWidth(13);
      tc.setMaxWidth(13);
    }

    tableData.setBorder(BorderFactory.createLineBorder(Color.gray, 1));

    // add it in layout
    addComponent(tableRowHeaders, 1, 1);
    addFilledComponent(tableData, 1, 2, 1, 1,
                       GridBagConstraints.HORIZONTAL);
  }

  /**
   * Draws the row labels left-aligned and never as selected or focused, whatever the table passes
   * in.
   */
  private static class MyRowHeaderTableCellRenderer
      extends DefaultTableCellRenderer {
    public MyRowHeaderTableCellRenderer() {
      setHorizontalAlignment(LEFT);
      setOpaque(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      return super.getTableCellRendererComponent(table, value, false, false, row, column);
    }
  }

  /**
   * One renderer instance paints every data cell, so the tooltip, colours and text are set again
   * on each call.
   */
  private static class MyDataTableCellRenderer
      extends DefaultTableCellRenderer {
    public MyDataTableCellRenderer() {
      setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      this.setToolTipText(null);

      // Row 0 shows the week number taken from the column (column 0 is week 1) and ignores the
      // model value.
      if (row == 0) { // Week
        this.setBackground(WEEK_BACKGROUND);
        this.setForeground(WEEK_FOREGROUND);

        return super.getTableCellRendererComponent(table, String.valueOf(column + 1), false, false, row, column);
      }
      else { // Schemas
        String str = "";
        String val = (String) value;

        // Every non-header value from MyDataTableModel is an int turned into a string, so parsing
        // model data succeeds.
        int i = Integer.parseInt(val);

        // Code -1 uses the look-and-feel's disabled combo-box background; a code outside -1 to 7
        // leaves the cell text empty.
        switch (i) {
          case -1: // disabled
            this.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
          case 0: // scheme off
            this.setBackground(WEEK_SCHEME_OFF_BACKGROUND);
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
          case 1: // scheme on
            this.setBackground(WEEK_SCHEME_ON_BACKGROUND);
            str = String.valueOf(CHAR_SCHEME_ON);
            break;
          case 2:
            this.setBackground(DELIVERY_NONBUSINESS);
            str = String.valueOf(CHAR_SCHEME_ON);
            break;
          case 3:
            this.setBackground(NONDELIVERY_NONBUSINESS);
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
          case 4:
            this.setBackground(NODELIVERY);
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
          case 5:
            this.setBackground(TEMPORARY_STOP);
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
          case 6:
            this.setBackground(PERMANENT_STOP);
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
          case 7:
            this.setBackground(MOVEDIN_STOP);
            str = String.valueOf(CHAR_SCHEME_OFF);
            break;
        }
        this.setForeground(table.getForeground());
        return super.getTableCellRendererComponent(table, str, false, false, row, column);
      }
    }
  }

  /**
   * Non-static inner class: it reads numberOfRows and writes firstday of the enclosing panel.
   */
  private class MyRowHeadersTableModel
      extends AbstractTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryScheme_Res");
    /**
     * Index 0 holds the week label; indexes 1 to numberOfRows hold the scheme label or the weekday
     * labels.
     */
    private String[] rowHeaders = new String[numberOfRows + 1];

    public MyRowHeadersTableModel() {
      rowHeaders[0] = res.getString("lblWeek");
      if (numberOfRows == 1) {
        rowHeaders[1] = res.getString("lblScheme");
      }
      else {
        // Each weekday label goes to the row given by the formula that setAmountPerWeek uses.
        // getShortWeekdays is indexed by Calendar constants, so daysStr[2] is Monday. Example with
        // firstday = 2: Monday lands at index 1 and Sunday at 1 - 2 + 8 = 7.
        java.util.Calendar c = Calendar.getInstance();
        firstday = c.getFirstDayOfWeek();
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        String[] daysStr = dateFormatSymbols.getShortWeekdays();
        rowHeaders[2 - firstday + 1 > 0 ? 2 - firstday + 1 : 2 - firstday + 8] = daysStr[2];
        rowHeaders[3 - firstday + 1 > 0 ? 3 - firstday + 1 : 3 - firstday + 8] = daysStr[3];
        rowHeaders[4 - firstday + 1 > 0 ? 4 - firstday + 1 : 4 - firstday + 8] = daysStr[4];
        rowHeaders[5 - firstday + 1 > 0 ? 5 - firstday + 1 : 5 - firstday + 8] = daysStr[5];
        rowHeaders[6 - firstday + 1 > 0 ? 6 - firstday + 1 : 6 - firstday + 8] = daysStr[6];
        rowHeaders[7 - firstday + 1 > 0 ? 7 - firstday + 1 : 7 - firstday + 8] = daysStr[7];
        rowHeaders[1 - firstday + 1 > 0 ? 1 - firstday + 1 : 1 - firstday + 8] = daysStr[1];
      }
    }

    public int getColumnCount() {
      return 1;
    }

    public int getRowCount() {
      return numberOfRows + 1;
    }

    public Object getValueAt(int row, int col) {
      return rowHeaders[row];
    }

    public Class getColumnClass(int col) {
      return String.class;
    }
  }

  /**
   * Reads amountPerWeek on every call; row 0 is the week line, so model row r maps to stored row r
   * - 1.
   */
  private class MyDataTableModel
      extends AbstractTableModel {
    public MyDataTableModel() {
    }

    public int getColumnCount() {
      return NUMBER_OF_WEEKS;
    }

    public int getRowCount() {
      return numberOfRows + 1;
    }

    public Object getValueAt(int row, int col) {
      if (row == 0) {
        // Value for the week line; the renderer replaces it with the column's week number.
        return String.valueOf(1);
      }
      else if (row <= numberOfRows) {
        return String.valueOf(amountPerWeek[col][row - 1]);
      }
      else {
        return String.valueOf(0);
      }
    }

    public Class getColumnClass(int col) {
      return Object.class;
    }
  }
}
