/*
 * Applies the Anton font from the assets folder to text views. The constructor collects every
 * TextView under the given view group once, and setFontToAllTextViews sets the typeface on that
 * fixed list. Views added to the hierarchy afterwards are not affected.
 */
package hu.daltavik.lungtumourfilter.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FontUtility {
    private Context context;
    private List<TextView> textViews;

    public FontUtility(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.textViews = FontUtility.findTextViews(viewGroup);
    }

    /**
     * Depth-first walk: groups are recursed into before the TextView test, so views nested at any
     * depth are found, including Button and other TextView subclasses.
     */
    public static List<TextView> findTextViews(ViewGroup vg){
        List<TextView> out = new ArrayList<>();
        int childCount = vg.getChildCount();
        for(int i = 0 ; i < childCount;i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                out.addAll(findTextViews((ViewGroup) v));
            } else if(v instanceof TextView) {
                out.add((TextView)v);
            }
        }
        return out;
    }

    public void setFontToAllTextViews() {
        // The typeface is loaded from assets again on every call.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/anton.ttf");
        for (TextView textView : textViews) {
            textView.setTypeface(font);
        }
    }
}
