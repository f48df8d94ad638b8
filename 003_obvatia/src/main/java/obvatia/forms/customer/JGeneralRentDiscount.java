/*
 * Edits a general rent discount on top of the shared discount form. It binds the form to a
 * GeneralRentDiscount object and writes rent type 1 on every screen-to-object mapping. Create,
 * load, update and delete all go through the contract manager's generic calls. jbInit lays the
 * inherited fields out in a grid and adds the ratification row only for authorized users.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class JGeneralRentDiscount
    extends JGeneralPFMDiscount {

  public JGeneralRentDiscount() {
    super();
    setCurrentObject(new GeneralRentDiscount());
    
    // Limits the product search field through setAllowedTypesOfMerchandize with the arguments 2
    // and 1.
    srfProduct.setAllowedTypesOfMerchandize(2, 1);
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    // The superclass maps the shared fields first; the type of rent is then always set to 1,
    // whatever the screen shows.
    super.mapScreenToObject(po);
    GeneralRentDiscount generalrentdiscount = (GeneralRentDiscount) po;
    generalrentdiscount
        .setTypeOfRent((byte) 1);
  }

  @Override
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    //create object in the database
    po.setID( ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
  }

  @Override
  public PersistentObject load(long id) throws Exception {
    return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralRentDiscount.class);  
  }

  @Override
  public void remove() throws Exception {
    ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralRentDiscount.class);
  }

  @Override
  public void store() throws Exception {
    ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
  }

  @Override
  protected void jbInit() {
    initialize();
    gridBagPanel = new ABSGridBagPanel();
    // Rows 1 to 6 put each label in column 1 and its field across columns 2 and 3; the discount
    // row instead puts a percent sign in column 3.
    gridBagPanel.addComponent(lblDiscountList,1,1);
    gridBagPanel.addFilledComponent(txtDiscountList,1,2,2,1,GridBagConstraints.HORIZONTAL);
    
    gridBagPanel.addComponent(lblProduct,2,1);
    gridBagPanel.addFilledComponent(srfProduct,2,2,2,1,GridBagConstraints.HORIZONTAL);
    
    gridBagPanel.addComponent(lblSizeDefinition,3,1);
    gridBagPanel.addFilledComponent(cmbSizeDefinition,3,2,2,1,GridBagConstraints.HORIZONTAL);
    
    gridBagPanel.addComponent(lblFinishingMethod,4,1);
    gridBagPanel.addFilledComponent(cmbFinishingMethod,4,2,2,1,GridBagConstraints.HORIZONTAL);
    
    gridBagPanel.addComponent(lblDiscount,5,1);
    gridBagPanel.addComponent(txtDiscount,5,2);
    gridBagPanel.addComponent(new JLabel("%"),5,3);
    
    gridBagPanel.addComponent(lblStartDate,6,1);
    gridBagPanel.addComponent(dfStartDate,6,2,2,1);

    // Row 7 appears only when price ratification is enabled and the current user's ratification
    // authorization is nonzero.
    if (hasPriceRatification && currentUser.getRatificationAuthorization()!=0)
    {
      gridBagPanel.addComponent(lblRatificationStartDate,7,1);
      gridBagPanel.addComponent(dfRatificationStartDate,7,2,2,1);
    }
    
    setLayout(new BorderLayout());
    add(gridBagPanel,BorderLayout.CENTER);    
  } 
}
