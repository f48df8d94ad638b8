package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.dto.DTOPrintQueue2;
import obvatia.models.applicationaccess.LabelQueueGarmentTableModel;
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
 *
 *
 */

public class LabelQueueGarmentTable
  extends JABSTablePanel {

  /**
   * Resource Handler
   */
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelQueue_Res");

  /**
   * Queue view: deleting a row removes the record from the database.
   */
  public LabelQueueGarmentTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 436);
        this.setTitle(res.getString("titlePrintQueues")); // "Print queues"
    this.setAccessLevel(parentDataEntryForm.getAccessLevel());
    this.setDelFromDatabase(true);
    this.setParentPresentationObject(parentDataEntryForm);
  }

  /**
   * Embedded label list: deleting a row does not touch the database, and fetchOnePage is passed to
   * the base panel.
   */
  public LabelQueueGarmentTable(JABSPresentationObject parentPresentationObjectForm, boolean fetchOnePage) {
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
public void populateLastSelectionCriteria() {

  }

  @Override
public Collection getCollection(SelectionCriteria conditions) throws Exception {
    if(conditions ==  null) {
      conditions = new SelectionCriteria();
    }
    // The conditions are added to the caller's criteria object itself, so reusing that object
    // repeats them.
    conditions.addCondition("processed", 1, "N", 9); // label not already printed
    // label types shown in this queue
    conditions.addCondition("labelType", 2, String.valueOf(7), 9);
    conditions.addCondition("labelType", 2, String.valueOf(6), 9);
    // The server returns DTOPrintQueue2 rows, which the casts in the delete methods rely on.
    conditions.addCondition("useDTO", 1, "Y", 9);

      return ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPrintQueue(
          conditions);
  }

  @Override
public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, PrintQueue.class);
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
        DTOPrintQueue2 pqTable = (DTOPrintQueue2) obj;
        // The record is fetched again from the server because the row may have been printed since
        // the table was loaded. A processed label is never deleted, and the table is refreshed
        // instead.
        PrintQueue pq = (PrintQueue)ProxyAppServer.getInstance().getApplicationAccessMgr().getPrintQueue(pqTable.getID());
        if(pq.isProcessed()) {
            JOptionPane.showMessageDialog(this,res.getString("msgThis_label_has1") ,
                                        res.getString("msgWarning1") ,
                                        JOptionPane.WARNING_MESSAGE);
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
    return new LabelQueueGarmentTableModel();
  }

  @Override
protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();



        tcm.addColumn(new TableColumn(0, 60)); // id
        tcm.addColumn(new TableColumn(2, 80)); // date
        tcm.addColumn(new TableColumn(3, 110)); // year production
        tcm.addColumn(new TableColumn(4, 80)); // number production
        tcm.addColumn(new TableColumn(5, 70)); // part
        tcm.addColumn(new TableColumn(6, 70)); // variant
        tcm.addColumn(new TableColumn(8, 80)); // Bar - creation Barcode Object
        tcm.addColumn(new TableColumn(10, 100)); //  Description label
        tcm.addColumn(new TableColumn(11, 75)); // printer


        tcm.addColumn(new TableColumn(13, 60)); //qty
    return tcm;
  }


    /**
     * show the confirmation dialog window to confirm the action
     */
    @Override
	public void actionDeleteAll() {
        int idx = 0;
        PrintQueue pq;
        DTOPrintQueue2 pqTable;

        if (table.isEditing()) {
            return;
        }
      // Any answer other than YES, including closing the dialog, cancels.
      if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgDelete_all_yet_not1"),      //  "Delete all yet not processed?",
                                             res.getString("msgConfirmation1"), JOptionPane.YES_NO_OPTION)) {  //  "Confirmation",

          return;
      }
      try {
          // Processed rows are skipped, not deleted. The first failure ends the loop, and rows
          // already deleted stay deleted.
          while (idx < tableModel.getRowCount()) {

              Object objRec = tableModel.getObjectAt(idx);
              pqTable = (DTOPrintQueue2) objRec;
              pq = (PrintQueue) ProxyAppServer.getInstance().getApplicationAccessMgr().getPrintQueue(pqTable.getID());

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
          ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_delete1"), this.getParentFrame());  //   "Cannot delete the record"
      }
        // Always reloads with the current criteria so the table matches the server, even after an
        // error.
        this.populate(this.getCurrentSelectionCriteria());
    }





}
