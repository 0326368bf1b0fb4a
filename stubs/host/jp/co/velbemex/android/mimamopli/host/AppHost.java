// The app's host here: runs the app's screens in Robolectric against the backend's stand-in.
package jp.co.velbemex.android.mimamopli.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.velbemex.android.mimamopli.GCMIntentService;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.backend.BackendServer;
import jp.co.velbemex.android.mimamopli.request.PathUrlRequest;
import jp.co.velbemex.android.mimamopli.screen.MainActivity;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gcm.GCMRegistrar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppHost {

    public final BackendServer server;

    private final Map<Intent, Boolean> delivered = new IdentityHashMap<>();

    /** Starts the backend's stand-in on loopback and points the app's request layer at it. */
    public AppHost() throws IOException {
        server = BackendServer.start();
        PathUrlRequest.baseUrl = server.baseUrl();
        PathUrlRequest.baseUrlImage = server.imageBaseUrl();
    }

    public void stop() {
        server.stop();
    }

    /**
     * A saved session on this phone, as a login on it leaves one: an account whose family also
     * holds {@code others} members who have set their passwords on their own phones. This phone's
     * user is taro@example.com with the password "password1". Returns the ids, this phone's first.
     */
    public List<String> signIn(int others) throws JSONException {
        List<String> ids = new ArrayList<>();
        String me = server.addAccount("taro@example.com", "password1", "山田", "太郎");
        ids.add(me);
        JSONObject session = new JSONObject(server.call("change_device_id", new JSONObject()
                .put("user_id", me).put("device_id", MimamoApplication.getDeviceID()).toString()))
                .getJSONObject("result_detail");
        String groupId = session.getJSONObject("group_detail").getString("_id");
        for (int i = 1; i <= others; i++) {
            String email = "member" + i + "@example.com";
            JSONObject added = new JSONObject(server.call("user_registration_to_family", new JSONObject()
                    .put("user_id", me).put("group_id", groupId).put("email", email)
                    .put("last_name", "山田").put("first_name", "家族" + i).toString()));
            ids.add(added.getJSONObject("result_detail").getJSONObject("user_detail").getString("_id"));
            server.call("change_password", new JSONObject().put("email", email)
                    .put("password", "password1").put("device_id", "phone-of-" + email).toString());
        }
        ScreenRouter.updateSessionLogin(session.getJSONObject("group_detail"),
                session.getJSONObject("user_detail"));
        ScreenRouter.updateFlagFirstStartup("FALSE");
        MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
        return ids;
    }

    /** Starts the launcher activity as the phone would and follows the screens it opens. */
    public Activity start() {
        return follow(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get());
    }

    /**
     * Opens each activity that {@code from} started, for as long as the opened one has finished
     * itself (a router), and returns the one that stays.
     */
    @SuppressWarnings("unchecked")
    public Activity follow(Activity from) {
        Activity current = from;
        settle(300);
        Intent next = shadowOf(current).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class
                        .forName(next.getComponent().getClassName());
                // As on a phone, the shown window gains focus (S2_5_8 sets its top bar then).
                current = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle(300);
            next = current.isFinishing() ? shadowOf(current).getNextStartedActivity() : null;
        }
        return current;
    }

    /**
     * Does what GCM would: hands the app's GCMIntentService the registrations that the app asked
     * for, then each push that the server keeps for this phone's registration.
     */
    public void deliverPushes() {
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && delivered.put(started, true) == null
                    && started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(started);
            }
        }
        String registration = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        for (Map<String, String> push : server.takePushes(registration)) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> extra : push.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
        }
        settle(300);
    }

    /** Runs the main looper for about {@code millis}, letting the request threads answer. */
    public static void settle(long millis) {
        settleUntil(() -> false, millis);
    }

    /** Runs the main looper until {@code done} holds or {@code millis} have passed. */
    public static boolean settleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The texts a user sees on the screen and in a dialog over it. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen as a phone of 480x800 pixels shows it, with a dialog shown over it in the
     * middle, into a PNG file.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View over = dialog.getWindow().getDecorView();
            over.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            over.layout(0, 0, over.getMeasuredWidth(), over.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.translate((width - over.getMeasuredWidth()) / 2f, (height - over.getMeasuredHeight()) / 2f);
            over.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
