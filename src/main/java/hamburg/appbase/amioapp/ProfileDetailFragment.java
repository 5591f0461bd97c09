/*
 * Displays one Profile and, when withEdit allows it, edits it in place. onCreateView fills the
 * option lists of the property lines, restores saved state, wires the greeting, recording and
 * picture buttons, and then draws the profile with displayProfileImage and updateView. The options
 * menu switches edit mode through setEditState. The ready action copies the views back with
 * readPropertyLines and uploads them, while cancel redraws from the unchanged profile. DataCache
 * tickets replace or redraw the profile, and onActivityResult turns a gallery or camera result
 * into a previewed pending picture.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import hamburg.appbase.amioapp.model.Profile;

/**
 * Shows one profile and lets it be edited in place. Edits stay in the views until the ready action
 * saves them. A new picture waits in pendingPicturePath until then.
 */
public class ProfileDetailFragment extends BaseFragment
{
    /**
     * Package-visible because the click listeners read it. It must be set before onCreateView,
     * either by setProfile or from the saved id, and it is replaced on PROFILE_UPDATED.
     */
    Profile profile;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreateView. The edit flag uses the literal
     * key stateEdit instead.
     */
    private final String profileIdKey = "profileID";
    private final String withEditKey = "withedit";
    private final String picturePathKey = "picturepath";

    /**
     * editing says whether the property lines can be edited right now. withEdit decides whether an
     * edit menu is inflated at all.
     */
    private boolean editing = false;
    private boolean withEdit = true;

    /**
     * Path of a resized picture that is shown as a preview but not yet uploaded. It is null when
     * there is none, and it survives a restart through the saved state.
     */
    private String pendingPicturePath;

    final int recordPermissionCode = 38;
    private final int unsetCode = 0;

