/*
 * Table panel whose rows keep a user-defined order. Up and Down toolbar buttons swap the selected
 * row with its neighbour through POSequenceTableModel.swapRows and keep the selection on the moved
 * row. Button enablement is recomputed from the selected row and the access level on every final
 * selection change and on each toolbar refresh. The buttons exist only after
 * getButtonsToolBarSpecial has run, so each method that touches them checks for null first. Row
 * moves and model inserts, updates and some deletes are announced as a "tableModel" property
 * change on the panel.
 */
package obvatia.forms;

import obvatia.models.POSequenceTableModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

  public abstract class POSequenceTable extends JABSTablePanel implements ListSelectionListener {

    ABSResourceBundle res;

    /**
     * Outer panel reference used by ActionMoveRow to fire the property change on this panel rather
     * than on the action.
     */
    private POSequenceTable myInstance;
    private JABSButton btnUp;
    private JABSButton btnDown;

    /**
     * Constructor for putting the table as a special configuration panel
     * in a parent presentation object.
     */
    public POSequenceTable(JABSPresentationObject parentDataEntryForm, int configuration) {
      // Embedded mode: the delete-from-database flag is cleared, and the access level is copied
      // from the parent only when a parent is given.
      super(false, configuration, true, false); // with own counters
      if (parentDataEntryForm != null)
        setAccessLevel(parentDataEntryForm.getAccessLevel());
      setDelFromDatabase(false);
      setParentPresentationObject(parentDataEntryForm);
      // Registering for selection events is what drives valueChanged and so the Up/Down
      // enablement.
      table.getSelectionModel().addListSelectionListener(this);
      myInstance = this;
    }

    /**
     * Constructor for using the table as an independent presentation object.
     */
    public POSequenceTable(boolean master, int currentConfig) {
      super(master, currentConfig, false, true);
      setDelFromDatabase(true);
      table.getSelectionModel().addListSelectionListener(this);
      myInstance = this;
    }

    public POSequenceTable(boolean master, int currentConfig, boolean ownCounter, boolean sortOnFirstColumn) {
      super(master, currentConfig, ownCounter, sortOnFirstColumn);
      setDelFromDatabase(true);
      table.getSelectionModel().addListSelectionListener(this);
      myInstance = this;
    }

    /**
     * Adjusting events are skipped, so the buttons update once per finished selection. Example
     * with 5 rows and access level 0: row 0 disables Up and enables Down, row 4 enables Up and
     * disables Down, and row 2 enables both. Any non-zero access level leaves both disabled.
     */
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting())
        return;
      // The buttons are still null if the toolbar has not been built yet.
      if (btnUp == null)
        return;
      int selectedRow = table.getSelectedRow();

      if ( selectedRow == -1 ) {
        btnUp.setEnabled(false);
        btnDown.setEnabled(false);
        return;
      }

      // access level 0 means full access
      boolean fullAccess = this.getAccessLevel() == 0;
      btnUp.setEnabled(selectedRow == 0 ? false : fullAccess);
      btnDown.setEnabled(selectedRow == (tableModel.getRowCount()-1) ? false : fullAccess);
    }

    public void setVisibleUpDownButtons(boolean visible) {
      if (btnUp != null)
        btnUp.setVisible(visible);
      if (btnDown != null)
        btnDown.setVisible(visible);
    }

    /**
     * Builds both buttons, stores them in the fields the other methods check, and returns them for
     * the toolbar. Both start disabled until a row is selected.
     */
    protected ArrayList getButtonsToolBarSpecial() {
      res = ABSResourceBundle.getBundle("POSequenceTable_Res");
      btnUp = new JABSButton(true);
      btnUp.setText(res.getString("btnUp_Text"));
      btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
      btnUp.setToolTipText(res.getString("btnUp_ToolTipText"));
      btnUp.addActionListener(new ActionMoveRow(true));
      btnUp.setEnabled(false);

      btnDown = new JABSButton(true);
      btnDown.setText(res.getString("btnDown_Text"));
      btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
      btnDown.setToolTipText(res.getString("btnDown_ToolTipText"));
      btnDown.addActionListener(new ActionMoveRow(false));
      btnDown.setEnabled(false);

      ArrayList tb = new ArrayList();
      tb.add(btnUp);
      tb.add(btnDown);
      return tb;
    }

    /**
     * Applies the same row-position rule as valueChanged after super.refreshToolbar, so this rule
     * has the last word on the two buttons.
     */
    protected void refreshToolbar() {
      super.refreshToolbar();
      if (btnUp == null)
        return;
      boolean fullAccess = this.getAccessLevel() == 0;
      int selectedRow = table.getSelectedRow();
      if ( selectedRow == -1 ) {
        btnUp.setEnabled(false);
        btnDown.setEnabled(false);
        return;
      }

      btnUp.setEnabled(selectedRow == 0 ? false : fullAccess);
      btnDown.setEnabled(selectedRow == (tableModel.getRowCount()-1) ? false : fullAccess);
    }

    /**
     * With sorting switched off, the selected view row is passed straight to swapRows as a model
     * index. The cast requires the grid's model to be an ABSTableSorter.
     */
    protected void createGrid() {
      super.createGrid();
      table.setSortingAllowed(false);
      ((ABSTableSorter)table.getModel()).removeSortingColumn(0);
    }

    /**
     * Empty hooks that subclasses can override; they run just before and just after each row swap.
     */
    protected void actionBeforeSwapRows() {}

    protected void actionAfterSwapRows() {}

    /**
     * Moves the selected row one place. The up flag picks the offset: row 3 moving up gives
     * newIndex 2, so rows 3 and 2 swap and row 2 becomes selected. There is no range check here;
     * the enablement rules keep Up off on the first row, Down off on the last row, and both off
     * with no selection.
     */
    protected class ActionMoveRow extends AbstractAction {
      boolean up;

      ActionMoveRow(boolean moveUp) {
        up = moveUp;
      }

      public void actionPerformed(ActionEvent e) {
        int selectedIndex = table.getSelectedRow();
        actionBeforeSwapRows();
        int newIndex = selectedIndex + ( up ? -1 : 1 );
        POSequenceTableModel tm = (POSequenceTableModel)tableModel;
        tm.swapRows(selectedIndex, newIndex);
        table.setRowSelectionInterval(newIndex, newIndex);
        // The old and new values differ, so PropertyChangeSupport delivers the event instead of
        // dropping it as unchanged.
        myInstance.firePropertyChange("tableModel", true, false);
        actionAfterSwapRows();
      }
    }

    /**
     * Inserts and updates are always announced. Deletes are announced only when rows are not
     * deleted from the database.
     */
    public void tableChanged(TableModelEvent e) {
      super.tableChanged(e);
      if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.UPDATE)
        firePropertyChange("tableModel", true, false);
      if ( e.getType() == TableModelEvent.DELETE && !this.isDelFromDatabase()) {
        firePropertyChange("tableModel", true, false);
      }
    }

    /**
     * Overrides the computed state until the next selection change or toolbar refresh recomputes
     * it.
     */
    public void setEnabledUpDownButtons(boolean enabled) {
      if (btnUp != null)
        btnUp.setEnabled(enabled);
      if (btnDown != null)
        btnDown.setEnabled(enabled);
    }

  }
