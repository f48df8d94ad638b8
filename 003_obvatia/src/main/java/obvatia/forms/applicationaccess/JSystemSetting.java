/*
 * Shows one system setting in a Swing form and lets the user edit its value. mapObjectToScreen
 * reads the setting's type character into charType and its bounds into fields. It then puts a
 * matching editor in the value row and a disabled copy in the factory-default row, and tracks both
 * through lastComponent and lastComponentDefault so the next setting can replace them.
 * validateObject and mapScreenToObject switch on the same charType, so they depend on
 * mapObjectToScreen having run first. store sends the setting to the application server, updates
 * the client cache and reloads dependent settings.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.customer.CustomerCode;
import obvatia.dto.DTOCode;
import obvatia.forms.customer.ErpSettings;
import obvatia.forms.scan.ReturnToStockSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>Description: The GUI to manage a software parameters</p>
 */

public class JSystemSetting extends JABSPresentationObject 
{
  /**
   * Upper bound for 'L' values; mapObjectToScreen parses it into maxLongLength each time a setting
   * is shown.
   */
  private static String MAXLONGVALUE = "999999999999";
  
  /**
   * Loaded in init before initialize, because initialize reads every label text from it.
   */
  private ABSResourceBundle res;

  private JLabel lblPlantName;
  private JABSRedisplayField txtPlantName;
  
  private JLabel lblGroupName;
  private JABSStringTextField txtGroupName;
  
  private JLabel lblName;
  private JABSStringTextField txtName;
  
  private JLabel lblType;
  private JABSStringTextField txtType;
  
  /**
   * Value editors: each type uses one of them, placed in the value row by mapObjectToScreen;
   * txtRealValue serves both 'F' and 'L', and txtStringValue serves 'C' and 'S'.
   */
  private JLabel lblValue;
  private JABSStringTextField txtStringValue;
  private JABSSpinField spValue;
  private JABSRealTextField txtRealValue;
  private JABSDateField dfValue;
  private JABSRadioButton rbYES;
  private JABSRadioButton rbNO;
  private ButtonGroup groupOfButtonsYN;

  
  /**
   * Factory-default editors mirror the value editors but are always shown disabled, for display
   * only.
   */
  private JLabel lblFactoryDefault;
  private JABSStringTextField txtStringValueDefault;
  private JABSSpinField spValueDefault;
  private JABSRealTextField txtRealValueDefault;
  private JABSDateField dfValueDefault;
  private JABSRadioButton rbYESDefault;
  private JABSRadioButton rbNODefault;
  private ButtonGroup groupOfButtonsYNDefault;

  private JLabel lblDescription;
  private JABSTextArea txtDescription;

  /**
   * Refreshed with every setting shown; it is placed in a tab only when showTabOtherPlants is
   * true.
   */
  private SystemSettingOtherPlantsTable otherPlantsTable;
  private boolean showTabOtherPlants;
  
  /**
   * These two buttons map to the setting's useAsDefault flag and can be changed only when the
   * setting allows a default.
   */
  private JABSRadioButton rbFixedValue;
  private JABSRadioButton rbDefaultValue;
  private ButtonGroup groupOfButtons;
  
  /**
   * Set by mapObjectToScreen; until then it is the zero char, so the switches in mapScreenToObject
   * and validateObject fall through and do nothing or accept.
   */
  private char charType;

  private ABSGridBagPanel panel;
  private JPanel radioButtonsPanel;
  private JPanel radioButtonsPanelYN;
  private JPanel radioButtonsPanelYNDefault;

  /**
   * The editors currently placed in the value and default rows, removed before the next setting's
   * editors are added; they start as the dummy labels.
   */
  private JComponent lastComponent;
  private JComponent lastComponentDefault;
  private JLabel dummyLabel;
  private JLabel dummyLabel1;
  /**
   * Filled from the setting's min and max in mapObjectToScreen and used as numeric bounds for 'I'
   * and as length bounds for 'S'.
   */
  private int minLength = 0, maxLength = 0;
  /**
   * Fixed at 0 and MAXLONGVALUE for every 'L' setting rather than taken from the setting.
   */
  private long minLongLength = 0, maxLongLength = 0;
  private double minDoubleValue = 0, maxDoubleValue = 0;
  private String allowedCharacters;
  
  /**
   * hasCentralStock is read once in initialize; useStockroomPriorityEnableSave is raised by
   * mapObjectToScreen and consumed once by actionsAfterOpen.
   */
  boolean hasCentralStock, useStockroomPriorityEnableSave;
  
