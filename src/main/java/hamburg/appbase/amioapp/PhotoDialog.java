/*
 * Dialog for choosing or taking a photo and uploading it. RegisterPhotoLayout calls back into
 * onSelectPicture or onTakePicture, which start the gallery picker with request 123 or the camera
 * with request 456. onActivityResult turns the result into a resized local file held in photoPath
 * and shows it. The positive button calls upload, which hands photoPath to the fetcher; the
 * UPLOAD_FILE event then stops the spinner, shows a result text and dismisses the dialog on
 * success. photoPath survives recreation through the saved-state key foto_path.
 */
package hamburg.appbase.amioapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import hamburg.appbase.amioapp.registerlogindialog.PhotoCallback;
import hamburg.appbase.amioapp.registerlogindialog.RegisterPhotoLayout;

public class PhotoDialog extends ListeningDialogFragment implements PhotoCallback {

	/**
	 * Path of the current local photo. Empty means nothing has been chosen, and upload then does
	 * nothing.
	 */
	private String photoPath = "";
	private RegisterPhotoLayout photoView = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log("onActivityResult -> resultCode " + resultCode);
		// Only the two request codes this dialog starts are handled. A RESULT_OK gallery result
		// with null data leaves photoPath unchanged, so showPicture below redraws the previous
		// path.
		if (requestCode != 123 && requestCode != 456)
			return;
		if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null)
			photoPath = AppUtils.uriToResizedFile(data.getData(), 1920, Priority.LOW);
		else if (requestCode == 456 && resultCode == Activity.RESULT_OK) {
			// The capture target's path was stored via setPhotoPath in onTakePicture before the
			// camera started.
			photoPath = AppUtils.saveResizedBitmap(BitmapFactory.decodeFile(DataCache.getInstance().getPhotoPath()), 1920, null, Priority.LOW);
		}
		if (photoView == null)
			return;
		// Result codes other than OK and CANCELED leave the view untouched.
		switch (resultCode) {
			case Activity.RESULT_OK :
				photoView.showPicture(photoPath);
				break;
			case Activity.RESULT_CANCELED :
				photoView.setLoading(false);
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (savedInstanceState != null)
			photoPath = savedInstanceState.getString("foto_path");
		photoView = new RegisterPhotoLayout(getActivity());
		photoView.setCallback(this);
		photoView.showPicture(photoPath);
		builder.setView(photoView).setNegativeButton(R.string.foto_dialog_negative_button, new PhotoDialogCancelListener(this))
				.setPositiveButton(getString(R.string.foto_dialog_positive_button), new PhotoDialogConfirmListener(this));
		return builder.create();
	}

	@Override
	public void handleEvent(Ticket ticket) {
		switch (ticket.type) {
			case UPLOAD_FILE : {
				onUploadResult((String) ticket.payload, ticket.result);
				break;
			}
		}
	}

	private static void log(String msg) {
	}

	private void onUploadResult(String fileName, TicketResult result) {
		// Events for other files are ignored; only the upload of the current photoPath updates the
		// view.
		if (fileName.contentEquals(photoPath)) {
			photoView.setLoading(false);
			photoView.showError(getString(result == TicketResult.OK ? R.string.foto_dialog_success_text : R.string.foto_dialog_error_text));
			if (result == TicketResult.OK)
				getDialog().dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("foto_path", photoPath);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void upload() {
		if (!photoPath.isEmpty()) {
			photoView.setLoading(true);
			DataCache.getFetcher().uploadImage(photoPath);
		}
	}

	@Override
	public void onTakePicture() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File f = AppUtils.createImageFile();
		DataCache.getInstance().setPhotoPath(f.getAbsolutePath());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, 456);
	}

	@Override
	public void onSelectPicture() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 123);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Setting the button's own click listener replaces AlertDialog's default handling, so a
		// tap calls upload without closing the dialog; onUploadResult dismisses it after a
		// successful upload.
		if (getDialog() != null)
			((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PhotoDialogUploadListener(this));
	}

}
