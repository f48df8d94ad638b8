/*
 * Edits the delivery variations of one distribution point, which is chosen through a customer
 * search field and department and distribution point combos on a JDeliveryVariations presentation.
 * Choosing a distribution point, or the presentation losing focus, runs actionEnterPressed. That
 * method reloads the point from the customer manager unless the remarks were edited, puts the form
 * into modify mode and selects the first product row. Saving writes the products table first, then
 * the current record, and then copies the server's update timestamp and user onto the selected
 * point.
 */
package obvatia.forms.delivery;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class DeliveryVariationsForm extends JDataEntryPanel {

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
  protected JDeliveryVariations presentation;

  private long processingBuID;
  private long internalBuID;

  public DeliveryVariationsForm(Frame f) {
    this (0, f);
  }

  public DeliveryVariationsForm(int accessType, Frame f) {

    super(accessType, f, "", 2);
    setTitle(res.getString("Title"));

  }

  public DeliveryVariationsForm(int accessType, Frame f, long processingBuID, long internalBuID ) {
    this(accessType, f);

    ((JDeliveryVariations)getPresentationObject()).setProcessingBuID( processingBuID );
    ((JDeliveryVariations)getPresentationObject()).setInternalBuID( internalBuID );

    // These fields are assigned only after this(...) returns, so the IDs are also passed directly
    // to the existing presentation object above.
    this.processingBuID = processingBuID;
    this.internalBuID = internalBuID;
  }

  public void firstModifiableFieldGetFocus() {
    presentation.efRemarkPack.grabFocus();
  }

  public void clearAllFields() {
    // Each combo is reset by index and its editor text field is also emptied, so no typed text
    // stays visible.
    presentation.cmbDepartment.setSelectedIndex( -1 );
    ( (JTextField) presentation.cmbDepartment.getEditor().getEditorComponent() ).setText("");
    presentation.cmbDistributionPoint.setSelectedIndex( -1 );
    ( (JTextField) presentation.cmbDistributionPoint.getEditor().getEditorComponent() ).setText("");
    presentation.efRemarkPack.setText("");
    presentation.efRemarkDeliv.setText("");
    presentation.txtEndDatePack.setValue( null );
    presentation.txtEndDateDeliv.setValue( null ) ;
    presentation.productsTable.clearTable();
  }

  public void actionCancel() {
    super.actionCancel();
    presentation.setFromGeneratePN(false);
    presentation.actionCustomerSelected(true);
    presentation.setRemarkChanged(false);
    presentation.department = null;
  }


  public PersistentObject getParentObject() {
    return null;
  }

  public void firstKeyFieldGetFocus() {
    if(presentation == null) return;
    presentation.srfCustomer.selectDefaultValue();
  }

  public boolean actionOpen(int accessType, JABSTable table, PersistentObject po) {
    return false;
  }

  public void actionModify() {
    super.actionModify();

    // For any access level other than 1, the key fields and both end dates are locked and the
    // selected distribution point is shown again; nothing is shown when none is selected or its ID
    // is -1.
    if(getAccessLevel() != 1){
      presentation.srfCustomer.setEnabled(false);
      presentation.cmbDepartment.setEnabled(false);
      presentation.cmbDistributionPoint.setEnabled(false);
      presentation.txtEndDatePack.setEnabled(false);
      presentation.txtEndDateDeliv.setEnabled(false);

      PersistentObject po = (PersistentObject)presentation.cmbDistributionPoint.getSelectedItem();
      if( po == null || po.getID() == -1 ) return;

      try{
        presentation.setCurrentObject(po);
      } catch (Exception ex){
        ExceptionHandler.handle(ex);
      }
    }
  }

  protected void actionEnterPressed() {
    try{
      PersistentObject po = (PersistentObject)presentation.cmbDistributionPoint.getSelectedItem();
      // With no distribution point selected, an empty one with default values is shown and the
      // modifying buttons are disabled, and nothing is loaded.
      if( po == null ){
        presentation.setCurrentObject(new DistributionPoint());
        presentation.fillDefaultValues();
        presentation.txtEndDatePack.setValue(null);
        presentation.txtEndDateDeliv.setValue(null);
        disableModifyingButtons();
        return;
      }

      // reload the distribution point unless the remarks were changed
      if(!presentation.isRemarkChanged()){
        // Loading from the server only when the remarks are unchanged keeps the user's unsaved
        // remark edits from being replaced by stored values.
        po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(po.getID(), DistributionPoint.class);
        presentation.setCurrentObject(po);
      }

      actionAfterLoad();
      actionModify();

      // The changed flag follows the remark flag, so a fresh load counts as unchanged while kept
      // remark edits still count as changes.
      presentation.setSomethingChanged(presentation.isRemarkChanged());

      ListSelectionModel selectionModel = presentation.productsTable.getTable().getSelectionModel();
      selectionModel.clearSelection();
      presentation.productsTable.getTable().setRowSelectionInterval(0,0);
    }catch(Exception e){
      // Any failure while loading or selecting is reported with the distribution point message,
      // and the presentation falls back to default values.
      ExceptionHandler.handle(e, res.getString("msgDistribution_point"),true);
      presentation.fillDefaultValues();
    }
  }

  public void enableKeyFields() {
    if(presentation == null || presentation.srfCustomer == null)  return;
    presentation.srfCustomer.setEnabled(true);
    presentation.cmbDepartment.setEnabled(true);
    presentation.cmbDistributionPoint.setEnabled(true);
  }

  protected void addListener() {
    // A combo selection and the presentation losing focus both run the same load path.
    presentation.cmbDistributionPoint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionEnterPressed();
      }
    });
    presentation.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        actionEnterPressed();
      }
    });
  }

  protected JABSPresentationObject createPresentationObject()
  {
    // The anonymous subclass sends isCalledfromORS back to this form, so a subclass that overrides
    // isCalledFromORS changes the presentation's answer too. The IDs passed here are the field
    // values at the moment of the call.
    presentation = new JDeliveryVariations(processingBuID, internalBuID)
    {
      public boolean isCalledfromORS()
      {
        return DeliveryVariationsForm.this.isCalledFromORS();
      }
    };
    presentation.setParentPresentationObject(this);
    // presentation must already be assigned because addListener reads it, and the listeners are
    // attached before the empty DistributionPoint is set.
    addListener();
    presentation.setCurrentObject(new DistributionPoint());
    return presentation;
  }

  protected PersistentObject getPersistentObject() {
    return null;
  }

  public boolean actionSave() {

    boolean check = presentation.productsTable.actionSave();

    if(!check) return false;
    // When isFromGeneratePN is set, saving stops after the products table and the record itself is
    // not saved.
    if( presentation.isFromGeneratePN() )return true;

    if (saveCurrentRecord()) {
      absPresentationObject.setMode(3);

      try{
        // refresh the update info of the saved distribution point
        PersistentObject po = (PersistentObject)presentation.cmbDistributionPoint.getSelectedItem();
        if(po != null){
          // Copies the stored timestamp and user of the saved distribution point onto the selected
          // object; if this fails, false is returned although the record was already saved.
          final POUpdateInfo poi = ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo("DISTRIBUTIONPOINT", po.getID());

          po.setTimestamp(poi.getTimestamp());
          po.setSystemUserID(poi.getSystemUserID());
        }
      } catch (Exception e) {
        ExceptionHandler.handle(e);
        return false;
      }

      return true;
    }
    return false;
  }


  public JABSTablePanel getTableToExport() {
    return presentation.productsTable;
  }

  public boolean setCustomer(Customer c ,boolean benabled ) {
    if(presentation == null) return false;
    // Returns false and changes nothing when the search field finds no object for the customer's
    // number.
    if(presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(c.getNumber())) == null) return false;
    presentation.srfCustomer.setPersistentObject(c);
    presentation.srfCustomer.setEnabled(benabled);
    return true;
  }

  public boolean setDepartment(Department c ,boolean benabled ) {
    if(presentation == null) return false;
    presentation.cmbDepartment.setSelectedItem(c);
    presentation.cmbDepartment.setEnabled(benabled);
    return true;
  }

  public boolean setConsumptionPoint(DistributionPoint c ,boolean benabled ) {
    if(presentation == null) return false;
    presentation.cmbDistributionPoint.setSelectedItem(c);
    presentation.cmbDistributionPoint.setEnabled(benabled);
    return true;
  }

  public void setProcessingBuID( long processingBuID ) {
    this.processingBuID = processingBuID;
  }

  public long getProcessingBuID() {
    return this.processingBuID;
  }

  public void setInternalBuID( long internalBuID ) {
    this.internalBuID = internalBuID;
  }

  public long getInternalBuID() {
    return this.internalBuID;
  }

  public boolean isCalledFromORS()
  {
    return false;
  }
}
