/*
 * Shows the label printers read from the application access manager as a sortable table, edited
 * through an inner data-entry dialog and deleted with the manager's generic delete.
 * `getButtonsToolBarSpecial` adds a test-print button, and `valueChanged` switches it on or off as
 * the selection moves. The test print checks that the printer's print directory exists and can be
 * written to. It checks on the server when the generate flag is 0 and on this machine otherwise.
 * It then fetches the printer's default label layout and opens a preview dialog for a dummy label.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;
import obvatia.dto.util.FileFlags;
import obvatia.forms.MainFrame;
import obvatia.models.applicationaccess.LabelPrinterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LabelPrinterTable
    extends JABSTablePanel
    implements ListSelectionListener {

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelPrinters_Res");
  /**
   * Stays null until the toolbar is built by `getButtonsToolBarSpecial`, so selection events that
   * arrive earlier must skip it.
   */
  private PrintLabelButton btnPrintTest;

  public LabelPrinterTable(Frame f) {
    super(true, 111);
    // The listener is registered before `populate()`, so selection changes caused by the first
    // load already reach `valueChanged`.
    table.getSelectionModel().addListSelectionListener(this);
    this.setTitle(res.getString("titleLabelPrinter"));  //  "Label printers"
    populate();
  }

  protected void configureTable() {
    // Rows are ordered by column 0 first and then by column 2, and `sort()` applies both criteria
    // at once.
    table.addSortCriteria(0, true, false);
    table.addSortCriteria(2, true, true); // Brand

    table.sort();
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // A null criteria becomes an empty one, so the manager is asked for every `LabelPrinter` with
    // no filter.
    if (conditions == null) {
      conditions = new SelectionCriteria();
    }
    return ProxyAppServer.getInstance().getApplicationAccessMgr()
        .genericGetAll(conditions, LabelPrinter.class);
  }

  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, LabelPrinter.class);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog shares this panel's table model, so records it edits or navigates are the rows
    // shown here.
    return new LabelPrinterDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() {
    return new LabelPrinterTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    // The first constructor argument is the model column index and the second is the preferred
    // width in pixels; model columns 0 to 7 are shown in order.
    tcm.addColumn(new TableColumn(0, 45)); // ID
    tcm.addColumn(new TableColumn(1, 110)); // Key
    tcm.addColumn(new TableColumn(2, 80)); // Brand
    tcm.addColumn(new TableColumn(3, 100)); // ComputerName
    tcm.addColumn(new TableColumn(4, 120)); // LabelPrinter
    tcm.addColumn(new TableColumn(5, 75)); // HostName
    tcm.addColumn(new TableColumn(6, 60)); // TcpPort
    tcm.addColumn(new TableColumn(7, 40)); // OutputFormat

    return tcm;
  }

  /**
   * Define additional toolbar buttons
   * @return ArrayList
   */
  @Override
