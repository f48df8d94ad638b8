/*
 * Dialog for choosing contract attributes and adding them as lines of a compliancy template. The
 * available list holds the template's attributes from the customer manager, minus those already
 * present as lines in the parent table, matched by ID. The attributes the user picks become
 * CompliancyTemplateLine objects. Each line carries the current template and the rule chosen in
 * the header combo, and all of them are passed to the parent ContractAttributeTable to save.
 * setCompliancyTemplate must be called before the available list is built, because that list
 * queries by the template's ID.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.forms.contract.ContractAttributeTable;
import obvatia.models.customer.ContractAttributeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class JAddCompliancyTemplateLines
    extends JABSAvailableOptions {
  ABSResourceBundle res;
  private JLabel lblCompliancyTemplate;
  private JABSRedisplayField txtCompliancyTemplate;
  private JLabel lblCompliancyRule;
  private JABSOptionsComboBox cmbCompliancyRule;
  private CompliancyTemplate currentCompliancyTemplate;
  /**
   * Rows of this table model are CompliancyTemplateLine objects; getCollectionSelected reads them.
   */
  private JABSTablePanel parentTable;

  public JAddCompliancyTemplateLines(int accessLevel, JABSTablePanel tablePanel) {
    super(accessLevel, tablePanel);
    this.parentTable = tablePanel;
    // res is assigned only in createHeaderPanel, so these title lookups depend on that method
    // having run during the super constructor.
    setTitleForm(res.getString("titleAddCompliancyTemplateLines"));
    setTitleAvailable(res.getString("titleAvailableAttributes"));
    setTitleSelected(res.getString("titleSelectedAttributes"));
  }

  /**
   * Example: the template has attributes with IDs 1, 2 and 3, and the parent table already holds a
   * line for 2, so 1 and 3 are returned. If no template is set, or anything else fails, the error
   * is reported and an empty list is returned.
   */
  public ArrayList<ContractAttribute> getInitialCollectionAvailable() {
    try {
      ArrayList<ContractAttribute> allCaList = ProxyAppServer.getInstance().
          getCustomerMgr().getContractAttributes(currentCompliancyTemplate.
          getID());
      ArrayList<ContractAttribute> availableCaList = new ArrayList<
          ContractAttribute>();
      boolean found;
      for (ContractAttribute ca1 : allCaList) {
        found = false;
        for (ContractAttribute ca2 : getCollectionSelected()) {
          // Attributes are matched by ID, not by object identity, because the two lists come from
          // different sources.
          if (ca1.getID() == ca2.getID()) {
            found = true;
          }
        }
        if (!found) {
          availableCaList.add(ca1);
        }
      }
      return availableCaList;
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return new ArrayList<ContractAttribute>();
    }
  }

  /**
   * Collects the attribute of each existing template line. A row that is not a
   * CompliancyTemplateLine fails the cast; the error is reported and an empty list is returned.
   */
  public ArrayList<ContractAttribute> getCollectionSelected() {
    try {
      ArrayList<ContractAttribute> caList = new ArrayList<ContractAttribute>();
      Iterator it = parentTable.getTableModel().getDataArray().iterator();
      while (it.hasNext()) {
        CompliancyTemplateLine ctl = (CompliancyTemplateLine) it.next();
        caList.add(ctl.getContractAttribute());
      }
      return caList;
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return new ArrayList<ContractAttribute>();
    }
  }

  public PersistentObject selectedObject2TableObject(PersistentObject po) {
    return new ContractAttribute();
  }

  protected void createHeaderPanel() {
    res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
    headerPanel = new ABSGridBagPanel();
    lblCompliancyTemplate = new JLabel();
    lblCompliancyTemplate.setText(res.getString("titleCompliancyTemplate"));
    txtCompliancyTemplate = new JABSRedisplayField();
    txtCompliancyTemplate.setPreferredSize(new Dimension(400, 19));
    lblCompliancyTemplate.setLabelFor(txtCompliancyTemplate);

    lblCompliancyRule = new JLabel();
    lblCompliancyRule.setText(res.getString("lblSetCompliancyRule"));
    // Offers three rule options and requires a choice. Any selection change marks the dialog as
    // changed.
    cmbCompliancyRule = new CompliancyRuleComboModel().createComboBox();
    cmbCompliancyRule.setNotNull(true);
    cmbCompliancyRule.setPreferredSize(new Dimension(400, 19));
    lblCompliancyRule.setLabelFor(cmbCompliancyRule);
    cmbCompliancyRule.addActionListener(ev -> setSomethingChanged(true));

    ( (ABSGridBagPanel) headerPanel).addComponent(lblCompliancyTemplate, 1, 1);
    ( (ABSGridBagPanel) headerPanel).addComponent(txtCompliancyTemplate, 1, 2);
    ( (ABSGridBagPanel) headerPanel).addComponent(lblCompliancyRule, 2, 1);
    ( (ABSGridBagPanel) headerPanel).addComponent(cmbCompliancyRule, 2, 2);

    getContentPane().setPreferredSize(new Dimension(650, 400));
  }

  /**
   * Creates one line per attribute the user selected, all with the same template and rule. For
   * example, two attributes picked with rule option 1 give two lines with rule 1. The result of
   * the parent table's save is returned.
   */
  protected boolean saveSelectedItems() {
    ArrayList<CompliancyTemplateLine> ctlList = new ArrayList<
        CompliancyTemplateLine>();
    for (ContractAttribute ca : getCollectionSelectedByUser()) {
      CompliancyTemplateLine ctl = new CompliancyTemplateLine();
      ctl.setCompliancyTemplate(currentCompliancyTemplate);
      ctl.setContractAttribute(ca);
      ctl.setCompliancyRule(cmbCompliancyRule.getSelectedOption());
      ctlList.add(ctl);
    }
    // Assumes the parent table panel is a ContractAttributeTable; any other panel type fails the
    // cast.
    return ( (ContractAttributeTable) getParentTablePanel()).saveSelectedItems(
        ctlList);
  }

  private ArrayList<ContractAttribute> getCollectionSelectedByUser() {
    ArrayList<ContractAttribute> caList = new ArrayList<ContractAttribute>();
    // model1 holds the user's selected side, whose rows are ContractAttribute objects.
    Iterator it = model1.getDataArray().iterator();
    while (it.hasNext()) {
      caList.add((ContractAttribute) it.next());
    }
    return caList;
  }

  protected IABSTableModel initTableModel() {
    return new DefaultAvailableTableModel() {
      ABSResourceBundle res = ABSResourceBundle.getBundle(
          "CompliancyTemplate_Res");

      // Column 0 shows the attribute's group name, resolved from its group number; column 1 shows
      // its factory name. Any other column is null.
      public Object getValueAt(int row, int col) {
        ContractAttribute ca = (ContractAttribute) getObjectAt(row);
        switch (col) {
          case 0:
            return ContractAttributeTableModel.getGroupName(ca.
                getGroupNumber());
          case 1:
            return ca.getFactoryName();
          default:
            return null;
        }
      }

      public String getColumnName(int col) {
        switch (col) {
          case 0:
            return res.getString("lblGroup");
          case 1:
            return res.getString("lblAttributeName");
          default:
            return null;
        }
      }
    };
  }

  public void setCompliancyTemplate(CompliancyTemplate ct) {
    // Shows the template's code and description, and keeps the template for both the
    // available-list query and the lines built on save.
    txtCompliancyTemplate.setText(ct.getCode(), ct.getDescription());
    this.currentCompliancyTemplate = ct;
  }

  public void fillHeaderPanelControls() {
  }

  public class CompliancyRuleComboModel
  extends ABSRBBtnGroupModel {
    public CompliancyRuleComboModel() {
      ABSResourceBundle res=ABSResourceBundle.getBundle("CompliancyTemplate_Res");
      // Option values 0, 1 and 2 are paired by array index with the three resource texts.
      optionValues=new int[3];
      optionText=new String[3];

      optionValues[0]=0;
      optionText[0]=res.getString("lblContractSugested");
      optionValues[1]=1;
      optionText[1]=res.getString("lblContractEnforced1");
      optionValues[2]=2;
      optionText[2]=res.getString("lblContractEnforced2");
     }
     public String getColumnName(int col) {
      return "";
    }
  }
}
