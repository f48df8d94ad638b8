/*
 * Edits one residual value scheme in a form. `initialize` builds the widgets and asks the app
 * server whether the current plant has the RESIDUALVALUEHISTORY module. `jbInit` lays the widgets
 * out, so it must run after that check. `mapObjectToScreen` and `mapScreenToObject` copy the
 * scheme into and out of the fields, while `create`, `load`, `store` and `remove` send it through
 * the contract manager. The calculation basis radio group (1, 2 or 3) is the shared state. Through
 * a listener keyed on `lastCalcBasis`, it decides which maximum spin field is editable, which
 * header texts the definitions table shows and which basis the table model uses.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.models.customer.ResValSchemeDefinitionTableModel;
import obvatia.models.customer.ResidualValueSchemeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JResidualValueScheme extends JABSPresentationObject {
private transient ABSResourceBundle res;
private JLabel lblCode;
private JABSStringTextField txtCode;
private JLabel lblDescription;
private JABSDescriptionField txtDescription;
private JABSDescriptionsGrid descriptionsGrid;
private JLabel lblCalculationWeeks;
private JABSSpinField spCalculationWeeks;
private JLabel lblDelay;
private JLabel lblDelay1;
private JABSSpinField spDelay;
private JLabel lblCalculationBasis;
private ABSRBBtnGroup rbCalculationBasis;
private ResValSchemeDefinitionTable definitionsTable;
private JABSFaddingLabel titleBasis1;
private JABSFaddingLabel titleBasis2;
private JLabel lblMaximumWeeks;
private JABSSpinField spMaximumWeeks;
private JLabel lblMaximumWashes;
private JABSSpinField spMaximumWashes;
private JABSFaddingLabel titleCommercialValueCalculation;
private JLabel lblCommercialValue;
private ABSRBBtnGroup rbReplacementPriceType;
private ResidualValueScheme residualValueScheme;
private ABSGridBagPanel panelGeneral;
private JTabbedPane tabbedPane;

/**
 * Basis the form last reacted to. The listener returns early when the selection equals it, and
 * `mapObjectToScreen` resets it after each scheme is shown.
 */
private int lastCalcBasis;
/**
 * True only when the module lookup succeeds and reports the module. It stays false if the lookup
 * throws, because `initialize` handles the exception and carries on.
 */
private boolean hasRESIDUALVALUEHISTORY;


public JResidualValueScheme() {
  // Gives the form an empty scheme as its current object before anything is loaded.
  setCurrentObject(new ResidualValueScheme());
}

