/*
 * Wires the buttons found among the panel's child views to delegate callbacks and shows the
 * transit and voice-assist state the delegate reports. refreshState looks views up with
 * findViewById, so it has an effect only once the children exist. setDelegate calls it, and it has
 * to be called again whenever the delegate's state changes, since nothing in this class watches
 * for that. Any view that is absent is skipped.
 */
package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrovel.cast.android.R;

/**
 *
 * Navigation Extra Panel
 *
 */
public class HCNavigationExtraPanel extends ConstraintLayout {

    /**
     * The two boolean queries are read only inside refreshState; the click methods are called only
     * while a delegate is set.
     */
    public interface ExtraPanelDelegate {
        void onTransitePointClicked();
        void onFinishTransiteClicked();
        void onClosePanelClicked();
        void onVoiceAssistClicked();
        boolean isVoiceAssistEnabled();
        boolean hasTransitePoints();
    }

    /** Delegate */
    private ExtraPanelDelegate delegate;

    public HCNavigationExtraPanel(Context context) {
        super(context);
    }

    public HCNavigationExtraPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCNavigationExtraPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     *
     * Delegate manipulation
     *
     * @param delegate              - panel actions and state provider
     */
    public void setDelegate(ExtraPanelDelegate delegate){
        // Assigned before refreshState so the state read there comes from this delegate.
        this.delegate = delegate;
        // Update state
        this.refreshState();
    }

    /**
     * Refresh state of the view
     */
    public void refreshState(){

        // View binding
        Button transitePointBtn = (Button)this.findViewById(R.id.b_transite_point);
        if (transitePointBtn != null) {
            // Show transite point if exist
            if (this.delegate != null) {
                // This step runs only when a delegate is set and the transit button exists;
                // otherwise the container keeps its current visibility.
                ConstraintLayout parentContainer = (ConstraintLayout)this.findViewById(R.id.transite_conteiner);
                if (parentContainer != null && this.delegate.hasTransitePoints()) {
                    parentContainer.setVisibility(View.VISIBLE);
                }
                else if (parentContainer != null) {
                    parentContainer.setVisibility(View.GONE);
                }
            }

            // Each call sets new click listeners. The lambdas read this.delegate at click time, so
            // a later setDelegate takes effect even before the next refresh.
            transitePointBtn.setOnClickListener(v -> {
                if (this.delegate != null) {
                    this.delegate.onTransitePointClicked();
                }
            });
        }

        Button finishTransiteBtn = (Button)this.findViewById(R.id.b_transite_finish);
        if (finishTransiteBtn != null) {
            finishTransiteBtn.setOnClickListener(v -> {
                if (this.delegate != null) {
                    this.delegate.onFinishTransiteClicked();
                }
            });
        }

        Button closepanelBtn = (Button)this.findViewById(R.id.b_close_panel);
        if (closepanelBtn != null) {
            closepanelBtn.setOnClickListener(v -> {
                if (this.delegate != null) {
                    this.delegate.onClosePanelClicked();
                }
            });
        }

        Button voiceAssitBtn = (Button)this.findViewById(R.id.b_voice_assist);
        TextView stateTextView = (TextView)this.findViewById(R.id.voice_assist_state_tv);
        if (voiceAssitBtn != null){
            // No delegate counts as disabled, so the button shows the disabled background and the
            // off text.
            if (this.delegate != null && this.delegate.isVoiceAssistEnabled()){
                if (voiceAssitBtn != null) {
                    voiceAssitBtn.setBackgroundResource(R.drawable.navigation_extra_panel_button_voice_enabled);
                }
                if (stateTextView != null) {
                    stateTextView.setText(R.string.viewholder_gesture_control_on);
                }
            }
            else {
                if (voiceAssitBtn != null) {
                    voiceAssitBtn.setBackgroundResource(R.drawable.navigation_extra_panel_button_voice_disabled);
                }
                if (stateTextView != null) {
                    stateTextView.setText(R.string.viewholder_gesture_control_off);
                }
            }

            // The click only notifies the delegate; the button's look changes only after the next
            // refreshState.
            voiceAssitBtn.setOnClickListener(v -> {
                if (this.delegate != null) {
                    this.delegate.onVoiceAssistClicked();
                }
            });
        }
    }


}
