/*
 * Shows a read-only total computed from other real-number fields, and colors itself by comparing
 * that total with an optional linked field. The summed list holds pairs of a field and a sign
 * string. setRedisplayForControls adds action and focus-lost listeners to each field, so any edit
 * calls refresh. refresh recomputes and stores the total, recolors against the linked field and
 * fires a "text" property change. setRedisplayFor attaches the linked field, whose own edits
 * recolor this field and fire "canclosesettlement". If that linked field is itself a sum field,
 * its "text" events reach propertyChange and trigger refresh, so sum fields can be chained.
 * actionDestroy removes the listeners and destroys each summed field.
 */
package obvatia.swing;

import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

public class JABSSumField extends JABSRealTextField implements PropertyChangeListener
{
	/**
	 * Field whose value the total is compared with; null until setRedisplayFor is called, and
	 * while null refresh leaves the colors unchanged.
	 */
	JABSRealTextField linkedField;
	
	/**
	 * Entries alternate a JABSRealTextField and a sign String, so the size must be even: each loop
	 * calls next twice per pass, and an odd size makes the second next throw
	 * NoSuchElementException.
	 */
	ArrayList fieldsToSum;
	
	/**
	 * Kept as fields so actionDestroy removes exactly the listener instances that were added.
	 */
	ActionListener actionListener;
	FocusAdapter focusAdapter;
	
	public JABSSumField(int columns,int decimals,ArrayList fieldsToSum)
	{
		super(columns,decimals);
		setRedisplayForControls(fieldsToSum);
	}
	
	public JABSSumField(ArrayList fieldsToSum)
	{
		setRedisplayForControls(fieldsToSum);
	}

	/**
	 * A null list returns before any listener is created, and refresh and actionDestroy then
	 * return early as well.
	 */
	public void setRedisplayForControls(ArrayList fields)
	{
		fieldsToSum = fields;
	
		if (fieldsToSum == null)
			return;
		
		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		};
	
		focusAdapter = new FocusAdapter(){
			public void focusLost(FocusEvent e)
			{
				refresh();
			}
		};
		
		// the list alternates field and sign entries; skip the sign
		JABSRealTextField txtRealTextField;
		for ( Iterator it = fieldsToSum.iterator(); it.hasNext(); )
		{
			txtRealTextField = (JABSRealTextField) it.next();
			txtRealTextField.addActionListener(actionListener);
			txtRealTextField.addFocusListener(focusAdapter);
			it.next();
		}
	}
	
	public void propertyChange(PropertyChangeEvent ev)
	{
		// Only "text" events trigger a recompute; refresh fires "text" itself, so a chain of sum
		// fields recomputes from the bottom up.
		if (ev.getPropertyName().equals("text"))
		{
			refresh();
		}
	}
	
	public void actionDestroy()
	{
		super.actionDestroy();
		
		if (fieldsToSum == null)
			return;
		
		JABSRealTextField txtRealTextField;
		for ( Iterator it = fieldsToSum.iterator(); it.hasNext(); )
		{
			txtRealTextField = (JABSRealTextField) it.next();
			txtRealTextField.removeActionListener(actionListener);
			txtRealTextField.removeFocusListener(focusAdapter);
			// The summed fields are destroyed along with this one, so they must not be shared with
			// a form that outlives it.
			txtRealTextField.actionDestroy();
			txtRealTextField = null;
			it.next();
		}
	}
	
	public void refresh()
	{
		if (fieldsToSum == null)
			return;
		
		// The old value is read before setValue so the fired event carries both values.
		double oldVal =  getValue();
		double newVal = 0;
		JABSRealTextField txtRealTextField;
		// Signs apply left to right with no precedence. For a=10 "+", b=3 "-", c=2 "*": 0+10=10,
		// 10-3=7, 7*2=14. A leading "*" multiplies 0, and any other sign string skips its field.
		for ( Iterator it = fieldsToSum.iterator(); it.hasNext(); )
		{
			txtRealTextField= (JABSRealTextField) it.next();
			String sign = (String) it.next();
			if (sign.equals("+"))
				newVal += txtRealTextField.getValue();
			else if (sign.equals("-"))
				newVal -= txtRealTextField.getValue();
			else if (sign.equals("*"))
				newVal *= txtRealTextField.getValue();
		}

		// The total is rounded through ABSUtil.round with 6 before it is stored and compared.
		newVal = ABSUtil.round(newVal,6);
		setValue(newVal);
		// The comparison is exact double equality: unequal gives red, equal gives green.
		if (getRedisplayFor() != null)
			if (getRedisplayFor().getValue() != newVal)
				setRedBackground();
			else 
				setGreenBackground();
		
		firePropertyChange("text",oldVal, newVal);
	}
	
	/**
	 * @return Returns the redisplayFor.
	 */
	public JABSRealTextField getRedisplayFor() 
	{
		return linkedField;
	}
	
	private void setRedBackground()
	{
		bgColor = ABSStyleProperties.NEW_RED_COLOR;
		fgColor = Color.white;
		setBackground(bgColor);
		setDisabledTextColor(fgColor);
		setForeground(fgColor);
	}
	
	private void setGreenBackground()
	{
		bgColor = ABSStyleProperties.NEW_GREEN_COLOR;
		fgColor = Color.white;
		setBackground(bgColor);
		setDisabledTextColor(fgColor);
		setForeground(fgColor);
	}

	/**
	 * After the superclass clears the field, the text is also set to empty.
	 */
	public void clearField()
	{
		super.clearField();
		this.setText("");
	}
	
	public void setRedisplayFor(JABSRealTextField txtRealTextField) 
	{
		this.linkedField = txtRealTextField;
		// Each call adds new listeners to the given field; a null argument throws here, after
		// linkedField has already been set.
		txtRealTextField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Events from a disabled linked field leave the colors unchanged.
						if (!(((JABSRealTextField)e.getSource()).isEnabled()))
							return;
							
						
						if (getValue() != ((JABSRealTextField)e.getSource()).getValue())
							setRedBackground();
						else 
							setGreenBackground();
						// Old false and new true always differ, so listeners receive this event on
						// every edit.
						firePropertyChange("canclosesettlement",false,true);
					}
				});
		
		txtRealTextField.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e)
			{
				if (!(((JABSRealTextField)e.getSource()).isEnabled()))
					return;
					
				
				if (getValue() != ((JABSRealTextField)e.getSource()).getValue())
					setRedBackground();
				else 
					setGreenBackground();
				firePropertyChange("canclosesettlement",false,true);
			}
		});
		
		// Only a sum field sends the "text" events that propertyChange handles, so only a sum
		// field gets this registration.
		if (txtRealTextField instanceof JABSSumField)
			txtRealTextField.addPropertyChangeListener(this);
	}
	
	/**
	 * The component is always disabled; passing true only recomputes the total, while false
	 * switches the text to black.
	 */
	public void setEnabled(boolean enabled)
	{
		// the sum itself is never editable
		super.setEnabled(false);
		
		if (enabled)
			refresh();
		
		
		if (!enabled)
		{
			fgColor = Color.black;
			setForeground(fgColor);
			setDisabledTextColor(Color.black);
		}
	}
}
