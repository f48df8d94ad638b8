/*
 * Edits the link between a reason code and a residual value scheme for the product list per
 * customer that is this form's parent object. Two mandatory combo boxes carry the choices. Both
 * mapping methods set the parent list on the link, so the parent must be a
 * `ProductListPerCustomer` before a link is shown or saved. `create`, `store` and `load` go
 * through dedicated contract manager calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JResidualValueSchemePerReasonCode extends JABSPresentationObject {
  ABSResourceBundle res;
  JLabel lblReasonCode;
  ReasonCodeComboBox cmbReasonCode;
  JLabel lblResidualValueScheme;
  ResidualValueSchemeComboBox cmbResidualValueScheme;


public JResidualValueSchemePerReasonCode()
{
  // Starts with an empty link as the current object.
  setCurrentObject(new ResValSchemePerPLPCReasonCode());
}

/**
 * add
 *
 */
@Override
public void create() throws Exception
{
  ResValSchemePerPLPCReasonCode po = (ResValSchemePerPLPCReasonCode)getCurrentObject();
  // The ID returned by the server is put on the link so later stores update this record.
  po.setID(ProxyAppServer.getInstance().getContractMgr().addResValSchemePerPLPCReasonCode(po));
}

/**
 * store
 *
 */
@Override
public void store() throws Exception
{
  ProxyAppServer.getInstance().getContractMgr().updateResValSchemePerPLPCReasonCode((ResValSchemePerPLPCReasonCode)getCurrentObject());
}

  /**
   * load
   *
   * @param id long
   * @return PersistentObject
   */
@Override
public PersistentObject load(long id) throws Exception
{
	// Loads a link by ID through its dedicated manager call.
	return ProxyAppServer.getInstance().getContractMgr().
		getResValSchemePerPLPCReasonCode(id);
}

/**
 * remove
 *
 */
@Override
public void remove() throws Exception
{
}

  /**
   * mapObjectToScreen
   *
   * @param po PersistentObject
   */
@Override
protected void mapObjectToScreen(PersistentObject po)
{
  ResValSchemePerPLPCReasonCode rvs = (ResValSchemePerPLPCReasonCode)po;
  // The cast fails unless the parent object is a product list per customer.
  ProductListPerCustomer plpc = (ProductListPerCustomer)this.getParentObject();
  
  // Displaying the link also writes the parent list onto it, so it is attached even when it came
  // back from the server without one.
  rvs.setProductListPerCustomer(plpc);
  // A link without a reason code clears the selection instead of keeping the previous one.
  if (rvs.getReasonCode() != null)
    cmbReasonCode.setSelectedItem(rvs.getReasonCode());
  else
    cmbReasonCode.setSelectedItem(null);  
  if (rvs.getResidualValueScheme()!= null)
    cmbResidualValueScheme.setSelectedItem(rvs.getResidualValueScheme());
  else
    cmbResidualValueScheme.setSelectedItem(null);
}

  /**
   * mapScreenToObject
   *
   * @param po PersistentObject
   */
@Override
protected void mapScreenToObject(PersistentObject po)
{
  ResValSchemePerPLPCReasonCode rvs = (ResValSchemePerPLPCReasonCode)po;
  // Saving attaches the parent list again, alongside the two combo box selections.
  rvs.setProductListPerCustomer((ProductListPerCustomer) this.getParentObject());
  rvs.setReasonCode((ReasonCode)cmbReasonCode.getSelectedItem());
  rvs.setResidualValueScheme((ResidualValueScheme)cmbResidualValueScheme.getSelectedItem());
}

protected void initialize() {
  // The resource bundle is fetched only once, even if `initialize` runs again.
  if (res == null) {
    res = ABSResourceBundle.getBundle(
        "ProductListPerCustomer_Res");
  }

  //ReasonCode
  lblReasonCode = new JLabel();
  lblReasonCode.setText(res.getString("lblReasonCode_Text"));

  cmbReasonCode = ReasonCodeComboBox.createComboBox();
  cmbReasonCode.setNotNull(true);
  cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  lblReasonCode.setLabelFor(cmbReasonCode);

  //reason codes for a product list per customer
  cmbReasonCode.refreshForPLPC();

  //ResidualValueScheme
  lblResidualValueScheme = new JLabel();
  lblResidualValueScheme.setText(res.getString(
      "lblResidualValueScheme_Text"));

  cmbResidualValueScheme = ResidualValueSchemeComboBox.createComboBox();
  cmbResidualValueScheme.setNotNull(true);
  cmbResidualValueScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  lblResidualValueScheme.setLabelFor(cmbResidualValueScheme);
  // Fills the scheme combo box before the form is laid out.
  cmbResidualValueScheme.refresh();

}

@Override
protected void jbInit()
{
  // Widgets must exist before they are placed on the grid.
  initialize();

  ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

  //ReasonCode
  gridBagPanel.addComponent( lblReasonCode, 1, 1);
  gridBagPanel.addFilledComponent( cmbReasonCode, 1, 2, 4, 1, 2);

  //ResidualValueScheme
  gridBagPanel.addComponent( lblResidualValueScheme, 2, 1);
  gridBagPanel.addFilledComponent( cmbResidualValueScheme, 2, 2, 4, 1, 2);
    
  setLayout(new BorderLayout());
  add(gridBagPanel, BorderLayout.CENTER);  
}

}
