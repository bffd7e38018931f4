/*
 * Lets the user shape playback through the equalizer object returned by PlaybackController.
 * buildBandSliders adds one slider per band, and moving a slider sets that band's level at once. A
 * switch turns the equalizer on or off and stores that choice as "EQUALIZER_ENABLE". When the
 * dialog closes, onDismiss writes the equalizer's full settings under "EQUALIZER" in the
 * "PRIVIRIA_DATA" preferences, through the same editor that onCreate creates and the switch
 * listener uses. onCreateView must find bandContainer before it builds sliders into it.
 */
package tr.priviria.musicplayer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dialogbackground.library.fragment.support.DialogBackgroundHelper;

import mehdi.sakout.fancybuttons.FancyButton;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.services.PlaybackController;
import tr.priviria.views.scrollbar.BandSliderView;

public class EqualizerDialog extends DialogFragment {
    private MusicDao database;
    private DialogBackgroundHelper windowHelper;
    private FancyButton cancelButton;
    private SwitchCompat enableSwitch;
    private LinearLayout bandContainer;
    private SharedPreferences prefs;
    /**
     * One editor, made in onCreate, is shared by the switch listener, which applies each change,
     * and by saveEqualizer, which commits the settings string.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Build individual band sliders, each of which represents an equalizer center frequency
     */
    private void buildBandSliders() {
        // Android's Equalizer reports band levels in millibels, centre frequencies in milliHertz,
        // and the level range as a two-element array holding the minimum then the maximum.
        final short numBands = PlaybackController.getEqualizer().getNumberOfBands();
        final short minBandLevel = PlaybackController.getEqualizer().getBandLevelRange()[0];
        final short maxBandLevel = PlaybackController.getEqualizer().getBandLevelRange()[1];

        for (short i = 0; i < numBands; i++) {
            BandSliderView bandSlider = new BandSliderView(getContext());
            // Integer division truncates the labels: a centre frequency of 60000 mHz shows as "60
            // Hz", and a range of -1500 to 1500 mB shows as "-15 dB" and "15 dB".
            bandSlider.setFrequency(PlaybackController.getEqualizer().getCenterFreq(i) / 1000 + " Hz");
            bandSlider.setMinDb(minBandLevel / 100 + " dB");
            bandSlider.setMaxDb(maxBandLevel / 100 + " dB");

            // SeekBar progress starts at zero, so the level is shifted by the minimum. With a
            // range of -1500 to 1500 the bar runs from 0 to 3000, and a current level of 300 shows
            // as progress 1800.
            bandSlider.getSeekbar().setMax(maxBandLevel - minBandLevel);
            bandSlider.getSeekbar().setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
            bandSlider.getSeekbar().setProgress(PlaybackController.getEqualizer().getBandLevel(i) - minBandLevel);

            final short bandIndex = i;

            // The listener is attached after the initial setProgress, so filling in the current
            // level does not write it back to the equalizer.
            bandSlider.getSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reverses the shift: progress 1800 with minimum -1500 sets 300 mB, which
                    // stays inside the short band range. fromUser is not checked, so each progress
                    // change is applied.
                    PlaybackController.getEqualizer().setBandLevel(bandIndex, (short) (minBandLevel + progress));
                }
            });

            bandContainer.addView(bandSlider);
        }
    }

    /**
     * Reads the live equalizer settings, clears the preset index and commits their string form
     * under "EQUALIZER". It returns whether commit succeeded, and onDismiss ignores that result.
     */
    private boolean saveEqualizer() {
        // Read the equalizer's current settings
        Equalizer.Settings settings = PlaybackController.getEqualizer().getProperties();
        // Reset the selected preset index
        settings.curPreset = 0;
        // Store the settings as a string
        prefsEditor.putString("EQUALIZER", settings.toString());
        // Commit the preferences changes
        return prefsEditor.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        windowHelper.onActivityCreated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        windowHelper = new DialogBackgroundHelper(this);
        windowHelper.setBackgroundColor(R.color.dialogWindowBackground);
        windowHelper.prepare();

        // The same preferences file is shared with the switch listener below.
        prefs = getActivity().getSharedPreferences("PRIVIRIA_DATA", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        // No title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        database = new MusicDao(getContext());

        // Inflating the layout
        View layout = inflater.inflate(R.layout.dialog_equalizer, container);

        // Initializing the buttons
        cancelButton = (FancyButton) layout.findViewById(R.id.button_cancel);

        // Find the switch in the layout
        enableSwitch = (SwitchCompat) layout.findViewById(R.id.switch1);

        // Find the container for the band sliders
        bandContainer = (LinearLayout) layout.findViewById(R.id.equalizer_container);

        // Add the dynamically generated band sliders
        buildBandSliders();

        // Set the switch to the current equalizer state
        enableSwitch.setChecked(PlaybackController.getEqualizer().getEnabled());

        // Hook the equalizer enable switch, so it controls the equalizer on/off
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch was set from the equalizer state before this listener was attached,
                // so only later changes reach here; apply saves the flag in the background.
                PlaybackController.getEqualizer().setEnabled(isChecked);
                prefsEditor.putBoolean("EQUALIZER_ENABLE", isChecked);
                prefsEditor.apply();
            }
        });

        // Click listener of the Cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing goes through onDismiss, so Cancel still saves the current band
                // levels.
                getDialog().dismiss();
            }
        });

        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        windowHelper.onDismiss();
        // Runs however the dialog closes; commit writes the settings synchronously before the
        // fragment's own dismiss handling.
        saveEqualizer();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and then no window sizing
        // is done.
        if (getDialog() != null) {
            windowHelper.onStart();
            // Set the width of the dialog proportional to 80% of the screen width
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Multiplication and division happen in int before the float conversion, so the result
            // is truncated. A 1920 by 1080 screen gives a 1344 by 864 window, with the 70 percent
            // height set along with the 80 percent width.
            float height = 70 * dm.heightPixels / 100;
            float width = 80 * dm.widthPixels / 100;

            getDialog().getWindow().setLayout(Math.round(width), Math.round(height));
            getDialog().getWindow().setDimAmount(0.3f);
        }
    }
}
