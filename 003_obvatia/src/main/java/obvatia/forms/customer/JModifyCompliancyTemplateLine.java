/*
 * Edits a single CompliancyTemplateLine. The template, the attribute group and the attribute name
 * are shown read-only, and only the compliance rule can be changed, through three radio buttons.
 * The caller must hand in the line with setCompliancyTemplateLine and the owning table with
 * setParentTable before the form is used. store, create and remove save nothing themselves; they
 * only flag the parent ContractAttributeTable as changed. load fetches the line and then its
 * contract attribute in two separate calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.forms.contract.ContractAttributeTable;
import obvatia.models.customer.ContractAttributeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JModifyCompliancyTemplateLine extends JABSPresentationObject {
  private ABSResourceBundle res;
  private JLabel lblCompliancyTemplate;
  private JABSRedisplayField txtCompliancyTemplate;
  private JLabel lblGroup;
  private JABSRedisplayField txtGroup;
  private JLabel lblAttribute;
  private JABSRedisplayField txtAttribute;
  private JLabel lblCompliancyRule;
  private ABSRBBtnGroup rbCompliancyRule;

  private CompliancyTemplateLine currentCompliancyTemplateLine;
  private JABSTablePanel parentTable;

  public JModifyCompliancyTemplateLine() {
    this(2, 0);
  }

  public JModifyCompliancyTemplateLine(int mode, int accessLevel) {
    super(mode, accessLevel);
  }

  /**
   * Only a null argument stops the display; otherwise the line given to setCompliancyTemplateLine
   * is shown, and it must be set by then or the getter calls below fail on null.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    if (po == null) return;

    // the line set from outside is displayed instead of the given object
    po = currentCompliancyTemplateLine;

    CompliancyTemplateLine compliancyTemplateLine = (CompliancyTemplateLine)po;

    txtCompliancyTemplate.setText(compliancyTemplateLine.getCompliancyTemplate().getCode(),
                                  compliancyTemplateLine.getCompliancyTemplate().getDescription());
    txtGroup.setText(ContractAttributeTableModel.getGroupName(compliancyTemplateLine.getContractAttribute().getGroupNumber()));
    txtAttribute.setText(compliancyTemplateLine.getContractAttribute().getFactoryName());
    rbCompliancyRule.setSelectedValue(compliancyTemplateLine.getCompliancyRule());

    // Mapping straight back writes the rule that is now selected into the line, so the object
    // matches the screen right after it is displayed.
    mapScreenToObject(po);
  }
  protected void mapScreenToObject(PersistentObject po) {
    if (po == null) {
      return;
    }

    CompliancyTemplateLine compliancyTemplateLine = (CompliancyTemplateLine)po;

    compliancyTemplateLine.setCompliancyRule(rbCompliancyRule.getSelectedValue());
    // The attribute is always copied from the injected line, because the screen only displays it
    // and cannot change it.
    compliancyTemplateLine.setContractAttribute(currentCompliancyTemplateLine.getContractAttribute());
  }

  protected void initialize() {
    res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
    lblCompliancyTemplate = new JLabel();
    lblCompliancyTemplate.setText(res.getString("lblCompliancyTemplate"));
    txtCompliancyTemplate = new JABSRedisplayField();
    txtCompliancyTemplate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCompliancyTemplate.setLabelFor(txtCompliancyTemplate);

    lblGroup = new JLabel();
    lblGroup.setText(res.getString("lblGroup"));
    txtGroup = new JABSRedisplayField();
    txtGroup.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblGroup.setLabelFor(txtGroup);

    lblAttribute = new JLabel();
    lblAttribute.setText(res.getString("lblAttribute"));
    txtAttribute = new JABSRedisplayField();
    txtAttribute.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblAttribute.setLabelFor(txtAttribute);
    
    lblCompliancyRule = new JLabel();
    lblCompliancyRule.setText(res.getString("lblCompliancyRule"));
    // The label points at the whole button group, not at one button.
    rbCompliancyRule = new CompliancyRuleRadioBtnGroup().createABSRBBtnGroup();
    lblCompliancyRule.setLabelFor(rbCompliancyRule);
    
  }

  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    
    gridBagPanel.addComponent(lblCompliancyTemplate,1,1);
    gridBagPanel.addFilledComponent(txtCompliancyTemplate,
            1, 2, 2, 1, 2);
    gridBagPanel.addComponent(lblGroup,2,1);
    gridBagPanel.addFilledComponent(txtGroup,
            2, 2, 2, 1, 2);
    gridBagPanel.addComponent(lblAttribute,3,1);
    gridBagPanel.addFilledComponent(txtAttribute,
            3, 2, 2, 1, 2);
    gridBagPanel.addComponent(lblCompliancyRule,4,1);
    // Buttons are placed by index 2, 1 and 0 on rows 4 to 6, so the options appear in the reverse
    // of the order in which they are defined.
    gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(2),4,2,
            2, 1, 2);
    gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(1),5,2,
            2, 1, 2);
    gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(0),6,2,
            2, 1, 2);

    this.setLayout(new BorderLayout());

    this.add(gridBagPanel, BorderLayout.NORTH);

  }

  /**
   * The attribute held by the loaded line is replaced by one loaded separately through its ID,
   * before the line is returned.
   */
  public PersistentObject load(long oID) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getApplicationAccessMgr()
                                        .genericLoad(oID, CompliancyTemplateLine.class);

    ContractAttribute ca = ((ContractAttribute)ProxyAppServer.getInstance().getApplicationAccessMgr()
                                        .genericLoad(((CompliancyTemplateLine)po).getContractAttribute().getID(), ContractAttribute.class));
    ((CompliancyTemplateLine)po).setContractAttribute(ca);

    return po;
  }

  public void store() throws Exception {
    ((ContractAttributeTable)parentTable).setSomethingChanged(true);
  }

  public void create() throws Exception {
    ((ContractAttributeTable)parentTable).setSomethingChanged(true);
  }

  public void remove() throws Exception {
    ((ContractAttributeTable)parentTable).setSomethingChanged(true);
  }

  /**
   * Reuses the outer form's bundle and loads it only if initialize has not set it yet. It defines
   * rule values 0 (suggested), 1 and 2.
   */
  private class CompliancyRuleRadioBtnGroup extends ABSRBBtnGroupModel {

    CompliancyRuleRadioBtnGroup() {
      if (res == null) res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 0;
      optionText[0] = res.getString("lblContractSugested");
      optionValues[1] = 1;
      optionText[1] = res.getString("lblContractEnforced1");
      optionValues[2] = 2;
      optionText[2] = res.getString("lblContractEnforced2");
    }
  }

  /**
   * Must be called before the screen is mapped, because both mapping methods read this line.
   */
  public void setCompliancyTemplateLine(CompliancyTemplateLine ctl) {
    currentCompliancyTemplateLine = ctl;

  }
  public void setParentTable(JABSTablePanel parentTable) {
    this.parentTable= parentTable;
  }
  
}
