/*
 * Provides the edit form for a customer ranking, made up of a priority number and a short ranking
 * text. The two map methods copy these values between the CustomerRanking and the screen fields.
 * create, load and store hand the object to the customer manager's generic operations, and create
 * writes the returned ID back onto the object.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRanking;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JCustomerRanking extends JABSPresentationObject {
  private ABSResourceBundle res;

  protected JPanel panelMain;
  protected JLabel lblPriority;
  private JABSSpinField spPriority;
  protected JLabel lblRanking;
  protected JABSDescriptionField txtRanking;

  /**
   * Starts with an empty ranking object, which create inserts.
   */
  public JCustomerRanking() {
    this.setCurrentObject(new CustomerRanking() );
  }

  public void create() throws Exception {
    PersistentObject po  = getCurrentObject();
    // Storing the returned ID on the object makes later store calls update this record rather than
    // insert another.
    po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
  }

  public PersistentObject load(long id) throws Exception {
	  PersistentObject po = (PersistentObject)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, CustomerRanking.class);
    return po;
  }

  public void remove() throws Exception {
  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject() );
  }

  protected void mapScreenToObject(PersistentObject po) {
    CustomerRanking c = (CustomerRanking)po;
    c.setPriority(spPriority.getIntValue() );
    c.setRanking(txtRanking.getText() );
  }

  protected void mapObjectToScreen(PersistentObject po) {
    CustomerRanking c = (CustomerRanking)po;
    spPriority.setIntValue(c.getPriority() );
    txtRanking.setText(c.getRanking() );
  }

  /**
   * Mode 2 puts focus on the ranking text; every other mode puts it on the priority field.
   */
  public JComponent getFocusedComponent(int mode) {
    JComponent result = null;
    switch (mode) {
      case 2:  result = txtRanking; break;
      default: result = spPriority; break;
    }
    return result;
  }

  protected void initialize() {
    res = ABSResourceBundle.getBundle("CustomerRanking_Res");
    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority") );
    spPriority = new JABSSpinField();
    // Priority is limited to 0 through 999.
    spPriority.setMinMaxValues(0,999);
    spPriority.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
    spPriority.setEnabled(true);
    lblPriority.setLabelFor(spPriority);
    if (!spPriority.isEnabled() ) {
      spPriority.clearField();
    }

    lblRanking = new JLabel();
    lblRanking.setText(res.getString("lblRanking") );
    txtRanking = new JABSDescriptionField();
    txtRanking.setNoOfChars(10);
    txtRanking.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    lblRanking.setLabelFor(txtRanking);
  }

  protected void jbInit() {
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Label in column 1 and field in column 2: priority on row 1, ranking on row 2.
    gridBagPanel.addComponent(lblPriority, 1, 1);
    gridBagPanel.addComponent(spPriority,  1, 2);
    gridBagPanel.addComponent(lblRanking,  2, 1);
    gridBagPanel.addComponent(txtRanking,  2, 2);

    this.setLayout(new BorderLayout() );
    this.add(gridBagPanel, BorderLayout.CENTER);
  }
}
