package com.nordevik.android.platform;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: builds MainActivity and plays Unity's part from a command file, one call a line
 * ("doAction <json>" or "SetData <json>"), printing every message Unity receives. Three more kinds of line play
 * the vivo page the game opened last (VivoPage): "vivoSignIn <openId>", "vivoPay <code> <transNo>" (0 is paid)
 * and "vivoLeave".
 * Run: mvn -q test -Dtest=UnityLauncher -Dcommands=example.commands
 */
@RunWith(RobolectricTestRunner.class)
public class UnityLauncher {

    @Test
    public void run() throws Exception {
        MainActivity activity = Game.start();
        int printed = print(0);
        // The path is relative to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "example.commands")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // For a line without a space, indexOf gives -1, so arg is the whole line.
            String arg = line.substring(line.indexOf(' ') + 1);
            String[] words = line.split(" ");
            if (line.startsWith("SetData ")) {
                activity.SetData(arg);
            } else if (words[0].equals("vivoSignIn")) {
                VivoPage.signIn(activity, words[1]);
            } else if (words[0].equals("vivoPay")) {
                // Needs three words; transNo is words[2], and the last bridge argument is always
                // empty.
                VivoPage.call(VivoPage.page(activity), "onPayResult", Integer.parseInt(words[1]), words[2], "");
            } else if (words[0].equals("vivoLeave")) {
                VivoPage.leave(VivoPage.page(activity));
            } else {
                // Only doAction lines whose id is login or pay wait.
                if (line.matches(".*\"id\":\"(login|pay)\".*")) {
                    Thread.sleep(1000); // vivo ignores a second login or pay made within a second
                }
                activity.doAction(arg);
            }
            // Several rounds, so replies posted by work that was itself posted still print under
            // this line.
            for (int i = 0; i < 4; i++) {
                Game.settle();
            }
            printed = print(printed);
        }
    }

    private static int print(int from) {
        // Reading under the list's own lock keeps the returned size equal to what was printed.
        synchronized (UnityPlayer.messages) {
            List<String> all = UnityPlayer.messages;
            for (int i = from; i < all.size(); i++) {
                System.out.println("< " + all.get(i));
            }
            return all.size();
        }
    }
}