  // caching dei plant letti per la verifica di successive istanze
  private HashMap<Long,DTOCode> cachedPlants = new HashMap<Long,DTOCode>(0);
  
  /**
   * Plant of the setting last shown, or null when the lookup failed; the WCPCCHARGESOILWTDEFAULT
   * and CONSIGNMENTNOTELEVEL checks use its code.
   */
  private DTOCode plant;

  /**
   * Defaults to the layout with the other-plants tab.
   */
  public JSystemSetting() {
    this(true);
  }
  
  /**
   * init must run first so every component exists before a current object is set.
   */
  public JSystemSetting(boolean showTabOtherPlants) 
  {
    this.showTabOtherPlants = showTabOtherPlants;
    init();
    setCurrentObject(new SystemSetting());
  }
  
  /**
   * Returns null for every id.
   */
  public PersistentObject load(long id) throws Exception
  {
    return null;
  }

  /**
   * The server update runs first, so if it throws the client cache and the reloads below are
   * skipped; after a successful update the cached copy for the current plant is replaced so this
   * client reads the new value.
   */
  public void store() throws Exception
  {
    SystemSetting ss = (SystemSetting) getCurrentObject();
    ProxyAppServer.getInstance().getConfigurationMgr().updateSystemSetting(ss);
    ProxyAppServer.getInstance().updateOneSSForCurrentPlantInClientCache(ss);
    if (ss.getName() != null && ss.getName().equals("CHUNKSIZEROWLOAD"))
      ABSSettings.resetChunkSizeRowLoad();
    if (ss.getName() != null && ss.getName().equals("ERPCUSTOMERINTEGRATION"))
    	ErpSettings.getInstance().reloadSettings();
    // Runs after every store, whatever the setting's name.
    ReturnToStockSettings.getInstance().reload();
  }

  /**
   * <p>
   * Copies the values shown in the screen form into the object. </p>
   * @param po PersistentObject
   */
  protected void mapScreenToObject(PersistentObject po) 
  {
    SystemSetting ss = (SystemSetting) po;
    try
    {
      // Reads from the editor that mapObjectToScreen chose for this type; for an unknown type no
      // value is written.
      switch (charType)
      {
        case 'B' :
          ss.setBooleanValue(rbYES.isSelected());
          break;
        case 'C' :
          // An empty field makes charAt throw, which ends up in the catch below, so neither the
          // value nor useAsDefault is written.
          ss.setCharValue(txtStringValue.getText().charAt(0));
          break;
        case 'D' :
          ss.setDateValue(dfValue.getSQLDate());
          break;
        case 'F' :
          ss.setFloatValue(txtRealValue.getValue());
          break;
        case 'I' :
          ss.setIntValue(spValue.getIntValue());
          break;
        case 'L' :
          // 'L' shares the real-number field with 'F' and reads it as a long.
          ss.setLongValue(txtRealValue.getLongValue());
          break;          
        case 'S' :
          ss.setStringValue(txtStringValue.getText());
          break;
      }
      // When defaults are not allowed, useAsDefault keeps the value it was loaded with.
      if (ss.isDefaultAllowed())
        ss.setUseAsDefault(rbDefaultValue.isSelected());
    }
    catch (Exception ex)
    {
      // The error is printed and reported but not rethrown, so the caller continues as if mapping
      // succeeded.
      ex.printStackTrace();
      ExceptionHandler.handle(ex);
    }
  }
  
  /**
   * When mapObjectToScreen forced USESTOCKROOMPRIORITY to No, this marks the form changed so the
   * forced value can be saved; clearing the flag makes it fire only once.
   */
  public void actionsAfterOpen()
  {
    if (useStockroomPriorityEnableSave)
    {
      setSomethingChanged(true);
      useStockroomPriorityEnableSave = false;
    }
  }
  
  /**
   * Looks each plant id up on the server once and serves repeats from cachedPlants; for example,
   * the first call for id 7 hits the server and later calls for 7 return the cached entry.
   */
  private DTOCode retrievePlantInfo(long plant_id)
  {
    DTOCode dtoCode = null;
    if (!cachedPlants.containsKey(plant_id))
    {
      try
      {
        dtoCode = ProxyAppServer.getInstance().getPlantMgr().getPlantCodeAndNameByID(plant_id);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handle(ex);
      }
      // A null from a failed lookup is cached too, so that id is not retried while this form
      // lives.
      cachedPlants.put(plant_id, dtoCode);
    }
    else
      dtoCode = cachedPlants.get(plant_id);
    return dtoCode;
  }

