package obvatia.bl;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.util.ABSResourceBundle;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Base of the business services (the beans the managers hand their work to). Their
 * persistence delegates, services and other managers are injected by
 * obvatia.spring.DependencyInjector; their transactions come from the AbsTransactional
 * annotations of their methods.
 */
public abstract class GenericService {

	public static final String BUNDLE_NAME = "ServerMessages_Res";

	protected final Logger logger = Logger.getLogger(getClass());

	/** the session bound to the current thread */
	protected Session getSession() {
		return AppServer.getCurrentSession();
	}

	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		Session session = getSession();
		return ABSResourceBundle.getBundle(bundleName, session == null ? Locale.getDefault() : session.getLocale());
	}
}
