package obvatia.forms.plant;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Plant Department main input interface
 *
 */
public final class JPlantDepartment extends JABSPresentationObject {
  ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
  ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
  JLabel lblPlant;
  JABSRedisplayField txtPlant;
  JLabel lblCode;
  JABSStringTextField txtCode;
  JLabel lblDescription;
  JABSStringTextField txtDescription;
  JABSCheckBox cbDefault;
  JABSCheckBox cbUseOnInternetWO;
  /**
   * Both flags are set once in jbInit. The tables and the tab pane exist only when the matching
   * flag is true.
   */
  boolean hasBATCHJOBModule;
  boolean hasPWBBASIS;
  JTabbedPane tabbedPane;
  OptimaNormTable optimaNormsTable;

  JABSFaddingLabel titleFinishingMethods;
  JABSCheckBox cbPrintOnlyFM;
  PlantDepartmentFinMethodTable plantDepartmentFinMethodTable;


  /** Create a new input form based on a new PlantDepartment object
   */
  public JPlantDepartment() {
    setCurrentObject(new PlantDepartment());
  }

  /** map the object fields to the form on screen
   * @param po PlantDEPARTMENT to be shown
   */
  protected void mapObjectToScreen(PersistentObject po) {
    Plant plant = (Plant) getParentObject();
    if (plant != null) {
      txtPlant.setText(plant.getCode(),plant.getName());
    }
    IPOCodeDescription poCodeDescription = (IPOCodeDescription) po;
    txtCode.setText( poCodeDescription.getCode() );
    txtDescription.setText( poCodeDescription.getDescription() );
    PlantDepartment pd = (PlantDepartment) po;
    // set default if plant department is IS_DEFAULT = 1 or if this is the first one to be added to the given plant
    cbDefault.setSelected(pd.isDefault() || (plant != null &&  plant.getAllPlantDepartments().size()==0));
    // in mode 4 the default flag of the department is not carried over
    if (pd.isDefault() && getMode() == 4) {
      cbDefault.setSelected(false);
    }
    // At access level 1 the enabled state of the checkbox is left as it is.
    if (getAccessLevel() != 1) {
      //the "Default" checkbox is disabled while the selected Plant has no PlantDepartments yet
      cbDefault.setEnabled(plant != null && plant.getAllPlantDepartments().size() > 0);
    }

    cbUseOnInternetWO.setSelected(pd.isUseOnInternetWO());

    // The norms table is created only with the BATCHJOB module, so this guard keeps the table from
    // being used when it is null.
    if (hasBATCHJOBModule)
      optimaNormsTable.populate(pd.getAllOptimaNorms());

    if (hasPWBBASIS) {
      plantDepartmentFinMethodTable.populate(pd.getAllFinishingMethods());

      // Print-only is ticked exactly when the department already has at least one finishing
      // method; a null list counts as none.
      cbPrintOnlyFM.setSelected(pd.getAllFinishingMethods() != null && pd.getAllFinishingMethods().size() > 0);
    }
  }

  /** map form data to the contained PlantDepartment object
   * @param po
   */
  protected void mapScreenToObject(PersistentObject po) {
    // Only the code, description, plant, default flag and internet flag are copied here. The
    // norms, finishing methods and print-only box are not written by this method.
    PlantDepartment pd = (PlantDepartment) po;
    pd.setCode(txtCode.getText());
    pd.setDescription( txtDescription.getText() );
    // The plant link is taken from the current parent on each save.
    pd.setPlant( (Plant)getParentObject() );
    pd.setDefault(cbDefault.isSelected());
    pd.setUseOnInternetWO(cbUseOnInternetWO.isSelected());
  }

  /** handles setEnable flag
   * @param enabled whether the input fields should be enabled or not
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    txtPlant.setEnabled(false);
  }

  /** return the starting point of the form
   * @param mode current mode
   * @return the component where the focus should be set
   */
  public JComponent getFocusedComponent(int mode) {
    JComponent comp;
    switch (mode) {
      case 2:
        comp = txtDescription;
        break;
      default:
        comp = txtCode;
    } //switch
    return comp;
  }

  /** loads the contained object from the underlying persistence layer using the oID
   * @param oID
   * @return PersistentObject
   * @throws Exception
   */
  public PersistentObject load(long oID) throws Exception{
    return ProxyAppServer.getInstance().getPlantMgr().genericLoad(oID,PlantDepartment.class);
  }

  /** stores contained object to the underlying persistence layer
   * @exception Exception
   */
  public void store() throws Exception{
    ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
  }

  /** writes contained object to the underlying persistence layer for the first time
   * @exception Exception
   */
  public void create() throws Exception{
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
  }

  /** removing the contained object is not supported; does nothing
   * @exception Exception
   */
  public void remove() throws Exception{
  }

