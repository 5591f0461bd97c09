/*
 * Callback that InitHandler runs once startup initialization has finished, with or without a
 * login.
 */
package hamburg.appbase.amioapp;

public interface InitCallback {
	void onInitDone();
}
