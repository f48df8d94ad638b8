/*
 * Shows the residential-item print-queue entries that have not yet been processed and lets the
 * user delete them one at a time or all at once. Before any delete, each entry is read again from
 * the server. Entries already marked processed are kept, and the user is warned. A table built
 * with the one-argument constructor deletes from the database, while the paged constructor turns
 * that off.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.models.applicationaccess.LabelQueueResidentialItemTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is a Form for labels queue
 */

public class LabelQueueResidentialItemTable
  extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelQueue_Res");

  /**
   * The queue-panel form: it uses the print-queue title, copies the parent's access level and
   * deletes rows from the database.
   */
  public LabelQueueResidentialItemTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 436);
        this.setTitle(res.getString("titlePrintQueues")); // "Print queues"
    this.setAccessLevel(parentDataEntryForm.getAccessLevel());
    this.setDelFromDatabase(true);
    this.setParentPresentationObject(parentDataEntryForm);
  }

  /**
   * The embedded form: it uses the labels title, passes `fetchOnePage` to the superclass and does
   * not delete from the database.
   */
  public LabelQueueResidentialItemTable(JABSPresentationObject parentPresentationObjectForm, boolean fetchOnePage) {
    super(false, 96, true, true, false, fetchOnePage);
        this.setTitle(res.getString("titleLabels")); // "Labels"
    this.setAccessLevel(parentPresentationObjectForm.getAccessLevel());
    this.setDelFromDatabase(false);
    this.setParentPresentationObject(parentPresentationObjectForm);

  }

  /**
   * Use preferences set on other form
   */
  @Override
public void populateLastSelectionCriteria() { }

  @Override
public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // A null criteria is replaced by an empty one before the fixed processed and `useDTO`
    // conditions are added to it.
    if(conditions ==  null) {
      conditions = new SelectionCriteria();
    }
    conditions.addCondition("processed", 1, "N", 9); // label not already printed
	conditions.addCondition("useDTO", 1, "Y", 9);
      return ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPrintQueueResidentialItem( conditions );
  }

  @Override
public void deleteRecord(long id) throws Exception {
    // Deletes go through the residential-item delete call of the manager rather than the generic
    // delete by class.
    ProxyAppServer.getInstance().getApplicationAccessMgr().deletePrintQueueResidentialItem( id);
  }

    /**
       * there are action to execute before delete each line of table
       * return false if it is necessary that the table is refreshed with populate()
       * and the record is not visualized to delete it
       *
       * @return boolean
       * @param obj: pointer to the dto object in the table
       */
    @Override
	protected boolean actionsBeforeDelete(final Object obj) throws Exception {
        // The row holds a DTO loaded earlier, so the current record is fetched by its ID to see
        // whether it has been processed since the table was loaded.
        DTOPrintQueueResidentialItem pqTable = (DTOPrintQueueResidentialItem) obj;
        PrintQueueResidentialItem pq = (PrintQueueResidentialItem)ProxyAppServer.getInstance().getApplicationAccessMgr().getPrintQueueResidentialItem(pqTable.getID());
        if(pq.isProcessed()) {
            JOptionPane.showMessageDialog(this,res.getString("msgThis_label_has1") ,
                                        res.getString("msgWarning1") ,
                                        JOptionPane.WARNING_MESSAGE);
            // After the warning the table is reloaded so the processed entry is shown with current
            // data. Returning false stops the delete of that row.
            this.populate();
            return false;
        }
        return true;
    }

  @Override
protected DataEntryFormIC createDataEntryDialog() throws Exception {
	    return null;
  }


  @Override
protected IABSTableModel initTableModel() {
    return new LabelQueueResidentialItemTableModel();
  }

  @Override
protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

        // Model indices 1, 6 and 8 are not added, so those model columns are never displayed.
        tcm.addColumn(new TableColumn(0, 60)); // id
        tcm.addColumn(new TableColumn(2, 80)); // date
        tcm.addColumn(new TableColumn(3, 110)); // year
        tcm.addColumn(new TableColumn(4, 80)); // number
        tcm.addColumn(new TableColumn(5, 60)); // part
        tcm.addColumn(new TableColumn(7, 80)); // Bar
        tcm.addColumn(new TableColumn(9, 100)); //  Description label
        tcm.addColumn(new TableColumn(10, 80)); // printer

    return tcm;
  }


    /**
     * show the confirmation dialog window to confirm the action
     */
    @Override
	public void actionDeleteAll() {
        int idx = 0;
        PrintQueueResidentialItem pq;
        DTOPrintQueueResidentialItem pqTable;

        // Nothing happens while a cell is being edited.
        if (table.isEditing()) {
            return;
        }
      // Only the YES button (return value 0) goes ahead. NO or closing the dialog returns without
      // deleting anything.
      if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgDelete_all_yet_not1"),      //  "Delete all yet not processed?",
                                             res.getString("msgConfirmation1"), JOptionPane.YES_NO_OPTION)) {  //  "Confirmation",

          return;
      }
      try {
          // Each row is checked against the server. Rows already processed are skipped and the
          // others are deleted by their row ID, with `actionsAfterDelete` called after each one.
          while (idx < tableModel.getRowCount()) {

              Object objRec = tableModel.getObjectAt(idx);
              pqTable = (DTOPrintQueueResidentialItem) objRec;
              pq = (PrintQueueResidentialItem) ProxyAppServer.getInstance().getApplicationAccessMgr().getPrintQueueResidentialItem(pqTable.getID());

              if (pq.isProcessed()) {
                  idx++;
                  continue;
              }

              this.deleteRecord(tableModel.getRowID(idx));
              this.actionsAfterDelete();
              idx++;

          }
      }
      catch (Exception ex) {
          // The first exception ends the loop. Rows deleted before it stay deleted, and a single
          // error dialog is shown.
          ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_delete1"), this.getParentFrame());  //   "Cannot delete the record"
      }
        // Runs after success or failure, so the table always reloads with the current criteria
        // once the loop ends.
        this.populate(this.getCurrentSelectionCriteria());
    }




}
