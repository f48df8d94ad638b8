package obvatia.forms.ts;

import obvatia.forms.ts.components.JABSTSButton;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Utility class for AbsTimeStationTS.
 * 
 *
 */
public class TSUtils {

  /** The Constant FIELD_PREFERRED_FONT. */
  public static final Font FIELD_PREFERRED_FONT = new Font("Arial", Font.PLAIN, 30);

  /** The Constant LABEL_PREFFERED_FONT. */
  public static final Font LABEL_PREFFERED_FONT = new Font("Arial", Font.PLAIN, 25);
  
  /** The Constant ABS_LOGO_PATH. */
  public static final String ABS_LOGO_PATH = "/obvatia/icons/NewLook/abslogo.png";
  
  /** The Constant DECREASE_ICON_PATH. */
  public static final String DECREASE_ICON_PATH = "/obvatia/icons/NewLook/MoveLeftBig.gif";
	
  /** The Constant INCREASE_ICON_PATH. */
  public static final String INCREASE_ICON_PATH = "/obvatia/icons/NewLook/MoveRightBig.gif";

  /**
   * Prevents instantiation.
   */
  private TSUtils() {
    throw new AssertionError();
  }

  /**
   * Returns the option index (0, 1 or 2) of the pressed button, or -1 when the dialog is closed
   * without a choice.
   */
  public static int showMessageBoxForTS(String strMessage, String button1String, String button2String, String button3String,
      Icon icon1, Icon icon2, Icon icon3, JComponent parent) {
    // The current look and feel values are saved here so they can be put back once the modal
    // dialog closes.
    FontUIResource initialFont = (FontUIResource) UIManager.get("OptionPane.messageFont");
    Color initialColor = (Color) UIManager.get("OptionPane.background");
    Color initialPanelColor = (Color) UIManager.get("Panel.background");

    UIManager.put("OptionPane.messageFont", new FontUIResource(new Font("Arial", Font.PLAIN, 24)));
    UIManager.put("OptionPane.background", ABSStyleProperties.NEW_YELLOW_COLOR);
    // Panel.background is reset to its own earlier value afterwards.
    UIManager.put("Panel.background", ABSStyleProperties.NEW_YELLOW_COLOR);
    
    // A null third label selects the two-button layout, so buttonPanel has only components 0 and
    // 1.
    JOptionPane theOptionPane = new JOptionPane(strMessage, JOptionPane.ERROR_MESSAGE,
        button3String == null ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION);

    // Component 1 of the option pane is taken to be its button panel; the casts depend on this
    // layout.
    JPanel buttonPanel = (JPanel) theOptionPane.getComponent(1);

    setButtonProperties(button1String, (JButton) buttonPanel.getComponent(0), icon1);
    setButtonProperties(button2String, (JButton) buttonPanel.getComponent(1), icon2);

    if (button3String != null) {
      setButtonProperties(button3String, (JButton) buttonPanel.getComponent(2), icon3);
    }

    JDialog theDialog = theOptionPane.createDialog(parent, null);
    // Blocks until the modal dialog closes, so the UIManager values are restored only after the
    // user answers.
    theDialog.setVisible(true);

    UIManager.put("OptionPane.messageFont", initialFont);
    UIManager.put("OptionPane.background", initialColor);
    UIManager.put("Panel.background", initialPanelColor);
    
    // Closing the dialog leaves the value null, which is reported as -1.
    return theOptionPane.getValue() == null ? -1 : (int) theOptionPane.getValue();
  }


  private static void setButtonProperties(String buttonString, JButton button, Icon defaultIcon) {
    button.setText(buttonString);
    button.setFont(new Font("Arial", Font.PLAIN, 24));
    button.setPreferredSize(new Dimension(300, 50));
    if (defaultIcon != null) {
      button.setIcon(defaultIcon);
    }
    button.validate();
  }

  /**
   * Shows an error message box for time station client.
   * 
   * @param parentComponent -
   * @param message -
   */
  public static void showErrorMessageForTS(Component parentComponent, String message) {
    FontUIResource initialFont = (FontUIResource) UIManager.get("OptionPane.messageFont");

    UIManager.put("OptionPane.messageFont", new FontUIResource(new Font("Arial", Font.PLAIN, 24)));
    JOptionPane optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);

    JPanel buttonsPanel = (JPanel) optionPane.getComponent(1);
    JButton btnOk = (JButton) buttonsPanel.getComponent(0);
    btnOk.setFont(new Font("Arial", Font.PLAIN, 24));
    btnOk.setPreferredSize(new Dimension(100, 50));

    optionPane.createDialog(parentComponent, null).setVisible(true);

    UIManager.put("OptionPane.messageFont", initialFont);
  }

  /**
   * Split label in rows. Used for Button label in TS Clients
   * 
   * @param label - actual label
   * @return new label splitted in two rows
   */
  public static String splitLabelInTwoRows(String label) {
    // Example: "Print packing note" gives "<center>Print</center><center>packing note </center>",
    // with a trailing space. A label with no spaces gives an empty second row.
    String[] arr = label.split(" ");
    StringBuilder sb = new StringBuilder();
    sb.append("<center>" + arr[0] + "</center>");
    sb.append("<center>");

    for (int i = 1; i < arr.length; i++) {
      sb.append(arr[i] + " ");
    }
    sb.append("</center>");

    return sb.toString();
  }


  /**
   * Gets the standard TS client button.
   * 
   * @param text - the text
   * @param icon - the icon
   * @return the standard TS client button
   */
  public static JABSButton getStandardTSClientButton(String text, ImageIcon icon) {
    JABSButton button = new JABSButton(text);
    button.setPreferredSize(JABSTSButton.BUTTON_PREFERRED_SIZE);
    button.setFont(new Font("Arial", Font.PLAIN, 30));
    if (icon != null) {
      button.setIcon(icon);
      button.setHorizontalTextPosition(SwingConstants.RIGHT);
    }
    return button;
  }

  /**
   * Drop button width to the preferred value from the icon and text.
   * 
   * @param button - the button to resize
   */
  public static void resizeButtonWidth(JButton button) {
    // Saving button size
    Dimension defaultPreferredSize = button.getPreferredSize();
    // Clearing the preferred size makes the button compute it again from its icon and text.
    button.setPreferredSize(null);
    // Get preferred size based on icon and text
    Dimension dimension = button.getPreferredSize();
    // Only the width changes; the height kept from before the reset is put back.
    dimension.height = defaultPreferredSize.height;
    button.setPreferredSize(dimension);
  }
}
