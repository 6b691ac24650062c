/*
 * Runs the app end to end under Robolectric at an 800 by 450 dp landscape size, with run() picking
 * a scenario from the start property. Both scenarios interleave actions with StreamSession.await
 * waits, since the app's results come later. At each stage they call printScreen, which writes the
 * shown texts to standard output and saves a PNG under OUT. ShadowEmptyFlipper makes showNext skip
 * a flipper that has no children.
 */
package com.lornelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.ControlPanelDialog;
import com.lornelia.gamestream.core.ui.dialog.SuspensionBallGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user would, with Robolectric as the device, prints what the screen shows and
 * saves a picture of it. Run by a Maven profile (see README) that names its start in the "start" property:
 * "stream" opens the stream screen from the Intent the app builds, on the stand-in streaming host; "app" starts
 * the app from its launcher three times (first start, later start as a visitor, later start as a member).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi", shadows = ShadowEmptyFlipper.class)
public class AppRunner {
    /**
     * Folder for the pictures, taken from the run.out property, or target when that is unset.
     */
    private static final File OUT = new File(System.getProperty("run.out", "target"));

    @Test
    public void run() throws Exception {
        // Without the property the stream scenario runs; any value other than stream or app fails
        // the run.
        String start = System.getProperty("start", "stream");
        if ("stream".equals(start)) {
            stream();
        } else if ("app".equals(start)) {
            app();
        } else {
            throw new IllegalArgumentException("unknown start: " + start);
        }
    }

