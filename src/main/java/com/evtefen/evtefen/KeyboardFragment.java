/*
 * One keyboard page. It inflates the layout whose id is stored in the fragment arguments and gives
 * that layout's backspace and arrow buttons the activity's long-press handling. Keeping the id in
 * the arguments lets it survive when the framework recreates the fragment.
 */
package com.evtefen.evtefen;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class KeyboardFragment extends Fragment {

    public static KeyboardFragment newInstance(int layoutId) {
        KeyboardFragment f = new KeyboardFragment();

        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an InputBase, because this fragment calls its setLongClickHandlerTo.
        if(!(getActivity() instanceof InputBase)) {
            throw new IllegalArgumentException("KeyboardFragment's activity must be an instance of InputBase.");
        }

        InputBase activity = (InputBase) getActivity();
        int layoutId = getArguments().getInt("layout_id");

        View view = null;
        try {
            view = inflater.inflate(layoutId, container, false);
        } catch (Resources.NotFoundException e) {
            return view;
        }

        activity.setLongClickHandlerTo(view.findViewById(R.id.ButtonBsp));
        activity.setLongClickHandlerTo(view.findViewById(R.id.btn_left));
        activity.setLongClickHandlerTo(view.findViewById(R.id.btn_right));

        TextView root = (TextView) view.findViewById(R.id.ButtonXRoot);
        if(root != null) {
            root.setTypeface(TypefaceCache.getTypeface(getActivity().getAssets(), "Roboto-Regular.ttf"));
            // Enlarges the root button's text to 1.15 times its current pixel size.
            root.setTextSize(TypedValue.COMPLEX_UNIT_PX, root.getTextSize() * 1.15f);
        }
        TextView xSquare = (TextView) view.findViewById(R.id.btn_xsquare);
        if(xSquare != null) {
            // Shows X with a small superscript 2, shifted right by two non-breaking spaces.
            xSquare.setText(Html.fromHtml("&nbsp;&nbsp;X<sup><small>2</small></sup>"));
        }

        return view;
    }
}
