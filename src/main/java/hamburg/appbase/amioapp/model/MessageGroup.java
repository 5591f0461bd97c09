package hamburg.appbase.amioapp.model;

import java.util.Collections;
import java.util.List;

/**
 * The MessageGroup Concept holds a list of messages associated with one profile, allows access
 * to the owner profile, and also to flags such as selected/expanded.
 */
public class MessageGroup {

    private Profile owner;
    private List messages;
    private boolean selected = false;
    private boolean expanded = false;

    /**
     * The given list is sorted in place and stored as is, newest first; every element must be a
     * Message.
     */
    public MessageGroup(Profile profile, List messages) {
        this.owner = profile;
        this.messages = messages;
        Collections.sort(this.messages);
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExpanded(boolean b) {
        expanded = b;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Profile getOwner() {
        return owner;
    }

    public void setAllSelected(boolean b) {
        for(Object m : messages) {
            ((Message)m).setSelected(b);
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * True if any received message is unheard; own messages are skipped.
     */
    public boolean hasPendingMessage() {
        for(Object m : messages) {
            if(!((Message)m).own) {
                if(((Message)m).isUnheard()) return true;
            }
        }
        return false;
    }

    /**
     * Groups are equal when their owners share a profileId; messages and flags are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageGroup that = (MessageGroup) o;

        if (!owner.profileId.equals(that.owner.profileId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return owner.profileId.hashCode();
    }

}
