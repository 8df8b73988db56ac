/*
 * Draws a body silhouette with six measurement bands (chest, arm, waist, hips, thigh, calf),
 * picking the images by gender and objective and painting each checked area's value, change and
 * unit as text. init reads the XML attributes, inflates a layout only to obtain image holders, and
 * calls setup, which loads drawables into those holders, copies out their bitmaps and records the
 * body bitmap's pixel size. onDraw then paints those bitmaps at the origin and, for each checked
 * area with a non-zero value, its text and line bitmap. The arrays isCheckedArea, mCurrentValue
 * and mOldValue share the INDEX_ slots, and any change to gender, objective or checked areas must
 * go through setup before the next draw shows it. In clickable mode a touch toggles the area under
 * the finger.
 */
package com.zensavo.bodypartner.legacy.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SilhouetteLayout extends RelativeLayout {

    /**
     * Line bitmaps are painted only for areas that are checked and have a non-zero value, on top
     * of the text.
     */
    private Bitmap chest_line_bmp, arm_line_bmp, waist_line_bmp, hips_line_bmp, thigh_line_bmp, calf_line_bmp;
    /**
     * Band bitmaps copied out of the ImageViews by setup; onDraw paints these, not the ImageViews.
     */
    private Bitmap chest_picture_bmp, arm_picture_bmp, waist_picture_bmp, hips_picture_bmp, thigh_picture_bmp, calf_picture_bmp;
    private Bitmap body_picture_bmp;
    /**
     * These ImageViews act only as drawable holders: onLayout positions no children, and what
     * appears on screen is the bitmaps drawn in onDraw.
     */
    private ImageView chest_line, arm_line, waist_line, hips_line, thigh_line, calf_line;
    private ImageView chest_picture, arm_picture, waist_picture, hips_picture, thigh_picture, calf_picture;
    private ImageView body;
    /**
     * Bitmap filtering smooths the images when the canvas is scaled.
     */
    private Paint paintImageView;
    /**
     * Shared by all six text draws; drawMeasures resets align, color, size and typeface on each
     * call because the previous call leaves them changed.
     */
    private Paint paintTexts;
    private Paint dummyPaint = new Paint();
    /**
     * Any value other than GENDER_MAN takes the woman branch in setup and onTouchEvent; setGender
     * stores only the two constants.
     */
    private int mGender = GENDER_MAN;
    private OBJECTIVE_TYPE mObjective = OBJECTIVE_TYPE.NONE;
    private boolean mClickableMode = false;
    /**
     * Indexed by the INDEX_ constants; setCheckArea with ALL replaces the whole array, so no
     * outside reference to it should be kept.
     */
    private boolean[] isCheckedArea = new boolean[6];
    /**
     * Pixel size of the body bitmap, not of the view; every fraction table below is scaled by
     * these two values.
     */
    private int componentWidth, componentHeight;
    /**
     * 0 means "draw nothing for this area"; UNDEFINED_VALUE means "draw --".
     */
    private float[] mCurrentValue = new float[6];
    /**
     * 0 means "no previous value": only the unit is drawn under the value, with no difference.
     */
    private float[] mOldValue = new float[6];
    private String mUnit = "";
    private Context mContext;
    /**
     * Text sizes and the offset are converted from dp to pixels once, when the view is built.
     */
    private int MEASURE_VALUE_TEXT_SIZE = (int) Utils.Conversion.pxFromDp(27.0f);
    private int EVO_UNIT_TEXT_SIZE = (int) Utils.Conversion.pxFromDp(15.0f);
    /**
     * Vertical gap from the value's baseline down to the baseline of the difference/unit line.
     */
    private int EVO_UNIT_TEXT_OFFSET = (int) Utils.Conversion.pxFromDp(18.0f);

    /**
     * Integer.MIN_VALUE is -2^31, which a float holds exactly, so storing it in mCurrentValue and
     * comparing it back with == is reliable.
     */
    public static final int UNDEFINED_VALUE = Integer.MIN_VALUE;

    /**
     * Positions inside each *_SIDES array, whose order is {left, top, right, bottom}.
     */
    private static final int TOP = 1;
    private static final int BOTTOM = 3;
    private static final int LEFT = 0;
    private static final int RIGHT = 2;

    /**
     * Slots in isCheckedArea, mCurrentValue and mOldValue; getCheckedArea also lists areas in this
     * order.
     */
    private static final int INDEX_CHEST = 0;
    private static final int INDEX_ARM = 1;
    private static final int INDEX_WAIST = 2;
    private static final int INDEX_HIPS = 3;
    private static final int INDEX_THIGH = 4;
    private static final int INDEX_CALF = 5;

    /**
     * Touch boxes as fractions of the body bitmap. With a 400x800 bitmap, the man's chest box is x
     * between 160 and 240 and y between 160 and 264; bounds are strict, so a touch exactly on an
     * edge hits nothing.
     */
    private static final float[] MAN_CHEST_SIDES = {0.40f, 0.20f, 0.60f, 0.33f};
    private static final float[] MAN_ARM_SIDES = {0.30f, 0.20f, 0.40f, 0.45f};
    private static final float[] MAN_WAIST_SIDES = {0.40f, 0.33f, 0.60f, 0.42f};
    private static final float[] MAN_HIPS_SIDES = {0.40f, 0.42f, 0.60f, 0.51f};
    /**
     * Thigh and calf span the same heights and meet at x = 0.50; a touch at exactly that x matches
     * neither because both tests are strict.
     */
    private static final float[] MAN_THIGH_SIDES = {0.35f, 0.51f, 0.50f, 0.90f};
    private static final float[] MAN_CALF_SIDES = {0.50f, 0.51f, 0.65f, 0.90f};

    /**
     * Same {left, top, right, bottom} layout as the man's tables, used whenever mGender is not
     * GENDER_MAN.
     */
    private static final float[] WOMAN_CHEST_SIDES = {0.41f, 0.20f, 0.58f, 0.30f};
    private static final float[] WOMAN_ARM_SIDES = {0.32f, 0.20f, 0.41f, 0.39f};
    private static final float[] WOMAN_WAIST_SIDES = {0.41f, 0.30f, 0.58f, 0.39f};
    private static final float[] WOMAN_HIPS_SIDES = {0.39f, 0.39f, 0.60f, 0.48f};
    private static final float[] WOMAN_THIGH_SIDES = {0.37f, 0.48f, 0.50f, 0.85f};
    private static final float[] WOMAN_CALF_SIDES = {0.50f, 0.48f, 0.62f, 0.85f};

    /**
     * Text anchors as {x, y} fractions of the body bitmap. The 0.22 column is drawn right-aligned,
     * so its text ends at x; the 0.77 column is left-aligned, so its text starts at x.
     */
    private static final float[] ARM_TEXTS_SIDES = {0.22f, 0.32f};
    private static final float[] WAIST_TEXTS_SIDES = {0.22f, 0.62f};
    private static final float[] THIGH_TEXTS_SIDES = {0.22f, 0.92f};
    private static final float[] CHEST_TEXTS_SIDES = {0.77f, 0.32f};
    private static final float[] HIPS_TEXTS_SIDES = {0.77f, 0.62f};
    private static final float[] CALF_TEXTS_SIDES = {0.77f, 0.92f};

    public static final int GENDER_MAN = 0;
    public static final int GENDER_WOMAN = 1;

    /**
     * Loaded once in init and reused for every value and unit text.
     */
    private Typeface tf_light;

    /**
     * ALL fans out to the six areas in setValue and setCheckArea; isCheckArea answers false for
     * it.
     */
    public enum Area { ALL, CHEST, ARM, WAIST, HIPS, THIGH, CALF }

    /**
     * The int values are what the objective XML attribute holds; fromIntValue maps them back.
     */
    public enum OBJECTIVE_TYPE {
        NONE(0),
        LOST_WEIGHT(1),
        MUSCLE(2),
        DISABLE(3);

        private final int mIntValue;

        OBJECTIVE_TYPE(int i) {
            mIntValue = i;
        }

        public int getIntValue() { return mIntValue; }

        /**
         * Linear search over the four constants; an unknown number such as 7 falls back to NONE
         * rather than failing.
         */
        public static OBJECTIVE_TYPE fromIntValue(int value) {
            for (OBJECTIVE_TYPE v : values()) {
                if (v.getIntValue() == value) {
                    return v;
                }
            }
            return NONE;
        }
    }

    /**
     * Code-created instances get no attributes, so gender, objective and clickable mode keep their
     * field defaults.
     */
    public SilhouetteLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Used by XML inflation; the attribute set supplies gender, objective and clickable mode.
     */
    public SilhouetteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The order matters: attributes are read before setCheckArea uses mClickableMode, and the
     * ImageViews are looked up before setCheckArea, because it may already call setup.
     */
    private void init(Context context, AttributeSet attrs) {

        this.mContext = context;

        // Retrieving Params (styleable indices: 0 = clickable mode, 1 = gender, 2 = objective)
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SilhouetteLayout,
                0, 0);
        // Each read passes the current field as default, so a missing attribute leaves the field's
        // initial value.
        mGender = a.getInt(1, mGender);
        mObjective = OBJECTIVE_TYPE.fromIntValue(
                a.getInt(2, mObjective.getIntValue())
        );
        mClickableMode  = a.getBoolean(0, mClickableMode);
        // The TypedArray must be recycled once read; it is not used after this.
        a.recycle();

        // Layouting
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate adds the children to this layout and returns this layout
        // itself.
        View right_view = layoutInflater.inflate(R.layout.silhouette_layout, this, true);

        tf_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Light.otf");

        // This sets a transparent background on this layout; having a background lets the
        // framework call onDraw for this ViewGroup.
        right_view.setBackgroundColor(0);

        // Each of these ids must exist in the inflated layout, or setup fails on a null ImageView.
        body = (ImageView) right_view.findViewById(R.id.silhouette_body);
        chest_picture = (ImageView) right_view.findViewById(R.id.silhouette_chest_picture);
        arm_picture = (ImageView) right_view.findViewById(R.id.silhouette_arm_picture);
        waist_picture = (ImageView) right_view.findViewById(R.id.silhouette_waist_picture);
        hips_picture = (ImageView) right_view.findViewById(R.id.silhouette_hips_picture);
        thigh_picture = (ImageView) right_view.findViewById(R.id.silhouette_thigh_picture);
        calf_picture = (ImageView) right_view.findViewById(R.id.silhouette_calf_picture);
        chest_line = (ImageView) right_view.findViewById(R.id.silhouette_chest_line);
        arm_line = (ImageView) right_view.findViewById(R.id.silhouette_arm_line);
        waist_line = (ImageView) right_view.findViewById(R.id.silhouette_waist_line);
        hips_line = (ImageView) right_view.findViewById(R.id.silhouette_hips_line);
        thigh_line = (ImageView) right_view.findViewById(R.id.silhouette_thigh_line);
        calf_line = (ImageView) right_view.findViewById(R.id.silhouette_calf_line);

        // Non-clickable mode starts with every area checked, clickable mode with none; when this
        // changes a flag it runs setup once before the final setup below.
        setCheckArea(Area.ALL, ! mClickableMode);

        // The paints are created after the possible early setup, which is safe because setup
        // itself does not use them.
        paintImageView = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintImageView.setFilterBitmap(true);
        paintTexts = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Loads the drawables for the attribute-chosen gender and objective and fills the bitmap
        // fields onDraw needs.
        setup();
    }

    /***
     * Sets Silhouette dependant on current gender and objective selected
     */
    private void setup() {

        // The first choice is gender, then objective; each branch sets the body and six bands,
        // then the six lines, then overrides checked bands.
        if (mGender == GENDER_MAN) {
            // DISABLE changes only the body drawable and reuses the NONE band drawables.
            switch (mObjective) {
                case NONE:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_pasobjectif_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_poitrine_pasobjectif_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_bras_pasobjectif_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_taille_pasobjectif_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_hanche_pasobjectif_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_cuisse_pasobjectif_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_molet_pasobjectif_bande, null));
                    break;
                case LOST_WEIGHT:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_perte_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_poitrine_perte_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_bras_perte_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_taille_perte_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_hanche_perte_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_cuisse_perte_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_molet_perte_bande, null));
                    break;
                case MUSCLE:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_muscler_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_poitrine_muscler_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_bras_muscler_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_taille_muscler_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_hanche_muscler_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_cuisse_muscler_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_molet_muscler_bande, null));
                    break;
                case DISABLE:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_grise_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_poitrine_pasobjectif_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_bras_pasobjectif_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_taille_pasobjectif_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_hanche_pasobjectif_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_cuisse_pasobjectif_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_molet_pasobjectif_bande, null));
                    break;
            }

            // Line drawables depend only on gender, never on objective or checked state.
            chest_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_poitrine_trait, null));
            arm_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_bras_trait, null));
            waist_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_taille_trait, null));
            hips_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_hanche_trait, null));
            thigh_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_cuisse_trait, null));
            calf_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_molet_trait, null));

            // set different image for background
            if (isCheckedArea[INDEX_CHEST])
                chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_poitrine_generique_bande, null));
            if (isCheckedArea[INDEX_ARM])
                arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_bras_generique_bande, null));
            if (isCheckedArea[INDEX_WAIST])
                waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_taille_generique_bande, null));
            if (isCheckedArea[INDEX_HIPS])
                hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_hanche_generique_bande, null));
            if (isCheckedArea[INDEX_THIGH])
                thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_cuisse_generique_bande, null));
            if (isCheckedArea[INDEX_CALF])
                calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.h_molet_generique_bande, null));

        } else {

            // Mirrors the man branch with the woman drawables; it also handles any mGender value
            // that is not GENDER_MAN.
            switch (mObjective) {
                case NONE:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_pasobjectif_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_poitrine_pasobjectif_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_bras_pasobjectif_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_taille_pasobjectif_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_hanche_pasobjectif_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_cuisse_pasobjectif_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_molet_pasobjectif_bande, null));
                    break;
                case LOST_WEIGHT:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_perte_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_poitrine_perte_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_bras_perte_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_taille_perte_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_hanche_perte_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_cuisse_perte_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_molet_perte_bande, null));
                    break;
                case MUSCLE:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_muscler_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_poitrine_muscler_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_bras_muscler_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_taille_muscler_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_hanche_muscler_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_cuisse_muscler_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_molet_muscler_bande, null));
                    break;
                case DISABLE:
                    body.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_grise_silhouette, null));
                    chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_poitrine_pasobjectif_bande, null));
                    arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_bras_pasobjectif_bande, null));
                    waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_taille_pasobjectif_bande, null));
                    hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_hanche_pasobjectif_bande, null));
                    thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_cuisse_pasobjectif_bande, null));
                    calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_molet_pasobjectif_bande, null));
                    break;
            }

            // As for the man, lines depend only on gender.
            chest_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_poitrine_trait, null));
            arm_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_bras_trait, null));
            waist_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_taille_trait, null));
            hips_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_hanche_trait, null));
            thigh_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_cuisse_trait, null));
            calf_line.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_molet_trait, null));

            // set different image for background
            if (isCheckedArea[INDEX_CHEST])
                chest_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_poitrine_generique_bande, null));
            if (isCheckedArea[INDEX_ARM])
                arm_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_bras_generique_bande, null));
            if (isCheckedArea[INDEX_WAIST])
                waist_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_taille_generique_bande, null));
            if (isCheckedArea[INDEX_HIPS])
                hips_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_hanche_generique_bande, null));
            if (isCheckedArea[INDEX_THIGH])
                thigh_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_cuisse_generique_bande, null));
            if (isCheckedArea[INDEX_CALF])
                calf_picture.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.f_molet_generique_bande, null));

        }

        // Each drawable must be a BitmapDrawable or this cast throws; bitmaps are captured here,
        // so a drawable set on an ImageView elsewhere is not drawn until setup runs again.
        body_picture_bmp = ((BitmapDrawable)body.getDrawable()).getBitmap();
        chest_picture_bmp = ((BitmapDrawable)chest_picture.getDrawable()).getBitmap();
        arm_picture_bmp = ((BitmapDrawable)arm_picture.getDrawable()).getBitmap();
        waist_picture_bmp = ((BitmapDrawable)waist_picture.getDrawable()).getBitmap();
        hips_picture_bmp = ((BitmapDrawable)hips_picture.getDrawable()).getBitmap();
        thigh_picture_bmp = ((BitmapDrawable)thigh_picture.getDrawable()).getBitmap();
        calf_picture_bmp = ((BitmapDrawable)calf_picture.getDrawable()).getBitmap();

        chest_line_bmp = ((BitmapDrawable)chest_line.getDrawable()).getBitmap();
        arm_line_bmp = ((BitmapDrawable)arm_line.getDrawable()).getBitmap();
        waist_line_bmp = ((BitmapDrawable)waist_line.getDrawable()).getBitmap();
        hips_line_bmp = ((BitmapDrawable)hips_line.getDrawable()).getBitmap();
        thigh_line_bmp = ((BitmapDrawable)thigh_line.getDrawable()).getBitmap();
        calf_line_bmp = ((BitmapDrawable)calf_line.getDrawable()).getBitmap();

        // The body bitmap defines the coordinate space for text anchors and touch boxes, e.g.
        // 400x800 pixels.
        componentWidth = body_picture_bmp.getWidth();
        componentHeight = body_picture_bmp.getHeight();

        // Requests a redraw so onDraw paints the newly captured bitmaps.
        invalidate();
    }

    /***
     * Draws measures on canvas
     */
    private boolean drawMeasures(Canvas canvas, int type) {

        // don't draw if current value is undefined
        if(mCurrentValue[type] == 0)
            return false;

        // The return value tells onDraw whether to paint the area's line bitmap: false only for a
        // zero value, true after text is drawn.
        int labels_y = 0, labels_x = 0, units_y = 0;

        // Picks the anchor for the area. For CHEST on a 400x800 bitmap, labels_x = 0.77*400 = 308
        // and labels_y = 0.32*800 = 256, and the unit line sits EVO_UNIT_TEXT_OFFSET pixels lower.
        switch (type) {
            case INDEX_CHEST:
                labels_y = (int) (CHEST_TEXTS_SIDES[1] * componentHeight);
                labels_x = (int) (CHEST_TEXTS_SIDES[0] * componentWidth);
                units_y = (int) (CHEST_TEXTS_SIDES[1] * componentHeight) + EVO_UNIT_TEXT_OFFSET;
                paintTexts.setTextAlign(Paint.Align.LEFT);
                break;
            case INDEX_ARM:
                labels_y = (int) (ARM_TEXTS_SIDES[1] * componentHeight);
                labels_x = (int) (ARM_TEXTS_SIDES[0] * componentWidth);
                units_y = (int) (ARM_TEXTS_SIDES[1] * componentHeight) + EVO_UNIT_TEXT_OFFSET;
                paintTexts.setTextAlign(Paint.Align.RIGHT);
                break;
            case INDEX_WAIST:
                labels_y = (int) (WAIST_TEXTS_SIDES[1] * componentHeight);
                labels_x = (int) (WAIST_TEXTS_SIDES[0] * componentWidth);
                units_y = (int) (WAIST_TEXTS_SIDES[1] * componentHeight) + EVO_UNIT_TEXT_OFFSET;
                paintTexts.setTextAlign(Paint.Align.RIGHT);
                break;
            case INDEX_HIPS:
                labels_y = (int) (HIPS_TEXTS_SIDES[1] * componentHeight);
                labels_x = (int) (HIPS_TEXTS_SIDES[0] * componentWidth);
                units_y = (int) (HIPS_TEXTS_SIDES[1] * componentHeight) + EVO_UNIT_TEXT_OFFSET;
                paintTexts.setTextAlign(Paint.Align.LEFT);
                break;
            case INDEX_THIGH:
                labels_y = (int) (THIGH_TEXTS_SIDES[1] * componentHeight);
                labels_x = (int) (THIGH_TEXTS_SIDES[0] * componentWidth);
                units_y = (int) (THIGH_TEXTS_SIDES[1] * componentHeight) + EVO_UNIT_TEXT_OFFSET;
                paintTexts.setTextAlign(Paint.Align.RIGHT);
                break;
            case INDEX_CALF:
                labels_y = (int) (CALF_TEXTS_SIDES[1] * componentHeight);
                labels_x = (int) (CALF_TEXTS_SIDES[0] * componentWidth);
                units_y = (int) (CALF_TEXTS_SIDES[1] * componentHeight) + EVO_UNIT_TEXT_OFFSET;
                paintTexts.setTextAlign(Paint.Align.LEFT);
                break;
        }

        // Color, size and typeface are reset on each call because the unit text below leaves the
        // shared paint at the smaller size.
        paintTexts.setColor(ContextCompat.getColor(mContext, R.color.color_1));
        paintTexts.setTextSize(MEASURE_VALUE_TEXT_SIZE);
        paintTexts.setTypeface(tf_light);

        // The float is compared with the int constant promoted to float, which matches exactly
        // when setValue stored UNDEFINED_VALUE.
        if(mCurrentValue[type] == UNDEFINED_VALUE)
            canvas.drawText("--", labels_x, labels_y, paintTexts);
        else
            canvas.drawText(String.format(Locale.getDefault(), "%.1f", mCurrentValue[type]), labels_x, labels_y, paintTexts);

        // Size for the difference/unit line.
        paintTexts.setTextSize(EVO_UNIT_TEXT_SIZE);

        // Current 80.0 and old 82.5 give diff -2.5, drawn as "-2.5 " plus the unit; current 82.5
        // and old 80.0 draw "+2.5 " plus the unit, and equal values draw "+0.0 ".
        if(mOldValue[type] != 0){
            float diff = mCurrentValue[type] - mOldValue[type];

            if(diff >= 0)
                canvas.drawText("+" + String.format(Locale.getDefault(), "%.1f ", diff) + mUnit , labels_x, units_y, paintTexts);
            else
                canvas.drawText(String.format(Locale.getDefault(), "%.1f ", diff) + mUnit , labels_x, units_y, paintTexts);
        }
        else
            canvas.drawText(mUnit , labels_x, units_y, paintTexts);

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layering order: body first, then all six bands, then text and lines on top, all unscaled
        // at the top-left corner.
        super.onDraw(canvas);

        canvas.drawBitmap(body_picture_bmp, 0, 0, paintImageView);
        canvas.drawBitmap(chest_picture_bmp, 0, 0, paintImageView);
        canvas.drawBitmap(arm_picture_bmp, 0, 0, paintImageView);
        canvas.drawBitmap(waist_picture_bmp, 0, 0, paintImageView);
        canvas.drawBitmap(hips_picture_bmp, 0, 0, paintImageView);
        canvas.drawBitmap(thigh_picture_bmp, 0, 0, paintImageView);
        canvas.drawBitmap(calf_picture_bmp, 0, 0, paintImageView);

        // The && short-circuits, so drawMeasures runs, and writes text, only for checked areas;
        // the line follows only when it returned true.
        if(isCheckedArea[INDEX_CHEST] && drawMeasures(canvas, INDEX_CHEST))
            canvas.drawBitmap(chest_line_bmp, 0, 0, paintImageView);

        if(isCheckedArea[INDEX_ARM] && drawMeasures(canvas, INDEX_ARM))
            canvas.drawBitmap(arm_line_bmp, 0, 0, paintImageView);

        if(isCheckedArea[INDEX_WAIST] && drawMeasures(canvas, INDEX_WAIST))
            canvas.drawBitmap(waist_line_bmp, 0, 0, paintImageView);

        if(isCheckedArea[INDEX_HIPS] && drawMeasures(canvas, INDEX_HIPS))
            canvas.drawBitmap(hips_line_bmp, 0, 0, paintImageView);

        if(isCheckedArea[INDEX_THIGH] && drawMeasures(canvas, INDEX_THIGH))
            canvas.drawBitmap(thigh_line_bmp, 0, 0, paintImageView);

        if(isCheckedArea[INDEX_CALF] && drawMeasures(canvas, INDEX_CALF))
            canvas.drawBitmap(calf_line_bmp, 0, 0, paintImageView);
    }

    /**
     * Left empty, so the inflated children are never positioned; the visible result comes only
     * from onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Only delegates; the body bitmap size, not the view size, drives the drawing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { super.onSizeChanged(w, h, oldw, oldh); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size comes from RelativeLayout's normal rules, independent of the bitmap
        // size used for drawing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /***
     * Set the current gender
     */
    public void setGender(int mGender) {
        // Anything other than GENDER_WOMAN, e.g. 5, is stored as GENDER_MAN; setup runs even if
        // the gender did not change.
        if (mGender == GENDER_WOMAN) {
            this.mGender = mGender;
        }
        else {
            this.mGender = GENDER_MAN;
        }
        setup();
    }

    /***
     * Set the current objective
     */
    public void setObjective(OBJECTIVE_TYPE objective) {
        // Must not be null: setup switches on this value, and a switch on null throws
        // NullPointerException.
        this.mObjective = objective;
        setup();
    }

    /***
     * Set current value of measurement of given zone
     */
    public void setValue(Area area, float currentValue, float oldValue) {

        // Only stores the numbers; nothing is invalidated here, so they appear at the next draw.
        // Pass 0 as currentValue to hide an area, or 0 as oldValue to hide its difference.
        switch (area) {
            case CHEST:
                mCurrentValue[INDEX_CHEST] = currentValue;
                mOldValue[INDEX_CHEST] = oldValue;
                break;
            case ARM:
                mCurrentValue[INDEX_ARM] = currentValue;
                mOldValue[INDEX_ARM] = oldValue;
                break;
            case WAIST:
                mCurrentValue[INDEX_WAIST] = currentValue;
                mOldValue[INDEX_WAIST] = oldValue;
                break;
            case HIPS:
                mCurrentValue[INDEX_HIPS] = currentValue;
                mOldValue[INDEX_HIPS] = oldValue;
                break;
            case THIGH:
                mCurrentValue[INDEX_THIGH] = currentValue;
                mOldValue[INDEX_THIGH] = oldValue;
                break;
            case CALF:
                mCurrentValue[INDEX_CALF] = currentValue;
                mOldValue[INDEX_CALF] = oldValue;
                break;
            // Recurses into each single area, so all six get the same pair of values.
            case ALL:
                setValue(SilhouetteLayout.Area.CHEST, currentValue, oldValue);
                setValue(SilhouetteLayout.Area.ARM, currentValue, oldValue);
                setValue(SilhouetteLayout.Area.WAIST, currentValue, oldValue);
                setValue(SilhouetteLayout.Area.HIPS, currentValue, oldValue);
                setValue(SilhouetteLayout.Area.THIGH, currentValue, oldValue);
                setValue(SilhouetteLayout.Area.CALF, currentValue, oldValue);
                break;
        }
    }

    /***
     * Enables area selection by touch; when disabled, all areas are checked
     */
    public void setClickableMode(boolean clickableMode) {
        // Turning clickable mode off checks every area; turning it on keeps the current checks.
        this.mClickableMode = clickableMode;
        if(!clickableMode)
            setCheckArea(Area.ALL, true);
        setup();
    }

    /**
     * Changes one flag, or all six for ALL, and reloads images only if some flag actually changed;
     * e.g. checking an already checked CHEST does nothing.
     */
    public void setCheckArea(Area area, boolean isChecked) {

        boolean needToUpdateDrawing = false;

        switch (area) {
            case CHEST:
                needToUpdateDrawing = isCheckedArea[INDEX_CHEST] != isChecked;
                isCheckedArea[INDEX_CHEST] = isChecked;
                break;
            case ARM:
                needToUpdateDrawing = isCheckedArea[INDEX_ARM] != isChecked;
                isCheckedArea[INDEX_ARM] = isChecked;
                break;
            case WAIST:
                needToUpdateDrawing = isCheckedArea[INDEX_WAIST] != isChecked;
                isCheckedArea[INDEX_WAIST] = isChecked;
                break;
            case HIPS:
                needToUpdateDrawing = isCheckedArea[INDEX_HIPS] != isChecked;
                isCheckedArea[INDEX_HIPS] = isChecked;
                break;
            case THIGH:
                needToUpdateDrawing = isCheckedArea[INDEX_THIGH] != isChecked;
                isCheckedArea[INDEX_THIGH] = isChecked;
                break;
            case CALF:
                needToUpdateDrawing = isCheckedArea[INDEX_CALF] != isChecked;
                isCheckedArea[INDEX_CALF] = isChecked;
                break;
            case ALL:
                // needToUpdateDrawing becomes true if any of the six current flags differs from
                // the requested value.
                for(boolean b : isCheckedArea)
                    needToUpdateDrawing |= b != isChecked;
                // Replaced with a fresh array rather than filled in place, so the for-each loop
                // above saw the old values.
                isCheckedArea = new boolean[]{isChecked, isChecked, isChecked, isChecked, isChecked, isChecked};
                break;
        }

        // setup swaps the checked/unchecked band images and invalidates, so the text and lines
        // change too.
        if(needToUpdateDrawing)
            setup();
    }

    /**
     * ALL has no slot of its own and reaches default, returning false even when all six are
     * checked.
     */
    public boolean isCheckArea(Area area) {
        switch (area) {
            case CHEST:
                return isCheckedArea[INDEX_CHEST];
            case ARM:
                return isCheckedArea[INDEX_ARM];
            case WAIST:
                return isCheckedArea[INDEX_WAIST];
            case HIPS:
                return isCheckedArea[INDEX_HIPS];
            case THIGH:
                return isCheckedArea[INDEX_THIGH];
            case CALF:
                return isCheckedArea[INDEX_CALF];
            default:
                return false;
        }
    }

    /**
     * True as soon as one area is checked; false when none are.
     */
    public boolean hasAreaChecked() {
        for(boolean b : isCheckedArea) {
            if(b) return true;
        }
        return false;
    }

    /**
     * Returns localized names in INDEX_ order (chest, arm, waist, hips, thigh, calf); an empty
     * list when nothing is checked.
     */
    public List<String> getCheckedArea() {
        List<String> areaList = new ArrayList<>();
        for(int i=0; i<isCheckedArea.length; i++) {
            if(isCheckedArea[i]) {
                switch (i) {
                    case INDEX_CHEST:
                        areaList.add(mContext.getString(R.string.tracking_elem_body_chest));
                        break;
                    case INDEX_ARM:
                        areaList.add(mContext.getString(R.string.tracking_elem_body_arm));
                        break;
                    case INDEX_WAIST:
                        areaList.add(mContext.getString(R.string.tracking_elem_body_waist));
                        break;
                    case INDEX_HIPS:
                        areaList.add(mContext.getString(R.string.tracking_elem_body_hips));
                        break;
                    case INDEX_THIGH:
                        areaList.add(mContext.getString(R.string.tracking_elem_body_thigh));
                        break;
                    // The last case has no break, which is harmless because it ends the switch.
                    case INDEX_CALF:
                        areaList.add(mContext.getString(R.string.tracking_elem_body_calf));
                }
            }
        }
        return areaList;
    }

    /***
     * Set Unit for silhouette drawings
     */
    public void setUnit(String unit) {
        // Appended after the value difference, or drawn alone; like setValue, it takes effect at
        // the next draw.
        this.mUnit = unit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent's handling runs first so its result can be returned for every event this
        // method ignores.
        boolean evenHandled = super.onTouchEvent(event);
        // Only ACTION_DOWN in clickable mode toggles areas; moves, ups and all events in
        // non-clickable mode return the parent's result.
        if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && mClickableMode) {

            // View coordinates are compared with boxes scaled by the body bitmap size, since the
            // bitmaps are drawn unscaled from the view origin.
            float touch_x = event.getX();
            float touch_y = event.getY();

            // only the first area containing the touch point is toggled
            if (mGender == GENDER_MAN) {
                // CHEST
                if (touch_x > (componentWidth * MAN_CHEST_SIDES[LEFT]) && touch_x < (componentWidth * MAN_CHEST_SIDES[RIGHT])
                        && touch_y > (componentHeight * MAN_CHEST_SIDES[TOP]) && touch_y < (componentHeight * MAN_CHEST_SIDES[BOTTOM])) {
                    // A toggle, so a second tap on the same area unchecks it.
                    isCheckedArea[INDEX_CHEST] = !isCheckedArea[INDEX_CHEST];
                }
                // ARM
                else if (touch_x > (componentWidth * MAN_ARM_SIDES[LEFT]) && touch_x < (componentWidth * MAN_ARM_SIDES[RIGHT])
                        && touch_y > (componentHeight * MAN_ARM_SIDES[TOP]) && touch_y < (componentHeight * MAN_ARM_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_ARM] = !isCheckedArea[INDEX_ARM];
                }
                // WAIST
                else if (touch_x > (componentWidth * MAN_WAIST_SIDES[LEFT]) && touch_x < (componentWidth * MAN_WAIST_SIDES[RIGHT])
                        && touch_y > (componentHeight * MAN_WAIST_SIDES[TOP]) && touch_y < (componentHeight * MAN_WAIST_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_WAIST] = !isCheckedArea[INDEX_WAIST];
                }
                // HIPS
                else if (touch_x > (componentWidth * MAN_HIPS_SIDES[LEFT]) && touch_x < (componentWidth * MAN_HIPS_SIDES[RIGHT])
                        && touch_y > (componentHeight * MAN_HIPS_SIDES[TOP]) && touch_y < (componentHeight * MAN_HIPS_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_HIPS] = !isCheckedArea[INDEX_HIPS];
                }
                // THIGH
                else if (touch_x > (componentWidth * MAN_THIGH_SIDES[LEFT]) && touch_x < (componentWidth * MAN_THIGH_SIDES[RIGHT])
                        && touch_y > (componentHeight * MAN_THIGH_SIDES[TOP]) && touch_y < (componentHeight * MAN_THIGH_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_THIGH] = !isCheckedArea[INDEX_THIGH];
                }
                // CALF
                else if (touch_x > (componentWidth * MAN_CALF_SIDES[LEFT]) && touch_x < (componentWidth * MAN_CALF_SIDES[RIGHT])
                        && touch_y > (componentHeight * MAN_CALF_SIDES[TOP]) && touch_y < (componentHeight * MAN_CALF_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_CALF] = !isCheckedArea[INDEX_CALF];
                }
            }
            else {
                // CHEST
                if (touch_x > (componentWidth * WOMAN_CHEST_SIDES[LEFT]) && touch_x < (componentWidth * WOMAN_CHEST_SIDES[RIGHT])
                        && touch_y > (componentHeight * WOMAN_CHEST_SIDES[TOP]) && touch_y < (componentHeight * WOMAN_CHEST_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_CHEST] = !isCheckedArea[INDEX_CHEST];
                }
                // ARM
                else if (touch_x > (componentWidth * WOMAN_ARM_SIDES[LEFT]) && touch_x < (componentWidth * WOMAN_ARM_SIDES[RIGHT])
                        && touch_y > (componentHeight * WOMAN_ARM_SIDES[TOP]) && touch_y < (componentHeight * WOMAN_ARM_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_ARM] = !isCheckedArea[INDEX_ARM];
                }
                // WAIST
                else if (touch_x > (componentWidth * WOMAN_WAIST_SIDES[LEFT]) && touch_x < (componentWidth * WOMAN_WAIST_SIDES[RIGHT])
                        && touch_y > (componentHeight * WOMAN_WAIST_SIDES[TOP]) && touch_y < (componentHeight * WOMAN_WAIST_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_WAIST] = !isCheckedArea[INDEX_WAIST];
                }
                // HIPS
                else if (touch_x > (componentWidth * WOMAN_HIPS_SIDES[LEFT]) && touch_x < (componentWidth * WOMAN_HIPS_SIDES[RIGHT])
                        && touch_y > (componentHeight * WOMAN_HIPS_SIDES[TOP]) && touch_y < (componentHeight * WOMAN_HIPS_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_HIPS] = !isCheckedArea[INDEX_HIPS];
                }
                // THIGH
                else if (touch_x > (componentWidth * WOMAN_THIGH_SIDES[LEFT]) && touch_x < (componentWidth * WOMAN_THIGH_SIDES[RIGHT])
                        && touch_y > (componentHeight * WOMAN_THIGH_SIDES[TOP]) && touch_y < (componentHeight * WOMAN_THIGH_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_THIGH] = !isCheckedArea[INDEX_THIGH];
                }
                // CALF
                else if (touch_x > (componentWidth * WOMAN_CALF_SIDES[LEFT]) && touch_x < (componentWidth * WOMAN_CALF_SIDES[RIGHT])
                        && touch_y > (componentHeight * WOMAN_CALF_SIDES[TOP]) && touch_y < (componentHeight * WOMAN_CALF_SIDES[BOTTOM])) {
                    isCheckedArea[INDEX_CALF] = !isCheckedArea[INDEX_CALF];
                }
            }

            // Runs after every ACTION_DOWN in clickable mode, even one that hit no box, so the
            // band images match the new flags.
            setup();
            // Consuming ACTION_DOWN makes the framework deliver the rest of the gesture to this
            // view.
            return true;

        }
        // Outside clickable ACTION_DOWN handling, the parent's answer decides whether the event is
        // consumed.
        return evenHandled;
    }

}
