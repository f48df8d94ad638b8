/*
 * Adds an invoice button to the packing-note table for one customer; the button opens a
 * direct-invoice generation form for the selected notes. Module flags read while the toolbar is
 * built, the settlement flag read in the constructor and the current customer decide whether the
 * button is shown. refreshButtons then decides whether it is enabled by checking the rows in
 * selectedRows. On invoking, DTO rows are reloaded as full PackingNote objects and compared for a
 * shared invoicing BusinessUnit before they go to the form. A Boolean editor on column 42 saves
 * the invoice-appendix flag on the server and copies it into every row the server reports back.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.forms.billing.GenerateDirectInvoicesFromDeliveryNotesForm;
import obvatia.models.delivery.PackingDeliveryNotesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.ABSValidator;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.BooleanCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Acting as an ABSProcessListener lets a running process disable the invoice button and lets its
 * end reload the table.
 */
public class PackingDeliveryNotesPerCustomerTable extends PackingDeliveryNotesTable implements ABSProcessListener
{
  protected JABSButton btnInvoices;
  protected GenerateDirectInvoicesFromDeliveryNotesForm invoiceGenerationForm;
  protected Customer customer;
  /**
   * Read once in the constructor; while it is true, shouldBeVisible returns false, so the invoice
   * button stays hidden and disabled.
   */
  protected boolean isSettlementActive;

  /**
   * This flag and hasCustomerPackingNote are false until getButtonsToolBarSpecial queries the
   * plant's modules.
   */
  private boolean hasDirectInvoiceAllServices;
  private boolean hasCustomerPackingNote;

  /**
   * Kept in a field so actionDestroy can detach the same instance that was added to btnInvoices.
   */
  private transient InvoiceActionListener invoiceListener;

  public PackingDeliveryNotesPerCustomerTable(JABSPresentationObject parentDataEntryForm)
  {
    // Tab 2 is one of the two tabs (2 and 4) on which refreshButtons may enable the invoice
    // button.
    this(parentDataEntryForm, 2);
  }

  public PackingDeliveryNotesPerCustomerTable(JABSPresentationObject parentDataEntryForm, int tabNr)
  {
    super(parentDataEntryForm, tabNr);
    // The container-sticker button built by the superclass is hidden, and its reference is
    // dropped, unless isCustomerSMG is set.
    if ( (btnContainerSticker!=null) && !isCustomerSMG)
    {
      btnContainerSticker.setVisible(false);
      btnContainerSticker = null;
    }
    // The settlement flag is queried only here, so a change on the server is not seen by this
    // table instance.
    isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
  }

  public void setCustomer(Customer customer)
  {
    this.customer = customer;
    if (btnInvoices != null)
    {
      // Visibility follows the new customer, but the button always starts disabled; only
      // refreshButtons enables it again.
      btnInvoices.setVisible(shouldBeVisible());
      btnInvoices.setEnabled(false);
    }

    /* POPULATE */
    actionRefreshGrid();
  }

  protected ArrayList getButtonsToolBarSpecial()
  {
    ArrayList listToolBar = super.getButtonsToolBarSpecial();

    // Each module flag is reset to false before its query, so a failed lookup leaves that feature
    // switched off.
    usePointOfSale = false;
    try
    {
      usePointOfSale = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POINTOFSALE");
    }
    catch (Exception e)
    {
        ExceptionHandler.handle(e);
    }
    hasDirectInvoiceAllServices = false;
    try
    {
        hasDirectInvoiceAllServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DIRECTINVOICEALLSERVICES");
    }
    catch (Exception e1)
    {
        ExceptionHandler.handle(e1);
    }

    hasCustomerPackingNote=false;
    try
    {
        hasCustomerPackingNote = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERPACKINGNOTE");
    }
    catch (Exception ex)
    {
        // A failure here is only logged, while the two checks above report their errors through
        // handle.
        ExceptionHandler.handleWithLogOnly(ex, "");
    }

    // The button is created only when one of the two modules exists; otherwise btnInvoices stays
    // null.
    if ( (usePointOfSale || hasDirectInvoiceAllServices))
    {
        AbstractAction generateAndPrintInvoicesAction = new AbstractAction("generateAndPrintInvoices")
        {
          public void actionPerformed(ActionEvent evt)
          {
            actionGenerateAndPrintInvoices();
          }
        };

        btnInvoices = new JABSButton(true);
        btnInvoices.setText(res.getString("btnPrintDirectInvoice"));
        btnInvoices.setToolTipText(res.getString("btnPrintDirectInvoiceToolTip"));
        btnInvoices.setTABTraverseable(false);
        btnInvoices.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));

