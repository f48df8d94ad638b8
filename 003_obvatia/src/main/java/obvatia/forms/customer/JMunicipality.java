/*
 * Maintains one Municipality, made of a code and a description, through the customer manager's
 * generic create, load and update calls. The two mapping methods copy both fields between the
 * screen and the current Municipality. remove does nothing, so deleting has no effect from this
 * form.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Municipality;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JMunicipality extends JABSPresentationObject {
  protected JPanel panelMain;
  protected JLabel lblCode;
  protected JABSStringTextField txtCode;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;

  private ABSResourceBundle res;

  public JMunicipality() {
    setCurrentObject(new Municipality());
  }

  @Override
  public void create()  throws Exception {
    PersistentObject po = getCurrentObject();
    // The ID returned by the server is stored on the current object, so later store calls update
    // the new record instead of creating it again.
    po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
  }

  @Override
  public PersistentObject load(long id) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().
                          genericLoad(id, Municipality.class);
   return po;
  }

  @Override
  public void remove() throws Exception {
  }

  @Override
  public void store() throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    Municipality municipality = (Municipality)po;
    municipality.setCode(txtCode.getText());
    municipality.setDescription(txtDescription.getText());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    Municipality municipality = (Municipality)po;
    txtCode.setText(municipality.getCode());
    txtDescription.setText(municipality.getDescription());
  }

  @Override
  public JComponent getFocusedComponent(int mode) {
    // Mode 2 puts the focus on the description; every other mode puts it on the code.
    switch (mode) {
    case 2:
      return txtDescription;
    default:
      return txtCode;
    }
  }
  
  protected void initialize() {
    res = ABSResourceBundle.getBundle("Municipality_Res");
    lblCode = new JLabel();
    lblCode.setText(res.getString("lblCode_Text"));
    txtCode = new JABSStringTextField();
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCode.setLabelFor(txtCode);
    // The code is required, limited to 6 characters and forced to upper case; the description
    // below is limited to 30 characters.
    txtCode.setNotNull(true);
    txtCode.setNoOfChars(6);
    txtCode.setUppercase(true);

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSDescriptionField();
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    txtDescription.setNoOfChars(30);
  }

  @Override
  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Labels go in column 1 and fields in column 2, with the code on row 1 and the description on
    // row 2.
    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addComponent(txtCode, 1, 2);
    gridBagPanel.addComponent(lblDescription, 2, 1);
    gridBagPanel.addComponent(txtDescription, 2, 2);

    this.setLayout(new BorderLayout());
    this.add(gridBagPanel, BorderLayout.CENTER);

  }
}
