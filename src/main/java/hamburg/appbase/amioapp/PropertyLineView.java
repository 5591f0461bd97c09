/*
 * A labelled row that shows one value under a title, configured from XML attributes. For type
 * "select" it keeps parallel entries and keys plus a selected index, and opens a single-choice
 * dialog; text types use an edit dialog instead. The constructors inflate the child layout and
 * read the attributes. onFinishInflate then binds the child views, applies font style and size,
 * and installs the row's click listener. setValue keeps the stored text and the shown text in step
 * once the view exists.
 */
package hamburg.appbase.amioapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class PropertyLineView extends LinearLayout {

    /**
     * Shown text; for select rows selectIndex sets it to the chosen entry's text.
     */
    private String value;
    /**
     * Key for the entry at the same position: positions 0..n-1 for XML entries, map keys for
     * setEntriesFromMap.
     */
    private ArrayList keys;
    private Context context = null;
    private TextView mainTextView;
    private String title;
    private String type;
    private CharSequence entries[];
    /**
     * -1 means no size attribute was given, so the layout's own size stays.
     */
    private float textSize = -1.0f;
    private String fontStyle;
    private int selectedIndex = 0;  //the index of the currently selected entry / value
    /**
     * Working index for the select dialog; showSelectDialog resets it to selectedIndex on every
     * opening.
     */
    int pendingIndex = 0;

    ////////////////////////////////////////
    // Listener / callback stuff
    ActionCallback selectionListener;

    ////////////////////////////////////////
    // Constructors

    public PropertyLineView(Context context, AttributeSet attrs) {
        // The child layout is inflated before attributes are read; readAttributes uses its
        // parameter, not the field set afterwards.
        super(context, attrs);
        inflateLayout(context);
        readAttributes(context, attrs);
        this.context = context;
    }

    public PropertyLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
        readAttributes(context, attrs);
        this.context = context;
    }

    /**
     * Reads no attributes, so title, value and type stay null.
     */
    public PropertyLineView(Context context) {
        super(context);
        inflateLayout(context);
        this.context = context;
    }

    ////////////////////////////////////////
    // Private methods

    //selects an index for select type, sets it's item
    void selectIndex(int index) {
        // Non-select rows ignore the call; the index must lie within entries.
        if (!isSelectType()) return;
        selectedIndex = index;
        setValue(entries[index].toString());
    }

    //inflate layout
    private void inflateLayout(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.property_line_layout, this);

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        // Attributes are read through the R.styleable.PropertyLineView_* indexes.
        TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.PropertyLineView, 0, 0);

        //read the attributes
        title = attributes.getString(R.styleable.PropertyLineView_plv_title);
        // For select rows with entries, this value is replaced by the first entry below.
        value = attributes.getString(R.styleable.PropertyLineView_plv_value);
        type = attributes.getString(R.styleable.PropertyLineView_plv_type);
        textSize = attributes.getDimension(R.styleable.PropertyLineView_plv_textSize, -1.0f);
        fontStyle = attributes.getString(R.styleable.PropertyLineView_plv_fontStyle);
        // Only permits the edit button; editable must also be true for it to show.
        editAllowed = attributes.getBoolean(R.styleable.PropertyLineView_plv_editAllowed, false);

        // setValues selects entry 0, so entries {"A","B"} show "A" with key 0, not plv_value.
        if (isSelectType()) {
            CharSequence[] textArray = attributes.getTextArray(R.styleable.PropertyLineView_plv_entries);
            if (textArray != null) {
                setValues(textArray);
            }
        }
        // TypedArray must be recycled after use, as the Android API requires.
        attributes.recycle();
    }

    ////////////////////////////////////////
    // Dialogs

    boolean editable = false;
    /**
     * Fixed by the XML attribute; editable is the runtime switch set through setEditable.
     */
    private boolean editAllowed = false;

    private ImageButton editImageButton = null;

    //for the text input types

    //the dialog
    final void showEditDialog() {

        // The FrameLayout adds 40 px padding on each side between the field and the dialog edges.
        FrameLayout container = new FrameLayout(context);
        container.setPadding(40, 0, 40, 0);
        final EditText input = new EditText(context);
        container.addView(input);

        // "number" maps to 1 and gets a phone-style keyboard; "string" and any other type keep
        // EditText's default input.
        int typeEnum = -1;
        switch (type) {
            case "number":
                typeEnum = 1;
                break;
            case "string":
                typeEnum = 0;
                break;
        }
        switch (typeEnum) {
            case 1:
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }

        // The field starts with the current value for editing.
        input.setText(value);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(container)
                .setPositiveButton("Ok", new PropertyLineTextListener(this, input))
                .setNegativeButton("Abbrechen", new PropertyLineCancelListener(this))
                .setOnDismissListener(new PropertyLineDismissListener(this))
                .show();
    }

    //only for type "select"

    //the dialog
    final void showSelectDialog() {
        // selectedIndex is the row checked when the dialog opens, and what Ok keeps without a tap.
        pendingIndex = selectedIndex;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(entries, selectedIndex, new PropertyLineSelectListener(this))
                .setPositiveButton("Ok", new PropertyLineConfirmListener(this))
                .setNegativeButton("Abbrechen", new PropertyLineNoOpListener(this))
                .setOnDismissListener(new PropertyLineDismissCallback(this))
                .show();
    }

    ////////////////////////////////////////
    // Get / Set
    final boolean isSelectType(){return type.contentEquals("select");}

    /**
     * Each key is its position, so getSelectedKey returns the chosen index; three entries give
     * keys [0,1,2]. An empty array leaves the selection unchanged.
     */
    private void setValues(CharSequence[] values) {
        entries = values;
        keys = new ArrayList<>();
        for (int i = 0; i<entries.length; i++) {
            keys.add(i);
        }
        if (values.length > 0) selectIndex(0);
    }

    //only for type "select"
    public Object getSelectedKey() {return keys.get(selectedIndex);}

    public void setSelectionListener(ActionCallback callback) {
        selectionListener = callback;
    }

    /**
     * indexOf compares with equals, so for XML entries the key must be an Integer; a missing key
     * is logged and the selection stays.
     */
    public void selectByKey(Object key) {
        int index = keys.indexOf(key);
        if (index == -1) {
            Log.d("PropertyLineView", "selectWithHiddenKey selection failed, key to select not found " + key.toString());
            return;
        }
        selectIndex(index);
    }

    /**
     * The first matching entry wins when texts repeat; no match is logged and the selection stays.
     */
    public void selectByDisplayedValue(String value) {
        int index = -1;
        for (int i = 0; i<entries.length; i++) {
            if (entries[i].equals(value)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            Log.d("PropertyLineView", "selectWithDisplayedValue selection failed, value to select not found " + value);
            return;
        }
        selectIndex(index);

    }

    /**
     * Keys and entries follow the map's iteration order: {7:"Red", 9:"Blue"} gives keys [7,9] and
     * entries ["Red","Blue"] and shows "Red"; selectByKey(9) then shows "Blue". An empty map
     * leaves value and selectedIndex as they were.
     */
    public void setEntriesFromMap(Map newValues) {
        keys = new ArrayList<>();
        entries = new CharSequence[newValues.keySet().size()];
        int i = 0;
        for (Object onekey : newValues.keySet()) {
            keys.add(onekey);
            entries[i] = newValues.get(onekey).toString();
            i++;
        }
        if (i > 0) selectIndex(0);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        value = newValue;
        // The text view is null until onFinishInflate, but readAttributes can set a value earlier;
        // onFinishInflate shows the stored value then.
        if (mainTextView != null) mainTextView.setText(value);
    }

    public String getText(){
        return value;
    }

    ////////////////////////////////////////
    // Overrides
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A missing style means normal, and any text other than the three listed cases also stays
        // normal.
        if (fontStyle == null) fontStyle = "normal";
        int fontStyleValue = Typeface.NORMAL;
        switch (fontStyle) {
            case "bold": fontStyleValue = Typeface.BOLD; break;
            case "italic": fontStyleValue = Typeface.ITALIC; break;
            case "bold|italic": fontStyleValue = Typeface.BOLD_ITALIC; break;
        }

        mainTextView = (TextView) findViewById(R.id.mainTextView);
        mainTextView.setText(value);
        mainTextView.setTypeface(null, fontStyleValue);
        // getDimension already returned pixels, so the size is set in px to avoid scaling it
        // twice.
        if (textSize != -1.0f) {
            mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }


        editImageButton = (ImageButton) findViewById(R.id.editImageButton);
        // editable starts false, so the button is hidden until setEditable(true) on a row whose
        // XML allows editing.
        editImageButton.setVisibility((editable && editAllowed) ? VISIBLE : GONE);

        TextView subTextView = (TextView) findViewById(R.id.subTextView);
        subTextView.setText(this.title);

        // The whole row takes clicks, not just the edit button.
        setOnClickListener(new PropertyLineClickListener(this));

    }

    ////////////////////////////////////////
    // Interfaces

    public void setEditable(boolean state) {
        // editImageButton is found only in onFinishInflate, so this must run after it.
        editImageButton.setVisibility((state && editAllowed) ? VISIBLE : GONE);
        editable = state;
    }

}
