/* Stand-in for EMF Refactor, which no registry serves here. */
package org.eclipse.emf.refactor.refactoring.interfaces;

public interface IController {

	IDataManagement getDataManagementObject();
}
