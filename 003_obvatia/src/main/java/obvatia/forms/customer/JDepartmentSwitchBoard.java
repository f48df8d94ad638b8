package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

/**
 * The department switch board: the departments of all customers, filtered by customer number and
 * name, with their consumption points' standard deliveries one click away. The business unit
 * chosen limits the customers the user's group may see.
 */
public class JDepartmentSwitchBoard extends JABSPresentationObject {

  BusinessUnitComboBox cmbSelectOnlyBU;
  private JABSNumberTextField txtCustomerNumber;
  private JABSTextField txtCustomerName;
  private DepartmentSwichBoardTable departmentTable;

  protected void jbInit() {
    ABSResourceBundle res = ABSResourceBundle.getBundle("DepartmentSwitchBoard_Res");
    cmbSelectOnlyBU = BusinessUnitComboBox.createComboBox();
    txtCustomerNumber = new JABSNumberTextField(10);
    txtCustomerName = new JABSTextField(20);
    JABSButton btnRefresh = new JABSButton(res.getString("btnRefresh"));
    // the table's own populate() loads nothing (DepartmentDialog.actionClose calls it): the rows of the selection
    btnRefresh.addActionListener(e -> departmentTable.populate(departmentTable.getCurrentSelectionCriteria()));
    JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT));
    filters.add(new JLabel(res.getString("lblBusinessUnit")));
    filters.add(cmbSelectOnlyBU);
    filters.add(new JLabel(res.getString("lblCustomerNumber")));
    filters.add(txtCustomerNumber);
    filters.add(new JLabel(res.getString("lblCustomerName")));
    filters.add(txtCustomerName);
    filters.add(btnRefresh);
    departmentTable = new DepartmentSwichBoardTable(this);
    setLayout(new BorderLayout());
    add(filters, BorderLayout.NORTH);
    add(departmentTable, BorderLayout.CENTER);
  }

  /**
   * @return the conditions of the filters filled in: the customer of the customer number and name filled in
   *         (SRCH_CUSTOMER, the only customer condition that the departments' statement takes), the first by number
   *         where the name names several
   */
  public SelectionCriteria createSelectionCriteriaFromFilters() throws Exception {
    SelectionCriteria sc = new SelectionCriteria();
    SelectionCriteria customer = new SelectionCriteria();
    if (txtCustomerNumber.getValue() > 0)
      customer.addEqualCondition("number", Long.valueOf(txtCustomerNumber.getValue()));
    String name = txtCustomerName.getText();
    if (name != null && !name.trim().isEmpty())
      customer.addEqualCondition("name", name.trim());
    if (customer.getNoConditions() > 0) {
      ArrayList found = ProxyAppServer.getInstance().getCustomerMgr().getCollectionForCombo(customer);
      // no such customer: an ID of none, so that no department is listed
      sc.addEqualCondition("SRCH_CUSTOMER", Long.valueOf(found == null || found.isEmpty() ? Long.MAX_VALUE
          : ((PersistentObject) found.get(0)).getID()));
    }
    return sc;
  }
}
