package pum.simuref.lock;

/**
 * Holds whether the code model may be changed by model refactorings.
 */
public class Lock {

	private static Lock instance;

	private boolean lockCodeModel = true;

	public static Lock getInstance() {
		if (instance == null) {
			instance = new Lock();
		}
		return instance;
	}

	public boolean getLockCodeModel() {
		return lockCodeModel;
	}
}
