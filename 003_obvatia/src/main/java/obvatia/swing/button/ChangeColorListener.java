package obvatia.swing.button;

import java.util.EventListener;

/**
 * Told when the colour of a {@link JABSColorChooserButton} changes.
 */
public interface ChangeColorListener extends EventListener {

	void colorChanged();
}
