package pum.simuref.codetomodel.listener;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.RefactoringContribution;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptorProxy;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.history.IRefactoringExecutionListener;
import org.eclipse.ltk.core.refactoring.history.RefactoringExecutionEvent;

import pum.simuref.codetomodel.listener.interfaces.IJavaToEmfRefactoring;
import pum.simuref.codetomodel.listener.manager.JavaToEmfRefactoringManager;
import pum.simuref.utils.InformationsGui;

/**
 * Listens to executed Java refactorings and runs the mapped EMF refactorings.
 *
 */
class JavaRefactoringExecutionListener implements
		IRefactoringExecutionListener {

	ArrayList<IJavaToEmfRefactoring> initialRefactorings;

	ArrayList<IJavaToEmfRefactoring> refactoringsToPerform = new ArrayList<IJavaToEmfRefactoring>();

	/**
	 * Both events come from the same refactoring in turn: ABOUT_TO_PERFORM fills
	 * refactoringsToPerform and PERFORMED runs it. Other event types are ignored.
	 */
	public void executionNotification(RefactoringExecutionEvent event) {
		int type = event.getEventType();

		RefactoringDescriptorProxy proxy = event.getDescriptor();
		RefactoringDescriptor ref = null;
		// A proxy can be absent, so ref stays null and the handlers below get null.
		if (proxy != null) {
			ref = proxy
					.requestDescriptor(new NullProgressMonitor());
		}

		// when refactoring is about to be performed:
		// initialize the IJavaToEmfRefactoring
		// map the IJavaToEmfRefactoring (one java refactoring might be mapped to
		// several emf refactorings)
		// emf refactoring should be optional, we have to check if the emf
		// refactoring can be initialized via the arg map
		if (type == RefactoringExecutionEvent.ABOUT_TO_PERFORM) {
			initializeRefactoring(ref);
		}
		// when refactoring has been performed:
		// check if conditions can be applied to the code model
		// perform the change on the code model
		else if (type == RefactoringExecutionEvent.PERFORMED) {
			checkConditionsAndRunRefactoring(ref);
		}
	}

	/**
	 * Initializes the matching Java to EMF refactoring(s)
	 * 
	 * @param ref
	 */
	private void initializeRefactoring(RefactoringDescriptor ref) {
		try {
			// This builds the mapping on first use; getMappedRefactorings reads a static map that
			// only the constructor sets.
			JavaToEmfRefactoringManager.getInstance();
			initialRefactorings = JavaToEmfRefactoringManager.getMappedRefactorings(ref.getID());
			// This drops refactorings kept from an earlier Java refactoring, so only those for
			// this descriptor run.
			refactoringsToPerform.clear();
			
			if (initialRefactorings != null) {
				for(IJavaToEmfRefactoring refactoring: initialRefactorings){
					// Every mapped EMF refactoring gets the same argument map, taken from the Java
					// refactoring's contribution.
					RefactoringContribution rc = RefactoringCore
							.getRefactoringContribution(ref.getID());
					Map<String, String> arg = rc.retrieveArgumentMap(ref);
					// now check if EMF refactoring can be initialized with the
					// same arg map
					
					if(refactoring.initialize(arg)){
						refactoringsToPerform.add(refactoring);
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop, so refactoringsToPerform keeps only the entries added
			// before it.
			e.printStackTrace();
		}
	}

	/**
	 * Runs the initialized emf refactoring and applies the changes to the code
	 * model.
	 * 
	 * @param ref
	 */
	void checkConditionsAndRunRefactoring(RefactoringDescriptor ref) {
		try {

			// Runs whatever the most recent ABOUT_TO_PERFORM event initialized. The list is not cleared
			// here.
			if (refactoringsToPerform != null) {
				for (IJavaToEmfRefactoring refactoring : refactoringsToPerform) {
					if (refactoring != null) {
						// check the conditions
						RefactoringStatus refactoringStatus = refactoring
								.checkConditions(new NullProgressMonitor());
						// Only an OK status lets the change run; otherwise the status is shown and
						// nothing is changed.
						if (refactoringStatus.isOK()) {
							refactoring.createChange(
									new NullProgressMonitor()).perform(
									new NullProgressMonitor());
						} else {
							// status is not OK
							InformationsGui.informRefactoringStatus(
									RefactoringStatus.OK, refactoringStatus);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
