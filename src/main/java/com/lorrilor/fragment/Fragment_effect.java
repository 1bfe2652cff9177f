package com.lorrilor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorrilor.MainActivity;
import com.lorrilor.R;
import com.lorrilor.custom_enum.EffectTimeType;
import com.lorrilor.custom_enum.EffectType;

import java.util.Locale;

/**
 * Effect tab of MainActivity: one of the four effect types and a duration. The lamp commands have
 * none that runs an effect at once (an effect is only stored inside a user program through
 * SAVE_USER_DEFINE_PROGRAM_EFFECT), so this tab sends nothing; it only keeps the lock timer alive
 * like the manual tab.
 */
public class Fragment_effect extends Fragment {
    private ToggleButton[] effectButtons;

    public Fragment_effect() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        // indexed by EffectType value
        effectButtons = new ToggleButton[4];
        effectButtons[EffectType.Thunderstorm.getValue()] = (ToggleButton) view.findViewById(R.id.storm);
        effectButtons[EffectType.Rainbow.getValue()] = (ToggleButton) view.findViewById(R.id.rainbow);
        effectButtons[EffectType.Aurora.getValue()] = (ToggleButton) view.findViewById(R.id.aurora);
        effectButtons[EffectType.Cloud.getValue()] = (ToggleButton) view.findViewById(R.id.cloud);
        // The tab always opens on Thunderstorm; no earlier choice is restored.
        effectButtons[EffectType.Thunderstorm.getValue()].setChecked(true);
        for (ToggleButton button : effectButtons) {
            button.setOnClickListener(effectClick);
        }

        final TextView timeText = (TextView) view.findViewById(R.id.effect_time_txt);
        SeekBar time = (SeekBar) view.findViewById(R.id.effect_time);
        // The bar runs from 0 to the SEC_120 value, one step per EffectTimeType.
        time.setMax(EffectTimeType.SEC_120.getValue());
        // The first label comes from the layout's progress: 0 gives (0 + 1) * 30, shown as " 30
        // sec".
        timeText.setText(String.format(Locale.getDefault(), "%2d sec", (time.getProgress() + 1) * 30));
        time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is an EffectTimeType value: 0 -> 30 sec ... 3 -> 120 sec
                timeText.setText(String.format(Locale.getDefault(), "%2d sec", (progress + 1) * 30));
                ((MainActivity) getActivity()).resetTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((MainActivity) getActivity()).resetTime();
        return view;
    }

    /**
     * Exactly one type stays checked: a click on the checked one checks it again.
     */
    private View.OnClickListener effectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (ToggleButton button : effectButtons) {
                // The clicked button has just toggled itself off when it was already checked, so
                // it is set checked again here.
                button.setChecked(button == v);
            }
            ((MainActivity) getActivity()).resetTime();
        }
    };
}