/**
 * Shows the contents of a ResidualValueScheme in the fields.
 *
 * In this method the definitions table is also populated with the definitions of the scheme.
 */
 @Override
 protected void mapObjectToScreen(PersistentObject po)
{
  ResidualValueScheme residualvaluescheme = (ResidualValueScheme) po;
  //Code
  txtCode.setText(residualvaluescheme.getCode());

  //Description
  try{
    // If reading the current-language description throws, the field is cleared instead of aborting
    // the whole mapping.
    txtDescription.setDescriptionObject(residualvaluescheme.getDescription(ABSSettings.getCurrentLanguage() ));
  }catch (Exception e) {
    txtDescription.setDescriptionObject( null);
  }

  //CalculationWeeks
  spCalculationWeeks.setIntValue(residualvaluescheme.getCalculationWeeks());

  //Delay
  spDelay.setIntValue(residualvaluescheme.getFlagDelay());

  //CalculationBasis (1 = weeks, 2 = washes, 3 = weeks and washes)
  if( residualvaluescheme.getCalculationBasis() == 0) {
    // no basis set yet
    // if ResidualValueHistory not accessible, then set to "Calculation weeks"
   residualvaluescheme.setCalculationBasis(
      (hasRESIDUALVALUEHISTORY ? 3 : 1));
  }
  // A basis of 0 was replaced just above and written into the scheme itself. For example, a new
  // scheme on a plant with the module shows 3, and one without it shows 1.
  rbCalculationBasis.setSelectedValue(residualvaluescheme.getCalculationBasis());

  //MaximumWeeks
  if (getMode() == 1)
    spMaximumWeeks.setIntValue(spCalculationWeeks.getIntValue());
  else
    spMaximumWeeks.setIntValue(residualvaluescheme.getInternalValueMaxWeeks());

  //MaximumWashes
  spMaximumWashes.setIntValue(residualvaluescheme.getInternalValueMaxWashes());

  //Table Definitions
  definitionsTable.populate(residualvaluescheme.getDefinitions());

  //Descriptions
  ArrayList foreignDesc = (ArrayList) residualvaluescheme.getForeignDescriptions(ABSSettings.
      getCurrentLanguage());
  // The grid receives the list returned for the current language, cast to `ArrayList`.
  descriptionsGrid.setAllDescriptions(foreignDesc);

  // Mode 2 locks the basis group. In any other mode it is editable only at access level 0.
  if (getMode() == 2) {
    rbCalculationBasis.setEnabled(false);
  }
  else {
    rbCalculationBasis.setEnabled(getAccessLevel() == 0);
  }

  /* if the RESIDUALVALUEHISTORY module is available,
   * the weeks-only basis cannot be selected
   */
  rbCalculationBasis.getRBButton(1)
    .setEnabled( ! hasRESIDUALVALUEHISTORY);

// remember the current basis
  lastCalcBasis = residualvaluescheme.getCalculationBasis();
  // Header texts follow the loaded basis: 1 or 3 use one pair of resource keys, and any other
  // value uses the second pair.
  changeColumnHeaders( lastCalcBasis);

//CommercialValue calculation
  spMaximumWeeks.setEnabled((rbCalculationBasis.getSelectedValue() == 1)
    || (rbCalculationBasis.getSelectedValue() == 3));
  
  // Only one maximum is editable at a time. For example, basis 3 enables maximum weeks and
  // disables maximum washes, and basis 2 does the reverse.
  spMaximumWashes.setEnabled(rbCalculationBasis.getSelectedValue() == 2);
  rbReplacementPriceType.setSelectedValue(residualvaluescheme.getReplacementPriceType());

  // Forces a new layout and paint after the enable states and header texts changed.
  tabbedPane.revalidate();
  tabbedPane.repaint();
  panelGeneral.revalidate();
  panelGeneral.repaint();
  txtCode.requestFocus();
}

/**  Reads data from the screen and writes them in the ResidualValueScheme given as a parameter
 *Writes the rows of the definitionsTable into the ResidualValueScheme.
 */
@Override
protected void mapScreenToObject(PersistentObject po) {
  ResidualValueScheme residualvaluescheme = (ResidualValueScheme)po;

  //MaximumWeeks
  if (! (rbCalculationBasis.getSelectedValue() == 1
      || rbCalculationBasis.getSelectedValue() == 3)) {
    // For a basis other than 1 or 3, maximum weeks is overwritten with the calculation weeks
    // before storing. For example, with basis 2 and 52 calculation weeks, 52 is stored as the
    // internal maximum weeks.
    spMaximumWeeks.setIntValue( spCalculationWeeks.getIntValue());
  }

  //Code
  residualvaluescheme.setCode(txtCode.getText());

  //CalculationWeeks
  residualvaluescheme.setCalculationWeeks(spCalculationWeeks.getIntValue());

  //MaximumWashes
  residualvaluescheme.setInternalValueMaxWashes(spMaximumWashes.getIntValue());

  //MaximumWeeks
  residualvaluescheme.setInternalValueMaxWeeks(spMaximumWeeks.getIntValue());

  //CalculationBasis
  residualvaluescheme.setCalculationBasis(rbCalculationBasis.getSelectedValue());

  //Populate the definitions
  residualvaluescheme.setDefinitions(definitionsTable.getTableModel().getDataArray());

  //Descriptions
  residualvaluescheme.setAllDescriptions(descriptionsGrid.getAllDescriptions());
  // The grid descriptions are set first and the main description field is added after them, so
  // both end up on the scheme.
  residualvaluescheme.addDescription(txtDescription.getDescriptionObject());

  //Delay
  residualvaluescheme.setFlagDelay(spDelay.getIntValue());

  //CommercialValue calculation
  residualvaluescheme.setReplacementPriceType(rbReplacementPriceType.getSelectedValue());

}

