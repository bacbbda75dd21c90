/*
 * Checks three small editor rules under Robolectric. The first is how an adapter position maps to
 * a blend mode. The second is how EffectParameters copies, compares, resets and survives a Parcel.
 * The third is how BackgroundTask does its work off the main thread, delivers the result on the
 * main looper a single time, and skips delivery once cancelled. The shared finish helper pumps the
 * paused main looper until a task reports FINISHED, so posted results get a chance to run.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import lib.editor.model.effect.EffectParameters;
import lib.editor.task.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectRulesTest {

    @Test
    public void onlyAdapterPositionTwoDrawsTheLightPlain() {
        // Position 2 is the one value mapped to mode 2. Every other probe falls back to 1,
        // including -1 and positions past the list such as 21.
        assertEquals(2, EffectFragment2.toBlendMode(2));
        for (int position : new int[]{-1, 0, 1, 3, 21}) {
            assertEquals(1, EffectFragment2.toBlendMode(position));
        }
    }

    @Test
    public void parametersCopyCompareResetAndSurviveAParcel() {
        EffectParameters chosen = new EffectParameters();
        chosen.overlay = 3;
        chosen.texture = 7;
        EffectParameters copy = new EffectParameters();
        // A fresh instance differs from one with overlay 3 and texture 7. The later steps change
        // texture alone, then overlay alone, to show that a difference in either field is enough
        // for differsFrom to report true.
        assertTrue(copy.differsFrom(chosen));
        copy.set(chosen);
        assertFalse(copy.differsFrom(chosen));
        copy.texture = 1;
        assertTrue(copy.differsFrom(chosen));
        copy.set(chosen);
        copy.overlay = 0;
        assertTrue(copy.differsFrom(chosen));

        Parcel parcel = Parcel.obtain();
        // Rewinding to position 0 before reading is needed, because after writing the read
        // position sits past the written data.
        parcel.writeParcelable(chosen, 0);
        parcel.setDataPosition(0);
        EffectParameters restored = parcel.readParcelable(EffectParameters.class.getClassLoader());
        parcel.recycle();
        // assertNotSame shows the parcel produced a new object carrying the same overlay and
        // texture, not the original instance.
        assertNotSame(chosen, restored);
        assertEquals(3, restored.overlay);
        assertEquals(7, restored.texture);

        restored.reset();
        assertEquals(0, restored.overlay);
        assertEquals(0, restored.texture);
    }

    @Test
    public void taskDeliversOnTheMainThreadOnceAndNothingAfterCancel() throws Exception {
        List<String> events = new ArrayList<>();
        BackgroundTask<Integer, Void, Integer> task = new BackgroundTask<Integer, Void, Integer>() {
            @Override public Integer doInBackground(Integer... params) {
                // The worker records whether it ran on the main looper, so "work on main" in the
                // list would show the background step ran on the wrong thread.
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "work on main" : "work");
                return params[0] * 2;
            }

            @Override public void onPostExecute(Integer result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add("result " + result);
            }
        };
        task.execute(21);
        // Right after execute the status is already RUNNING, before the result has been posted to
        // the main looper.
        assertEquals(BackgroundTask.Status.RUNNING, task.getStatus());
        finish(task);
        assertEquals(List.of("work", "result 42"), events);
        // A second execute on a finished task must throw IllegalStateException. The fail call is
        // reached only if it does not.
        try {
            task.execute(1);
            fail("a task runs once");
        } catch (IllegalStateException expected) {
        }

        events.clear();
        BackgroundTask<Integer, Void, Integer> cancelled = new BackgroundTask<Integer, Void, Integer>() {
            @Override public Integer doInBackground(Integer... params) {
                events.add("work");
                // Cancelling from inside doInBackground still lets it return 0. The expected
                // events hold only "work", so onPostExecute must not be called for a cancelled
                // task.
                cancel(true);
                return 0;
            }

            @Override public void onPostExecute(Integer result) {
                events.add("result");
            }
        };
        cancelled.execute(1);
        finish(cancelled);
        assertEquals(List.of("work"), events);
    }

    static void finish(BackgroundTask<?, ?, ?> task) throws InterruptedException {
        // Polls up to 500 times with 5 ms sleeps, about 2.5 s in all, and idles the main looper
        // each round so the posted result can run. The final assert fails the test if the task
        // never reaches FINISHED.
        for (int i = 0; i < 500 && task.getStatus() != BackgroundTask.Status.FINISHED; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(BackgroundTask.Status.FINISHED, task.getStatus());
    }
}
