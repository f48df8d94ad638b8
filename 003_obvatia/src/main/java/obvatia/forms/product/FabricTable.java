/*
 * Table of fabrics, loaded and deleted through the generic server calls for the Fabric class. res
 * is assigned only in initTableModel, yet the constructor and the toolbar builder use it, so that
 * method must already have run inside the superclass constructor. When the current plant has the
 * FABRICCHARGE module, a toolbar button opens a FabricChargeSimpleDialog for the one selected
 * fabric, replacing any dialog opened earlier.
 */
package obvatia.forms.product;

import obvatia.bl.product.Fabric;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.models.product.FabricTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Fabric table form.
 * 
 */
public final class FabricTable extends POCodeMLDescriptionTable {
  protected ABSResourceBundle res;
  private JABSButton btnFabricCharges;
  /**
   * Stays false when the module lookup fails; in that case the charges button is never created and
   * every use of it is skipped.
   */
  private boolean hasFABRICCHARGE;

  /**
   * The charges dialog currently open, or null; it is closed before a new one opens and in
   * actionDestroy.
   */
  private FabricChargeSimpleDialog fabricChargeDialog;

  public FabricTable(Frame parent) {
    // An empty title is passed here and replaced with the bundle text on the next line.
    super(parent, "");
    setTitle(res.getString("titleFabrics"));
  }

  
  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#createDataEntryDialog()
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new FabricDialog(getAccessLevel(), tableModel);
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#deleteRecord(long)
   */
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getProductMgr().genericDelete(id,
        Fabric.class);
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#getCollection(SelectionCriteria sc)
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,
        Fabric.class);
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#initTableModel()
   */
  protected IABSTableModel initTableModel() {
    res = ABSResourceBundle.getBundle("Fabric_Res");
    return new FabricTableModel();
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#initTableColumnModel()
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    // Only model columns 0, 1 and 4 are displayed; columns 2 and 3 are not added.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1,
        200));
    tcm.addColumn(new TableColumn(4, 50));

    return tcm;
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#getButtonsToolBarLoad()
   */
  protected ArrayList getButtonsToolBarLoad() {
    // Returns the superclass buttons unchanged.
    ArrayList buttons = super.getButtonsToolBarLoad();
    return buttons;
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#getButtonsToolBarSpecial()
   */
  protected ArrayList getButtonsToolBarSpecial() {
    ArrayList<JABSButton> buttons = new ArrayList<JABSButton>(1);

    // must check if 'fabriccharge' module is available!!
    try {
      // The module is checked each time the toolbar is built.
      hasFABRICCHARGE = ProxyAppServer.getInstance()
          .hasModuleForCurrentPlant("FABRICCHARGE");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    if (hasFABRICCHARGE) {
      btnFabricCharges = new JABSButton(true);
      btnFabricCharges.setText(res.getString("btnFabricCharges"));
      btnFabricCharges.setIcon(ABSIconProvider.getInstance().getImageIcon(
          "/obvatia/icons/workorder4.gif"));
      btnFabricCharges.addActionListener(ev -> actionFabricCharges());
      buttons.add(btnFabricCharges);
    }

    return buttons;
  }

  /** @see obvatia.forms.POCodeMLDescriptionTable#enableDisableToolbarButtons() */
  protected void enableDisableToolbarButtons() {
    super.enableDisableToolbarButtons();

    // The guard is needed because btnFabricCharges is null when the module is absent.
    if (hasFABRICCHARGE) {
      boolean fullAccess = getAccessLevel() == 0;
      boolean gridFilled = tableModel.getRowCount() > 0;

      btnFabricCharges.setEnabled(fullAccess && gridFilled);
    }
  }

  /**
   * Called when the "Fabric Charge" button is pressed.
   */
  private void actionFabricCharges() {
    // The previous dialog is closed first, even when the selection then turns out to be invalid.
    if (fabricChargeDialog != null) {
      fabricChargeDialog.actionDestroy();
      fabricChargeDialog.dispose();
    }

    // Exactly one selected row is required; none or several show an error instead.
    if (this.table.getSelectedRowCount() != 1) {
      JOptionPane.showMessageDialog(this, res.getString("msgSelectOneLine"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    } else {
      // The view row is converted to the model row so that sorting does not pick the wrong fabric.
      Fabric fabric = (Fabric) tableModel.getObjectAt(table
          .convertViewRowToModelRow(table.getSelectedRow()));

      fabricChargeDialog = new FabricChargeSimpleDialog(getParentFrame(),
          fabric);
      fabricChargeDialog.setVisible(true);
    }
  }

  /**
   * @see obvatia.forms.POCodeMLDescriptionTable#actionDestroy(boolean)
   */
  public boolean actionDestroy(boolean poolJPO) {
    // Closes the open charges dialog before the table is torn down.
    if (fabricChargeDialog != null) {
      fabricChargeDialog.actionDestroy();
      fabricChargeDialog.dispose();
    }

    return super.actionDestroy(poolJPO);
  }
}
