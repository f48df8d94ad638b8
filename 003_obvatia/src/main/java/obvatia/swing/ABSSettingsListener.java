package obvatia.swing;

import java.util.EventListener;

/**
 * Told when a user setting of the client changes (see {@link ABSSettingsEvent} for the types).
 */
public interface ABSSettingsListener extends EventListener {

	void settingChanged(ABSSettingsEvent ev);
}
