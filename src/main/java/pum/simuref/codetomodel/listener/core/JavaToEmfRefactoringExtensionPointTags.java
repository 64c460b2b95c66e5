package pum.simuref.codetomodel.listener.core;

/**
 * Names used in plugin.xml: the extension point id and the attributes read by
 * JavaToEmfRefactoringLoader.
 */
public class JavaToEmfRefactoringExtensionPointTags {

	public static final String EXTENSION_POINT_NAME ="pum.simuref.codetomodel.listener";
	
	public static final String MODELREFACTORING_CLASS = "class";

	/* Attribute which refers to a single Java refactoring which can be handled 
	 * by this listener.
	 */
	public static final String MAPPING_JAVA_REFACTORING_TAG = "javaRefactoringId";
	
	public static final String MAPPING_ID_TAG = "id";
}
