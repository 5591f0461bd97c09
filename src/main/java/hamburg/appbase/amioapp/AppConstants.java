/*
 * Empty final class that declares no constants or other members.
 */
package hamburg.appbase.amioapp;

public final class AppConstants {
}
