/*
 * Declares a single no-argument hook, onComplete, that concrete subclasses must implement.
 */
package hamburg.appbase.amioapp;

// Callback invoked when an action has completed
public abstract class ActionCallback  {
	public abstract void onComplete();
}