  protected void mapObjectToScreen(PersistentObject po) 
  { SystemSetting ss = (SystemSetting) po;
    // With no setting or no value, the method returns before touching any field, so the previous
    // setting's editors stay on screen.
    if (ss == null || ss.getValue() == null) return;

    // Must be set before the bounds and the switch below, which both depend on it.
    charType = ss.getTypeOfValue();
    // The minimum and maximum are truncated to int here and reused by validateObject as numeric
    // bounds for 'I' and as length bounds for 'S'; 'F' uses the untruncated bounds.
    minLength = (Double.valueOf(ss.getMinValue())).intValue();
    maxLength = (Double.valueOf(ss.getMaxValue())).intValue();
    minDoubleValue = ss.getMinValue();
    maxDoubleValue = ss.getMaxValue();
    // Long bounds ignore the setting's own min and max.
    minLongLength = Long.valueOf(0);
    maxLongLength = (Long.parseLong(MAXLONGVALUE));
    
    allowedCharacters = ss.getAllowedChars();
    
    // Identity fields are filled and then disabled, so the user can change only the value and the
    // fixed/default choice.
    txtGroupName.setText(ss.getGroup().getGroupName());
    txtGroupName.setEnabled(false);

    long plant_id = ss.getPlant().getID();
    plant = retrievePlantInfo(plant_id);
    // The plant field shows code and name, or is cleared when the lookup gave null.
    if (plant != null)
      txtPlantName.setText(plant.getCode(), plant.getDescription());
    else
      txtPlantName.clearField();
    txtPlantName.setEnabled(false);

    txtName.setText(ss.getName());
    txtName.setEnabled(false);

    txtType.setText(getTypeDescription(charType));
    txtType.setEnabled(false);

    rbDefaultValue.setSelected(ss.isUseAsDefault());
    rbFixedValue.setSelected(!ss.isUseAsDefault());

    // The fixed/default choice is editable only when the setting allows a default and the access
    // level is 0.
    if (ss.isDefaultAllowed())
    {
      rbDefaultValue.setEnabled(getAccessLevel() == 0);
      rbFixedValue.setEnabled(getAccessLevel() == 0);
    }
    else
    {
      rbDefaultValue.setEnabled(false);
      rbFixedValue.setEnabled(false);
    }

    txtDescription.setText(ss.getDescription());
    txtDescription.setEnabled(false);
    
    // The old editors are unregistered and removed from the panel first; otherwise they would stay
    // in the same grid cells under the new ones.
    if (lastComponent != null)
    {
      removeComponent(lastComponent);
      panel.remove(lastComponent);
    }
    if (lastComponentDefault != null)
    {
      removeComponent(lastComponentDefault);
      panel.remove(lastComponentDefault);
    }
    panel.revalidate();
    panel.repaint();

    switch (charType) 
    {
      case 'B' :
        // Under these conditions a stored Yes is shown as No, and the flag lets actionsAfterOpen
        // mark the form changed.
        if (ss.getName().equals("USESTOCKROOMPRIORITY") && hasCentralStock && 
            ss.getBooleanValue() && getAccessLevel() == 0 &&
            (getMode() == 2 || getMode() == 4))
        {
          useStockroomPriorityEnableSave = true;
          rbYES.setSelected(false);
          rbNO.setSelected(true);
        }
        else
        {
          rbYES.setSelected(ss.getBooleanValue());
          rbNO.setSelected(!ss.getBooleanValue());
        }
        // A fresh panel is built for each boolean setting; adding the buttons moves them out of
        // any previous container, since a Swing component has only one parent.
        radioButtonsPanelYN = new JPanel(new GridLayout(1, 2));
        radioButtonsPanelYN.add(rbYES);
        radioButtonsPanelYN.add(rbNO);
        
        rbYES.setEnabled(getAccessLevel() == 0);
        rbNO.setEnabled(getAccessLevel() == 0);

        radioButtonsPanelYN.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lastComponent = radioButtonsPanelYN;

        // Only the exact text "Y" shows Yes as factory default; null or any other text shows No.
        if (ss.getFactoryDefault() != null
            && ss.getFactoryDefault().equals("Y"))
        {
          rbYESDefault.setSelected(true);
          rbNODefault.setSelected(false);
        }
        else
        {
          rbYESDefault.setSelected(false);
          rbNODefault.setSelected(true);
        }
        radioButtonsPanelYNDefault = new JPanel(new GridLayout(1, 2));
        radioButtonsPanelYNDefault.add(rbYESDefault);
        radioButtonsPanelYNDefault.add(rbNODefault);
        
        radioButtonsPanelYNDefault.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lastComponentDefault = radioButtonsPanelYNDefault;
        
        // The buttons are disabled one by one because disabling their panel at the end does not
        // disable the children in Swing.
        rbNODefault.setEnabled(false);
        rbYESDefault.setEnabled(false);
        break;
      case 'C' :
        // Limits a character setting to one typed character.
        txtStringValue.setNoOfChars(1);
        txtStringValue.setText(ss.getValue());
        lastComponent = txtStringValue;
        
        txtStringValueDefault.setText(ss.getFactoryDefault());
        txtStringValueDefault.setNoOfChars(1);
        lastComponentDefault = txtStringValueDefault;
        break;
      case 'D' :
        try
        {
          // A parse failure is reported and the rest of the mapping still runs.
          dfValue.setDate(ss.getDateValue());
        }
        catch (ParseException pe)
        {
          ExceptionHandler.handle(pe);
        }
        dfValue.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lastComponent = dfValue;
        
        try
        {
          dfValueDefault.setDate(ss.getDateFactoryDefault());
        }
        catch (ParseException pe)
        {
          ExceptionHandler.handle(pe);
        }
        dfValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lastComponentDefault = dfValueDefault;
        break;
      case 'F' :
        // The three REDUCEFACTOR settings show one fraction digit; every other float shows two.
        if (ss.getName().equals("REDUCEFACTORA") || ss.getName().equals("REDUCEFACTORB") || 
            ss.getName().equals("REDUCEFACTORC"))
          txtRealValue.setFractionDigits(1);
        else  
          txtRealValue.setFractionDigits(2);
        txtRealValue.setValue(ss.getFloatValue());
        txtRealValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lastComponent = txtRealValue;
        
        // A missing factory default is shown as 0.0.
        if (ss.getFactoryDefault() == null)
          txtRealValueDefault.setValue(0.0);
        else
          txtRealValueDefault.setValue(Double.valueOf(ss.getFactoryDefault()));
        txtRealValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lastComponentDefault = txtRealValueDefault;

        break;
      case 'I' :
        // Dividing by 10 keeps the spinner maximum in int range; for example, a max of 1e12
        // becomes 1e11, 1e10, then 1e9, which is below 2,147,483,647.
        double m = ss.getMaxValue();
        // consento l'uso di parametri intero limitatamente al range ammissibile (inferiore a Integer.MAX_VALUE)
        while (m > Integer.MAX_VALUE)
          m /= 10;
        spValue.setMinMaxValues((Double.valueOf(ss.getMinValue())).intValue(), (Double.valueOf(m)).intValue());
        spValue.setIntValue(ss.getIntValue());
        lastComponent = spValue;
        
        
        // Here the untruncated max is used; a double above Integer.MAX_VALUE narrows to
        // Integer.MAX_VALUE under Java's conversion rules.
        spValueDefault.setMinMaxValues((Double.valueOf(ss.getMinValue())).intValue(), (Double.valueOf(ss.getMaxValue())).intValue());

        if (ss.getFactoryDefault() == null)
          spValueDefault.setIntValue(0);
        else
          spValueDefault.setIntValue(Long.valueOf(ss.getFactoryDefault()).intValue());
        lastComponentDefault = spValueDefault;
        break;
      case 'L':
        txtRealValue.setValue(ss.getLongValue());
        txtRealValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lastComponent = txtRealValue;
        
        // A missing factory default is shown as 0.0; otherwise the text is parsed as a long.
        if (ss.getFactoryDefault() == null)
          txtRealValueDefault.setValue(0.0);
        else
          txtRealValueDefault.setValue(Long.parseLong(ss.getFactoryDefault()));
        txtRealValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lastComponentDefault = txtRealValueDefault;
          
        break;
      case 'S' :
        // numero di caratteri visualizzati limitato a 64
        int stringLength = Math.min(64, (Double.valueOf(ss.getMaxValue())).intValue());
        // For a max of 200 the field gets 64 characters, for a max of 10 it gets 10; the length
        // rule itself is checked in validateObject.
        txtStringValue.setNoOfChars(stringLength);
        txtStringValue.setText(ss.getValue());
        txtStringValue.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lastComponent = txtStringValue;
        
        txtStringValueDefault.setNoOfChars(stringLength);
        txtStringValueDefault.setText(ss.getFactoryDefault());
        txtStringValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lastComponentDefault = txtStringValueDefault;

        break;
      // For an unknown type the placeholders go back into both rows and a message is shown;
      // validateObject accepts any entry for such a type.
      default:
        lastComponent = dummyLabel;
        lastComponentDefault = dummyLabel1;
        JOptionPane.showMessageDialog(null, res.getString("msgWrong_Setting_type"));
    }
    
    // The new editor goes into row 5, column 2, is editable only at access level 0, and is
    // registered through addComponent to match the removeComponent call above.
    lblValue.setLabelFor(lastComponent);
    panel.addComponent(lastComponent, 5, 2, 1, 1);
    lastComponent.setEnabled(getAccessLevel() == 0);
    addComponent(lastComponent);
    
    lblFactoryDefault.setLabelFor(lastComponentDefault);
    // The default editor goes into row 7 and is always disabled.
    panel.addFilledComponent(lastComponentDefault, 7, 2, 2, 1, 0);
    lastComponentDefault.setEnabled(false);
    addComponent(lastComponentDefault);

    // Refreshed even when the other-plants tab is not shown.
    otherPlantsTable.refresh(ss);
    
    panel.revalidate();
    panel.repaint();
  }

