/*
 * Lets the user pick which columns of a table are shown and in what order, through a check list of
 * columns. On the first activation after the frame is shown, configureCheckList fills the list
 * from the table; Select All, Deselect All, Up and Down then edit only the list. OK writes the
 * list back into the table's column model and data model column array, and may store it as the
 * default through the table panel. Cancel, Escape and closing the window dispose the frame without
 * touching the table. Disposing sets refreshCheckList, so the next showing rebuilds the list from
 * the table.
 */
package obvatia.swing;

import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSCustomizeTableDialog extends JFrame implements ListSelectionListener {

  ABSResourceBundle res= ABSResourceBundle.getBundle("ShowColumns_Res");
  /**
   * Each row holds a Column and a check flag; a checked row means the column should be visible,
   * and row order is the wanted view order.
   */
  private JABSCheckList columnList = new JABSCheckList();
  private JABSTable table;

  /**
   * Stays null when the frame is built from a search dialog; every use of it is guarded by a null
   * check.
   */
  private JABSTablePanel tablePanel;
  private JABSSearchDialog searchDialog;

  BorderLayout contentLayout = new BorderLayout();
  BorderLayout spareLayout = new BorderLayout();
  JScrollPane scrollPane = new JScrollPane(columnList);
  JPanel buttonPanel = new JPanel();
  JABSButton btnCancel = new JABSCancelButton();
  FlowLayout flowLayout = new FlowLayout();
  JABSButton btnOk = new JABSOKButton();
  ArrayList savColumns = null;

  Box toolBox;

  JButton btnSelectAll = new JButton();
  JButton btnDeselectAll = new JButton();
  JButton btnUp = new JButton();
  JButton btnDown = new JButton();

  Component glue;
  Component strutBelowSelectAll;
  Component strutBelowUp;
  JCheckBox cbSetDefault = new JCheckBox();

  TableColumnModel tableColumnModel;

  /**
   * True means the next windowActivated rebuilds the list. It is cleared after the rebuild and set
   * again by disposeDlg.
   */
  boolean refreshCheckList = true;

  /**
   * Wraps a TableColumn so the check list shows its header text. compareTo compares header strings
   * with String.compareTo, which is case-sensitive, so Collections.sort orders hidden columns by
   * header, for example "Amount" before "amount".
   */
  class Column implements Comparable {
    public TableColumn tableColumn;

    public Column(TableColumn tableColumn) {
      this.tableColumn = tableColumn;
    }

    public String toString() {
      return tableColumn.getHeaderValue().toString();
    }

    public int compareTo(Object o) {
      return this.toString().compareTo(o.toString());
    }
  }

  /**
   * getTable is called on tablePanel, so it must not be null. An exception from jbInit is only
   * printed, and the frame is still built. centerDialog runs last because it reads the size that
   * pack set in jbInit.
   */
  public JABSCustomizeTableDialog(JABSTablePanel tablePanel, String title) {
    Image img = java.awt.Toolkit.getDefaultToolkit().createImage(
                    getClass().getResource("/obvatia/icons/abslogo.png")
                );
    setIconImage(img);

    this.tablePanel = tablePanel;
    this.table = tablePanel.getTable();
    setTitle(res.getString("Title") + title);
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
    columnList.getSelectionModel().addListSelectionListener(this);

    centerDialog();

  }

  /**
   * tablePanel stays null here, so every hidden column is listed, storing defaults does nothing
   * and OK skips actionsAfterShowColumns.
   */
  public JABSCustomizeTableDialog(JABSSearchDialog searchDialog, String title) {
    Image img = java.awt.Toolkit.getDefaultToolkit().createImage(
                    getClass().getResource("/obvatia/icons/abslogo.png")
                );
    setIconImage(img);

    this.searchDialog = searchDialog;
    this.table = searchDialog.getTable();
    setTitle(res.getString("Title") + title);
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();

    }
    columnList.getSelectionModel().addListSelectionListener(this);

    centerDialog();

  }



  /**
   * Rebuilds the list from the live column model. It runs on the first activation after the window
   * is shown, so unsaved checks and moves survive later focus changes.
   */
  protected void configureCheckList() {

    TableColumn[] dataModelColumns = table.getDataModelColumns();
    TableColumnModel tableColumnModel = table.getColumnModel();
    // Empties the list first, so a rebuild never keeps rows from an earlier showing.
    while(columnList.getRowCount() > 0)
      columnList.removeItem(0);

    // visible columns first, in view order
    for(int i = 0; i < tableColumnModel.getColumnCount(); i++) {
      TableColumn tc = tableColumnModel.getColumn(i);

      columnList.addItem(true, new Column(tc));

    }
    // then the hidden ones, sorted by header
    ArrayList hiddenColumns = new ArrayList();
    for(int i = 0; i < dataModelColumns.length; i++) {
      // Skips data model columns whose model index is not below the model's column count.
      if(dataModelColumns[i].getModelIndex() <
         table.getModel().getColumnCount()) {
        TableColumn tc = dataModelColumns[i];
        // A negative model index is never looked up in the view.
        if(tc.getModelIndex() >= 0) {
          boolean vis_bol = (tc != null) &&
                            (table.convertColumnIndexToView(tc.getModelIndex()) !=
                             -1);
          if(!vis_bol) {
            // Without a table panel, every hidden column is listed.
            if(tablePanel == null || tablePanel.isColumnSuposeToShow(tc.getModelIndex()))
              hiddenColumns.add(new Column(tc));
          }
        }
      }
    }
    Collections.sort(hiddenColumns);
    for(Iterator it = hiddenColumns.iterator(); it.hasNext(); ) {
      columnList.addItem(false, it.next());
    }
    // Selecting the first row fires valueChanged, which sets the Up and Down buttons for that row.
    columnList.setRowSelectionInterval(0, 0);
    columnList.setColumnSelectionInterval(1, 1);
  }

  /**
   * iCompCount is the last row index. With 5 rows it is 4: row 0 disables Up, row 4 disables Down,
   * and rows 1 to 3 enable both. With one row or none, the method returns and the buttons keep
   * their state, which starts disabled.
   */
  public void valueChanged(ListSelectionEvent e) {
    int iCompCount = columnList.getRowCount() - 1;
    if(iCompCount <= 0)
      return;
    // Waits for the final event of a selection change, so the buttons are set once per change.
    if(e.getValueIsAdjusting()) {
      return;
    } else {
      ListSelectionModel lsm = (ListSelectionModel)e.getSource();
      if(lsm.isSelectionEmpty()) {
        //no rows are selected
      } else {
        // The lowest selected row decides the buttons.
        int selectedRow = lsm.getMinSelectionIndex();
        if(selectedRow == 0) {
          btnUp.setEnabled(false);
          btnDown.setEnabled(true);
        } else if(selectedRow == iCompCount) {
          btnUp.setEnabled(true);
          btnDown.setEnabled(false);
        } else {
          btnUp.setEnabled(true);
          btnDown.setEnabled(true);
        }
      }
    }
  }


  /**
   * Builds the layout. The title goes north, the list with spacers in the center, OK and Cancel
   * south, and the tool buttons east. pack at the end fixes the size that centerDialog uses.
   */
  private void jbInit() throws Exception {
    toolBox = Box.createVerticalBox();

    glue = Box.createGlue();
    // On the first activation after showing, the window listener fills the list from the table. On closing, it
    // discards edits like Cancel does.
    addWindowListener(new WindowAdapter() {

        public void windowClosing(WindowEvent e) {
          this_windowClosing(e);
        }
        public void windowActivated(WindowEvent e) {
          this_windowActivated(e);
        }
      });

    setResizable(false);
    scrollPane.setPreferredSize(new Dimension(260, 200));
    scrollPane.getViewport().setBackground(columnList.getBackground());
    btnOk.setMaximumSize(new Dimension(73, 27));
    btnOk.setMinimumSize(new Dimension(73, 27));
    btnOk.setPreferredSize(new Dimension(101, 27));
    btnOk.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          btnOk_actionPerformed(e);
        }
      });
    btnCancel.setMinimumSize(new Dimension(110, 27));
    btnCancel.setPreferredSize(new Dimension(110, 27));
    btnCancel.setMaximumSize(new Dimension(110, 27));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          btnCancel_actionPerformed(e);
        }
      });

    // Its name "cancel" is the key under which it is put into the action map, and it matches the
    // input map entry for Escape.
    AbstractAction cancelAction = new AbstractAction("cancel") {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    };

    // Escape closes the dialog like Cancel
    btnCancel.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).
        put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
    // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus is in the frame. The key stroke
    // fires on release.
    btnCancel.getActionMap().
        put(cancelAction.getValue(Action.NAME), cancelAction);

    btnSelectAll.setMaximumSize(new Dimension(160, 27));
    btnSelectAll.setMinimumSize(new Dimension(160, 27));
    btnSelectAll.setPreferredSize(new Dimension(160, 27));
    btnSelectAll.setToolTipText("");
    btnSelectAll.setHorizontalAlignment(SwingConstants.LEFT);
    btnSelectAll.setMnemonic('0');

    btnSelectAll.setText(res.getString("btnSelectAll_Text"));
    btnSelectAll.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));

    btnSelectAll.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          btnSelectAll_actionPerformed(e);
        }
      });

    btnDeselectAll.setText(res.getString("btnDeselectAll_Text"));
    btnDeselectAll.setMaximumSize(new Dimension(160, 27));
    btnDeselectAll.setMinimumSize(new Dimension(160, 27));
    btnDeselectAll.setPreferredSize(new Dimension(160, 27));
    btnDeselectAll.setHorizontalAlignment(SwingConstants.LEFT);
    btnDeselectAll.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));

    btnDeselectAll.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          btnDeselectAll_actionPerformed(e);
        }
      });

    // Up and Down start disabled until valueChanged sees a selection.
    btnUp.setEnabled(false);
    btnUp.setPreferredSize(new Dimension(160, 27));
    btnUp.setHorizontalAlignment(SwingConstants.LEFT);
    btnUp.setMinimumSize(new Dimension(160, 27));
    btnUp.setMaximumSize(new Dimension(160, 27));

    btnUp.setText(res.getString("btnUp_Text"));
    btnUp.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));

    btnUp.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          btnUp_actionPerformed(e);
        }
      });

    btnDown.setEnabled(false);
    btnDown.setPreferredSize(new Dimension(160, 27));
    btnDown.setHorizontalAlignment(SwingConstants.LEFT);
    btnDown.setMinimumSize(new Dimension(160, 27));
    btnDown.setMaximumSize(new Dimension(160, 27));

    btnDown.setText(res.getString("btnDown_Text"));
    btnDown.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
    btnDown.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          btnDown_actionPerformed(e);
        }
      });

    cbSetDefault.setText(res.getString("cbSetDefault_Text"));
    JABSFaddingLabel titleLabel = new JABSFaddingLabel(res.getString("title_Show_columns"), UIManager.getFont("FaddingLabel.font"));
    getContentPane().add(titleLabel, BorderLayout.NORTH);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    JLabel spacer1 = new JLabel();
    JLabel spacer2 = new JLabel();
    spacer1.setPreferredSize(new Dimension(10, 10));
    spacer2.setPreferredSize(new Dimension(10, 10));
    panel.add(spacer1, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    panel.add(spacer2, BorderLayout.EAST);
    getContentPane().add(panel, BorderLayout.CENTER);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(btnOk, null);
    buttonPanel.add(btnCancel, null);
    getContentPane().add(toolBox, BorderLayout.EAST);

    strutBelowSelectAll = Box.createVerticalStrut(7);
    strutBelowUp = Box.createVerticalStrut(7);
    Component spacerTop = Box.createVerticalStrut(10);
    this.toolBox.add(spacerTop, null);
    toolBox.add(btnSelectAll, null);
    toolBox.add(strutBelowSelectAll, null);
    toolBox.add(btnDeselectAll, null);
    // Glue takes the spare vertical space between the select buttons and the move buttons.
    toolBox.add(glue, null);
    toolBox.add(btnUp, null);
    toolBox.add(strutBelowUp, null);
    toolBox.add(btnDown, null);
    toolBox.add(cbSetDefault, null);
    pack();
  }


  public boolean isSetDefault() {
    return cbSetDefault.isSelected();

  }

  /**
   * Ends an edit in progress in the list before a button reads or changes rows. editingCanceled
   * removes the editor without saving its value; if editCellAt returns false, the edit is left
   * alone.
   */
  public void cancelEditing() {
    if(columnList.isEditing()) {
      if(!columnList.editCellAt(columnList.getEditingRow(),
                                columnList.getEditingColumn()))
        return;
      columnList.editingCanceled(null);
    }
  }

  void btnDeselectAll_actionPerformed(ActionEvent e) {
    cancelEditing();
    for(int i = 0; i < columnList.getRowCount(); i++)
      columnList.checkObject(false, i);
  }

  void btnSelectAll_actionPerformed(ActionEvent e) {
    cancelEditing();
    for(int i = 0; i < columnList.getRowCount(); i++)
      columnList.checkObject(true, i);
  }

  /**
   * Relies on valueChanged having disabled Up on row 0. After the move, the moved item is selected
   * again, so repeated clicks keep moving it.
   */
  void btnUp_actionPerformed(ActionEvent e) {
    cancelEditing();

    int selectedRow = columnList.getSelectedRow();
    columnList.moveItem(selectedRow, selectedRow - 1);
    columnList.setSelectedItem(--selectedRow);

  }

  /**
   * Relies on valueChanged having disabled Down on the last row. It then selects the moved item's
   * new row.
   */
  void btnDown_actionPerformed(ActionEvent e) {
    cancelEditing();

    int selectedRow = columnList.getSelectedRow();
    columnList.moveItem(selectedRow, selectedRow + 1);
    columnList.setSelectedItem(++selectedRow);
  }

  /**
   * Applies the list to the table row by row. Unchecked columns are removed from the view. Checked
   * columns are added if hidden and moved to view index i - offset. The array is reordered to
   * follow the list.
   */
  void btnOk_actionPerformed(ActionEvent e) {
    cancelEditing();

    // At least one column must stay visible; otherwise an error is shown and the dialog stays
    // open.
    if(columnList.getCheckedRowCount() == 0) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msg_There_is_no_selected"),
                                    res.getString("msg_Error"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    // number of unchecked rows so far; shifts the target view index of later columns
    int offset = 0;

    TableColumnModel tableColumnModel = table.getColumnModel();
    TableColumn[] dataModelColumns = table.getDataModelColumns();

    for(int i = 0; i < columnList.getRowCount(); i++) {
      // Only rows with an index below the length of dataModelColumns are applied. Rows beyond the
      // array length are ignored.
      if(dataModelColumns.length > i)
        if(( (Column)columnList.getObjectAt(i)).tableColumn.getModelIndex() <
           table.getModel().getColumnCount()) {
          TableColumn tc = ( (Column)columnList.getObjectAt(i)).tableColumn;
          if(columnList.isObjectChecked(i)) {
            if(table.convertColumnIndexToView(tc.getModelIndex()) == -1) {
              // addColumn appends at the end of the view, so the new view index is read back and
              // then moved into place.
              tableColumnModel.addColumn(tc);
              int fromIndex = table.convertColumnIndexToView(tc.getModelIndex());
              // Both indexes must be valid view indexes before moveColumn is called.
              if( (fromIndex >= 0 && fromIndex < table.getColumnCount()) &&
                 (i - offset >= 0 && i - offset < table.getColumnCount())) {
                tableColumnModel.moveColumn(fromIndex, i - offset);
              }
            } else {
              int fromIndex = table.convertColumnIndexToView(tc.getModelIndex());
              if( (fromIndex >= 0 && fromIndex < table.getColumnCount()) &&
                 (i - offset >= 0 && i - offset < table.getColumnCount())) {
                tableColumnModel.moveColumn(fromIndex, i - offset);
              }
            }
          } else {
            if(table.convertColumnIndexToView(tc.getModelIndex()) != -1)
              tableColumnModel.removeColumn(tc);
            // Counted whether or not the column was visible, since an unchecked row never takes a
            // view slot.
            offset++;
          }
          // Swaps this row's column into array slot i, so the array follows list order after OK
          // without losing entries.
          for(int j = i; j < dataModelColumns.length; j++) {
            if(dataModelColumns[j] == tc) {
              dataModelColumns[j] = dataModelColumns[i];
              dataModelColumns[i] = tc;
              break;
            }
          }
        }
    }
    // Stores the new layout as the default only when the checkbox is ticked and a table panel
    // exists.
    if(isSetDefault()) {
      storeDefaultColumnModel();
    }
    // The frame is disposed before the table panel runs its follow-up actions.
    disposeDlg();
    if(tablePanel != null)
      tablePanel.actionsAfterShowColumns();
  }

  /**
   * Every way out of the frame goes through here, so the list is rebuilt from the table at the
   * next showing and unapplied edits are dropped.
   */
  protected void disposeDlg() {
    refreshCheckList = true;
    dispose();
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    cancelEditing();
    disposeDlg();
  }

  void this_windowClosing(WindowEvent e) {
    cancelEditing();
    disposeDlg();
  }

  /**
   * Only the first activation after showing rebuilds the list.
   */
  void this_windowActivated(WindowEvent e) {
    if(refreshCheckList) {
      configureCheckList();
      refreshCheckList = false;
    }
  }

  protected void storeDefaultColumnModel() {
    if(tablePanel != null)
      tablePanel.storeDefaultGridInfo();
  }

  /**
   * Clamps the size to the screen so the location never goes negative. A 400x300 frame on a
   * 1920x1080 screen is placed at (760, 390).
   */
  protected void centerDialog() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    if(frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if(frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }

    setLocation( (screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
  }
}
