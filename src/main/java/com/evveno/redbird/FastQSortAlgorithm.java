package com.evveno.redbird;

import java.util.Comparator;

public class FastQSortAlgorithm{

    /* Partitions ranges longer than 4 elements; the short ranges left
     * over are put in order by the insertion sort afterwards.
     */
    private static void quickSort(Object[] a, 
    int lo0, int hi0, Comparator c)
    {
        // Ranges of five elements or fewer are left for the insertion sort to finish.
        if ( hi0 - lo0 > 4 )
        {
            // median of three: order the first, middle and last element
            int mid = ( hi0 + lo0 ) / 2;
            if ( c.compare(a[lo0], a[mid]) > 0 )
                swap(a, lo0, mid);
            if ( c.compare(a[lo0], a[hi0]) > 0 )
                swap(a, lo0, hi0);
            if ( c.compare(a[mid], a[hi0]) > 0 )
                swap(a, mid, hi0);

            // park the partition element next to the end
            int hi = hi0 - 1;
            swap(a, mid, hi);
            int lo = lo0;
            Object pivot = a[hi];

            // loop through the array until indices cross
            while( true )
            {
                ++lo;
                if( c.compare(a[lo], pivot) < 0 && lo < hi0 )
                    continue;

                do
                {
                    --hi;
                }
                while( c.compare(a[hi], pivot) > 0 && hi < lo0 );

                if( hi < lo )
                {
                    // Moves the pivot into its final slot between the two halves.
                    swap(a, lo, hi0 - 1);
                    quickSort( a, lo0, hi, c );
                    quickSort( a, lo + 1, hi0, c );
                    return;
                }
                swap(a, lo, hi);
            }
        }
    }

    private static void swap(Object a[], int i, int j)
    {
        Object t;
        t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    // finishes the sort; cheap on the nearly sorted output of quickSort
    private static void insertionSort(Object[] a, 
    int left, int right, Comparator c)
    {
        int i, j;
        Object key;

        for(j=left+1; j<=right; j++)
        {
            key=a[j];
            i=j-1;
            // Shifts larger elements right until the key's place is found.
            while(i>=left && (c.compare(a[i], key)>0))
            {
                a[i+1]=a[i];
                i--;
            }
            a[i+1] = key;
        }
    }

    /**
     * Sorts in place and may reorder equal elements. An empty array is left alone: both passes get
     * the range 0 to -1 and do nothing.
     */
    public static void sort(Object[] toBeSorted, Comparator comparator)
    {
        quickSort(toBeSorted, 0, toBeSorted.length-1, comparator);
        insertionSort(toBeSorted, 0, toBeSorted.length-1, comparator);
    }
}
