/*
 * Callback through which the choice buttons ask the dialog fragment to switch to another
 * RegisterMode.
 */
package hamburg.appbase.amioapp.registerlogindialog;

public interface StateChangeListener {
	public void onStateRequested (RegisterMode nextState);
}
