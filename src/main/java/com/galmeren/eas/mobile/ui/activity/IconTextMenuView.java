/*
 * Builds a menu tile: a 60x60 icon centred in a RelativeLayout with a bold white 12-size label
 * placed below it. Callers can later swap the icon or the text through the two setters.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IconTextMenuView extends RelativeLayout implements View.OnClickListener { 

private ImageView icon = null;
private TextView label = null;
/**
 * Offsets the icon's id from the tile's own id so the label's BELOW rule can target the icon; for
 * example, id 3 gives icon id 1003 and tile id 3.
 */
final int idBase =1000;
  
    
    public IconTextMenuView(Context context, String text, int id,
            int idImage) {
        super(context);
        
        icon = new ImageView(context);
        icon.setImageResource(idImage);
        icon.setId(idBase + id);
        
        label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setTypeface(Typeface.create("Tahoma", Typeface.BOLD));
        
        
        // Plain LayoutParams sizes are in pixels, so the icon is 60 by 60 pixels on every screen
        // density.
        LayoutParams icParams = new LayoutParams(60,60);
        icParams.topMargin = 5;
        icParams.bottomMargin = 5;
        icParams.addRule(CENTER_IN_PARENT);
        addView(icon, icParams);
        
        LayoutParams lbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lbParams.topMargin = 15;
        // The rule points at the icon's offset id, which must equal the id given to the icon above
        // or the label loses its anchor.
        lbParams.addRule(RelativeLayout.BELOW, (idBase + id) );
        lbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(label, lbParams);
        
        setGravity(Gravity.CENTER);
        setId(id);
        setGravity(Gravity.CENTER);
    }

    /**
     * Left empty, and the constructor never registers the tile as its own click listener.
     */
    @Override
    public void onClick(View arg0) {
    }
    
    public final void setIconResource(int resource) {
    	icon.setImageResource(resource);
    }
    
    public final void setLabelText(String text) {
    	label.setText(text);
    }
 
}
