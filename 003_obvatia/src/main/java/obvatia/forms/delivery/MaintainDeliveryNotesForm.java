/*
 * Runs a two-tab form for delivery notes: the first tab lists all notes and the second lists one
 * customer's notes. Opening the form restores the filter selections last stored on this computer,
 * then fills the grid of the selected tab. Closing it writes the selected tab's filters back to
 * the same selections file. Index 0 of each paired control array belongs to the first tab, and
 * index 1 to the second. Callers can lock the form to one customer or hand it a route control,
 * which repopulates the first tab.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;

/**
 * Maintain delivery notes form.
 * setCustomerTab: sets tab to show delivery notes only for this customer.
 */

public class MaintainDeliveryNotesForm extends JDataEntryPanel {

  /**
   * Set by createPresentationObject; every method that reaches the controls goes through it.
   */
  protected JMaintainDeliveryNotes presentation;
  /**
   * Becomes true only after a stored selections file was read completely, and false again when
   * setRoute is called; the first tab passes it on to the presentation.
   */
  boolean restoreselections;
  
  public MaintainDeliveryNotesForm(Frame aFrame) {
    this(0, aFrame, false);
  }

   public MaintainDeliveryNotesForm(int aMode, Frame aFrame, boolean fromRSC) {
    super(aMode, aFrame, "", false);
    // If no presentation was created, the constructor stops before touching any control.
    if (presentation == null) return;
    // the form has no key object to modify: its grids keep the form's access level, which the inquiry start took
    presentation.setAccessLevel(getAccessLevel());
    restoreSelections();
    // Only on the first tab does the presentation learn whether selections were restored, and only
    // there does the date field get focus.
    if (presentation.tabbedPanel.getSelectedIndex() == 0) {
      presentation.setRestoreSelections(restoreselections);
      presentation.dfDate[0].requestFocus();
    }
    // Here this always returns true; the else branch runs only when an override returns false, and
    // then the first tab's grid is refreshed unless fromRSC is set.
    if (populateOnOpen()) populateGrids();
    else     
        if (presentation.tabbedPanel.getSelectedIndex() == 0 && ! fromRSC) 
            presentation.notesTable.actionRefreshGrid();
}
  
  protected  boolean populateOnOpen() {
    return true;
  }
  
  public void populateGrids() {
    if (presentation == null || presentation.tabbedPanel == null) return;
   // Any index other than 0 or 1 leaves both grids untouched.
   switch (presentation.tabbedPanel.getSelectedIndex()) {
     case 0:
       presentation.populateAllTab();
       break;
     case 1:
       presentation.populateCustomerTab();
       break;
   }
  }
  
  @Override
  protected JABSPresentationObject createPresentationObject() {
    presentation = new JMaintainDeliveryNotes();
		presentation.setParentPresentationObject(this);
		return presentation;
  }
  
  @Override
  protected void actionEnterPressed() {}
  @Override  
  public void firstKeyFieldGetFocus() {}


