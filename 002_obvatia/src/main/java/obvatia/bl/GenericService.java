package obvatia.bl;

/**
 * Base of the business services (the beans the managers hand their work to). Their
 * persistence delegates, services and other managers are injected by
 * obvatia.spring.DependencyInjector; their transactions come from the AbsTransactional
 * annotations of their methods. Like the managers they reach any persistent object through
 * the generic* methods of GenericManager.
 */
public abstract class GenericService extends GenericManager {
}
