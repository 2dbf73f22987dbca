/*
 * Builds five seek bars in onCreateView and seeds them from the host's saved values or from their
 * neutral positions. Only then does it attach listeners that turn each bar's progress into a call
 * on the host. The shadow bars share one listener that reads all three bars, so moving any one of
 * them resends the whole shadow. The host is held twice, as AddTextScreen for its getters and
 * drawables and as TextCurveListener for the updates. Both are set in onAttach, which must come
 * before onCreateView.
 */
package com.zenmevik.ganeshframes.textart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zenmevik.ganeshframes.R;

/**
 * The format page: seek bars for the curve (0 to 360 degrees, 0 straight), the letter spacing
 * (tenths of an em) and the shadow's radius and x/y offsets (-20 to 20 around the bar's middle).
 * Each move is passed to the host through TextCurveListener; the shadow keeps the host's current
 * shadow colour. In edit mode the bars start from the restored values of AddTextScreen.
 */
public class CurveFragment extends Fragment {
    /**
     * Progress of an offset bar that stands for a zero offset. The bars run from 0 to 40, so
     * progress p means an offset of p - 20.
     */
    private static final int OFFSET_MIDDLE = 20;

    private AddTextScreen activity;
    private TextCurveListener listener;
    private SeekBar curveBar;
    private SeekBar spacingBar;
    private SeekBar radiusBar;
    private SeekBar dxBar;
    private SeekBar dyBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_textart_curve, container, false);
        curveBar = setupBar(rootView, R.id.seekBarCurve, 360);
        spacingBar = setupBar(rootView, R.id.seekBarLetterSpacing, 10);
        radiusBar = setupBar(rootView, R.id.seekBarShadowRadius, 25);
        dxBar = setupBar(rootView, R.id.seekBarShadowDx, 2 * OFFSET_MIDDLE);
        dyBar = setupBar(rootView, R.id.seekBarShadowDy, 2 * OFFSET_MIDDLE);

        // Start values are set before the listeners so they are not sent back to the preview.
        if (activity.hasExistingArt()) {
            curveBar.setProgress(activity.getCurveValue());
            // Spacing is kept in ems and the bar in tenths, so a spacing of 1 em puts the bar at
            // 10, its maximum.
            spacingBar.setProgress(activity.getLetterSpacingValue() * 10);
            radiusBar.setProgress(activity.getShadowRadius());
            dxBar.setProgress(activity.getShadowDx() + OFFSET_MIDDLE);
            // A saved dy of -5, for example, puts the bar at 15.
            dyBar.setProgress(activity.getShadowDy() + OFFSET_MIDDLE);
        } else {
            // New art starts with both offsets at zero; the curve, spacing and radius bars stay at
            // 0.
            dxBar.setProgress(OFFSET_MIDDLE);
            dyBar.setProgress(OFFSET_MIDDLE);
        }

        curveBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both calls get the same raw degree value: one bends the preview, the other
                // records the bar position for a later edit.
                listener.setCurvingAngle(progress);
                listener.setCurveSeekbarValue(progress);
            }
        });
        spacingBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 3 sends a spacing of 0.3 em.
                listener.setLetterSpacing(progress / 10f);
            }
        });
        BarListener shadowListener = new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With the radius bar at 10, dx at 25 and dy at 20, this sends radius 10, dx 5 and
                // dy 0. The colour is read from the static field on every move, so a shadow colour
                // picked on the style page takes effect at the next move.
                listener.setShadow(radiusBar.getProgress(), dxBar.getProgress() - OFFSET_MIDDLE,
                        dyBar.getProgress() - OFFSET_MIDDLE, AddTextScreen.shadowColor);
            }
        };
        radiusBar.setOnSeekBarChangeListener(shadowListener);
        dxBar.setOnSeekBarChangeListener(shadowListener);
        dyBar.setOnSeekBarChangeListener(shadowListener);
        return rootView;
    }

    /**
     * Finds a bar, sets its maximum and gives it the host's thumb and progress drawables.
     */
    private SeekBar setupBar(View rootView, int id, int max) {
        SeekBar bar = rootView.findViewById(id);
        bar.setMax(max);
        bar.setThumb(getResources().getDrawable(activity.getThumbRes()));
        bar.setProgressDrawable(getResources().getDrawable(activity.getSeekProgressRes()));
        return bar;
    }

    /**
     * Leaves the touch start and end callbacks empty, so each listener here only has to handle
     * progress changes.
     */
    abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The host must be AddTextScreen (its getters give the edit-mode start values) and so
     * implements TextCurveListener.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (AddTextScreen) activity;
        listener = (TextCurveListener) activity;
        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity; receives the format page's changes.
     */
    public interface TextCurveListener {
        void setCurvingAngle(int progress);

        void setCurveSeekbarValue(int progress);

        void setLetterSpacing(float spacing);

        void setShadow(float radius, float dx, float dy, int color);
    }
}