        // F6 triggers the invoice generation
        btnInvoices.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true), "generateAndPrintInvoices");
        // The input-map key and the action-map key are both the action's NAME, which links F6
        // (fired on key release) to the action.
        btnInvoices.getActionMap().put(generateAndPrintInvoicesAction.getValue(Action.NAME), generateAndPrintInvoicesAction);

        // Clicks go through this listener, while F6 goes through the anonymous action; both end in
        // actionGenerateAndPrintInvoices.
        invoiceListener= new InvoiceActionListener();
        btnInvoices.addActionListener(invoiceListener);
        listToolBar.add(btnInvoices);
    }

    /* default user instruction button */
    listToolBar.remove(btnUserInstruction);
    return listToolBar;
  }

  public void refreshButtons()
  {
    super.refreshButtons();

    if (usePointOfSale || hasDirectInvoiceAllServices)
    {
      // Only access level 0 counts as full access here.
      boolean fullAccess = (getAccessLevel() == 0);

      if (btnInvoices.isVisible())
      {
        // Example: on tab 2, with full access, a visible-eligible customer and every selected row
        // at status "30", the button is enabled; the same on tab 3 disables it.
        btnInvoices.setEnabled( shouldBeVisible() && ((tabNr == 2) || (tabNr == 4)) && fullAccess && areRowsSelectedForInvoicing() );
      }
    }

    // With the CUSTOMERPACKINGNOTE module, this check runs after the one above and can disable a
    // button that was just enabled.
    if (btnInvoices!=null && btnInvoices.isVisible()  && hasCustomerPackingNote && !areRowsSelectedForPrintDirectInv())
    {
        btnInvoices.setEnabled(false);
    }
  }

  protected boolean shouldBeVisible()
  {
      // Example: a customer without direct delivery invoicing but with direct invoicing of all
      // services and invoice frequency ID 5 gives true; with frequency ID 3 it gives false.
      if (isSettlementActive || customer == null) return false;
      if (!usePointOfSale && !hasDirectInvoiceAllServices) return false;
      return customer.isDirectInvDeliveries() ||
             customer.isDirectInvAllServices() && customer.getInvoiceFrequency() != null && customer.getInvoiceFrequency().getID() == 5;
  }


  /**
   * This is a fallback for when setCustomer was never called: the customer ID comes from the first
   * selected row, whether it is a DTO or a reloaded PackingNote.
   */
  private void loadCustomerIfNotLoaded()
  {
      if ( this.customer != null )
        return;

      //try to load the customer
      long customerID = -1;

      // With no selection, customerID stays -1 and that value is still passed to getCustomerInfo.
      if ( selectedRows != null && selectedRows.size() > 0 )
      {
        Object pn = selectedRows.get(0);
        if ( pn instanceof DTOPackingNote )
          customerID = ((DTOPackingNote)pn).getCustomerID();
        else
            if ( pn instanceof PackingNote )
                customerID = ((PackingNote)pn).getCustomer().getID();
      }

      // The local variable shadows the field; if the lookup fails, the field is set to null.
      Customer customer = null;
      try
      {
        customer= (Customer ) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customerID);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      this.customer = customer;
  }

  protected void actionGenerateAndPrintInvoices()
  {
      try
      {
        // check for selection
        if ( selectedRows == null || selectedRows.size() <= 0)
          return;

        loadCustomerIfNotLoaded();

        // This must run after loadCustomerIfNotLoaded, because the result depends on the customer.
        boolean isCustomerDirectInvAllServices = isCustomerDirectInvAllServices();

        // A new form is built on each call; tabNr and the all-services flag go into it.
        invoiceGenerationForm = new GenerateDirectInvoicesFromDeliveryNotesForm(getParentFrame(), this, "MaintainDeliveryNotes", tabNr,isCustomerDirectInvAllServices);

        ArrayList rowsPN = new ArrayList();
        boolean differentInvoicingBU = false;
        
        if ( selectedRows != null && selectedRows.size() > 0)
        {
          Iterator it = selectedRows.iterator();
          Object pn;
          // bu holds the invoicing BU of the first reloaded note, and each later reloaded note is
          // compared with it.
          BusinessUnit bu = null;

          while ( it.hasNext())
          {
            pn = it.next();
            
            if ( pn instanceof DTOPackingNote )
            {
                try
                {
                // DTO rows are swapped for full PackingNote objects loaded by ID. Rows that
                // already hold a PackingNote are added as they are and are not part of the BU
                // comparison.
                pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(((DTOPackingNote)pn).getID() , true, isCustomerDirectInvAllServices,false);
                
                if (bu == null)
                {
                  bu = ((PackingNote)pn).getInvoiceBU();
                }

                // Once set, the flag stays true. Example: notes with BU X, X, Y give true; X, X, X
                // give false.
                if (!differentInvoicingBU && !bu.equals(((PackingNote)pn).getInvoiceBU()))
                {
                  differentInvoicingBU = true;
                }
                
                rowsPN.add( pn );
                
                }
                catch(Exception e)
                {
                  // A note whose reload fails is reported and left out, and the remaining notes
                  // still reach the form.
                  ExceptionHandler.handle(e);
                }
            }
            else
            {
                rowsPN.add( pn );
            }
          }
        }
        
        invoiceGenerationForm.setDifferentInvoicingBU(differentInvoicingBU);
        
        invoiceGenerationForm.setDeliveryNotes(  rowsPN );
        // Selection validity is checked only for customers with direct invoicing of all services;
        // if it fails, an error dialog is shown and the form is never made visible.
        if(isCustomerDirectInvAllServices && !invoiceGenerationForm.isValidSelectionPackingNotes())
        {
          JOptionPane.showMessageDialog(this,res.getString("msgInvalidSelecion"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
          return ;
        }
        
        invoiceGenerationForm.setVisible( true );
      }
      catch(Exception e)
      {
        ExceptionHandler.handleWithDialog(e, "");
      }
  }

  /**
   * Every selected row (DTOPackingNote or reloaded PackingNote) must have status "30", no free-of-charge reason, origin
   * not 13 and invoice status not 2; an empty selection gives false.
   */
  public boolean areRowsSelectedForInvoicing()
  {
      if (selectedRows.size() <= 0) return false;
      Iterator it = selectedRows.iterator();
      DTOPackingNote pn = null;
      while (it.hasNext())
      {
        Object o = it.next();
        // A row whose appendix flag was edited holds the reloaded PackingNote instead of the DTO.
        if (o instanceof PackingNote)
        {
          PackingNote note = (PackingNote)o;
          if(note.getStatus() == null || !"30".equals(note.getStatus().getCode()) || note.getFreeOfChargeReason()!=null || note.getOrigin()==13 || note.getInvoiceStatus() == 2)
          {
            return false;
          }
          continue;
        }
        // Rows that are neither a PackingNote nor a DTOPackingNote would fail this cast, and the
        // exception leaves the method.
        pn = (DTOPackingNote)o;
        if(!pn.getStatusCode().equals("30") || pn.getFreeOfChargeReasonCode()!=null || pn.getOrigin()==13 || pn.getInvoiceStatus() == 2)
        {
          return false;
        }
      }
      return true;
  }

  public void processFinished()
  {
    // Reloads the table when the listened process ends.
    populate();
  }

  public void processStarted()
  {
    btnInvoices.setEnabled(false);
  }

  protected IABSTableModel initTableModel()
  {
    // The model sends column 42 writes to a full PackingNote and gives columns 12 and 64 their own
    // property names.
    return new PackingDeliveryNotesTableModel()
           {
             public void setValueAt(Object value, int row, int col)
             {
                Object pn = null;

                if(getObjectAt(row) instanceof DTOPackingNote)
                 {
                     try
                     {
                        pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(((DTOPackingNote)getObjectAt(row)).getID(), false, false,false);
                     }
                     catch(Exception e)
                     {
                         e.printStackTrace();
                     }
                 }
                 else
                 {
                     pn = (Object)getObjectAt(row);
                 }

                 // A null value is dropped for every column, after the row's note has already been
                 // reloaded.
                 if (value == null)
                 {
                   return;
                 }

               // If the reload failed, pn is null and the value falls through to the default
               // setValueAt. Otherwise, updateObject stores the PackingNote in the row, which is
               // why other methods accept both types.
               if ( (pn != null) && (col == 42) )
               {
                 ((PackingNote)pn).setShowOnInvoiceAppendix((Boolean)value);
                 updateObject(row, pn);
                 return;
               }
               /* default action */
               super.setValueAt(value, row, col);
             }

             public boolean isCellEditable(int row, int col)
             {
                 // The order of checks matters: column 69 is editable even on the read-only tab 4,
                 // and column 42 is editable on other tabs unless the customer suppresses
                 // delivery-note printing; a null customer leaves it editable.
                 if ( col == 69 )
                 {
                    return true;
                 }

                 if ( tabNr == 4 )
                 {
                    return false;
                 }

                 if ( col == 42 )
                 {
                     if (customer != null && (customer.isSuppressPrintDelNote() || customer.isSuppressPrintDelNoteBatch()))
                     {
                         return false;
                     }
                     return true;
                 }
                 return (super.isCellEditable(row, col));
             }

             public String getColumnProperty(int col)
             {
                   // Column 64 is renamed only on tab 4, while column 12 is renamed on every tab.
                   if ( (col == 64) && (tabNr == 4) )
                   {
                      return "salesNote";
                   }
                   else if ( col == 12 )
                   {
                      return "plantDepartment";
                   }

              /* default behaviour */
              return (super.getColumnProperty(col));
            }
          };
  }

  protected void configureTable()
  {
    super.configureTable();
    // The validator saves the flag on the server while the edit is being committed.
    BooleanCellEditor bce = BooleanCellEditor.createBooleanCellEditor();
    table.setCellEditor(42,bce);

    bce.setValidator(new ABSValidator()
     {
        public boolean validateObject(Object obj)
        {
          boolean val = false;
            if (obj != null)
            {
                val = ((Boolean)obj).booleanValue();

                // The editing row is a view index, so it is converted before it is used with
                // tableModel.
                int row = table.convertViewRowToModelRow(table.getEditingRow());
                PackingNote pn = null;
                try
                {
                  // A row edited before already holds the reloaded PackingNote instead of the DTO.
                  Object o = tableModel.getObjectAt(row);
                  pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(o instanceof PackingNote ? ((PackingNote)o).getID() : ((DTOPackingNote)o).getID(), false, false,false);
                }
                catch(Exception e)
                {
                  ExceptionHandler.handle(e);
                  return false;
                }

                ArrayList n = null;
                try
                {
                    if(pn!= null)
                    {
                        // The server returns the IDs whose flag changed; an empty list is treated
                        // like null, so no row is updated.
                        n = ProxyAppServer.getInstance().getDeliveryMgr().updatePackingNoteForShowOnInvoiceAppendix(pn.getID(), val);
                    }

                    if(n!= null && n.size()==0)
                        n = null;
                }
                catch(Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }

                if(n!= null)
                {
                    // Each row whose note ID is in n, including the edited row, goes through the
                    // model's setValueAt; for column 42, that reloads the note and stores it in
                    // the row.
                    for(int k=0; k<table.getRowCount(); k++)
                    {
                        Object pn1 = tableModel.getObjectAt(k);
                        Object id1 = null;
                        if (pn1 instanceof DTOPackingNote)
                            id1 = ((DTOPackingNote)pn1).getID();
                        else if (pn1 instanceof PackingNote)
                            id1 = ((PackingNote)pn1).getID();
                        if(id1!= null && n.contains(id1))
                        {
                            // Each matching row k is written through the model.
                            tableModel.setValueAt(val, k, 42);
                        }
                    }
                }
            }
            // The edit is accepted once the note was loaded, even if the server update failed.
            return true;
        }
      });

    // Columns 5 and 43 get a null renderer, which replaces any renderer that super.configureTable
    // assigned.
    table.setCellRenderer(5, null);

    table.setCellRenderer(43, null);
  }


  public void cancelEditing()
  {
    if (table.isEditing())
    {
        // If the current cell cannot be re-entered for editing, the method returns and editing
        // stays active.
        if (!table.editCellAt(table.getEditingRow(), table.getEditingColumn()))
        {
            return;
        }
        // editingCanceled drops the editor without committing its value.
        table.editingCanceled(null);
    }
  }

  public boolean areRowsSelectedForReExportDeliveryNotes()
  {
      // Re-export needs a non-null customer with the export flag, on top of the inherited
      // selection rules.
      return (customer != null && customer.isExportDelNoteInfo() && super.areRowsSelectedForReExportDeliveryNotes());
  }

  public boolean isCustomerDirectInvAllServices()
  {

    // Unlike shouldBeVisible, this ignores the settlement flag and the direct-delivery flag; it
    // needs the module, the customer flag and invoice frequency ID 5.
    return hasDirectInvoiceAllServices &&
      customer!=null &&
      customer.isDirectInvAllServices() &&
      customer.getInvoiceFrequency()!=null&&customer.getInvoiceFrequency().getID()==5;

  }


  private class InvoiceActionListener implements ActionListener
  {
     public void actionPerformed(ActionEvent evt)
    {
      actionGenerateAndPrintInvoices();
    }
  }

  /**
   * Shows the remark of a DTO row as the tooltip.
   */
  private class ToolTipCellRenderer extends DefaultTableCellRenderer
  {
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
  	Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

    if (!(table instanceof JABSTable)) return comp;

    JABSTable absTable = (JABSTable)table;

    int modelRow = absTable.convertViewRowToModelRow(row);
    // A view row with no model row (-1) gets no tooltip.
    if (modelRow == -1)
    {
      this.setToolTipText(null);
    	return comp;
    }

    Object obj = getTableModel().getObjectAt(modelRow);

    // Rows holding a reloaded PackingNote, and rows with null values, get no tooltip.
    if (value == null || obj == null ||  !(obj instanceof DTOPackingNote))
    {
      this.setToolTipText(null);
      return comp;
    }

    DTOPackingNote pn = (DTOPackingNote)obj;

    this.setToolTipText(ABSUtil.prepareToolTipText(pn.getRemark()));

    return comp;
  }
  }

  public boolean areRowsSelectedForPrintDirectInv()
  {
        // An empty selection gives false.
        if (selectedRows.size() <= 0) return false;
        Iterator it = selectedRows.iterator();

        DTOPackingNote pn = null;
        boolean found = false;

        while (it.hasNext())
        {
          Object o = it.next();
          boolean isDisabledForCustomerPackingNote;
          // A row whose appendix flag was edited holds the reloaded PackingNote instead of the DTO.
          if (o instanceof PackingNote)
          {
            PackingNote note = (PackingNote)o;
            isDisabledForCustomerPackingNote = note.getOrigin() == 16 || note.getOrigin() == 14 ||
                note.isLinkedNote() && (note.getStatus() == null || !"30".equals(note.getStatus().getCode()));
          }
          else
          {
          pn = (DTOPackingNote)o;

          // Because && binds tighter than ||, the status test applies only to linked notes.
          // Example: origin 14 is disabled, a linked note with status "40" is disabled, and an
          // unlinked note with status "40" passes.
          isDisabledForCustomerPackingNote =  (pn != null && (pn.getOrigin() == 16 ||
                                                                pn.getOrigin() == 14 ||
                                                                pn.isLinkedNote() && !pn.getStatusCode().equals("30")));
          }

          if (isDisabledForCustomerPackingNote)
          {
              return false;
          }
          else
          {
              found = true;
          }
        }
        // The loop returns on the first disabled row, so found is true only when the selection is
        // non-empty and every row passes.
        return found;
   }
   
  public boolean actionDestroy(boolean poolJPO)
  {
    //release the listener to prevent memory leaks
    
    if (btnInvoices != null && invoiceListener != null)
    {
      btnInvoices.removeActionListener(invoiceListener);
    }
    
    // The superclass teardown runs after the listener is removed, and its result is returned.
    return super.actionDestroy(poolJPO);
  }
  
}
