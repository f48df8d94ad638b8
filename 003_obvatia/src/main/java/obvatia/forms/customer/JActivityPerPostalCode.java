/*
 * Edits one activity record that belongs to a parent postal code, showing the country and postal
 * code read-only and letting the user pick the activity and up to two sales employees. jbInit
 * calls initialize to build the controls and then lays them out. mapObjectToScreen and
 * mapScreenToObject copy the record into the controls and back, and validateObject runs over the
 * controls before saving. create, store and remove send the record through the customer manager
 * obtained from ProxyAppServer. load does not use its id argument: it takes the record from the
 * row selected in the parent dialog's table and reloads it from the server.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PostalCode;
import obvatia.bl.customer.PostalCodeActivities;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Activity;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.product.ActivityComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JActivityPerPostalCode extends JABSPresentationObject {
  private ABSResourceBundle res;
  private JLabel     lblCountry;
  private CountryComboBox     cmbCountry;
  private JLabel     lblPostalCode;
  private JABSRedisplayField txtPostalCode;
  private JLabel     lblActivity;
  private ActivityComboBox  cmbActivity;
  private JLabel     lblSalesEmpl1;
  private JABSEmployeeSearchField     srfSalesEmpl1;
  private JLabel     lblSalesEmpl2;
  private JABSEmployeeSearchField     srfSalesEmpl2;
  /**
   * Read once in initialize; while it is false, validateObject rejects the same employee in both
   * sales fields.
   */
  private boolean    settingAllowDuplicateSalePers;

  public JActivityPerPostalCode() {
    super();
    // Starts with an empty record, so the mapping methods have an object to work on before
    // anything is loaded.
    setCurrentObject(new PostalCodeActivities());
  }

  public void create() throws Exception {
    PostalCodeActivities po = (PostalCodeActivities)getCurrentObject();
    // The parent object must be the PostalCode being edited. The ID returned by genericCreate is
    // stored back so that later store or remove calls refer to the newly created row.
    po.setPostalCode((PostalCode)getParentObject());
    po.setActivity((Activity)cmbActivity.getSelectedItem());
    po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
  }

  /**
   * The id argument is ignored; the record comes from whichever row is selected in the parent
   * dialog's table.
   */
  public PersistentObject load(long id) throws Exception {
    int row = ((JDataEntryDialog)getParentDataEntryForm()).getTablePanel().
              getTable().getSelectedRow();
    // The view index is converted to a model index so that a sorted or filtered table still yields
    // the record the user actually clicked.
    row = ((JDataEntryDialog)getParentDataEntryForm()).getTablePanel().getTable().
          convertViewRowToModelRow(row);
    PostalCodeActivities ac = (PostalCodeActivities)((
        JDataEntryDialog)getParentDataEntryForm()).
                              getTablePanel().getTableModel().getObjectAt(row);
    return ProxyAppServer.getInstance().getCustomerMgr().
      genericChildLoad(ac, PostalCodeActivities.class);
  }

  public void remove() throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().
      genericChildDelete((PostalCodeActivities)
                         getCurrentObject(), PostalCodeActivities.class);
  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
  }

  protected void initialize() {
    settingAllowDuplicateSalePers = false;

    // If this lookup throws a NullPointerException the setting stays false, so duplicate sales
    // employees are refused. Other exceptions are not caught here.
    try {
      settingAllowDuplicateSalePers = ProxyAppServer.getInstance().
                                      getBooleanSettingValue(
          "ALLOWDUPLSALESPERSONPC");
    }
    catch (NullPointerException e) {
      settingAllowDuplicateSalePers = false;
    }

    res = ABSResourceBundle.getBundle("ActivityPerPostalCode_Res");

    lblCountry = new JLabel();
    lblCountry.setText(res.getString("lblCountry"));
    cmbCountry = CountryComboBox.createComboBox();
    cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Country and postal code are display-only here; both come from the parent chain in
    // mapObjectToScreen.
    cmbCountry.setEnabled(false);

    lblPostalCode = new JLabel();
    lblPostalCode.setText(res.getString("lblPostalCode"));
    txtPostalCode = new JABSRedisplayField();
    txtPostalCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblPostalCode.setLabelFor(txtPostalCode);
    txtPostalCode.setEnabled(false);

    lblActivity = new JLabel();
    lblActivity.setText(res.getString("lblActivity"));
    cmbActivity = ActivityComboBox.createComboBox();
    cmbActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblSalesEmpl1 = new JLabel();
    lblSalesEmpl1.setText(res.getString("lblSalesEmpl1"));
    srfSalesEmpl1 = new JABSEmployeeSearchField("PostalCodesPerCountry");
    srfSalesEmpl1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfSalesEmpl1.setFilterForActivePlantAndDialog(true);

    lblSalesEmpl2 = new JLabel();
    lblSalesEmpl2.setText(res.getString("lblSalesEmpl2"));
    srfSalesEmpl2 = new JABSEmployeeSearchField("PostalCodesPerCountry");
    srfSalesEmpl2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfSalesEmpl2.setFilterForActivePlantAndDialog(true);

  }

  protected void mapScreenToObject(PersistentObject po) {
    PostalCodeActivities activityPerPostalCode = (PostalCodeActivities)po;
    try {
      // A failure to read the parent is reported through ExceptionHandler, and the activity and
      // employees are still mapped.
      activityPerPostalCode.setPostalCode((PostalCode)getParentObject());
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    activityPerPostalCode.setActivity( (Activity)cmbActivity.getSelectedItem());
    activityPerPostalCode.setSalesEmployee1( (Employee)srfSalesEmpl1.getPersistentObject());
    activityPerPostalCode.setSalesEmployee2( (Employee)srfSalesEmpl2.getPersistentObject());
  }

  protected void mapObjectToScreen(PersistentObject po) {
    PostalCodeActivities activityPerPostalCode = (PostalCodeActivities)po;
    if (activityPerPostalCode == null)
      return;
    Country country = null;

    try {
      // The country is taken from the object that is parent to the table panel's presentation
      // object. Each link is null-checked, so a form opened without that chain leaves the country
      // combo unchanged.
      if (getParentDataEntryForm() != null && ( (JDataEntryDialog) getParentDataEntryForm()).getTablePanel() != null &&
          ( (JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentPresentationObject() != null) {
        country = (Country) ( (JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentPresentationObject().
            getParentObject();
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    // Shows an empty string when there is no parent postal code.
    txtPostalCode.setText( (PostalCode)getParentObject() != null ?
                          ( (PostalCode)getParentObject()).getPostalCode() :
                          "");
    txtPostalCode.setEnabled(false);
    if (country != null )
        cmbCountry.setSelectedItem(country);
    cmbCountry.setEnabled(false);
    // the activity can only be chosen when creating
    if (getMode() == 1)
      cmbActivity.setEnabled(true);
    else
      cmbActivity.setEnabled(false);
    // The stored activity is selected whether or not the combo is enabled, so an existing record
    // still shows its activity.
    cmbActivity.setSelectedItem(activityPerPostalCode.getActivity());

    // Both employee fields are refilled on every display, replacing whatever the previous record
    // left there.
    srfSalesEmpl1.setPersistentObject(activityPerPostalCode.getSalesEmployee1());
    srfSalesEmpl2.setPersistentObject(activityPerPostalCode.getSalesEmployee2());
  }

  protected void jbInit() {
    // Must run first, because the layout below places the controls that initialize creates.
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    JLabel dummy = new JLabel();
    dummy.setPreferredSize(ABSGridBagPanel.DIMENSION_43);

    // Each row puts the label in column 1 and the field in column 2, spanning 4 columns. The
    // post-increment on the field call moves to the next row, so the rows run 1 to 5: country,
    // postal code, activity, employee 1, employee 2.
    int line = 1;

    gridBagPanel.addComponent(lblCountry,     line,   1); gridBagPanel.addComponent(cmbCountry,      line++, 2, 4, 1);
    gridBagPanel.addComponent(lblPostalCode,  line,   1);     gridBagPanel.addComponent(txtPostalCode,        line++, 2, 4, 1);

    gridBagPanel.addComponent(lblActivity,    line,   1);     gridBagPanel.addComponent(cmbActivity,    line++, 2, 4, 1);
    gridBagPanel.addComponent(lblSalesEmpl1,  line,   1); gridBagPanel.addComponent(srfSalesEmpl1,  line++, 2, 4, 1);
    gridBagPanel.addComponent(lblSalesEmpl2,  line,   1);     gridBagPanel.addComponent(srfSalesEmpl2,  line++, 2, 4, 1);

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  protected boolean validateObject()
  {
      // For example, with the setting false and employee X in both fields, an error dialog appears
      // and false is returned. If either field is empty, or the setting is true, the check passes.
      if(!settingAllowDuplicateSalePers && srfSalesEmpl1.getSelectedEmployee() != null &&
         srfSalesEmpl2.getSelectedEmployee() != null &&
         srfSalesEmpl1.getSelectedEmployee().equals(srfSalesEmpl2.getSelectedEmployee()))
      {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgEqualSalesPers"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE );
          return false;
      }
      return true;
  }
}
