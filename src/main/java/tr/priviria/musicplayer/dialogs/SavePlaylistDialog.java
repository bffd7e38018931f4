/*
 * Asks for a playlist name and passes it on: Save posts a "SAVE_PLAYLIST" KeyValue with the typed
 * text on the EventBus and closes the dialog. A text watcher keeps Save enabled only while the
 * field holds text. onResume focuses the field and raises the keyboard, and the window resizes
 * around it. Both buttons hide the keyboard again before dismissing.
 */
package tr.priviria.musicplayer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dialogbackground.library.fragment.support.DialogBackgroundHelper;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

import tr.priviria.musicplayer.R;
import tr.priviria.musicplayer.data.MusicDao;
import tr.priviria.musicplayer.model.KeyValue;

public class SavePlaylistDialog extends DialogFragment {
    private EditText nameField;
    private FancyButton cancelButton, saveButton;
    private DialogBackgroundHelper windowHelper;

    private MusicDao database;

    /**
     * Uses the name field's window token, so it works only while the field is attached to the
     * dialog window.
     */
    private void hideKeyboard() {
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        windowHelper.onActivityCreated();
        // Done here because the dialog and its window exist by the time onActivityCreated runs,
        // which is not yet the case in onCreate. ADJUST_RESIZE shrinks the window to the space
        // above the keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        windowHelper = new DialogBackgroundHelper(this);
        windowHelper.setBackgroundColor(R.color.dialogWindowBackground);
        windowHelper.prepare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        // No title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        database = new MusicDao(getContext());

        // Inflating the layout
        View layout = inflater.inflate(R.layout.dialog_save_playlist, container);

        // Find the 'EditText' field
        nameField = (EditText) layout.findViewById(R.id.editText);

        // Initializing the buttons
        cancelButton = (FancyButton) layout.findViewById(R.id.button_cancel);
        saveButton = (FancyButton) layout.findViewById(R.id.button_save);

        // The field starts empty, so Save starts disabled.
        saveButton.setEnabled(false);

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts: typing "a" enables Save, clearing the field disables it
                // again, and a name of only spaces still enables it.
                if (s.length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        // Set click listeners for the buttons
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getDialog().dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as typed, with no trimming, and the event is posted before the
                // keyboard is hidden and the dialog closes.
                EventBus.getDefault().post(new KeyValue("SAVE_PLAYLIST", nameField.getText().toString()));
                // Hidden before dismissing, while the field still has a window token.
                hideKeyboard();
                getDialog().dismiss();
            }
        });

        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        windowHelper.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus goes to the name field first, so the keyboard shown next types into it. This runs
        // on every resume, not only the first.
        nameField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput is called twice with the same flags.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            windowHelper.onStart();
            // Set the width of the dialog proportional to 80% of the screen width
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // At 40 percent this window is shorter than the others: a 1920 pixel tall screen gives
            // a 768 pixel window, truncated by the int arithmetic.
            float height = 40 * dm.heightPixels / 100;
            float width = 80 * dm.widthPixels / 100;

            getDialog().getWindow().setLayout(Math.round(width), Math.round(height));
            getDialog().getWindow().setDimAmount(0.3f);
        }
    }
}
