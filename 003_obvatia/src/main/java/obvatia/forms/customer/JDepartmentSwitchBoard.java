package obvatia.forms.customer;

import obvatia.forms.plant.BusinessUnitComboBox;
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
    btnRefresh.addActionListener(e -> departmentTable.populate());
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

  /** @return the conditions of the filters filled in (customer number, customer name) */
  public SelectionCriteria createSelectionCriteriaFromFilters() {
    SelectionCriteria sc = new SelectionCriteria();
    if (txtCustomerNumber.getValue() > 0)
      sc.addEqualCondition("customer.number", Long.valueOf(txtCustomerNumber.getValue()));
    String name = txtCustomerName.getText();
    if (name != null && !name.trim().isEmpty())
      sc.addEqualCondition("customer.name", name.trim());
    return sc;
  }
}
