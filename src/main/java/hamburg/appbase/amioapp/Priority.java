/*
 * Two-valued priority with the constants HIGH and LOW.
 */
package hamburg.appbase.amioapp;

public enum Priority {
	HIGH,
	LOW
}