  // populate the main form
  protected void jbInit() {
    res = ABSResourceBundle.getBundle("Plant_Res");

    lblPlant = new JLabel();
    lblPlant.setText(res.getString("lblPlant_Text"));
    txtPlant = new JABSRedisplayField();
    txtPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblPlant.setLabelFor(txtPlant);
    lblCode = new JLabel();
    lblCode.setText(res.getString("lblCode_Text1"));
    txtCode = new JABSStringTextField();
    // The field allows 6 characters, but with the BATCHJOB module validateObject accepts only
    // numbers of at most 2 characters.
    txtCode.setNoOfChars(6);
    txtCode.setUppercase(true);
    txtCode.setNotNull(true);
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCode.setLabelFor(txtCode);
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNotNull(true);
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblDescription.setLabelFor(txtDescription);
    cbDefault = new JABSCheckBox();
    cbDefault.setText(res.getString("lblDefault_Text"));

    cbUseOnInternetWO = new JABSCheckBox();
    cbUseOnInternetWO.setText(res.getString("lblUseOnInternetWO_Text"));

    // Any failure of the module lookup is treated as the module being absent, so the norms tab is
    // not built.
    try {
      hasBATCHJOBModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
    } catch (Exception e) {
      hasBATCHJOBModule = false;
    }

    // modul  for Plant department Finishing methods table visibility
    try {
      // As with BATCHJOB, a failed lookup hides the finishing methods tab.
      hasPWBBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
    } catch (Exception e) {
      hasPWBBASIS = false;
    }

    tabbedPane = new JTabbedPane();
    if (hasBATCHJOBModule) {
      optimaNormsTable = new OptimaNormTable(this);
      optimaNormsTable.setPreferredSize(new Dimension(300, 200));
      tabbedPane.addTab( res.getString("tabOptimaNorms") , optimaNormsTable );
    }
    if (hasPWBBASIS) {
      titleFinishingMethods = new JABSFaddingLabel();
      titleFinishingMethods.setText(res.getString("tabFinishingMethods"));
      cbPrintOnlyFM = new JABSCheckBox(res.getString("cbPrintOnlyFM"));
      // The listener runs only on user clicks, which come after the table below has been created,
      // so the forward reference is resolved by then.
      cbPrintOnlyFM.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The table buttons are usable only while print-only is ticked.
          plantDepartmentFinMethodTable.enableButtons( cbPrintOnlyFM.isSelected() );
        }
      });
      plantDepartmentFinMethodTable = new PlantDepartmentFinMethodTable(this);

      plantDepartmentFinMethodTable.setPreferredSize(new Dimension(300, 200));

      ABSGridBagPanel gridBagPanelFM = new ABSGridBagPanel();
      gridBagPanelFM.addFilledComponent(titleFinishingMethods,1,1,8,1,GridBagConstraints.HORIZONTAL);
      gridBagPanelFM.addComponent(cbPrintOnlyFM,2,1);

      JPanel panelFM = new JPanel(new BorderLayout());
      panelFM.add(gridBagPanelFM,BorderLayout.NORTH);
      panelFM.add(plantDepartmentFinMethodTable,BorderLayout.CENTER);
      tabbedPane.addTab( res.getString("tabFinishingMethods") , panelFM );
    }

    gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblPlant, 1, 1);
    gridBagPanel.addComponent(txtPlant, 1, 2);
    gridBagPanel.addComponent(lblCode, 2, 1);
    gridBagPanel.addComponent(txtCode, 2, 2);
    gridBagPanel.addComponent(lblDescription, 3, 1);
    gridBagPanel.addComponent(txtDescription, 3, 2);
    gridBagPanel.addComponent(cbDefault, 4, 2);
    gridBagPanel.addComponent(cbUseOnInternetWO, 5, 2);


    setLayout(new BorderLayout());

    JPanel northPanel = new JPanel(new BorderLayout());
    northPanel.add(gridBagPanel, BorderLayout.WEST);
    add(northPanel, BorderLayout.NORTH);

    // The tab pane is added only if at least one tab was created, so no empty pane is shown.
    if (hasBATCHJOBModule || hasPWBBASIS) add(tabbedPane, BorderLayout.CENTER);
  }

  /** validates contained object fields with respect to requirements of underlying layers
   * @return whether object parameters are acceptable
   */
  protected boolean validateObject() {
    // The base checks run first; the code rule below applies only to an object that already passed
    // them.
    if (!super.validateObject())
      return false;

    PlantDepartment pd = (PlantDepartment) getCurrentObject();
    // with the BATCHJOB module the code must be a number of at most 2 characters
    if (hasBATCHJOBModule) {
      boolean notNumber = false;
      try {
        // Only the parse result matters here. For example, "7" and "42" pass, while "123" fails on
        // length and "A1" fails on the parse.
        Integer.parseInt(pd.getCode());
      } catch (NumberFormatException nfe) {
        notNumber = true;
      }
      if (notNumber || pd.getCode().length() > 2) {
        // Returning false after the dialog keeps the form open for correction.
        JOptionPane.showMessageDialog(this, res.getString("msgMax_2_digits"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }
}
