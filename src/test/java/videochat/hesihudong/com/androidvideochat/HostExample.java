package videochat.hesihudong.com.androidvideochat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: plays the host's (Unity's) part against the app under Robolectric
 * and prints what Unity receives. Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity started: " + (MainActivity.GetInstance() == activity));
    }
}
