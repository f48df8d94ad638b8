/*
 * Shows and edits the image care settings of one contract product, above a read-only header taken
 * from the parent ContractProduct and a compliancy label. jbInit calls initialize to build the
 * components and then lays out the header, a fading title label and the image care controls in a
 * grid. mapObjectToScreen needs a parent ContractProduct with a non-negative ID. It then builds a
 * fresh CompliancyDelegate, fills the compliancy list and the customer compliancy data from the
 * server, and passes the controls a temporary ProductListPerCustomer built from the contract
 * product. mapScreenToObject writes the image care value back, and validateObject requires a price
 * whenever that value is non-zero.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductImageCare;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class JContractProductImageCare extends JAbsPresentationObjectForCompliency<ContractProductImageCare> {

  /**
   * Loaded lazily in jbInit, before initialize, because initialize reads the title text from it.
   */
  private transient ABSResourceBundle res;
  // Contract Form Field
  private transient ContractProductPanel contractProductPanel;
  // Products Compliancy Field
  private JABSProductCompliancyLabel compliancyLabelImageCare;
  /**
   * Carries the compliancy label in its west panel, so the label sits beside the image care title.
   */
  private JABSFaddingLabel flImageCareSettings;
  // entry points field
  private ImageCareContractControls imageCareControls;  
  // Compliancy
  private CompliancyDelegate compliancyDelegate;
  /**
   * Replaced with a new one-element list on every call to calculateCompliancy and then handed to
   * the compliancy delegate; it stays null until the first mapping.
   */
  private List<ContractCompliancy> contractCompliancyList = null;
  /**
   * Starts at 999 and changes only when getMode() returns 1 and the server lookup succeeds; after
   * a failed lookup the previous value, 999 or an earlier result, is used as the rule.
   */
  private int commonProductCompliancy = 999;

  /**
   * Default constructor
   */
  public JContractProductImageCare() {
    super();
    this.setCurrentObject(new ContractProductImageCare());
  }

  public JContractProductImageCare(DataEntryFormIC dataEntryFormIC) {
    super(dataEntryFormIC);
    this.setCurrentObject(new ContractProductImageCare());
  }

  @Override
  protected void jbInit() {

    if (res == null) {
      res = ABSResourceBundle.getBundle("ContractComponents_Res");
    }
    // Initialize components
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // The header rows advance only after txtContract and dfStartDate, so the header has three
    // rows: contract; product with start date; size, finishing method and end date.
    int index = 1;

    // Contract header
    ABSGridBagPanel myPanel = new ABSGridBagPanel();

    myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
    myPanel.addComponent(contractProductPanel.txtContract, index++, 2, 2, 1);

    myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
    myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
    myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
    myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);

    myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
    myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
    myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
    myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
    myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);
    
    // Reset so that the outer grid starts again at row 1, stacking header, title and controls in
    // rows 1 to 3.
    index = 1;    
    gridBagPanel.addComponent(myPanel, index++, 1, 5, 1);
    gridBagPanel.addFilledComponent(flImageCareSettings, index++, 1, 5, 1, 2);
    gridBagPanel.addComponent(imageCareControls, index++, 1, 5, 1);

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.NORTH);
  }

  private void initialize() {
    contractProductPanel = new ContractProductPanel();

    compliancyLabelImageCare = new JABSProductCompliancyLabel();
    compliancyLabelImageCare.setOpaque(true);
    compliancyLabelImageCare.setBackground(ABSStyleProperties.freshBlue);
    compliancyLabelImageCare.setName("compliancyLabelImageCare");
    
    flImageCareSettings = new JABSFaddingLabel();
    flImageCareSettings.setText(res.getString("lblImageCare"));
    flImageCareSettings.getWestPanel().add(compliancyLabelImageCare);
    
    // The same field name is passed as both constructor arguments.
    imageCareControls = new ImageCareContractControls(IContractFields.FIELDS.plpcImageCareField.getName(),IContractFields.FIELDS.plpcImageCareField.getName());
    
    compliancyLabelImageCare.setCompliancyLabelFor(imageCareControls);
  }

  @Override
  protected void mapObjectToScreen(ContractProductImageCare po) {
    final ContractProduct cp = (ContractProduct) getParentObject();

    // Without a parent contract product that has been saved (ID 0 or more), the screen keeps
    // whatever it showed before.
    if (po == null || cp == null || cp.getID() < 0L) {
      return;
    }
    // Contract Header
    contractProductPanel.mapObjectToPanel(cp);
    // And compliancy
    initCompliancyDelegate(cp);
    // Must run after initCompliancyDelegate, because calculateCompliancy stores the customer data
    // in the new delegate through setData.
    calculateCompliancy(cp, po);

    compliancyDelegate.setContractCompliancyList(contractCompliancyList);

    // setCompliancyDelegate also collects the registered compliancy labels again, which
    // refreshCompliancy below depends on.
    this.setCompliancyDelegate(compliancyDelegate);

    compliancyLabelImageCare.refreshCompliancy();
    // Contract control
    ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
    dummyPLPC.setProduct(cp.getProduct());
    dummyPLPC.setSizeDefinition(cp.getSizeDefinition());
    dummyPLPC.setFinishingMethod(cp.getFinishingMethod());
    dummyPLPC.setDateActive(cp.getStartDate());
    dummyPLPC.setDateInactive(cp.getEndDate());
    imageCareControls.setContract(cp.getContract());
    imageCareControls.setImageCareContract(cp.getContract());

    imageCareControls.setPlpc(dummyPLPC);
    imageCareControls.mapObjectToScreenImageCareValues(po.getImageCare());
    imageCareControls.setPriceNumberFormat(dummyPLPC, cp.getContract().getCurrency());
    imageCareControls.setPrice();

    compliancyLabelImageCare.setContractProductGroup(po);
    compliancyLabelImageCare.setMode(compliancyDelegate.getMode());
  }

  /**
   * Initializes a new instance of the compliancyDelegate field!
   */
  protected void initCompliancyDelegate(ContractProduct cp) {
    compliancyDelegate = new CompliancyDelegate();
    compliancyDelegate.setContract(cp.getContract());
    compliancyDelegate.setAccessLevel(getAccessLevel());
    compliancyDelegate.setMode(getMode());
  }

  /**
   * Initializes a new instance of the contractCompliancyList field!
   */
  protected void calculateCompliancy(final ContractProduct cp, final ContractProductImageCare po) {

    try {
      // In mode 1 the rule comes from the server per contract and image care group; in any other
      // mode it is the rule stored on the edited object.
      contractCompliancyList = new ArrayList<ContractCompliancy>(1);
      final ContractCompliancy cc = new ContractCompliancy();
      cc.setContract(cp.getContract());
      if (getMode() == 1) {
        try {
          commonProductCompliancy =
              ProxyAppServer.getInstance().getContractMgr().getContractCompliancyForContractAttributeName(cp.getContract().getID(),
                  IContractFields.FIELDS.imageCareGroup.getName());
        } catch (final ServerArchipelException e) {
          ExceptionHandler.handle(e);
        }
        cc.setCompliancyRule(commonProductCompliancy);
      } else {
        cc.setCompliancyRule(po.getCompliancyRule());
      }
      final SelectionCriteria sc = new SelectionCriteria();
      // Looks up the contract attribute whose internal name matches the image care field name;
      // only the first match is attached, and with no match the compliancy entry has no attribute.
      sc.addCondition("internalName", 7, IContractFields.FIELDS.plpcImageCareField.getName(), 9);
      try {
        final List<ContractAttribute> caList =
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
        if (!caList.isEmpty()) {
          cc.setContractAttribute(caList.get(0));
        }
      } catch (final ServerArchipelException e) {
        ExceptionHandler.handle(e);
      }

      // The entry is added even if the attribute lookup failed, so the list always holds exactly
      // one entry unless an earlier server call threw.
      contractCompliancyList.add(cc);

      // Get customer compliancy
      final List<DTOCustomerContractCompliancy> customersList =
          ProxyAppServer.getInstance().getContractMgr().getCustomerImageCareCompliancyForContractProduct(cp.getID());

      compliancyDelegate.setData(customersList);

    } catch (final ServerArchipelException e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Fills the image care value and, when a delegate is set, the compliancy rule.
   */
  @Override
  protected void mapScreenToObject(ContractProductImageCare contractProductImageCare) {
    contractProductImageCare.setImageCare(imageCareControls.getImageCareValue());
    // The compliancy rule is copied only once setCompliancyDelegate has run, which
    // mapObjectToScreen does; before that only the image care value is written.
    if (delegate != null) {
      contractProductImageCare.setCompliancyRule(compliancyLabelImageCare.getCompliancyRule(IContractFields.FIELDS.imageCareGroup.getName()));
    }
  }

  @Override
  public void setCompliancyDelegate(CompliancyDelegate delegate) {
    this.delegate = delegate;
    this.registeredLabels = getRegisteredLabels(this);
  }

  /**
   * Checks value of price depending on imageCare
   */
  @Override
  protected boolean validateObject() {
    
    if ( !super.validateObject()    ) {
      return false;
    }
    // Only a non-zero image care value needs a price; with value 0 a missing price is accepted.
    if ( imageCareControls.getImageCareValue() != 0 &&
         imageCareControls.contractImageCarePriceField.getGenericPrice() == null           
        ) {
      JOptionPane.showMessageDialog(this, res.getString("msgFillImageCarePrice"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }  
}
