package obvatia.forms.plant;

/**
 * Decides whether a component may be enabled: the component is enabled only when its caller asks
 * for it and this delegate allows it.
 */
public interface IAbsComponentEnable {

	/** @return whether the component may be enabled now */
	boolean shouldEnable();
}
