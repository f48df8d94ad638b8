/*
 * Edits an invoice line sub type. jbInit reads module flags and tax settings from the application
 * server, then calls initialize to build the fields and lays them out in a grid. mapObjectToScreen
 * fills the fields from the loaded object. It also uses the parent invoice line type and those
 * flags to decide whether the turnover group row shows and which group controls are enabled, and
 * mapScreenToObject copies the values back. load, create and store go through the billing
 * manager's generic calls. The flags set in jbInit are state that initialize and both mapping
 * methods read, so jbInit has to run first.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class JInvoiceLineSubType
    extends JABSPresentationObject {

    private ABSResourceBundle res;

    private static final String TAXDEFINITION = "TAXDEFINITION";

    private JLabel lblFactoryDescription;
    private JABSStringTextField txtFactoryDescription;
    private JLabel lblDescription;
    private JABSDescriptionField txtDescription;
    protected JABSDescriptionsGrid descriptionsGrid;


    private boolean hasVariableServices;
    private boolean isTaxDefinitionEU;
    private boolean useTurnOverGroup;
    private JABSCheckBox cbTurnoverGroup;
    private TurnoverGroupComboBox cmbTurnoverGroup;

    private boolean taxDefinitionUS;
    private JABSCheckBox cbTaxGroup;
    private TaxGroupComboBox cmbTaxGroup;

    private boolean hasCappedClientInvoices;
    private boolean hasResidentialFlatRate;
    private boolean hasServiceCosts;
    private boolean hasTrade;

    public JInvoiceLineSubType() {
        super();
        // Starts with a new object built with -1 as its ID; create() later replaces the ID with
        // the one the server returns.
        setCurrentObject(new InvoiceLineSubType(-1));
    }

  /**
   * Loads an invoice line sub type for the given ID
   * @param id long
   * @throws Exception
   * @return PersistentObject
   */
  public PersistentObject load(long id) throws Exception {
    // Delegates to the billing manager's generic load, keyed by the InvoiceLineSubType class.
    PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, InvoiceLineSubType.class);
    return po;
  }

  /**
   * Builds the panel's components; called from jbInit.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("InvoiceLineSubType_Res");

    // Defaults to false, so a setting that fails to load leaves the US rules in mapObjectToScreen
    // off. A null setting value makes equals throw, and the handler takes it.
    taxDefinitionUS = false;
    try{
      // Exact, case-sensitive match on "US", unlike the EU check in jbInit, which ignores case.
      taxDefinitionUS = ProxyAppServer.getInstance().getStringSettingValue(TAXDEFINITION).equals("US");
    } catch(Exception ex){
      ExceptionHandler.handle(ex,res.getString("Error_getting")
                                 + " " + TAXDEFINITION + " " + res.getString("systemsetting_"));
      }

    lblFactoryDescription = new JLabel();
    txtFactoryDescription = new JABSStringTextField();
    // Read-only; mapObjectToScreen fills it with the object's code.
    txtFactoryDescription.setNoOfChars(60);
    txtFactoryDescription.setEditable(false);
    lblFactoryDescription.setLabelFor(txtFactoryDescription);
    lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

    lblDescription = new JLabel();
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(60);
    txtDescription.setEditable(true);
    // The description is required before the form can be saved.
    txtDescription.setNotNull(true);
    lblDescription.setLabelFor(txtDescription);
    lblDescription.setText(res.getString("lblDescription_Text"));

    descriptionsGrid = new JABSDescriptionsGrid();
    descriptionsGrid.setDescriptionLength(60);

    // useTurnOverGroup is only set in jbInit before it calls initialize. When it is false the
    // turnover group controls stay null, so every later use sits behind the same flag.
    if (useTurnOverGroup == true) {
      cbTurnoverGroup = new JABSCheckBox(res.getString("cbTurnoverGroup"));
      cbTurnoverGroup.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Clearing the selection and tying the enabled and required state to the tick means an
          // unticked box leaves no group selected and no required-field rule on the combo.
          cmbTurnoverGroup.setSelectedItem(null);
          cmbTurnoverGroup.setEnabled(cbTurnoverGroup.isSelected());
          cmbTurnoverGroup.setNotNull(cbTurnoverGroup.isSelected());        
        }
      });
      // The argument is the negation of the EU tax definition; what it changes lies inside
      // TurnoverGroupComboBox.
      cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox(!isTaxDefinitionEU);
      // Required by default; mapObjectToScreen resets this to follow the check box.
      cmbTurnoverGroup.setNotNull(true);
      cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      JLabel label = new JLabel(res.getString("cbTurnoverGroup"));
      label.setLabelFor(cmbTurnoverGroup);      
    }   

    // The tax group pair uses the same tick-controls-combo pattern as the turnover group, but it
    // is always built.
    cbTaxGroup = new JABSCheckBox(res.getString("cbTaxGroup"));
    cbTaxGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cmbTaxGroup.setSelectedItem(null);
        cmbTaxGroup.setEnabled(cbTaxGroup.isSelected());
        cmbTaxGroup.setNotNull(cbTaxGroup.isSelected());     
      }
    });
    cmbTaxGroup = TaxGroupComboBox.createComboBox();
    cmbTaxGroup.setNotNull(true);
    cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    JLabel label = new JLabel(res.getString("cbTaxGroup"));
    label.setLabelFor(cmbTaxGroup);
  }

  /**
   * Reads the module and tax settings, builds the components and lays them out.
   */
  protected void jbInit() {

    // Every flag is reset first, so a failed read keeps the false default. One exception skips the
    // rest of the block: for example, a failure on SERVICECOSTS also leaves USETURNOVERGROUP,
    // CAPPEDCLIENTINVOICES, CLIENTCEILINGAMOUNT and TRADE false.
    hasVariableServices = false;
    isTaxDefinitionEU = false;
    useTurnOverGroup = false;
    hasServiceCosts = false;
    hasCappedClientInvoices = false;
    hasResidentialFlatRate = false;
    hasTrade = false;

    try{
      hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
      String taxdefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION");
      // Null-safe, case-insensitive test for "EU".
      isTaxDefinitionEU = (taxdefinition != null) ? taxdefinition.equalsIgnoreCase("EU") : false ;
      hasServiceCosts = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SERVICECOSTS");
      useTurnOverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
      hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CAPPEDCLIENTINVOICES");
      hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CLIENTCEILINGAMOUNT");
      hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"TRADE");
    }
    catch (Exception e){
      ExceptionHandler.handle(e);
    }

    // Must come after the flag reads, because initialize reads useTurnOverGroup and
    // isTaxDefinitionEU.
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // idx is the running row. The post-increment advances it after each row is placed: the
    // description goes on row 2, the turnover group on row 3 when enabled, and the tax group on
    // row 3 or 4.
    int idx = 1;
    gridBagPanel.addComponent(lblFactoryDescription, idx, 1);
    gridBagPanel.addFilledComponent(txtFactoryDescription, idx, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    idx++;
    gridBagPanel.addComponent(lblDescription, idx, 1);
    gridBagPanel.addFilledComponent(txtDescription, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

    if (useTurnOverGroup) {
      gridBagPanel.addComponent(cbTurnoverGroup, idx, 1);
      gridBagPanel.addFilledComponent(cmbTurnoverGroup, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    }

    gridBagPanel.addComponent(cbTaxGroup, idx, 1);
    gridBagPanel.addFilledComponent(cmbTaxGroup, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

    if (ABSSettings.getAllConfiguredLanguages().size() > 1){
      // The grid for other languages appears only when more than one language is configured, and
      // it uses fixed row 8 rather than idx.
      gridBagPanel.addFilledComponent( descriptionsGrid, 8, 1, 10, 7, GridBagConstraints.BOTH);
    }

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  /**
   * Maps the values from the GUI on the object
   * @param po PersistentObject
   */
  protected void mapScreenToObject(PersistentObject po) {
    if(po == null) return;
    InvoiceLineSubType ilst = (InvoiceLineSubType)po;

    ilst.setAllDescriptions(descriptionsGrid.getAllDescriptions());

    ilst.addDescription(txtDescription.getDescriptionObject());
    // The turnover group is saved only when the feature is on, mapObjectToScreen made the row
    // visible and the box is ticked. Otherwise it is set to null, so a hidden row clears any
    // stored group.
    if (useTurnOverGroup == true && cmbTurnoverGroup.isVisible() && cbTurnoverGroup.isSelected()) {
      ilst.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
    } else {
      ilst.setTurnoverGroup(null);
    }
    // When the combo is hidden the object keeps its tax group. When it is shown but unticked, the
    // listener has cleared the selection, so null is written.
    if (cmbTaxGroup.isVisible()) {
      ilst.setTaxGroup((TaxGroup)cmbTaxGroup.getSelectedItem());
    }
  }

  /**
   * Maps the values from the object on the GUI
   * @param po PersistentObject
   */
  protected void mapObjectToScreen(PersistentObject po) {
    if(po == null) return;

    InvoiceLineSubType ilst = (InvoiceLineSubType)po;

    txtFactoryDescription.setText(ilst.getCode());
    // Shows the description in the current language; the other languages go to the grid.
    txtDescription.setDescriptionObject(ilst.getDescription(ABSSettings.getCurrentLanguage()));
    ArrayList foreignDesc = ilst.getAllDescriptions();
    descriptionsGrid.setAllDescriptions(foreignDesc);

    // The parent may be null, and every test below checks it before use.
    InvoiceLineType ilt = (InvoiceLineType)getParentObject();

    if (useTurnOverGroup == true) {
      // Visible only with a parent whose ID is 12, or whose type matches a module flag. Type 6
      // needs VARIABLESERVICES, 28 needs SERVICECOSTS, 29 needs CAPPEDCLIENTINVOICES or
      // CLIENTCEILINGAMOUNT, and 5 or 16 need TRADE.
      boolean turnOverGroupVisible = ((ilt != null) &&
              (
                      (ilt.getID() == 12L) ||
                      (hasVariableServices == true && ilt.getType() == 6) ||
                      (hasServiceCosts == true && ilt.getType() == 28) ||
                      (
                              (hasCappedClientInvoices == true || hasResidentialFlatRate == true) &&
                                       ilt.getType() == 29
                      ) ||
                      (
                              hasTrade == true && (ilt.getType() == 5 || ilt.getType() == 16)
                      )
              )
      );
      cbTurnoverGroup.setVisible(turnOverGroupVisible);
      cmbTurnoverGroup.setVisible(turnOverGroupVisible);
      if (turnOverGroupVisible == true) {
        // With TRADE, type 5 with sub type 5 or type 16 with sub type 2 allows the check box even
        // when the parent does not define turnover groups.
        boolean isEnabledForTrade = (
                hasTrade == true &&
                (
                        (ilt.getType() == 5 && ilst.getSubtype() == 5L)||
                        (ilt.getType() == 16 && ilst.getSubtype() == 2L)
                )
        );
        cbTurnoverGroup.setEnabled(turnOverGroupVisible && (ilt.isDefineTurnoverGroup() || isEnabledForTrade));
        cmbTurnoverGroup.setEnabled(turnOverGroupVisible && ilt.isDefineTurnoverGroup());
        cbTurnoverGroup.setSelected(ilst.getTurnoverGroup() != null && turnOverGroupVisible && (ilt.isDefineTurnoverGroup() || isEnabledForTrade));
        cmbTurnoverGroup.setEnabled(cbTurnoverGroup.isSelected() && (ilt.isDefineTurnoverGroup() || isEnabledForTrade));
        cmbTurnoverGroup.setNotNull(cbTurnoverGroup.isSelected());
        // Under EU, when the parent's turnover group has a tax group, the combo is refreshed with
        // that tax group's ID before the stored group is selected.
        if (isTaxDefinitionEU && ilt.getTurnoverGroup() != null && ilt.getTurnoverGroup().getTaxGroup() != null) {
          cmbTurnoverGroup.refresh(ilt.getTurnoverGroup().getTaxGroup().getID());
        }
        cmbTurnoverGroup.setSelectedItem(ilst.getTurnoverGroup());
      } else {
        // A hidden row must not be required, or validation would block saving.
        cmbTurnoverGroup.setNotNull(false);
      }
    }

    // The tick reflects whether a tax group is stored.
    cbTaxGroup.setSelected(ilst.getTaxGroup() != null);
    cmbTaxGroup.setSelectedItem(ilst.getTaxGroup());
    // The tax group is editable only with a parent, an access level other than 1 and a parent type
    // other than 14, 15 or 18.
    boolean enableTG = ilt != null && this.getAccessLevel() != 1 &&
                       ilt.getType() != 14 &&
                       ilt.getType() != 15 &&
                       ilt.getType() != 18;
    // Under US tax rules it is also disabled when the combo has no items, the parent's tax type is
    // 0, or the parent type is 1 to 5, 7 or 16.
    if (taxDefinitionUS &&
       ( (cmbTaxGroup.getItemCount() == 0) ||
         (ilt != null && ilt.getTaxType() == 0) ||
         (ilt != null && ((ilt.getType() >= 1 && ilt.getType() <= 5) ||
          ilt.getType() == 7 ||
          ilt.getType() == 16))
         ))
      enableTG = false;
    cbTaxGroup.setEnabled(enableTG);
    // The combo is editable and required only when the tax group is allowed and ticked.
    cmbTaxGroup.setEnabled(enableTG && cbTaxGroup.isSelected());
    cmbTaxGroup.setNotNull(enableTG && cbTaxGroup.isSelected());
  }

  /**
   * Creates an invoice line sub type for the values mapped on it before.
   * Uses the Billing server to create.
   * @throws Exception
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // Stores the server-assigned ID on the current object, replacing the -1 from the constructor.
    po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
  }

  /**
   * Stores an invoice line sub type for the values mapped on it before.
   * Uses the Billing server to update.
   * @throws Exception
   */
  public void store() throws Exception {
    // Sends whatever mapScreenToObject last put on the current object.
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }
}