  /**
   *
   * <p>Method initialize: initialization of the graphic components. </p>
   * 
   */
  protected void initialize() 
  {
    // Builds each editor once; mapObjectToScreen later reuses them by placing the one that fits
    // the current type, so nothing here depends on a setting.
    lblPlantName = new JLabel();
    lblPlantName.setText(res.getString("lblPlantName_Text"));
    txtPlantName = new JABSRedisplayField();
    txtPlantName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblPlantName.setLabelFor(txtPlantName);

    lblGroupName = new JLabel();
    lblGroupName.setText(res.getString("lblGroupName_Text"));
    txtGroupName = new JABSStringTextField();
    txtGroupName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblGroupName.setLabelFor(txtGroupName);
    txtGroupName.setNoOfChars(29); //per esempio: SERIAL_NUMBER_INTEGRITY
    
    lblName = new JLabel();
    lblName.setText(res.getString("lblName_Text"));
    txtName = new JABSStringTextField();
    txtName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblName.setLabelFor(txtName);
    txtName.setNoOfChars(25); 

    lblType = new JLabel();
    lblType.setText(res.getString("lblType_Text"));
    txtType = new JABSStringTextField();
    txtType.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblType.setLabelFor(txtType);
    txtType.setNoOfChars(20); 

    lblValue = new JLabel();
    lblValue.setText(res.getString("lblValue_Text"));
    // Placeholder that fills the value row until a setting is shown.
    dummyLabel = new JLabel("                                 ");
    dummyLabel.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    dummyLabel.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD); 
    lblValue.setLabelFor(dummyLabel);
    lastComponent = dummyLabel;
    
