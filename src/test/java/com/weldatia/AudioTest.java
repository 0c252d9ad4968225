package com.weldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

import com.weldatia.ui.Audio;
import com.weldatia.ui.Menu;
import com.weldatia.ui.Quran;
import com.weldatia.ui.Radio;
import com.weldatia.util.Global;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import model.EventChannelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Audio's carousel, and Radio and Quran as it starts them, behind the licence, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends Activation {
    <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, Activation.extras(new Intent(app, screen))).setup().get();
    }

    static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(Activation.CODE, intent.getStringExtra("ACTIVECODE"));
        return intent;
    }

    @Test
    public void entriesOpenQuranAndRadioAndBackReturnsToMenu() throws Exception {
        Audio audio = open(Audio.class);
        RecyclerView list = audio.findViewById(R.id.list_horizontal);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 600);
        String[] titles = {"Quran", "Radio"};
        Class<?>[] screens = {Quran.class, Radio.class};
        for (int i = 0; i < 2; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.c_item_1)).getText().toString());
            item.findViewById(R.id.profilePicture).performClick();
            Intent intent = started(audio, screens[i]);
            assertEquals(i == 1 ? "1" : null, intent.getStringExtra("PACK_ID"));
        }
        audio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(started(audio, Menu.class).getStringExtra("PACK_ID"));
        assertTrue(audio.isFinishing());
    }

    /** After a swipe to Radio, Left goes back to Quran. */
    @Test
    public void leftFollowsASwipe() {
        Audio audio = open(Audio.class);
        RecyclerView list = VodTest.carousel(audio);
        int[] centre = {-1};
        ((CarouselLayoutManager) list.getLayoutManager()).addOnItemSelectionListener(position -> centre[0] = position);
        list.smoothScrollToPosition(1);
        idle(Duration.ofSeconds(1));
        VodTest.key(audio, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, centre[0]);
    }

    @Test
    public void radioSyncsItsListAndPlaysTheChosenStation() throws Exception {
        Radio radio = open(Radio.class);
        ListView list = radio.findViewById(R.id.list_audio);
        waitFor(() -> list.getCount() == 3);
        assertTrue(backend.requests().contains("/check?" + Activation.CODE + "*" + Activation.UID + "*radio*0"));
        assertEquals("Jazz Wave", ((EventChannelItem) list.getItemAtPosition(1)).getName());
        list.performItemClick(null, 1, 1);
        waitFor(() -> backend.requests().contains("/stream/radio-2"));
    }

    /** Quran keeps the list it synced: the next start gets "no" and downloads nothing; Back returns to Audio. */
    @Test
    public void quranListsFromItsFileAndPlaysTheChosenSura() throws Exception {
        Quran first = open(Quran.class);
        waitFor(() -> ((ListView) first.findViewById(R.id.list_audio)).getCount() == 3);
        long size = new File(app.getFilesDir(), "quran.json").length();
        Quran quran = open(Quran.class);
        ListView list = quran.findViewById(R.id.list_audio);
        waitFor(() -> list.getCount() == 3);
        assertTrue(backend.requests().contains("/check?" + Activation.CODE + "*" + Activation.UID + "*quran*" + size));
        assertEquals(1, backend.requests().stream().filter(r -> r.equals("/files/quran.tar.gz")).count());
        list.performItemClick(null, 0, 0);
        waitFor(() -> backend.requests().contains("/stream/quran-1"));
        quran.onBackPressed();
        assertTrue(quran.isFinishing());
    }

    /** A failed check leaves the list on file; with none on file the screen says so and closes. */
    @Test
    public void failedCheckUsesTheFileOrCloses() throws Exception {
        app.getSharedPreferences("MyPrefsNew", 0).edit().putString("CHECK", app.encodeBase64(
                Global.aesEncrypt("http://127.0.0.1:1/check", app.getAesKeyHash(), app.getAesIvHash()))).commit();
        Radio radio = open(Radio.class);
        waitFor(radio::isFinishing);
        assertEquals("No file was found", ShadowToast.getTextOfLatestToast());

        try (FileWriter file = new FileWriter(new File(app.getFilesDir(), "radio.json"))) {
            file.write("{\"data\":[{\"id\":\"7\",\"name\":\"Kept FM\",\"logo\":\"\",\"link\":\"http://127.0.0.1:1/kept\"}]}");
        }
        ListView list = open(Radio.class).findViewById(R.id.list_audio);
        waitFor(() -> list.getCount() == 1);
    }
}
