/*
 * A text field that upper-cases each insertion and keeps it only if it is exactly one of the
 * letters B, D or P, silently dropping any other text.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSStringTextField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class CustomerDeliveryTextField extends JABSStringTextField {
    
    public CustomerDeliveryTextField() {
        addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        	}
        });
    }

    @Override
    protected Document createDefaultModel() {
        return new NewDocument();
    }

    class NewDocument extends StringDocument {
    	
        NewDocument() {
        	super();
        }

        public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
        	// Upper-casing first lets lowercase b, d and p through. A multi-character insert is
        	// checked as a whole, so pasting "bd" becomes "BD", matches none of the three letters
        	// and is dropped entirely.
        	s = s.toUpperCase();
        	if (!(s.equals("B") || s.equals("D") || s.equals("P"))) {
        		return;
        	}
            super.insertString(offset, s, attributeSet);
        }
    }
}
