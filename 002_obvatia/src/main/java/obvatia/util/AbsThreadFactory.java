package obvatia.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the program's background threads: daemon threads with a readable name.
 */
public final class AbsThreadFactory implements ThreadFactory {

	private static final AbsThreadFactory INSTANCE = new AbsThreadFactory();
	private final AtomicInteger count = new AtomicInteger();

	public static AbsThreadFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public Thread newThread(Runnable r) {
		return newThread(r, getNextThreadNamePrefix());
	}

	/** A new "ABS-n" prefix for a thread name. */
	public String getNextThreadNamePrefix() {
		return "ABS-" + count.incrementAndGet();
	}

	public Thread newThread(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}
}