    /**
     * Copies the edit views back into profile and saves. Does nothing without a view.
     */
    private void readPropertyLines()
    {
        // Without a view there is nothing to read, so the profile and the pending picture stay as
        // they are.
        if (getView() == null)
            return;

        // Free text lines are copied as typed. The selection lines below are stored as map keys.
        profile.status = ((PropertyLineView) getView().findViewById(R.id.propertyLineInfotext)).getText();
        profile.origin = ((PropertyLineView) getView().findViewById(R.id.propertyLineOrigin)).getText();

        // Expects the format from updateView, e.g. "25 - 40 Jahre". Removing "Jahre" and spaces
        // gives "25-40", so chars 0-1 are the lower bound and char 3 on the upper. The lower bound
        // must have exactly two digits. Otherwise parseInt throws NumberFormatException.
        String partnerAge = ((PropertyLineView) getView().findViewById(R.id.propertyLinePartnerAge)).getText();
        partnerAge = partnerAge.replace("Jahre", "");
        partnerAge = partnerAge.replace(" ", "");
        partnerAge = partnerAge.trim();
        // The partner age dates hold the lower and upper age as birth dates, e.g. 25 and 40 years ago.
        profile.partnerMinAgeDate = AppUtils.dateYearsAgo(Integer.parseInt(partnerAge.substring(0, 2)));
        // substring(3) takes everything after the dash, so the upper bound may have any number of
        // digits: "25-100" gives 100.
        profile.partnerMaxAgeDate = AppUtils.dateYearsAgo(Integer.parseInt(partnerAge.substring(3)));

        // getSelectedKey returns the key chosen from the maps set in onCreateView, and the cast
        // expects those keys to be Strings.
        profile.rubrikId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineSex)).getSelectedKey();
        profile.zodiacSignId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineAsterisk)).getSelectedKey();
        profile.maritalStatusId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineFamilyStatus)).getSelectedKey();
        profile.educationId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineEducation)).getSelectedKey();
        profile.childrenId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineChildren)).getSelectedKey();
        profile.bodyTypeId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineBody)).getSelectedKey();
        profile.smokerId = (String) ((PropertyLineView) getView().findViewById(R.id.propertyLineSmoke)).getSelectedKey();

        // Sends the whole edited profile in one call. All fields are written above before it, so
        // none is left out.
        DataCache.getFetcher().uploadProfile(profile);

        // The pending picture is uploaded only here, after the profile save, and then cleared so
        // the next save does not upload it again.
        if (pendingPicturePath != null)
        {
            DataCache.getFetcher().uploadImage(pendingPicturePath);
            pendingPicturePath = null;
        }
    }

    /**
     * Fills every view from profile. Returns early while profile is null. For the own profile the
     * sex line gets the MyRubrikIds entries, replacing those set in onCreateView, before its key
     * is selected below.
     */
    private void updateView(View rootView)
    {
        log("updateView");
        // Nothing is drawn for a null profile, so the views keep their layout defaults.
        if (profile == null)
            return;

        // The own-profile check decides four things in this method: the sex options, both review
        // hints and which text is shown.
        if (DataCache.getFetcher().isOwnProfile(profile))
        {
            ((PropertyLineView) rootView.findViewById(R.id.propertyLineSex)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("MyRubrikIds"));
        }

        TextView nameView = (TextView) rootView.findViewById(R.id.nameTextView);
        // findViewById returns null when the layout lacks the view, and this check lets the method
        // still draw the other views.
        if (nameView != null)
            nameView.setText(profile.displayName);

        // The age is turned into a String before setText, because setText with an int would look
        // up a string resource with that id.
        TextView ageView = (TextView) rootView.findViewById(R.id.ageTextView);
        if (ageView != null)
            ageView.setText("" + profile.getAge());

        // Is own profile -> check approval of image
        TextView reviewInfo = (TextView) rootView.findViewById(R.id.reviewInfo);
        if (reviewInfo != null)
        {
            // Review hint shows for the own profile when there is no latest image or it is not
            // approved, and never for other profiles.
            if (DataCache.getFetcher().isOwnProfile(profile) && (profile.getLatestImage() == null || !profile.getLatestImage().isApproved()))
            {
                reviewInfo.setVisibility(View.VISIBLE);
                log("Profile image is not approved");
            }
            else
            {
                log("Profile image is approved");
                reviewInfo.setVisibility(View.GONE);
            }
        }

        // Starts from the saved status. Only the own profile may replace it below.
        String infotext = profile.status;

        // Pending status-update? Show that instead...
        if (DataCache.getFetcher().isOwnProfile(profile) && profile.getLatestNote() != null)
            infotext = profile.getLatestNote().fullText;

        // Check pendings
        TextView textReviewInfo = (TextView)rootView.findViewById(R.id.textReviewInfo);
        if (textReviewInfo != null)
        {
            // Same rule as the image hint, applied to the latest note.
            if (DataCache.getFetcher().isOwnProfile(profile) && (profile.getLatestNote() == null || !profile.getLatestNote().isApproved()))
            {
                textReviewInfo.setVisibility(View.VISIBLE);
                log("Profile text is not approved");
            }
            else
            {
                log("Profile text is approved");
                textReviewInfo.setVisibility(View.GONE);
            }
        }

        ((PropertyLineView) rootView.findViewById(R.id.propertyLineInfotext)).setValue(infotext);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSex)).selectByKey(profile.rubrikId);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineAsterisk)).selectByKey(profile.zodiacSignId);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineOrigin)).setValue(profile.origin);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineFamilyStatus)).selectByKey(profile.maritalStatusId);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineEducation)).selectByKey(profile.educationId);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineChildren)).selectByKey(profile.childrenId);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSince)).setValue(profile.memberSince);

        // Reverses readPropertyLines: both dates become ages again in the "25 - 40 Jahre" form
        // that method parses.
        int startAge = AppUtils.yearsSince(AppUtils.parseDate(profile.partnerMinAgeDate));
        // yearsSince counts whole years from each parsed date, so dates 25 and 40 years back give
        // 25 and 40.
        int endAge = AppUtils.yearsSince(AppUtils.parseDate(profile.partnerMaxAgeDate));
        String partnerAgeText = startAge + " - " + endAge + " Jahre";
        ((PropertyLineView) rootView.findViewById(R.id.propertyLinePartnerAge)).setValue(partnerAgeText);

        ((PropertyLineView) rootView.findViewById(R.id.propertyLineBody)).selectByKey(profile.bodyTypeId);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSmoke)).selectByKey(profile.smokerId);

        // The premium view follows profile.verified, not a premium flag.
        rootView.findViewById(R.id.premium).setVisibility(profile.verified ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps editing and the edit controls in step. Change editing only through here.
     */
    private void setEditState(View rootView, boolean state)
    {
        log("Set edit state to " + state);
        editing = state;
        // This also runs before any view exists. updateEditControls then returns at once, and
        // onCreateView applies the state later.
        updateEditControls(rootView);
    }

    private static void log(String text)
    {
        // Logging is disabled
    }

    /**
     * The progress bar stays visible while the profile has no image filename.
     */
    private void displayProfileImage(View rootView)
    {
        // Both rootView and profile must be non-null, and the ticket handlers pass getView()
        // straight in.
        log("displayProfileImage " + (profile.hasImageFilename() ? "True" : "False"));
        log("LoadPIC Start");

        // loadPicture is called in both cases. Only the progress bar depends on the filename
        // check.
        profile.loadPicture((ImageView) rootView.findViewById(R.id.profileImageView), 0);

        if (profile.hasImageFilename())
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        else {
            log("displayProfileImage -> profile.getProfilePicture() == null");
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    private void updateEditControls(View rootView)
    {
        // Returns for a null view, since setEditState may pass getView() early. The member-since
        // line is not in the list below, so it stays read-only in edit mode.
        if (rootView == null)
            return;

        ((PropertyLineView) rootView.findViewById(R.id.propertyLineInfotext)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSex)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineAsterisk)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineOrigin)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineFamilyStatus)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineEducation)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineChildren)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLinePartnerAge)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineBody)).setEditable(editing);
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSmoke)).setEditable(editing);

        // The picture buttons appear only while editing, so a new picture can only be picked as
        // part of an edit.
        rootView.findViewById(R.id.selectPictureButton).setVisibility(editing ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.takePictureButton).setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    public void setProfile(Profile p)
    {
        // Only stores the reference and redraws nothing, so call it before the fragment is shown.
        profile = p;
    }

    @Override
    public void onTicket(Ticket ticket) {
        // Re-reads the profile from DataCache before redrawing: the own profile through
        // getOwnProfile, others by profileId.
        switch (ticket.type) {
            case PROFILE_UPDATED:
                if (DataCache.getFetcher().isOwnProfile(profile))
                    profile = DataCache.getInstance().getOwnProfile();
                else
                    profile = DataCache.getInstance().getProfile(profile.profileId);

                // updateView writes the new values into the views, overwriting anything typed but
                // not yet saved.
                updateView(getView());
                displayProfileImage(getView());
                break;

            // Only the image is redrawn and the other fields stay as they are. This is also how a
            // cancelled pick brings the stored image back.
            case PROFILE_IMAGE_UPDATED:
                displayProfileImage(getView());
                break;
        }
    }

    public void setWithEdit(boolean we)
    {
        // Read when the options menu is built, and written to the saved state.
        withEdit = we;
    }

    /**
     * Request codes 123 (gallery, SelectPictureListener) and 456 (camera, TakePictureListener)
     * must match the callers. Both resize to 1920 and only preview. The upload waits for
     * readPropertyLines. A cancel sends PROFILE_IMAGE_UPDATED, whose handler redraws the image and
     * resets the progress bar the listeners showed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult -> requestCode " + requestCode + " OK? " + (resultCode == Activity.RESULT_OK));

        // data is required here, because the gallery result carries the Uri of the picked image.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
            // Resizes at low priority and returns the path of the new file, or null, in which case
            // nothing changes.
            String filePath = AppUtils.uriToResizedFile(data.getData(), 1920, Priority.LOW);
            log("Got image file " + filePath);
            // Without a view the picture is dropped, because pendingPicturePath is set only
            // together with the preview.
            if (filePath != null && getView() != null)
            {
                ((ImageView) getView().findViewById(R.id.profileImageView)).setImageBitmap(BitmapFactory.decodeFile(filePath));
                getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                pendingPicturePath = filePath;
            }
        }

        else if (requestCode == 456 && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the path TakePictureListener stored with setPhotoPath, so that
            // path is decoded, not data.
            String filePath = AppUtils.saveResizedBitmap(BitmapFactory.decodeFile(DataCache.getInstance().getPhotoPath()), 1920, null, Priority.LOW);
            log("Got image file " + filePath);
            if (filePath != null  && getView() != null)
            {
                ((ImageView) getView().findViewById(R.id.profileImageView)).setImageBitmap(BitmapFactory.decodeFile(filePath));
                getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                pendingPicturePath = filePath;
            }
        }

        // One of the two was canceled...
        if ((requestCode == 123 || requestCode == 456) && resultCode == Activity.RESULT_CANCELED) {
            // The stored image is shown again, so an earlier pick is no longer saved.
            pendingPicturePath = null;
            // The ticket carries this profile's id, so list fragments that compare ids also redraw
            // their rows.
            DataCache.getInstance().notifyListeners(new Ticket(TicketType.PROFILE_IMAGE_UPDATED, profile.profileId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log("onCreate -> start");
        // Required so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Item 0 needs a TextView action view. With withEdit false nothing is inflated here, so
        // item 0 must already be in the menu.
        if (withEdit)
        {
            if (editing == false)
                inflater.inflate(R.menu.profile_menu, menu);
            else
                inflater.inflate(R.menu.profile_menu_edit, menu);
        }

        // Item 0's action view serves as the title: a fixed text for the own profile, otherwise
        // the prefix, a space and the display name.
        if (DataCache.getFetcher().isOwnProfile(profile))
        {
            MenuItem tipItem = menu.getItem(0);
            TextView tipTextView = (TextView) tipItem.getActionView();
            tipTextView.setText(getString(R.string.actionbar_own_profile));
        }
        else
        {
            MenuItem tipItem = menu.getItem(0);
            TextView tipTextView = (TextView) tipItem.getActionView();
            tipTextView.setText(getString(R.string.actionbar_profile_prefix) + " " + profile.displayName);
        }
    }

    /**
     * Option maps are set first so the selectByKey calls in updateView can find their keys.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        log("onCreateView -> start");
        View rootView = inflater.inflate(R.layout.profile_layout, container, false);

        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSex)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("RubrikIds"));
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineAsterisk)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("TierkreiszeichenIds"));
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineFamilyStatus)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("FamilienstandIds"));
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineEducation)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("BildungsIds"));
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineChildren)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("AnzahlKinderIds"));
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineBody)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("KoerperbauIds"));
        ((PropertyLineView) rootView.findViewById(R.id.propertyLineSmoke)).setEntriesFromMap(DataCache.getFetcher().getStoredMapCopy("RaucherIds"));

        // Restore fills profile only when setProfile was not called. withEdit defaults to false
        // here, unlike the field's true.
        if (savedInstanceState != null)
        {
            // Read only from a saved state. A first start relies on setProfile alone.
            String profileId = savedInstanceState.getString(profileIdKey);

            if (profileId != null && profile == null)
                profile = DataCache.getInstance().getProfile(profileId);

            // setEditState gets the new rootView, because getView() is still null at this point.
            setEditState(rootView, savedInstanceState.getBoolean("stateEdit", false));
            withEdit = savedInstanceState.getBoolean(withEditKey, false);

            // Keeps a picture picked before a restart pending, so the next ready action still
            // uploads it.
            pendingPicturePath = savedInstanceState.getString(picturePathKey);

            updateEditControls(rootView);
        }

        // Voice message player
        final FragmentManager fm = getFragmentManager();

        // The play button opens the player dialog, and its colour below reflects
        // profile.hasContent().
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.playButton);
        fab.setOnClickListener(new PlayGreetingListener(this, fm));

        // profile must be set by now, via setProfile or the saved id.
        if (profile.hasContent())
            fab.setColorNormalResId(R.color.colorSecondary);
        else
            fab.setColorNormalResId(R.color.material_blue_grey_800);

        // Audio file recorder
        final ImageButton recBtn = (ImageButton) rootView.findViewById(R.id.recordButton);
        // Recording and playback share the fragment manager captured above.
        recBtn.setOnClickListener(new RecordAudioListener(this, fm));

        // Take picture
        View takePictureButton = rootView.findViewById(R.id.takePictureButton);
        takePictureButton.setOnClickListener(new TakePictureListener(this, rootView));

        // Choose picture
        View selectPictureButton = rootView.findViewById(R.id.selectPictureButton);
        selectPictureButton.setOnClickListener(new SelectPictureListener(this, rootView));

        // Same visibility rule as updateEditControls, which only runs here when state was
        // restored.
        rootView.findViewById(R.id.selectPictureButton).setVisibility(editing ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.takePictureButton).setVisibility(editing ? View.VISIBLE : View.GONE);

        // The image is drawn first, then the fields, and both need profile to be set.
        displayProfileImage(rootView);
        updateView(rootView);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True for the three handled items. Any other item goes to the superclass.
        boolean consumed = true;

        switch (item.getItemId())
        {
            case R.id.profile_edit_action:
                log("profile_edit_action clicked");
                // Passing getView() lets setEditState switch the property lines at once.
                setEditState(getView(), true);
                // Makes onCreateOptionsMenu switch between profile_menu and profile_menu_edit.
                getActivity().invalidateOptionsMenu();
                break;

            // Leaves edit mode, then saves. The views keep their values, so readPropertyLines
            // still reads the edits.
            case R.id.profile_edit_ready_action:
                log("profile_edit_ready_action clicked");
                // Edit mode is left before reading, so the lines are no longer editable while the
                // save runs.
                setEditState(getView(), false);
                getActivity().invalidateOptionsMenu();
                readPropertyLines();
                break;

            // Drops the pending picture and redraws from profile, discarding unsaved edits in the
            // views.
            case R.id.profil_edit_cancel:
                log("profile_edit_cancel_action clicked");
                setEditState(getView(), false);
                // Clearing the path before displayProfileImage makes the stored picture the one
                // shown and the one kept.
                pendingPicturePath = null;
                updateView(getView());
                displayProfileImage(getView());
                getActivity().invalidateOptionsMenu();
                break;


            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved under stateEdit, the key that onCreateView reads back.
        outState.putBoolean("stateEdit", editing);
        outState.putBoolean(withEditKey, withEdit);
        // Only the id is kept. onCreateView looks the profile up again through DataCache.
        outState.putString(profileIdKey, profile.profileId);
        // May be null, and getString then restores null.
        outState.putString(picturePathKey, pendingPicturePath);
        // The superclass call comes last. The values above are all that the fragment restores on
        // its own.
        super.onSaveInstanceState(outState);
    }
}
