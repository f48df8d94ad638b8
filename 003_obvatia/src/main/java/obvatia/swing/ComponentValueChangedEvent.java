package obvatia.swing;

/**
 * The new value of a component marked {@link ChangeAwareComponent}, under its component name.
 */
public class ComponentValueChangedEvent {

	private String componentName;
	private Object newValue;
	/** true while the user is still editing the value */
	private boolean temporary;

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}
}
