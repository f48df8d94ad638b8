package obvatia.bl;

import org.springframework.context.ApplicationContext;

/**
 * Holds the Spring application context of the application server, through which managers,
 * services, persistence delegates and processes are looked up.
 */
public class Main {

	private static ApplicationContext context;

	private Main() {
	}

	public static void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * @throws IllegalStateException when no context was set
	 */
	public static <T> T getBean(Class<T> beanClass) {
		if (context == null)
			throw new IllegalStateException("Application context not started");
		return context.getBean(beanClass);
	}
}
