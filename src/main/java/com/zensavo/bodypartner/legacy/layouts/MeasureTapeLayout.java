/*
 * Paints a horizontal measuring tape: thin ticks mDpLinesSpaceValue pixels apart, a wider labeled
 * tick every fifth step, and an arrow bitmap under the tick whose value equals the objective. init
 * converts the dp constants to pixels once, the setters only store values for the next onDraw, and
 * onDraw picks one of two layouts. In scrollable mode the tape runs rightward from a fixed left
 * margin over mValues labels and mNbValues + 1 ticks, then stores its own width as the minimum
 * width. Otherwise ticks spread both ways from the view's horizontal middle, starting from the
 * rounded center value, with the zero tick marked by a white fill to its left.
 */
package com.zensavo.bodypartner.legacy.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.utils.Utils;

import timber.log.Timber;

public class MeasureTapeLayout extends LinearLayout {
	
	/**
	 * Sizes in dp; init turns each into whole pixels, so at density 2 SPACE_BETWEEN_LINES becomes
	 * 20 px.
	 */
	private static final int FONT_SIZE = 16;
	private static final int HEIGHT = 60;
	private static final int LINE_WIDTH = 1;
	private static final int LINE_WIDTH_LARGE = 2;
	private static final int TEXT_HEIGHT = 26;
	private static final int LINES_HEIGHT = 40;
	/**
	 * In scrollable mode one label is placed every HORIZONTAL_SPACE ticks, so label index 2 sits
	 * over tick 10, matching the wide tick every fifth step.
	 */
	protected static final int HORIZONTAL_SPACE = 5;
	protected static final int SPACE_BETWEEN_LINES = 10;
	private View mView;
	private Paint mTextPaint;
	private Typeface mTfReg;
	private int mDpLineWidth;
	private int mDpMarginLeftRight;
	private int mDpLinesHeight;
	private int mDpTextHeight;
	private int mDpLineWidthLarge;
	private int mColorResId;
	/**
	 * Created lazily by getStartPoint; its y is the top of the label row.
	 */
	private Point mStartPoint;
	private int mDpComponentWidth;
	private int mDpComponentHeight;
	private int mDpHeight;
	/**
	 * Scroll offset in pixels, always a whole multiple of the tick spacing when set through
	 * setNumberOfSectionTranslatedByX.
	 */
	private int mDpViewOffsetX = 0;
	private int mDpLinesSpaceValue;
	private String[] mValues;
	private int mNbValues ;
	private int mMarginLeft;
	/**
	 * Rounded by setCenterValue; its sign selects the non-scrollable drawing path.
	 */
	private int mCenterValue ;
	private boolean mIsScrollable = true;
	/**
	 * Starts false and is only ever set to true, so drawToZero skips a label only on the very
	 * first tick it draws.
	 */
	private boolean mIsDrawing = false;
	private DisplayMetrics mDisplayMetrics;
	private Bitmap mBmpArrow;
	/**
	 * Compared with int tick values, so an objective with a fraction such as 72.5 never matches a
	 * tick and no arrow is drawn.
	 */
	private float mObjectiveValue ;
	private Paint mBackgroundPaint;
	private Paint mTransparentPaint;
	private Paint mLinesPaint;
	
	public MeasureTapeLayout(Context context,AttributeSet attrs) {
		super(context,attrs);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		init(context);
	}
	
	/**
	 * Returns the tick spacing in pixels, not in dp.
	 */
	public float getGapBetweenValues() {
		return mDpLinesSpaceValue;
	}
	