  /**
   * Returns false, changing nothing, when there is no customer field or the customer's number,
   * e.g. 1234 looked up as "1234", finds no object. On success it selects the customer tab, fixes
   * the customer there, and disables both the customer field and the first tab so the view cannot
   * leave that customer.
   */
  public boolean setCustomerTab(Customer customer) {
    if(presentation==null || presentation.srfCustomer==null) return false;
    if (presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(customer.getNumber()))==null) return false;
    presentation.tabbedPanel.setSelectedIndex(1);
    presentation.srfCustomer.setPersistentObject(customer);
    presentation.srfCustomer.setEnabled(false);
    presentation.tabbedPanel.setEnabledAt(0,false);
    return true;
  }
  
  @Override
  public void enableKeyFields() {
    if (presentation == null) return;
    presentation.cmbDateSelection[0].setEnabled(true);
    presentation.dfDate[0].setEnabled(true);
    presentation.cbPackingnote[0].setEnabled(true);
    presentation.cbInProgress[0].setEnabled(true);
    presentation.cbPrinted[0].setEnabled(true);
    presentation.cbCancelled[0].setEnabled(true);
    presentation.cbRoute.setEnabled(true);
    presentation.cbPackingDepartment.setEnabled(true);
    // With the invoices-per-activity module, each tab uses its own new invoice-status control;
    // without it, the first tab uses the not-invoiced checkbox and the second uses the
    // invoice-status control.
    if (presentation.hasInvoicesPerActivityModule()) {
      presentation.rbInvoiceStatusNew[0].setEnabled(true);
      presentation.checkInvoiceStatusNew (0);
    }
    else presentation.cbOnlyNotInvoiced.setEnabled(true);
    presentation.cmbDateSelection[1].setEnabled(true);
    presentation.dfDate[1].setEnabled(true);
    presentation.srfCustomer.setEnabled(true);
    presentation.cbPackingnote[1].setEnabled(true);
    presentation.cbInProgress[1].setEnabled(true);
    presentation.cbPrinted[1].setEnabled(true);
    presentation.cbCancelled[1].setEnabled(true);
    if (presentation.hasInvoicesPerActivityModule()) {
      presentation.rbInvoiceStatusNew[1].setEnabled(true);
      presentation.checkInvoiceStatusNew (1);
    }
    else presentation.rbInvoiceStatus.setEnabled(true);
    // Runs after every field is enabled, once for each tab.
    presentation.actionSelectPrinted(0);
    presentation.actionSelectPrinted(1);
  }
  
  @Override
  public void firstModifiableFieldGetFocus() {}
  @Override
  public JABSTablePanel getTableToExport() { 
    // Any selected index other than 0 exports the second tab's table.
    if (presentation.tabbedPanel.getSelectedIndex() == 0)
      return presentation.notesTable;
    else
      return presentation.notesTable2;
  }
  @Override
  public void clearAllFields() {}
  
  public void setRoute(RouteControl rc) {
    // Restoring is turned off in both the form and the presentation before the route control is
    // set and the first tab is repopulated, even if the second tab is the one showing.
    restoreselections = false;
    presentation.setRestoreSelections(false);
    presentation.setRouteControl(rc);
    presentation.populateAllTab();
  }
  
  /**
   * Reads the file written by storeSelections in the same order; any change to one side must be
   * mirrored in the other or reading fails with an IOException or ClassCastException. Without the
   * file (nothing stored yet) the defaults stay.
   */
  protected void restoreSelections() {
    if (presentation == null) return;
    try (FileInputStream fis = new FileInputStream(MainFrame.getPath() + "MaintainDeliveryNotes_Selections");
        ObjectInputStream ois = new ObjectInputStream(fis);) {
      Date date, route;
      int tab, cb1, cb2, cb3, cb4, cb5, cb6, lb;
      tab = ois.readInt();
      cb1 = ois.readInt();
      date = (Date) ois.readObject();
      cb2 = ois.readBoolean() ? 1 : 0;
      cb3 = ois.readBoolean() ? 1 : 0;
      cb4 = ois.readBoolean() ? 1 : 0;
      cb5 = ois.readBoolean() ? 1 : 0;
      cb6 = ois.readBoolean() ? 1 : 0;
      // Default for when the second tab was stored, because its record has no route date.
      route = ABSUtil.getABSMaxDate();
      // the route date is only stored for the first tab
      if (tab == 0) route = (Date) ois.readObject();
      lb = ois.readInt();
      restoreselections = true;
      // The tab is selected before its fields are set; for the second tab, the route flag read
      // into cb6 and the route index lb are not applied.
      presentation.tabbedPanel.setSelectedIndex(tab);
      if (tab == 0) {
        presentation.dfDate[0].setDate(date);
        presentation.cmbDateSelection[0].setSelectedOption(cb1);
        presentation.cbPackingnote[0].setSelected(cb2 == 1);
        presentation.cbInProgress[0].setSelected(cb3 == 1);
        presentation.cbPrinted[0].setSelected(cb4 == 1);
        presentation.cbCancelled[0].setSelected(cb5 == 1);
        presentation.cbRoute.setSelected(cb6 == 1);
        presentation.dfDateRoute.setDate(route);
        presentation.cmbRoute.setSelectedIndex(lb);
      }
      else {
        presentation.dfDate[1].setDate(date);
        presentation.cmbDateSelection[1].setSelectedOption(cb1);
        presentation.cbPackingnote[1].setSelected(cb2 == 1);
        presentation.cbInProgress[1].setSelected(cb3 == 1);
        presentation.cbPrinted[1].setSelected(cb4 == 1);
        presentation.cbCancelled[1].setSelected(cb5 == 1);
      }
    } catch (FileNotFoundException ex) {
      // no selections stored yet (the form was never closed on this computer): the defaults stay
    } catch (IOException | ClassNotFoundException ex) {
      ExceptionHandler.handle(ex);
    }
  }

  /**
   * Writes only the selected tab's filters, in this order: tab, date option, date, five flags, the
   * route date (first tab only), then the route index. Example: for tab 1, the record holds int 1,
   * the option, the date, five booleans with the route flag false, and a route index of 0.
   */
  protected void storeSelections() {
    try (FileOutputStream fos = new FileOutputStream(MainFrame.getPath() + "MaintainDeliveryNotes_Selections");
         ObjectOutputStream oos = new ObjectOutputStream(fos);) {
      int tab, cb1, cb2, cb3, cb4, cb5, cb6, lb;
      Date date, route;
      tab = presentation.tabbedPanel.getSelectedIndex();
      cb1 = presentation.cmbDateSelection[tab].getSelectedOption();
      date = presentation.dfDate[tab].getSQLDate();
      cb2 = presentation.cbPackingnote[tab].isSelected() ? 1 : 0;
      cb3 = presentation.cbInProgress[tab].isSelected() ? 1 : 0;
      cb4 = presentation.cbPrinted[tab].isSelected() ? 1 : 0;
      cb5 = presentation.cbCancelled[tab].isSelected() ? 1 : 0;
      cb6 = tab == 0 ? (presentation.cbRoute.isSelected() ? 1 : 0) : 0;     
      route = tab == 0 ? presentation.dfDateRoute.getSQLDate() : null;
      lb = tab == 0 ? presentation.cmbRoute.getSelectedIndex() : 0;
      oos.writeInt(tab);
      oos.writeInt(cb1);
      oos.writeObject(date);
      oos.writeBoolean(cb2 == 1);      
      oos.writeBoolean(cb3 == 1);      
      oos.writeBoolean(cb4 == 1);      
      oos.writeBoolean(cb5 == 1);   
      oos.writeBoolean(cb6 == 1);   
      if (tab == 0) oos.writeObject(route); 
      oos.writeInt(lb);
    } catch (IOException ex) {
      ExceptionHandler.handle(ex);
    } 
  }
  
  @Override
  public boolean actionDestroy() {
    // Selections are stored on every destroy, whatever the superclass's actionDestroy then
    // returns.
    storeSelections();
    return super.actionDestroy();        
  }
  
}
