/*
 * Tests small helper classes: each builds an object, calls it once and compares the result with a
 * value fixed in the test. AdLoadTask runs against an AppOpenAd that answers every load with "no
 * ad" before load returns. Its failure is therefore already in the callback's array when run
 * returns.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.util.SparseIntArray;

import org.robolectric.RuntimeEnvironment;

import app.ads.AdLoadTask;
import app.ads.AppOpenAd;
import app.exceptions.SuppressionHelper;
import app.stats.SparseStats;
import data.resource.ByteArrayResource;
import java.util.concurrent.ThreadLocalRandom;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import util.random.ThreadLocalRandomProvider;
import app.ads.AdRequestFactory;

@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {
    @Test
    public void byteArrayResourceReportsLengthAndRefusesNull() {
        byte[] data = new byte[12];
        ByteArrayResource resource = new ByteArrayResource(data);
        assertEquals(12, resource.getSize());
        // get hands back the very array given, not a copy.
        assertSame(data, resource.get());
        assertThrows(NullPointerException.class, () -> new ByteArrayResource(null));
    }

    @Test
    public void sparseStatsSumsAboveBoundsAndSubtracts() {
        SparseIntArray counts = new SparseIntArray();
        counts.put(5, 10);
        counts.put(16, 4);
        counts.put(20, 3);
        counts.put(700, 2);
        counts.put(800, 1);
        SparseStats.Totals totals = SparseStats.summarize(new SparseIntArray[]{counts});
        // Values are summed by key. The total is 10+4+3+2+1 = 20. above16 counts keys over 16 (20,
        // 700, 800: 3+2+1 = 6) and above700 only key 800 (1), so both bounds are exclusive.
        assertEquals(20, totals.getTotal());
        assertEquals(6, totals.getAbove16());
        assertEquals(1, totals.getAbove700());
        // Subtraction goes field by field, with the arguments in the order total, above16,
        // above700: 20-4 = 16, 6-1 = 5, 1-0 = 1.
        SparseStats.Totals delta = totals.subtract(new SparseStats.Totals(4, 1, 0));
        assertEquals(16, delta.getTotal());
        assertEquals(5, delta.getAbove16());
        assertEquals(1, delta.getAbove700());
        // A null array gives a total of 0 instead of throwing.
        assertEquals(0, SparseStats.summarize(null).getTotal());
    }

    @Test
    public void suppressionHelperAttachesTheException() {
        Throwable cause = new IllegalStateException("cause");
        Throwable other = new RuntimeException("other");
        new SuppressionHelper().addSuppressed(cause, other);
        assertSame(other, cause.getSuppressed()[0]);
    }

    @Test
    public void randomProviderGivesTheThreadsRandom() {
        assertSame(ThreadLocalRandom.current(), new ThreadLocalRandomProvider().createRandom());
    }

    @Test
    public void adLoadTaskReportsNoAd() {
        // A one-element array lets the anonymous callback hand its result back to the test.
        String[] failure = new String[1];
        new AdLoadTask(RuntimeEnvironment.getApplication(), "unit", new AdRequestFactory(), 1,
                new AppOpenAd.LoadCallback() {
                    @Override
                    public void onAdFailedToLoad(String error) {
                        failure[0] = error;
                    }
                }).run();
        assertEquals("no ad", failure[0]);
    }
}
