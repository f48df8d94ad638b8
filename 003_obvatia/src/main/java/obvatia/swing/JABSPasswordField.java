/*
 * A password field that can show placeholder text while empty. When marked not-null, an empty
 * field shows notNullText unmasked in notNullColor, and focusing it clears that placeholder. Keys
 * the field accepts set a changed flag and fire a "text" property change. setText resets the flag,
 * and clearField sets it. Typing stops at noOfChars, and Ctrl+V is blocked.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JABSPasswordField extends JPasswordField implements ABSDataEntryField {


    private Color notNullColor = null;
    private String notNullText = null;
    protected boolean notFilled = false;
    private boolean isNotNull = false;
    protected int noOfChars = 0;

    protected String fieldName;
    protected String helpText;
    protected boolean focusGained = false;
    protected boolean focusProblem = false;
    /**
     * Captured when the field is initialised; setEnabled(true) restores it.
     */
    Color bgColor = this.getBackground();
    Color fgColor = this.getForeground();
    
    private boolean somethingChanged; // field content changed (anything)
    
    public JABSPasswordField()
    {
        // Disabled text keeps the normal foreground colour so it stays readable.
        setDisabledTextColor(fgColor);
		
        setNotNullColor(UIManager.getColor("ABSDataEntryField.notNullColor"));
        setNotNullText(UIManager.getString("ABSDataEntryField.notNullText"));

        setMargin(new Insets(0, 3, 0, 0));

	// The "text" event uses dummy old and new values only to tell listeners an edit happened;
	// isKeyValid also marks the field changed.
	addKeyListener(new KeyAdapter()
	{
		public void keyPressed(KeyEvent e)
		{
			if (isKeyValid(e))
		        firePropertyChange("text",null,"something");
		}
	});
	
	somethingChanged = false;
    }
    
    /**
     * An empty or null value on a not-null field shows the placeholder unmasked and returns early,
     * before the changed flag is touched. Text equal to the placeholder is shown unmasked, and
     * anything else is masked with '*'. The flag is reset at the end, so loaded values do not
     * count as user edits.
     */
    public void setText(String s)
    {
        if (isNotNull())
        {
            if (s == null || s.equals(""))
            {
                setForeground(notNullColor);
                setEchoChar((char) 0);

                super.setText(notNullText);
                notFilled = true;
                return;
            }
            if (!s.equals(getNotNullText()))
                setForeground(Color.black);
        } //end if isNotNull

        if (s != null && s.equals(getNotNullText()))
            setEchoChar((char) 0);
        else setEchoChar('*');

        super.setText(s);
        setCaretPosition(0);
		setPwdChanged(false);
    } //end setText
    
    public void setPwdChanged (boolean b)
    {
	    somethingChanged = b;
    }
    
    public boolean isPwdChanged()
    {
	    return somethingChanged;
    }

    /**
     * Reads the document characters, so a shown placeholder is returned as text; isFilled is the
     * check that excludes it.
     */
    public String getText()
    {
        return new String(getPassword());
    }

    public void setNotNull(boolean isNull)
    {
	if (isNotNull != isNull )
        isNotNull = isNull;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getFieldName()
    {
        return fieldName;
    }
    
    public void setNotNullColor(Color notNullColor)
    {
        this.notNullColor = notNullColor;
    }
    
    public Color getNotNullColor()
    {
        return notNullColor;
    }
    
    public void setNotNullText(String notNullText)
    {
        this.notNullText = notNullText;
    }
    
    public String getNotNullText()
    {
        return notNullText;
    }
    
    public boolean isNotNull()
    {
        return isNotNull;
    }

    /**
     * Filled means the trimmed content is neither empty nor the placeholder; "   " gives false.
     */
    public boolean isFilled()
    {
        String text = new String(getPassword());
        text = text.trim();
        if (!text.equals(getNotNullText()) && !text.equals(""))
            return true;
        else return false;    
    }
    
    public void setNoOfChars(int maxLength)
    {
        noOfChars = maxLength;
    }
    
    public int getNoOfChars()
    {
        return noOfChars;
    }
    
    public void setABSToolTipText(String toolTip)
    {
        helpText = toolTip;
    }
    
    public String getABSToolTipText()
    {
        return helpText;
    }
	
    /**
     * On focus loss, an unfilled not-null field gets its placeholder back through setText(null).
     * On focus gain, the placeholder is removed and everything is selected before the normal focus
     * handling runs.
     */
    protected void processFocusEvent(FocusEvent e)
    {
        switch (e.getID())
        {
            case FocusEvent.FOCUS_LOST:
            {
                // field or object you leave
                if (isNotNull() && !isFilled())
                {
                    setForeground(notNullColor);
                    setEchoChar((char) 0);
                    setText(null);
                }
                break;
            }

            case FocusEvent.FOCUS_GAINED:
            {
                // field or object you enter
                if (!isFilled() && isNotNull()) 
                {
                    setForeground(Color.black); 
                    setEchoChar('*');
                    // super.setText skips the override, so the placeholder branch is not triggered
                    // again and the '*' echo set above stays.
                    super.setText("");
                }
                selectAll();
                break;
            }
        }
        super.processFocusEvent(e);
    }
    
    /**
     * Ctrl+V is refused before any binding runs.
     */
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        // If control-v, then do nothing!
        if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V)
            return false;

        // if restricted to noOfChars and maximum is reached for the field, mark getting out of loop
		String selectedText = getSelectedText();
		// At the length limit with nothing selected, no character is typed in; with a selection the
		// key may go through to replace it.
		if (noOfChars > 0 && e.getID() == KeyEvent.KEY_TYPED && !Character.isISOControl(e.getKeyChar())
				&& getPassword().length == noOfChars && (getPassword().length - (selectedText == null ? 0 : selectedText.length())) > noOfChars-1)
		{
			return false;
		}
        
        boolean retVal = super.processKeyBinding(ks, e, condition, pressed);
        
        int code = e.getKeyCode();
        
        // Delete always fires a text change and reports itself handled, whatever the binding
        // returned.
        if (code == KeyEvent.VK_DELETE)
        {
	   firePropertyChange("text",null,"something");
	   return true;
        }
        else 
           return retVal;
    }
    
    /**
     * The order matters: action keys and Ctrl+V are refused, Backspace is accepted and marks a
     * change, Escape, Enter and Tab are refused, and every other key goes to the document's length
     * check.
     */
    public boolean isKeyValid(KeyEvent e)
    {
        // invalid if actionkey, control-v
        if (e.isActionKey())
            return false;

        if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V)
            return false;
        
        // accept backspace
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            setPwdChanged(true);
            return true;    
        }

        // reject escape, enter and tab
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            return false;
        
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            return false;

        if (e.getKeyCode() == KeyEvent.VK_TAB)
            return false;

        // The cast holds while the document comes from createDefaultModel; a document of another
        // type set later would throw ClassCastException.
        MyDocument doc = (MyDocument) getDocument();            
        boolean b = doc.isKeyValid(e);   
	// A key accepted by the document check sets the changed flag; a rejected key leaves it as is.
	if (b)
		setPwdChanged(true);
	return b;
    }
    
    public String getCurrentText()
    {
        return new String(getPassword());
    }
    
    protected Document createDefaultModel()
    {
        return new MyDocument();
    }
    
    protected class MyDocument extends PlainDocument
    {
        protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng)
        {
            super.postRemoveUpdate(chng);
            if (isNotNull() && getCurrentText().equals(""))
                return;
        }
        
        /**
         * A noOfChars of 0 or less means no limit; otherwise a key is refused once the length
         * reaches it.
         */
        public boolean isKeyValid(KeyEvent e)
        {
            if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V)
                return false;

            // wrapping JTextField length with object length
            if (getNoOfChars() > 0 && this.getLength() >= getNoOfChars())
				return false;
            
            return true;
        }
    }

	/**
	 * The flag is set after setText, because setText resets it; on a not-null field the
	 * placeholder appears.
	 */
	public void clearField()
	{
		setText("");
		setPwdChanged(true);
	}

	/**
	 * A disabled field gets a lighter shade of the ScrollBar.foreground UI colour; enabling it
	 * restores the background captured at creation.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (!enabled)
			setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
		else
			setBackground(bgColor);
	}

	@Override
	public void actionDestroy()
	{
		
	}

}
