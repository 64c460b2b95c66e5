/*
 * Lazy singleton that loads the Java-id-to-EMF-refactorings map from the extension registry once,
 * on the first getInstance() call.
 */
package pum.simuref.codetomodel.listener.manager;

import java.util.ArrayList;
import java.util.HashMap;

import pum.simuref.codetomodel.listener.core.JavaToEmfRefactoringLoader;
import pum.simuref.codetomodel.listener.interfaces.IJavaToEmfRefactoring;

public class JavaToEmfRefactoringManager {

	//Instance of singleton
	private static JavaToEmfRefactoringManager instance;
	
	private static HashMap<String, ArrayList<IJavaToEmfRefactoring>> refactoringMapping = null;

	private JavaToEmfRefactoringManager() {
		refactoringMapping = JavaToEmfRefactoringLoader.loadJavaToEmfRefactorings();
		System.out.println("JavaToEmfRefactoringManager initialized!");
	}

	public static JavaToEmfRefactoringManager getInstance() {
		if(instance == null){
			instance = new JavaToEmfRefactoringManager();
		}
		return instance;
	}
	
	/**
	 * This reads the static map directly, so getInstance() must have run first. Ids with no
	 * mapping return null.
	 */
	public static ArrayList<IJavaToEmfRefactoring> getMappedRefactorings(String javaRefactoringId){
		return refactoringMapping.get(javaRefactoringId);
	}
}
