package pum.simuref.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.widgets.Display;

/**
 * Tells the user about refactorings in dialogs.
 */
public class InformationsGui {

	/**
	 * Shows the message of the status' first entry of at least the given severity.
	 */
	public static void informRefactoringStatus(int severity, RefactoringStatus status) {
		Display.getDefault().syncExec(() -> MessageDialog.openInformation(null,
				"Model refactoring", status.getMessageMatchingSeverity(severity)));
	}
}