protected ArrayList getButtonsToolBarSpecial() {
    ArrayList<JABSButton> tbList = new ArrayList<JABSButton> ();

    // The field is kept, not just the local button, because `valueChanged` later enables and
    // disables this same instance.
    this.btnPrintTest = new PrintLabelButton(true);
    btnPrintTest.addActionListener(new ActionListener() {
        @Override
       public void actionPerformed(ActionEvent e) {
          actionPrintTestLabel();
       }
      }
      );
    tbList.add(btnPrintTest);

    return tbList;
  }

  /**
   * Print label on printer
   */
  private void actionPrintTestLabel() {
    // The action stops at the first failed check: no selected row, a missing directory, a
    // directory that cannot be written, or no default layout. Each failure shows a message and
    // returns.
    int row;
    File file;

    // Check row selected
    if (this.getTable().getSelectedRow() < 0) {
      JOptionPane.showMessageDialog(this,
          res.getString("msgNoRowSelected") + ".");
      return;
    }
    // The table may be sorted, so the view index is converted before reading the model. For
    // example, view row 0 can hold model row 3.
    row = this.getTable().convertViewRowToModelRow(this.getTable().getSelectedRow());

    LabelPrinter labelprinter = (LabelPrinter) tableModel.getObjectAt(row);
    FileFlags flags = new FileFlags();

    // Check selected is file on server
    if (labelprinter.getGeneratePrintFile() == 0) {
      // With flag 0 the directory is checked by the server's helper manager. Any other value
      // checks the path locally with `java.io.File` and copies its existence and write permission
      // into an empty `FileFlags`.
      flags = ProxyAppServer.getInstance().getHelperMgr()
          .getFileFlags(labelprinter.getPrintDirectory());
    }
    else {
      file = new File(labelprinter.getPrintDirectory());
      flags.setFilePresent(file.exists());
      flags.setWriteAllowed(file.canWrite());
    }
    // Check folder
    if (flags.isFilePresent() == false) {
      // A missing directory is reported before write permission is tested, so the user sees only
      // one of the two messages.
      JOptionPane.showMessageDialog(this,
          res.getString("msgNoFolder1") + " " + // "The specified folder"
          labelprinter.getPrintDirectory() + " " +
          res.getString("msgNoFolder2") + "." + // "does not exist"
          res.getString("msgNoFolder3") + "."); // "Cannot generate file"
      return;
    }
    if (flags.isWriteAllowed() == false) {
      JOptionPane.showMessageDialog(this,
          res.getString("msgCannotWrite") + " " + labelprinter.getPrintDirectory());
      return;
    }

    try {
      // Find the default LabelLayout configured for this printer
      LabelLayout labelLayout = null;
      // Any exception from the layout lookup or from building the preview dialog goes to
      // `ExceptionHandler` rather than up to the button listener.
      labelLayout = ProxyAppServer.getInstance().getApplicationAccessMgr()
          .getDefaultConfiguredLabelLayout(labelprinter);
      if (labelLayout == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgNoLayout1") + "." + // "There is no configured label"
            res.getString("msgNoLayout2") + "."); // "Cannot generate dummy label"
        return;
      }
      // show dialog to preview & print label
      // A null object as PersistentObject, whenPrintLabel called, warn the PrintLabelPreviewDialog that the label is a Dummy Generated
      new PrintLabelPreviewDialog(getParentFrame(), (PersistentObject) null, labelLayout.getLabelType(), labelprinter, labelLayout, 1);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
  }

  @Override
public JFrame getParentFrame(){
     // Falls back to the application's main frame when the panel has no parent frame of its own,
     // so dialogs always get an owner.
     JFrame f = super.getParentFrame();
     if (f != null) {
         return f;
     } else {
         return MainFrame.getInstance();
     }
  }

  /**
   * Enable the test print button according to the selected printer and the access level
   * @param e ListSelectionEvent
   */
  @Override
public void valueChanged(ListSelectionEvent e) {
    // Ignores the intermediate events of a drag selection and reacts only to the final one.
    if (e.getValueIsAdjusting()) {
      return;
    }

    if (btnPrintTest == null) {
      return;
    }

    // Get selected row
    int selectedRow = table.getSelectedRow();

    // Get record in selected row
    if (selectedRow == -1) {
      // Disable buttons
      btnPrintTest.setEnabled(false);
      return;
    }
    // get record at selected row
    boolean fullAccess = (getAccessLevel() == 0);
    LabelPrinter lbl = (LabelPrinter) tableModel.getObjectAt(table.convertViewRowToModelRow(
        selectedRow));
    // The button is enabled only when a printer row is present and its generate flag is not 2. For
    // example, a full-access user selecting a printer with flag 2 still gets a disabled button.
    btnPrintTest.setEnabled(fullAccess && lbl != null &&
                            (lbl.getGeneratePrintFile() != 2));
  }

   /**
    * Inner class for managing Label DataEntryDialog
    */
    private class LabelPrinterDialog extends JDataEntryDialog {
        /**
         * The dialog title uses the enclosing table's bundle, so the dialog and the table share
         * one resource set.
         */
        public LabelPrinterDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            this.setTitleForm(LabelPrinterTable.this.res.getString("titleLabelPrinter"));  //  "Label printers"
        }

        protected JABSPresentationObject createPresentationObject() {
             return new JLabelPrinter();
         }

        public boolean saveCurrentRecord() {
            // The selected view row is read before saving because `populate()` reloads the table.
            // The same index is selected again afterwards, and the dialog's iterator is rebuilt
            // from the reloaded model order.
            int row = table.getSelectedRow();
            boolean ret = super.saveCurrentRecord();
            if (ret) {
                tablePanel.populate();
            }
            table.setRowSelectionInterval(row, row);
            this.updateIterator(table.getModelIndexIterator());

            return ret;
        }
        public boolean actionClose(){
            // Closing follows the same pattern as saving: the table is reloaded only when the
            // close succeeds, then the row at the remembered index is selected again.
            int row = table.getSelectedRow();
            boolean ret = super.actionClose();
            if (ret) {
                tablePanel.populate();
            }
            table.setRowSelectionInterval(row, row);

            return ret;
        }
    }


}
