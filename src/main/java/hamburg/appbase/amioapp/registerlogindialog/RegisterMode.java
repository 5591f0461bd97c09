/*
 * Pages for RegisterFormLayout.setMode; only REGISTER1 to REGISTER3 inflate a layout there.
 */
package hamburg.appbase.amioapp.registerlogindialog;

public enum RegisterMode {REGISTER1, REGISTER2, REGISTER3, BOTH, LOGIN}
