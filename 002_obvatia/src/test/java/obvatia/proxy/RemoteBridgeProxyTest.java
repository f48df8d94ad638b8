/*
 * Drives RemoteBridgeProxy through a JDK dynamic proxy, with WireInvoker playing the server end.
 * Each call on the proxy reaches WireInvoker as a RemoteInvocation, which it round-trips through
 * Java serialization. It then runs the named method on a StockMgr by reflection and wraps the
 * return value or the thrown cause in a RemoteInvocationResult. That result is serialized back
 * too. The test checks what the caller receives and which session UUID the last invocation
 * carried.
 */
package obvatia.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A call on a manager interface travels as a RemoteInvocation, serialized as RMI sends it, to the
 * target bean in the session of its UUID, and its result or its exception comes back to the caller.
 * The server end does what AppServer.invoke does with the invocation.
 */
class RemoteBridgeProxyTest {

	public interface IStockMgr {
		List<String> findItems(String prefix, int max) throws IOException;
	}

	/**
	 * Returns prefix+1 to prefix+max, for example ("A", 3) gives A1, A2, A3 and max 0 gives an
	 * empty list. It throws a checked IOException for a negative max, so the exception path can be
	 * tested.
	 */
	static class StockMgr implements IStockMgr {
		@Override
		public List<String> findItems(String prefix, int max) throws IOException {
			if (max < 0)
				throw new IOException("max below 0");
			List<String> items = new ArrayList<String>();
			for (int i = 1; i <= max; i++)
				items.add(prefix + i);
			return items;
		}
	}

	/** The server end: the invocation and its result cross a serialized wire. */
	static class WireInvoker implements IRemoteBridgeClientInvoker {
		final Object bean = new StockMgr();
		/**
		 * Overwritten by every invoke, so it holds the UUID of the most recent call only.
		 */
		String lastSessionUUID;

		@Override
		public RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception {
			// From here on only the deserialized copy is used, so a method or argument that does
			// not survive serialization fails the call.
			RemoteInvocation received = copy(invocation);
			lastSessionUUID = received.getSessionUUID();
			Method method = received.getLocalMethod();
			RemoteInvocationResult result;
			try {
				// The argument list is turned into the array Method.invoke expects.
				result = new RemoteInvocationResult(method.invoke(bean, received.getArguments().toArray()));
			} catch (InvocationTargetException e) {
				// Method.invoke wraps what the bean throws in InvocationTargetException.
				// Unwrapping it sends the bean's own IOException back, which the caller then
				// receives.
				result = new RemoteInvocationResult(e.getCause());
			}
			return copy(result);
		}

		@SuppressWarnings("unchecked")
		private static <T> T copy(T object) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (T) in.readObject();
			}
		}
	}

	@Test
	void callReachesTheBeanInTheSessionAndItsResultOrExceptionComesBack() throws Exception {
		WireInvoker invoker = new WireInvoker();
		IStockMgr mgr = proxy(invoker, "session-1");

		assertEquals(List.of("A1", "A2", "A3"), mgr.findItems("A", 3));
		assertEquals("session-1", invoker.lastSessionUUID);

		// With max -1 the IOException reaches the caller with its message intact.
		IOException e = assertThrows(IOException.class, () -> mgr.findItems("A", -1));
		assertEquals("max below 0", e.getMessage());

		// A proxy without a session sends a null UUID, and the server end sees null.
		IStockMgr serverSessionMgr = proxy(invoker, null);
		serverSessionMgr.findItems("B", 1);
		assertNull(invoker.lastSessionUUID);
	}

	/**
	 * RemoteBridgeProxy is the invocation handler; it carries the interface, the invoker and the
	 * session UUID into every call.
	 */
	private static IStockMgr proxy(IRemoteBridgeClientInvoker invoker, String sessionUUID) {
		return (IStockMgr) Proxy.newProxyInstance(IStockMgr.class.getClassLoader(), new Class[] { IStockMgr.class },
				new RemoteBridgeProxy(IStockMgr.class, invoker, sessionUUID));
	}
}
