/* Stand-in for EMF Refactor, which no registry serves here. */
package org.eclipse.emf.refactor.refactoring.managers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.refactor.refactoring.core.Refactoring;
import org.eclipse.emf.refactor.refactoring.interfaces.IController;

public class RefactoringManager {

	/**
	 * Returns the refactoring contributed under the given id, or null when there is none.
	 */
	public static Refactoring getById(String id) {
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.emf.refactor.refactoring.refactorings")) {
			if (id.equals(e.getAttribute("id"))) {
				try {
					return new Refactoring(id, (IController) e.createExecutableExtension("controller"));
				} catch (CoreException ex) {
					System.out.println(ex.getMessage());
				}
			}
		}
		return null;
	}
}
