package jp.co.velbemex.android.mimamopli.scratchscreens;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.FileOutputStream;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.screen.*;
import jp.co.velbemex.android.mimamopli.widget.PinKeyboardWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScratchTest {
    static void png(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/tmp/scr-png/" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static void type(Activity a, PinKeyboardWidget kb, EditText e, String digits) {
        e.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View k = kb.getChildAt(0);
        for (char c : digits.toCharArray()) {
            int id = a.getResources().getIdentifier("kb" + c, "id", a.getPackageName());
            k.findViewById(id).performClick();
        }
    }

    @Test
    public void screens() throws Exception {
        MimamoApplication.putc("EMAIL", "a@b.jp");
        Activity s5 = Robolectric.buildActivity(S2_5_5_Activity.class).setup().get();
        png(s5, "s5");
        assertEquals("S2_5_5", MimamoApplication.gets("LATEST_SCREEN"));

        JSONArray arr = new JSONArray();
        for (int i = 0; i < 2; i++) {
            arr.put(new JSONObject().put("check_sum_image", "").put("_id", "u" + i).put("last_name", "山田")
                    .put("first_name", "太郎" + i).put("email", i + "@b.jp").put("password", "").put("image", "")
                    .put("is_login", 0).put("device_id", ""));
        }
        MimamoApplication.putc("USER_LIST", arr);
        Activity s7 = Robolectric.buildActivity(S2_5_7_Activity.class).setup().get();
        png(s7, "s7");
        assertEquals(2, ((ListView) s7.findViewById(R.id.listUsers)).getAdapter().getCount());
        s7.onBackPressed();
        assertEquals(S2_5_5_Activity.class.getName(), Shadows.shadowOf(s7).getNextStartedActivity().getComponent().getClassName());

        MimamoApplication.putc("USER_ID", "u1");
        Intent i6 = new Intent().putExtra("ScreenSource", S2_5_7_Activity.class.getName());
        i6.setClassName("jp.co.velbemex.android.mimamopli", S2_5_6_Activity.class.getName());
        Activity s6 = Robolectric.buildActivity(S2_5_6_Activity.class, i6).setup().visible().get();
        png(s6, "s6");
        PinKeyboardWidget kb6 = (PinKeyboardWidget) s6.findViewById(R.id.idKeyboard6);
        type(s6, kb6, (EditText) s6.findViewById(R.id.pin_code), "1234");
        png(s6, "s6_pin");
        assertEquals("1234", PinKeyboardWidget.DataTag.getRealText((EditText) s6.findViewById(R.id.pin_code)));
        s6.onBackPressed();
        assertEquals(S2_5_7_Activity.class.getName(), Shadows.shadowOf(s6).getNextStartedActivity().getComponent().getClassName());

        Intent i20 = new Intent().putExtra("activity", "s11");
        i20.setClassName("jp.co.velbemex.android.mimamopli", S2_5_20_Activity.class.getName());
        Activity s20 = Robolectric.buildActivity(S2_5_20_Activity.class, i20).setup().visible().get();
        png(s20, "s20");
        PinKeyboardWidget kb20 = (PinKeyboardWidget) s20.findViewById(R.id.idKeyboard20);
        type(s20, kb20, (EditText) s20.findViewById(R.id.pin_code), "987");
        kb20.doHideKeyboard();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        type(s20, kb20, (EditText) s20.findViewById(R.id.pin_code_confirm), "987");
        png(s20, "s20_pin");
        ((EditText) s20.findViewById(R.id.edtHint)).setText("ヒント");
        s20.findViewById(R.id.btnOk).performClick();
        assertTrue(s20.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s20).getResultCode());
        assertEquals("987", MimamoDb.getUserSettingTable().getPin());
        assertEquals("ヒント", MimamoDb.getUserSettingTable().getPinHint());

        Activity s22 = Robolectric.buildActivity(S2_5_22_Activity.class).setup().get();
        ((ExpandableListView) s22.findViewById(R.id.listApps)).expandGroup(1);
        png(s22, "s22");
        System.out.println("groups " + ((ExpandableListView) s22.findViewById(R.id.listApps)).getExpandableListAdapter().getGroupCount());
    }
}
