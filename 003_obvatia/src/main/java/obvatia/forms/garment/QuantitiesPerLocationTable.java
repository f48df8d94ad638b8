/*
 * Lists stock quantities per stockroom location for the parent stock definition and lets a user
 * free a location's quantity. populate(ArrayList, boolean) flattens each reservation's quantities
 * into data and copies the reservation's grade and non-unique quantity onto each quantity's
 * reservation; getCollection then hands data to the table. Every selection change reruns the check
 * that enables Make free, which reads those copied values and scans data for other locations of
 * the same reservation. Make free, reached by the button or the Delete key, asks for confirmation,
 * deletes the quantity on the application server and then removes its row from the model.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.models.garment.QuantitiesPerLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QuantitiesPerLocationTable extends JABSTablePanel {
  /**
   * Has no initializer and is assigned only in getButtonsToolBarSpecial. The constructor,
   * initTableColumnModel and the action handlers all read it, so that method must have run before
   * them.
   */
  ABSResourceBundle res;
  ArrayList data;
  JABSButton btnMakeFree;
  /**
   * Holds the USESTOCKROOMLOCATIONAREA setting. A value of 1 adds the area column; any other
   * value, or a failed read stored as 0, leaves it out.
   */
  private int useStockRoomLocationArea;
  public QuantitiesPerLocationTable(JABSPresentationObject parentDataEntryForm) {
	  super(false, 96);
	  setTitle(res.getString("titleQuantities_per"));
	  setAccessLevel(parentDataEntryForm.getAccessLevel());
	  setParentPresentationObject(parentDataEntryForm);
      // Every selection change recomputes whether Make free is allowed.
      getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){

          public void valueChanged(ListSelectionEvent e) {
              actionSelectionChanged();
          }});

  }

  /**
   * The button starts disabled and is enabled only at access level 0, in one of two cases. Either
   * all four quantities of the selected row are zero, or both unique quantities are zero and
   * another row in data has the same reservation ID at a different location. Example: with zero
   * unique quantities and a non-unique quantity of 5 at locations L1 and L2, L1 can be freed
   * because L2 exists; at a single location the button stays disabled.
   */
  public void actionSelectionChanged() {
      int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
       StockQuantity sq = (StockQuantity)getTableModel().getObjectAt(row);
      btnMakeFree.setEnabled(false);
      // If the selected row has no object, the button stays disabled.
      if (sq == null)
          return;
      // The reservation's non-unique quantity read here is the one populate copied onto this
      // quantity's reservation.
      if (sq.getQtyUnique() == 0
              && sq.getQtyUniqueWithModifications() == 0 &&
              sq.getStockReservationPerGrade().getQtyNonUnique() == 0
              && sq.getQtyNonUnique() == 0) {
          btnMakeFree.setEnabled(getAccessLevel() == 0);
          return;
      }

      if (sq.getQtyUnique() == 0
              && sq.getQtyUniqueWithModifications() == 0) {
          // Scans data rather than the table model and stops at the first match. The selected row
          // never matches itself because its location ID is equal.
          Iterator it = data.iterator();
          boolean foundAnotherLocation = false;
          StockQuantity other;
          while (it.hasNext() && ! foundAnotherLocation) {
             other = (StockQuantity)it.next();
             if (other.getStockReservationPerGrade().getID() == sq.getStockReservationPerGrade().getID() &&
                     other.getStockRoomLocation().getID() != sq.getStockRoomLocation().getID())
                 foundAnotherLocation = true;
          }
          if (foundAnotherLocation) {
              btnMakeFree.setEnabled(getAccessLevel() == 0);
          }
      }
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  /**
   * Also loads res and the area setting, so code that reads them depends on this method having
   * run. Returns a single toolbar button.
   */
  protected ArrayList getButtonsToolBarSpecial() {
      res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
      try {
          useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
      } catch(Exception ex) {
          ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
          useStockRoomLocationArea = 0;
      }
    ArrayList listToolBar = new ArrayList();
    btnMakeFree = new JABSButton(true);

    btnMakeFree.setText(res.getString("btnMakeFree_Text"));
    btnMakeFree.setTABTraverseable(false);
    btnMakeFree.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
    btnMakeFree.setToolTipText(res.getString("btnMakeFree_ToolTipText"));

    AbstractAction makefreeAction = new AbstractAction("makefree") {
        public void actionPerformed(ActionEvent e) {
            actionMakeFree();
        }
    };
    // Releasing Delete anywhere in the focused window triggers the action. The input map key
    // "makefree" matches the action's NAME, which is used as the action map key below.
    btnMakeFree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
    KeyStroke.getKeyStroke(
          KeyEvent.VK_DELETE, 0, true), "makefree");
    btnMakeFree.getActionMap().put(makefreeAction.getValue(Action.NAME), makefreeAction);
    btnMakeFree.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              actionMakeFree();
          }});
    listToolBar.add(btnMakeFree);
    return listToolBar;
  }

  /**
   * Acts on the selected row and continues only on a Yes answer; No, Cancel or closing the dialog
   * does nothing. The server deletes the stock quantity by reservation ID and location ID. The row
   * is removed from the model only after that call returns, and on failure the error is reported
   * and the row stays.
   */
  public void actionMakeFree() {
      int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
      StockQuantity sq = (StockQuantity)getTableModel().getObjectAt(row);
    int op = JOptionPane.showConfirmDialog(this,
        res.getString("msgAre_you_sure_to"),
        res.getString("msgQuestion"),
        JOptionPane.YES_NO_CANCEL_OPTION);
     if (op != JOptionPane.YES_OPTION)
         return;
     try {
         ProxyAppServer.getInstance().getStockRoomMgr().deleteStockQuantity(sq.getStockReservationPerGrade().getID(),sq.getStockRoomLocation().getID());
         tableModel.removeRow(row);
     } catch(Exception e) {
         ExceptionHandler.handle(e, res.getString("msgMake_free_failed_"));
     }
  }
  public void deleteRecord(long id) throws Exception {
  }

  protected IABSTableModel initTableModel() {
    return new QuantitiesPerLocationTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
      try {
          // Reads the setting again here, with the same fallback to 0 on failure.
          useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
      } catch(Exception ex) {
          ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
          useStockRoomLocationArea = 0;
      }
    TableColumnModel tcm = new DefaultTableColumnModel();
    // With the setting at 1, model column 9 is added first so it appears leftmost. Model columns 0
    // to 5 follow, all 100 pixels wide.
    if (useStockRoomLocationArea == 1)
      tcm.addColumn(new TableColumn(9, 100));
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 100));
    tcm.addColumn(new TableColumn(3, 100));
    tcm.addColumn(new TableColumn(4, 100));
    tcm.addColumn(new TableColumn(5, 100));
    return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return data;
  }

  /**
   * Each reservation adds one row per stock quantity. A reservation with a null quantity list adds
   * none, and with isUseDefect false, reservations with a defect grade are skipped. A null list
   * gives an empty table.
   */
  public void populate(ArrayList reservations,boolean isUseDefect) {
    data = new ArrayList();
    if (reservations != null) {
      Iterator it = reservations.iterator();
      StockReservationPerGrade srg;
      while (it.hasNext()) {
        srg = (StockReservationPerGrade) it.next();
        if (srg.getAllStockQuantities() != null) {
          Iterator quantityIt = srg.getAllStockQuantities().iterator();
          StockQuantity sq;
          while (quantityIt.hasNext()) {
            sq = (StockQuantity) quantityIt.next();
            if (!isUseDefect &&
                srg.getQualityGrade().isDefectItem())
              continue;
            // Grade and non-unique quantity are copied from the outer reservation onto the one
            // each quantity refers to, because actionSelectionChanged reads them there. This
            // changes the quantity objects the caller passed in.
            sq.getStockReservationPerGrade().setQualityGrade(srg.getQualityGrade());
            sq.getStockReservationPerGrade().setQtyNonUnique(srg.getQtyNonUnique());
            data.add(sq);
          }
        }

      }
    }
    populate();
  }

  /**
   * Needs the parent object to be a StockDefinitionPerItem. Builds a stockroom row (code and name)
   * and a product/size row (product code and size code).
   */
  public ArrayList getHeaderForPrint() {
  	ArrayList header = new ArrayList();
  	StockDefinitionPerItem stockdefinition = (StockDefinitionPerItem) getParentObject();
  	header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"),stockdefinition.getStockRoom().getCode(),stockdefinition.getStockRoom().getName()));
  	header.add(new ABSPrintGridHeaderRow(res.getString("Product_Size"),stockdefinition.getProduct().getCode(),stockdefinition.getSizeDefinition().getCode()));
	  return header;
  }
}
