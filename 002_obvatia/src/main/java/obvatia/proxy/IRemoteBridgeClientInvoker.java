package obvatia.proxy;

/**
 * The client side of the remote bridge: hands an invocation on to a bridge and returns its result.
 */
public interface IRemoteBridgeClientInvoker {

	RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception;
}
