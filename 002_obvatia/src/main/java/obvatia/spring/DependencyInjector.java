/*
 * Acts as a Spring bean post-processor that, before a bean initializes, fills its fields typed as
 * persistence delegates, managers or services by fetching beans of those types from the
 * application context. A static stack holds the chain of types being looked up; because getBean
 * may create a dependency and re-enter this processor, lookups nest on that stack. A field whose
 * type is already on the stack and lies in an "obvatia" package is not looked up but recorded as a
 * deferred injection point. postInjectCyclicDependencies sets these deferred fields and must be
 * called once all beans exist.
 */
package obvatia.spring;

import obvatia.bl.GenericManager;
import obvatia.bl.GenericService;
import obvatia.dal.IPersistenceDelegate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DependencyInjector implements BeanPostProcessor, ApplicationContextAware {
	
	/**
	 * Types whose lookup is in progress, innermost on top; shared by all nested calls on the
	 * locking thread.
	 */
	private static final Stack<Class<?>> currentInjections = new Stack<Class<?>>();
	/**
	 * Raised and lowered around each injectDependencies call, counting its nesting depth.
	 */
	private static int indent=0;
	private static ApplicationContext context;
	/**
	 * Deferred injection points gathered from every bean this processor handled.
	 */
	private Set<InjectionPointABS> allCyclicDependencies = new HashSet<InjectionPointABS>();

	@Override
	public Object postProcessBeforeInitialization(Object instance, String beanName) throws BeansException {
		// Returns the same instance; only its fields are changed.
		List<InjectionPointABS> cyclicDependencies = injectDependencies(instance, context);
		allCyclicDependencies.addAll(cyclicDependencies);
		return instance;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		return bean;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		context = applicationContext;
	}

	/**
	 * Any failure stops the whole pass with a RuntimeException naming the Bean.field being set.
	 */
	public void postInjectCyclicDependencies(){
		log("Post-injecting cyclic dependencies...");
		for (InjectionPointABS dependency : allCyclicDependencies) {
			String dependencyName = dependency.bean.getClass().getSimpleName()
					+ "." + dependency.field.getName();
			log("-->" + dependencyName);
			try {
				// The field was made accessible in injectDependencies, so private fields can be
				// set here.
				dependency.field.set(dependency.bean,
						context.getBean(dependency.field.getType()));
			} catch (BeansException | IllegalArgumentException
					| IllegalAccessException e) {
				throw new RuntimeException(
						"Could not post-inject dependency: " + dependencyName,
						e);
			}
		}
		log("Post-injection complete");
	}
	
	public static void injectDependencies(Object instance){
		injectDependencies(instance, context);
	}
	/**
	 * Synchronized on the class: the same thread re-enters when getBean builds a dependency, while
	 * other threads wait.
	 */
	public static synchronized List<InjectionPointABS> injectDependencies(Object instance, ApplicationContext context){
		indent++;
		List<Field> fields = new ArrayList<Field>();
		//Fetch stuff to inject. A field is valid if is declared in this or superclass. 
		Class<?> clazz = instance.getClass();
		// Walks up the class hierarchy so inherited fields are found too, stopping before Object.
		while(!clazz.equals(Object.class)){
			for (Field field : clazz.getDeclaredFields()){
				Class<?> dependencyType = field.getType();
				// Chooses fields by declared type: a field typed as a GenericManager subclass
				// qualifies, one typed Object does not; names containing "$" are excluded.
				if ((IPersistenceDelegate.class.isAssignableFrom(dependencyType)
					 || GenericManager.class.isAssignableFrom(dependencyType)
					 || GenericService.class.isAssignableFrom(dependencyType))
					&& !field.getName().contains("$")){
					fields.add(field);
					log("Found field: "+instance.getClass().getSimpleName()+"."+field.getName());
				}
			}
			clazz = clazz.getSuperclass();
		}

		List<InjectionPointABS> list = new ArrayList<InjectionPointABS>();
		
		if (!fields.isEmpty()){
			log("Autoinjecting "+fields.size()+" fields on class "+instance.getClass().getSimpleName()+": "+getFieldsNames(fields));
			for (Field field : fields) {
				field.setAccessible(true);
				
				//check for cyclic dependency
				if (currentInjections.contains(field.getType()) && field.getType().getCanonicalName().startsWith("obvatia")){
					log("Cyclic dependencies found: attempted to inject class ["+field.getType().getSimpleName()+"] while having active injections: "+toSimpleClassNames(currentInjections));
					list.add(new InjectionPointABS(field, instance));
				}else{
					currentInjections.push(field.getType());
					try {
						log("Lookup dependency of type "+field.getName());
						// May create the dependency, which re-enters this method through
						// postProcessBeforeInitialization.
						Object dependency = context.getBean(field.getType());
						// Throws when getBean returns null.
						if (dependency==null){
							throw new NoSuchBeanDefinitionException(field.getType(), "Dependency required by "+instance.getClass());
						}
						
						try {
							log("Injected "+instance.getClass().getSimpleName()+"."+field.getName());
							field.set(instance, dependency);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							// Turns reflection failures into an unchecked exception.
							throw new RuntimeException(e);
						}
					} finally {
						// Popped whether the lookup and set succeed or throw.
						currentInjections.pop();
					}
				}
			}
		}
		indent--;
		// Holds only the deferred points; fields set above are not listed.
		return list;
	}
	
	private static List<String> toSimpleClassNames(Collection<Class<?>> classes){
		List<String> list = new ArrayList<String>();
		for (Class<?> c : classes){list.add(c.getSimpleName());}
		return list;
		
	}
	private static List<String> getFieldsNames(List<Field> fields){
		List<String> list = new ArrayList<String>();
		for (Field field : fields){list.add(field.getName());}
		return list;
	}
	
	/**
	 * Does nothing, so every message built for it is discarded.
	 */
	private static void log(String s){
		// logging is disabled
	}
	
}
