package obvatia.swing.table;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * RBGroupDataModel.
 * 
 * Manages data for a RBGroup table cell renderer and editor.
 *
 */
public class RBGroupDataModel {

	private int		selectedValue; 
	private int[]	optionValue;
	private String[] optionText;
		
	/** 
	 * Constructs a RBGroup model with noOfOptions options.
	 * use the setOption method to set each option.
	 * 
	 * @param noOfOptions the number of options to set
	 */
	public RBGroupDataModel(int noOfOptions) {
		// Options start with value 0 and null text until setOption is called; a selected value of
		// 0 therefore matches every unset option.
		super();
		optionValue = new int[noOfOptions];
		optionText = new String[noOfOptions];
	}

	/**
	 * Copy constructor; the arrays are cloned so the copy can be changed without touching the
	 * source, but listeners are not copied.
	 */
	public RBGroupDataModel(RBGroupDataModel model) {
		super();
		selectedValue = model.selectedValue;
		optionValue = (int []) model.optionValue.clone();
		optionText = (String []) model.optionText.clone();
	}

	/** 
	 * Returns the number of options available.
	 * 
	 * @return the number of options available.
	 */
	public int getNoOfOptions() {
		return optionValue.length;
	}

	/**
	 * Gets the value of option at index.
	 * @param index the index of the option to get 
	 * @return the value of the option.
	 */
	public int getOptionValue(int index) {
		return optionValue[index];
	}
	
	/** 
	 * Returns the text associated with option at a given index.
	 * @param index the index of the option to get
	 * @return the text associated with the option. 
	 */
	public String getOptionText (int index) {
		return optionText[index];
	}
	
	/**
	 * Sets the value for an option.
	 * @param index the index of the option to set the value for
	 * @param value the value of the option
	 * @param text the text associated with the option
	 */
	public void setOption(int index, int value, String text) {
		// Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException
		// from the array store below.
		if (index >= optionValue.length)
			throw new IllegalArgumentException("Index "+index+" out of bounds");
		optionValue[index] = value;
		optionText[index] = text;
	}
	
	/**
	 * Gets the value of the selected radio button option in the data model.
	 * @return selected value of the option
	 */
	public int getSelectedValue() {
		return selectedValue;
	}

	/**
	 * Sets the value of the selected radio button option in the data model.
	 * @param selectedValue selected value for the option
	 */
	public void setSelectedValue(int selectedValue) {
		this.selectedValue = selectedValue;
		// Listeners are notified on every call, even when the value is unchanged.
		fireStateChanged();
	}
	
	//
	// add support for the ChangeEvents.
	//
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * One event instance is created on first use and reused, since its only state is the source.
	 */
	protected transient ChangeEvent changeEvent;
	
	public void addChangeListener(ChangeListener l) {
		if (null == l)
			return;	
		listenerList.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		if (null == l)
			return;	
		listenerList.remove(ChangeListener.class, l);
	}
	
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ChangeListener.class) {
				// Lazily create the event:
				if (null == changeEvent)
					changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}
	
	/**
	 * Builds read-only HTML radio inputs with the selected option in bold; for two options, value
	 * 1 "A" selected and value 2 "B", it gives a checked input "<b>A</b>" then three spaces and an
	 * unchecked "B". Null text appears as "null".
	 */
	public String toString() {
		String s = null;
		try {
			if (optionText != null) {
				s = "";
				for (int i=0; i<optionText.length; i++) {
					s +=
						"<input type=\"radio\" value="+optionValue[i]+
						" disabled=\"disabled\""+
						(optionValue[i] == selectedValue?" checked=\"checked\"":"")+"/> "+
						(optionValue[i] == selectedValue?
								"<b>"+optionText[i]+"</b>":
									optionText[i])+" "+
									(i == optionText.length-1?"":"   ");
				}
			} else {
				s = null;
			}
		} catch (IndexOutOfBoundsException iobe) {
			s = null;
		}
		return (s == null ? "" : s); 
	}
}
