/*
 * Lists predefined contact notes in a sequence-ordered table, loading them from the customer
 * manager and deleting them by ID. When two rows swap sequence, the table model's hook first asks
 * the server to switch their sequences. Add and Duplicate are turned off when the table holds
 * exactly 99 rows. The edit dialog gets its next sequence number from this table's model.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOSequence;
import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.forms.POSequenceTable;
import obvatia.models.POSequenceTableModel;
import obvatia.models.customer.PredefinedContactNotesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PredefinedContactNotesTable
    extends POSequenceTable {

    /**
     * Set in the constructor before setTitle reads it, and also used by the inner dialog.
     */
    private transient ABSResourceBundle res;

    public PredefinedContactNotesTable(Frame f) {

        super(true, 111);

        res = ABSResourceBundle.getBundle("PredefinedContactNotes_Res");

        setDelFromDatabase(true);

        this.setTitle((res).getString("titlePredefinedContactNotes"));
        // Rows are loaded as soon as the panel is built.
        populate();
    }

    /**
     * The criteria are passed through unchanged to the generic fetch.
     */
    public Collection getCollection(SelectionCriteria conditions) throws
        Exception {
      return ProxyAppServer.getInstance().getCustomerMgr().
          genericGetAll(conditions, PredefinedContactNotes.class);
    }

    protected void refreshToolbar(){
      super.refreshToolbar();
      // With 98 rows, Add keeps whatever state the superclass gave it. With 99 rows, both Add and
      // Duplicate are disabled.
      boolean maxRecords = (tableModel.getRowCount() == 99);
      btnAdd.setEnabled(btnAdd.isEnabled() && !maxRecords);
      // Duplicate takes Add's final state, replacing whatever the superclass set for it.
      btnDuplicate.setEnabled((btnAdd.isEnabled() && !maxRecords));
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id,
            PredefinedContactNotes.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new PredefinedContactNotesDialog(getAccessLevel(), tableModel);
    }


    protected IABSTableModel initTableModel(){
      return new PredefinedContactNotesTableModel(){

        // Persists the swap of the two notes on the server. Any failure is reported through
        // ExceptionHandler and not rethrown.
        public void actionBeforeSeqSwapped(IPOSequence pnc1,
                                           IPOSequence pnc2) {
          try {
            ProxyAppServer.getInstance().
                    getCustomerMgr().
                    switchSequenceSpeedNotes((PredefinedContactNotes)pnc1,
                                             (PredefinedContactNotes)pnc2);
          } catch (Exception ex) {
            ExceptionHandler.handle(ex, "");
          }
        }

      };
    }

    protected TableColumnModel initTableColumnModel() {
      TableColumnModel tcm = new DefaultTableColumnModel();
      // Three columns: two of width 75 and a wide third one of 511.
      tcm.addColumn(new TableColumn(0, 75));
      tcm.addColumn(new TableColumn(1, 75));
      tcm.addColumn(new TableColumn(2, 511));
      return tcm;
    }

    public short getNextUnusedSequenceNumber() {
      // The cast requires the table model to be a POSequenceTableModel.
      return ((POSequenceTableModel)this.getTableModel()).getNextUnusedSequenceNumber();
    }

    /**
     * Modal dialog that edits one note in a JPredefinedContactNote form.
     */
    public class PredefinedContactNotesDialog
        extends JDataEntryDialog {

        public PredefinedContactNotesDialog(int accessLevel,
                                    IABSTableModel myModel) throws Exception {
            // pass parent dialog MODAL mode
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titlePredefinedContactNote"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JPredefinedContactNote();
        }

    public short getNextSequenceNumber() {
        // Delegates to the outer table, so new notes take the next unused sequence number from the
        // table's current rows.
        return PredefinedContactNotesTable.this.getNextUnusedSequenceNumber();
    }

    }
}
