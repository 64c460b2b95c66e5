/*
 * Checks how executed Java refactorings reach their mapped model refactorings, in one JVM set up
 * by Example with the extra src/test/plugin.xml. Recorder instances created from that file append
 * their names to the shared ran list when asked for a change, and each test starts with the list
 * empty. The model and registry are static and shared by all tests, so a rename changes what later
 * tests see. The failure test therefore compares against a snapshot.
 */
package pum.simuref.codetomodel.listener.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pum.simuref.codetomodel.listener.interfaces.IJavaToEmfRefactoring;
import pum.simuref.codetomodel.listener.manager.JavaToEmfRefactoringManager;
import pum.simuref.example.Example;

public class JavaToEmfRefactoringTest {

	/**
	 * Filled by Recorder.createChange in call order, so it shows which mapped refactorings ran and
	 * in what order.
	 */
	static final List<String> ran = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		// setUp only works the first time in a JVM, so this must be the first call, or
		// src/test/plugin.xml is never read.
		Example.setUp("src/test/plugin.xml");
		Example.addClass("Customer");
		Example.addClass("Order");
	}

	@Before
	public void clear() {
		ran.clear();
	}

	@Test
	public void startupListenerRunsTheMappedRefactoringsThatInitialize() {
		Example.execute("test.two", Map.of());
		// The "off" Recorder returns false from initialize, so only first and second create
		// changes.
		assertEquals(List.of("first", "second"), ran);
	}

	@Test
	public void loaderGroupsRefactoringsByJavaIdInRegistryOrder() {
		// Called for its side effect of loading the mappings, which the static lookup below relies
		// on.
		JavaToEmfRefactoringManager.getInstance();
		assertEquals(List.of("first", "off", "second"), JavaToEmfRefactoringManager.getMappedRefactorings("test.two")
				.stream().map(IJavaToEmfRefactoring::getEmfRefactoringId).collect(Collectors.toList()));
		// A Java id with no mapped refactorings gives null, not an empty list.
		assertNull(JavaToEmfRefactoringManager.getMappedRefactorings("test.other"));
	}

	@Test
	public void javaRenameRenamesTheModelClassOnceOnly() {
		// A JDT handle; Matching takes "Customer", the part after the last '['.
		Example.execute(Example.RENAME_TYPE, Map.of("input", "=p/src<a{Customer.java[Customer", "name", "Client"));
		assertEquals("Client Order", Example.classNames());
		Example.execute("test.two", Map.of());
		// Drops what test.two recorded, so the check below sees only test.other, which has no
		// mapped refactorings.
		ran.clear();
		Example.execute("test.other", Map.of());
		assertEquals(List.of(), ran);
	}

	@Test
	public void failedConditionLeavesTheModelAndShowsTheStatus() {
		String[] shown = new String[1];
		// The dialog opened during execute runs its own event loop, which fires this timer after
		// 500 ms; closing the shell lets execute return. The first shell is taken to be the
		// dialog.
		Display.getDefault().timerExec(500, () -> {
			Shell dialog = Display.getDefault().getShells()[0];
			shown[0] = labels(dialog);
			dialog.close();
		});
		String before = Example.classNames();
		Example.execute(Example.RENAME_TYPE, Map.of("input", "Missing", "name", "Any"));
		assertEquals(before, Example.classNames());
		assertTrue(shown[0], shown[0].contains("No class Missing in the model"));
	}

	@Test
	public void initializeLoadsTheEmfRefactoringAndConditionsMerge() {
		Example.Rename rename = new Example.Rename();
		// An empty new name passes initialize, because the name is checked only with the final
		// conditions.
		assertTrue(rename.initialize(Map.of("input", "Order", "name", "")));
		assertEquals("pum.simuref.example.rename", rename.getEmfRefactoringId());
		// Initial and final conditions are merged, so the final error shows up in this one status.
		RefactoringStatus status = rename.checkConditions(null);
		assertEquals("The new name is empty", status.getMessageMatchingSeverity(RefactoringStatus.ERROR));
		rename.modelRefactoringProcessor = new RefactoringProcessor() {
			public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
				return new RefactoringStatus();
			}

			public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext c)
					throws CoreException {
				// A CoreException from a condition check must come back as a fatal status that
				// carries its message.
				throw new CoreException(Status.error("Model not saved"));
			}

			public Object[] getElements() {
				return null;
			}

			public String getIdentifier() {
				return null;
			}

			public String getProcessorName() {
				return null;
			}

			public boolean isApplicable() {
				return true;
			}

			public Change createChange(IProgressMonitor pm) {
				return null;
			}

			public RefactoringParticipant[] loadParticipants(RefactoringStatus s, SharableParticipants p) {
				return null;
			}
		};
		assertEquals("Model not saved", rename.checkConditions(null).getMessageMatchingSeverity(RefactoringStatus.FATAL));
		try {
			// An id with no EMF refactoring throws a NullPointerException instead of returning
			// false.
			rename.initialize("unknown");
			throw new AssertionError();
		} catch (NullPointerException unknownId) {
		}
	}

	@Test
	public void matchingIsCreatedById() {
		Example.Rename rename = new Example.Rename();
		rename.setJavaToEmfMatching("pum.simuref.example.matching");
		assertTrue(rename.matching instanceof Example.Matching);
		// An unknown id replaces the previous matching with null.
		rename.setJavaToEmfMatching("unknown");
		assertNull(rename.matching);
	}

	static String labels(Control control) {
		// Concatenates label texts depth first, in child order, so the dialog's message can be
		// searched as one string.
		String text = control instanceof Label ? ((Label) control).getText() : "";
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				text += labels(child);
			}
		}
		return text;
	}

	public static class Recorder implements IJavaToEmfRefactoring, IExecutableExtension {
		String name;

		public void setInitializationData(IConfigurationElement config, String property, Object data) {
			// For a class attribute of the form class:data, data is that text, which names this
			// Recorder.
			name = (String) data;
		}

		public boolean initialize(Map<String, String> arguments) {
			// Every name except "off" initializes.
			return !name.equals("off");
		}

		public RefactoringStatus checkConditions(IProgressMonitor pm) {
			return new RefactoringStatus();
		}

		public Change createChange(IProgressMonitor pm) {
			ran.add(name);
			return new NullChange();
		}

		public String getEmfRefactoringId() {
			return name;
		}
	}
}
