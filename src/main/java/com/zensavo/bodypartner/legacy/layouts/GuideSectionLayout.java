package com.zensavo.bodypartner.legacy.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zensavo.bodypartner.R;

/**
 * A class that will be used for the guide section bar, there are two possible styles: library and content.
 */
public class GuideSectionLayout extends RelativeLayout {

    public static final int TYPE_LIBRARY = 0;
    public static final int TYPE_CONTENT = 1;

    // const colors
    public static final int LIBRARY_BACKGROUND_COLOR = R.color.color_1;
    public static final int LIBRARY_TITLE_COLOR = R.color.color_4;
    public static final int LIBRARY_SUBTITLE_COLOR = R.color.color_3;
    public static final int CONTENT_BACKGROUND_COLOR = R.color.color_0_10p;
    public static final int CONTENT_TITLE_COLOR = R.color.color_3;
    public static final int CONTENT_SUBTITLE_COLOR = R.color.color_1;
    private TextView subtitle;

    private TextView title;
    /**
     * These fields hold color resource ids, resolved to ARGB only in changeColors. The defaults
     * match TYPE_LIBRARY.
     */
    private int backgroundColor = LIBRARY_BACKGROUND_COLOR;
    private int titleColor = LIBRARY_TITLE_COLOR;
    private int subtitleColor = LIBRARY_SUBTITLE_COLOR;

    public GuideSectionLayout(final Context context) {
        super(context);

        init(context);
        // Instances created in code start with no subtitle; setSubTitle shows it again.
        subtitle.setVisibility(GONE);
    }

    public GuideSectionLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // init must run before the setters below, which dereference title and subtitle.
        init(context);

        final TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GuideSectionLayout, 0, 0);

        // Styleable indices: 0 = subtitle, 1 = title, 2 = section type
        try {
            setTitle(a.getString(1));
            setSubTitle(a.getString(0));
            // A missing type attribute falls back to TYPE_LIBRARY.
            setType(a.getInt(2, TYPE_LIBRARY));
        } finally {
            a.recycle();
        }
    }

    private void init(final Context context) {
        // Use the inflate of the GuideSectionLayout
        LayoutInflater.from(context).inflate(R.layout.guide_section_layout, this);

        // Both typefaces are loaded from assets on every construction.
        final Typeface robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.otf");
        final Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.otf");

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(robotoBold);

        subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setTypeface(roboto);
        // Applies the library colors before any type is set.
        changeColors();
    }

    /**
     * Set the title for the current GuideSectionLayout
     */
    public void setTitle(final String titleString) {
        // A null title keeps the current text, unlike setSubTitle, which hides its view.
        if (titleString != null) {
            title.setText(titleString);
        }
    }

    /**
     * Set the sub title for the current GuideSectionLayout, set its visibility to visible, or hide it when null.
     */
    public void setSubTitle(final String subtitleString) {
        if (subtitleString != null) {
            subtitle.setText(subtitleString);
            subtitle.setVisibility(VISIBLE);
        } else {
            subtitle.setVisibility(GONE);
        }
    }

    /**
     * Define the current layout style, could be TYPE_LIBRARY or TYPE_CONTENT.
     *
     * @param typeGuideSection : Style to define
     */
    public void setType(final int typeGuideSection) {
        // Any other value keeps the previous colors, and changeColors still reapplies them.
        switch (typeGuideSection) {
            case TYPE_LIBRARY:
                backgroundColor = LIBRARY_BACKGROUND_COLOR;
                titleColor = LIBRARY_TITLE_COLOR;
                subtitleColor = LIBRARY_SUBTITLE_COLOR;
                break;
            case TYPE_CONTENT:
                backgroundColor = CONTENT_BACKGROUND_COLOR;
                titleColor = CONTENT_TITLE_COLOR;
                subtitleColor = CONTENT_SUBTITLE_COLOR;
                break;
        }
        changeColors();
    }

    /**
     * This method is used for change the color for the whole layout
     */
    private void changeColors() {
        findViewById(R.id.background)
                .setBackgroundColor(ContextCompat.getColor(this.getContext(), backgroundColor));
        title.setTextColor(ContextCompat.getColor(this.getContext(), titleColor));
        subtitle.setTextColor(ContextCompat.getColor(this.getContext(), subtitleColor));
    }
}
