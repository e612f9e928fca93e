package com.zallarix.zmgamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.SoftInputUtil;

@SuppressLint("Recycle")
public class CommonInputLayout extends RelativeLayout implements TextWatcher {
    private static final int DEFAULT_LAYOUT = R.layout.widget_common_input;

    private TextView hintView = null;
    private ImageView deleteView = null;
    private EditText inputView = null;

    private boolean deleteEnabled = true;

    public CommonInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonInputLayout);
        int layout = ta.getResourceId(R.styleable.CommonInputLayout_layoutStyle, 0);
        // A resource id of 0 means no layoutStyle attribute was given, so the default layout is
        // used.
        if (0 == layout) {
            layout = DEFAULT_LAYOUT;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated directly into this view. It must contain hintTv, deleteIv and
        // inputEt, which bindViews uses without null checks.
        inflater.inflate(layout, this);

        bindViews(ta);
        ta.recycle();
    }

    private void bindViews(TypedArray ta) {
        hintView = (TextView) findViewById(R.id.hintTv);
        deleteView = (ImageView) findViewById(R.id.deleteIv);
        inputView = (EditText) findViewById(R.id.inputEt);

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });
        // This view listens to its own field, so every edit re-evaluates the clear button's
        // visibility.
        inputView.addTextChangedListener(this);

        setHintText(ta.getString(R.styleable.CommonInputLayout_hintText));
        setInputHint(ta.getString(R.styleable.CommonInputLayout_etHintText));
        // This runs after inputView is bound, because setDeleteEnabled reads the current text.
        // When the attribute is absent, deletion is enabled.
        setDeleteEnabled(ta.getBoolean(R.styleable.CommonInputLayout_deleteEnabled, true));

        boolean showHintText = ta.getBoolean(R.styleable.CommonInputLayout_showHintText, true);
        FrameLayout hintLayout = (FrameLayout) findViewById(R.id.hintLayout);
        // hintLayout is optional, so layouts without it simply ignore showHintText.
        if (null != hintLayout) {
            hintLayout.setVisibility(showHintText ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A clear-button tap sets empty text, which comes back here and hides the button.
        boolean visible = deleteEnabled && (null != editable && editable.length() > 0);
        deleteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHintText(String Hint) {
        hintView.setText(Hint);
    }

    public void setInputHint(String Hint) {
        inputView.setHint(Hint);
    }

    public void setDeleteEnabled(boolean enabled) {
        this.deleteEnabled = enabled;
        Editable editable = inputView.getText();
        // The same rule as afterTextChanged, applied at once so toggling does not wait for the
        // next edit.
        boolean visible = deleteEnabled && (null != editable && editable.length() > 0);
        deleteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getText() {
        return inputView.getText().toString();
    }

    public void setText(String text) {
        inputView.setText(text);
    }

    public void hideKeyboard() {
        SoftInputUtil.hideSoftInput(getContext(), inputView);
    }

    public void setTextReadable(boolean readable) {
        if (readable) {
            inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation method moves the cursor. A focused field gets it put back at
        // the end of the text.
        if (inputView.isFocused()) {
            inputView.setSelection(inputView.getText().length());
        }
    }

    public void setTextWritable(boolean writable) {
        inputView.setEnabled(writable);
    }
}
