/*
 * Shows a five-page walkthrough of the app with the AppIntro2 library and closes when the user
 * skips or finishes, returning to the screen that opened it. Each page comes from
 * AppIntroFragment.newInstance with a title, description and image, and all pages share the same
 * colours and fonts. The pager settings at the end of onCreate apply to every page.
 */
package com.brivetro.docvaani.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivetro.docvaani.R;
import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;

public class TutorialActivity extends AppIntro2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(AppIntroFragment.newInstance(
                "Let us show you around \uD83D\uDC40",
                "You can select multiple images and/or documents at one go",
                R.drawable.tutorial_choose,
                -1,
                getColor(R.color.colorPrimary),
                getColor(R.color.colorAccent),
                R.font.kollektif_bold,
                R.font.kollektif
        ));
        addSlide(AppIntroFragment.newInstance(
                "Double-check if we have everything needed ✔✔",
                "All set, let's move things to our studio \uD83D\uDE09",
                R.drawable.tutorial_move_to_studio,
                -1,
                getColor(R.color.colorPrimary),
                getColor(R.color.colorAccent),
                R.font.kollektif_bold,
                R.font.kollektif
        ));
        addSlide(AppIntroFragment.newInstance(
                "Your act begins here!",
                "You can pause at anytime and resume capturing. We suggest you to put on DND before you start recording to avoid pop-up notifications that may reveal private data in your DocVaani Video.",
                R.drawable.tutorial_studio,
                -1,
                getColor(R.color.colorPrimary),
                getColor(R.color.colorAccent),
                R.font.kollektif_bold,
                R.font.kollektif
        ));
        addSlide(AppIntroFragment.newInstance(
                "Time to Share!",
                "You can share your creations right from the app.\nYou can also share the DocVaani app, we are susceptible to flattery \uD83D\uDE0A",
                R.drawable.tutorial_share,
                -1,
                getColor(R.color.colorPrimary),
                getColor(R.color.colorAccent),
                R.font.kollektif_bold,
                R.font.kollektif
        ));
        addSlide(AppIntroFragment.newInstance(
                "Before you go...",
                "And you can always write to us for anything that bothers you ✍",
                R.drawable.tutorial_tips,
                -1,
                getColor(R.color.colorPrimary),
                getColor(R.color.colorAccent),
                R.font.kollektif_bold,
                R.font.kollektif
        ));
        // Depth transition between pages, plus colour transitions enabled below.
        setTransformer(AppIntroPageTransformerType.Depth.INSTANCE);
        // Locks the system back button, so the walkthrough is left through skip or done, both of
        // which lead to jumpToMain.
        setSystemBackButtonLocked(true);
        setImmersive(true);
        setIndicatorEnabled(true);
        // The dot for the current page uses the accent colour and the others use the primary
        // colour.
        setIndicatorColor(getColor(R.color.colorAccent), getColor(R.color.colorPrimary));
        setColorTransitionsEnabled(true);
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // The library's own handling runs first, then the activity closes.
        jumpToMain();
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        jumpToMain();
    }

    private void jumpToMain(){
        // Finishing removes this activity from the back stack, so the screen beneath it comes
        // back.
        finish();
    }

}
