/*
 * Dialog for choosing the link (primary) color from a fixed palette and saving it. onCreate builds
 * two parallel arrays, the palette colors and a paired secondary color for each, and restores any
 * unsaved pick; onCreateDialog inflates the palette and a text preview tinted with that pick over
 * theme-matched backgrounds. Picking a swatch or pressing Reset updates mCurrentColor and redraws.
 * Save stores it as the primary color, stores the paired secondary color as the foreground, then
 * notifies the listener given to setOnColorSelectedListener.
 */
package it.tallarel.android.fenix.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.colorpicker.ColorPickerPalette;
import it.tallarel.android.fenix.colorpicker.ColorPickerSwatch;
import it.tallarel.android.fenix.data.Prefs;

public class LinksColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    /**
     * Bundle key for the unsaved pick across recreation.
     */
    protected final static String ARG_CURRENT_COLOR = "arg_current_color";

    protected AlertDialog mAlertDialog;

    /**
     * Notified once after Save; it is not put in the saved bundle, so a recreated dialog has none
     * unless it is set again.
     */
    protected ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * The color picked so far; it reaches Prefs only when Save is pressed.
     */
    protected int mCurrentColor;

    private TextView mColorPreview;

    private ColorPickerPalette mPalette;
    private int[] mColors = null;
    private int[] mSecondaryColors = null;

    private int mDefaultColor;


    public LinksColorPickerDialog() {
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDefaultColor = getResources().getColor(R.color.default_primary_color);
        mCurrentColor = Prefs.get(getActivity()).getCurrentPrimaryColor();


        // Swatches are drawn in this order, and mSecondaryColors must keep the same length and
        // order because Save finds the pair by index.
        mColors = new int[] {

                Color.parseColor("#f1c40f"),
                getActivity().getResources().getColor(R.color.text_clickable_dark),
                mDefaultColor,
                Color.parseColor("#2ecc71"),
                Color.parseColor("#27ae60"),
                Color.parseColor("#1abc9c"),
                Color.parseColor("#61DFFF"),
                Color.parseColor("#3498db"),
                Color.parseColor("#145ECC"),
                Color.parseColor("#D500F9"),
                Color.parseColor("#EC407A"),
                Color.parseColor("#6A1B9A")
        };

        // Secondary color for each palette entry, matched index for index with mColors.
        mSecondaryColors = new int[] {

                Color.parseColor("#111111"),
                Color.parseColor("#111111"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#111111"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#111111"),
                Color.parseColor("#111111"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),

        };

        // A saved instance overrides the value read from Prefs so an unsaved pick survives
        // recreation.
        if (savedInstanceState != null) {
            mCurrentColor = savedInstanceState.getInt(ARG_CURRENT_COLOR);
        }
    }

    /**
     * Themes 1 and 2 get their secondary backgrounds, any other value the light one; this color
     * sits directly behind the preview text.
     */
    private int getBackgroundColor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int theme = Integer.parseInt(prefs.getString(getActivity().getString(R.string.pref_key_theme),
                getActivity().getString(R.string.pref_default_theme)));
        int color;
        if (theme == 1) {
            color = getActivity().getResources().getColor(R.color.secondary_background_dark);
        } else if(theme == 2) {
            color = getActivity().getResources().getColor(R.color.secondary_background_black);
        } else {
            color = getActivity().getResources().getColor(R.color.secondary_background_light);
        }
        return color;
    }

    /**
     * Same theme mapping as getBackgroundColor, but for the main background around the preview.
     */
    private int getMainBackgroundColor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int theme = Integer.parseInt(prefs.getString(getActivity().getString(R.string.pref_key_theme),
                getActivity().getString(R.string.pref_default_theme)));
        int color;
        if (theme == 1) {
            color = getActivity().getResources().getColor(R.color.background_dark);
        } else if(theme == 2) {
            color = getActivity().getResources().getColor(R.color.background_black);
        } else {
            color = getActivity().getResources().getColor(R.color.background_light);
        }
        return color;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the Reset wiring
        // is skipped then.
        if (d != null) {
            Button resetButton = d.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Replacing the neutral button's click handler after the dialog is shown keeps the
            // dialog open on Reset, where the builder's listener would close it.
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset changes only the pending pick; nothing is stored until Save.
                    mCurrentColor = mDefaultColor;
                    refreshPalette();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.color_picker_dialog, null);

        mColorPreview = (TextView) view.findViewById(R.id.color_preview);

        mPalette = (ColorPickerPalette) view.findViewById(R.id.color_picker);

        // Swatch clicks come back to this dialog through onColorSelected.
        mPalette.init(this);

        // refreshPalette writes to mColorPreview, so it must run after the lookup above.
        refreshPalette();

        mColorPreview.setBackgroundColor(getBackgroundColor());
        mColorPreview.setTextColor(mCurrentColor);

        view.findViewById(R.id.color_preview_container).setBackgroundColor(getMainBackgroundColor());



        mAlertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //no-op, override on #onStart()
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs p = Prefs.get(getActivity());
                        p.setCurrentPrimaryColor(mCurrentColor);

                        // Linear search for the saved color's palette slot; choosing the third
                        // swatch, mDefaultColor, stores mSecondaryColors[2]. The first match wins,
                        // and a color not in the palette leaves the stored foreground unchanged.
                        for (int i = 0; i < mColors.length; i++) {
                            if (mColors[i] == mCurrentColor) {
                                p.setCurrentForegroundColor(mSecondaryColors[i]);
                                break;
                            }
                        }

                        // The listener runs after both values are stored, so it can read them back
                        // from Prefs.
                        if (mListener != null) {
                            mListener.onColorSelected(mCurrentColor);
                        }
                    }
                })
                .create();

        return mAlertDialog;
    }

    @Override
    public void onColorSelected(int color) {
        // Clicking the swatch that is already selected does nothing.
        if (color != mCurrentColor) {
            mCurrentColor = color;
            refreshPalette();
        }
    }

    private void refreshPalette() {
        mColorPreview.setTextColor(mCurrentColor);
        if (mPalette != null) {
            mPalette.drawPalette(mColors, mCurrentColor);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back to restore the pending pick.
        outState.putInt(ARG_CURRENT_COLOR, mCurrentColor);
    }

}
