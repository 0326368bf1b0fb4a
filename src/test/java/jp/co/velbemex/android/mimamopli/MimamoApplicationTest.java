package jp.co.velbemex.android.mimamopli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.velbemex.android.mimamopli.bean.DateTimeLockModel;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MimamoApplicationTest {

    @Test
    public void applicationOpensTheDatabaseWithItsTablesAndDefaultRows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MimamoApplication);

        List<DateTimeLockModel> locks = MimamoDb.getDateTimeLockTable().getAllDateTimeLockSetting();
        assertEquals(1, locks.size());
        assertEquals("All", locks.get(0).getId());
        assertEquals("00:00", locks.get(0).getStartTime());
        assertEquals("23:59", locks.get(0).getEndTime());
        assertTrue(locks.get(0).isChecked());
        assertTrue(MimamoApplication.is("TIME_ON_FOR_ALL_DAY"));

        SQLiteDatabase db = MimamoDb.getDateTimeLockTable().getSqliteDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        StringBuilder names = new StringBuilder();
        while (tables.moveToNext()) {
            names.append(tables.getString(0)).append(' ');
        }
        tables.close();
        for (String table : new String[] { MimamoDb.getAppLockedTable().getTableName(),
                MimamoDb.getBillingInfoTable().getTableName(), MimamoDb.getCachesTable().getTableName(),
                MimamoDb.getChatStoreTable().getTableName(),
                MimamoDb.getTableContactBlackList().getTableName(),
                MimamoDb.getUserSettingTable().getTableName() }) {
            assertTrue(table + " in " + names, names.toString().contains(table + " "));
        }
    }
}
