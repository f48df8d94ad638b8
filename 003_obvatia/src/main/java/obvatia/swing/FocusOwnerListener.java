package obvatia.swing;

import java.awt.Component;
import java.util.EventListener;

/**
 * Told when the keyboard focus moves to another component.
 */
public interface FocusOwnerListener extends EventListener {

	void focusOwnerChanged(Component oldFocusOwner, Component newFocusOwner);
}
