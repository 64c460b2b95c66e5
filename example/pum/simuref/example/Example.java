/*
 * Runs, outside a workbench, the path from an executed Java refactoring to a model refactoring.
 * setUp builds an extension registry from plugin.xml files and starts the classes registered for
 * startup. execute then reports a descriptor for a Java refactoring id to the operation history as
 * a finished operation, for its listeners to act on. The nested classes cover what that path
 * needs: a descriptor factory, a matching from Java handles to EClasses, a controller, and a
 * rename that changes the shared static model. setUp must run before execute, and addClass fills
 * the model that Matching searches and classNames reports.
 */
package pum.simuref.example;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.TriggeredOperations;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.refactor.refactoring.interfaces.IController;
import org.eclipse.emf.refactor.refactoring.interfaces.IDataManagement;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ChangeDescriptor;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringContribution;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.internal.core.refactoring.UndoableOperation2ChangeAdapter;
import org.eclipse.ltk.internal.core.refactoring.history.DefaultRefactoringDescriptor;
import org.eclipse.ui.IStartup;

import pum.simuref.codetomodel.listener.core.JavaToEmfRefactoring;
import pum.simuref.matching.codetomodel.IJavaToEmfMatching;

/**
 * Does the part of the Eclipse host, which does not run here, and of a plug-in that maps JDT's
 * rename type refactoring to the rename of an EClass. Arguments: the model's class names, then
 * Java renames Old=New; after each rename it prints the model's class names.
 */
public class Example {

	/**
	 * The JDT id that main and the tests execute; Rename reads its "input" argument as the old
	 * type, by handle or simple name, and its "name" argument as the new name.
	 */
	public static final String RENAME_TYPE = "org.eclipse.jdt.ui.rename.type";

	/**
	 * Every Matching, Rename and classNames call works on this one static model, so added or
	 * renamed classes stay for the rest of the JVM, across tests too.
	 */
	public static final EPackage model = EcoreFactory.eINSTANCE.createEPackage();

	/**
	 * Null until setUp's first call; after that it both guards against a second setup and is the
	 * registry served as the default.
	 */
	private static IExtensionRegistry registry;

	public static void main(String[] args) throws Exception {
		setUp();
		for (String arg : args) {
			// The limit -1 keeps a trailing empty part, so "Customer=" still counts as a rename,
			// to the empty name, and that rename fails its final check; with a second "=", as in
			// "A=B=C", A is renamed to B.
			String[] rename = arg.split("=", -1);
			// Arguments are handled in order, so classes must be added before the renames that
			// refer to them; for example "Customer Customer=Client" prints "Client".
			if (rename.length == 1) {
				addClass(arg);
			} else {
				execute(RENAME_TYPE, Map.of("input", rename[0], "name", rename[1]));
				System.out.println(classNames());
			}
		}
	}

