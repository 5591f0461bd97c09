/*
 * Lets the user pick or take a picture. Two image buttons forward their clicks through listeners
 * to takePicture and selectPicture, which show the progress bar and pass the work to the
 * PhotoCallback set by setCallback. The result comes back through showPicture, which loads the
 * image file and hides the progress bar, or through showError, which shows a message in
 * resultTextView.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hamburg.appbase.amioapp.R;

public class RegisterPhotoLayout extends LinearLayout {

    /**
     * Null until setCallback is called; while it is null, a click only shows the progress bar.
     */
    private PhotoCallback callback = null;

    public RegisterPhotoLayout(Context context) {
        super(context);
        initView(context);
    }

    final void selectPicture() {
        this.findViewById(R.id.progressBar).setVisibility(LinearLayout.VISIBLE);
        if(callback != null) callback.onSelectPicture();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.register_login_foto_layout, this);

        ImageButton takePictureButton = (ImageButton)findViewById(R.id.takePictureButton);
        ImageButton selectPictureButton = (ImageButton)findViewById(R.id.selectPictureButton);

        takePictureButton.setOnClickListener(new TakePictureClickListener(this));
        selectPictureButton.setOnClickListener(new SelectPictureClickListener(this));
    }

    final void takePicture(){
        this.findViewById(R.id.progressBar).setVisibility(LinearLayout.VISIBLE);
        if(callback != null) callback.onTakePicture();
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    public void showError(String error) {
        TextView resultTextView = ((TextView) this.findViewById(R.id.resultTextView));
        resultTextView.setText(error);
        resultTextView.setVisibility(VISIBLE);
    }

    /**
     * An empty path leaves the image and the progress bar unchanged, so the bar keeps showing;
     * path must not be null.
     */
    public void showPicture(String path) {
        if(!path.isEmpty()) {
            ((ImageView) this.findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(path));
            this.findViewById(R.id.progressBar).setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Unlike the other methods here, this one tolerates a missing progressBar.
     */
    public void setLoading(boolean loading){
        View view = this.findViewById(R.id.progressBar);
        if(view == null) return;
        view.setVisibility(loading ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }
}