	public void init(Context context) {
		
		LayoutInflater inflator = LayoutInflater.from(context);
		// With attachToRoot set to true, inflate returns the root, so mView is this layout itself
		// and scrolling it scrolls the whole tape.
		mView = inflator.inflate(R.layout.measure_tape_layout, this,true);
		
		LinearLayout container = (LinearLayout) mView.findViewById(R.id.container);
		
		float screenWidth = Utils.getScreenSize()[1];
		
		setBackgroundColor(Color.TRANSPARENT);
		
		mTfReg = Typeface.createFromAsset(context.getAssets(),"fonts/Montserrat-Regular.otf");
		mDpHeight = (int) Utils.Conversion.pxFromDp(HEIGHT);
		mDpLinesSpaceValue = (int) Utils.Conversion.pxFromDp(SPACE_BETWEEN_LINES);
		mDpTextHeight = (int) Utils.Conversion.pxFromDp(TEXT_HEIGHT);
		mDpLinesHeight = (int) Utils.Conversion.pxFromDp(LINES_HEIGHT);
		mDpLineWidth = (int) Utils.Conversion.pxFromDp(LINE_WIDTH);
		mDpLineWidthLarge = (int) Utils.Conversion.pxFromDp(LINE_WIDTH_LARGE);
		// Takes half of the value at index 1 of Utils.getScreenSize() and converts it as a dp
		// amount; it is the empty space before the first tick in scrollable mode.
		mDpMarginLeftRight = (int) Utils.Conversion.pxFromDp(screenWidth/2);
		mColorResId = ContextCompat.getColor(context, R.color.color_1);
		
		// The inflated children are dropped and only the container is added back as a child.
		removeAllViews();
		addView(container);

		setMinimumHeight(mDpHeight + mDpLinesSpaceValue + mDpTextHeight);
		mDpComponentHeight = mDpTextHeight*2 + mDpLinesHeight;
		// Runs from the constructor before setValues can be called, so mNbValues is still 0 and
		// the result reduces to 2 * mDpMarginLeftRight; drawScrollableComponent later replaces it.
		mDpComponentWidth = (2*mDpMarginLeftRight) + (mNbValues * mDpLinesSpaceValue) + (mNbValues / 10 * 2) * mDpLineWidthLarge + mNbValues - (mNbValues / 10 * 2) * mDpLineWidth;
		
		// Arrow drawable
		mBmpArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.goalweight_ic_arrow_purple);
		// Display width, not view width, is what rotateBitmap, getMinValue and getMaxValue measure
		// against.
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}
	
	public void setNumberOfSectionTranslatedByX(int nbSection) {
		// Moves by whole tick spacings, for example 3 sections at 20 px spacing scroll the view to
		// x = 60.
		mDpViewOffsetX = nbSection * mDpLinesSpaceValue;
		mView.scrollTo(mDpViewOffsetX, 0);
	}
	
	public int getNumberOfSectionTranslatedByX() {
		// The int division truncates before Math.round runs, so an offset of 59 px with 20 px
		// spacing gives 2.
		return Math.round(mDpViewOffsetX / mDpLinesSpaceValue);
	}
	
	public Point getStartPoint() {
		// Defaults the label row to y = 20 px when no start point was set.
		if(mStartPoint == null)
			setStartPoint(20);
		return mStartPoint;
	}
	
	public void setStartPoint(int spacing) {
		mStartPoint = new Point(0, spacing);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Setting up the different paints
		
		mTransparentPaint.setColor(Color.TRANSPARENT);
		// Reset on every draw because the zero-tick branches switch this paint to white and
		// rotateBitmap draws with it.
		mBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_3));

		mTextPaint.setTypeface(mTfReg);
		mTextPaint.setColor(mColorResId);
		mTextPaint.setTextSize(Utils.Conversion.pxFromDp(FONT_SIZE));
		mLinesPaint.setColor(mColorResId);
		
		Point point = getStartPoint();
		// First tick x for the scrollable tape; the non-scrollable paths center on getWidth() / 2
		// instead.
		mMarginLeft = point.x + mDpMarginLeftRight;

		
		// None of the setters call invalidate, so a new mode or value only shows on the next draw.
		if(mIsScrollable) {
			drawScrollableComponent(canvas, mMarginLeft, point);
			return;
		} else {
			if(mCenterValue < 0) {
				drawNegativeCenterValue(canvas, point);
			} else {
				drawPositiveCenterValue(canvas, point);
			}
			
		}
	}

	private void drawNegativeCenterValue(Canvas canvas, Point point) {
		int posX;
		// The left half starts one below the center, because the right-hand loop draws the center
		// tick itself.
		int value = mCenterValue - 1;
		int gapLineMax = mDpLinesSpaceValue + mDpLinesSpaceValue/2;
		int startLineY = point.y + gapLineMax;

		// The bound is a count of ticks, not pixels, so ticks continue past the left edge of the
		// canvas.
		for (int i = 1 ; i < getWidth() / 2 ; i++) {
			posX = getWidth()/2 - mDpLinesSpaceValue * i;
			if(value == mObjectiveValue) {
				rotateBitmap(canvas, posX);
			}
			if( value % 5 == 0) {
				// Together with value % 5 == 0 this holds only for 0, since any other multiple of
				// 5 divided by 5 is nonzero; the white fill covers everything already drawn left
				// of the zero tick.
				if(value / 5 == 0) {
					mBackgroundPaint.setColor(Color.WHITE);
					canvas.drawRect(0, 0, posX, mDpComponentHeight + mDpTextHeight, mBackgroundPaint);
				}
				drawNegativeLargeLine(canvas, value, posX, point);
			} else {
				canvas.drawRect(posX, startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}
			value--;
		}
		
		value = mCenterValue;
		
		// This side only draws (getWidth() / 2) / 10 ticks, for example 54 ticks on a 1080 px wide
		// view.
		for (int i = 0 ; i < (getWidth() / 2) / 10 ; i++) {
			posX = getWidth()/2 + mDpLinesSpaceValue * i;
			if(value == mObjectiveValue) {
				rotateBitmap(canvas, posX);
			}
			if( value % 5 == 0) {
				if(value / 5 == 0) {
					mBackgroundPaint.setColor(Color.WHITE);
					canvas.drawRect(0, 0, posX, mDpComponentHeight + mDpTextHeight, mBackgroundPaint);
					// At the zero tick the whole scale is drawn again from the center value
					// through drawNegativeValue, on top of the white fill.
					drawNegativeValue(canvas, mCenterValue, startLineY, point);
				}
				drawPositiveLargeLine(canvas, value, posX, point);
			} else {
				canvas.drawRect(posX, startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}
			value++;
		}
	}
	
	private void drawPositiveCenterValue(Canvas canvas, Point point) {
		int posX;
		int value = mCenterValue;
		// Ticks start one and a half spacings below the label baseline, for example 20 + 30 = 50
		// with 20 px spacing and the default start point.
		int gapLineMax = mDpLinesSpaceValue + mDpLinesSpaceValue/2;

		int startLineY = point.y + gapLineMax;
		for (int i = 0 ; i < getWidth() / 2 ; i++) {
			posX = getWidth()/2 + mDpLinesSpaceValue * i;
			if( value % 5 == 0) {
				if(value / 5 == 0) {
					mBackgroundPaint.setColor(Color.WHITE);
					canvas.drawRect(0, 0, posX, mDpComponentHeight + mDpTextHeight, mBackgroundPaint);
				}
				drawPositiveLargeLine(canvas, value, posX, point);
			} else {
				canvas.drawRect(posX, startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}
			if(value == mObjectiveValue) {
				rotateBitmap(canvas, posX);
			}
			value++;
		}
		
		value = mCenterValue - 1;
		
		for (int i = 1 ; i < getWidth() / 2 ; i++) {
			posX = getWidth()/2 - mDpLinesSpaceValue * i;
			if( value % 5 == 0) {
				if(value / 5 == 0) {
					mBackgroundPaint.setColor(Color.WHITE);
					canvas.drawRect(0, 0, posX, mDpComponentHeight + mDpTextHeight, mBackgroundPaint);
				}
				drawNegativeLargeLine(canvas, value, posX, point);
			} else {
				canvas.drawRect(posX, startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}
			if(value == mObjectiveValue) {
				rotateBitmap(canvas, posX);
			}
			value--;
		}
	}
	
	/**
	 * Draws the wide tick centered on posX and its label above it, shifted right of posX by half
	 * the wide tick width.
	 */
	private void drawNegativeLargeLine(Canvas canvas, int i, int posX, Point point) {
		String sValue ; 
		int gapLineMax = mDpLinesSpaceValue + mDpLinesSpaceValue/2;
		int startLineY = point.y + gapLineMax;
		canvas.drawRect(posX - mDpLineWidthLarge / 2, startLineY, posX + mDpLineWidthLarge / 2, startLineY + mDpLinesHeight, mLinesPaint);

		sValue = Integer.toString(i);
		// Shifts the label left by a share of the text size that grows with its length: a third
		// for one character, a half for two, the full size otherwise; at 32 px text a single digit
		// moves about 10.7 px.
		switch (sValue.length()) {
		case 1:
			canvas.drawText(sValue, posX + mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 3 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
			break;

		case 2:
			canvas.drawText(sValue, posX + mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 2 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
			break;
		default:
			canvas.drawText(sValue, posX + mDpLineWidthLarge / 2 - mTextPaint.getTextSize() , point.y + mDpLinesSpaceValue / 2, mTextPaint);
			break;
		}
		
	}
	
	/**
	 * Same as drawNegativeLargeLine except the label is shifted left of posX by half the wide tick
	 * width instead of right.
	 */
	private void drawPositiveLargeLine(Canvas canvas, int i, int posX, Point point) {
		String sValue;
		
		int gapLineMax = mDpLinesSpaceValue + mDpLinesSpaceValue/2;
		int startLineY = point.y + gapLineMax;
		
		canvas.drawRect(posX - mDpLineWidthLarge / 2, startLineY, posX + mDpLineWidthLarge / 2, startLineY + mDpLinesHeight, mLinesPaint);
		sValue = Integer.toString(i);
		switch (sValue.length()) {
		case 1:
			canvas.drawText(sValue, posX - mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 3 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
			break;

		case 2:
			canvas.drawText(sValue, posX - mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 2 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
			break;
		default:
			canvas.drawText(sValue, posX - mDpLineWidthLarge / 2 - mTextPaint.getTextSize() , point.y + mDpLinesSpaceValue / 2, mTextPaint);
			break;
		}
		
	}
	
	private void drawScrollableComponent(Canvas canvas, int centerX, Point point) {
		String sValue ;
		
		int gapLineMax = mDpLinesSpaceValue + mDpLinesSpaceValue/2;
		int startLineY = point.y + gapLineMax;
		
		// Fills the left half of the canvas with the background color, behind the left margin.
		canvas.drawRect(0,0,canvas.getWidth()/2, mDpHeight + startLineY + 1, mBackgroundPaint);
		
		canvas.drawRect(centerX + mDpLineWidthLarge/2, startLineY, centerX + mDpMarginLeftRight, startLineY + mDpHeight, mTransparentPaint);
		
		// Without values neither ticks are drawn nor the component width updated.
		if (mValues == null)
			return;
		
		int posX = mMarginLeft ;
		
		/*
		 * Draw values
		 */
		for (int i = 0; i < mValues.length; i++) {
			sValue = mValues[i];
			switch (sValue.length()) {
				case 1:
					// Label i sits over tick i * HORIZONTAL_SPACE, with the same length-based left
					// shift as the large-line methods.
					canvas.drawText(sValue, posX + mDpLinesSpaceValue * i * HORIZONTAL_SPACE - mTextPaint.getTextSize() / 3, point.y + mDpLinesSpaceValue / 2, mTextPaint);
					break;
		
				case 2:
					canvas.drawText(sValue, posX + mDpLinesSpaceValue * i * HORIZONTAL_SPACE - mTextPaint.getTextSize() / 2, point.y + mDpLinesSpaceValue / 2, mTextPaint);
					break;
				default:
					canvas.drawText(sValue, posX + mDpLinesSpaceValue * i * HORIZONTAL_SPACE - mTextPaint.getTextSize(), point.y + mDpLinesSpaceValue / 2, mTextPaint);
					break;
			}
		}

		// Draws mNbValues + 1 ticks, so 20 values give ticks 0 through 20, with a wide tick at
		// each index divisible by 5.
		for (int i = 0; i < mNbValues + 1; i++) 
		{
			posX = mMarginLeft + mDpLinesSpaceValue * i;
			
			if (i % 5 == 0) {
				// Draw big line if mul of 5
				canvas.drawRect(posX - mDpLineWidthLarge/2, startLineY, posX + mDpLineWidthLarge/2, startLineY + mDpLinesHeight, mLinesPaint);
			} else {
				canvas.drawRect(posX , startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}

		}
		// The width ends one margin past the last tick, for example last tick at 700 px with a 300
		// px margin gives 1000; setComponentWidth also makes it the minimum width.
		setComponentWidth(posX + mDpMarginLeftRight);
	}
	
	private void drawNegativeValue(Canvas canvas, int centeredValue, int startLineY, Point point) {
		// Draws the ticks right of the center first, then the ticks leftward starting again from
		// the center tick.
		drawToZero(canvas, centeredValue, startLineY, point);

		int posX;
		/* Draw numbers and dashes negatively  */
		for (int i = 0; i < canvas.getWidth() / 2; i++) 
		{
			// Steps leftward by one spacing per value, lowering the value each time.
			posX = canvas.getWidth() / 2 - mDpLinesSpaceValue * i;
			// draw rotated bitmap if needed
			if (centeredValue == mObjectiveValue) {
				rotateBitmap(canvas, posX);
			}

			if (centeredValue % 5 == 0) {
				// Draw big line if mul of 5
				canvas.drawRect(posX - mDpLineWidthLarge / 2, startLineY, posX + mDpLineWidthLarge / 2, startLineY + mDpLinesHeight, mLinesPaint);

				// Draw values
				String sValue = Integer.toString(centeredValue);

				switch (sValue.length()) 
				{
					case 1:
						canvas.drawText(sValue, posX + mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 3 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
						break;
			
					case 2:
						canvas.drawText(sValue, posX + mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 2 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
						break;
					default:
						canvas.drawText(sValue, posX + mDpLineWidthLarge / 2 - mTextPaint.getTextSize() , point.y + mDpLinesSpaceValue / 2, mTextPaint);
						break;
				}

			} else {
				canvas.drawRect(posX , startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}
			centeredValue--;
		}
	}

	private void drawToZero(Canvas canvas, int centeredValue, int startLineY, Point point) {
		int posX;

		/* Draw numbers and dashes positively  */
		
		for (int i = 0; i < canvas.getWidth() / 2; i++) 
		{
			// Steps rightward by one spacing per value, raising the value each time.
			posX = canvas.getWidth() / 2 + mDpLinesSpaceValue * i;
			// draw rotated bitmap if needed
			if (centeredValue == mObjectiveValue) {
				rotateBitmap(canvas, posX);
			}

			if (centeredValue % 5 == 0) {
				// Draw big line if mul of 5
				canvas.drawRect(posX - mDpLineWidthLarge / 2, startLineY, posX + mDpLineWidthLarge / 2, startLineY + mDpLinesHeight, mLinesPaint);

				// Draw values
				String sValue = Integer.toString(centeredValue);
				// False only during the first iteration of the first call, so only that tick's
				// label is skipped.
				if(mIsDrawing) {

					switch (sValue.length()) 
					{
					case 1:
						canvas.drawText(sValue, posX - mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 3 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
						break;
				
					case 2:
						canvas.drawText(sValue, posX - mDpLineWidthLarge / 2 - mTextPaint.getTextSize() / 2 , point.y + mDpLinesSpaceValue / 2, mTextPaint);
						break;
					default:
						canvas.drawText(sValue, posX - mDpLineWidthLarge / 2 - mTextPaint.getTextSize() , point.y + mDpLinesSpaceValue / 2, mTextPaint);
						break;
					}
				}

			} else {
				canvas.drawRect(posX , startLineY, posX + mDpLineWidth, startLineY + mDpLinesHeight, mLinesPaint);
			}
			centeredValue++;
			mIsDrawing = true;
		}
	}		
	
	/**
	 * Rotate the bitmap depending on the objective position 
	 * @param canvas
	 * @param posX
	 */
	private void rotateBitmap(Canvas canvas, int posX) {
		// The arrow is decoded again on each call, so the rotation below always starts from the
		// unrotated image.
		mBmpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.goalweight_ic_arrow_purple);
		// depending on posX value, rotate the arrow
		int rotation = 0;
		
		// Rotates by -90 near the left edge of the display and by 90 near the right edge; with a
		// 40 px arrow, posX 10 gives -90 and posX 500 on a 1080 px display gives 0.
		if(posX <= mBmpArrow.getWidth()/2) {
			rotation = -90;
		} else if(posX >= mDisplayMetrics.widthPixels - mBmpArrow.getWidth()/2) {
			rotation = 90;
		}
		
		// set bitmap position, kept inside the screen
		int arrowX = Math.min(Math.max(posX, mBmpArrow.getWidth()/2), mDisplayMetrics.widthPixels - mBmpArrow.getWidth()/2) - mBmpArrow.getWidth()/2;
		
		// rotate arrow
		Matrix matrix =new Matrix();
		// The clamp above keeps the arrow on the display: posX 10 with a 40 px arrow gives arrowX
		// 0, posX 500 gives 480.
		matrix.postRotate(rotation);

		// createBitmap with the rotation matrix returns the turned arrow, which replaces the
		// stored bitmap.
		mBmpArrow = Bitmap.createBitmap(mBmpArrow, 0, 0, mBmpArrow.getWidth(), mBmpArrow.getHeight(), matrix, true);
		// Drawn below the ticks, at the sum of the text and tick heights, using the background
		// paint.
		canvas.drawBitmap(mBmpArrow, arrowX, mDpTextHeight + mDpLinesHeight, mBackgroundPaint);
		
		// just logs
		Timber.i("Limits : min = " + getMinValue() + "   max = " + getMaxValue() + "\narrow center = " + arrowX + " poxX = "+posX);
		
	}
	
	/**
	 * Setting the position of the value
	 * @param objectiveValue
	 */
	public void setObjectiveValue(float objectiveValue) {
		// Only stored; it takes effect where a tick value equals it on the next draw.
		mObjectiveValue = objectiveValue;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public int getComponentWidth() {
		return mDpComponentWidth;
	}

	public void setComponentWidth(int mDpComponentWidth) {
		this.mDpComponentWidth = mDpComponentWidth;
		// The minimum width is what lets an enclosing container measure the full tape.
		this.setMinimumWidth(mDpComponentWidth);
	}

	/**
	 * Set values to be printed on value tape
	 * @param values
	 * @param nbValues
	 */
	public void setValues(String[] values, int nbValues) {
		// mValues holds the labels, one every HORIZONTAL_SPACE ticks, while nbValues sets the tick
		// count separately.
		mValues = values;
		mNbValues  = nbValues;
	}

	public void isScrollable(boolean isScrollable) {
		mIsScrollable  = isScrollable;
	}

	public void setCenterValue(float centerValue) {
		// Math.round rounds halves upward, so 72.5 gives 73 and -2.5 gives -2; -0.4 gives 0 and
		// takes the positive path.
		mCenterValue = Math.round(centerValue);	
	}
	
	/**
	 * @return the maximum value which can be printed on screen
	 */
	public int getMaxValue() {
		int max = 0;
		int x = 0;
		max = mCenterValue;
		x = mDisplayMetrics.widthPixels/2;
		
		// depending on values, change space between
		while (x <= mDisplayMetrics.widthPixels) {
			// Steps right from the display's middle, adding the wide tick width after multiples of
			// 5; with a 100 px display, center 0, 20 px spacing and widths 2 and 4, x goes 50, 74,
			// 96, 118 and the result is 3.
			if(max % 5 == 0) {
				x += mDpLinesSpaceValue + mDpLineWidthLarge;
			} else {
				x += mDpLinesSpaceValue + mDpLineWidth;
			}
			max ++;
		}
		// The result is one past the last value whose step still started inside the display.
		return max;
	}

	/**
	 * @return the minimum value which can be printed on screen
	 */
	public int getMinValue() {
		int min = 0;
		int x = 0;
		min = mCenterValue;
		x = (mDisplayMetrics.widthPixels/2);

		// depending on values, change space between
		while (x >= 0) {
			// Mirrors getMaxValue leftward; with the same numbers x goes 50, 26, 4, -18 and the
			// result is -3, since -1 % 5 is -1 and takes the thin step.
			if(min % 5 == 0) {
				x -= mDpLinesSpaceValue + mDpLineWidthLarge;
			} else {
				x -= mDpLinesSpaceValue + mDpLineWidth;
			}
			min --;
		}
		// Like getMaxValue, the result lies one beyond the last value counted.
		return min;
	}

	
}
