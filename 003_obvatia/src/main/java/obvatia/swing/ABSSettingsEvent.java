package obvatia.swing;

import java.util.EventObject;

/**
 * A change of one of the client's user settings; the type tells which one.
 */
public class ABSSettingsEvent extends EventObject {

	public static final int TOOLBAR_TEXT = 1;
	public static final int BIG_ICONS = 2;
	public static final int SHOW_AS_GRID = 3;
	public static final int FIELD_HELP = 4;
	public static final int DIALOG_CODE = 5;
	public static final int SIDEBAR = 6;
	public static final int COUNTER = 7;
	public static final int CHUNK_SIZE = 8;

	private final int type;

	public ABSSettingsEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
