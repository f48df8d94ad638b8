package obvatia.dal;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Savepoint;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Gives the beans whose methods are annotated with AbsTransactional or AbsServerTransactional
 * their transactions: each such bean is replaced by a proxy that runs the annotated methods in a
 * transaction of the TransactionManager, bound to the current thread (AppServer), with the
 * propagation, commit and exception rules of the annotation.
 */
@Component
public class TransactionHelper implements BeanPostProcessor {

	private static final Logger logger = Logger.getLogger(TransactionHelper.class);

	/** the transaction manager of the application server */
	public TransactionManager getTransMgrInstance() {
		return TransactionManager.getInstance();
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		Class<?> beanClass = AopUtils.getTargetClass(bean);
		if (!isTransactional(beanClass))
			return bean;
		ProxyFactory proxyFactory = new ProxyFactory(bean);
		proxyFactory.setProxyTargetClass(true);
		proxyFactory.addAdvice(new TransactionInterceptor(beanClass));
		Object proxy = proxyFactory.getProxy(beanClass.getClassLoader());
		PROXIES.put(bean, new WeakReference<Object>(proxy));
		return proxy;
	}

	/** the proxy of each transactional bean, by the bean it wraps (a prototype bean has one per instance) */
	private static final Map<Object, WeakReference<Object>> PROXIES = Collections.synchronizedMap(new WeakHashMap<Object, WeakReference<Object>>());

	/** @return the proxy that wraps the bean, null when it has none */
	public static Object getProxy(Object bean) {
		WeakReference<Object> proxy = PROXIES.get(bean);
		return proxy == null ? null : proxy.get();
	}

	private static boolean isTransactional(Class<?> beanClass) {
		if (AnnotationUtils.findAnnotation(beanClass, AbsTransactional.class) != null
				|| AnnotationUtils.findAnnotation(beanClass, AbsServerTransactional.class) != null)
			return true;
		for (Method method : ReflectionUtils.getUniqueDeclaredMethods(beanClass)) {
			if (method.isAnnotationPresent(AbsTransactional.class) || method.isAnnotationPresent(AbsServerTransactional.class))
				return true;
		}
		return false;
	}

	/** @return the transaction bound to the current thread, or null */
	private static Transaction getCurrentTransaction() {
		if (AppServer.getTransactionsNumber() == 0)
			return null;
		return AppServer.getCurrentTransaction();
	}

	/** runs the annotated methods of one bean class in their transactions */
	static final class TransactionInterceptor implements MethodInterceptor {

		private final Class<?> beanClass;

		TransactionInterceptor(Class<?> beanClass) {
			this.beanClass = beanClass;
		}

		@Override
		public Object invoke(MethodInvocation invocation) throws Throwable {
			Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), beanClass);
			AbsTransactional transactional = AnnotationUtils.findAnnotation(method, AbsTransactional.class);
			AbsServerTransactional serverTransactional = AnnotationUtils.findAnnotation(method, AbsServerTransactional.class);
			if (transactional == null && serverTransactional == null && method.getDeclaringClass() != Object.class) {
				transactional = AnnotationUtils.findAnnotation(beanClass, AbsTransactional.class);
				serverTransactional = AnnotationUtils.findAnnotation(beanClass, AbsServerTransactional.class);
			}
			if (transactional == null && serverTransactional == null)
				return invocation.proceed();

			if (transactional == null)
				return runInNewTransaction(invocation, method, serverTransactional.doCommit(), false, true, new Class<?>[0]);

			Transaction current = getCurrentTransaction();
			switch (transactional.propagation()) {
			case SUPPORTS:
				return invocation.proceed();
			case REQUIRED:
				if (current != null)
					return invocation.proceed();
				break;
			case NESTED:
				if (current != null)
					return runInSavepoint(invocation);
				break;
			case REQUIRES_NEW:
			default:
				break;
			}
			return runInNewTransaction(invocation, method, transactional.doCommit(), transactional.batchMode(), false,
					transactional.throwToCaller());
		}

		private Object runInNewTransaction(MethodInvocation invocation, Method method, boolean doCommit, boolean batchMode,
				boolean serverTransaction, Class<?>[] throwToCaller) throws Throwable {
			TransactionManager transactionManager = batchMode ? TransactionManager.getInstance("BATCH") : TransactionManager.getInstance();
			String callerClass = beanClass.getSimpleName();
			Session session = serverTransaction ? null : getSession();
			Transaction transaction = session == null ? transactionManager.getServerTransaction(callerClass, method.getName())
					: transactionManager.getTransaction(session, callerClass, method.getName());
			AppServer.startNestedTransaction(transaction);
			try {
				Object result = invocation.proceed();
				if (doCommit)
					Transaction.commit();
				return result;
			} catch (Throwable ex) {
				try {
					Transaction.rollback();
				} catch (Exception rollbackEx) {
					logger.error("Rollback failed after " + ex, rollbackEx);
				}
				throw toCaller(ex, throwToCaller);
			} finally {
				AppServer.endNestedTransaction();
				transactionManager.releaseTransaction(transaction);
			}
		}

		/** joins the current transaction; a failure undoes only the work of this method */
		private Object runInSavepoint(MethodInvocation invocation) throws Throwable {
			Connection connection = Transaction.getConnection();
			Savepoint savepoint = connection.setSavepoint();
			try {
				return invocation.proceed();
			} catch (Throwable ex) {
				connection.rollback(savepoint);
				throw ex;
			}
		}

		private static Session getSession() {
			try {
				return AppServer.getCurrentSession();
			} catch (NoSuchElementException e) {
				return null;
			}
		}

		/**
		 * The exceptions named in throwToCaller reach the caller as they are; the others go through
		 * the exception handler, which logs them and hands on a ServerArchipelException.
		 */
		private static Throwable toCaller(Throwable ex, Class<?>[] throwToCaller) {
			for (Class<?> type : throwToCaller) {
				if (type.isInstance(ex))
					return ex;
			}
			try {
				ExceptionHandlerServer.handle(ex);
			} catch (Exception handled) {
				return handled;
			}
			return ex;
		}
	}
}
