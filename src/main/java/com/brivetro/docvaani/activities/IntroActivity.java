/*
 * Shows a five-slide introduction with the library's depth page animation and asks for microphone
 * and storage permissions, adding the foreground-service permission on Android 9 and later. The
 * request is tied to the last slide and marked required. The system back button is locked, which
 * leaves Skip and Done as the on-screen ways out, and both of them finish the activity.
 */
package com.brivetro.docvaani.activities;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivetro.docvaani.R;
import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each slide is a default AppIntro slide: title, description, image, colours and fonts.
        addSlide(AppIntroFragment.newInstance("Welcome to DocVaani", "Deliver with Ease...",
                R.drawable.logo_drawable_text, -1, this.getColor(R.color.colorPrimary),
                this.getColor(R.color.colorAccent), R.font.kollektif_bold,
                R.font.kollektif));
        addSlide(AppIntroFragment.newInstance("Are you having trouble recording lectures?",
                "Let's save Jugaad for later. Put your hanger, clips, fridge trays, rulers, and ropes back where they belong. \nDocVaani is here!",
                R.drawable.intro_hassle, -1, this.getColor(R.color.colorPrimary),
                this.getColor(R.color.colorAccent), R.font.kollektif_bold,
                R.font.kollektif));
        addSlide(AppIntroFragment.newInstance("Ideas getting lost in technology?",
                "Making a DocVaani is more elegant, far efficient than typing emails or having distracting conversations",
                R.drawable.intro_distracted, -1, this.getColor(R.color.colorPrimary),
                this.getColor(R.color.colorAccent), R.font.kollektif_bold,
                R.font.kollektif));
        addSlide(AppIntroFragment.newInstance("Your idea deserves better!",
                "Skip faceless meetings and deliver with confidence",
                R.drawable.intro_idea, -1, this.getColor(R.color.colorPrimary),
                this.getColor(R.color.colorAccent), R.font.kollektif_bold,
                R.font.kollektif));
        // The fifth and last slide explains the permission request that is attached to it further
        // down.
        addSlide(AppIntroFragment.newInstance("Let's start with your 'permissions'",
                "We require mic and storage permissions to record and save videos, rest be assured " +
                        "we do NOT collect any personal data or store your content with us. \n\n" +
                        "With DocVaani, privacy isn't a myth, it is a promise!",
                R.drawable.intro_promise, -1, this.getColor(R.color.colorPrimary),
                this.getColor(R.color.colorAccent), R.font.kollektif_bold,
                R.font.kollektif));

        setTransformer(AppIntroPageTransformerType.Depth.INSTANCE);

        //Runtime Permissions Required!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String[] permissions = { Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.FOREGROUND_SERVICE };
            // AppIntro reads the second argument as a 1-based slide number, so 5 binds the request
            // to the permissions slide, and required true makes granting a condition for moving
            // past that slide.
            boolean required = true;
            int requestCode = 5;
            // Request code 5 and the required flag are the same in both branches, so only the
            // permission arrays differ.
            askForPermissions(permissions,
                    requestCode, required);
        }
        else{
            String[] permissions = { Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            boolean required = true;
            int requestCode = 5;
            askForPermissions(permissions,
                    requestCode, required);
        }

        // Back does nothing while the slides are shown, and immersive mode hides the system bars.
        setSystemBackButtonLocked(true);
        setImmersive(true);
        setIndicatorEnabled(true);
        setIndicatorColor(this.getColor(R.color.colorAccent),
                this.getColor(R.color.colorPrimary));
        setColorTransitionsEnabled(true);
    }

     @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        jumpToMain();
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        jumpToMain();
    }
     /**
      * Finishing removes the intro from the back stack, so the user lands on the screen that
      * launched it. MainActivity's onResume starts the intro only while the first_start flag is
      * unset.
      */
     private void jumpToMain(){
        finish();
     }

}