/**
 * This function is called to create a new ResidualValueScheme
 */
 @Override
 public void create() throws Exception {
   PersistentObject po = getCurrentObject();
   // The server returns the new ID, which is kept on the current object so later `store` and
   // `remove` calls address the created record.
   po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
}

@Override
public PersistentObject load(long id) throws Exception {
  // Loads by ID, passing the class so the generic call knows which type to read.
  return ProxyAppServer.getInstance().getContractMgr().genericLoad(id,
      ResidualValueScheme.class);
}

/**
 * Remove current ResidualValueScheme
 */
@Override
public void remove() throws Exception {
  // Deletes by the ID of the current object, so a scheme that was never created or loaded carries
  // no server ID here.
  ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), ResidualValueScheme.class);
}

/**
 * Stores current ResidualValueScheme
 */
@Override
public void store() throws Exception {
  // Keeps the current object in a field as well as sending it for update.
  residualValueScheme = (ResidualValueScheme)getCurrentObject();

  //update ResidualValueScheme
  ProxyAppServer.getInstance().getContractMgr().genericUpdate(residualValueScheme);

}

/**
 * Builds every widget and sets the module flag. `jbInit` calls it first because the layout reads
 * both.
 */
protected void initialize() {
  res = ABSResourceBundle.getBundle(
      "ResidualValueScheme_Res");
      
// The module is checked against the plant of the current business unit.
try{
  hasRESIDUALVALUEHISTORY 
	  = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
}catch (Exception e) {
	ExceptionHandler.handle(e);
}
      
      //Code
  lblCode = new JLabel();
  lblCode.setText(res.getString("lblCode_Text"));

  txtCode = new JABSStringTextField();
  txtCode.setUppercase(true);
  txtCode.setNotNull(true);
  // Codes are mandatory, uppercase and at most 6 characters.
  txtCode.setNoOfChars(6);
  txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  lblCode.setLabelFor(txtCode);

  //Description
  lblDescription = new JLabel();
  lblDescription.setText(res.getString("lblDescription_Text"));

  txtDescription = new JABSDescriptionField();
  txtDescription.setNoOfChars(30);
  txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  lblDescription.setLabelFor(txtDescription);

  //CalculationWeeks
  lblCalculationWeeks = new JLabel();
  lblCalculationWeeks.setText(res.getString("lblCalculationWeeks_Text"));

  spCalculationWeeks = new JABSSpinField();
  spCalculationWeeks.setNotNull(true);
  // Calculation weeks range from 1 to 999, the same range as maximum weeks.
  spCalculationWeeks.setMinMaxValues(1, 999);
  lblCalculationWeeks.setLabelFor(spCalculationWeeks);

  //Delay
  lblDelay = new JLabel();
  lblDelay.setText(res.getString("lblDelay_Text"));

  spDelay = new JABSSpinField();
  spDelay.setNotNull(true);
  // Delay may be 0, unlike the week and wash fields.
  spDelay.setMinMaxValues(0, 99);
  lblDelay.setLabelFor(spDelay);

  lblDelay1 = new JLabel();
  lblDelay1.setText(res.getString("lblDelay1_Text"));

  //CalculationBasis
  titleBasis1 = new JABSFaddingLabel();
  titleBasis1.setText(res.getString("Basis"));

  titleBasis2 = new JABSFaddingLabel();
  titleBasis2.setText(res.getString("lblInternalValueCirculation"));

  lblMaximumWeeks = new JLabel();
  lblMaximumWeeks.setText(res.getString("lblMaximumWeeks_Text"));

  spMaximumWeeks = new JABSSpinField();
  spMaximumWeeks.setNotNull(true);
  spMaximumWeeks.setMinMaxValues(1, 999);
  lblMaximumWeeks.setLabelFor(spMaximumWeeks);

  lblMaximumWashes = new JLabel();
  lblMaximumWashes.setText(res.getString("lblMaximumWashes_Text"));

  spMaximumWashes = new JABSSpinField();
  spMaximumWashes.setNotNull(true);
  // Maximum washes range from 1 to 9999. The listener sets the upper limit 9999 whenever a
  // weeks-based basis is chosen.
  spMaximumWashes.setMinMaxValues(1, 9999);
  lblMaximumWashes.setLabelFor(spMaximumWashes);

  lblCalculationBasis = new JLabel();
  lblCalculationBasis.setText(res.getString("lblCalculationBasis_Text"));

  // The group's buttons and their values 1 to 3 come from the model nested in the table model
  // class.
  rbCalculationBasis = (new ResidualValueSchemeTableModel.CalculationBasisRBBtnGroupModel()).createABSRBBtnGroup();
  rbCalculationBasis.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
  lblCalculationBasis.setLabelFor(rbCalculationBasis);
  // Changes of the basis selection are handled by `MyPropertyChangeListener`.
  rbCalculationBasis.addPropertyChangeListener(new MyPropertyChangeListener());

  //CommercialValue calculation
  titleCommercialValueCalculation = new JABSFaddingLabel();
  titleCommercialValueCalculation.setText(res.getString("titleCommercialValueCalculation"));

  lblCommercialValue = new JLabel();
  lblCommercialValue.setText(res.getString("lblCommercialValue"));

  rbReplacementPriceType = (new ResidualValueSchemeTableModel.ReplacementPriceTypeRBBtnGroupModel()).createABSRBBtnGroup();

  //definitions table
  definitionsTable = new ResValSchemeDefinitionTable(this);
  
  // foreign description
  descriptionsGrid = new JABSDescriptionsGrid();
  descriptionsGrid.setDescriptionLength(30);

}

