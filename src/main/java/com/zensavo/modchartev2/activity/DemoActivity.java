/*
 * Activity whose layout is built in code: a vertical list with one coloured row per charter
 * attribute. Each row resolves its colour through CharteUtils against this activity's theme and
 * shows the attribute name with the colour's hex value, on a background of that colour.
 */
package com.zensavo.modchartev2.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.zensavo.modchartev2.CharteUtils;
import com.zensavo.modchartev2.R;

/**
 * Shows the charter colours that the current theme gives, one swatch each.
 */
public class DemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout swatches = new LinearLayout(this);
        swatches.setOrientation(LinearLayout.VERTICAL);
        addSwatch(swatches, "gs_primary_color_main", R.attr.gs_primary_color_main);
        addSwatch(swatches, "gs_accent_color_main", R.attr.gs_accent_color_main);
        setContentView(swatches);
    }

    private void addSwatch(LinearLayout swatches, String name, int colorAttr) {
        int color = CharteUtils.getColor(this, colorAttr);
        TextView swatch = new TextView(this);
        // Converts 24 dp to pixels; at density 2.0 the padding is 48 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        swatch.setPadding(padding, padding, padding, padding);
        // Masks off the alpha byte so only RGB is shown; 0x80FF0000 prints as "#FF0000".
        swatch.setText(String.format("%s #%06X", name, 0xFFFFFF & color));
        swatch.setBackgroundColor(color);
        // Black text on backgrounds brighter than half luminance, white otherwise, so the label
        // stays readable.
        swatch.setTextColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
        swatches.addView(swatch);
    }
}
