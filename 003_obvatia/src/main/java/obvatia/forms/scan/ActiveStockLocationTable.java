/*
 * Lists the active stock locations of one business unit in a grid, with a business-unit combo in
 * the header that drives every reload. Choosing a unit sets it as the parent object, then
 * populateGrid builds selection criteria for that unit (also asking for days and delivery schemes)
 * and hands them to populate, which reaches getCollection and the scan manager. Add and Copy are
 * enabled only at access level 0: Add also needs a selected unit, and Copy needs rows. A delete is
 * refused while an item is still found on the location, and comport calls go to the edit dialog
 * once it exists.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.scan.ActiveStockLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ActiveStockLocationTable extends JABSTablePanel
{

  /**
   * Also reloaded on demand in getButtonsToolBarSpecial and createHeaderPanel, because Java runs
   * this initializer only after the superclass constructor has returned.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");
  private JLabel lblBusinessUnit;
  private BusinessUnitComboBox cmbBusinessUnit;
  private JABSButton btnCopy;
  // Copies the whole configuration of one section;
  // the individual days and/or locations can be changed afterwards
  private CopyActiveStockLocationForSection copyDialog;

  /**
   * The Frame argument is not used here.
   */
  public ActiveStockLocationTable(Frame f)
  {
    super(true, 111);
  }

  /**
   * Only forwards to the data entry dialog, so before that dialog has been created this does
   * nothing.
   */
  public void openComports() throws Exception
  {
    if (dataEntryDialog != null)
    {
      dataEntryDialog.openComports();
    }
  }

  public void closeComports()
  {
    if (dataEntryDialog != null)
    {
      dataEntryDialog.closeComports();
    }
  }

  //Show on the header the BU for which the printing is done
  public ArrayList getHeaderForPrint()
  {
    // With no business unit selected the header list is returned empty instead of failing.
    ArrayList header = new ArrayList();
    BusinessUnit bu = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
    if (bu != null)
    {
      header.add(new ABSPrintGridHeaderRow(res.getString("cmbBusinessUnit"),
        bu.getCode(), bu.getDescription()));
    }
    return header;
  }

  /**
   * Builds Copy as the single extra toolbar button; it acts on the selected row, and
   * refreshToolbar decides whether it is enabled.
   */
  protected ArrayList getButtonsToolBarSpecial()
  {
    // Covers the case where this runs before the field initializer has assigned res.
    if (res == null)
    {
      res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");
    }
    btnCopy = new JABSButton(true);
    btnCopy.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
    btnCopy.setText(res.getString("btnCopy"));
    btnCopy.setABSText();
    btnCopy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionCopy();
      }
    });
    ArrayList tbList = new ArrayList();
    tbList.add(btnCopy);
    return tbList;
  }

  /**
   * Adds conditions to the caller's criteria and returns that same object: one on the selected
   * unit's ID plus flags asking for days and delivery schemes to be loaded too. A business unit is
   * expected to be selected.
   */
  private SelectionCriteria updateSelectionCriteria(SelectionCriteria sc)
  {
    BusinessUnit selectedBU = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
    sc.addCondition(
      "businessUnit",
      1,
      selectedBU.getID(),
      9);
    sc.addCondition("loadDays",
      1,
      Boolean.TRUE, 9);
    sc.addCondition("loadDeliverySchemes",
      1,
      Boolean.TRUE, 9);
    return sc;
  }

  public void populateGrid()
  {
    // Fresh criteria on every reload, so conditions for a previously selected unit never pile up.
    SelectionCriteria sc = new SelectionCriteria();
    sc = updateSelectionCriteria(sc);
    populate(sc);
  }

  protected void actionBUSelected()
  {
    // The parent is set before the grid changes, and becomes null when nothing is selected.
    setParentObject((BusinessUnit) cmbBusinessUnit.getSelectedItem());
    if (cmbBusinessUnit.getSelectedItem() == null)
    {
      // No unit means an empty grid rather than a query without a unit condition.
      getTableModel().removeAllRows();
    } else
    {
      populateGrid();
    }
    btnAdd.setEnabled(doEnableAddButton());
  }

  protected void createHeaderPanel()
  {
    if (res == null)
    {
      res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");
    }
    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("cmbBusinessUnit"));
    cmbBusinessUnit = new BusinessUnitComboBox();
    // Fills the combo with the units of the plant that the current business unit belongs to.
    cmbBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    // The listener is attached only afterwards, so this explicit call loads the grid for the
    // combo's initial selection.
    actionBUSelected();

    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbBusinessUnit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionBUSelected();
      }
    });
    headerPanel.add(lblBusinessUnit);
    headerPanel.add(cmbBusinessUnit);
  }

  public void tableChanged(final TableModelEvent e)
  {
    super.tableChanged(e);
    // Re-evaluated after every model change, since Add depends on both the selection and the
    // access level.
    setEnabledAddButton(doEnableAddButton());
  }

  protected boolean doEnableAddButton()
  {
    // Level 0 is the level refreshToolbar calls full access; both conditions must hold.
    return cmbBusinessUnit.getSelectedItem() != null &&
      getAccessLevel() == 0;
  }

  // -------------------------------------------------
  // Implementing abstract methods from JABSTablePanel
  public Collection getCollection(SelectionCriteria conditions) throws Exception
  {
    // Empty criteria get the unit conditions added here; non-empty criteria pass through
    // unchanged, so a caller that supplies conditions must include the unit itself.
    if (conditions.getConditions().size() == 0)
    {
      conditions = updateSelectionCriteria(conditions);
    }
    return ProxyAppServer.getInstance().getScanMgr().genericGetAll(
      conditions, ActiveStockLocation.class);
  }

  public void deleteRecord(long id) throws Exception
  {
    ProxyAppServer.getInstance().getScanMgr().genericDelete(
      id, ActiveStockLocation.class);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // The dialog works on the grid's own table model with the panel's access level.
    return new ActiveStockLocationDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel()
  {
    return new ActiveStockLocationTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    // Only model columns 0–3, 10 and 11 are shown, at widths 100, 100, 100, 100, 130 and 150;
    // model columns 4–9 get no view column.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 100));
    tcm.addColumn(new TableColumn(3, 100));
    tcm.addColumn(new TableColumn(10, 130));
    tcm.addColumn(new TableColumn(11, 150));

    return tcm;
  }

  //overrides actionDestroy from base class
  public boolean actionDestroy(boolean poolJPO)
  {
    // The copy dialog is disposed and dropped first so it does not outlive the panel, then the
    // base teardown runs.
    if (copyDialog != null)
    {
      copyDialog.dispose();
      copyDialog = null;
    }
    return super.actionDestroy(poolJPO);
  }

  private void actionCopy()
  {
    if (getTable().getSelectedRow() < 0)
    {
      return;
    }
    // Converts the view index to a model index so a sorted grid still copies the row the user
    // sees.
    int row = table.convertViewRowToModelRow(getTable().getSelectedRow());
    ActiveStockLocation activeStockLocation = (ActiveStockLocation)
      tableModel.getObjectAt(row);
    // The copy starts from the selected row's section; with no row selected nothing is copied.
    String fromSection = activeStockLocation.getSection();
    copyDialog = new CopyActiveStockLocationForSection(getParentFrame(),
      fromSection, this);
    // Closing the copy dialog reloads the grid for the current unit, so copied locations show up.
    copyDialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent e)
      {
        populateGrid();
      }
    });
    copyDialog.show();
  }

  /**
   * Returning false cancels the delete.
   */
  protected boolean actionsBeforeDelete(Object obj) throws Exception
  {
    ActiveStockLocation activeStockLocation = (ActiveStockLocation) obj;
    try
    {
      //Checks to make sure there is no item located for this day, location, delivery scheme
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("activeStockLocation", 1, activeStockLocation.getID(), 9);
      // Only the first matching item is requested, because one found item is enough to prove the
      // location is in use.
      sc.addCondition("onlyFirstOne", 1, Boolean.TRUE, 9);
      ArrayList uniques = ProxyAppServer.getInstance().getScanMgr().getUniqueItemsSmall(sc);
      // A null result or an empty list lets the delete go ahead.
      if (uniques != null && uniques.size() == 1)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgItemsOnLoc"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } catch (Exception e)
    {
      // A failed check also blocks the delete instead of deleting without knowing.
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailToCheck"));
      return false;
    }
    return true;

  }

  protected void refreshToolbar()
  {
    super.refreshToolbar();
    boolean fullAccess = (getAccessLevel() == 0);
    // Copy needs at least one row, since actionCopy works from a selected row.
    boolean gridFilled = (tableModel.getRowCount() != 0);

    // btnCopy stays null until getButtonsToolBarSpecial has run.
    if (btnCopy != null)
    {
      btnCopy.setEnabled(fullAccess && gridFilled);
    }
    //Enable the Add button only if a BU is selected and the access is full
    btnAdd.setEnabled(doEnableAddButton());
  }

  //dialog used for editing an active stock location
  private class ActiveStockLocationDialog extends JDataEntryDialog
  {
    /**
     * The constructor adds the unique-ID field's COM device panel east of the title, so the
     * presentation object must already be a JActiveStockLocation at this point.
     */
    public ActiveStockLocationDialog(int accessLevel,
      IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel, true);
      setTitleForm(ActiveStockLocationTable.this.res.getString("titleActiveStockLocation"));
      titleLabel.add(((JActiveStockLocation) getPresentationObject()).txtUniqueID.getCOMDevicesPanel(), BorderLayout.EAST);
    }

    protected JABSPresentationObject createPresentationObject()
    {
      // Comports are opened as soon as the presentation object is built; on failure an error
      // dialog is shown and the object is still returned.
      JActiveStockLocation asl = new JActiveStockLocation();
      try
      {
        asl.openComports();
      } catch (Exception ex)
      {
        ExceptionHandler.handleWithDialog(ex, "Error");
      }
      return asl;
    }

    /**
     * Null-checked because the outer table may forward the call before a presentation object
     * exists.
     */
    public void openComports() throws Exception
    {
      if (absPresentationObject != null)
      {
        ((JActiveStockLocation) absPresentationObject).openComports();
      }
    }

    public void closeComports()
    {
      if (absPresentationObject != null)
      {
        ((JActiveStockLocation) absPresentationObject).closeComports();
      }
    }
  }
}
