/*
 * Modal search dialog that lists the contact persons of the customer held by a
 * JABSContactPersonSearchFields, which it reads again on every refresh. populateTable asks the
 * server for that customer's contacts, filtered by the active-only check box, and loads them into
 * the table model behind the sorter. Picking a row writes the contact's customer back into the
 * field before the base class closes the dialog. When a customer is set, an Add button and the
 * Insert key open AddContactDialog, whose ContactPersonDialog form creates the contact on the
 * server under that customer and then refreshes the list.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.ContactPersonsSearchFieldTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSPrintButton;
import obvatia.swing.button.JABSShowColumnsButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class JABSContactPersonSearchDialog extends JABSExclusiveSearchDialog {
   /**
    * Bundle for contact person texts; initialiseInputControls replaces it with
    * ConsumptionPoint_Res, and every lookup after that call reads from the replacement, including
    * the titles in AddContactDialog.
    */
   private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContactPerson_Res");
   private JLabel lblCustomer;
   private JABSTextField txtCustomer;
   /**
    * Active-only filter; populateTable passes its state to the server, and clicking it reloads the
    * table.
    */
   protected JABSCheckBox cbActive;

   private JABSButton btnAdd;

   public JABSContactPersonSearchDialog(JABSSearchField searchField) {
      this(searchField, null);
   }

   @Override
   protected int getItemLengthToDisplay() {
      return 400;
   }

   public JABSContactPersonSearchDialog(JABSSearchField searchField, JFrame frame) {
      super(searchField, frame);
   }

   @Override
   protected void createAddToolPanel() {
      // Holds only the active-only check box, so cbActive must already have been created by
      // initialiseInputControls before this runs.
      addToolPanel = new JPanel();
      addToolPanel.add(cbActive);
   }

   @Override
   protected void configureTable() {
      tblSearchResults.addSortCriteria(0, true, false);
   }

   @Override
   protected void paintToolBarPanel() {
      // Buttons are collected in display order: Add when present, then Show columns, then Print.
      ArrayList tbList = new ArrayList();

      btnShowColumns = new JABSShowColumnsButton(true);
      btnShowColumns.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionShowColumns();
         }
      });

      // Add is offered only when a customer is set, because ContactPersonDialog.create attaches
      // the new contact to that customer.
      if (((JABSContactPersonSearchFields) searchField).getCurrentCustomer() != null) {
         AbstractAction addAction = new AbstractAction("add") {
            public void actionPerformed(ActionEvent e) {
               actionAdd();
            }
         };

         btnAdd = new JABSAddButton(true);
         // Binds the Insert key, fired on release anywhere in the focused window, to the action
         // named add, which the next line maps to actionAdd.
         btnAdd.getInputMap(btnAdd.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true), "add");
         btnAdd.getActionMap().put(addAction.getValue(Action.NAME), addAction);
         btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               actionAdd();
            }
         });

         tbList.add(btnAdd);
      }
      tbList.add(btnShowColumns);

      btnPrint = new JABSPrintButton(true);
      btnPrint.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionPrint();
         }
      });
      tbList.add(btnPrint);
      toolBar = new JABSScrollableToolBar(tbList);

   }

   @Override
   public void close_Dialog(int selectedRow) {
      // -1 means no row was chosen; otherwise the chosen contact's customer becomes the field's
      // current customer before the base class closes the dialog.
      if (selectedRow != -1) {
         ContactPerson contact = (ContactPerson) tblSearchResultsModel.getObjectAt(selectedRow);
         ((JABSContactPersonSearchFields) searchField).setCurrentCustomer(contact.getCustomer());
      }
      super.close_Dialog(selectedRow);
   }

   protected void actionAdd() {
      try {
         // The entry dialog is modal, so setVisible returns only after it is disposed by cancel or
         // a successful save; any failure, including the cast of the parent to JFrame, goes to
         // ExceptionHandler.
         AddContactDialog contactPersonDialog = new AddContactDialog((JFrame) getParent());
         contactPersonDialog.setVisible(true);

      } catch (Exception ex) {
         ExceptionHandler.handle(ex);
      }

   }

   public void initialiseInputControls() {
      res = ABSResourceBundle.getBundle("ConsumptionPoint_Res");
      lblCustomer = new JLabel(res.getString("selectedCustomer"));
      txtCustomer = new JABSTextField();
      txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      txtCustomer.setEnabled(false);
      lblCustomer.setLabelFor(txtCustomer);

      Customer currentCust = ((JABSContactPersonSearchFields) searchField).getCurrentCustomer();
      // A customer numbered 1042 shows as 1042 | followed by its name; with no customer the
      // disabled field stays empty.
      txtCustomer.setText(currentCust != null ? currentCust.getNumber() + " | " + currentCust.getName() : "");

      cbActive = new JABSCheckBox(res.getString("cbOnlyActive"));
      cbActive.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            populateTable();
         }
      });
   }

   public void initialiseOutputControls() {
      super.initialiseOutputControls();
      // Any change of column selection enables OK, as populateTable does once it selects the first
      // row.
      getTable().getColumnModel().addColumnModelListener(new TableColumnModelListener() {
         public void columnMarginChanged(ChangeEvent e) {
         }

         public void columnSelectionChanged(ListSelectionEvent e) {
            btnOk.setEnabled(true);
         }

         public void columnAdded(TableColumnModelEvent event) {
         }

         public void columnRemoved(TableColumnModelEvent event) {
         }

         public void columnMoved(TableColumnModelEvent event) {
         }
      });
   }

   /**
    * When no current customer is set, the table is filled with an empty list. Server errors are
    * handed to ExceptionHandler and the table keeps its old rows.
    */
   public void populateTable() {
      ArrayList list = null;

      try {
         Customer currentCust = ((JABSContactPersonSearchFields) searchField).getCurrentCustomer();
         // The result is limited to active contacts when cbActive is ticked, and replaces the data
         // of the model wrapped by the table sorter.
         list = currentCust != null ? ProxyAppServer.getInstance().getCustomerMgr().getAllContactPersonsPerCustomer(currentCust.getID(), cbActive.isSelected()) : new ArrayList();
         ((ContactPersonsSearchFieldTableModel) ((ABSTableSorter) getTable().getModel()).getModel()).setDataArray(list);
         // With, say, three contacts, row 0 is selected and OK enabled; an empty result leaves OK
         // as it was.
         if (list != null && list.size() > 0) {
            getTable().setRowSelectionInterval(0, 0);
            btnOk.setEnabled(true);
         }
         getTable().repaint();
      } catch (Exception ex) {
         ExceptionHandler.handle(ex);
      }
   }

   public void paint_searchDialog() {
      // Label and read-only customer field sit in row 1, columns 1 and 2, before the table is
      // filled for the current customer.
      myPanel.setPreferredSize(new Dimension(700, 35));
      myPanel.addComponent(lblCustomer, 1, 1);
      myPanel.addComponent(txtCustomer, 1, 2);
      populateTable();
   }

   /**
    * Entry form for one new contact; its presentation object reads the search field's current
    * customer each time it is needed rather than storing it.
    */
   private class ContactPersonDialog extends JDataEntryPanel {

      protected JABSPresentationObject createPresentationObject() {
         JContactPerson contactPerson = new JContactPerson(1) {

            public PersistentObject getParentObject() {
               Customer customer = ((JABSContactPersonSearchFields) JABSContactPersonSearchDialog.this.searchField).getCurrentCustomer();
               return customer;
            }

            public int getMode() {
               return 1;
            }

            // The current customer is attached before the server create, and the ID the server
            // returns is stored on the object.
            public void create() throws Exception {
               ContactPerson contact = (ContactPerson) getCurrentObject();
               contact.setCustomer(((JABSContactPersonSearchFields) JABSContactPersonSearchDialog.this.searchField).getCurrentCustomer());
               long id = ProxyAppServer.getInstance().getCustomerMgr().genericCreate(contact);
               contact.setID(id);
            }
         };

         return contactPerson;
      }


      @Override
      public boolean actionSave() {
         // Saving stops if child dialogs refuse to close. After a successful save, clearAllFields
         // also calls actionCancel, which AddContactDialog overrides to dispose itself, and the
         // search list is reloaded so the new contact appears.
         if (!absPresentationObject.canCloseChildDialogs())
            return false;
         if (saveCurrentRecord()) {
            clearAllFields();
            JABSContactPersonSearchDialog.this.populateTable();
            return true;
         }

         return false;
      }

      @Override
      public void clearAllFields() {
         super.clearAllFields();
         actionCancel();
      }


      protected void actionEnterPressed() {
      }

      public void enableKeyFields() {
      }

      public void firstModifiableFieldGetFocus() {
      }

      public void firstKeyFieldGetFocus() {
      }

   }

   protected class AddContactDialog extends JDialog {
      public AddContactDialog(JFrame frame) {
         super(frame, res.getString("titleContact_Person"), true);
         try {
            getContentPane().setLayout(new FlowLayout());
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            final ContactPersonDialog form = new ContactPersonDialog() {
               public void actionCancel() {
                  AddContactDialog.this.dispose();
               }
            };
            form.setTitle(res.getString("titleContact_Person"));

            form.setAccessLevel(0);
            form.setMode(1);
            getContentPane().add(form);
            form.setVisible(true);
            ((JPanel) form.getViewport().getView()).setPreferredSize(new Dimension(400, 300));

            pack();
            // The fixed 430 by 400 size replaces the size computed by pack.
            setSize(new Dimension(430, 400));
            // On a JDialog, setLayout and add forward to the content pane, so the form ends up in
            // the center of a BorderLayout there.
            setLayout(new BorderLayout());
            add(form, BorderLayout.CENTER);
            setLocationRelativeTo(JABSContactPersonSearchDialog.this);
         } catch (Exception ex) {
            // Construction errors are printed and passed to ExceptionHandler; the partly built
            // dialog is still shown by actionAdd.
            ex.printStackTrace();
            ExceptionHandler.handle(ex);
         }

      }

   }

}
