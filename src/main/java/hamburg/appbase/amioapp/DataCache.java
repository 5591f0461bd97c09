/*
 * Holds app-wide state in a single instance created on first use: profiles, messages, suggestions,
 * member lists, favorites, login data and UI flags. The list setters store each contained profile
 * by id, so getProfile can resolve the ids found in messages and contacts. Messages produce a
 * derived list of conversations grouped per partner. This list is rebuilt on every change and
 * keeps each group's selection and expand flags. Some getters start a load through AmioClient when
 * their data is missing and return null until it is set. Changes are sent as Tickets to the
 * registered ChangeListeners, which deliver them on the UI thread.
 */
package hamburg.appbase.amioapp;

import android.content.Context;
import android.util.Log;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Message;
import hamburg.appbase.amioapp.model.MessageGroup;
import hamburg.appbase.amioapp.model.Profile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DataCache {
    private final AmioClient fetcher = new AmioClient();
    private static DataCache instance = null;
    private final BillingManager billingManager = new BillingManager();

    /**
     * Registered listeners, compared by ChangeListener id, so one instance is stored at most once.
     */
    private List listeners = new ArrayList();
    /**
     * Profiles keyed by profileId. Every list setter fills it and getProfile reads it, so only
     * profiles stored here can be resolved from messages and contacts.
     */
    private HashMap profileCache = new HashMap();
    /**
     * Profiles under a key chosen by the caller, separate from profileId; cacheProfileByKey also
     * puts them into profileCache.
     */
    private HashMap profileByKey = new HashMap();

    private boolean loggedIn = false;
    private String countryCode;
    private String city;
    private String street;

    private AvailabilityStatus state = AvailabilityStatus.RESET;
    private String photoPath;
    private Profile ownProfile;

    private LoginCredentials credentials;
    private FavoritesStore favorites = new FavoritesStore();
    private Map registerFormValues;
    private List suggestions;
    private List newMembers;
    private List membersOfTheDay;
    private List contacts;
    private List messages;
    private String postalCode;
    private List conversationCache;
    private MessageGroup selectedConversation;
    /**
     * Partner id of the chosen conversation. It outlives each rebuild, so the same partner's new
     * group can be selected again.
     */
    private String selectedConversationId;
    private LoginCredentials loginFormValues;
    private List settingsCategories = new ArrayList();
    private boolean busy = false;
    private boolean loading = false;
    private boolean audioPlaying = false;

    private int unreadCount = 0;
    private int suggestionCount = 0;

    private DataCache() {}

    /**
     * Always drops the current selection first. With messages present, it builds one group per
     * partner, copies the old flags, and restores the selection by id. With messages null, the
     * groups stay as they are.
     */
    private void rebuildConversationCache() {
        logEvent("rebuildConversationCache -> clean up");
        selectedConversation = null;
        if (messages != null) {
            logEvent("rebuildConversationCache -> rebuilding");
            List<MessageGroup> result = new ArrayList<>();
            for (Profile profile : (List<Profile>) listProfilesFromMessages()) {
                result.add(new MessageGroup(profile, findMessagesFor(profile)));
            }
            // Copies selection and expand flags from old groups to new ones with the same owner
            // id. This is skipped when the cache was cleared.
            if (conversationCache != null) {
                mergeConversations(conversationCache, result);
            }
            conversationCache = result;
            for (MessageGroup mg : (List<MessageGroup>) conversationCache){
                if (mg.getOwner().profileId.equals(selectedConversationId)){
                    selectedConversation = mg;
                }
            }

            // If no group matches the stored id, for example because all of that partner's
            // messages were deleted, the first group is chosen. This also replaces
            // selectedConversationId.
            if (selectedConversation == null && !conversationCache.isEmpty()){
                setSelectedConversation((MessageGroup) conversationCache.get(0));
            }
        }
    }

    /**
     * Partners whose profile is not in profileCache are skipped, so their messages get no group
     * until the profile is cached. The order follows the message list, with each partner placed at
     * its first occurrence.
     */
    private List listProfilesFromMessages() {
        List<Profile> profiles = new ArrayList<>();
        for (Message message : (List<Message>)messages) {
            // the conversation partner is the recipient of own messages, otherwise the other party
            Profile profile = null;
            if (message.own)
                profile = getProfile(message.recipient);
            else profile = getProfile(message.senderId);

            if (profile != null && !profiles.contains(profile)){
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /**
     * Builds the name as filePath + millis + a six-digit number. For example, millis 1234 and
     * random 123456 give filePath + "1234123456.jpg". Returns null if the file already exists or
     * cannot be created.
     */
    public static File createImageFile() {
        File image = null;
        try {
            Random rnd = new Random();
            long time = System.currentTimeMillis();
            int min = 100000;
            // nextInt(900000) yields 0..899999, so random always lies in 100000..999999.
            int random = min + rnd.nextInt(9 * min);
            String imageFileName = AmioClient.filePath + time + random + ".jpg";
            File imageFile = new File(imageFileName);
            if (imageFile.createNewFile()) {
                image = imageFile;
            }
        } catch (Exception ex) {

        }
        return image;
    }

    /**
     * Copies selected and expanded state from old messages to new ones with the same id, so a
     * refresh keeps the UI state. Messages found in only one list are not changed.
     */
    private void mergeMessages(List old, List newMessages){
        for (Message op : (List<Message>)old) {
            for (Message np : (List<Message>)newMessages) {
                if (np.id.equals(op.id)){
                    np.setSelected(op.isSelected());
                    np.setExpanded(op.isExpanded());
                }
            }
        }
    }

    /**
     * The constructor is private, so this is the only way to obtain the cache; the same instance
     * is returned after the first call.
     */
    public static DataCache getInstance() {
        if (instance == null)
            instance = new DataCache();
        return instance;
    }

    private void mergeConversations(List old, List newGroups) {
        for(MessageGroup og : (List<MessageGroup>) old) {
            for (MessageGroup ng : (List<MessageGroup>) newGroups) {
                if (ng.getOwner().profileId.equals(og.getOwner().profileId)){
                    ng.setSelected(og.isSelected());
                    ng.setExpanded(og.isExpanded());
                }
            }
        }
    }

    public static AmioClient getFetcher() {
        return DataCache.getInstance().fetcher;
    }

    public static BillingManager getBillingManager() {
        return getInstance().billingManager;
    }

    private static void logEvent(String message) {
    }

    /**
     * A missing list starts a load and null is still returned; the list appears only once
     * setNewMembers is called.
     */
    public List getNewMembers() {
        if (newMembers == null){
            fetcher.loadNewMembers();
        }
        return newMembers;
    }

    public List getSuggestions() {
        return suggestions;
    }

    public List getConversationCache() {
        return conversationCache;
    }

    public LoginCredentials getCredentials() {
        return credentials;
    }

    /**
     * Returns the contact profiles only if all are cached. Otherwise it requests the missing ones
     * and returns null. Example: ids [a, b] with only a cached loads [b] and returns null.
     */
    public List resolveContacts() {
        List<Profile> result = new ArrayList<>();
        List<String> missingProfiles = new ArrayList<>();
        List<String> ids = getContactIds();
        for (String id : ids) {
            Profile profile = getProfile(id);
            if (profile != null)
                result.add(profile);
            else missingProfiles.add(id);
        }

        if (missingProfiles.size() != 0){
            getFetcher().loadProfilesToCache(missingProfiles);
            result = null;
        }

        return result;
    }

    /**
     * Returns an empty list when no own profile is known, since favorites are kept per own profile
     * id.
     */
    public List getContactIds() {
        if (ownProfile != null)
            return favorites.getFavoritesOf(ownProfile.profileId);
        else return new ArrayList();
    }

    /**
     * Both stores read the same preferences file.
     */
    public void loadPreferences(){
        credentials = LoginCredentials.load(MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE));
        favorites.load(MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE));
    }

    public void savePreferences() {
        LoginCredentials.save(credentials, MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE));
    }

    public void saveFavorites(){
        favorites.save(MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE));
    }

    public void saveAll() {
        savePreferences();
        saveFavorites();
    }

    /**
     * Needs credentials to be set, by loadPreferences or setCredentials. The AUTHENTICATION ticket
     * is sent only if the user was logged in.
     */
    public void logout(){
        logEvent("logout");
        credentials.setMail("");
        credentials.setPassword("");
        fetcher.logout();
        setLoggedIn(false);
        ownProfile = null;
        clearCaches();
    }

    /**
     * Leaves newMembers, membersOfTheDay, registerFormValues and the selected conversation id
     * untouched.
     */
    public void clearCaches() {
        profileCache.clear();
        profileByKey.clear();
        suggestions = null;
        messages = null;
        contacts = null;
        ownProfile = null;
        conversationCache = null;
    }

    public void setUnreadCount(int count) {
        this.unreadCount = count;
    }

    /**
     * conversation must not be null. Its owner id is stored so rebuildConversationCache can select
     * the same partner again.
     */
    public void setSelectedConversation(MessageGroup conversation) {
        selectedConversation = conversation;
        selectedConversationId = conversation.getOwner().profileId;
    }

    /**
     * messages must be set. Removal uses Message equality, and the groups are then rebuilt without
     * it.
     */
    public void deleteMessage(Message message){
        logEvent("deleteMessageFromCache");
        messages.remove(message);
        rebuildConversationCache();
    }

    /**
     * own must not be null. Listeners get PROFILE_UPDATED with the profile id as payload.
     */
    public void setOwnProfile(Profile own) {
        logEvent("Received own profile " + own.profileId);
        this.ownProfile = own;
        cacheProfile(own);
        notifyListeners(new Ticket(TicketType.PROFILE_UPDATED, own.profileId));
    }

    public void setState(AvailabilityStatus state) {
        this.state = state;
    }

    public void setLoginFormValues(LoginCredentials values) {
        this.loginFormValues = values;
    }

    /**
     * The contains check uses ChangeListener.equals, so registering the same instance twice keeps
     * a single entry.
     */
    public void addChangeListener(ChangeListener listener) {
        if (!listeners.contains(listener)){
            logEvent("register ChangeListener " + listener.id);
            listeners.add(listener);
        }
        logEvent("Number of registered ChangeListener " + listeners.size());
    }

    /**
     * Each listener posts the ticket to its activity's UI thread, so onTicket runs later, not
     * inside this call.
     */
    public void notifyListeners(Ticket ticket){
        Log.d("Store", "Ticket done "+ ticket.type.toString());
        for (int i=0; i< listeners.size(); i++){
            ChangeListener listener = (ChangeListener) listeners.get(i);
            if (listener != null)
                listener.postTicket(ticket);
        }
    }

    /**
     * messages must be non-null. Every message with this id gets the current time, formatted by
     * AppUtils.
     */
    public void touchMessage(String id) {
        for (Message op : (List<Message>)messages){
            if (op.id.equals(id)){
                op.heardDate = AppUtils.formatDateTime(new Date());
            }
        }
    }

    public void cacheProfileByKey(String key, Profile person){
        profileByKey.put(key, person);
        cacheProfile(person);
    }

    public void setSettingsCategories(List categories) {
        settingsCategories = categories;
    }

    /**
     * The first call stores the given map itself; later calls write their keys into it, newer
     * values winning. Example: {a:1} then {a:2, b:3} gives {a:2, b:3}.
     */
    public void mergeRegisterFormValues(Map values) {
        if (registerFormValues == null){
            registerFormValues = values;
        }
        else {
            Set<String> keys = values.keySet();
            for (String key : keys) {
                registerFormValues.put(key, values.get(key));
            }
        }
    }

    /**
     * Marks whether a message is playing; PollingThread skips its rounds meanwhile. Broadcasts
     * nothing.
     */
    public void setAudioPlaying(boolean playing) {
        audioPlaying = playing;
    }

    /**
     * Own messages belong to the recipient's conversation and received ones to the sender's. The
     * order follows messages, which setMessages sorts. messages must be non-null.
     */
    public List findMessagesFor(Profile profile) {
        List<Message> result = new ArrayList();
        for (Message message : (List<Message>)messages) {
            if (message.own){
                if (message.recipient.equals(profile.profileId)){
                    result.add(message);
                }
            }
            else {
                if (message.senderId.equals(profile.profileId)){
                    result.add(message);
                }
            }
        }
        return result;
    }

    public void setSuggestionCount(int count) {
        this.suggestionCount = count;
    }

    public void setCredentials(LoginCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Removes the entry with the same id; null or an unregistered listener leaves the list
     * unchanged.
     */
    public void removeChangeListener(ChangeListener listener) {
        if (listener != null){
            logEvent("UNregister ChangeListener " + listener.id );
            listeners.remove(listener);
        }
        logEvent("Number of registered ChangeListener " + listeners.size());
    }

    /**
     * suggestions must be non-null. Each entry with this id gets the current time as seenDate.
     */
    public void touchSuggestion(String id) {
        for (PartnerSuggestion entry : (List<PartnerSuggestion>)suggestions) {
            if (entry.id.equals(id)) {
                entry.seenDate = AppUtils.formatDateTime(new Date());
            }
        }
    }

    /**
     * Each contact's profile goes into profileCache first. Null clears the list but leaves cached
     * profiles in place.
     */
    public void setContacts(List contacts) {
        if (contacts != null){
            for (Profile p : (List<Profile>)contacts){
                cacheProfile(p);
            }
        }
        this.contacts = contacts;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void cacheProfile(Profile p) {
        profileCache.put(p.profileId, p);
    }

    /**
     * Same caching as setContacts, so members of the day resolve by id.
     */
    public void setMembersOfTheDay(List membersOfTheDay) {
        if (membersOfTheDay != null){
            for (Profile p : (List<Profile>)membersOfTheDay){
                cacheProfile(p);
            }
        }
        this.membersOfTheDay = membersOfTheDay;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Same caching as setContacts, so new members resolve by id.
     */
    public void setNewMembers(List newMembers) {
        if (newMembers != null){
            for (Profile p : (List<Profile>)newMembers){
                cacheProfile(p);
            }
        }
        this.newMembers = newMembers;
    }

    /**
     * Notifies only on a change: setting true twice sends one AUTHENTICATION ticket.
     */
    public void setLoggedIn(boolean loggedIn) {
        if (loggedIn != this.loggedIn){
            this.loggedIn = loggedIn;
            getInstance().notifyListeners(new Ticket(TicketType.AUTHENTICATION));
        }
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean isAudioPlaying() {
        return audioPlaying;
    }

    /**
     * Caches the profile inside each suggestion, so suggested members resolve by id.
     */
    public void setSuggestions(List suggestions) {
        if (suggestions != null){
            for (PartnerSuggestion o : (List<PartnerSuggestion>)suggestions){
                cacheProfile(o.getProfile());
            }
        }
        this.suggestions = suggestions;
    }

    public void cancelRequests(){
        billingManager.disconnect();
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Copies UI flags from the previous list before replacing it, then rebuilds the conversations
     * in either case.
     */
    public void setMessages(List messages) {
        logEvent("setMessages");
        if (messages != null) {
            if (this.messages != null)
                mergeMessages(this.messages, messages);
            this.messages = messages;
            // Sorts the caller's list in place by Message's natural order; the conversation groups
            // take this order.
            Collections.sort(this.messages);
        }
        else {
            // A null list drops the groups, so the rebuild below only clears the selection.
            conversationCache = null;
        }
        rebuildConversationCache();
    }

    /**
     * Returns the first suggestion with this memberId, or null when none matches or no suggestions
     * are loaded.
     */
    public PartnerSuggestion findSuggestion(String memberId) {
        if (suggestions != null){
            for (PartnerSuggestion entry : (List<PartnerSuggestion>) suggestions){
                if (entry.memberId.equals(memberId)){
                    return entry;
                }
            }
        }
        return null;
    }

    public boolean isOwnProfileVerified() {
        return (ownProfile != null && ownProfile.verified);
    }

    public void setPhotoPath(String path) {
        this.photoPath = path;
    }

    public boolean isOwnProfilePremium() {
        // True only if the own profile is both verified and hidden; false without an own profile.
        return (ownProfile != null && ownProfile.verified && ownProfile.hidden);
    }

    public LoginCredentials getLoginFormValues() {
        return loginFormValues;
    }

    /**
     * Removes the profile id from the own profile's favorites without saving.
     */
    public void removeFavorite(String profileId) {
        if (ownProfile != null)
            favorites.remove(ownProfile.profileId, profileId);
    }

    public Map getRegisterFormValues() {
        return registerFormValues;
    }

    /**
     * Unlike removeFavorite, this saves to preferences at once. It is ignored without an own
     * profile.
     */
    public void addFavorite(String profileId) {
        if (ownProfile != null) {
            favorites.add(ownProfile.profileId, profileId);
            saveFavorites();
        }
    }

    public String getPostalCode() {
        return postalCode;
    }

    public boolean isFavorite(String profileId) {
        return (ownProfile != null && (favorites.contains(ownProfile.profileId, profileId)));
    }

    public Profile getProfile(String id) {
        return (Profile) profileCache.get(id);
    }

    public String getCity() {
        return city;
    }

    public Profile getProfileByKey(String key) {
        return (Profile) profileByKey.get(key);
    }

    public String getStreet() {
        return street;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isLoading() {
        return loading;
    }

    public List getSettingsCategories() {
        return settingsCategories;
    }

    public int getUnreadCount() {
        return(unreadCount);
    }

    public int getSuggestionCount() {
        return suggestionCount;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public AvailabilityStatus getState() {
        return state;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public Profile getOwnProfile() {
        return ownProfile;
    }

    public MessageGroup getSelectedConversation() {
        return selectedConversation;
    }

    public List<Profile> getContacts() {
        return contacts;
    }

    /**
     * Like getNewMembers: a missing list starts a load, and null is returned until
     * setMembersOfTheDay runs.
     */
    public List getMembersOfTheDay() {
        if (membersOfTheDay == null){
            fetcher.loadMembersOfTheDay();
        }
        return membersOfTheDay;
    }
}
