package pum.simuref.matching.codetomodel;

/**
 * Implemented by the classes contributed to the matching extension point: they match Java elements
 * to the elements of an EMF model.
 */
public interface IJavaToEmfMatching {
}
