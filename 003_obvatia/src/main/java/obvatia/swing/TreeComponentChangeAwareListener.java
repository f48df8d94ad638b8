package obvatia.swing;

/**
 * Told when the value of a component marked {@link ChangeAwareComponent} changes.
 */
public interface TreeComponentChangeAwareListener {

	void componentValueChanged(ComponentValueChangedEvent evt);
}
