package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.KinopoiskItem_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KinopoiskTest {

    @Test
    public void searchOpensTheFilmAndSavesIt() throws Exception {
        StubServer.start();
        MainActivity_ main = TestSupport.startMain();
        main.fragmentSelected(30);
        TestSupport.idle();
        ((EditText) main.findViewById(R.id.search)).setText("star harbour");
        main.findViewById(R.id.searchButton).performClick();
        ListView list = main.findViewById(R.id.listKinopoisk);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KinopoiskItem_);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.downloadItem, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestSupport.idle();

        Cursor saved = new NotesDbAdapter(main).open().fetchRecordsBySourcetype("kinopoisk");
        assertEquals(1, saved.getCount());
        String cover = saved.getString(saved.getColumnIndex("coverurl"));
        TestSupport.waitFor(() -> new File(cover).length() > 0);
    }
}
