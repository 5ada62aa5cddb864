/*
 * Underlined text input: a transparent EditText inset from the left, vertically centred in a
 * layout of height D_T_P(50), above a bottom line of thickness D_T_P(2). Focus switches both text
 * and line between the active and inActive colors, and Validate checks for non-blank text, marking
 * the line red otherwise. The setters configure the inner EditText directly, and
 * SetTextChangeListener forwards each change as a String.
 */
package com.lordanor.efi.Core.Components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lordanor.efi.Core.App;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.R;

public class CustomEditText extends RelativeLayout {

    /**
     * Public so callers can reach the inner views directly; SetColor and Validate restyle both.
     */
    public EditText InputText;
    public View BottomLine;

    private EditTextEvents Listener;

    public CustomEditText(Context context, int w, String placeholder) {
        super(context);

        int height = Utils.D_T_P(50.0F);
        int lineThickness = Utils.D_T_P(2.0F);

        setLayoutParams(new RelativeLayout.LayoutParams(w, height));

        int marginLeft = Utils.D_T_P(10.0F);

        InputText = new EditText(this.getContext());
        InputText.setX(marginLeft);
        InputText.setHint(placeholder);
        InputText.setBackgroundColor(Color.TRANSPARENT);
        InputText.measure(0, 0);
        addView(InputText);

        // Measured with unspecified specs while still wrap-content, so with a height of 150 and a
        // measured height of 40 the field sits at y = 55.
        InputText.setY((height - InputText.getMeasuredHeight()) / 2);

        if (App.getApplication().GetIsRtl()) InputText.setGravity(Gravity.RIGHT);
        else InputText.setGravity(Gravity.LEFT);

        // Set after measuring and centring; subtracting marginLeft twice matches the left inset
        // with an equal space on the right.
        InputText.setLayoutParams(new LayoutParams(w - marginLeft * 2, height));


        BottomLine = new View(this.getContext());
        BottomLine.setLayoutParams(new RelativeLayout.LayoutParams(w, lineThickness));
        BottomLine.setBackgroundColor(Utils.getColor(getContext(), R.color.inActive));
        // Placed so the line's bottom edge meets the bottom of the layout.
        BottomLine.setY(height - lineThickness);
        addView(BottomLine);


        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_regular.ttf");
        InputText.setTypeface(tf);


        InputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SetColor(Utils.getColor(getContext(), R.color.active));
                } else {
                    SetColor(Utils.getColor(getContext(), R.color.inActive));
                }
            }
        });


    }

    public void SetColor(int color) {
        this.InputText.setTextColor(color);
        this.BottomLine.setBackgroundColor(color);
    }

    /**
     * Replaces the whole input type, so SetNumberKeyboard, SetEmailField and this setter overwrite
     * one another and the last call wins.
     */
    public void SetKeyboardType(int type) {
        InputText.setInputType(type);

    }

    public void SetPasswordField() {
        InputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void SetNumberKeyboard() {
        InputText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void SetEmailField() {
        InputText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    public void SetNext() {
        InputText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    public void SetSingleLine() {
        InputText.setMaxLines(1);
        InputText.setSingleLine(true);
    }

    public void SetCenterInput() {
        InputText.setGravity(Gravity.CENTER);
    }

    /**
     * Replaces any filters already on the field with this single length limit of num characters.
     */
    public void SetMaxLength(int num) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(num);
        InputText.setFilters(FilterArray);
    }

    /**
     * Trimmed before the check, so whitespace-only text fails. Success colors both text and line
     * active; failure paints only the line red and leaves the text color as it was. The returned
     * Boolean is never null.
     */
    public Boolean Validate() {
        Boolean b = false;
        if (InputText.getText().toString().trim().length() > 0) {
            this.SetColor(Utils.getColor(getContext(), R.color.active));
            b = true;
        } else {
            this.BottomLine.setBackgroundColor(Color.RED);
            b = false;
        }

        return b;
    }

    /**
     * Returns the raw text, not trimmed, unlike the check in Validate.
     */
    public String toString() {
        return this.InputText.getText().toString();
    }

    public void SetText(String content) {
        this.InputText.setText(content);
    }

    public interface EditTextEvents {
        public void TextChanged(String text);
    }

    /**
     * Each call adds another watcher, but all watchers read the Listener field, so after two calls
     * the newest listener is notified twice per change.
     */
    public void SetTextChangeListener(EditTextEvents listener) {

        this.Listener = listener;
        InputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Fires for programmatic changes from SetText as well as typing, and passes the
                // full current text, not just the changed range.
                Listener.TextChanged(s.toString());

            }
        });
    }

}