    spValue = new JABSSpinField();
    // Only the live value editors are marked not-null; the default editors are not.
    spValue.setNotNull(true);
    spValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    spValue.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    txtRealValue = new JABSRealTextField(12, 2);
    txtRealValue.setNotNull(true);
    txtRealValue.setNoOfChars(40);
    txtRealValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtRealValue.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    dfValue = new JABSDateField();
    dfValue.setNotNull(true);
    dfValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    dfValue.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    txtStringValue = new JABSStringTextField();
    txtStringValue.setNotNull(true);
    txtStringValue.setNoOfChars(40); 
    txtStringValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtStringValue.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
    
    // Checked once at construction for the current business unit's plant; if the check throws,
    // hasCentralStock stays false.
    try
    {
      hasCentralStock = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    rbYES = new JABSRadioButton(res.getString("rbYes"));
    // For USESTOCKROOMPRIORITY with the central stock module, choosing Yes shows a message and
    // switches back to No, so Yes cannot stay selected.
    rbYES.addActionListener(new ActionListener()
	  {
		  public void actionPerformed(ActionEvent e)
		  {
        SystemSetting ss = (SystemSetting)getCurrentObject();
        if (ss.getName().equals("USESTOCKROOMPRIORITY") && hasCentralStock)
        {
          JOptionPane.showMessageDialog(JSystemSetting.this, res.getString("msgCentralStockActive"));
          rbNO.setSelected(true);
        }
		  }
	  });
    rbNO = new JABSRadioButton(res.getString("rbNo"));
    groupOfButtonsYN = new ButtonGroup();
    groupOfButtonsYN.add(rbYES);
    groupOfButtonsYN.add(rbNO);
    
    rbFixedValue = new JABSRadioButton(res.getString("rbFixed_Value"));
    rbDefaultValue = new JABSRadioButton(res.getString("rbDefault_Value"));
    groupOfButtons = new ButtonGroup();
    groupOfButtons.add(rbFixedValue);
    groupOfButtons.add(rbDefaultValue);
    
    // Either toggle marks the form changed so the new choice can be saved.
    rbFixedValue.addActionListener(ev -> setSomethingChanged(true));
    rbDefaultValue.addActionListener(ev -> setSomethingChanged(true));

    lblFactoryDefault = new JLabel();
    lblFactoryDefault.setText(res.getString("lblFactoryDefault_Text"));
    dummyLabel1 = new JLabel("                            ");
    dummyLabel1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    dummyLabel1.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblFactoryDefault.setLabelFor(dummyLabel1);
    lastComponentDefault = dummyLabel1;

    spValueDefault = new JABSSpinField();
    spValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    spValueDefault.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    txtRealValueDefault = new JABSRealTextField(12);
    txtRealValueDefault.setNoOfChars(40);
    txtRealValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtRealValueDefault.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    dfValueDefault = new JABSDateField();
    dfValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    dfValueDefault.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    txtStringValueDefault = new JABSStringTextField();
    txtStringValueDefault.setNoOfChars(40); // Larghezza del campo
    txtStringValueDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtStringValueDefault.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

    rbYESDefault = new JABSRadioButton(res.getString("rbYes"));
    rbNODefault = new JABSRadioButton(res.getString("rbNo"));
    groupOfButtonsYNDefault = new ButtonGroup();
    groupOfButtonsYNDefault.add(rbYESDefault);
    groupOfButtonsYNDefault.add(rbNODefault);

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSTextArea();
    txtDescription.setPreferredSize(new Dimension(600,200));
    lblDescription.setLabelFor(txtDescription); 
    txtDescription.setNoOfChars(1000);
    txtDescription.setMaxCharsPerLine(1000);
    
    otherPlantsTable = new SystemSettingOtherPlantsTable(this); 
  }

