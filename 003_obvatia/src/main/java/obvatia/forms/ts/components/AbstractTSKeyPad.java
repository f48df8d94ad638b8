package obvatia.forms.ts.components;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Abstract keypad panel for abstimestation client.It needs a JTextField to
 * connect (setInputTextField).It adds actionListener to button automaticaly.
 * 
 * 
 */
public abstract class AbstractTSKeyPad extends ABSGridBagPanel
    implements ActionListener {

  protected ABSGridBagPanel keypad;

  // control buttons
  protected JABSButton btnBkSpace;
  protected JABSButton btnEnter;

  protected ABSResourceBundle res;

  private JTextField inputTextField;

  private String strValue;

  private List<ActionListener> listeners;

  /**
   * init must run before addKeypad because initializeKeyPad in subclasses can use res and
   * configureButton.
   */
  public AbstractTSKeyPad() {
    super();
    init();
    addKeypad();
  }

  /**
   * init objects
   */
  private void init() {
    res = ABSResourceBundle.getBundle("SelectionDialogTS_Res");

    keypad = new ABSGridBagPanel();

    listeners = new ArrayList<>();
    strValue = "";

    btnBkSpace = new JABSTSButton();
    configureButton(btnBkSpace, "btnBkSpace");

    btnEnter = new JABSTSButton();
    configureButton(btnEnter, "btnEnter");
  }

  /**
   * Builds the keypad and adds it to the panel.
   */
  private void addKeypad() {
    initializeKeyPad();
    // addKeypad calls initializeKeyPad first, so subclasses fill keypad before it is added to this
    // panel.
    addFilledComponent(keypad, 2, 1, 2, 1, 2);
  }

  /**
   * inner charbuttons added here
   */
  abstract void initializeKeyPad();

  public void setInputTextField(JTextField input) {
    inputTextField = input;
    if (input == null) {
      return;
    }
    // The field is read-only so it can change only through the keypad; strValue starts from its
    // current text.
    inputTextField.setEditable(false);
    inputTextField.setEnabled(true);
    strValue = inputTextField.getText();
    if (strValue == null) {
      strValue = "";
    }
    inputTextField.requestFocus();
    requestFocus();
  }

  /**
   * Registers a listener notified when the enter button is pressed.
   * 
   * @param al the listener
   */
  public void addActionListener(ActionListener al) {
    listeners.add(al);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Key presses are ignored until a field is connected and enabled.
    if (e.getSource() instanceof JABSButton && inputTextField != null
        && inputTextField.isEnabled()) {
      // Buttons are dispatched by their name, so every button must have gone through
      // configureButton.
      switch (((JABSButton)e.getSource()).getName()) {
      case "btnEnter":            
        pressedEnterBtn(e);
        break;

      case "btnBkSpace":
        pressedBackSpaceBtn();
        break;
        
      case "btnSpace":
        pressedSpaceBtn();
        break;
      default:
        // Any button without a control name adds its text as a character.
        pressedCharBtn(e); 
          break;
      }
    }
  }

  /**
   * default press of charButtons
   * 
   * @param e actionevent
   */
  private void pressedCharBtn(ActionEvent e) {
    JABSButton btnChar = (JABSButton) e.getSource();
    // If the field was cleared from outside, the buffer starts again rather than bringing back old
    // text.
    if (inputTextField.getText().equals("")) {
      strValue = "";
    }
    strValue = strValue + btnChar.getText();
    inputTextField.setText(strValue);
    requestFocus();
  }
  
  private void pressedSpaceBtn() {
    if (inputTextField.getText().equals("")) {
      strValue = "";
    }
    strValue = strValue +  " ";
    inputTextField.setText(strValue);
    requestFocus();
  }

  /**
   * default press of backspaceButton. Removes the last char
   */
  private void pressedBackSpaceBtn() {
    if (inputTextField.getText().equals("")) {
      strValue = "";
    }
    // Does nothing on an empty buffer, so pressing it repeatedly is harmless.
    if (strValue.length() > 0) {
      strValue = strValue.substring(0, strValue.length() - 1);
      inputTextField.setText(strValue);
      requestFocus();
    }
  }

  /**
   * inform the registered listeners
   * 
   * @param e
   */
  private void pressedEnterBtn(ActionEvent e) {
    // Enter only notifies listeners and leaves the buffer unchanged.
    for (ActionListener l : listeners) {
      l.actionPerformed(e);
    }
  }

  /**
   * sets some properties for button
   * 
   * @param btnChar
   * @param name
   */
  protected void configureButton(JABSButton btnChar, String name) {
    btnChar.setName(name);
    btnChar.setFocusPainted(false);
    // The buttons never take focus, so focus remains where the keypad put it.
    btnChar.setFocusable(false);
    btnChar.addActionListener(this);
  }

  public void actionDestroy() {
    if (btnBkSpace != null) {
      btnBkSpace.actionDestroy();
    }
    if (listeners != null) {
      listeners.clear();
    }
    if (btnEnter != null) {
      btnEnter.actionDestroy();
    }
  }
}