    private void stream() throws Exception {
        final StreamSession session = new StreamSession();
        Activity activity = session.start();
        // The connect stages appear as lines of this text, and the loading view hides once the
        // stream is connected.
        final TextView stages = activity.findViewById(R.id.dl_gamestream_connect_info);
        final View loading = activity.findViewById(R.id.dl_gamestream_loading);
        // Insertion order keeps the stages in the order first seen, and the set makes each line
        // print once even though the text is polled many times.
        final Set<String> stageLines = new LinkedHashSet<>();
        boolean connected = StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (String line : stages.getText().toString().split("\n")) {
                    if (!line.isEmpty() && stageLines.add(line)) {
                        System.out.println("stage: " + line);
                    }
                }
                // Connected means the host has received something and the loading view is gone;
                // each poll also prints any new stage lines.
                return !session.received().isEmpty() && loading.getVisibility() == View.GONE;
            }
        }, 15000);
        System.out.println(connected ? "connected to the host at " + session.host.getAddress() : "not connected");
        // A condition that is never true just waits out the full time, here 1.5 s for the screen
        // to settle; the same idiom recurs below.
        StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return false;
            }
        }, 1500);
        printScreen(activity, "stream");

        long now = SystemClock.uptimeMillis();
        // A tap at 200, 150, with the up event 50 ms after the down.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 150, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 150, 0));
        // Shift plus A; the up event is the down event with its action changed.
        KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON);
        activity.onKeyDown(key.getKeyCode(), key);
        activity.onKeyUp(key.getKeyCode(), KeyEvent.changeAction(key, KeyEvent.ACTION_UP));
        // 0x8041 is KeyboardTranslator's code for A, here as the host records its release.
        session.awaitReceived("key 0x8041 up", 3000);
        for (String line : session.received()) {
            System.out.println("host received: " + line);
        }

        // the host's countdown notice; then the first-run guide's floating ball opens the control panel
        session.host.notice("message 1 150");
        StreamSession.await(() -> false, 1000);
        System.out.println("notice: " + ((TextView) activity.findViewById(R.id.dl_gamestream_notify)).getText());
        // Accepts the first dialog of that class and taps its floating-ball view.
        StreamSession.awaitDialog(SuspensionBallGuideDialog.class, d -> true).findViewById(R.id.iv_guide_suspension_view).performClick();
        StreamSession.await(() -> false, 1000);
        printScreen(activity, "panel");
        // The panel is a fragment, so it is found by tag and its views are reached through its
        // dialog.
        ControlPanelDialog panel = (ControlPanelDialog) activity.getFragmentManager().findFragmentByTag("ControlPanelDialog");
        panel.getDialog().findViewById(R.id.rbtn_use_situation).performClick();
        StreamSession.await(() -> false, 1500);
        printScreen(activity, "usage");
        session.stop();
    }

    /**
     * First start: the guide pages, "老用户" leads to login. Later start: the splash shows the ad saved
     * on the first start with its countdown, then login; the user logs in by password as a member of the
     * stand-in and reaches home. A start after that: splash, then home.
     */
    private void app() throws Exception {
        AppSession session = new AppSession();
        // The member's phone and password come from properties, with defaults.
        String phone = System.getProperty("member.phone", "13800000001");
        String password = System.getProperty("member.password", "123456");
        session.backend.accounts().add(phone, password);

        // The first launch shows the guide.
        Activity guide = session.launch();
        awaitImages(guide);
        printScreen(guide, "app-guide");
        guide.findViewById(com.lornelia.cloud.R.id.tv_first_enter_veteran).performClick();
        Activity login = session.next(5000);
        StreamSession.await(() -> false, 1500);
        printScreen(login, "app-login");
        final String saved = "KEY_STARTER_IMAGE_PATH";
        // The first start saves the splash ad's path, and an empty value means not saved yet; the
        // wait lasts up to 15 s.
        StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !com.lornelia.base.db.SPController.getInstance().getString(saved, "").isEmpty();
            }
        }, 15000);
        System.out.println("splash ad saved for the next start: " + com.lornelia.base.db.SPController.getInstance().getString(saved, ""));
        // Closing every screen makes the next launch a fresh start, which reads the saved ad.
        session.closeScreens();

        Activity splash = session.launch();
        awaitImages(splash);
        printScreen(splash, "app-splash");
        final TextView skip = splash.findViewById(com.lornelia.cloud.R.id.tv_starter);
        final Set<String> counts = new LinkedHashSet<>();
        Activity next = null;
        // Polls every 100 ms, for up to 10 s, until the splash starts its next screen, printing
        // each new countdown text once.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            if (counts.add(skip.getText().toString())) {
                System.out.println("  countdown: " + skip.getText());
            }
            next = session.next(100);
        }
        StreamSession.await(() -> false, 1500);
        printScreen(next, "app-login-visitor");
        next.findViewById(com.lornelia.cloud.R.id.ll_password_login).performClick();
        StreamSession.await(() -> false, 500);
        ((TextView) next.findViewById(com.lornelia.cloud.R.id.et_input_phone_number)).setText(phone);
        ((TextView) next.findViewById(com.lornelia.cloud.R.id.et_input_password)).setText(password);
        printScreen(next, "app-password-login");
        next.findViewById(com.lornelia.cloud.R.id.tv_fragment_password_login).performClick();
        // Null means the login led to no new screen within 15 s; the login screen is saved as it
        // stands and the run ends.
        Activity home = session.next(15000);
        if (home == null) {
            printScreen(next, "app-login-failed");
            session.stop();
            return;
        }
        StreamSession.await(() -> false, 3000);
        printScreen(home, "app-home");
        session.closeScreens();

        // The third launch, now as a logged-in member, goes from the splash straight to home.
        splash = session.launch();
        StreamSession.await(() -> false, 500);
        printScreen(splash, "app-splash-member");
        home = session.next(10000);
        StreamSession.await(() -> false, 3000);
        printScreen(home, "app-home-member");
        session.stop();
    }

    /** Waits (up to 3 s) until every picture of the screen has been loaded. */
    private static void awaitImages(final Activity activity) throws InterruptedException {
        StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return imagesLoaded(activity.getWindow().getDecorView());
            }
        }, 3000);
    }

    /**
     * Walks the tree depth-first. A drawee that is shown without an image makes the result false,
     * while hidden drawees are not waited for.
     */
    private static boolean imagesLoaded(View view) {
        if (view instanceof SimpleDraweeView && view.isShown() && !((SimpleDraweeView) view).getHierarchy().hasImage()) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prints the visible texts of the screen and its dialogs, and saves the screen as name.png.
     */
    private static void printScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + ":");
        printTexts(decor);
        // Sized to the decor view, so the dialogs are drawn into the same picture.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a first drawing starts what fades in (pictures), the second shows it done
        decor.draw(canvas);
        StreamSession.await(() -> false, 500);
        // Clears the first drawing to transparent so that only the finished second one remains.
        bitmap.eraseColor(0);
        decor.draw(canvas);
        // Dialogs have windows of their own, outside the decor view, so each one is drawn centred
        // over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can list dialogs of earlier screens; only those still showing and
            // owned by this activity are drawn.
            if (dialog.isShowing() && ownedBy(dialog, activity)) {
                View dialogView = dialog.getWindow().getDecorView();
                System.out.println("dialog " + dialog.getClass().getSimpleName() + ":");
                printTexts(dialogView);
                canvas.save();
                canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        // Creates the folder if it is missing.
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /** Whether the dialog belongs to the screen (not to one closed before). */
    private static boolean ownedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Unwraps context wrappers until it reaches the activity or a context that wraps nothing.
        // For example, a themed wrapper around this activity yields the activity, while a dialog
        // of another activity never does.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden subtree is skipped whole; empty texts are
        // not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
