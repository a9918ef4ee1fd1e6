package com.nordevik.android.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void initRepliesSuccessOnceInitDone() throws Exception {
        MainActivity activity = Game.start();
        Game.action(activity, "init");
        assertEquals(MainActivity.CODE_INIT_SUCCESS, Game.reply(MainActivity.CODE_INIT_SUCCESS).getInt("resultCode"));
    }
}
