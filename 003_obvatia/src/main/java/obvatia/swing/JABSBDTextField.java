/*
 * A one-character uppercase text field that accepts only B, D, P or ?; any other input beeps and
 * is dropped.
 */
package obvatia.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class JABSBDTextField extends JABSStringTextField {

  public JABSBDTextField() {
    super();
    setNoOfChars(1);
    setUppercase(true);
  }

  // override
  protected Document createDefaultModel() {
    return new NewDocument();
  }

  private class NewDocument extends JABSStringTextField.StringDocument {

    private NewDocument() {
      super();
    }

    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
      text = text.toUpperCase();
      // The whole inserted text is compared, so multi-character pastes are rejected, even ones
      // made only of allowed letters.
      if (!text.equals("B") && !text.equals("D") && !text.equals("P") && !text.equals("?")) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      super.insertString(offs, text, attributes);
    }
  }
}
