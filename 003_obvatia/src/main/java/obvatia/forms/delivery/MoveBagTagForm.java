/*
 * Dialog that moves the bag tags of one fixed source customer to a distribution point chosen
 * through cascading pickers. initializeMainPanel creates the fields, and setFromCustomer must come
 * after it because it writes into the source field. Picking a target customer reloads the
 * departments, and picking a department reloads the distribution points. actionOk checks the
 * inputs, asks the server's delivery manager to move the tags and tells the optional parent
 * control to clear its previous selection criteria.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MoveBagTagForm extends ABSSelectionDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
    /**
     * Source customer whose tags are moved; set only by setFromCustomer and required by actionOk.
     */
    private Customer customer;

    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;

    private JLabel lblCustomer;
    private JABSCustomerSearchField srfToCustomer;

    private JLabel lblDepartment;
    private DepartmentComboBox cmbDepartment;

    private JLabel lblConsPoint;
    private DistributionPointComboBox cmbDistrPoint;

    /**
     * Notified after a move; null when the no-argument constructor is used.
     */
    private JBagTagStatusControl parentPresentation;

    public MoveBagTagForm() {
        this(null);
    }

    public MoveBagTagForm(JBagTagStatusControl parentPresentation) {
        setTitle(res.getString("titleMoveBagTag"));
        this.parentPresentation = parentPresentation;
    }

    /**
     * The distribution point is checked before the source customer, so with both missing only the
     * distribution point message shows, and returning false keeps the dialog open.
     */
    public boolean actionOk() {
        if(cmbDistrPoint.getSelectedItem()==null){
            JOptionPane.showMessageDialog(this,res.getString("msgDistrPointShouldBeFilled"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(customer==null){
            JOptionPane.showMessageDialog(this,res.getString("msgFromCustomerShouldBeFilled"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Only the source customer ID and the distribution point ID are sent; the target customer
        // and department serve only to narrow the distribution point list. An exception goes to
        // ExceptionHandler, and the method still goes on to return true.
        try {
            ProxyAppServer.getInstance().getDeliveryMgr().moveBagTags(customer.getID(),
                                                                        ((DistributionPoint)cmbDistrPoint.getSelectedItem()).getID());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if(parentPresentation!=null)
            parentPresentation.clearPrevSelectionCriteria();
        return true;
    }

    public void initializeMainPanel() {
        // The res field is null if this runs before this class's field initializers, so the bundle
        // is loaded here as well.
        if (res == null)
            res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");

        lblFromCustomer = new JLabel(res.getString("lblFromCustomer"));
        srfFromCustomer = new JABSCustomerSearchField();
        // Display only: the source is set in code by setFromCustomer, never typed by the user.
        srfFromCustomer.setEnabled(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblFromCustomer.setLabelFor(srfFromCustomer);

        lblCustomer = new JLabel( res.getString("lblCustomer") );
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // Choosing a target customer reloads the department list for that customer's ID, which
        // starts the cascade down to distribution points.
        srfToCustomer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if ( srfToCustomer.getSelectedCustomer() != null )
              cmbDepartment.refresh(srfToCustomer.getSelectedCustomer().getID(), true);
          }
        });
        lblCustomer.setLabelFor(srfToCustomer);

        lblDepartment = new JLabel( res.getString("lblDepartment") );
        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // Choosing a department reloads the distribution point list for that department's ID; a
        // cleared selection leaves the old list in place.
        cmbDepartment.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (cmbDepartment.getSelectedItem() != null) {
              cmbDistrPoint.refresh(((Department)cmbDepartment.getSelectedItem()).getID(), true);
            }
          }
        });

        lblConsPoint = new JLabel( res.getString("lblConsPoint") );
        cmbDistrPoint = DistributionPointComboBox.createComboBox();
        cmbDistrPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // The OK button is relabelled as the move action.
        btnOk.setText(res.getString("lblMove"));

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblFromCustomer, 1, 1);
        mainPanel.addComponent(srfFromCustomer, 1, 2);
        mainPanel.addComponent(lblCustomer, 2, 1);
        mainPanel.addComponent(srfToCustomer, 2, 2);
        mainPanel.addComponent(lblDepartment, 3, 1);
        mainPanel.addComponent(cmbDepartment, 3, 2);
        mainPanel.addComponent(lblConsPoint, 4, 1);
        mainPanel.addComponent(cmbDistrPoint, 4, 2);
    }

    /**
     * Stores the customer for actionOk and shows it in the disabled field; srfFromCustomer must
     * already exist, so initializeMainPanel has to run first.
     */
    public void setFromCustomer(Customer customer){
      this.customer = customer;
      srfFromCustomer.setPersistentObject(customer);
    }

}
