package obvatia.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A call of a method of a remote interface: the interface, the method (sent as its name and
 * parameter types, since Method is not serializable), the arguments and the UUID of the caller's
 * session.
 */
public class RemoteInvocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<?> targetInterface;
	private final String methodName;
	private final Class<?>[] parameterTypes;
	private final List<Object> arguments;
	private final String sessionUUID;
	private transient Method localMethod;

	public RemoteInvocation(Class<?> targetInterface, Method method, Object[] args, String sessionUUID) {
		this.targetInterface = targetInterface;
		this.methodName = method.getName();
		this.parameterTypes = method.getParameterTypes();
		this.arguments = args == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(args));
		this.sessionUUID = sessionUUID;
		this.localMethod = method;
	}

	public Class<?> getTargetInterface() {
		return targetInterface;
	}

	/**
	 * The method of the target interface, looked up again after the invocation has been sent.
	 */
	public Method getLocalMethod() {
		if (localMethod == null) {
			try {
				localMethod = targetInterface.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("No method " + methodName + " in " + targetInterface.getName(), e);
			}
		}
		return localMethod;
	}

	public List<Object> getArguments() {
		return arguments;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	@Override
	public String toString() {
		return targetInterface.getSimpleName() + "." + methodName + " " + arguments;
	}
}
