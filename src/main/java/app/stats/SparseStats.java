/*
 * Sums the values of the first SparseIntArray into three totals: all entries, entries with key
 * above 16, and entries with key above 700. Totals.subtract takes the difference between two such
 * results field by field.
 */
package app.stats;

import android.util.SparseIntArray;

public class SparseStats {
    public static Totals summarize(SparseIntArray[] sparseArray) {
        int total = 0;
        int above16 = 0;
        int above700 = 0;

        if (sparseArray != null) {

            // Only index 0 is read, so an empty array throws ArrayIndexOutOfBoundsException.
            SparseIntArray ints = sparseArray[0];

            if (ints != null) {
                for (int i = 0; i < ints.size(); i++) {

                    int key = ints.keyAt(i);
                    int value = ints.valueAt(i);

                    total += value;

                    // Both checks are strict and independent. Key 800 with value 5 adds 5 to all
                    // three totals, key 20 adds only to total and above16, and key 16 adds only to
                    // total.
                    if (key > 700) {
                        above700 += value;
                    }

                    if (key > 16) {
                        above16 += value;
                    }
                }
            }

        }

        // A null array or a null first entry gives all zeros.
        return new Totals(total, above16, above700);
    }


    public static class Totals {


        public Totals(int total, int above16, int above700) {
            this.total = total;
            this.above16 = above16;
            this.above700 = above700;
        }

        int total = 0;
        int above16 = 0;
        int above700 = 0;

        public Totals subtract(Totals previous) {

            // There is no clamping. Current (10, 4, 1) minus previous (7, 3, 1) gives (3, 1, 0),
            // and a larger previous gives negative results.
            int total = this.total - previous.getTotal();
            int above16 = this.above16 - previous.getAbove16();
            int above700 = this.above700 - previous.getAbove700();

            return new Totals(total,above16,above700);
        }

        public int getAbove700() {
            return above700;
        }

        public int getAbove16() {
            return above16;
        }

        public int getTotal() {
            return total;
        }

    }
}
