package pum.simuref.codetomodel.listener.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * An interface that should be implmented by classes that want to execute a EMF refactoring that is
 * triggerd by a Java refactoring.
 *
 */
public interface IJavaToEmfRefactoring {
	/**
	 * The listener calls initialize, then checkConditions, then createChange. The last two run
	 * only for refactorings whose initialize returned true, and createChange only after an OK
	 * status.
	 */
	String SELECTION = "selectedEObject";
	
	/**
	 * Initialize the emf refactoring.
	 * @param arguments of the java refactoring - the arguments usually help
	 * the emf refactoring to find the parameters it needs to execute
	 * @return true if the initialization was successful, false otherwise
	 */
	boolean initialize(Map<String, String> arguments);
	
	/**
	 * Check the conditions of the emf refactoring.
	 * @param pm a progress monitor
	 * @return a refactoring status, use {@link RefactoringStatus#isOK()} to check, if process can be continued or not
	 */
	RefactoringStatus checkConditions(IProgressMonitor pm);
	
	/**
	 * Create a change object which will be performed on the code model.
	 * @param pm a progress monitor
	 * @return a change object that is used in the refactoring framework.
	 * Use {@link Change#perform(IProgressMonitor)} to perform the changes on the code model.
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	Change createChange(IProgressMonitor pm) throws OperationCanceledException,
			CoreException;
	
	/**
	 * 
	 * @return the emf refactoring id
	 */
	String getEmfRefactoringId();

}
