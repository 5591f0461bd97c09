/*
 * Names which list holds edit mode in ConversationContainerFragment; NONE means neither does.
 */
package hamburg.appbase.amioapp;

public enum EditSource {
    MESSAGE_LIST,
    CONVERSATION_LIST,
    NONE
}
