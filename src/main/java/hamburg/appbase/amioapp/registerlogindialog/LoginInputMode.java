/*
 * Input mode of RegisterLoginLayout; BOX sets LoginCredentials' box-and-PIN flag.
 */
package hamburg.appbase.amioapp.registerlogindialog;

public enum LoginInputMode {
    MAIL, BOX
}
