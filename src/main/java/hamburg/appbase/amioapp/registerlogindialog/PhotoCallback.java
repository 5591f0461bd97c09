/*
 * Receives RegisterPhotoLayout's requests to pick or take a picture after one of its buttons is
 * clicked.
 */
package hamburg.appbase.amioapp.registerlogindialog;

public interface PhotoCallback {
    void onSelectPicture();
    void onTakePicture();
}