  protected void jbInit() 
  {
  }
  
  /**
   * The bundle is loaded before initialize because initialize reads its texts.
   */
  private void init() 
  {
    res = ABSResourceBundle.getBundle("SystemSetting_Res");
    initialize();

    panel = new ABSGridBagPanel();

    radioButtonsPanel = new JPanel(new GridLayout(1, 2));
    // These Yes/No panels are replaced by new ones in mapObjectToScreen for each boolean setting.
    radioButtonsPanelYN = new JPanel(new GridLayout(1, 2));
    radioButtonsPanelYNDefault = new JPanel(new GridLayout(1, 2));
    
    radioButtonsPanel.add(rbFixedValue);
    radioButtonsPanel.add(rbDefaultValue);
    radioButtonsPanel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    radioButtonsPanelYN.add(rbYES);
    radioButtonsPanelYN.add(rbNO);
    
    radioButtonsPanelYN.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    radioButtonsPanelYNDefault.add(rbYESDefault);
    radioButtonsPanelYNDefault.add(rbNODefault);

    radioButtonsPanelYNDefault.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    
    // Rows 1 to 4 hold the identity fields, row 5 the value, row 6 the fixed/default choice, row 7
    // the factory default and row 8 the description.
    panel.addComponent(lblPlantName, 1, 1);
    panel.addFilledComponent(txtPlantName, 1, 2, 2, 1, 2);

    panel.addComponent(lblGroupName, 2, 1);
    panel.addFilledComponent(txtGroupName, 2, 2, 2, 1, 2);

    panel.addComponent(lblName, 3, 1);
    panel.addFilledComponent(txtName, 3, 2, 2, 1, 2);

    panel.addComponent(lblType, 4, 1);
    panel.addFilledComponent(txtType, 4, 2, 1, 1, 0);

    panel.addComponent(lblValue, 5, 1);
    // The placeholders in rows 5 and 7 are what the first mapObjectToScreen removes through
    // lastComponent and lastComponentDefault.
    panel.addFilledComponent(dummyLabel, 5, 2, 2, 1, 0);

    panel.addFilledComponent(radioButtonsPanel, 6, 2, 2, 1, 0);

    panel.addComponent(lblFactoryDefault, 7, 1);
    panel.addFilledComponent(dummyLabel1, 7, 2, 2, 1, 0);

    // With the tab, the description and the other-plants table share a tabbed pane in row 8;
    // without it, only the description is placed and the table is never added.
    if (showTabOtherPlants)
    {
      ABSGridBagPanel panelTab1 = new ABSGridBagPanel();
      panelTab1.addFilledComponent(txtDescription, 1, 1, 4, 2, 1);
      
      ABSGridBagPanel panelTab2 = new ABSGridBagPanel();
      panelTab2.addFilledComponent(otherPlantsTable, 1, 2, 3, 2, 1);
      
      JTabbedPane mainPanel = new JTabbedPane();
      mainPanel.addTab(res.getString("tabDescription"), panelTab1);
      mainPanel.addTab(res.getString("tabOtherPlants"), panelTab2);
      
      panel.addFilledComponent(mainPanel, 8, 1, 4, 2, 1);
    }
    else
    {
      panel.addComponent(lblDescription, 8, 1);
      panel.addFilledComponent(txtDescription, 8, 2, 3, 2, 1);
    }
    this.setLayout(new BorderLayout());
    this.add(panel, BorderLayout.CENTER);
    
    // Pointing both at the placeholders lets the first mapObjectToScreen remove them from rows 5
    // and 7.
    lastComponent = dummyLabel;
    lastComponentDefault = dummyLabel1;
  }

