/*
 * Swing form that edits one SizeDefinition: initialize builds the fields, jbInit lays them out,
 * mapObjectToScreen and mapScreenToObject copy values between the current object and the fields,
 * and validateObject checks the mapped object before store sends it to the product manager. Three
 * flags read from the app server in initialize (nli, ssALLOWALTERNATIVESIZE, useCHARGESPECIALSIZE)
 * decide whether the sort address, size group and billing group components exist at all, so every
 * later use is guarded by the same flag. load records prevUnfinished and mapObjectToScreen records
 * the loaded code and unfinished flag; validateObject and actionFinishedLength compare against
 * these snapshots. The finished-length radio group, the reserved-unfinished checkbox, the
 * reserve-alternative checkbox and the alternative size table enable and clear one another through
 * actionFinishedLength and actionAltSizeTable.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeGroupingCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JSizeDefinition extends JABSPresentationObject
{

  /**
   * Loaded in initialize before either radio group model is built, because their constructors read
   * option texts from it.
   */
  private ABSResourceBundle res;
  private JLabel lblLength;
  private JABSStringTextField txtLength;
  private JABSStringTextField txtWidth;
  protected JABSStringTextField txtCode;
  protected JLabel lblCode;
  protected JABSDescriptionField txtDescription;
  protected JLabel lblDescription;
  private JLabel lblLegacyCode;
  private JABSLegacyCodeTextField txtLegacyCode;
  protected JABSDescriptionsGrid descriptionsGrid;
  private JABSCheckBox cbEmblem;
  /**
   * Code as last shown by mapObjectToScreen; validateObject uses it in mode 2 to stop a code from
   * changing to or from "*".
   */
  private String oldSizeDefinitionCode;
  private ABSRBBtnGroup rbFinishedLength;
  private JABSCheckBox cbReservedUnfinished; 
  private JLabel lblUnfinishedSize; 
  private SizeDefinitionComboBox cmbUnfinishedSize;
  /**
   * Unfinished flag of the object as loaded by load(); read by validateObject and
   * actionFinishedLength to detect that an unfinished size is being turned into a finished one.
   */
  private boolean prevUnfinished;
  private ArrayList removedUnfinished;
  /**
   * Unfinished flag as mapped to the screen; validateObject uses it to detect a change to
   * unfinished length in mode 2.
   */
  private boolean oldIsUnfinishedLength;
  private JLabel lblSortAddress;
  private JABSStringTextField txtSortAddress;
  private JLabel lblSizeGroup;
  private SizeGroupingCodeComboBox cmbSizeGroup;
  /**
   * True when the server database code equals the NLI customer code, ignoring case; when false the
   * sort address label and field are never created.
   */
  private boolean nli;
  /**
   * Value of the ALLOWALTERNATIVESIZES boolean setting; when false cmbSizeGroup and lblSizeGroup
   * stay null.
   */
  private boolean ssALLOWALTERNATIVESIZE;
  private JLabel lblExecutedBy;
  private ABSRBBtnGroup rbExecutedBy;
  private JABSCheckBox cbReserveAltSize;
  /**
   * Package-private; created last in initialize, and actionFinishedLength returns early while it
   * is still null.
   */
  AlternativeSizeDefinitionTable altSizeTable;
	/**
	 * True when the plant of the current business unit has the CHARGESPECIALSIZE module; when
	 * false the billing group combo and its label stay null.
	 */
	private boolean useCHARGESPECIALSIZE;
	private SizeBillingGroupComboBox cmbSizeBillingGroup;
	private JLabel lblSizeBillingGroup;

  /**constructor*/
  public JSizeDefinition()
  {
    // The constructor relies on txtCode having been built by initialize (via jbInit) before its
    // body runs; otherwise the next call would fail on null.
    setCurrentObject(new SizeDefinition());
    txtCode.addFocusListener(new MyCodeListener());
  }

  @Override
  public void create() throws Exception
  {
    PersistentObject po = getCurrentObject();
    // The server returns the generated ID, which is written back so later remove and store calls
    // address the new row.
    po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
  }

  @Override
  public PersistentObject load(long id) throws Exception
  {
    PersistentObject po = ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SizeDefinition.class);
    // Stored before the screen is filled so validation can later see whether the object was
    // unfinished when loaded.
    prevUnfinished = ((SizeDefinition)po).isUnfinishedLength();
    return po;
  }

  @Override
  public void remove() throws Exception
  {
    ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), SizeDefinition.class);
  }

  @Override
  public void store() throws Exception
  {
    ProxyAppServer.getInstance().getProductMgr().updateSizeDefinition(getCurrentObject());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po)
  {
    SizeDefinition sizeDefinition = (SizeDefinition) po;
    sizeDefinition.setCode(txtCode.getText());
    // The grid supplies the foreign-language descriptions, then the current-language text from
    // txtDescription is added to them, mirroring how mapObjectToScreen splits them.
    sizeDefinition.setAllDescriptions(descriptionsGrid.getAllDescriptions());
    sizeDefinition.addDescription(txtDescription.getDescriptionObject());
    sizeDefinition.setLegacySizeCode(txtLegacyCode.getText());
    // Radio value 2 means unfinished length; the unfinished size link is kept only for finished
    // length (1) with the reserved checkbox ticked, otherwise cleared.
    sizeDefinition.setUnfinishedLength(rbFinishedLength.getSelectedValue() == 2);
    if (rbFinishedLength.getSelectedValue() == 1 && cbReservedUnfinished.isSelected()) {
      sizeDefinition.setUnfinishedSizeDefinition((SizeDefinition)cmbUnfinishedSize.getSelectedItem());
    }
    else {
      sizeDefinition.setUnfinishedSizeDefinition(null);
    }

    sizeDefinition.setWidth(txtWidth.getText());
    sizeDefinition.setLength(txtLength.getText());
    sizeDefinition.setUsedForEmblem(cbEmblem.isSelected());
    // Without the NLI customer the sort address field does not exist, so the object's value is
    // left as it was.
    if (nli) {
      sizeDefinition.setSortAddress(txtSortAddress.getText());
    }
    // With alternative sizes off the grouping code is cleared only in mode 4; in every other mode
    // the stored value is kept.
    if (ssALLOWALTERNATIVESIZE) {
      sizeDefinition.setSizeGroupingCode((SizeGroupingCode)cmbSizeGroup.getSelectedItem());
    }
    else if (getMode() == 4) {
      sizeDefinition.setSizeGroupingCode(null);
    }
    sizeDefinition.setReserveAlternativeSize(cbReserveAltSize.isSelected());
    // The alternative sizes are replaced by whatever rows the table model currently holds.
    sizeDefinition.setAllAlternativeSizeDef(altSizeTable.getTableModel().getDataArray());
    sizeDefinition.setExecutedBy(rbExecutedBy.getSelectedValue());
    // The billing group is written only when the module is present; otherwise the combo is null
    // and the object keeps its value.
    if(useCHARGESPECIALSIZE)
    	sizeDefinition.setSizeBillingGroup((SizeBillingGroup) cmbSizeBillingGroup.getSelectedItem());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po)
  {
    SizeDefinition sizeDefinition = (SizeDefinition)po;
    txtCode.setText(sizeDefinition.getCode());
    // The current language goes to the single field and the rest to the grid, the inverse of
    // mapScreenToObject.
    txtDescription.setDescriptionObject(sizeDefinition.getDescription(ABSSettings.getCurrentLanguage()));
    ArrayList foreignDesc = (ArrayList)sizeDefinition.getForeignDescriptions(ABSSettings.getCurrentLanguage());
    descriptionsGrid.setAllDescriptions(foreignDesc);
    txtLegacyCode.setText(sizeDefinition.getLegacySizeCode());
    rbFinishedLength.setSelectedValue(sizeDefinition.isUnfinishedLength()?2:1);
    // The reserved checkbox is ticked only when an unfinished size is linked.
    cbReservedUnfinished.setSelected(sizeDefinition.getUnfinishedSizeDefinition() != null);
    // Runs after the radio value and checkbox are set so enabling, clearing and list refresh
    // follow the loaded state; the explicit selection on the next line then replaces anything it
    // picked automatically.
    actionFinishedLength();
    cmbUnfinishedSize.setSelectedItem(sizeDefinition.getUnfinishedSizeDefinition());
    txtWidth.setText(sizeDefinition.getWidth());
    txtLength.setText(sizeDefinition.getLength());
    cbEmblem.setSelected(sizeDefinition.isUsedForEmblem());
    if (nli) {
      txtSortAddress.setText(sizeDefinition.getSortAddress());
    }
    if (ssALLOWALTERNATIVESIZE) {
      cmbSizeGroup.setSelectedItem(sizeDefinition.getSizeGroupingCode());
    }
    // Snapshots compared by validateObject in mode 2.
    oldSizeDefinitionCode = sizeDefinition.getCode();
    oldIsUnfinishedLength = sizeDefinition.isUnfinishedLength();
    cbReserveAltSize.setSelected(sizeDefinition.isReserveAlternativeSize());
    // The table is set to access level 0 only when the object reserves alternative sizes, the same
    // rule the cbReserveAltSize listener applies.
    if (sizeDefinition.isReserveAlternativeSize()) {
      altSizeTable.setAccessLevel(0);
    }
    else {
      altSizeTable.setAccessLevel(1);
    }
    altSizeTable.populate(sizeDefinition.getAllAlternativeSizeDef());
    // Re-enabled first because a previously shown emblem object may have left the group disabled.
    rbExecutedBy.setEnabled(true);
    // Emblem sizes show value 0 (not applicable) and the group is locked once the object's ID is
    // above -1; other sizes get options 1 and 2 enabled, defaulting to 1 in mode 1 and the stored
    // value otherwise.
    if (sizeDefinition.isUsedForEmblem()) {
      rbExecutedBy.setSelectedValue(0);
        if (sizeDefinition.getID() > -1)
            rbExecutedBy.setEnabled(false);
    }
    else {
      rbExecutedBy.getRBButton(1).setEnabled(true);
      rbExecutedBy.getRBButton(2).setEnabled(true);
      if (getMode() == 1) {
        rbExecutedBy.setSelectedValue(1);
      }
      else {
        rbExecutedBy.setSelectedValue(sizeDefinition.getExecutedBy());
      }
    }
    // The "*" code keeps its billing group combo locked, matching what MyCodeListener does when
    // the code field loses focus.
    if(useCHARGESPECIALSIZE){
    	cmbSizeBillingGroup.setSelectedItem(sizeDefinition.getSizeBillingGroup());
    	cmbSizeBillingGroup.setEnabled(!txtCode.getText().equals("*"));
    }
  }

  @Override
  public JComponent getFocusedComponent(int mode)
  {
    // Mode 2 starts on the description field; every other mode starts on the code field.
    switch (mode)
    {
      case 2:
        return txtDescription;
      default:
        return txtCode;
    }
  }

  /**
   * Radio model for who executes the size: value 1 internal, 2 external, 0 not applicable, each
   * with its text from the resource bundle.
   */
  private class RBExecutedBy extends ABSRBBtnGroupModel
  {
    public RBExecutedBy()
    {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbInternal");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbExternal");

      optionValues[2] = 0;
      optionText[2] = res.getString("rbNotApplicable");
    }
  }

  @Override
  protected boolean validateObject()
  {
    // Superclass checks run first; a failure there skips all size-specific checks.
    if (!super.validateObject())
      return false;

    // Checks read the current object, so the screen values must already be mapped into it.
    SizeDefinition sd = (SizeDefinition) getCurrentObject();
    int ret;

    // Matches the 12-character limit set on txtCode in initialize.
    if (sd.getCode().length() > 12)
    {
      JOptionPane.showMessageDialog(this, res.getString("Code_too_long_"), res.getString("Error"),
                                  JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Reserving alternative sizes needs at least one alternative size both on the object and in
    // the table; either count being zero rejects the save.
    if (sd.isReserveAlternativeSize() &&
        (sd.getAllAlternativeSizeDef().size() == 0 || altSizeTable.getTableModel().getRowCount() == 0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgDefineAltSizes"), res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (getMode() == 2) {
      // The "*" code can neither be added nor removed: old "*" and new "S" fails, old "S" and new
      // "*" fails, and a null old code with new "*" fails, while "S" to "T" passes.
      if ( (oldSizeDefinitionCode != null && ( (oldSizeDefinitionCode.equals("*") && !sd.getCode().equals("*")) ||
                                              (!oldSizeDefinitionCode.equals("*") && sd.getCode().equals("*"))))
          ||
          (oldSizeDefinitionCode == null && sd.getCode().equals("*"))) {
        JOptionPane.showMessageDialog(this, res.getString("Code_is_reserved_in"),
                                      res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Turning an unfinished size into a finished one is refused when the helper lookup finds an
      // ID above 0, a size whose UNFINISHEDSIZEDEFINITION_ID points at this size; a lookup
      // exception is only printed and the check passes.
      if (prevUnfinished && !sd.isUnfinishedLength()) {
        try {
          long id = obvatia.proxy.ProxyAppServer.getInstance().getHelperMgr().getIDByCode("SIZEDEFINITION",
              "UNFINISHEDSIZEDEFINITION_ID", "SIZEDEFINITION_ID", Long.valueOf(sd.getID()));
          if (id > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgSizeDefinedAsUnfinished"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // Compared only when a linked unfinished size is selected, the width field is filled and the
    // linked width is not null; for example width "40" against a linked width "42" asks for
    // confirmation, and any answer but Yes stops the save.
    if (cmbUnfinishedSize.getSelectedItem() != null && txtWidth.isFilled()) {
      String width = txtWidth.getText();
      SizeDefinition sd2 = (SizeDefinition)cmbUnfinishedSize.getSelectedItem();
      if (sd2.getWidth() != null && sd2.getWidth().equals(width) == false) {
        ret = JOptionPane.showConfirmDialog(this, res.getString("msgUnfinishedSizeWidth") + " " +
                                            sd2.getWidth() + "." +
                                            res.getString("msgContinue"),
                                            res.getString("Warning"),
                                    JOptionPane.YES_NO_OPTION);
        if (ret != JOptionPane.YES_OPTION)
          return false;
      }
    }

    // In mode 2, switching a size to unfinished is refused when the garment manager reports it
    // used by wearer inventory; an exception there is printed and the check passes.
    if (getMode() == 2 && sd.isUnfinishedLength() && !oldIsUnfinishedLength) {
      try {
        boolean isSizeID = obvatia.proxy.ProxyAppServer.getInstance().getGarmentMgr().isSizeUsedByWearerInventory(sd.getID());
        if (isSizeID) {
          JOptionPane.showMessageDialog(this, res.getString("msgSizeChgToUnfinished"),
                                      res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    return true;
  }

  protected void initialize()
  {
    // Defaults used when the server calls below throw; a failure keeps the flags not yet assigned
    // at false, so the optional components are simply not built.
    nli = false;
    useCHARGESPECIALSIZE = false;
    try {
      nli = (CustomerCode.NLI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
      ssALLOWALTERNATIVESIZE = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
	  useCHARGESPECIALSIZE =
		  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CHARGESPECIALSIZE");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // Loaded after the flags and before any component, since every label text and the radio models
    // depend on it.
    res = ABSResourceBundle.getBundle("SizeType_Res");
    txtCode = new JABSStringTextField();
    // At most 12 upper-case characters and required, which validateObject checks again on the
    // object.
    txtCode.setNoOfChars(12);
    txtCode.setNotNull(true);
    txtCode.setUppercase(true);
    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtCode.setName("txtCode");
    lblCode = new JLabel();
    lblCode.setText(res.getString("lblCode"));
    lblCode.setLabelFor(txtCode);
    lblCode.setName("lblCode");
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    lblDescription.setName("lblDescription");
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtDescription.setName("txtDescription");
    lblDescription.setLabelFor(txtDescription);
    lblLength = new JLabel();
    lblLength.setText(res.getString("lblLength_Text"));
    lblLength.setName("lblLength");
    txtLength = new JABSStringTextField();
    txtLength.setNoOfChars(6);
    txtLength.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtLength.setUppercase(true);
    txtLength.setAlignmentX(JLabel.WEST);
    txtLength.setName("txtLength");
    txtWidth = new JABSStringTextField();
    txtWidth.setNoOfChars(6);
    txtWidth.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtWidth.setUppercase(true);
    txtWidth.setName("txtWidth");
    // Width and length share one row and one label, which is attached to the width field.
    lblLength.setLabelFor(txtWidth);

    if (ssALLOWALTERNATIVESIZE) {
      lblSizeGroup = new JLabel(res.getString("lblSizeGroup"));
      lblSizeGroup.setName("lblSizeGroup");
      cmbSizeGroup = SizeGroupingCodeComboBox.createComboBox();
      cmbSizeGroup.refresh(null);
      cmbSizeGroup.setName("cmbSizeGroup");
      lblSizeGroup.setLabelFor(cmbSizeGroup);
    }

    lblLegacyCode = new JLabel();
    lblLegacyCode.setText(res.getString("lblLegacyCode_Text"));
    lblLegacyCode.setAlignmentX(JLabel.EAST);
    lblLegacyCode.setName("lblLegacyCode");
    txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
    txtLegacyCode.setName("txtLegacyCode");
    cbEmblem = new JABSCheckBox();
    cbEmblem.setText(res.getString("cbEmblem_Text"));
    // Ticking or clearing the emblem box resets the executed-by group through cbEmblemChanged.
    cbEmblem.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        cbEmblemChanged();

      }
    });
    cbEmblem.setName("cbEmblem");
    rbFinishedLength = new FinishedLengthRBBtnGroup().createABSRBBtnGroup();
    // Property changes of the group call actionFinishedLength once FinishedLengthChangeListener
    // confirms the source.
    rbFinishedLength.addPropertyChangeListener(new FinishedLengthChangeListener());
    rbFinishedLength.setName("rbFinishedLength");

    cbReservedUnfinished = new JABSCheckBox();
    cbReservedUnfinished.setText(res.getString("cbReservedUnfinished"));
    // Ticking or clearing the box re-runs the same enabling logic as changing the radio value,
    // which enables the unfinished size combo and makes it required.
    cbReservedUnfinished.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionFinishedLength();
      }
    });
    cbReservedUnfinished.setName("cbReservedUnfinished");
    lblUnfinishedSize = new JLabel();
    lblUnfinishedSize.setText(res.getString("lblUnfinishedSize"));
    lblUnfinishedSize.setName("lblUnfinishedSize");
    cmbUnfinishedSize = SizeDefinitionComboBox.createComboBox();
    cmbUnfinishedSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    cmbUnfinishedSize.setName("cmbUnfinishedSize");
    lblUnfinishedSize.setLabelFor(cmbUnfinishedSize);
    lblExecutedBy = new JLabel();
    lblExecutedBy.setText(res.getString("lblExecutedBy"));
    lblExecutedBy.setName("lblExecutedBy");
    rbExecutedBy = new RBExecutedBy().createABSRBBtnGroup();
    rbExecutedBy.setName("rbExecutedBy");
    lblExecutedBy.setLabelFor(rbExecutedBy);
    descriptionsGrid = new JABSDescriptionsGrid();
    descriptionsGrid.setDescriptionLength(30);

    descriptionsGrid.setName("descriptionsGrid");
    if (nli) {
      lblSortAddress = new JLabel();
      lblSortAddress.setText(res.getString("lblSortAddress"));
      lblSortAddress.setName("lblSortAddress");
      txtSortAddress = new JABSStringTextField();
      txtSortAddress.setNoOfChars(6);
      txtSortAddress.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtSortAddress.setName("txtSortAddress");
      lblSortAddress.setLabelFor(txtSortAddress);
    }

    cbReserveAltSize = new JABSCheckBox();
    cbReserveAltSize.setText(res.getString("cbReserveAltSize"));
    // Reserving alternative sizes sets the table to access level 0; clearing it sets level 1.
    cbReserveAltSize.addActionListener(new ActionListener()
                                       {
      public void actionPerformed(ActionEvent ae)
      {
        if (cbReserveAltSize.isSelected())
          altSizeTable.setAccessLevel(0);
        else
          altSizeTable.setAccessLevel(1);
      }

    });
    cbReserveAltSize.setName("cbReserveAltSize");

    altSizeTable = new AlternativeSizeDefinitionTable(this);
    altSizeTable.setPreferredSize(new Dimension(300,200));
    // Every property change on the table re-evaluates whether the reserve checkbox and the
    // unfinished option may still be changed.
    altSizeTable.addPropertyChangeListener(new PropertyChangeListener()
    {

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        actionAltSizeTable();
      }
    });
    altSizeTable.setName("altSizeTable");
    
    if(useCHARGESPECIALSIZE){
    	lblSizeBillingGroup = new JLabel(res.getString("lblSizeBillingGroup"));
    	lblSizeBillingGroup.setName("lblSizeBillingGroup");
    	cmbSizeBillingGroup = SizeBillingGroupComboBox.createComboBox();
    	// The listener is attached before refresh, so any selection event raised by refresh also
    	// reaches raiseMessageForCHARGESPECIALSIZE, which only warns in mode 2.
    	cmbSizeBillingGroup.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED) {
					raiseMessageForCHARGESPECIALSIZE();
				}
			}
		});
    	cmbSizeBillingGroup.refresh(null);
    	cmbSizeBillingGroup.setName("cmbSizeBillingGroup");
    	lblSizeBillingGroup.setLabelFor(cmbSizeBillingGroup);
    }
  }

  @Override
  protected void jbInit()
  {
    initialize();

    //this whole block of code is the arrangement of the fields and labels!!
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Rows advance through postfix increments: the call holding linePanel++ places the last cell
    // of a row, so code sits on row 1, description on row 2 and width/length on row 3.
    int linePanel = 1;
    gridBagPanel.addComponent(lblCode, linePanel, 1);
    gridBagPanel.addComponent(txtCode, linePanel, 2, 1, 1);
    gridBagPanel.addComponent(lblLegacyCode, linePanel, 3, 1, 1);
    gridBagPanel.addComponent(txtLegacyCode, linePanel++, 4, 1, 1);
    // Overrides the LONG_FIELD size set in initialize.
    txtDescription.setPreferredSize(ABSGridBagPanel.DIMENSION_318);
    gridBagPanel.addComponent(lblDescription, linePanel, 1);
    gridBagPanel.addComponent(txtDescription, linePanel++, 2, 3, 1);
    gridBagPanel.addComponent(lblLength, linePanel, 1);
    gridBagPanel.addComponent(txtWidth, linePanel, 2);
    gridBagPanel.addComponent(txtLength, linePanel++, 3);
    if (ssALLOWALTERNATIVESIZE) {
      gridBagPanel.addComponent(lblSizeGroup, linePanel, 1);
      gridBagPanel.addFilledComponent(cmbSizeGroup, linePanel++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    }
    
    
    if (useCHARGESPECIALSIZE) {
        gridBagPanel.addComponent(lblSizeBillingGroup, linePanel, 1);
        gridBagPanel.addFilledComponent(cmbSizeBillingGroup, linePanel++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
      }

    // Option 1 comes first with its dependent controls indented beneath it by the insets, and
    // option 2 follows them, so the reserved-unfinished and reserve-alternative controls sit under
    // the finished-length choice.
    gridBagPanel.addComponent(rbFinishedLength.getRBButton(1), linePanel++, 2, 3, 1);
    gridBagPanel.addComponent(cbReservedUnfinished, linePanel++, 2, 3, 1,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(0,20,0,0));
    gridBagPanel.addComponent(lblUnfinishedSize, linePanel, 2, 2, 1,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(0,40,0,0));
    gridBagPanel.addComponent(cmbUnfinishedSize, linePanel++, 4);
    gridBagPanel.addComponent(cbReserveAltSize, linePanel++, 2, 3, 1,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(0,20,0,0));
    gridBagPanel.addComponent(rbFinishedLength.getRBButton(2), linePanel++, 2, 3, 1);

    gridBagPanel.addComponent(cbEmblem, linePanel++, 2);
    if (nli) {
      gridBagPanel.addComponent(lblSortAddress, linePanel, 1);
      gridBagPanel.addComponent(txtSortAddress, linePanel, 2);
    }
    gridBagPanel.addComponent(lblExecutedBy, linePanel, 1);
    gridBagPanel.addComponent(rbExecutedBy.getRBButton(1), linePanel, 2, 1, 1);
    gridBagPanel.addComponent(rbExecutedBy.getRBButton(2), linePanel, 3, 1, 1);
    gridBagPanel.addComponent(rbExecutedBy.getRBButton(0), linePanel++, 4, 1, 1);

    // Leaves an empty row before the tabs.
    linePanel++;
    JTabbedPane tabPanel = new JTabbedPane();
    // The foreign descriptions tab is added only when more than one language is configured; the
    // alternative sizes tab is always added.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
      JPanel panelLang = new JPanel(new BorderLayout());
      panelLang.add(descriptionsGrid, BorderLayout.CENTER);
      tabPanel.addTab(res.getString("titleForeign_descriptions"), panelLang);
    }
    JPanel panelAltSizes = new JPanel(new BorderLayout());
    panelAltSizes.add(altSizeTable, BorderLayout.CENTER);
    tabPanel.addTab(res.getString("titleAlternativeSizes"), panelAltSizes);

    this.setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.NORTH);
    add(tabPanel, BorderLayout.CENTER);
  }

  @Override
  protected boolean checkNotNullFields()
  {
    // An empty description is filled from the code before the not-null check, so a blank
    // description never fails that check.
    if (!txtDescription.isFilled())
      txtDescription.setText(txtCode.getText());

    return super.checkNotNullFields();
  }

  private class MyCodeListener extends FocusAdapter
  {
    /**
     * When the focus is lost, set the description to txtCode (if the txtDescription is empty)
     * @param e FocusEvent
     */
    @Override
    public void focusLost(FocusEvent e)
    {
      if (!txtDescription.isFilled())
        txtDescription.setText(txtCode.getText());
      
      /** size definition code "*" gets the standard size billing group and the combobox is locked;
       * for any other size definition code the combobox is editable
       */
      if (useCHARGESPECIALSIZE) {
        // Only the exact code "*" gets the default standard group and a locked combo.
        if (txtCode.getText().equals("*")) {
        	cmbSizeBillingGroup.setDefaultStandardSizeBillingGroup();
        	cmbSizeBillingGroup.setEnabled(false);
        }
        else 
        	cmbSizeBillingGroup.setEnabled(true);
      }
    }
  }

  /**
   * Radio model for the finished-length choice: value 1 finished, value 2 unfinished, the values
   * that mapScreenToObject and actionFinishedLength test.
   */
  private class FinishedLengthRBBtnGroup extends ABSRBBtnGroupModel {
    FinishedLengthRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbFinishedLength");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbUnfinishedLength");
    }
  }

  private class FinishedLengthChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only changes fired by the finished-length group itself trigger the update.
      if (evt.getSource() == rbFinishedLength) {
        actionFinishedLength();
      }
    }

  }

  private void cbEmblemChanged()
  {
    // An emblem size forces value 0 and locks the group; unticking always restores value 1 rather
    // than the earlier choice.
    if (cbEmblem.isSelected()) {
      rbExecutedBy.setEnabled(false);
      rbExecutedBy.setSelectedValue(0);
    }
    else {
      rbExecutedBy.setEnabled(true);
      rbExecutedBy.setSelectedValue(1);
    }
  }

  private void actionAltSizeTable() {
    // Applies only with finished length and form access level 0: once the table has any row, the
    // reserve checkbox and the unfinished option are locked so a size with alternatives cannot
    // become unfinished; with no rows both are released.
    if (rbFinishedLength.getSelectedValue() == 1 && this.getAccessLevel() == 0) {
      if(altSizeTable.getTableModel().getRowCount()>0) {
        cbReserveAltSize.setEnabled(false);
        rbFinishedLength.setOptionEnabled(2, false);
      }
      else {
        cbReserveAltSize.setEnabled(true);
        rbFinishedLength.setOptionEnabled(2, true);
      }
    }
  }

  private void actionFinishedLength() {
    // Guards events fired during initialize before the table exists.
    if (altSizeTable == null)
      return;

    boolean fullAccess = this.getAccessLevel() == 0;
    // Both options are changeable only at access level 0 and while the alternative table is empty.
    rbFinishedLength.setOptionEnabled(1, fullAccess && altSizeTable.getTableModel().getRowCount() == 0);
    rbFinishedLength.setOptionEnabled(2, fullAccess && altSizeTable.getTableModel().getRowCount() == 0);
    
    cbReserveAltSize.setEnabled(rbFinishedLength.getSelectedValue() == 1 && fullAccess && altSizeTable.getTableModel().getRowCount() == 0);

    // Choosing unfinished clears the linked unfinished size and the reserve flag and sets the
    // table to access level 1; choosing finished sets level 0.
    if (rbFinishedLength.getSelectedValue() == 2) {
      cbReservedUnfinished.setSelected(false);
      cmbUnfinishedSize.setEnabled(false);
      cmbUnfinishedSize.setSelectedItem(null);
      cbReserveAltSize.setSelected(false);
      altSizeTable.setAccessLevel(1);
    }
    if (rbFinishedLength.getSelectedValue() == 1) {
      altSizeTable.setAccessLevel(0);
    }

    // The combo is enabled and required only while the reserved checkbox is both ticked and
    // enabled, so an unfinished or read-only form never demands a linked size.
    cbReservedUnfinished.setEnabled(rbFinishedLength.getSelectedValue() == 1 && fullAccess);
    cmbUnfinishedSize.setEnabled(cbReservedUnfinished.isSelected() && cbReservedUnfinished.isEnabled());
    cmbUnfinishedSize.setNotNull(cbReservedUnfinished.isSelected() && cbReservedUnfinished.isEnabled());
    if(rbFinishedLength.getSelectedValue() == 1)
    	cmbUnfinishedSize.refreshUnfinishedSizes();
    // removing current size object from the list of unfinished sizes, if it was set as unfinished before
    // and now it is not set as an unfinished size definition
    if (getMode() == 2 && prevUnfinished && cmbUnfinishedSize.isEnabled()) {
      ArrayList data = ((ABSPOTableModel)cmbUnfinishedSize.getModel()).getDataArray();
      data.remove(currentObject);
      ((ABSPOTableModel)cmbUnfinishedSize.getModel()).setDataArray(data);
    }

    // automatically select an unfinished size definition when the combobox is enabled but no size is selected
    if (cmbUnfinishedSize.isEnabled() && cmbUnfinishedSize.getSelectedItem() == null) {
      // A null width is treated as empty; the first listed size whose width equals it is selected,
      // for example width "40" picks the first entry with width "40", and nothing is picked when
      // no width matches or the list is null.
      String width = txtWidth.getText();
      if (width == null) width = "";
      ArrayList data = ((ABSPOTableModel)cmbUnfinishedSize.getModel()).getDataArray();
      if (data == null) {
        return;
      }
      for (Iterator iter = data.iterator(); iter.hasNext(); ) {
        SizeDefinition sd = (SizeDefinition)iter.next();
        if (sd.getWidth() != null && sd.getWidth().equals(width)) {
          cmbUnfinishedSize.setSelectedItem(sd);
          return;
        }
      }
    }

  }

	private void raiseMessageForCHARGESPECIALSIZE()
	{
		// Only mode 2 warns; the combo selection is compared with the group still held by the
		// current object, which mapScreenToObject has not yet overwritten.
		if (getMode() == 2)
		{
			boolean sizeBillingGroupChanged = false;
			
			SizeDefinition sd = (SizeDefinition) currentObject;
			SizeBillingGroup oldSizeBillingGroup = sd.getSizeBillingGroup();
			
			// Changed means null to a group, a group to null, or two groups with different IDs;
			// group 5 to group 5 raises no warning.
			sizeBillingGroupChanged =
				((cmbSizeBillingGroup.getSelectedItem() != null) && (oldSizeBillingGroup == null)) ||
				((cmbSizeBillingGroup.getSelectedItem() == null) && (oldSizeBillingGroup != null)) ||
				((cmbSizeBillingGroup.getSelectedItem() != null) && (oldSizeBillingGroup != null) &&
					(((SizeBillingGroup)cmbSizeBillingGroup.getSelectedItem()).getID() != oldSizeBillingGroup.getID()));

			if(sizeBillingGroupChanged)
				JOptionPane.showMessageDialog(null, res.getString("msgChangingSizeBillingGroup"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
}
