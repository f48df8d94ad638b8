package obvatia.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Invocation handler of a java.lang.reflect.Proxy for a remote interface: every call becomes a
 * RemoteInvocation that the invoker sends over the remote bridge; the result is returned or its
 * exception rethrown, and the caller's persistent object arguments take the IDs and timestamps that
 * the call stored. Calls of Object's own methods are answered locally.
 */
public class RemoteBridgeProxy implements InvocationHandler {

	private final Class<?> targetInterface;
	private final IRemoteBridgeClientInvoker invoker;
	private final String sessionUUID;

	public RemoteBridgeProxy(Class<?> targetInterface, IRemoteBridgeClientInvoker invoker) {
		this(targetInterface, invoker, null);
	}

	public RemoteBridgeProxy(Class<?> targetInterface, IRemoteBridgeClientInvoker invoker, String sessionUUID) {
		this.targetInterface = targetInterface;
		this.invoker = invoker;
		this.sessionUUID = sessionUUID;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return "Proxy of " + targetInterface.getName();
			}
		}
		RemoteInvocationResult result = invoker.invoke(new RemoteInvocation(targetInterface, method, args, sessionUUID));
		result.takeBackStored(args);
		return result.recreate();
	}
}
