/*
 * The three profile lists that UserListFragment can display.
 */
package hamburg.appbase.amioapp;

public enum UserListType {
    SUGGESTIONS,
    NEW_MEMBERS,
    MEMBERS_OF_THE_DAY
}
