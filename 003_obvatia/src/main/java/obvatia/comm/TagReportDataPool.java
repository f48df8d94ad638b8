package obvatia.comm;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.llrp.ltk.types.UnsignedShort;

/**
 * The tags that the UHF readers of this client reported, per antenna, shared by the whole client
 * so that the antenna configuration shows how many tags each antenna reads.
 */
public class TagReportDataPool {

	/** Is told each time the pool changes. */
	public interface TagReportDataPoolListener {
		void dataUpdated();
	}

	private static final TagReportDataPool INSTANCE = new TagReportDataPool();

	private final Map<Integer, Set<String>> tagsPerAntenna = new ConcurrentHashMap<>();
	private final List<TagReportDataPoolListener> listeners = new CopyOnWriteArrayList<>();

	private TagReportDataPool() {
	}

	public static TagReportDataPool getInstance() {
		return INSTANCE;
	}

	public void addTagReportDataPoolListener(TagReportDataPoolListener listener) {
		listeners.add(listener);
	}

	public void clearTagPool() {
		tagsPerAntenna.clear();
		fireDataUpdated();
	}

	/** Adds a tag that an antenna read; the listeners are told when the tag is new on it. */
	public void addTag(UnsignedShort antenna, String tag) {
		if (tagsPerAntenna.computeIfAbsent(antenna.intValue(), a -> ConcurrentHashMap.newKeySet()).add(tag)) {
			fireDataUpdated();
		}
	}

	/** @return how many different tags the antenna read */
	public int getTagsCountOnAntenna(UnsignedShort antenna) {
		Set<String> tags = tagsPerAntenna.get(antenna.intValue());
		return tags == null ? 0 : tags.size();
	}

	private void fireDataUpdated() {
		listeners.forEach(TagReportDataPoolListener::dataUpdated);
	}
}
