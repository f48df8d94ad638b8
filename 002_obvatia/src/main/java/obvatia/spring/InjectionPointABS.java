package obvatia.spring;

import java.lang.reflect.Field;

/**
 * A field of a bean whose injection was deferred because of a cyclic dependency; it is filled by
 * DependencyInjector.postInjectCyclicDependencies once every bean exists.
 */
public class InjectionPointABS {

	final Field field;
	final Object bean;

	public InjectionPointABS(Field field, Object bean) {
		this.field = field;
		this.bean = bean;
	}

	/**
	 * Two points are equal when they name the same field of the same bean instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InjectionPointABS))
			return false;
		InjectionPointABS other = (InjectionPointABS) obj;
		return field.equals(other.field) && bean == other.bean;
	}

	@Override
	public int hashCode() {
		return field.hashCode() * 31 + System.identityHashCode(bean);
	}
}
