/*
 * Base grid for shipment lists shown under a JShipmentListStatusControl. populate builds criteria
 * from the parent's fields when none is given and lets each subclass add its own conditions. It
 * then hands the criteria to the inherited populate. Rows may be multi-selected, and Modify
 * follows the selection. The entry dialog, work order or OR, follows the parent's selected tab.
 */
package obvatia.forms.garment;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class ShipmentListTable extends JABSTablePanel implements ListSelectionListener {
  
  protected ABSResourceBundle res;

  public ShipmentListTable(JABSPresentationObject parentDataEntryForm) {
    this(parentDataEntryForm, 103);
  }

  public ShipmentListTable(JABSPresentationObject parentDataEntryForm, int tableConfig) {
    super(true, tableConfig, false, true, false, true);

    setParentPresentationObject(parentDataEntryForm);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    if (res == null) {
      res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
    }
    setTitle(res.getString("titleShipmentLists"));

    // The listener registered next keeps Modify in step with the selection.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);

    setOneFaddingLabel();
  }

  public void populate(SelectionCriteria sc) {
    JShipmentListStatusControl parentPO = (JShipmentListStatusControl)getParentPresentationObject();
    // A null argument means criteria from the parent's fields, or empty criteria when there is no
    // parent.
    if (sc == null) {
      if (parentPO != null) {
        sc = parentPO.getSelectionCriteriaFromFields();
      } else {
        sc = new SelectionCriteria();
      }
    }

    // The parent may return no criteria; the table is then cleared instead of loaded.
    if (sc == null) {
      clearTable();
      return;
    }

    // Subclass conditions are added to the criteria object itself, so a caller's criteria is
    // changed too.
    addConditionsForPopulate(sc);
    super.populate(sc);
  }

  protected abstract void addConditionsForPopulate(SelectionCriteria sc);

  // REFRESH GRID
  public void actionRefreshGrid() {
    if (actionsBeforeRefresh() == false) {
      return;
    }

    populate(null);
    actionsAfterRefresh();
  }

  // CHOOSE COLUMNS
  public void actionsAfterShowColumns() {
    // Reloads so the grid matches the newly chosen columns.
    populate(null);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    JShipmentListStatusControl slsc = (JShipmentListStatusControl)getParentPresentationObject();
    // Tab 0 opens the work order dialog and tab 1 the OR dialog; any other tab yields null.
    switch (slsc.getSelectedTab()) {
      case 0:
        return new ShipmentListWODialog(this, getAccessLevel(), tableModel);
      case 1:
        return new ShipmentListORDialog(this, getAccessLevel(), tableModel);
    }
    return null;
  }

  protected TableColumnModel initTableColumnModel() {
    // Three columns for model indexes 0 to 2, with widths 100, 116 and 75.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 116));
    tcm.addColumn(new TableColumn(2, 75));
    return tcm;
  }

  protected void refreshToolbar() {
    super.refreshToolbar();

    // Here Modify is enabled whenever rows exist, while refreshButtonModify requires exactly one
    // selected row; whichever runs last decides.
    boolean gridFilled  = (tableModel.getRowCount() > 0) ? true : false;
    // Modify is touched only when bit 2 of currentConfig is set.
    if ((currentConfig & 2) != 0) {
      btnModify.setEnabled(gridFilled);
    }
  }

  public void setOneFaddingLabel() {
    if (headerPanel != null) {
      // The title label is hidden only when a header panel exists.
      titleLabel.setVisible(false);
    }
  }

  // ListSelectionListener
  public void valueChanged(ListSelectionEvent e) {
    refreshButtonModify();
  }

  protected void refreshButtonModify() {
    boolean oneLineSelected = (table.getSelectedRowCount() == 1);
    if ((currentConfig & 2) != 0) {
      btnModify.setEnabled(oneLineSelected);
    }
  }
}