@Override
protected void jbInit() {
  // Widgets and the module flag must exist before they are placed.
  initialize();

  /**
   * Page General with all elements
   */
  panelGeneral = new ABSGridBagPanel();
  //Code
  panelGeneral.addComponent(lblCode, 1, 1);
  panelGeneral.addComponent(txtCode, 1, 2, 4, 1);

  //Description
  panelGeneral.addComponent(lblDescription, 2, 1);
  panelGeneral.addFilledComponent(txtDescription, 2, 2, 4, 1, 2);

  //CalculationWeeks
  panelGeneral.addComponent(lblCalculationWeeks, 3, 1);
  panelGeneral.addComponent(spCalculationWeeks, 3, 2);

  //Delay
  panelGeneral.addComponent(lblDelay, 4, 1);
  panelGeneral.addComponent(spDelay, 4, 2);
  panelGeneral.addComponent(lblDelay1, 4, 3, 3, 1);

  //CalculationBasis
  panelGeneral.addFilledComponent(titleBasis1, 5, 1, 3, 1, 2);
  panelGeneral.addFilledComponent(titleBasis2, 5, 4, 2, 1, 2);
  panelGeneral.addComponent(lblCalculationBasis, 6, 1);

  //CalculationBasis JRadioButton
  panelGeneral.addComponent(rbCalculationBasis.getRBButton(1), 6, 2, 2, 1);
  panelGeneral.addComponent(rbCalculationBasis.getRBButton(2), 7, 2, 2, 1);

  //only if RESIDUALVALUEHISTORY module exists
  if (hasRESIDUALVALUEHISTORY) {
    // The third basis button is placed only with the module. Without it, `mapObjectToScreen`
    // defaults an unset basis to 1.
    panelGeneral.addComponent(rbCalculationBasis.getRBButton(3), 8, 2, 2, 1);
  }

  panelGeneral.addComponent(lblMaximumWeeks, 6, 4);
  panelGeneral.addComponent(spMaximumWeeks, 6, 5);
  panelGeneral.addComponent(lblMaximumWashes, 7, 4);
  panelGeneral.addComponent(spMaximumWashes, 7, 5);

  //CommercialValue calculation
  panelGeneral.addFilledComponent(titleCommercialValueCalculation, 9, 1, 5, 1, 2);
  panelGeneral.addFilledComponent(lblCommercialValue, 10, 1, 5, 1, 2);
  panelGeneral.addComponent(rbReplacementPriceType.getRBButton(1), 11, 2, 4, 1);
  panelGeneral.addComponent(rbReplacementPriceType.getRBButton(2), 12, 2, 4, 1);
  panelGeneral.addComponent(rbReplacementPriceType.getRBButton(3), 13, 2, 4, 1);

tabbedPane = new JTabbedPane();
  JPanel generalBorderLayoutPanel = new JPanel( new BorderLayout());
  generalBorderLayoutPanel.add(panelGeneral, BorderLayout.CENTER);
  tabbedPane.addTab( res.getString( "tabDefinition"), definitionsTable );
  // The foreign descriptions tab appears only when more than one language is configured.
  if( ABSSettings.getAllConfiguredLanguages().size() > 1)
    tabbedPane.addTab( res.getString( "tabForeign_Descriptions"), descriptionsGrid );
  setLayout(new BorderLayout());
  //the general panel sits at the top, the tabbed pane fills the rest
  JPanel panelDummy = new JPanel();
  panelDummy.setLayout(new BorderLayout());
  // The general panel sits in the NORTH of a wrapper that is itself placed NORTH, so it keeps its
  // preferred height while the tabbed pane in CENTER takes the rest.
  panelDummy.add(panelGeneral, BorderLayout.NORTH);
  add(panelDummy, BorderLayout.NORTH );

  add(tabbedPane, BorderLayout.CENTER);
}

