/*
 * A custom title bar that inflates its layout into itself, binds its child views with ButterKnife,
 * and then applies optional XML attributes for background, left and right button visibility,
 * title, right-button text and right-button icon. At runtime, setTopBarConfig overwrites the
 * title, buttons, listeners and background colour from a fluent TopBarConfig, and setWifiStat sets
 * the status icon. A missing XML text or icon hides its view with GONE, which frees its space,
 * while the config path hides buttons with INVISIBLE, which keeps their space.
 */
package org.lorvorio.srms.netcabinet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.utils.StringUtils;

public class TopBar extends ConstraintLayout {

    @BindView(R.id.title_text)
    TextView title;
    @BindView(R.id.background_visible)
    ImageView background;
    @BindView(R.id.wifi_stat)
    ImageView wifiStat;
    @BindView(R.id.left_button)
    ImageView leftButton;
    @BindView(R.id.right_button)
    View rightButton;
    @BindView(R.id.right_button_text)
    TextView rightButtonText;
    @BindView(R.id.right_button_drawable)
    ImageView rightButtonDrawable;

    public TopBar(Context context) {
        // Inflates and binds like the XML constructor, with every attribute at its default.
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating must come before ButterKnife.bind so that the bound ids already exist among
        // the children.
        LayoutInflater.from(context).inflate(R.layout.topbar, this, true);
        ButterKnife.bind(this);
        // When attrs is null, as with the one-argument constructor, every lookup below returns its
        // default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        if (array != null) {
            setViewVisibility(array, background, R.styleable.TopBar_background_visible, true);
            setViewVisibility(array, leftButton, R.styleable.TopBar_left_button_visible, true);
            setViewVisibility(array, rightButton, R.styleable.TopBar_right_button_visible, true);
            setViewText(array, title, R.styleable.TopBar_title_text);
            setViewText(array, rightButtonText, R.styleable.TopBar_right_button_text);
            setDrawable(array, rightButtonDrawable, R.styleable.TopBar_right_button_drawable);
            // recycle must come after every read from the array.
            array.recycle();
        }
    }

    private void setViewVisibility(TypedArray array, View v, int index, boolean defaultVisible) {
        // An absent attribute falls back to defaultVisible. A false value hides the view with
        // GONE; for example, right_button_visible="false" removes the whole right button.
        v.setVisibility(array.getBoolean(index, defaultVisible) ? View.VISIBLE : View.GONE);
    }

    private void setDrawable(TypedArray array, ImageView imageView, int index) {
        Drawable drawable = array.getDrawable(index);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            // If no drawable attribute is given, the icon view is hidden entirely instead of being
            // left empty.
            imageView.setVisibility(GONE);
        }
    }

    private void setViewText(TypedArray array, TextView textView, int index) {
        String text = array.getString(index);
        // Missing or empty text hides the view. For example, a bar declared without title_text
        // shows no title view until setTopBarConfig sets one, but that call sets the text and does
        // not make the view visible again.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void setWifiStat(Drawable d) {
        wifiStat.setImageDrawable(d);
    }

    public void setTopBarConfig(TopBarConfig config) {
        // A null config leaves the bar unchanged.
        if (config == null) {
            return;
        }

        // Every config field is applied, so unset fields reset the bar: a null title, the left
        // button made invisible, null listeners and a background colour of 0.
        title.setText(config.title);
        leftButton.setVisibility(config.leftButtonVisible ? View.VISIBLE : View.INVISIBLE);

        // The right button is hidden only when both its icon and its text are absent. For example,
        // text "Save" with no drawable shows the button with the text and a cleared icon.
        if (config.rightButtonDrawable == null && StringUtils.isEmpty(config.rightButtonText)) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButtonText.setText(config.rightButtonText);
            rightButtonDrawable.setImageDrawable(config.rightButtonDrawable);
        }

        // Passing a null listener removes any click listener set earlier.
        leftButton.setOnClickListener(config.leftButtonListener);
        rightButton.setOnClickListener(config.rightButtonListener);

        background.setBackgroundColor(config.backgroundColor);
    }

    /**
     * Fluent builder whose setters return this. Until a setter is called, its field keeps the
     * default of null, false or 0.
     */
    public static final class TopBarConfig {
        private String title;
        private boolean leftButtonVisible;
        private View.OnClickListener leftButtonListener;
        private String rightButtonText;
        private Drawable rightButtonDrawable;
        private View.OnClickListener rightButtonListener;
        /**
         * A colour int passed straight to setBackgroundColor on the background view.
         */
        private int backgroundColor;

        public TopBarConfig setTitle(String title) {
            this.title = title;
            return this;
        }

        public TopBarConfig setLeftButtonVisible(boolean visible) {
            leftButtonVisible = visible;
            return this;
        }

        public TopBarConfig setLeftButtonListener(View.OnClickListener listener) {
            leftButtonListener = listener;
            return this;
        }

        public TopBarConfig setRightButtonText(String s) {
            rightButtonText = s;
            return this;
        }

        public TopBarConfig setRightButtonDrawable(Drawable drawable) {
            rightButtonDrawable = drawable;
            return this;
        }

        public TopBarConfig setRightButtonListener(View.OnClickListener listener) {
            rightButtonListener = listener;
            return this;
        }

        public TopBarConfig setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }
    }
}
