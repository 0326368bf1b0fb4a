package jp.co.velbemex.android.mimamopli.scratchlayoutsa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.screen.*;
import jp.co.velbemex.android.mimamopli.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LayoutsAScratchTest {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/tmp/la-png/" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void layouts() throws Exception {
        int[] ids = { R.layout.s2_5_2_sub_layout_320, R.layout.s2_5_7_item_320, R.layout.s2_5_8_320,
                R.layout.s2_5_8_fragment_maps_320, R.layout.s2_5_8_fragment_menu_320,
                R.layout.s2_5_9_menu_item_320, R.layout.s2_5_9_menu_user_320, R.layout.s2_5_11_320,
                R.layout.s2_5_12_rows_320, R.layout.s2_5_12_header_320, R.layout.s2_5_14_320,
                R.layout.s2_5_18_2_320, R.layout.s2_5_29_320, R.layout.item_list_users_320,
                R.layout.maps_view_marker_320, R.layout.maps_frame_menu };
        StringBuilder errors = new StringBuilder();
        for (int id : ids) {
            String name = "?";
            try {
                FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                name = a.getResources().getResourceEntryName(id);
                a.setContentView(id);
                shot(a, name);
                System.out.println("OK " + name);
            } catch (Throwable t) {
                t.printStackTrace();
                errors.append(name).append(": ").append(t).append('\n');
            }
        }
        // widgets, in a column as a screen would hold them
        try {
            FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            LinearLayout col = new LinearLayout(a);
            col.setOrientation(LinearLayout.VERTICAL);
            a.setContentView(col);
            TopBarAction full = new TopBarAction(a, null);
            full.getMimamoAbsFull().setVisibility(View.VISIBLE);
            col.addView(full, new LinearLayout.LayoutParams(-1, -2));
            TopBarAction simple = new TopBarAction(a, null);
            simple.getMimamoAbsSimple().setVisibility(View.VISIBLE);
            simple.getMimamoTitleSimple().setText("タイトル");
            col.addView(simple, new LinearLayout.LayoutParams(-1, -2));
            col.addView(new SlideToUnlockWidget(a, null), new LinearLayout.LayoutParams(-1, -2));
            PinKeyboardWidget kb = new PinKeyboardWidget(a, null);
            col.addView(kb, new LinearLayout.LayoutParams(-1, -2));
            android.widget.EditText e = new android.widget.EditText(a);
            col.addView(e);
            shot(a, "widgets0");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            kb.setEditText(e);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            a.findViewById(R.id.kb1).performClick();
            shot(a, "widgets");
            System.out.println("OK widgets");
        } catch (Throwable t) {
            t.printStackTrace();
            errors.append("widgets: ").append(t).append('\n');
        }
        Class<?>[] screens = { S2_5_1_Activity.class, S2_5_2_Activity.class, S2_5_3_Activity.class,
                S2_5_4_Activity.class, S2_5_12_Activity.class, S2_5_13_Activity.class };
        for (Class<?> c : screens) {
            try {
                @SuppressWarnings("unchecked")
                Activity a = Robolectric.buildActivity((Class<Activity>) c, new Intent()).setup().get();
                shot(a, c.getSimpleName());
                System.out.println("OK " + c.getSimpleName());
            } catch (Throwable t) {
                t.printStackTrace();
                errors.append(c.getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        System.out.println("ERRORS:\n" + errors);
    }
}
