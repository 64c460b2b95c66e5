/*
 * Creates matchings by id from the matching extension point. getFactory lazily makes one shared
 * factory, and getJavaToEmfMatching instantiates the class of the first element whose id equals
 * the one requested.
 */
package pum.simuref.matching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import pum.simuref.matching.codetomodel.IJavaToEmfMatching;

public class MatchingFactory {

	public static final String EXTENSION_POINT_NAME = "pum.simuref.codetomodel.matching";

	private static MatchingFactory factory;

	public static MatchingFactory getFactory() {
		if (factory == null) {
			factory = new MatchingFactory();
		}
		return factory;
	}

	/**
	 * Creates the matching contributed under the given id, or returns null when there is none.
	 */
	public IJavaToEmfMatching getJavaToEmfMatching(String matchingId) {
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_NAME)) {
			if (matchingId.equals(e.getAttribute("id"))) {
				try {
					return (IJavaToEmfMatching) e.createExecutableExtension("class");
				} catch (CoreException ex) {
					// A failed creation is only printed and the loop goes on, so a later element
					// with the same id can still supply the matching.
					System.out.println(ex.getMessage());
				}
			}
		}
		return null;
	}
}
