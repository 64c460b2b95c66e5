/*
 * Base class for mappings that turn a finished Java refactoring into an EMF model refactoring.
 * initialize(String) loads the EMF refactoring by id and caches its controller and data
 * management. It does not implement the interface's initialize(Map), which is left to subclasses.
 * Nothing here assigns modelRefactoringProcessor, so a subclass must set it. checkConditions and
 * createChange both delegate to that processor, and the listener calls them in that order before
 * performing the change.
 */
package pum.simuref.codetomodel.listener.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.refactor.refactoring.core.Refactoring;
import org.eclipse.emf.refactor.refactoring.interfaces.IController;
import org.eclipse.emf.refactor.refactoring.interfaces.IDataManagement;
import org.eclipse.emf.refactor.refactoring.managers.RefactoringManager;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

import pum.simuref.codetomodel.listener.interfaces.IJavaToEmfRefactoring;
import pum.simuref.lock.Lock;
import pum.simuref.matching.MatchingFactory;
import pum.simuref.matching.codetomodel.IJavaToEmfMatching;

public abstract class JavaToEmfRefactoring implements
		IJavaToEmfRefactoring {

	protected IJavaToEmfMatching matching;

	protected Refactoring modelRefactoring;

	protected RefactoringProcessor modelRefactoringProcessor;
	
	protected IController controller;
	
	protected IDataManagement dataManagement;

	/**
	 * Loads the emf refactoring with the given id and reports whether the
	 * code model lock is set.
	 */
	public boolean initialize(String emfRefactoringId) {
		modelRefactoring = RefactoringManager.getById(emfRefactoringId);
		// modelRefactoring is assigned only in this method, so getEmfRefactoringId depends on this
		// method having run.
		controller = modelRefactoring.getController();
		// init data management
		dataManagement = controller.getDataManagementObject();
		
		// The result is the code model lock state, not whether the lookup above worked.
		return Lock.getInstance().getLockCodeModel();
	}
	
	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm) {
		RefactoringStatus resultRefactoringStatus = new RefactoringStatus();
		try {
			// The initial conditions replace the empty status, and the final conditions are merged
			// into it, so problems from both checks end up in one status.
			resultRefactoringStatus = modelRefactoringProcessor
					.checkInitialConditions(pm);
			resultRefactoringStatus.merge(modelRefactoringProcessor
					.checkFinalConditions(pm, null));
			return resultRefactoringStatus;
		} catch (CoreException e) {
			e.printStackTrace();
			// A CoreException from either check becomes a fatal error, so isOK() is false and the
			// listener shows the status instead of running the change. If the initial check threw,
			// the status is still the empty one created above.
			resultRefactoringStatus.addFatalError(e.getMessage());
		}
		return resultRefactoringStatus;
	}
	
	/**
	 * Gets the matching object from the matching extension point
	 * 
	 * @param matchingId
	 * The unique id of the matching
	 */
	protected void setJavaToEmfMatching(String matchingId) {
		matching = MatchingFactory.getFactory().getJavaToEmfMatching(matchingId);
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws OperationCanceledException,
			CoreException {
		// This throws unless a subclass has set modelRefactoringProcessor.
		return modelRefactoringProcessor.createChange(pm);
	}

	/**
	 * Print a given refactoring map.
	 * 
	 * @param refactoringMap
	 *            The map to print.
	 */
	public void printMap(Map<String, String> refactoringMap) {
		for (Map.Entry<String, String> e : refactoringMap.entrySet()) {
			System.out.println(e.getKey() + "=" + e.getValue());
		}
	}

	@Override
	public String getEmfRefactoringId() {
		return this.modelRefactoring.getId();
	}
}
