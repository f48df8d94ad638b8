package obvatia.swing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component field of a presentation object whose value changes are reported, under the
 * given name, to a {@link TreeComponentChangeAwareListener}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChangeAwareComponent {

	String componentName();
}
