package pum.simuref.codetomodel.listener;

import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ui.IStartup;

/**
 * Registers listener for refactoring execution. Will be executed at startup.
 * Execution happens in class {@link JavaRefactoringExecutionListener}
 *
 */
public class JavaRefactoringExecutionListenerEarlyStartUp implements IStartup {
	/**
	 * Runs once after the workbench starts. One listener instance then receives every refactoring
	 * execution recorded by the history service.
	 */
	public void earlyStartup() {
		System.out.println("JavaRefactoringExecutionListenerEarlyStartUp started");
		RefactoringCore.getHistoryService().addExecutionListener(new JavaRefactoringExecutionListener());
	}
}
