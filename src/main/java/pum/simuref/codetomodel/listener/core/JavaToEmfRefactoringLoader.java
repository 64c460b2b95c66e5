/*
 * Builds a map from each Java refactoring id to the EMF refactorings registered for it, by reading
 * every configuration element of the listener extension point.
 */
package pum.simuref.codetomodel.listener.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import pum.simuref.codetomodel.listener.interfaces.IJavaToEmfRefactoring;

public class JavaToEmfRefactoringLoader {
	
	public static HashMap<String, ArrayList<IJavaToEmfRefactoring>> loadJavaToEmfRefactorings(){

		HashMap<String, ArrayList<IJavaToEmfRefactoring>> refactorings = new HashMap<String, ArrayList<IJavaToEmfRefactoring>>();

		IConfigurationElement[] config = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(
						JavaToEmfRefactoringExtensionPointTags.EXTENSION_POINT_NAME);

		// An element whose class cannot be created is skipped, with its message printed.
		for (IConfigurationElement e : config) {
			try {
				
				// The class is instantiated before the id is read, so an element whose class
				// cannot be created never reaches the map.
				final Object extensionClass = e
						.createExecutableExtension(JavaToEmfRefactoringExtensionPointTags.MODELREFACTORING_CLASS);
				// An element without this attribute gives a null key, which HashMap accepts.
				final String javaRefactoringId = e
						.getAttribute(JavaToEmfRefactoringExtensionPointTags.MAPPING_JAVA_REFACTORING_TAG);
				
				// Objects that are not IJavaToEmfRefactoring are dropped silently. Elements with
				// the same id share one list, so two elements naming one id give a two-entry list
				// in registry order.
				if (extensionClass instanceof IJavaToEmfRefactoring) {
					if(refactorings.get(javaRefactoringId) != null){
						
						refactorings.get(javaRefactoringId).add(
								(IJavaToEmfRefactoring) extensionClass);
					}else{
						ArrayList<IJavaToEmfRefactoring> temp = new ArrayList<IJavaToEmfRefactoring>();
						temp.add((IJavaToEmfRefactoring) extensionClass);
						refactorings.put(javaRefactoringId, temp);
					}
				}
			} catch (CoreException ex) {
				System.out.println(ex.getMessage());
			}
		}
		return refactorings;
	}
}
