package obvatia.forms.ts.components;

import obvatia.forms.ts.TSUtils;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel for handling the number of containers during the generation of PackingNote at Inscan.
 * 
 *
 */
public class ContainerTSPanel extends JPanel {

  /** The txtContainers. */
  private JABSNumberTextField txtContainers;

  /** The btnDecreaseContainers panel. */
  private JABSButton btnDecreaseContainers;

  /** The btnIncreaseContainers panel. */
  private JABSButton btnIncreaseContainers;

  /** The min value to set for the txtContainers field. */
  private long minValue;

  /** The max value to set for the txtContainers field. */
  private long maxValue;

  /** The static value to increase the containers' number. */
  private static final int INCREASE = 1;

  /** The static value to decrease the containers' number. */
  private static final int DECREASE = -1;

  /** The selected NO. */
  private long selectedNO;

  /** The check on decrease. */
  private boolean checkOnDecrease = false;

  /** The resource bundle used for getting texts. */
  private ABSResourceBundle res;

  /** The Constant ICON_OK. */
  private static final ImageIcon ICON_OK = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif");

  /** The Constant ICON_CANCEL. */
  private static final ImageIcon ICON_CANCEL =
      ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif");

  /**
   * Instantiates a new container TS panel.
   *
   * @param minValue - the min value
   * @param maxValue - the max value
   */
  public ContainerTSPanel(long minValue, long maxValue) {
    // The range must be set before initialize, because the text field copies minValue and maxValue
    // when it is created.
    super(new FlowLayout(FlowLayout.CENTER, 0, 5));
    setRange(minValue, maxValue);
    initialize();
    addComponents();
    // Starts at minValue, so the decrease button is disabled at first.
    setValue(minValue);
  }

  /**
   * Initializes the components.
   */
  private void initialize() {
    res = ABSResourceBundle.getBundle("GeneratePNInscan_Res");
    btnDecreaseContainers = TSUtils.getStandardTSClientButton("",
        ABSIconProvider.getInstance().getImageIcon(TSUtils.DECREASE_ICON_PATH));
    btnDecreaseContainers.addActionListener(l -> actionChangeContainerNumber(DECREASE));

    btnIncreaseContainers = TSUtils.getStandardTSClientButton("",
        ABSIconProvider.getInstance().getImageIcon(TSUtils.INCREASE_ICON_PATH));
    btnIncreaseContainers.addActionListener(l -> actionChangeContainerNumber(INCREASE));

    initializeContainersTextField();
  }


  /**
   * Inits the containers text field.
   */
  private void initializeContainersTextField() {
    txtContainers = new JABSNumberTextField();
    txtContainers.setPreferredSize(new Dimension(200, 60));
    txtContainers.setFont(TSUtils.FIELD_PREFERRED_FONT);
    txtContainers.setMinValue(minValue);
    txtContainers.setMaxValue(maxValue);
    txtContainers.setHorizontalAlignment(SwingConstants.CENTER);
    txtContainers.setEnabled(false);
  }

  /**
   * Adds the components.
   */
  private void addComponents() {
    add(btnDecreaseContainers);
    add(txtContainers);
    add(btnIncreaseContainers);
  }

  /**
   * Action change container number.
   *
   * @param value - the value to add to the container txtcontainers' value
   */
  private void actionChangeContainerNumber(int value) {
    // A non-zero answer, such as Cancel or -1 from closing the dialog, stops the change.
    if (checkNumberOfContainers(txtContainers.getValue(), txtContainers.getValue() + value) != 0) {
      return;
    }
    // No range check happens here; enableButtons disables each button at its limit so the value
    // cannot pass minValue or maxValue.
    txtContainers.setValue(txtContainers.getValue() + value);
    selectedNO = txtContainers.getValue();
    enableButtons();
  }

  /**
   * Enable buttons.
   */
  private void enableButtons() {
    btnDecreaseContainers.setEnabled(txtContainers.getValue() > minValue);
    btnIncreaseContainers.setEnabled(txtContainers.getValue() < maxValue);
  }

  /**
   * Sets the range.
   *
   * @param minValue - the min value
   * @param maxValue - the max value
   */
  public void setRange(long minValue, long maxValue) {
    // Once the text field exists, its limits and the buttons follow the new range.
    this.minValue = minValue;
    this.maxValue = maxValue;
    if (txtContainers != null) {
      txtContainers.setMinValue(minValue);
      txtContainers.setMaxValue(maxValue);
      enableButtons();
    }
  }

  /**
   * Gets the selected NR of containers.
   *
   * @return the selected NR of containers
   */
  public long getSelectedNrOfContainers() {
    return selectedNO;
  }

  /**
   * Sets the value.
   *
   * @param value - the new value
   */
  public void setValue(long value) {
    txtContainers.setValue(value);
    selectedNO = txtContainers.getValue();
    enableButtons();
  }

  /**
   * Check the new number of set containers value.
   *
   * @param actualValue - the previous value
   * @param newValue - the new value
   * @return the option chosen in the confirmation message, 0 if no confirmation was needed
   */
  public int checkNumberOfContainers(long actualValue, long newValue) {
    // Returns 0 (Ok) when no confirmation is needed.
    int opt = 0;

    // ask for confirmation when decreasing
    if (actualValue > newValue && checkOnDecrease) {
      opt = TSUtils.showMessageBoxForTS(res.getString("msgDecreasedNrOfContainers"), res.getString("btnOk"),
          res.getString("btnCancel"), null, ICON_OK, ICON_CANCEL, null, this);
    }
    // reset the opton
    checkOnDecrease = false;

    return opt;
  }

  /**
   * Sets the check on decrease.
   *
   * @param checkOnDecrease - indicate to show the "Do you really want to decrease the value?" message
   */
  public void setCheckOnDecrease(boolean checkOnDecrease) {

    // It applies only to the next check, which clears it again.
    this.checkOnDecrease = checkOnDecrease;
  }

  /**
   * Dispose buttons.
   */
  public void actionDestroy() {
    if (btnDecreaseContainers != null) {
      btnDecreaseContainers.actionDestroy();
      btnDecreaseContainers = null;
    }

    if (btnIncreaseContainers != null) {
      btnIncreaseContainers.actionDestroy();
      btnIncreaseContainers = null;
    }
  }
}
