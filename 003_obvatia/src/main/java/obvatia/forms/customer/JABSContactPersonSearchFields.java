/*
 * Search field for choosing a contact person, scoped to a current customer that callers set with
 * setCurrentCustomer or setAndLoadCustomer. A typed code is looked up on the server as a contact
 * number within that customer, and the chosen contact's number and name are shown in the field.
 * For browsing it opens JABSContactPersonSearchDialog, which reads and writes the same customer,
 * and it builds that dialog's table from saved grid settings or a nine-column default layout.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.models.customer.ContactPersonsSearchFieldTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSContactPersonSearchFields extends JABSExclusiveSearchField {
   private ABSResourceBundle res = ABSResourceBundle.getBundle("ContactPerson_Res");
   private String strTitle = res.getString("titleContactPersonSearch");
   private JABSContactPersonSearchDialog dlg;
   /**
    * Scopes every lookup; JABSContactPersonSearchDialog reads it to filter and add contacts and
    * sets it when a row is picked. Null until a setter is called.
    */
   private Customer currentCustomer;

   public JABSContactPersonSearchFields() {
      setErrorMessageNotFound(res.getString("msgErrorMessageNotFound"));
      setTitle(strTitle);
      setFaddingLabelText(strTitle);
      // Non-digit input is accepted, but getPersistentObjectForCode parses the code as an int, so
      // such input ends in a handled NumberFormatException and no match.
      setAllowOnlyDigits(false);
      setInnerFaddingLabelText(res.getString("contactPersonTableTitle"));
   }

   public void setPersistentObject(PersistentObject po) {
      this.po = po;
      // A null object clears both displays; a contact with a null name shows its number and an
      // empty description.
      setDisplayedCode(po == null ? "" : String.valueOf(((ContactPerson) po).getContactPersonNumber()));
      setDisplayedDescription((po == null || ((ContactPerson) po).getName() == null) ? "" : ((ContactPerson) po).getName());
      ((JABSSearchField.ABSSearchControlEditor) this.editor).setItemFocusLost();
   }

    @Override
    public void initTableModel() {
        tblSearchResultsModel = new ContactPersonsSearchFieldTableModel();
    }

   public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) {
   }

   private TableColumnModel getDefaultColumns() {
      // Model indexes 0 to 8, the first column 70 wide and the rest 100.
      DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
      tcmDefault.addColumn(new TableColumn(0, 70)); //ime kontakt
      tcmDefault.addColumn(new TableColumn(1, 100)); //prezime
      tcmDefault.addColumn(new TableColumn(2, 100)); //Tel1
      tcmDefault.addColumn(new TableColumn(3, 100)); //Tel2
      tcmDefault.addColumn(new TableColumn(4, 100)); //Tel3
      tcmDefault.addColumn(new TableColumn(5, 100)); //skype
      tcmDefault.addColumn(new TableColumn(6, 100)); //fax
      tcmDefault.addColumn(new TableColumn(7, 100)); //e-mail
      tcmDefault.addColumn(new TableColumn(8, 100)); //active
      return tcmDefault;
   }


    @Override
    public void installDefaultforDialog() {
        if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
            this.tableSorter = (ABSTableSorter) tblSearchResults.getModel();
            if (dialog.getGridInfo() == null) {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {
                // Saved grid settings are tried first; if they fail to load, the default layout is
                // used and the saved settings are deleted so the next opening does not fail the
                // same way.
                try {
                    tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception e) {
                    // ako nisam uspesno ucitao stari layout, ucitavam unapred definisan layout
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }
        // The table is rebuilt from the model and the chosen column model, and the sorter is taken
        // from the new table's model.
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
        this.tableSorter = (ABSTableSorter) tblSearchResults.getModel();
    }


   public PersistentObject getPersistentObjectForCode(String code) {
      ContactPerson contactPerson = null;
      try {
         // A non-numeric code or a null current customer throws here; the exception goes to
         // ExceptionHandler and the method returns null.
         contactPerson = ProxyAppServer.getInstance().getCustomerMgr().loadContactPersonByNumber(Integer.parseInt(code),
                 currentCustomer.getID());
         return contactPerson;
      } catch (Exception ex) {
         ExceptionHandler.handle(ex);
      }
      return null;
   }

   public JABSSearchDialog createDialog() {
      if (dlg != null) {
         dlg.dispose();
      }
      // The field is disabled while a new dialog bound to it is built on a dummy frame.
      this.setEnabled(false);
      return new JABSContactPersonSearchDialog(this, createDummyFrame());
   }

   public void actionDestroy() {
      this.actionDestroy(false);
   }

   public void actionDestroy(boolean jpoPool) {
      super.actionDestroy(jpoPool);
      if (dlg != null) {
         dlg.dispose();
      }
   }

   public void addRowsInListModel() {
   }

   public String getPropertyNameForListIndex(int selectionCriteriaRow) {
      return "";
   }

   public void setCurrentCustomer(Customer currentCustomer) {
      this.currentCustomer = currentCustomer;
   }

   public Customer getCurrentCustomer() {
      return currentCustomer;
   }

   public void setAndLoadCustomer(Customer currentCustomer) {
      // Requires a non-null customer. One without a name or with a number of 0 or less is reloaded
      // by ID from the server; if that load fails, the trace is printed and the given object is
      // kept.
      if (currentCustomer.getName() == null || currentCustomer.getNumber() <= 0) {
         try {
            currentCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currentCustomer.getID(), Customer.class);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      this.currentCustomer = currentCustomer;
   }

}
