package obvatia.bl;

/**
 * An object that can be switched active or inactive.
 */
public interface IPOActive {

	boolean isActive();
}
