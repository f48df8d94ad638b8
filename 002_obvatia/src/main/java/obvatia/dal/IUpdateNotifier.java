package obvatia.dal;

/**
 * Told by the connection of a transaction each time a statement changed data.
 */
public interface IUpdateNotifier {

	void updateExecuted();
}
