// Stand-in for the AppIntro library's default slide (the library is not served here): a title, an
// image and a description, in the given colours and fonts, on a white background.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    /**
     * backgroundDrawable is a drawable resource for the slide's background, or -1 for none.
     */
    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable,
                                               int backgroundDrawable, int titleColor, int descriptionColor,
                                               int titleTypefaceFontRes, int descriptionTypefaceFontRes) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("description", description);
        args.putInt("imageDrawable", imageDrawable);
        args.putInt("backgroundDrawable", backgroundDrawable);
        args.putInt("titleColor", titleColor);
        args.putInt("descriptionColor", descriptionColor);
        args.putInt("titleTypefaceFontRes", titleTypefaceFontRes);
        args.putInt("descriptionTypefaceFontRes", descriptionTypefaceFontRes);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout slide = new LinearLayout(requireContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        slide.setPadding(padding, padding, padding, padding);
        if (args.getInt("backgroundDrawable") != -1) {
            slide.setBackgroundResource(args.getInt("backgroundDrawable"));
        } else {
            slide.setBackgroundColor(Color.WHITE);
        }

        slide.addView(text(args.getCharSequence("title"), 24, args.getInt("titleColor"),
                args.getInt("titleTypefaceFontRes")));
        ImageView image = new ImageView(requireContext());
        image.setImageResource(args.getInt("imageDrawable"));
        image.setAdjustViewBounds(true);
        image.setPadding(0, padding, 0, padding);
        slide.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        slide.addView(text(args.getCharSequence("description"), 16, args.getInt("descriptionColor"),
                args.getInt("descriptionTypefaceFontRes")));
        return slide;
    }

    private TextView text(CharSequence value, int sizeSp, int color, int fontRes) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTypeface(ResourcesCompat.getFont(requireContext(), fontRes));
        return view;
    }
}
