/*
 * Drives the app from its launcher screen the way a user would see it. Each activity that the
 * current one starts is built with its intent and becomes current, until none starts within the
 * wait. The login fields are filled only when an account property is given. The last activity's
 * texts are printed in view-tree order, and its window is drawn into a PNG.
 */
package com.ralvivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.base.SplashActivity;
import com.ralvivia.modules.account.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the Android system would: the server stand-in, then the launcher, then each
 * activity the app starts in turn. Prints the resting screen and saves its picture to target/screens/.
 * With -Daccount=... -Dpassword=... it fills in the login screen and goes on from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Ends when waitFor's roughly five seconds pass with no new start; the activity reached
        // then is the resting screen.
        while (true) {
            if (activity instanceof LoginActivity && System.getProperty("account") != null) {
                ((EditText) activity.findViewById(R.id.et_account)).setText(System.getProperty("account"));
                ((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.btn_login).performClick();
            }
            // Effectively final copy so the lambda can read it.
            Activity current = activity;
            if (!waitFor(() -> shadowOf(current).peekNextStartedActivity() != null)) break;
            Intent next = shadowOf(current).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the recorded intent so its extras reach the next activity.
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Resting screen: " + activity.getClass().getName());
        printTexts(root);
        // Drawing real pixels relies on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so a parent's text prints before its children's, in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
