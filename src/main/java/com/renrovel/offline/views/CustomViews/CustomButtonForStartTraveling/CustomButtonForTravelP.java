/*
 * Abstract base for the travel screen's buttons: a LinearLayout that inflates a layout chosen by a
 * subclass into itself and keeps handles on its title text, icon text and image views. Subclasses
 * pass the layout id and a light flag, which picks the grey used for disabled labels. setEnabled
 * stores the state that setOnClickListener reads to decide between attaching the listener and
 * greying the labels.
 */
package com.renrovel.offline.views.CustomViews.CustomButtonForStartTraveling;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

public abstract class CustomButtonForTravelP extends LinearLayout {
    /**
     * Starts true, so a button that never gets setEnabled(false) attaches its listener normally.
     */
    private boolean enabled=true;
    /**
     * True picks the lighter grey for disabled labels, false the darker half-alpha grey; the
     * constructor overwrites it with pLight.
     */
    private boolean lightDisabled=true;

    protected TextView titleView;
    protected TextView iconTextView;
    protected ImageView imageView;

    public CustomButtonForTravelP(Context context, AttributeSet attrs, int defStyle, int layout_id, boolean pLight) {
        super(context,attrs,defStyle);

        // Attaching to this view makes the inflated content children of this LinearLayout; the
        // layout must hold views with ids title, icon and image, because findViewById returns null
        // otherwise and the setters below would then throw.
        LayoutInflater.from(getContext())
                .inflate(layout_id, this, true);

        this.titleView = (TextView) findViewById(R.id.title);

        this.iconTextView = (TextView)findViewById(R.id.icon);

        this.imageView=(ImageView)findViewById(R.id.image);

        this.lightDisabled=pLight;
    }

    // While disabled, the labels are greyed out and no listener is attached.
    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        // The enabled flag is read only here, so the grey colour needs setEnabled to be called
        // before setOnClickListener; a later setEnabled(false) still disables the view's clicks.
        if (this.enabled) {
            super.setOnClickListener(listener);
        }else{
            // Example: the MapClose and MapMenu subclasses pass pLight true and get
            // colorGrayAlpha; every other subclass shown passes false and gets
            // colorDarkGrayAlpha0_5.
            int mColor=0;
            if(!lightDisabled){
                mColor=ColorResources.getColor(getContext(), com.renrovel.cast.android.R.color.colorDarkGrayAlpha0_5);
            }else{
                mColor=ColorResources.getColor(getContext(), com.renrovel.cast.android.R.color.colorGrayAlpha);
            }

            this.titleView.setTextColor(mColor);

            this.iconTextView.setTextColor(mColor);

            super.setOnClickListener(null);
        }
    }

    public ImageView getImage(){
        return this.imageView;
    }

    public TextView getIconText(){
        return this.iconTextView;
    }

    public TextView getTitle(){
        return this.titleView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only stored here; label colours change only on the next setOnClickListener call.
        this.enabled = enabled;
    }

    public void setIconTypeface(Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }

    public void setIcon(String icon) {
        iconTextView.setText(icon);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Colours the title with a colour string such as "#FF8800".
     */
    public void setTextColor(String hex){
        // Color.parseColor throws IllegalArgumentException for a string it can't parse.
        titleView.setTextColor(Color.parseColor(hex));
    }


}
