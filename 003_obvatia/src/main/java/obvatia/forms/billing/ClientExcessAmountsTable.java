/*
 * Lists excess-amount invoice lines fetched from the billing manager and offers two actions: a
 * read-only details dialog and a toolbar button that opens a ClientRestAmountsGenerationForm for
 * the customers of the selected rows. The constructor allows multiple selection, relabels the
 * modify button as a details button and loads the rows. refreshToolbar enables both buttons only
 * while the model holds at least one row. getSelectedCustomers serves both this panel and its
 * ClientRestAmountsTable subclass, which takes its customer from the parent form instead of the
 * selection.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.proxy.ProxyAppServer;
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

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientExcessAmountsTable extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");
  protected JABSButton btnGenerateInvoice;
  protected ClientRestAmountsGenerationForm dlgClientRestAmountsGeneration;

  public ClientExcessAmountsTable(Frame f) {
    super(true, 98);
    setTitle(res.getString("titleClientExcessAmounts"));
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
    btnModify.setText(res.getString("btnModify_Text"));
    btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
    if (ABSSettings.isShowToolbarText()) {
      btnModify.setABSText();
    }
    populate();
  }

  /**
   * Reloads the rows whenever the visible columns change.
   */
  public void actionsAfterShowColumns() {
    populate();
  }

  /**
   * The passed level is ignored, so this panel and its subclasses always run at level 1.
   */
  public void setAccessLevel(int accessLevel) {
    super.setAccessLevel(1);
  }

  /**
   * This dereferences btnGenerateInvoice, so it relies on getButtonsToolBarSpecial having already
   * built that button.
   */
  protected void refreshToolbar() {
    super.refreshToolbar();
    btnModify.setEnabled(tableModel.getRowCount() > 0);
    btnGenerateInvoice.setEnabled(tableModel.getRowCount() > 0);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ClientExcessAmountsDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() {
    return new ClientExcessAmountsTableModel();
  }


  /**
   * Shows model columns 0 to 2 with widths of 75, 410 and 140.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 410));
    tcm.addColumn(new TableColumn(2, 140));

    return tcm;
  }

  /**
   * Returns the billing manager's InvoiceLineExcessAmount rows that match the given criteria.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    return ProxyAppServer.getInstance().getBillingMgr().getCollectionInvoiceLineExcessAmount(conditions);
  }

  public void deleteRecord(long id) {
  }

  /**
   * Details dialog that shows one row in a JClientExcessAmounts form and is bound to this panel's
   * table model.
   */
  private class ClientExcessAmountsDialog extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");

    public ClientExcessAmountsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true);
      setTitleForm(res.getString("titleClientExcessAmountsDetails"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JClientExcessAmounts();
    }
  }

  /**
   * Builds the single extra toolbar button, which starts invoice generation when clicked.
   */
  protected ArrayList getButtonsToolBarSpecial() {
    ArrayList listToolBar = new ArrayList();
    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");

    btnGenerateInvoice = new JABSButton(true);
    btnGenerateInvoice.setText(res.getString("btnGenerateInvoice_Text"));
    btnGenerateInvoice.setToolTipText(res.getString("btnGenerateInvoice_Text"));
    btnGenerateInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
    btnGenerateInvoice.setFocusPainted(false);
    btnGenerateInvoice.setTABTraverseable(false);
    btnGenerateInvoice.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionGenerateInvoice();
        }
      });
    listToolBar.add(btnGenerateInvoice);

    return listToolBar;
  }

  /**
   * The customer list is taken when the button is pressed, so rows selected later do not change an
   * open form.
   */
  private void actionGenerateInvoice() {
    ArrayList customers = getSelectedCustomers();
    try {
      // Disposes any earlier form before opening a new one, so at most one generation form stays
      // referenced.
      if (dlgClientRestAmountsGeneration != null) {
        dlgClientRestAmountsGeneration.dispose();
      }
      dlgClientRestAmountsGeneration = new ClientRestAmountsGenerationForm(getParentFrame(), this, customers);
      dlgClientRestAmountsGeneration.setVisible(true);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Returns the invoice customers that generation should use, with one entry per selected row and
   * no de-duplication.
   */
  public ArrayList getSelectedCustomers() {
    ArrayList custList = new ArrayList();
    //check if it is table or dataEntry form
    if (this instanceof ClientRestAmountsTable) {
      if (getParentPresentationObject() != null && getParentPresentationObject().getObject() != null) {
        custList.add(((InvoiceLineExcessAmount)getParentPresentationObject().getObject()).getInvoiceCustomer());
      }
      return custList;
    }
    // Selected rows are view indexes, so each one is mapped to its model row before the lookup.
    // For example, view rows [0, 2] may resolve to different model rows when the table is sorted.
    int selected[] = table.getSelectedRows();
    for (int i = 0; i < selected.length; i++) {
      InvoiceLineExcessAmount ilea = (InvoiceLineExcessAmount)tableModel.getObjectAt(table.
          convertViewRowToModelRow(selected[i]));
      custList.add(ilea.getInvoiceCustomer());
    }
    return custList;
  }
}
