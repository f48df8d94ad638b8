package obvatia.swing.button;

/**
 * Empty {@link ChangeColorListener} to extend.
 */
public class ChangeColorAdapter implements ChangeColorListener {

	public void colorChanged() {
	}
}