	public static void addClass(String name) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		// Duplicate names are not checked; Matching then finds the first class with that name.
		model.getEClassifiers().add(c);
	}

	public static String classNames() {
		return model.getEClassifiers().stream().map(EClassifier::getName).collect(Collectors.joining(" "));
	}

	/**
	 * Once a JVM: fills an extension registry with the plugin.xml of LTK, this plug-in, the
	 * stand-in, the startup point, this example and the given files, starts the startup classes and
	 * hooks LTK's history service to the operation history.
	 */
	public static synchronized void setUp(String... pluginXmls) throws Exception {
		// A later call, even one with other files, returns here, so files passed to it are never
		// read; synchronized keeps two first calls from both building a registry.
		if (registry != null) {
			return;
		}
		// Example.class is the user token here and in add, and addContribution needs the token the
		// registry was created with.
		registry = RegistryFactory.createRegistry(null, Example.class, Example.class);
		// Platform.getExtensionRegistry, which MatchingFactory and RefactoringManager search, then
		// returns this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Reads LTK's plugin.xml from inside its archive, so LTK must be on the class path as a
		// jar.
		add("org.eclipse.ltk.core.refactoring", new URL("jar:"
				+ RefactoringCore.class.getProtectionDomain().getCodeSource().getLocation() + "!/plugin.xml").openStream());
		// Declares only the startup extension point, so that extensions to org.eclipse.ui.startup
		// resolve for the loop below.
		add("org.eclipse.ui", new ByteArrayInputStream("<plugin><extension-point id=\"startup\"/></plugin>".getBytes()));
		// These paths are relative to the working directory, so the program must run from the
		// project root.
		add("pum.simuref.codetomodel", new FileInputStream("plugin.xml"));
		add("org.eclipse.emf.refactor.refactoring", new FileInputStream("stubs/plugin.xml"));
		add("pum.simuref.example", new FileInputStream("example/plugin.xml"));
		for (String file : pluginXmls) {
			add(file, new FileInputStream(file));
		}
		// Starts every startup class before any refactoring runs, as a workbench would.
		for (IConfigurationElement e : registry.getConfigurationElementsFor("org.eclipse.ui.startup")) {
			((IStartup) e.createExecutableExtension("class")).earlyStartup();
		}
		// The exception, named for a missing workspace, is ignored so that setUp still completes.
		try {
			RefactoringCore.getHistoryService().connect();
		} catch (IllegalStateException noWorkspace) {
		}
	}

	private static void add(String contributor, InputStream in) {
		registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, null, null,
				Example.class);
	}

	/**
	 * Executes a Java refactoring the way LTK's undo manager does, with the descriptor that its
	 * contribution makes of the arguments.
	 */
	public static void execute(String javaRefactoringId, Map<String, String> arguments) {
		// An id without a registered contribution fails here with a NullPointerException; the id
		// also serves as the description.
		RefactoringDescriptor descriptor = RefactoringCore.getRefactoringContribution(javaRefactoringId)
				.createDescriptor(javaRefactoringId, null, javaRefactoringId, null, arguments, RefactoringDescriptor.NONE);
		// The change performs nothing; it only carries the descriptor, from which a listener
		// learns the refactoring id and its arguments.
		Change change = new NullChange() {
			public ChangeDescriptor getDescriptor() {
				return new RefactoringChangeDescriptor(descriptor);
			}
		};
		IOperationHistory history = OperationHistoryFactory.getOperationHistory();
		// Opening the operation and closing it as successful, with notification, reports it to the
		// history's listeners as executed, as LTK does around a performed change.
		history.openOperation(new TriggeredOperations(new UndoableOperation2ChangeAdapter(change), history),
				IOperationHistory.EXECUTE);
		history.closeOperation(true, true, IOperationHistory.EXECUTE);
	}

	/**
	 * JDT's contribution for its rename type refactoring, which is not on the class path.
	 */
	public static class RenameType extends RefactoringContribution {
		public RefactoringDescriptor createDescriptor(String id, String project, String description,
				String comment, Map<String, String> arguments, int flags) {
			return new DefaultRefactoringDescriptor(id, project, description, comment, arguments, flags);
		}
	}

	/**
	 * Matches a Java type, by its handle or name, to the model's EClass of that name.
	 */
	public static class Matching implements IJavaToEmfMatching {
		EClass match(String input) {
			// For the handle "=p/src<a{Customer.java[Customer" this gives "Customer"; with no '[',
			// lastIndexOf is -1 and the whole input is used.
			String name = input.substring(input.lastIndexOf('[') + 1);
			for (EClassifier c : model.getEClassifiers()) {
				if (c.getName().equals(name)) {
					return (EClass) c;
				}
			}
			// A null result is how a missing class reaches Rename, whose processor then reports a
			// fatal status.
			return null;
		}
	}

	public static class Controller implements IController, IDataManagement {
		public IDataManagement getDataManagementObject() {
			return this;
		}
	}

	/**
	 * Renames the EClass matched to the renamed Java type.
	 */
	public static class Rename extends JavaToEmfRefactoring {
		/**
		 * Resolves the Java type to an EClass before anything is renamed and wraps that EClass and
		 * the new name in a processor; the result comes from loading the EMF refactoring by its
		 * id.
		 */
		public boolean initialize(Map<String, String> arguments) {
			setJavaToEmfMatching("pum.simuref.example.matching");
			String input = arguments.get("input"), name = arguments.get("name");
			// Only the matching id above yields an Example.Matching; with an unknown id matching
			// is null and this call throws.
			EClass target = ((Matching) matching).match(input);
			modelRefactoringProcessor = new RefactoringProcessor() {
				public Object[] getElements() {
					return new Object[] { target };
				}

				public String getIdentifier() {
					// Valid only once the initialize call at the end has set the EMF refactoring
					// id.
					return getEmfRefactoringId();
				}

				public String getProcessorName() {
					return "Rename EClass";
				}

				public boolean isApplicable() {
					return target != null;
				}

				public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
					// For example, input "Missing" gives "No class Missing in the model".
					return target == null ? RefactoringStatus.createFatalErrorStatus("No class " + input + " in the model")
							: new RefactoringStatus();
				}

				public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) {
					// Only the empty name is refused, and only with an error, not a fatal status.
					return name.isEmpty() ? RefactoringStatus.createErrorStatus("The new name is empty")
							: new RefactoringStatus();
				}

				public Change createChange(IProgressMonitor pm) {
					return new NullChange(getProcessorName()) {
						public Change perform(IProgressMonitor pm) {
							// The rename happens when the change is performed, not when it is
							// created; the null return means no undo change.
							target.setName(name);
							return null;
						}
					};
				}

				public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants shared) {
					return new RefactoringParticipant[0];
				}
			};
			return initialize("pum.simuref.example.rename");
		}
	}
}