  protected boolean validateObject()
  {
    // The inherited checks run first; a failure there stops before any type-specific check.
    if (!super.validateObject())
      return false;

    switch (charType) 
    {
      case 'B' :
        return true;
      case 'C' :
        // The entered character passes if no allowed set is given or it appears anywhere in
        // allowedCharacters; an empty entry also passes, since indexOf of "" is 0.
        if (allowedCharacters == null || allowedCharacters.indexOf(txtStringValue.getText()) >= 0)
          return true;
        JOptionPane.showMessageDialog(this, res
            .getString("msgWrong_value_Allowed")
            + allowedCharacters);
        return false;
      case 'D' :
        return true;
      case 'F' :
        // Float values are checked against the setting's untruncated bounds.
        double newDoubleValue = txtRealValue.getValue();
        if (newDoubleValue <= maxDoubleValue && newDoubleValue >= minDoubleValue) 
        { 
          return true;
        }   
        JOptionPane.showMessageDialog(this, res.getString("msgWrong_value_Should_be") + minDoubleValue
            + ", " + maxDoubleValue);
        return false;
      case 'I' :
        // Bounds are the int-truncated min and max; after they pass, some setting names add
        // module-dependent rules.
        int newIntValue = spValue.getIntValue();
        if (newIntValue <= maxLength && newIntValue >= minLength) 
        {
          // Value 3 is accepted only when the MATSTORAGE module value equals the HUE customer
          // code.
          if (txtName.getText().equals("STORAGESCANASSIGN"))
          {
            try
            {
              String value = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE");
              if (!value.equals(CustomerCode.HUE.getCode()) && newIntValue == 3)
              {
                JOptionPane.showMessageDialog(this, res.getString("msgValueOnlyForHUE"));
                return false;
              }
            }
            catch (Exception e)
            {
              ExceptionHandler.handleWithDialog(e, "Error");
              return false;
            }
          }
          // With the ADVANCEDPURCHASING module, only 1 is accepted; the spinner is set back to 1
          // and the entry is rejected.
          if (txtName.getText().equals("USESTOCKROOMLOCATIONAREA") )
          {
            try
            {
              boolean hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
              if (spValue.getIntValue() != 1 && hasAdvancedPurchasing)
              {
                spValue.setIntValue(1);
                JOptionPane.showMessageDialog(this, res.getString("msgUsetStockroomLocationAreaErr"));
                return false;
              }
            }
            catch (Exception e)
            {
              ExceptionHandler.handleWithDialog(e, "Error");
              return false;
            }
          }
          // Values 2 and 3 need the SOILTODELIVERYNOTE module on the shown plant; without it the
          // spinner is reset to 1 and the entry is rejected with a message that depends on the
          // value. The check is skipped when plant is null.
          if ( ("WCPCCHARGESOILWTDEFAULT".equals(txtName.getText())) && (newIntValue == 2 || newIntValue == 3) && plant != null )
          {
            try
            {
              if ( !ProxyAppServer.getInstance().hasModule(plant.getCode(), "SOILTODELIVERYNOTE") )
              {
                spValue.setIntValue(1);
                if (newIntValue == 2)
                  JOptionPane.showMessageDialog(this, res.getString("msgCannotSelectSoilTransferToClean"));
                else
                  JOptionPane.showMessageDialog(this, res.getString("msgCannotSelectSoilTransferToCleanOpt3"));
                return false;
               }
            }
            catch (Exception e)
            {
              ExceptionHandler.handleWithDialog(e, "Error");
              return false;
            }
          }
          
          // Level 4 is accepted when the plant has the PACKINGNOTEBYREFERENCE module or when the
          // CONSIGNMENTDVREFERENCE setting is 1.
          if ("CONSIGNMENTNOTELEVEL".equals(txtName.getText()) && newIntValue == 4)
          {
            boolean hasPackingNoteByReference = true;
            try 
            { 
              hasPackingNoteByReference = ProxyAppServer.getInstance().hasModule(plant.getCode(), "PACKINGNOTEBYREFERENCE"); 
            }
            catch (Exception e) 
            {
              ExceptionHandler.handleWithDialog(e, "Error");
              return false;
            }
            int ssConsigmentDVReference = ProxyAppServer.getInstance().getIntegerSettingValue("CONSIGNMENTDVREFERENCE");
            if (hasPackingNoteByReference || ssConsigmentDVReference == 1)
              return true;
  
            JOptionPane.showMessageDialog(this, res.getString("msgCannotSelectConsignmentNoteOnCustRefLvl"));
            return false;
          }
          
          return true;
         }   
         JOptionPane.showMessageDialog(this, res.getString("msgWrong_value_Should_be") + minLength
             + ", " + maxLength);
         return false;

       case 'L' :
      	 
         // The cast drops the fraction; for example, 12.7 is checked as 12 and -0.5 as 0, which
         // passes the 0 lower bound.
         long newValue = (long) txtRealValue.getValue();
         if (newValue <= maxLongLength && newValue >= minLongLength) 
           return true;
         
         JOptionPane.showMessageDialog(this, res.getString("msgWrong_value_Should_be") + minLongLength
             + ", " + maxLongLength);
         return false;

      case 'S' :
        // A zero bound means no limit on that side; for example, with min 0 and max 10, 11
        // characters fail, and with min 3 and max 0, 2 characters fail while any longer text
        // passes.
        if ((txtStringValue.getText().length() > maxLength && maxLength != 0) ||
            (txtStringValue.getText().length() < minLength && minLength != 0)) 
        {
          JOptionPane.showMessageDialog (this, res.getString("msgWrong_value_Length") 
                          + minLength + res.getString("KEY") + maxLength);
          return false;
        }
        // A null or blank allowedCharacters skips the character test, which is delegated to
        // ABSUtil.isStringIncludedInString.
        if (allowedCharacters != null && !allowedCharacters.trim().equals(""))
          if (!ABSUtil.isStringIncludedInString(txtStringValue.getText(), 
                                                allowedCharacters))
          {
            JOptionPane.showMessageDialog (this, res.getString("msgWrong_allowed") + " " + 
                allowedCharacters + " " + 
                res.getString("msgWrong_allowed1") );
            return false;
          }
        return true;

      // Types not handled above are accepted without checks.
      default :
        return true;
    }
  }

  /**
   * Maps the type character to its localized label, with the Unknown_type text for any other
   * character.
   */
  protected String getTypeDescription(char type) 
  {
    switch (type) 
    {
      case 'B' :
        return res.getString("itemBoolean");
      case 'C' :
        return res.getString("itemCharacter");
      case 'D' :
        return res.getString("itemDate");
      case 'F' :
        return res.getString("itemFloat");
      case 'I' :
        return res.getString("itemInteger");
      case 'L' :
        return res.getString("itemLong");
      case 'S' :
        return res.getString("itemString");
      default :
        return res.getString("Unknown_type");
    }
  }
}