/* (non-Javadoc)
 * @see obvatia.swing.JABSPresentationObject#validateObject()
 */
@Override
protected boolean validateObject() {
  // The inherited checks run first, and their failure stops validation.
  if( ! super.validateObject())
    return false;

  // A scheme needs at least one definition row; an empty table shows an error dialog and fails
  // validation.
  if( definitionsTable.getTableModel().getDataArray().size() == 0) {
    JOptionPane.showMessageDialog( this,
                 res.getString( "msgAtLeastOne"),
                 res.getString( "msgError"),
                 JOptionPane.ERROR_MESSAGE);
    return false;
  }

  // Weeks-only is not kept when the module exists. The user is told, the selection is switched to
  // 3 and validation still returns true.
  if( (rbCalculationBasis.getSelectedValue() == 1) && hasRESIDUALVALUEHISTORY ) {
    JOptionPane.showMessageDialog(this, res.getString("msgBasisWeeks"));
    rbCalculationBasis.setSelectedValue( 3);
  }

  return true;
}

/**
 * The column headers of the table must be changed
 */
private void changeColumnHeaders(int calcBasis) {
  // Basis 1 and 3 share one header pair. Basis 2, or any other value, gets the second pair.
  if (calcBasis == 1 || calcBasis == 3) {
  definitionsTable.getTable().setColumnHeaderText(0, res.getString("ColumnHeaderText"));
    definitionsTable.getTable().setColumnHeaderText(1, res.getString("ColumnHeaderText1"));
  } else {
    definitionsTable.getTable().setColumnHeaderText(0, res.getString("ColumnHeaderText2"));
    definitionsTable.getTable().setColumnHeaderText(1, res.getString("ColumnHeaderText3"));
  }
  // The header is repainted so the new texts appear at once.
  definitionsTable.getTable().getTableHeader().repaint();
}

/**
 * Reacts to property changes of the basis radio group, keeping the table model, spin fields and
 * headers in step with the selection.
 */
private class MyPropertyChangeListener implements PropertyChangeListener {
  @Override
  public void propertyChange( PropertyChangeEvent evt) {
    int calcBasis = rbCalculationBasis.getSelectedValue();
    // Skips events that do not change the basis, so values the user typed are not reset by
    // repeated events.
    if( lastCalcBasis == calcBasis) {
      // not really a change
      return;
    }

    lastCalcBasis = calcBasis;

    ResValSchemeDefinitionTableModel resTable = ( ResValSchemeDefinitionTableModel)definitionsTable.getTableModel();
    // The table model is told the new basis.
    resTable.setCalculationBasis(calcBasis);
    
    spMaximumWeeks.setEnabled((calcBasis == 1) || (calcBasis == 3));
    spMaximumWashes.setEnabled(calcBasis == 2);

    changeColumnHeaders(calcBasis);

    // Switching to 1 or 3 sets maximum washes to its limit 9999. Switching to 2 copies calculation
    // weeks into maximum weeks; for example, 52 weeks gives a maximum of 52.
    if (calcBasis == 1 || calcBasis == 3) {
      spMaximumWashes.setIntValue(9999);
    } else {
      spMaximumWeeks.setIntValue(spCalculationWeeks.getIntValue());
    }

    panelGeneral.revalidate();
    panelGeneral.repaint();
  }
}

} // JResidualValueScheme
